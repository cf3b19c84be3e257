/*
 * Reacts to the phone-state broadcast when TinyUtils.isCallShow allows it. On a ringing broadcast
 * it registers a call-state listener, and that listener then drives the two overlay services.
 * Ringing starts IncomingCallService with the number, answering swaps it for OffHookCallService,
 * and going idle stops both and unregisters the listener. The static calling flag spans receiver
 * instances, so another ringing broadcast while a call is handled registers no extra listener; the
 * flag is cleared one second after idle.
 */
package com.eltaria.screen.incoming.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.eltaria.screen.incoming.service.IncomingCallService;
import com.eltaria.screen.incoming.service.OffHookCallService;
import com.eltaria.screen.incoming.utils.TinyUtils;

import static com.eltaria.screen.incoming.common.Common.KEY_NUM;

public class IncomingCall extends BroadcastReceiver {
    public static final String TAG = "datdb";
    /**
     * Shared by all instances. It is true from the first ringing callback until one second after
     * the call goes idle.
     */
    private static boolean calling = false;
    /**
     * Last state seen by the listener, or -1 before any. It lets each state act only on its first
     * report.
     */
    private int mPreviousState = -1;
    private String phoneNumber;
    private boolean check = true;
    private Context mContext;
    Intent intent;

    @Override
    public void onReceive(final Context context, final Intent intent1) {
        // Only a ringing PHONE_STATE broadcast, with the option on and no call already in hand,
        // starts listening. Answer and idle changes are left to the listener.
        if (TinyUtils.isCallShow(context) && !calling && intent1.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE") &&
                intent1.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING) &&
                !intent1.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            try {
                mContext = context;
                phoneNumber = intent1.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                MyPhoneStateListener PhoneListener = new MyPhoneStateListener();
                // The listener keeps this receiver instance alive until the call ends, so its
                // fields carry state between callbacks.
                tmgr.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (mContext != null) {
                // Acts once per ringing period: repeated RINGING reports are dropped by the
                // previous-state check, and the static flag keeps another listener from starting
                // the overlay again.
                if (state == TelephonyManager.CALL_STATE_RINGING && mPreviousState != TelephonyManager.CALL_STATE_RINGING) {
                    if (!calling) {
                        calling = true;
                        phoneNumber = incomingNumber;
                        // Skips the start while a ringing overlay is already up, since that
                        // service sets this static field for as long as it runs.
                        if (IncomingCallService.mLockscreenViewService == null) {
                            intent = new Intent(mContext, IncomingCallService.class);
                            intent.putExtra(KEY_NUM, phoneNumber);
                            mContext.startService(intent);
                            calling = true;
                        }
                    }

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && mPreviousState != TelephonyManager.CALL_STATE_OFFHOOK && calling) {
                    // Runs only after a ringing this listener handled, with calling true. The
                    // ringing overlay closes and the in-call overlay opens with the same number.
                    intent = new Intent(mContext, IncomingCallService.class);
                    mContext.stopService(intent);
                    intent = new Intent(mContext, OffHookCallService.class);
                    intent.putExtra(KEY_NUM, phoneNumber);
                    mContext.startService(intent);
                } else if (state == TelephonyManager.CALL_STATE_IDLE && calling) {
                    // The call is over: this listener stops, so it can't act on later calls.
                    ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    // Clearing is delayed one second, so for that second onReceive and any other
                    // listener still treat a call as in progress.
                    final Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            calling = false;
                        }
                    }, 1000);

                    // When check is false, the ringing overlay closes now and the in-call overlay
                    // 2.5 seconds later, and then the state fields reset. Otherwise both close at
                    // once.
                    if (!check) {
                        intent = new Intent(mContext, IncomingCallService.class);
                        mContext.stopService(intent);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                intent = new Intent(mContext, OffHookCallService.class);
                                mContext.stopService(intent);
                                mPreviousState = -1;
                                check = true;
                            }
                        }, 2500);

                    } else {
                        intent = new Intent(mContext, IncomingCallService.class);
                        mContext.stopService(intent);

                        intent = new Intent(mContext, OffHookCallService.class);
                        mContext.stopService(intent);
                        mPreviousState = -1;
                    }

                }
                // Recorded after every callback, so the -1 set in the idle branch is at once
                // replaced with IDLE.
                mPreviousState = state;
            }
        }
    }
}
