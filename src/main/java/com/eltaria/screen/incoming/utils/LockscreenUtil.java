/*
 * Holds one process-wide KeyguardLock. initKeyguardService creates it once, and
 * setStandardKeyguardState then switches the standard keyguard off or back on through it.
 */
package com.eltaria.screen.incoming.utils;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Lifts the standard keyguard while a call overlay is up and puts it back afterwards.
 */
public class LockscreenUtil {
    private static KeyguardManager.KeyguardLock keyguardLock;

    public static void initKeyguardService(Context context) {
        // Later calls keep the first lock, whatever context they pass.
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock(context.getPackageName());
        }
    }

    /**
     * false disables the standard keyguard, true enables it again.
     */
    public static void setStandardKeyguardState(boolean isStart) {
        // initKeyguardService must have run first, otherwise keyguardLock is null here.
        if (isStart) {
            keyguardLock.reenableKeyguard();
        } else {
            keyguardLock.disableKeyguard();
        }
    }
}
