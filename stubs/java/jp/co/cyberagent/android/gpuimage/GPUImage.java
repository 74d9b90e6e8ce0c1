// Stand-in for the GPUImage library, written for this project; filters run in plain Java because the host has no OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Holds a picture and a filter and produces a filtered copy of the picture. */
public class GPUImage
{
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	/**
	 * This stub ignores the context; the library's constructor throws here when OpenGL ES 2.0 is
	 * unsupported.
	 */
	public GPUImage(Context context)
	{
	}

	public void setImage(Bitmap bitmap)
	{
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter)
	{
		this.filter = filter != null ? filter : new GPUImageFilter();
	}

	/** Returns a new bitmap with the filter applied, or null when no picture is set. */
	public Bitmap getBitmapWithFilterApplied()
	{
		if (image == null)
		{
			return null;
		}
		Bitmap result = filter.filterBitmap(image);
		if (result == image)
		{
			result = image.copy(Bitmap.Config.ARGB_8888, true);
		}
		return result;
	}
}
