/*
 * Runs the download on AsyncTask's worker thread and reports on the UI thread to two parties. The
 * listener gets started, progress and stopped events, then the callback gets the result with the
 * original WallpaperState. The picture is requested at the screen's height in pixels and written
 * to the download folder under the wallpaper id.
 */
package dhn.test.android.download;

import android.app.Activity;
import android.os.AsyncTask;

import dhn.test.android.data.UrlBuilder;
import dhn.test.android.data.WallpaperState;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a server picture into the app's folder, trying up to the given number of times.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean>
{
	private final Activity activity;
	private final WallpaperState wallpaperState;
	private final int attempts;
	private final DownloadCallback callback;
	private final DownloadTaskListener listener;

	public DownloadTask(Activity activity, WallpaperState wallpaperState, int attempts, DownloadCallback callback, DownloadTaskListener listener)
	{
		this.activity = activity;
		this.wallpaperState = wallpaperState;
		this.attempts = attempts;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute()
	{
		listener.onDownloadStarted();
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		String url = UrlBuilder.getWallpaperUrl(activity, wallpaperState.wallpaper, activity.getResources().getDisplayMetrics().heightPixels, false);
		// Creates the download folder first, so the FileOutputStream below can open its file.
		AppUtil.getDownloadFolder(activity, true);
		File file = new File(AppUtil.getDownloadedPath(activity, wallpaperState.wallpaper.wallpaperId));
		// With attempts of zero or less the loop never runs, and the task reports false.
		for (int i = 0; i < attempts; i++)
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
				{
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, read);
						// Fires once per buffer read, not per percentage, so the listener learns
						// only that bytes keep arriving.
						publishProgress();
					}
					// Returning inside the try still closes both streams and then runs the finally
					// that disconnects.
					return true;
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch (Exception e)
			{
				Logger.error(e);
				// A failed attempt removes the partly written file, so neither the next attempt
				// nor isDownloaded sees a truncated picture.
				file.delete();
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		listener.onDownloadProgress();
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// Stop is always reported before the result, whether the download succeeded or not.
		listener.onDownloadStopped();
		callback.onDownloadComplete(result, wallpaperState);
	}

	public interface DownloadTaskListener
	{
		void onDownloadStarted();

		void onDownloadProgress();

		void onDownloadStopped();
	}
}
