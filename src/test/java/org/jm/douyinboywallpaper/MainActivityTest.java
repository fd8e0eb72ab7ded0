/*
 * Drives MainActivity under Robolectric, from launch through its page spinner, thumbnail strip,
 * set buttons, menu and ad dialogs, and checks what lands in views, the shadow wallpaper manager,
 * the clipboard, toasts, logs and the config file that GlobalClass reads. Every test begins with
 * start(), which runs AsyncTask work inline and drains the main looper, so everything the activity
 * posted has run before the assertions. Loaded images are identified by the RGB of their top-left
 * pixel, with colourOf waiting for Glide's threads. Ad outcomes are steered through the static
 * switches AdRequest.fillForTest and RewardedAd.closeEarlyForTest, which emptyAdServer resets
 * after each test.
 */
package org.jm.douyinboywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class MainActivityTest {
    /**
     * RGB values, with alpha already dropped, that the tests expect at pixel (0,0) of particular
     * images; each name gives the page and the 1-based strip slot where that image is expected.
     */
    static final int PAGE1_1 = 0xd93636, PAGE1_2 = 0x3666d9, PAGE1_4 = 0xd936c5, PAGE2_1 = 0x36d9bd;

    /**
     * Both switches are static and outlive a test, so resetting them to false restores failing
     * loads and reward-granting shows before the next test.
     */
    @After
    public void emptyAdServer() {
        AdRequest.fillForTest(false);
        RewardedAd.closeEarlyForTest(false);
    }

    /**
     * Launching through the package's launch intent also proves that the manifest sends the
     * launcher to MainActivity.
     */
    static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Runnable::run makes AsyncTask work run synchronously on the calling thread, so a set
        // click plus one idle completes the whole job.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the callbacks that AdRequest.answer posts for the launch-time ad loads, so the ad
        // fields are settled before any test inspects them.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The RGB colour that Glide put into the view, once its threads have loaded it. */
    static int colourOf(ImageView view) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, draining the main looper each
        // round because Glide hands its result to the view through a main-thread post; if no
        // bitmap arrives, the cast below throws and the test fails.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            idle();
        }
        // Masking with 0xffffff drops the alpha byte so the result compares directly with the
        // 24-bit PAGE constants.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff;
    }

    static LinearLayout strip(MainActivity activity) {
        return activity.findViewById(R.id.imagePicker);
    }

    static Bitmap wallpaper(MainActivity activity, int which) {
        // Returns null for a flag that was never set, which the lock-screen test relies on.
        return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(which);
    }

    /** Clicks a set button and returns the result dialog, checking the progress dialog is gone. */
    static AlertDialog set(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Assumes the click showed a progress dialog and then the result dialog, so the
        // second-last shown dialog must already be dismissed; with fewer than two dialogs the
        // index is negative and get throws.
        assertFalse(dialogs.get(dialogs.size() - 2).isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static CharSequence message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void startShowsPageOneAndTheUnlockTile() throws Exception {
        MainActivity activity = start();
        // Confirms that the manifest installs GlobalClass, which the casts of getApplication() in
        // the other tests depend on.
        assertSame(GlobalClass.class, activity.getApplication().getClass());
        assertEquals(11, ((Spinner) activity.findViewById(R.id.page_spinner)).getCount());
        assertEquals(4, strip(activity).getChildCount());
        assertEquals(PAGE1_1, colourOf(activity.findViewById(R.id.previewImage)));
        assertEquals(PAGE1_1, colourOf((ImageView) strip(activity).getChildAt(0)));
        assertEquals("Set wallpaper", ((Button) activity.findViewById(R.id.BsetWallpaper)).getText());
        // FirebaseAnalytics.logEvent writes "name bundle" to Log under this tag, and ShadowLog
        // captures it, so the event name begins the message.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("app_open")));
    }

    @Test
    public void savedConfigIsReadWithSpacesOrMissingFields() throws Exception {
        GlobalClass global = (GlobalClass) RuntimeEnvironment.getApplication();
        // Written before start() so that launch reads it; the spaces around each field of
        // "setCount,unlockPremium,language" must be tolerated by the parser.
        global.writeToFile("2 , 1 , zh");
        MainActivity spaced = start();
        assertEquals(4, strip(spaced).getChildCount());
        // With the unlock field at 1, slot 3 holds the PAGE1_4 wallpaper instead of the unlock
        // tile, while the tile count stays 4.
        assertEquals(PAGE1_4, colourOf((ImageView) strip(spaced).getChildAt(3)));
        assertEquals("设置壁纸", ((Button) spaced.findViewById(R.id.BsetWallpaper)).getText());

        // A config with only the first field falls back to English and still builds four tiles.
        global.writeToFile("2");
        MainActivity shortConfig = start();
        assertEquals("Set wallpaper", ((Button) shortConfig.findViewById(R.id.BsetWallpaper)).getText());
        assertEquals(4, strip(shortConfig).getChildCount());
    }

    @Test
    public void choosingPageTwoRebuildsTheStrip() throws Exception {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.page_spinner)).setSelection(1);
        idle();
        assertEquals(3, strip(activity).getChildCount());
        assertEquals(PAGE2_1, colourOf((ImageView) strip(activity).getChildAt(0)));
        assertEquals(PAGE2_1, colourOf(activity.findViewById(R.id.previewImage)));
    }

    @Test
    public void tappingAThumbnailPreviewsAndSelectsIt() throws Exception {
        MainActivity activity = start();
        // The tap both previews the image and records it as the selection, which the set button
        // then applies.
        strip(activity).getChildAt(1).performClick();
        assertEquals(PAGE1_2, colourOf(activity.findViewById(R.id.previewImage)));
        set(activity, R.id.BsetWallpaper);
        assertEquals(PAGE1_2, wallpaper(activity, WallpaperManager.FLAG_SYSTEM).getPixel(0, 0) & 0xffffff);
    }

    @Test
    public void setWallpaperAppliesTheSelectedOne() {
        MainActivity activity = start();
        AlertDialog dialog = set(activity, R.id.BsetWallpaper);
        assertEquals(PAGE1_1, wallpaper(activity, WallpaperManager.FLAG_SYSTEM).getPixel(0, 0) & 0xffffff);
        assertEquals(activity.getString(R.string.text_wallpaper_changed), message(dialog));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("SET_page1_1")));
        // With no interstitial loaded, closing the dialog shows nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // fillForTest is false here, so no interstitial ever loaded and the field stays null.
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void setLockScreenAppliesItWithFlagLock() {
        MainActivity activity = start();
        AlertDialog dialog = set(activity, R.id.BsetLockscreen);
        assertEquals(PAGE1_1, wallpaper(activity, WallpaperManager.FLAG_LOCK).getPixel(0, 0) & 0xffffff);
        // Setting only the lock screen leaves the system wallpaper unset.
        assertNull(wallpaper(activity, WallpaperManager.FLAG_SYSTEM));
        assertEquals(activity.getString(R.string.text_lockscreen_changed), message(dialog));
    }

    @Test
    public void wallpaperIsFittedToTheScreenRatio() {
        MainActivity activity = start();
        set(activity, R.id.BsetWallpaper);
        Bitmap tall = wallpaper(activity, WallpaperManager.FLAG_SYSTEM);
        // At xxhdpi one dp is three pixels, so w360dp-h800dp is 1080x2400 and the wallpaper must
        // match exactly.
        assertEquals(1080 + "x" + 2400, tall.getWidth() + "x" + tall.getHeight());

        // setQualifiers changes the screen for the following set: 640dp gives 3 x 640 = 1920
        // pixels high, and 756dp gives 3 x 756 = 2268.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        set(activity, R.id.BsetWallpaper);
        Bitmap cropped = wallpaper(activity, WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080 + "x" + 1920, cropped.getWidth() + "x" + cropped.getHeight());

        RuntimeEnvironment.setQualifiers("w360dp-h756dp-xxhdpi");
        set(activity, R.id.BsetWallpaper);
        Bitmap scaled = wallpaper(activity, WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080 + "x" + 2268, scaled.getWidth() + "x" + scaled.getHeight());
    }

    @Test
    public void copyIdPutsThePageCreatorOnTheClipboard() {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.page_spinner)).setSelection(2);
        idle();
        activity.findViewById(R.id.BcopyTikTokId).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("creator03", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(activity.getString(R.string.text_copied_tiktokid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingLanguageSavesItAndRestartsInThatLanguage() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_switch_mandarin);
        // A fresh install saves 0 sets and no unlock along with the chosen language, after which
        // the activity restarts itself.
        assertEquals("0,0,zh", ((GlobalClass) activity.getApplication()).readFromFile(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainActivity chinese = start();
        assertEquals("设置壁纸", ((Button) chinese.findViewById(R.id.BsetWallpaper)).getText());

        shadowOf(chinese).clickMenuItem(R.id.action_switch_english);
        // The file is app-wide, so reading it through the old activity's context shows what the
        // new one saved.
        assertEquals("0,0,en", ((GlobalClass) activity.getApplication()).readFromFile(activity));
        assertEquals("Set wallpaper", ((Button) start().findViewById(R.id.BsetWallpaper)).getText());
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebPage() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_more_app);
        assertEquals("market://search?q=pub:Example Studio", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_more_app_2);
        assertEquals("market://search?q=pub:Sample Studio", shadow.getNextStartedActivity().getDataString());

        // No store app, only a browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // The default category is required because startActivity adds CATEGORY_DEFAULT to implicit
        // intents when resolving them.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, web);
        shadow.clickMenuItem(R.id.action_more_app);
        assertEquals("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_more_app_2);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void unlockWithNoAdShowsTheRetryToast() {
        MainActivity activity = start();
        // On a locked page 1, slot 3 is the unlock tile, whose tap opens a confirm dialog.
        strip(activity).getChildAt(3).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_watch_rewarded), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With no fill the rewarded ad never loaded, so confirming shows the retry toast, keeps
        // the tile and writes no config.
        assertEquals(activity.getString(R.string.text_retry_rewarded), ShadowToast.getTextOfLatestToast());
        assertEquals(4, strip(activity).getChildCount());
        assertEquals("", ((GlobalClass) activity.getApplication()).readFromFile(activity));

        strip(activity).getChildAt(3).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        // Cancelling adds no toast, so the count stays at the single retry toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void rewardUnlocksFifteenWallpapersForGood() throws Exception {
        // Set before start() so the launch-time ad loads fill.
        AdRequest.fillForTest(true);
        MainActivity activity = start();
        // The first ad is closed before its reward; the next tap gets a fresh ad.
        RewardedAd.closeEarlyForTest(true);
        for (int i = 0; i < 2; i++) {
            // Checked at the start of each pass, so the second pass proves that the early-closed
            // first show wrote nothing.
            assertEquals("", ((GlobalClass) activity.getApplication()).readFromFile(activity));
            strip(activity).getChildAt(3).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The second tap must use a newly loaded ad, since RewardedAd.show grants a reward
            // only on an instance's first showing.
            RewardedAd.closeEarlyForTest(false);
        }
        // The reward saves the unlock field as 1, and slot 3 turns into the PAGE1_4 wallpaper.
        assertEquals("0,1,en", ((GlobalClass) activity.getApplication()).readFromFile(activity));
        assertEquals(4, strip(activity).getChildCount());
        assertEquals(PAGE1_4, colourOf((ImageView) strip(activity).getChildAt(3)));

        AdRequest.fillForTest(false);
        // The restart runs with no fill, so the unlock can come only from the saved file.
        MainActivity restarted = start();
        assertEquals(4, strip(restarted).getChildCount());
        assertEquals(PAGE1_4, colourOf((ImageView) strip(restarted).getChildAt(3)));
    }

    @Test
    public void interstitialShowsOnEveryFourthSet() {
        // Filled loads give the activity an interstitial at launch and again after each one is
        // used.
        AdRequest.fillForTest(true);
        MainActivity activity = start();
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Object before = activity.mInterstitialAd;
            assertNotNull(before);
            set(activity, R.id.BsetWallpaper).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The field holding a different object after the dialog closes counts as a showing
            // followed by a reload.
            shown.add(activity.mInterstitialAd != before);
        }
        // Of five sets only the 1st and the 5th show an ad, four sets apart.
        assertEquals(List.of(true, false, false, false, true), shown);
        // After the 5th showing a new ad is loaded again.
        assertNotNull(activity.mInterstitialAd);
    }
}
