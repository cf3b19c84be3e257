/*
 * Exposes only the constructor used for XML inflation, so the view can be inflated from layouts
 * but not built in code from a Context alone.
 */
package com.eltaria.screen.incoming.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The caller's photo cut to a circle, handed on to de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
