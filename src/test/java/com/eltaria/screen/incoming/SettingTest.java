/*
 * Robolectric tests of the settings screen and of the gallery's back behaviour. Each settings test
 * reaches SettingActivity the way a user does, by launching the gallery, clicking its settings
 * icon and building the activity from the intent that click started. Assertions read both the
 * widgets and the stored values through TinyUtils, so a pass shows that the screen and the
 * preferences agree, including after the screen has been built again.
 */
package com.eltaria.screen.incoming;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.eltaria.screen.incoming.service.ShakeService;
import com.eltaria.screen.incoming.ui.MainActivity;
import com.eltaria.screen.incoming.ui.SettingActivity;
import com.eltaria.screen.incoming.utils.TinyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
     * intent of its own click; setup() runs the lifecycle through resume and makes the activity
     * visible.
     */
    private SettingActivity openSettings() throws Exception {
        MainActivity gallery = launch();
        gallery.findViewById(R.id.imgSetting).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static boolean checked(SettingActivity settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    private static void touch(View view, int action, float x) {
        // The y coordinate is the vertical centre, so only x decides which slider position is hit;
        // the metaState argument is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void switchesAreStoredAndShownAgain() throws Exception {
        SettingActivity settings = openSettings();
        View flashMode = settings.findViewById(R.id.layoutFlashMode);
        // These are the values a fresh start is expected to show: both switches on and the
        // flash-mode row visible while LED is on.
        assertTrue(checked(settings, R.id.switchCallShow));
        assertTrue(checked(settings, R.id.switchLed));
        assertEquals(View.VISIBLE, flashMode.getVisibility());

        settings.findViewById(R.id.switchCallShow).performClick();
        settings.findViewById(R.id.switchLed).performClick();
        assertFalse(TinyUtils.isCallShow(app));
        assertFalse(TinyUtils.isLed(app));
        // The click alone must already have written both preferences, and LED off hides the
        // flash-mode row.
        assertEquals(View.GONE, flashMode.getVisibility());

        // A second screen, built from a new gallery launch, must read the stored false values back
        // into its switches and keep the row hidden.
        SettingActivity reopened = openSettings();
        assertFalse(checked(reopened, R.id.switchCallShow));
        assertFalse(checked(reopened, R.id.switchLed));
        assertEquals(View.GONE, reopened.findViewById(R.id.layoutFlashMode).getVisibility());
        // Turning LED on from the reopened screen stores it and shows the row again.
        reopened.findViewById(R.id.switchLed).performClick();
        assertTrue(TinyUtils.isLed(app));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layoutFlashMode).getVisibility());
    }

    @Test
    public void touchOnTheSlidersThirdPositionStoresFlashModeTwo() throws Exception {
        View slider = openSettings().findViewById(R.id.sliderView);
        // With the four positions 0 to 3 each a quarter of the width, 5/8 of the width is the
        // middle of the third one; for a width of 800, x is 500, inside the 400 to 600 band, which
        // gives mode 2.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 5 / 8f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 5 / 8f);
        assertEquals(2, TinyUtils.getFlashMode(app));

        // A drag past the end settles on the last position.
        touch(slider, MotionEvent.ACTION_DOWN, 1);
        // The press at x = 1 is on the first position, so the final mode of 3 can only come from
        // the move and the release.
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f);
        // x = width + 50 lies outside the view, yet the release must still settle on the last
        // position, mode 3.
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() + 50);
        assertEquals(3, TinyUtils.getFlashMode(app));
    }

    @Test
    public void shakeSwitchStartsAndStopsShakeService() throws Exception {
        SettingActivity settings = openSettings();
        // The click must store the flag and start ShakeService; the intent is read from the
        // application's shadow and reused to build the service.
        settings.findViewById(R.id.switchShake).performClick();
        assertTrue(TinyUtils.isShake(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShakeService.class.getName(), started.getComponent().getClassName());

        // Builds and starts the service from that intent with flags 0 and start id 1, so the stop
        // below has a running service; destroy at the end tears it down.
        ServiceController<ShakeService> service = Robolectric.buildService(ShakeService.class, started).create().startCommand(0, 1);
        settings.findViewById(R.id.switchShake).performClick();
        assertFalse(TinyUtils.isShake(app));
        // Clicking again must clear the flag and ask to stop the same service class.
        assertEquals(ShakeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void policyRowOpensThePolicyAndRateRowAsksForARating() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.lnlPolicy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("https://privacy-policy.example/"), policy.getData());

        settings.findViewById(R.id.lnlRate).performClick();
        // The rate row only has to show a dialog; getLatestAlertDialog returns the one shown most
        // recently.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backInTheGalleryAsksForARatingUntilRated() throws Exception {
        MainActivity gallery = launch();
        // While the app is not rated, back shows the rating dialog and leaves the activity open.
        gallery.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(gallery.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the main looper must
        // run before the listener stores the rated flag and starts the store page.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());

        // The rated flag stays in preferences across launches, so on this new launch back finishes
        // at once.
        MainActivity restarted = launch();
        restarted.onBackPressed();
        assertTrue(restarted.isFinishing());
    }
}
