// Stand-in for the ads SDK's banner: a view that stays empty. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // Settable again here; the real AdView throws on a second call.
        this.adUnitId = adUnitId;
    }

    /** No ad is ever served, so the banner keeps no content. */
    public void loadAd(AdRequest request) {
    }
}
