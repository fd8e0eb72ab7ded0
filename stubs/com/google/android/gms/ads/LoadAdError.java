/* Stand-in for Google Mobile Ads' LoadAdError: with no ad server here, a load finds no ad. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError() {
        super("No fill: there is no ad server here");
    }
}
