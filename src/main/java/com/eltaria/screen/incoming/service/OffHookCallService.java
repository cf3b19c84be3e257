/*
 * Shows a full-screen overlay during an answered call, with the caller's number, name and photo, a
 * theme background, a running call timer and a hang-up button. Each start reads the number and
 * theme as the ringing overlay does, builds the window on the first start and refreshes it later.
 * It also restarts a one-second tick chain on the main thread that counts the elapsed time.
 * onDestroy removes pending ticks before the window, so no tick writes to a detached view.
 */
package com.eltaria.screen.incoming.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.eltaria.screen.incoming.R;
import com.eltaria.screen.incoming.model.Theme;
import com.eltaria.screen.incoming.utils.CallUtils;
import com.eltaria.screen.incoming.utils.LockscreenUtil;
import com.eltaria.screen.incoming.utils.MethodUtils;
import com.eltaria.screen.incoming.utils.TinyDB;
import com.eltaria.screen.incoming.view.CircleImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import static com.eltaria.screen.incoming.common.Common.KEY_NUM;
import static com.eltaria.screen.incoming.common.Common.POSITION_THEME;

public class OffHookCallService extends Service {
    private static OffHookCallService mLockscreenViewService = null;
    private WindowManager mWindowManager;
    private Context mContext;
    private WindowManager.LayoutParams mParams;
    private View mLockscreenView = null;
    private LayoutInflater mInflater = null;
    private int mServiceStartId = 0;
    private ImageView imgTatmay;
    private TextView tvNum, tvName, tvTimer;
    private String phoneNumber;
    private Intent intent;
    private Handler handler;
    private CircleImageView circleImageView;
    private ArrayList<Theme> themes;
    private int positonTheme;
    private String path;
    private GifImageView gifImageView;
    private GlideDrawableImageViewTarget imageViewTarget;
    private TinyDB tinyDB;
    /**
     * Time counted by the ticks, in ms. It starts at 0 for each new service instance, and a later
     * start does not reset it.
     */
    private int elapsedMillis;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.mContext = this;
        mLockscreenViewService = this;
        mServiceStartId = startId;
        this.intent = intent;
        // A tick chain left by an earlier start is removed, so only one counter runs.
        if (handler != null) handler.removeCallbacks(timerCount);
        // Created in onStartCommand on the main thread, so the ticks run where they may update the
        // timer view.
        handler = new Handler();
        tinyDB = new TinyDB(this);
        // Keeps the previous number when this start carries none.
        if (intent.getStringExtra(KEY_NUM) != null) {
            phoneNumber = intent.getStringExtra(KEY_NUM);
        }
        positonTheme = tinyDB.getInt(POSITION_THEME, -1);
        if (positonTheme != -1) {
            themes = MethodUtils.getAllTheme(mContext, "theme/incoming.json");
            String gif = themes.get(positonTheme).getGif();
            path = tinyDB.getString(gif);
        }
        // The first start builds and attaches the window. attachView runs settingWidgetId before
        // setupData, because setupData needs the views it finds.
        if (mWindowManager == null) {
            initState();
            initView();
            attachView();
            LockscreenUtil.initKeyguardService(mContext);
            LockscreenUtil.setStandardKeyguardState(false);
        } else {
            setupData();
        }
        // The first tick comes a second after the start, so the timer reads 00:00:01 then. Before
        // that it shows the layout's own text.
        handler.postDelayed(timerCount, 1000);
        return Service.START_NOT_STICKY;
    }

    private Runnable timerCount = new Runnable() {
        @Override
        public void run() {
            // The count grows by 1000 per tick rather than being read from a clock. For example,
            // at 3,725,000 ms: 3725 s gives hours 1, minutes (3725-3600)/60 = 2 and seconds 3725 %
            // 60 = 5, shown as 01:02:05.
            elapsedMillis = elapsedMillis + 1000;
            // Days are split off only to compute hours and are never shown, so past 24 hours the
            // hour field wraps back to 00.
            int days = elapsedMillis / 1000 / 86400;
            int hours = (elapsedMillis / 1000 - (days * 86400)) / 3600;
            int minutes = (elapsedMillis / 1000 - (days * 86400) - (hours * 3600)) / 60;
            int seconds = (elapsedMillis / 1000) % 60;
            // Zero-padded to two digits. Hours never exceed 23, since days take the rest.
            String Hours = String.format("%02d", hours);
            String Minutes = String.format("%02d", minutes);
            String Seconds = String.format("%02d", seconds);
            String countTime = Hours + ":" + Minutes + ":" + Seconds;
            tvTimer.setText(countTime);
            // Reposts itself, so the chain runs until removeCallbacks in onDestroy or the next
            // start.
            handler.postDelayed(timerCount, 1000);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ticks are removed first so none runs after the view is gone.
        if (handler != null) {
            handler.removeCallbacks(timerCount);
        }
        if (mWindowManager != null && mLockscreenView != null) {
            mWindowManager.removeView(mLockscreenView);
            mLockscreenView = null;
            mWindowManager = null;
            stopSelf(mServiceStartId);
            LockscreenUtil.setStandardKeyguardState(true);
        }
    }

    private void initState() {

        // Same window setup as the ringing overlay: a full-screen TYPE_PHONE window shown over the
        // lock screen that takes no focus.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                PixelFormat.TRANSLUCENT);
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Adds to the flags passed to the constructor above; both branches add the same value.
            mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (mWindowManager == null)
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    }

    private void initView() {
        if (mInflater == null)
            mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; addView in attachView attaches it.
        if (mLockscreenView == null)
            mLockscreenView = mInflater.inflate(R.layout.layout_off_hook, null);
    }

    private void attachView() {
        if (mWindowManager != null && mLockscreenView != null && mParams != null) {
            mWindowManager.addView(mLockscreenView, mParams);
            settingWidgetId();
            setupData();
        }
    }

    private void setupData() {
        // An empty number leaves the name, number and photo views as laid out.
        if (!phoneNumber.equalsIgnoreCase("")) {
            tvNum.setText(phoneNumber);
            tvName.setText(MethodUtils.getContactName(mContext, phoneNumber));
            circleImageView.setImageBitmap(MethodUtils.getContactsPhotoDetails(mContext, phoneNumber));
        }
        // Same background rule as the ringing overlay: the stored theme path through Glide, or the
        // default drawable when no theme is set.
        if (positonTheme != -1) {
            Glide.with(mContext)
                    .load(path)
                    .into(imageViewTarget);
        }else{
            gifImageView.setBackgroundResource(R.drawable.bg_default);
        }

    }


    private void settingWidgetId() {
        gifImageView = mLockscreenView.findViewById(R.id.gifImageView);
        imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);

        circleImageView = mLockscreenView.findViewById(R.id.imgAvatar);
        imgTatmay = mLockscreenView.findViewById(R.id.imgTatmay);
        tvNum = mLockscreenView.findViewById(R.id.tvNumber);
        tvName = mLockscreenView.findViewById(R.id.tvName);
        tvTimer = mLockscreenView.findViewById(R.id.tvTimer);
        imgTatmay.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ends the call and removes the overlays, as the ringing overlay's hang-up does.
            CallUtils.endCall(mContext);
            intent = new Intent(mContext, IncomingCallService.class);
            mContext.stopService(intent);
            intent = new Intent(mContext, OffHookCallService.class);
            mContext.stopService(intent);
        }
    };
}
