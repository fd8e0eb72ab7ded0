/*
 * Stand-in for Google Mobile Ads' RewardedAd, which no registry here serves. Loads go through
 * AdRequest (failed, as there is no ad server here); a filled one shows no video but grants its
 * reward to the listener, as a watched video would. Like a real ad, it shows once: showing it
 * again fails and grants nothing.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean closeEarly = false;
    private boolean shown = false;

    /** For tests only: makes the following shows close before their reward (true) or not (false). */
    public static void closeEarlyForTest(boolean value) {
        closeEarly = value;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        request.answer(() -> callback.onAdLoaded(new RewardedAd()), () -> callback.onAdFailedToLoad(new LoadAdError()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (!shown && !closeEarly) {
            listener.onUserEarnedReward(new RewardItem(1, "unlock"));
        }
        shown = true;
    }
}
