/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. There is no ad server
 * here: every load answers "failed" on the main thread, unless a test's own call to fillForTest
 * makes the loads fill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private static boolean fill = false;

    /** For tests only: makes the following loads fill (true) or fail (false). */
    public static void fillForTest(boolean value) {
        fill = value;
    }

    /** Answers a load later on the main thread, as an ad server's answer would come. */
    public void answer(Runnable onLoaded, Runnable onFailed) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(filled ? onLoaded : onFailed);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
