/*
 * Bundles a wallpaper with two flags that the download's callback reads once the file is ready.
 */
package dhn.test.android.data;

/**
 * A picture being downloaded; forWallpaper opens the wallpaper chooser afterwards, forSharing shares it.
 */
public class WallpaperState
{
	public Wallpaper wallpaper;
	public boolean forWallpaper;
	public boolean forSharing;
}
