/*
 * Runs the app's single screen. It restores a comma-separated config of set count, premium flag
 * and language, then applies that locale. It builds a page spinner, a thumbnail strip and a large
 * preview, and wires buttons that set the home or lock screen wallpaper through SetWallPaper or
 * copy a per-page id to the clipboard. The chosen page and thumbnail index are stored on the
 * shared GlobalClass application object, and SetWallPaper asks that object for the drawable name.
 * A rewarded ad unlocks the full thumbnail set and the flag is written back through GlobalClass.
 * Interstitial ads are loaded here and handed to each SetWallPaper task together with the running
 * set count.
 */
package org.jm.douyinboywallpaper;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Application object cast in onCreate; it holds the page and image index and is used for every
     * config read and write.
     */
    private GlobalClass objGlobal;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private RewardedAd mRewardedAd;
    /**
     * Null until an interstitial load succeeds, and null again after one is shown or a load fails.
     * Its value at click time is what each SetWallPaper task receives.
     */
    InterstitialAd mInterstitialAd = null;
    private final String TAG = "MainActivity";
    /**
     * Counts set-wallpaper clicks made while an interstitial was loaded. It is written as the
     * first config field, but onCreate does not read it back, so it starts at 0 on each new
     * activity instance.
     */
    private int setCount = 0;
    /**
     * 1 once a reward has been earned, else 0. It decides between 15 and 3 thumbnails, whether the
     * unlock tile appears and whether a rewarded ad is loaded.
     */
    private int unlockPremium = 0;
    private String language = "en";
    LinearLayout previewLayout;
    ImageView previewImage;
    /**
     * Indexed by the page number from GlobalClass, which the spinner sets to position + 1, so
     * spinner position 0 copies the second entry.
     */
    public String[] dyId = {"", "creator01","creator02", "creator03","creator04","creator05","creator06",
            "creator07","creator08","creator09","creator10","creator11"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objGlobal = (GlobalClass) getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // An empty string means there is no saved config, so the default of count 0, not premium
        // and English is parsed instead.
        String str = objGlobal.readFromFile(this);
        List<String> values;
        if (!str.isEmpty()) {
            Log.d("testdouyin ","config "+str);
            // The regex splits on commas and drops spaces around them, so "3 , 1 , zh" yields 3, 1
            // and zh.
            values = Arrays.asList(str.split("\\s*,\\s*"));
        } else {
            String defaultConfig = "0,0,en";
            Log.d("testdouyin ","defaultConfig "+defaultConfig);
            values = Arrays.asList(defaultConfig.split("\\s*,\\s*"));
        }
        // The size checks let short configs fall back: "0" alone gives not premium and English. A
        // non-numeric second field makes parseInt throw out of onCreate.
        unlockPremium = values.size() >= 2 ? Integer.parseInt(values.get(1)) : 0;
        language = values.size() >= 3 ? values.get(2) : "en";
        // Applied before setContentView so the layout and its strings inflate in the restored
        // locale. Passing false skips the config write and restart that a menu switch triggers.
        setLanguage(language,false);

        setContentView(R.layout.activity_main);
        initPagingDropDown(findViewById(R.id.page_spinner));
        Button btnSetWallpaper = findViewById(R.id.BsetWallpaper);
        Button btnSetLockscreen = findViewById(R.id.BsetLockscreen);
        Button btnCopyTiktokId = findViewById(R.id.BcopyTikTokId);
        previewLayout = findViewById(R.id.imagePicker);
        previewImage = findViewById(R.id.previewImage);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The task receives the count before the increment. With an ad loaded, successive clicks
        // pass 0, 1, 2, 3, 4, so the first and fifth can show an interstitial. Clicks made without
        // a loaded ad leave the count unchanged.
        btnSetWallpaper.setOnClickListener(view -> {
            new SetWallPaper(objGlobal,this,mFirebaseAnalytics,false,mInterstitialAd,setCount).execute();
            if(mInterstitialAd != null){
                setCount++;
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.app_name));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        btnSetLockscreen.setOnClickListener(view -> {
            Log.i("my version", android.os.Build.VERSION.SDK_INT + "");
            Log.i("nougat version", android.os.Build.VERSION_CODES.N + "");

            // Setting only the lock screen needs WallpaperManager's flagged setBitmap, which was
            // added in API 24 (N). Older versions get an explanatory dialog instead.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setMessage(getString(R.string.text_lockscreen_android_version));
                builder.setTitle(getString(R.string.title_lockscreen_android_version));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int which) { } });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                new SetWallPaper(objGlobal,this,mFirebaseAnalytics,true,mInterstitialAd,setCount).execute();
                if(mInterstitialAd != null){
                    setCount++;
                }
            }
        });

        // Copies the id for the page currently stored in GlobalClass; page 2, for example, copies
        // dyId[2], and a short confirmation toast follows.
        btnCopyTiktokId.setOnClickListener(view -> {
            int position = objGlobal.getPageInt();
            Log.d("testdouyin id ",dyId[position]);
            Log.d("testdouyin position",Integer.toString(position));
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", dyId[position]);
            clipboard.setPrimaryClip(clip);
            String text = getString(R.string.text_copied_tiktokid);
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();

        });

        //banner ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads once here; all of its listener callbacks are empty.
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        //performing actions on failing and loading of ads - start
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

        });
        //end

        //Ads
        if(unlockPremium == 0){
            loadRewardedAd();
        }

        loadInterstitialAd();
    }
    /**
     * Serialises state in the same order onCreate parses it, as count, premium flag and language,
     * for example "4,1,zh".
     */
    private String concateConfig(){
        return setCount+","+unlockPremium+","+language;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.quit) {
            // Terminates the whole process rather than only finishing this activity.
            System.exit(0);
        } else if (id== R.id.action_more_app){
            try {
                // Opens the store app's publisher search. When no activity handles the market
                // scheme, the web store page opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en")));
            }
        } else if (id== R.id.action_more_app_2){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en")));
            }
        } else if (id== R.id.action_switch_english){
            // Both language items save the config and restart the activity through setLanguage.
            setLanguage("en",true);
        } else if (id== R.id.action_switch_mandarin){
            setLanguage("zh",true);
        }

        return super.onOptionsItemSelected(item);
    }

    public void initPagingDropDown(Spinner spinner) {
        // Entries come from the page_array resource, and the same row layout is used for the
        // closed and the dropped-down spinner.
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, R.array.page_array, R.layout.spinnertext);
        dataAdapter.setDropDownViewResource(R.layout.spinnertext);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Spinner positions start at 0 while pages start at 1, so position 0 becomes page
                // 1.
                objGlobal.setPage(position+1);
                resetPreviewLayout();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Rebuilds the thumbnail strip for the current page. It sizes the tiles from the screen, adds
     * up to 15 drawables (premium) or 3 (free) named by GlobalClass, and previews the first one.
     * For non-premium users it appends an unlock tile that offers a rewarded ad.
     */
    public void resetPreviewLayout() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int paddingRight=5;
        int paddingTop=0;
        int maxImage = 5;

        // The width tiers set only padding; the height rule below fixes maxImage and can override
        // paddingTop. A 1080x2340 screen ends with paddingTop 5, 6 tiles and 180 px thumbnails. A
        // 1440x3120 screen keeps paddingTop 10, 5 tiles and 288 px thumbnails.
        if (screenWidth >= 1080){
            paddingRight = 5;
            paddingTop = 10;
            maxImage = 5;
        } else if (screenWidth >= 720) {
            paddingRight = 5;
            paddingTop = 5;
            maxImage = 5;
        } else{
            paddingRight = 0;
            paddingTop = 0;
            maxImage = 5;
        }
        if(screenHeight > 2600){
            maxImage = 5;
        } else{
            maxImage = 6;
            paddingTop = 5;
        }

        int dynImageWidth=screenWidth/maxImage;

        // Cleared first so repeated page switches or an unlock do not stack old tiles.
        if(previewLayout.getChildCount()>=1){
            previewLayout.removeAllViews();
        }

        int indexImage = 0;

        // Premium shows up to 15 thumbnails and free users up to 3.
        if (unlockPremium == 1) {
            indexImage = 15;
        } else {
            indexImage = 3;
        }

        for (int i = 1; i <=indexImage; i++) {
            // Lambdas can capture only effectively final locals, so the changing loop index is
            // copied for the click handler.
            final Integer finalI=i;
            ImageView imv = new ImageView(this);
            String wallpaperName = objGlobal.getWallpaperName(i);

            int imageResID = getResources().getIdentifier(wallpaperName, "drawable", getApplicationContext().getPackageName());
            // getIdentifier returns 0 for a missing drawable, so the strip stops at the first gap;
            // a page with only 2 images shows 2 tiles.
            if (imageResID == 0) {
                break;
            }
            RequestOptions requestOptions = new RequestOptions();
            // Width is capped at the computed tile width while the height keeps its original
            // scaling, fitted inside.
            requestOptions = requestOptions.override(dynImageWidth, Target.SIZE_ORIGINAL).fitCenter();

            Glide.with(this)
                    .load(imageResID)
                    .apply(requestOptions)
                    .into(imv);

            // Every tile gets the same weight, so spare row space is split evenly between them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,17f);
            imv.setLayoutParams(params);
            imv.setPadding(paddingRight, paddingTop, paddingRight, 0);
            imv.setOnClickListener(v -> {
                setPreviewImage(v,finalI);
            });

            // The first thumbnail also fills the large preview, so each rebuild resets the
            // selection to image 1.
            if (i == 1) {
                setPreviewImage(imv,finalI);
            }
            previewLayout.addView(imv);

        }

        if (unlockPremium == 0) {
            ImageView btnPro = new ImageView(this);



            // The unlock tile is sized and padded like a thumbnail. Tapping it asks for
            // confirmation before a rewarded ad is shown.
            int btnProID = getResources().getIdentifier("unlock", "drawable", getApplicationContext().getPackageName());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.override(dynImageWidth, Target.SIZE_ORIGINAL).fitCenter();

            Glide.with(this)
                    .load(btnProID)
                    .apply(requestOptions)
                    .into(btnPro);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,17f);
            btnPro.setLayoutParams(params);
            btnPro.setPadding(paddingRight, paddingTop, paddingRight, 0);

            btnPro.setOnClickListener(v -> {
                showRewardedConfirm();
            });
            previewLayout.addView(btnPro);
        }
    }

    /**
     * Records the tapped index in GlobalClass and loads that drawable into the large preview,
     * capped at 720x1080 and fitted.
     */
    private void setPreviewImage(View v, Integer finalI){
        objGlobal.setIndex(finalI);
        String wallpaperName = objGlobal.getWallpaperName(finalI);
        int imageResID = getResources().getIdentifier(wallpaperName, "drawable", getApplicationContext().getPackageName());

        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.override(720, 1080).fitCenter();

        Glide.with(this)
                .load(imageResID)
                .apply(requestOptions)
                .into(previewImage);

    }

    /**
     * Overrides the locale on the shared Resources configuration. With isRefresh the config is
     * saved first, because the new activity rebuilds its state from that file; then a fresh
     * MainActivity starts and this one finishes.
     */
    public void setLanguage(String lang, boolean isRefresh) {
        language = lang;
        // Change locale settings in the app.
        Locale locale = new Locale(lang);
        final Resources resources = getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        if(isRefresh){
            objGlobal.writeToFile(concateConfig());

            Intent refresh = new Intent(this, MainActivity.class);
            startActivity(refresh);
            finish();
        }

    }

    /**
     * The positive button tries to show the rewarded ad and the negative one only closes the
     * dialog.
     */
    private void showRewardedConfirm() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.text_watch_rewarded);
        builder.setMessage(title);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(getString(R.string.text_unlock_now), (dialog, which) -> loadRewardedVideoAd());
        builder.setNegativeButton(getString(R.string.text_unlock_later), (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void loadRewardedVideoAd() {
        if (mRewardedAd != null) {

            // The reward callback turns premium on, saves it and rebuilds the strip, so the 15
            // thumbnails appear at once without the unlock tile.
            mRewardedAd.show(MainActivity.this, rewardItem -> {
                // Handle the reward.
                Log.d(TAG, "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                unlockPremium = 1;
                objGlobal.writeToFile(concateConfig());
                resetPreviewLayout();
                Toast toast = Toast.makeText(MainActivity.this, getString(R.string.text_rewarded), Toast.LENGTH_SHORT);
                toast.show();
            });
            // An ad shows only once, so a fresh one is requested for the next tap.
            mRewardedAd = null;
            loadRewardedAd();
        } else {
            // Reached when the last load failed or has not finished yet.
            Toast toast = Toast.makeText(MainActivity.this, getString(R.string.text_retry_rewarded), Toast.LENGTH_SHORT);
            toast.show();
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Stores the ad on success; a failure leaves it null, and loadRewardedVideoAd then asks the
     * user to retry. Called from onCreate for non-premium users and after each show.
     */
    private void loadRewardedAd(){
        RewardedAd.load(this, getString(R.string.strRewardedAd),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                    }
                });
    }

    /**
     * Once the interstitial has been shown it is cleared and a new load starts, so later tasks can
     * get a fresh ad. A failed load leaves the field null and starts no new load.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.strInterstitialAd), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        loadInterstitialAd();
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }
}
