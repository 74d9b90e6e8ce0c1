/*
 * Sends a local picture to other apps through a chooser, using a FileProvider Uri with read
 * permission granted, and reports the display width and orientation for layout sizing.
 */
package dhn.test.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sharing a picture, and the display's sizes.
 */
public class ShareUtils
{
	public static void share(Activity activity, String filePath, String title)
	{
		// The authority is the package name plus ".provider" and must match the app's FileProvider
		// declaration. getUriForFile throws when the file lies outside the provider's configured
		// paths.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(filePath));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// for a result, so that the screen hears when the chooser closes
		activity.startActivityForResult(Intent.createChooser(intent, title), AppConstants.REQUEST_SHARE);
	}

	// a thumbnail's size: a third of the display's width
	public static int getImageSize(Context context)
	{
		// A 1080-pixel-wide display gives 360; integer division drops any remainder.
		return context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	public static int getDisplayMode(Context context)
	{
		return context.getResources().getConfiguration().orientation;
	}
}
