/*
 * initialize must run first. It stores the application context and fills the AppConstants paths
 * that prepareFonts, getSavedImages and every folder method rely on. Files live in the saved, temp
 * and camera subfolders of the external files folder, and all preferences go to one private file
 * named by AppConstants.PREFS. The image loader is a process-wide singleton configured once, with
 * memory caching.
 */
package dhn.test.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dhn.test.android.data.ColorItem;
import dhn.test.android.data.TitledFlag;
import dhn.test.android.data.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's folders and files, preferences, fonts, the image loader and the network state.
 */
public class AppUtil
{
	private static Context appContext;

	/**
	 * Sets the app's folders, copies the shipped practice pictures there once and starts the
	 * image loader.
	 */
	public static void initialize(Context context)
	{
		// The application context is stored, not the caller's, so this static field never holds an
		// activity.
		appContext = context.getApplicationContext();
		// Both paths point to the same folder and end with a slash.
		AppConstants.STORAGE_PATH = appContext.getExternalFilesDir(null) + "/";
		AppConstants.ROOT_PATH = AppConstants.STORAGE_PATH;
		File practice = new File(AppConstants.ROOT_PATH, "practice");
		// The copy runs only while the practice folder is absent, so later launches skip it.
		if (!practice.exists())
			copyAssets(appContext.getAssets(), "practice", practice);
		getImageLoader(appContext);
	}

	private static void copyAssets(AssetManager assets, String path, File target)
	{
		try
		{
			String[] names = assets.list(path);
			// AssetManager.list gives no names for a file, so an empty listing is copied as a
			// file; otherwise each child is copied recursively.
			if (names == null || names.length == 0)
			{
				target.getParentFile().mkdirs();
				try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target))
				{
					copyStream(in, out);
				}
				return;
			}
			for (String name : names)
			{
				copyAssets(assets, path + "/" + name, new File(target, name));
			}
		}
		catch (Exception e)
		{
			// Every recursive call has its own catch, so one failed entry skips only itself and
			// its subtree.
			Logger.error(e);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	public static ImageLoader getImageLoader(Context context)
	{
		ImageLoader loader = ImageLoader.getInstance();
		// The loader is initialised once per process; later calls return the same loader without
		// applying new options.
		if (!loader.isInited())
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).defaultDisplayImageOptions(options).build());
		}
		return loader;
	}

	// frees the image loader's memory cache
	public static void release()
	{
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network and a network that is not yet connected both count as unavailable.
		return info != null && info.isConnected();
	}

	// no ad network is used
	public static boolean isAdsEnabled(Context context)
	{
		return false;
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(AppConstants.PREFS, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue)
	{
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value)
	{
		// apply writes to disk in the background, but a read right after it already sees the new
		// value.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		return prefs(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value)
	{
		prefs(context).edit().putInt(key, value).apply();
	}

	public static String getStringPref(Context context, String key, String defaultValue)
	{
		return prefs(context).getString(key, defaultValue);
	}

	public static void saveStringPref(Context context, String key, String value)
	{
		prefs(context).edit().putString(key, value).apply();
	}

	// counts one more action on the shared counter
	public static void updateCounter(Context context)
	{
		// The count starts from 0 when the key is missing, so the first call stores 1.
		putInt(context, "Common_Counter", getInt(context, "Common_Counter", 0) + 1);
	}

	public static String toTitleCase(String text)
	{
		StringBuilder builder = new StringBuilder();
		// Splitting on single spaces keeps the empty words that double spaces produce, and the
		// space added before each word preserves the spacing. Example: "hello  world" becomes
		// "Hello  World". A leading space is dropped.
		for (String word : text.split(" "))
		{
			if (builder.length() > 0)
				builder.append(' ');
			if (word.length() > 0)
				builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return builder.toString();
	}

	public static Typeface getTypeface(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	// keeps the fonts whose asset loads
	public static ArrayList<TitledFlag> prepareFonts(ArrayList<TitledFlag> fonts)
	{
		ArrayList<TitledFlag> usable = new ArrayList<>();
		for (TitledFlag font : fonts)
		{
			try
			{
				// Creating the typeface is only a test; the result is discarded, and fonts that
				// throw are logged and left out.
				Typeface.createFromAsset(appContext.getAssets(), font.title);
				usable.add(font);
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}
		return usable;
	}

	public static int indexOfColor(ArrayList<ColorItem> colors, String color)
	{
		for (int i = 0; i < colors.size(); i++)
		{
			// Matches regardless of case, so #FFFFFF finds #ffffff; returns -1 when the colour is
			// absent.
			if (colors.get(i).color.equalsIgnoreCase(color))
				return i;
		}
		return -1;
	}

	public static Context getDialogContext(Activity activity)
	{
		return activity;
	}

	// the view as it is drawn on screen
	public static Bitmap getViewBitmap(View view)
	{
		// Draws at the view's current size, so the view must be laid out; a zero width or height
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes a picture of the editor's history under a new name in the temp folder and returns
	 * its file Uri.
	 */
	public static String saveTempBitmap(Context context, Bitmap bitmap, String name)
	{
		File folder = new File(AppConstants.STORAGE_PATH, "temp");
		folder.mkdirs();
		// The timestamp gives every history step its own file, written as lossless PNG.
		String path = writeBitmap(bitmap, new File(folder, name + "_" + System.currentTimeMillis() + ".png"), 100, "png");
		return path == null ? null : "file://" + path;
	}

	// saves a finished picture into the app's folder and returns its path
	public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format)
	{
		return writeBitmap(bitmap, new File(getDownloadFolder(context, true), name + "." + format), quality, format);
	}

	private static String writeBitmap(Bitmap bitmap, File file, int quality, String format)
	{
		// Any format other than png, in any letter case, is written as JPEG.
		Bitmap.CompressFormat compressFormat = format.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(compressFormat, quality, out);
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			Logger.error(e);
			return null;
		}
	}

	// the camera writes its picture into this file
	public static File createImageFile()
	{
		File folder = new File(AppConstants.STORAGE_PATH, "camera");
		folder.mkdirs();
		// The timestamp gives each capture a new name; the file itself is not created here.
		return new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
	}

	// the app's folder of saved and downloaded pictures
	public static String getDownloadFolder(Context context, boolean create)
	{
		File folder = new File(AppConstants.STORAGE_PATH, "saved");
		if (create)
			folder.mkdirs();
		// The path ends in a slash, so callers can append a file name directly.
		return folder.getAbsolutePath() + "/";
	}

	public static String getDownloadedPath(Context context, String wallpaperId)
	{
		// Downloads are stored as <id>.jpg, which isDownloaded and getSavedImages depend on.
		return getDownloadFolder(context, false) + wallpaperId + ".jpg";
	}

	public static boolean isDownloaded(Context context, String wallpaperId)
	{
		return new File(getDownloadedPath(context, wallpaperId)).isFile();
	}

	// the saved pictures, newest first
	public static ArrayList<Wallpaper> getSavedImages()
	{
		ArrayList<Wallpaper> images = new ArrayList<>();
		File[] files = new File(getDownloadFolder(appContext, false)).listFiles();
		if (files == null)
			return images;
		// Sorts by modification time, newest first, before filtering by extension.
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File first, File second)
			{
				return Long.compare(second.lastModified(), first.lastModified());
			}
		});
		for (File file : files)
		{
			String name = file.getName();
			if (!name.endsWith(".jpg") && !name.endsWith(".png"))
				continue;
			Wallpaper image = new Wallpaper();
			// The id is the name without its extension, matching getDownloadedPath: 42.jpg gives
			// the id 42.
			image.wallpaperId = name.substring(0, name.lastIndexOf('.'));
			image.wallpaperName = name;
			image.localPath = file.getAbsolutePath();
			images.add(image);
		}
		return images;
	}

	public static void deleteImageFile(Context context, File file)
	{
		// The media store is told only when the file was actually deleted.
		if (file.delete())
			scanMediaFile(context, file);
	}

	// tells the media store that the file was added or removed
	public static void scanMediaFile(Context context, File file)
	{
		// With a null MIME type and a null callback, the scanner works out the type itself and
		// reports nothing back.
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
