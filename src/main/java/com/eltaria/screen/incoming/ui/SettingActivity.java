/*
 * Provides a settings screen whose switches and slider write directly to the stored preferences in
 * TinyUtils: show on call, shake, LED flash and flash speed. findViews calls setupSetting before
 * it attaches any listener, so loading the stored values into the switches cannot fire the
 * write-back or start or stop the shake service. Turning shake on starts ShakeService. Turning LED
 * on or off shows or hides the flash-mode row. The screen also loads a banner ad and has rows for
 * the privacy policy and the rate dialog.
 */
package com.eltaria.screen.incoming.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.eltaria.screen.incoming.R;
import com.eltaria.screen.incoming.service.ShakeService;
import com.eltaria.screen.incoming.utils.FlashUtils;
import com.eltaria.screen.incoming.utils.TinyUtils;
import com.eltaria.screen.incoming.view.rangeslider.RangeSliderView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.haitv.admob.AdmobController;
import com.kyleduo.switchbutton.SwitchButton;

import company.librate.RateDialog;

public class SettingActivity extends AppCompatActivity {

    private ImageView imgBack;
    private SwitchButton switchCallShow, switchShake, switchLed;
    private RangeSliderView rangeSliderView;
    private LinearLayout lnlPolicy, lnlRate, layoutFlashMode;
    private RateDialog rateDialog;
    private AdView adView;

    private FlashUtils flashUtils;

    private SeekBar seekbarShake;

    private void findViews() {
        rateDialog = new RateDialog(this, "", false);
        flashUtils = new FlashUtils(this);


        imgBack = findViewById(R.id.imgBack);
        switchCallShow = findViewById(R.id.switchCallShow);
        switchShake = findViewById(R.id.switchShake);
        switchLed = findViewById(R.id.switchLed);


        seekbarShake = findViewById(R.id.seekbarShake);
        rangeSliderView = findViewById(R.id.sliderView);
        lnlPolicy = findViewById(R.id.lnlPolicy);
        lnlRate = findViewById(R.id.lnlRate);
        adView = findViewById(R.id.ad_view);
        layoutFlashMode = findViewById(R.id.layoutFlashMode);

        // Must stay before the listeners below; moved after them, each setChecked would write the
        // value back and could start ShakeService.
        setupSetting();

        switchCallShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step when leaving the
                // screen.
                TinyUtils.putCallShow(SettingActivity.this, isChecked);
            }
        });

        switchShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TinyUtils.putShake(SettingActivity.this, isChecked);
                if (isChecked){
                    Intent intent = new Intent(SettingActivity.this, ShakeService.class);
                    startService(intent);
                } else {
                    // A stop is requested only while ShakeService.shakeService is non-null.
                    if (ShakeService.shakeService != null){
                        Intent intent = new Intent(SettingActivity.this, ShakeService.class);
                        stopService(intent);
                    }
                }
            }
        });


        switchLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TinyUtils.putLed(SettingActivity.this, isChecked);

                // Keeps the flash-speed row visible only while LED is on, matching what
                // setupSetting does at start.
                if (isChecked){
                    layoutFlashMode.setVisibility(View.VISIBLE);
                } else {
                    layoutFlashMode.setVisibility(View.GONE);
                }
            }
        });

        rangeSliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                // Stores the slider index unchanged as the flash mode; FlashUtils maps 0, 1, 2 and
                // 3 to blink steps of 200, 150, 100 and 50 ms.
                TinyUtils.setFlashMode(SettingActivity.this, index);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Both rows share one listener, which tells them apart by view identity.
        lnlPolicy.setOnClickListener(onClickListener);
        lnlRate.setOnClickListener(onClickListener);
    }

    private void initAdmobBanner() {
        MobileAds.initialize(this, getString(R.string.appID));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupSetting() {

        // Without a stored value, show on call starts on, shake off and LED on, following the
        // defaults in TinyUtils.
        if (TinyUtils.isCallShow(this)){
            switchCallShow.setChecked(true);
        } else {
            switchCallShow.setChecked(false);
        }

        if (TinyUtils.isShake(this)){
            switchShake.setChecked(true);
        } else {
            switchShake.setChecked(false);
        }

        if (TinyUtils.isLed(this)){
            switchLed.setChecked(true);
            layoutFlashMode.setVisibility(View.VISIBLE);
        } else {
            switchLed.setChecked(false);
            layoutFlashMode.setVisibility(View.GONE);
        }

        // The slider starts at the stored mode, which is 0 when nothing has been saved.
        rangeSliderView.setInitialIndex(TinyUtils.getFlashMode(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViews();

        //init banner
        initAdmobBanner();
        //init full screen
        AdmobController.adFullScreen(getString(R.string.appID), getString(R.string.full_screen), this, 3, 2);
    }

    /**
     * This field is initialised when the activity is constructed, before onCreate, so it already
     * exists when findViews attaches it. It compares against view fields that findViews fills in.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == lnlPolicy) {
                policy();
            } else if (v == lnlRate) {
                rateDialog.show();
            }
        }
    };

    /**
     * Opens the policy page through whichever installed app handles ACTION_VIEW for this URI.
     */
    private void policy() {
        Uri uri = Uri.parse("https://privacy-policy.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


}
