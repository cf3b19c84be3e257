/*
 * Launches the gallery through AppTest's launch, waits for its thumbnails, then draws the window's
 * decor view into a bitmap and writes it out as a PNG file.
 */
package com.eltaria.screen.incoming;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host as the launcher does and saves what it shows to target/gallery.png.
 * Not part of the test run: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity gallery = launch();
        // Waits so the thumbnails are part of the picture.
        GalleryTest.waitForThumbnails(gallery);
        View screen = gallery.getWindow().getDecorView();
        // Sizes the bitmap to the laid-out window; a zero width or height would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/gallery.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
