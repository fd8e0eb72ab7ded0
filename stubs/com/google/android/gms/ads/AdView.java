/*
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves. It draws nothing;
 * each load is answered through AdRequest (failed, as there is no ad server here).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(() -> adListener.onAdLoaded(), () -> adListener.onAdFailedToLoad(new LoadAdError()));
    }
}
