// Stand-in for the ads SDK's interstitial: it never loads, so callers go on at once. No network.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached while nothing loads; runs the follow-up when the ad closes. */
    public void show(Runnable onClosed) {
        // Runs at once here; no ad is shown or closed first.
        onClosed.run();
    }
}
