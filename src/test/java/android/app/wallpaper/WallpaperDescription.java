package android.app.wallpaper;

/** Empty stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names. */
public class WallpaperDescription {
}
