/*
 * Shows a full-screen overlay window over the lock screen while a call rings, with the caller's
 * number, name and photo, a theme background and two buttons. Each start reads the number from the
 * intent and the chosen theme from TinyDB. The first start builds and attaches the window, and
 * later starts only refresh its contents. The static mLockscreenViewService tells the broadcast
 * receiver that an overlay is up, and onDestroy removes the window, restores the keyguard and
 * turns the flash off.
 */
package com.eltaria.screen.incoming.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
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
import com.eltaria.screen.incoming.utils.AnimationUtils;
import com.eltaria.screen.incoming.utils.CallUtils;
import com.eltaria.screen.incoming.utils.FlashUtils;
import com.eltaria.screen.incoming.utils.LockscreenUtil;
import com.eltaria.screen.incoming.utils.MethodUtils;
import com.eltaria.screen.incoming.utils.TinyDB;
import com.eltaria.screen.incoming.utils.TinyUtils;
import com.eltaria.screen.incoming.view.CircleImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import static com.eltaria.screen.incoming.common.Common.KEY_NUM;
import static com.eltaria.screen.incoming.common.Common.POSITION_THEME;

public class IncomingCallService extends Service {
    private WindowManager mWindowManager;
    private Context context;
    private WindowManager.LayoutParams mParams;
    private int mServiceStartId = 0;
    private LayoutInflater mInflater = null;
    private View mLockscreenView = null;
    /**
     * Set on each start and cleared when the window is removed. IncomingCall reads it to skip a
     * second start.
     */
    public static IncomingCallService mLockscreenViewService = null;
    private ImageView imgNghe, imgTatmay;
    private TextView tvNum, tvName;
    private CircleImageView circleImageView;
    private TinyDB tinyDB;
    private Intent intent;
    private String phoneNumber;
    private ArrayList<Theme> themes;
    private int positonTheme;
    private String path;
    private GifImageView gifImageView;
    private GlideDrawableImageViewTarget imageViewTarget;
    private FlashUtils flashUtils;
    /**
     * Static, so a repeated start within one call doesn't turn the flash on twice. It is reset in
     * onDestroy.
     */
    private static boolean isTurnOn = false;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.context = this;
        tinyDB = new TinyDB(this);
        flashUtils = new FlashUtils(this);
        // Keeps the number from an earlier start when this one carries none.
        if (intent.getStringExtra(KEY_NUM) != null) {
            phoneNumber = intent.getStringExtra(KEY_NUM);
        }

        // -1 means no theme was chosen. Otherwise the value indexes the list MethodUtils builds
        // from theme/incoming.json. For example, position 2 takes themes.get(2) and then reads the
        // string stored under its gif value as the path.
        positonTheme = tinyDB.getInt(POSITION_THEME, -1);
        if (positonTheme != -1){
            themes = MethodUtils.getAllTheme(context, "theme/incoming.json");
            String gif = themes.get(positonTheme).getGif();
            path = tinyDB.getString(gif);
        }

        mLockscreenViewService = this;
        mServiceStartId = startId;
        // mWindowManager is null only before the first attach or after onDestroy, so the window is
        // added once per service life. The order matters because attachView needs the params and
        // the inflated view.
        if (mWindowManager == null) {
            initState();
            initView();
            attachView();
            LockscreenUtil.initKeyguardService(context);
            // Paired with the true call in onDestroy, so the standard keyguard is held back only
            // while the overlay shows.
            LockscreenUtil.setStandardKeyguardState(false);
        } else {
            setupData();
        }
        if (TinyUtils.isLed(this) && !isTurnOn) {
            isTurnOn = true;
            flashUtils.turnOnFlash(true);
        }
        // Animations restart on every start. On the first start, setupData has already run them
        // once.
        AnimationUtils.animationButton(imgNghe, 0);
        AnimationUtils.animationButton(imgTatmay, 300);

        // START_NOT_STICKY keeps the system from recreating the service after killing it, so no
        // overlay comes back without a new start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isTurnOn = false;
        // The view and manager are set to null afterwards, so removeView runs at most once.
        if (mWindowManager != null && mLockscreenView != null) {
            mWindowManager.removeView(mLockscreenView);
            mLockscreenView = null;
            mWindowManager = null;
            stopSelf(mServiceStartId);
            mLockscreenViewService = null;
            LockscreenUtil.setStandardKeyguardState(true);

        }
        // Turned off whatever the LED option is now, so a flash lit for the call never stays on.
        flashUtils.turnOffFlash();
    }

    private void initState() {

        // TYPE_PHONE puts the window above apps. SHOW_WHEN_LOCKED and DISMISS_KEYGUARD let it
        // appear over a locked screen, and NOT_FOCUSABLE leaves key input to the windows beneath.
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
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    private void initView() {
        if (mInflater == null)
            mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager becomes its parent in attachView.
        if (mLockscreenView == null)
            mLockscreenView = mInflater.inflate(R.layout.layout_incoming, null);
    }

    private void attachView() {
        if (mWindowManager != null && mLockscreenView != null && mParams != null) {
            mWindowManager.addView(mLockscreenView, mParams);
            settingWidgetId();
            setupData();
        }
    }

    private void setupData() {
        // An empty number leaves the layout's default texts and photo in place.
        if (!phoneNumber.equalsIgnoreCase("")) {
            tvNum.setText(phoneNumber);
            tvName.setText(MethodUtils.getContactName(context, phoneNumber));
            circleImageView.setImageBitmap(MethodUtils.getContactsPhotoDetails(context, phoneNumber));
        }
        // With a theme chosen, Glide loads the stored path into the GIF view through the drawable
        // target. Otherwise a fixed background is set.
        if (positonTheme != -1) {
            Glide.with(context)
                    .load(path)
                    .into(imageViewTarget);
        }else{
            gifImageView.setBackgroundResource(R.drawable.bg_default);
        }
        AnimationUtils.animationButton(imgNghe, 0);
        AnimationUtils.animationButton(imgTatmay, 300);

    }


    private void settingWidgetId() {
        gifImageView = mLockscreenView.findViewById(R.id.gifImageView);
        imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);

        circleImageView = mLockscreenView.findViewById(R.id.imgAvatar);
        imgNghe = mLockscreenView.findViewById(R.id.imgNghe);
        imgTatmay = mLockscreenView.findViewById(R.id.imgTatmay);

        tvNum = mLockscreenView.findViewById(R.id.tvNumber);
        tvName = mLockscreenView.findViewById(R.id.tvName);

        imgTatmay.setOnClickListener(onClickListener);
        imgNghe.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share one listener and are told apart by view identity.
            if (v == imgNghe) {
                CallUtils.acceptCall(context);
            } else if (v == imgTatmay) {
                // After ending the call, both overlays are stopped here at once instead of waiting
                // for the receiver's idle handling.
                CallUtils.endCall(context);
                intent = new Intent(context, IncomingCallService.class);
                context.stopService(intent);
                intent = new Intent(context, OffHookCallService.class);
                context.stopService(intent);
            }
        }
    };
}
