package org.jm.douyinboywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class MainActivityTest {
    static final int PAGE1_1 = 0xd93636;

    static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The RGB colour that Glide put into the view, once its threads have loaded it. */
    static int colourOf(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff;
    }

    @Test
    public void startShowsPageOneAndTheUnlockTile() throws Exception {
        MainActivity activity = start();
        assertSame(GlobalClass.class, activity.getApplication().getClass());
        LinearLayout strip = activity.findViewById(R.id.imagePicker);
        assertEquals(4, strip.getChildCount());
        assertEquals(PAGE1_1, colourOf(activity.findViewById(R.id.previewImage)));
        assertEquals(PAGE1_1, colourOf((ImageView) strip.getChildAt(0)));
        ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("app_open")).findFirst().get();
    }
}
