/*
 * Makes a view bob up and down without end. Each cycle lifts the view by half its height over 750
 * ms, brings it back over 750 ms, then starts again with no delay. The delay argument applies only
 * to the first lift.
 */
package com.eltaria.screen.incoming.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {

    public static void animationButton(final View view, final int delay){
        // Posting defers the work until after layout, so getHeight is measured; for example, a
        // height of 81 px gives a lift to -40 through integer division.
        view.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY",
                        0, -view.getHeight() / 2);
                anim1.setDuration(750);
                anim1.setStartDelay(delay);

                ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY",
                        -view.getHeight() / 2, 0);
                anim2.setDuration(750);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(anim1).before(anim2);
                animatorSet.start();

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationButton(view, 0);
                    }
                });
            }
        });
    }
}
