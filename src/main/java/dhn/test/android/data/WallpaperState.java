package dhn.test.android.data;

/**
 * A picture being downloaded; loading opens the wallpaper chooser afterwards, failed shares it.
 */
public class WallpaperState
{
	public Wallpaper wallpaper;
	public boolean loading;
	public boolean failed;
}
