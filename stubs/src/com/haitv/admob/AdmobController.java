// Stand-in for the full-screen ad helper, which is not rebuilt: shows no ad.
package com.haitv.admob;

import android.app.Activity;

public class AdmobController {

    public static void adFullScreen(String appId, String adUnitId, Activity activity, int first, int every) {
    }
}
