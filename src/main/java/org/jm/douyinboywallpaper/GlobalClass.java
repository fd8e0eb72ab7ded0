package org.jm.douyinboywallpaper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's Application: keeps the saved config "setCount,unlockPremium,language" in a private
 * file, the current 1-based page and the selected wallpaper of that page.
 */
public class GlobalClass extends Application {
    private static final String CONFIG_FILE = "config.txt";
    private int page = 1;
    private int index = 1;

    /** The saved config, or "" when none was saved. */
    public String readFromFile(Context context) {
        try (FileInputStream in = context.openFileInput(CONFIG_FILE)) {
            byte[] data = new byte[in.available()];
            int length = in.read(data);
            return new String(data, 0, Math.max(length, 0), StandardCharsets.UTF_8).trim();
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            Log.e("GlobalClass", "Can't read " + CONFIG_FILE, e);
            return "";
        }
    }

    public void writeToFile(String data) {
        try (FileOutputStream out = openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("GlobalClass", "Can't write " + CONFIG_FILE, e);
        }
    }

    public int getPageInt() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The drawable name of wallpaper i of the current page; 0 stands for the selected one. */
    public String getWallpaperName(int i) {
        return "page" + page + "_" + (i == 0 ? index : i);
    }
}
