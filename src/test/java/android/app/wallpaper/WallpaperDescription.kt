// Stand-in for the SDK 36 class of this name, which the SDK 35 runtime jar lacks. Robolectric
// 4.18.1's WallpaperManager shadow names it in method signatures, so without it any use of
// WallpaperManager under SDK 35 fails with NoClassDefFoundError (robolectric/robolectric#11520).
// Only its presence matters: the methods that take it run on SDK 36 alone.
package android.app.wallpaper

class WallpaperDescription
