/*
 * Static wrappers that answer or end the ringing call through TelecomManager. Each is a silent
 * no-op on releases older than the API it needs.
 */
package com.eltaria.screen.incoming.utils;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Answers and ends the ringing call through the platform's TelecomManager, which offers these
 * from Android 8 and 9 on.
 */
public class CallUtils {

    public static void acceptCall(Context context) {
        // acceptRingingCall exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telecomManager(context).acceptRingingCall();
        }
    }

    public static void endCall(Context context) {
        // TelecomManager.endCall arrives with API 28, so on older devices the call keeps going.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telecomManager(context).endCall();
        }
    }

    private static TelecomManager telecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }
}
