/*
 * Drives the theme gallery against the local theme server. It covers the grid's four cells with
 * their thumbnails and selection mark, the intent a click sends to the preview, the apply round
 * trip with its download and stored result, a failing download, and reloads or warnings on
 * connectivity broadcasts. Started activities and results are passed on by hand, because
 * Robolectric records them without running them.
 */
package com.eltaria.screen.incoming;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.eltaria.screen.incoming.ui.MainActivity;
import com.eltaria.screen.incoming.ui.PreviewThemeActivity;
import com.eltaria.screen.incoming.utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTest {
    private static final String SERVER = "http://127.0.0.1:8765/";

    /**
     * If the cell was not laid out, the view holder is null and this throws a
     * NullPointerException; the tests need all four cells on screen.
     */
    private static View cell(Activity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.rcvTheme);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertMarked(Activity gallery, int marked) {
        // Runs posted work first so the grid has applied any selection change. A marked value of
        // −1 expects every mark hidden.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            int visibility = cell(gallery, i).findViewById(R.id.imgSelected).getVisibility();
            assertEquals("cell " + i, i == marked ? View.VISIBLE : View.GONE, visibility);
        }
    }

    static void waitForThumbnails(final Activity gallery) throws InterruptedException {
        // Thumbnails arrive asynchronously through Glide, so this polls until all four ImageViews
        // have a drawable.
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                if (((ImageView) cell(gallery, i).findViewById(R.id.imgThumb)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void gridShowsEveryThemeFromTheServerAndOpensThePreview() throws Exception {
        // Stored before launch so the gallery starts with the third cell marked.
        new TinyDB(app).putInt("position_theme", 2);
        MainActivity gallery = launch();

        assertEquals(4, ((RecyclerView) gallery.findViewById(R.id.rcvTheme)).getAdapter().getItemCount());
        assertMarked(gallery, 2);
        waitForThumbnails(gallery);

        // Cell 1 is the second theme, whose files are named theme2: file numbers start at 1,
        // positions at 0.
        cell(gallery, 1).performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewThemeActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(SERVER + "theme2.png", preview.getStringExtra("thumb"));
        assertEquals(SERVER + "theme2.gif", preview.getStringExtra("gif"));
        assertEquals(1, preview.getIntExtra("position_theme", -1));
        // Empty because this theme's GIF was never downloaded in this test.
        assertEquals("", preview.getStringExtra("download"));
        // The default is true, so the check also fails if the extra is missing.
        assertFalse(preview.getBooleanExtra("is_selected", true));
    }

    @Test
    public void applyingAThemeDownloadsItsGifAndMarksIt() throws Exception {
        MainActivity gallery = launch();
        // With no position stored, no cell is marked.
        assertMarked(gallery, -1);
        cell(gallery, 2).performClick();
        Intent request = shadowOf(gallery).getNextStartedActivity();

        // Robolectric only records the started intent, so the preview is built from it by hand.
        PreviewThemeActivity preview = Robolectric.buildActivity(PreviewThemeActivity.class, request).setup().get();
        preview.findViewById(R.id.btnApply).performClick();
        // The download runs on a real thread; finishing is the sign that it succeeded and applied.
        waitFor(preview::isFinishing);
        ShadowActivity result = shadowOf(preview);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Hands the preview's result to the gallery's onActivityResult.
        shadowOf(gallery).receiveResult(request, result.getResultCode(), result.getResultIntent());

        assertMarked(gallery, 2);
        TinyDB tinyDB = new TinyDB(app);
        assertEquals(2, tinyDB.getInt("position_theme", -1));
        // The downloaded file must equal the served one byte for byte; it is found through the
        // path stored under its URL.
        assertArrayEquals(Files.readAllBytes(Paths.get(SERVER_FILES + "theme3.gif")),
                Files.readAllBytes(Paths.get(tinyDB.getString(SERVER + "theme3.gif"))));
    }

    @Test
    public void failedDownloadShowsTheMessageAndChangesNothing() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing it right away leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String gif = "http://127.0.0.1:" + closedPort + "/theme1.gif";
        Intent request = new Intent(app, PreviewThemeActivity.class)
                .putExtra("thumb", SERVER + "theme1.png").putExtra("gif", gif)
                .putExtra("position_theme", 0).putExtra("download", "");

        PreviewThemeActivity preview = Robolectric.buildActivity(PreviewThemeActivity.class, request).setup().get();
        preview.findViewById(R.id.btnApply).performClick();
        // The worker reports the failure through the UI thread after it gives up, so this polls
        // for the toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        // An empty string means nothing was stored under the URL.
        assertEquals("", new TinyDB(app).getString(gif));
    }

    @Test
    public void connectivityChangesReloadTheGridOrWarn() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network at launch, the gallery warns instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity gallery = launch();
        assertEquals(app.getString(R.string.mess_no_internet), ShadowToast.getTextOfLatestToast());

        // A one-element array, so the anonymous observer can count.
        final int[] reloads = {0};
        ((RecyclerView) gallery.findViewById(R.id.rcvTheme)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        reloads[0]++;
                    }
                });
        // Clears the launch warning so the counts below cover only the broadcasts.
        ShadowToast.reset();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // This broadcast reports a connection: the grid reloads exactly once and nothing is shown.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForThumbnails(gallery);
        assertEquals(1, reloads[0]);
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Disconnected again: one warning and no further reload.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.mess_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(1, reloads[0]);
    }
}
