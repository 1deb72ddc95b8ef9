package com.ixritec.spywiretapphonesimulator;

import android.app.Activity;

/**
 * Stand-in for the ad network: it keeps the calls the app makes and shows no ads. No banner is
 * put into the container, no interstitial is shown and nothing outside is called.
 */
public class AdManager {

    public AdManager(boolean showAds) {
    }

    public AdManager loadAd(Activity activity, int bannerContainerId) {
        return this;
    }

    public void showInterstitial() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
