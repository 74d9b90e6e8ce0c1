/*
 * Turns a picked picture's Uri into a path on disk. A file Uri gives its path directly, while a
 * content Uri's stream is copied through the content resolver into a new file under
 * AppConstants.STORAGE_PATH.
 */
package dhn.test.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a picked picture's Uri to a file path.
 */
public class FilePathUtil
{
	/**
	 * A file Uri gives its path; a content Uri's picture is copied into the app's folder. Null when
	 * nothing can be read.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if (!"content".equalsIgnoreCase(uri.getScheme()))
			return null;
		// The millisecond stamp gives each copy its own name, so earlier picks are kept.
		File file = new File(AppConstants.STORAGE_PATH, "picked_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file))
		{
			AppUtil.copyStream(in, out);
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			Logger.error(e);
			// A failed copy leaves no partial file behind.
			file.delete();
			return null;
		}
	}
}
