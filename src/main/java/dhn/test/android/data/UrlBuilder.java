/*
 * Every URL starts from getBaseUrl, which reads preferences on each call, so a newly stored
 * server_url applies to the next URL built. The builders then append a path and, where needed, a
 * query. The base is joined as is, so it must end with a slash for the paths to join correctly.
 */
package dhn.test.android.data;

import android.content.Context;

import com.dhn.tattoo.photo.R;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;

import java.util.HashMap;

/**
 * Builds the content server's URLs from the server setting: a stored "server_url", else
 * R.string.server_url.
 */
public class UrlBuilder
{
	public static String getBaseUrl(Context context)
	{
		return AppUtil.getStringPref(context, "server_url", context.getString(R.string.server_url));
	}

	public static String getCategoryUrl(Context context)
	{
		// The category query always carries AppConstants.MAIN_CATEGORY, because getMainCategory
		// ignores its context.
		return getBaseUrl(context) + "categories?category=" + getMainCategory(context);
	}

	public static String getAllCategoryImageUrl(Context context)
	{
		return getBaseUrl(context) + "howtodraw/";
	}

	// the main drawing category, the first path segment of each drawing picture
	public static String getMainCategory(Context context)
	{
		return AppConstants.MAIN_CATEGORY;
	}

	public static String getImagesUrl(Context context)
	{
		return getBaseUrl(context) + "images";
	}

	// page is the start index of the page
	public static HashMap<String, String> buildImagesParams(Context context, String page, String size)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("page", page);
		params.put("size", size);
		return params;
	}

	// local: the saved file at localPath, else the server's picture at the given size
	public static String getWallpaperUrl(Context context, Wallpaper wallpaper, int size, boolean local)
	{
		if (local)
			return "file://" + wallpaper.localPath;
		// Example: the name a.jpg and size 1920 give <base>ideas/a.jpg?size=1920. With local set,
		// size and the server are ignored.
		return getBaseUrl(context) + "ideas/" + wallpaper.wallpaperName + "?size=" + size;
	}

	public static String getLocalImageUrl(Context context, Wallpaper image)
	{
		return getWallpaperUrl(context, image, 0, true);
	}
}
