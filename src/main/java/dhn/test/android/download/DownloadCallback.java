/*
 * Receives the download result together with the same WallpaperState that was given to the task.
 */
package dhn.test.android.download;

import dhn.test.android.data.WallpaperState;

/**
 * Told when a DownloadTask ends.
 */
public interface DownloadCallback
{
	void onDownloadComplete(Boolean result, WallpaperState wallpaperState);
}
