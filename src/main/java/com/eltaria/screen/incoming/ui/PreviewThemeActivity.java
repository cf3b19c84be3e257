/*
 * Reads the theme's thumbnail URL, GIF URL, stored GIF path, grid index and selected flag from the
 * launching intent, then shows the stored GIF or, failing that, the thumbnail. The apply button
 * branches on the stored path. When it is empty, a worker thread downloads the GIF, records the
 * file path in TinyDB under the GIF URL and then applies. When it is set, the theme applies at
 * once. Applying finishes the activity with the grid index as its result.
 */
package com.eltaria.screen.incoming.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltaria.screen.incoming.R;
import com.eltaria.screen.incoming.utils.TinyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import static com.eltaria.screen.incoming.common.Common.DOWNLOAD;
import static com.eltaria.screen.incoming.common.Common.GIF;
import static com.eltaria.screen.incoming.common.Common.IS_SELECTED;
import static com.eltaria.screen.incoming.common.Common.POSITION_THEME;
import static com.eltaria.screen.incoming.common.Common.THUMB;

/**
 * Shows one theme large. Apply downloads its GIF into the app's files when it isn't stored yet,
 * then returns RESULT_OK with position_theme; back and a failed download return no result.
 */
public class PreviewThemeActivity extends AppCompatActivity {

    private TinyDB tinyDB;
    private String gif;
    /**
     * Path of the stored GIF; the empty string means it has not been downloaded. The field is only
     * read, so it stays empty even after downloadTheme succeeds.
     */
    private String download;
    private int positionTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_theme);

        tinyDB = new TinyDB(this);
        Intent intent = getIntent();
        gif = intent.getStringExtra(GIF);
        download = intent.getStringExtra(DOWNLOAD);
        // Falls back to 0 when the extra is missing, so the result then points at the first theme.
        positionTheme = intent.getIntExtra(POSITION_THEME, 0);

        ImageView imgPreview = findViewById(R.id.imgPreview);
        Button btnApply = findViewById(R.id.btnApply);
        // The downloaded GIF once there is one, else the thumbnail.
        Glide.with(this)
                .load(download.isEmpty() ? intent.getStringExtra(THUMB) : download)
                .into(imgPreview);
        if (intent.getBooleanExtra(IS_SELECTED, false)) {
            btnApply.setText(R.string.applied);
        }

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (download.isEmpty()) {
                    downloadTheme();
                } else {
                    applyTheme();
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void downloadTheme() {
        // Named after the URL's last path segment: a GIF URL ending in theme3.gif lands in
        // filesDir/theme3.gif. Two URLs with the same last segment write to one file.
        final File file = new File(getFilesDir(), Uri.parse(gif).getLastPathSegment());
        // Network access must stay off the main thread, so the copy runs on a plain thread and
        // reports back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(gif).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // Any failure to open or copy shows the message and returns before the path is
                    // stored, so the activity stays open with no result set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PreviewThemeActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before applying, because applyTheme finishes the activity right
                        // after.
                        tinyDB.putString(gif, file.getAbsolutePath());
                        applyTheme();
                    }
                });
            }
        }).start();
    }

    private void applyTheme() {
        // Only the index the caller sent in goes back; the downloaded path is left in TinyDB.
        setResult(Activity.RESULT_OK, new Intent().putExtra(POSITION_THEME, positionTheme));
        finish();
    }
}
