/*
 * Applies a chosen drawable as the home or lock screen wallpaper off the UI thread. onPreExecute
 * shows a progress dialog, and doInBackground decodes the drawable named by GlobalClass and logs
 * an analytics event. onPostExecute then fits the bitmap to the real screen size, hands it to
 * WallpaperManager and reports the outcome in a dialog. The ad reference and set count are
 * snapshots passed in by MainActivity, and dismissing the result dialog may show the interstitial.
 */
package org.jm.douyinboywallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SetWallPaper extends AsyncTask<Object, Void, Bitmap> {
    private GlobalClass objGlobal;
    private ProgressDialog dialog;
    private String wallpaperName;
    private Activity curActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * true targets the lock screen through FLAG_LOCK; false uses the plain setBitmap for the home
     * screen.
     */
    private Boolean isLock;
    private InterstitialAd mInterstitialAd;
    /**
     * Count at click time; the interstitial is shown only when it is a multiple of 4.
     */
    private Integer setCount;

    public SetWallPaper(GlobalClass global, Activity currentContext, FirebaseAnalytics globalAnalytics, Boolean globalisLock, InterstitialAd globalInterstitialAd,Integer intSetCount){
        objGlobal = global;
        curActivity = currentContext;
        mFirebaseAnalytics = globalAnalytics;
        isLock = globalisLock;
        mInterstitialAd = globalInterstitialAd;
        setCount = intSetCount;
    }
    @Override
    protected Bitmap doInBackground(Object... params) {
        // Index 0 is passed, and GlobalClass decides which image name that yields. The resource is
        // read as a raw stream and decoded at full size.
        wallpaperName = objGlobal.getWallpaperName(0);
        int imageResID = curActivity.getResources().getIdentifier(wallpaperName, "drawable", curActivity.getApplicationContext().getPackageName());
        InputStream stream = curActivity.getResources().openRawResource(imageResID);
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, wallpaperName);
        // The event name includes the drawable name, so each wallpaper is logged as its own event.
        mFirebaseAnalytics.logEvent("SET_"+wallpaperName, bundle);
        return bitmap;
    }
    @Override
    protected void onPreExecute() {

        // Indeterminate dialog; onPostExecute shows its result only while this dialog is still up.
        dialog = ProgressDialog.show(curActivity, curActivity.getString(R.string.title_loading),
                curActivity.getString(R.string.text_please_wait), true);
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        Display display = curActivity.getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;
        // Real metrics include system bar areas, giving the full panel the wallpaper must cover.
        // Between API 14 and 16 the raw size getters are called by reflection, falling back to the
        // plain display size; older versions leave both at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            width = realMetrics.widthPixels;
            height = realMetrics.heightPixels;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                width = display.getWidth();
                height = display.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        } else {
            width = 0;
            height = 0;
        }
        // Created before the wallpaper is set so an IOException can replace the success message
        // before create() runs at the end.
        final AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        if(isLock){
            builder.setMessage(curActivity.getString(R.string.text_lockscreen_changed));
        } else {
            builder.setMessage(curActivity.getString(R.string.text_wallpaper_changed));
        }
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Counts 0, 4 and 8 show the ad. The reference was captured at click time, so an
                // ad loaded afterwards is not shown by this task.
                if( mInterstitialAd != null && ((setCount % 4)== 0)){
                    mInterstitialAd.show(curActivity);
                }

            }

        });

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(curActivity);
        // Steps of 1 on both axes describe a single page, so launchers do not pan the image.
        wallpaperManager.setWallpaperOffsetSteps(1,1);
        // Height over width picks the strategy: 1080x2400 (2.22) sets the image as-is, 1080x1920
        // (1.78) crops it and 1080x2280 (2.11) scales it.
        float actualWallpaperRatio =(float)height/width;
        if( actualWallpaperRatio>=2.2){
            Bitmap bitmap = Bitmap.createBitmap(result);
            try {
                if(isLock){
                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                }else {
                    wallpaperManager.setBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
                builder.setMessage(curActivity.getString(R.string.text_set_failed));
            }
        } else if( actualWallpaperRatio<=2.0f){
            // Only rows are trimmed; the crop always keeps the full image width.
            int cropHeight = 0, offsetTop = 0;
            int imageHeight = result.getHeight();
            int imageWidth = result.getWidth();
            // With a 1920 px tall screen and a 1600 px image: top 160, height 1440, ending at row 1600.
            if(height > imageHeight){
                offsetTop = (height - imageHeight) / 2;
                cropHeight = imageHeight - offsetTop;
            } else if(imageHeight <= height){
                offsetTop = 0;
                cropHeight = imageHeight;
            } else {
                // For a 1080x2400 image on a 1.78 ratio screen, 1080 * 1.78 is about 1920, so the
                // crop starts at 240 with height 1920. A wider image keeps its full height.
                cropHeight = Math.min(imageHeight, (int) (imageWidth * actualWallpaperRatio));
                offsetTop = (imageHeight - cropHeight) / 2;
            }
            Bitmap bitmap = Bitmap.createBitmap(result, 0, offsetTop, imageWidth, cropHeight);
            try {
                if(isLock){
                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                }else {
                    wallpaperManager.setBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
                builder.setMessage(curActivity.getString(R.string.text_set_failed));
            }
        } else{
            // The bitmap is stretched to exactly width x height whatever its own ratio, and the
            // size hint tells the system to expect one screen's worth.
            Bitmap bitmap = Bitmap.createScaledBitmap(result, width, height, true);
            wallpaperManager.suggestDesiredDimensions(width, height);
            try {
                if(isLock){
                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                }else {
                    wallpaperManager.setBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
                builder.setMessage(curActivity.getString(R.string.text_set_failed));
            }
        }
        // If the progress dialog is no longer showing, neither the result dialog nor its dismissal
        // happens, and neither does the ad on dismiss.
        if (dialog.isShowing()) {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            dialog.dismiss();
        }
    }
}
