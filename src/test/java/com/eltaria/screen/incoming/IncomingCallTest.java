/*
 * Follows a call from the first ringing broadcast, through the overlay service while it rings and
 * the answer, to the in-call overlay with its timer and the hang-up. Along the way it checks the
 * caller's name, photo, theme GIF or default background, and the keyguard. A ContentProvider
 * registered under the contacts authority answers the lookups. The Choreographer is paused so
 * endless animations do not hold the looper. Each test ends by setting the call idle and waiting
 * the second the receiver needs before it takes new calls.
 */
package com.eltaria.screen.incoming;

import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaria.screen.incoming.service.IncomingCallService;
import com.eltaria.screen.incoming.service.OffHookCallService;
import com.eltaria.screen.incoming.utils.TinyDB;
import com.eltaria.screen.incoming.utils.TinyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends AppTest {
    /**
     * The one number the contacts provider knows.
     */
    private static final String KNOWN = "0912345678";

    /**
     * The phone's contacts: one contact, Alice, with KNOWN as number and a photo.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Requests ending in the photo directory get theme1.png's bytes as the photo. A lookup
         * whose last segment is KNOWN gets one row; anything else gets an empty cursor, which
         * lookUp turns into null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            try {
                if (uri.getPath().endsWith(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
                    cursor.addRow(new Object[]{Files.readAllBytes(Paths.get(SERVER_FILES + "theme1.png"))});
                } else if (KNOWN.equals(uri.getLastPathSegment())) {
                    // projection[0] is the single column lookUp asks for: the id 7 for _ID, the
                    // name otherwise.
                    cursor.addRow(new Object[]{projection[0].equals(ContactsContract.PhoneLookup._ID) ? 7 : "Alice"});
                }
            } catch (java.io.IOException e) {
                // Reading the image file failed; the error is rethrown unchecked because query
                // cannot declare IOException.
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the platform the provider loaded.
            return true;
        }

        /**
         * Writes and types are never requested in these tests.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        // The answer and hang-up buttons bounce forever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Registered under ContactsContract.AUTHORITY, so the resolver queries made by MethodUtils
        // reach Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    /**
     * The phone rings with the number: the PHONE_STATE broadcast reaches the manifest's receiver.
     */
    private Intent ring(String number) {
        // Sets the state and the incoming number the shadow reports before the broadcast goes out.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Lets the receiver run; the next started service is returned, or null when none was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /**
     * The call is over; the receiver takes new calls a second later.
     */
    @After
    public void hangUp() {
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<View> overlays() {
        // Every view added to the WindowManager, which here means the call overlays, in the order
        // they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private boolean keyguardEnabled() {
        // A new lock is created only to read the keyguard state the shadow reports.
        KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled();
    }

    private static Bitmap photo(View overlay) {
        // Expects a BitmapDrawable on imgAvatar; null means that drawable holds no bitmap.
        return ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.imgAvatar)).getDrawable()).getBitmap();
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingAnsweredAndHungUpCall() throws Exception {
        TinyDB tinyDB = new TinyDB(app);
        // Theme 0 is chosen and its GIF is already stored under its URL, so the overlay has a
        // local file to load.
        tinyDB.putInt("position_theme", 0);
        tinyDB.putString("http://127.0.0.1:8765/theme1.gif", Paths.get(SERVER_FILES + "theme1.gif").toAbsolutePath().toString());

        Intent ringing = ring(KNOWN);
        assertEquals(IncomingCallService.class.getName(), ringing.getComponent().getClassName());
        // The number reaches the service as the extra "num".
        assertEquals(KNOWN, ringing.getStringExtra("num"));
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent.
        ServiceController<IncomingCallService> incoming = Robolectric.buildService(IncomingCallService.class, ringing).create().startCommand(0, 1);
        final View overlay = overlays().get(0);
        assertEquals(KNOWN, text(overlay, R.id.tvNumber));
        assertEquals("Alice", text(overlay, R.id.tvName));
        assertNotNull(photo(overlay));
        waitFor(() -> ((ImageView) overlay.findViewById(R.id.gifImageView)).getDrawable() != null);
        // With a stored GIF shown, the view keeps no background; the next test shows the default
        // background instead.
        assertNull(overlay.findViewById(R.id.gifImageView).getBackground());
        // The keyguard is disabled while the overlay is up.
        assertFalse(keyguardEnabled());

        // Going off-hook stops the ringing service and starts OffHookCallService.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, KNOWN);
        assertEquals(IncomingCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent answered = shadowOf(app).getNextStartedService();
        assertEquals(OffHookCallService.class.getName(), answered.getComponent().getClassName());
        incoming.destroy();
        // Destroying the service removes its overlay.
        assertTrue(overlays().isEmpty());

        // Started twice, the overlay keeps one timer.
        ServiceController<OffHookCallService> offHook = Robolectric.buildService(OffHookCallService.class, answered).create().startCommand(0, 1).startCommand(0, 2);
        View inCall = overlays().get(0);
        assertEquals("Alice", text(inCall, R.id.tvName));
        assertFalse(keyguardEnabled());
        // Three one-second steps; with two timers running, the display would be ahead of 00:00:03.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00:03", text(inCall, R.id.tvTimer));

        // Clicking imgTatmay stops both services, first the ringing one and then the in-call one.
        inCall.findViewById(R.id.imgTatmay).performClick();
        assertEquals(IncomingCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OffHookCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        offHook.destroy();
        assertTrue(overlays().isEmpty());
        // The keyguard is back on only once the last overlay is gone.
        assertTrue(keyguardEnabled());
    }

    @Test
    public void unknownCallerOnTheDefaultBackgroundHungUpWhileRinging() {
        Intent ringing = ring("0200000000");
        ServiceController<IncomingCallService> incoming = Robolectric.buildService(IncomingCallService.class, ringing).create().startCommand(0, 1);
        View overlay = overlays().get(0);
        assertEquals("0200000000", text(overlay, R.id.tvNumber));
        // getContactName returns an empty string for an unknown number.
        assertEquals("", text(overlay, R.id.tvName));
        assertNull(photo(overlay));
        // No theme is stored, so the GIF view shows bg_default.
        assertEquals(R.drawable.bg_default, shadowOf(overlay.findViewById(R.id.gifImageView).getBackground()).getCreatedFromResId());

        // Hanging up while the phone rings also stops OffHookCallService, though it never started.
        overlay.findViewById(R.id.imgTatmay).performClick();
        assertEquals(IncomingCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OffHookCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        incoming.destroy();
        assertTrue(keyguardEnabled());
    }

    @Test
    public void noOverlayOnceTheCallScreenIsSwitchedOff() {
        // A first call and then hangUp, so the receiver is ready for the next one.
        ring(KNOWN);
        hangUp();
        // With the call screen switched off, the next ring starts no service.
        TinyUtils.putCallShow(app, false);
        assertNull(ring("0200000000"));
    }
}
