/*
 * Shows the bundled themes in a two-column grid, opens a preview screen for a tapped theme, and
 * records the theme that the preview returns as selected. The selected index is kept both in the
 * positionTheme field and in TinyDB under "position_theme". findView reads it once at start,
 * onActivityResult updates both copies together, and every tap compares against it to fill
 * is_selected. onCreate must call setContentView before findView, because findView looks up the
 * views. The activity also loads a banner ad and listens for connectivity changes through the
 * application instance.
 */
package com.eltaria.screen.incoming.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltaria.screen.incoming.R;
import com.eltaria.screen.incoming.adapter.ThemeAdapter;
import com.eltaria.screen.incoming.app.ConnectivityReceiver;
import com.eltaria.screen.incoming.app.MyApplication;
import com.eltaria.screen.incoming.model.Theme;
import com.eltaria.screen.incoming.utils.MethodUtils;
import com.eltaria.screen.incoming.utils.TinyDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.haitv.admob.AdmobController;

import company.librate.RateDialog;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Request code that links the preview launch in the item click to the check in
     * onActivityResult.
     */
    private static final int RESULT_THEME = 17;

    private ImageView imgSetting;

    private AdView adView;

    private TinyDB tinyDB;

    private RecyclerView rcvTheme;

    private RateDialog rateDialog;

    private ThemeAdapter themeAdapter;

    private ArrayList<Theme> themes;

    /**
     * Index of the selected theme, or -1 when none has been stored; no adapter position equals -1,
     * so in that case every tap sends is_selected false.
     */
    private int positionTheme;

    private void findView(){
        rateDialog = new RateDialog(this, "", true);

        tinyDB = new TinyDB(this);

        positionTheme = tinyDB.getInt("position_theme", -1);

        themes = MethodUtils.getAllTheme(this, "theme/incoming.json");

        imgSetting = findViewById(R.id.imgSetting);
        rcvTheme = findViewById(R.id.rcvTheme);
        adView = findViewById(R.id.ad_view);

        rcvTheme.setLayoutManager(new GridLayoutManager(this, 2));
        themeAdapter = new ThemeAdapter(this, themes, new ThemeAdapter.OnThemeAdapterListener() {
            @Override
            public void onItemThemeClick(int position, Theme theme) {
                // The theme's gif value doubles as the TinyDB key for a stored download path, and
                // whatever TinyDB returns for it is passed to the preview unchanged.
                String pathThemeDownload = tinyDB.getString(theme.getGif());

                Intent intent = new Intent(MainActivity.this, PreviewThemeActivity.class);
                intent.putExtra("thumb", theme.getThumb());
                intent.putExtra("gif", theme.getGif());
                intent.putExtra("position_theme", position);
                intent.putExtra("download", pathThemeDownload);

                // Lets the preview know whether the tapped theme is already the current one.
                if (positionTheme == position){
                    intent.putExtra("is_selected", true);
                } else {
                    intent.putExtra("is_selected", false);
                }
                startActivityForResult(intent, RESULT_THEME);
            }
        });
        rcvTheme.setAdapter(themeAdapter);
        // Applies the saved selection only after the adapter is attached, so the grid opens with
        // that item marked.
        themeAdapter.setSelected(positionTheme);

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findView();

        //init banner
        initAdmobBanner();
        //init full screen
        AdmobController.adFullScreen(getString(R.string.appID), getString(R.string.full_screen), this, 3, 2);

        // Registers for connectivity callbacks; the one-time check below only shows a warning, and
        // later changes arrive in onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(this, R.string.mess_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void initAdmobBanner() {
        MobileAds.initialize(this, getString(R.string.appID));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back shows the rate dialog instead of leaving, and keeps doing so until the dialog's
        // isRate returns true.
        if (!rateDialog.isRate()){
            rateDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled previews and other request codes are ignored, so data is read only after
        // RESULT_OK; a missing extra falls back to position 0.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_THEME){
            int positionTheme = data.getIntExtra("position_theme", 0);
            themeAdapter.setSelected(positionTheme);

            // Storing the index and updating the field keeps the next app launch and the next
            // tap's is_selected in agreement with the adapter.
            tinyDB.putInt("position_theme", positionTheme);
            this.positionTheme = positionTheme;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected){
            // When the connection returns, the same list is handed to the adapter again; when it
            // drops, only the toast is shown.
            themeAdapter.setThemes(themes);
        } else {
            Toast.makeText(this, R.string.mess_no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
