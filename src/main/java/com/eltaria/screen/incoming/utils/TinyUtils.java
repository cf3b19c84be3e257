/*
 * Reads and writes the app's settings through static methods; each call builds a new TinyDB on the
 * given context and uses a single key. The defaults when nothing is stored are show on call true,
 * shake false, LED true and flash mode 0. The flash mode is the index of the slider on the
 * settings screen, which FlashUtils turns into a blink interval.
 */
package com.eltaria.screen.incoming.utils;

import android.content.Context;

public class TinyUtils {

    public static boolean isCallShow(Context context){
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean("is_call_show", true);
    }

    public static boolean isShake(Context context){
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean("is_shake", false);
    }

    public static boolean isLed(Context context){
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean("is_led", true);
    }

    public static void putCallShow(Context context, boolean isCallShow){
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean("is_call_show", isCallShow);
    }

    public static void putShake(Context context, boolean isShake){
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean("is_shake", isShake);
    }

    public static void putLed(Context context, boolean isLed){
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean("is_led", isLed);
    }

    /**
     * Returns 0, the slowest blink, when no mode has been saved yet.
     */
    public static int getFlashMode(Context context){
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getInt("flash_mode", 0);
    }

    public static void setFlashMode(Context context, int flashMode){
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putInt("flash_mode", flashMode);
    }
}
