/*
 * Holds a picture's id, file name and optional local path, all public and null until set.
 */
package dhn.test.android.data;

/**
 * One picture: a page item from the content server, or a saved file when localPath is set.
 */
public class Wallpaper
{
	public String wallpaperId;
	public String wallpaperName;
	public String localPath;
}
