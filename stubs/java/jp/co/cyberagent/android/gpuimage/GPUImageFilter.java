// Stand-in for the GPUImage library, written for this project; filters run in plain Java because the host has no OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Base filter: leaves the picture unchanged. */
public class GPUImageFilter
{
	/** Returns the filtered picture; the base filter returns its input. */
	public Bitmap filterBitmap(Bitmap source)
	{
		return source;
	}
}
