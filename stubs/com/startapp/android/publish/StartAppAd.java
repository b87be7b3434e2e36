/*
 * Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here. It loads and shows no
 * ad; it only lets the screens that call it run.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public enum AdMode {
        REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void loadAd(AdMode adMode) {
    }

    public void showAd() {
    }

    public void onBackPressed() {
    }
}
