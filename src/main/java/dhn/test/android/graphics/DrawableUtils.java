/*
 * createNinePatch builds a binary nine-patch chunk in memory and passes it with the bitmap to
 * NinePatchDrawable, so a plain picture can stretch without a compiled nine-patch resource.
 * createChunk writes the header, the offsets, two divs per axis and nine colour entries into the
 * buffer in that fixed order.
 */
package dhn.test.android.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Builds stretchable drawables from plain (uncompiled) frame pictures. */
public class DrawableUtils
{
	// Res_png_9patch "no colour" hint: the patch is drawn from the bitmap
	private static final int NO_COLOR = 0x00000001;

	private DrawableUtils()
	{
	}

	/** Wraps a frame picture in a NinePatchDrawable that stretches the middle third in both directions; null for a null bitmap. */
	public static NinePatchDrawable createNinePatch(Resources res, Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		byte[] chunk = createChunk(bitmap.getWidth(), bitmap.getHeight());
		return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
	}

	/** Serialized Res_png_9patch with one stretch span per axis (the middle third), 3x3 patches, no padding. */
	static byte[] createChunk(int width, int height)
	{
		int numColors = 9;
		// A 32-byte header, two ints of x divs, two ints of y divs and nine colour ints make 84
		// bytes, written in native byte order.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + numColors * 4).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1); // wasDeserialized
		buffer.put((byte) 2); // numXDivs
		buffer.put((byte) 2); // numYDivs
		buffer.put((byte) numColors);
		buffer.putInt(0); // xDivsOffset (recomputed when deserialized)
		buffer.putInt(0); // yDivsOffset
		buffer.putInt(0).putInt(0).putInt(0).putInt(0); // padding left, right, top, bottom
		buffer.putInt(0); // colorsOffset
		putSpan(buffer, width);
		putSpan(buffer, height);
		for (int i = 0; i < numColors; i++)
		{
			buffer.putInt(NO_COLOR);
		}
		return buffer.array();
	}

	// stretch span [size/3, 2*size/3), kept non-empty and inside the bitmap
	private static void putSpan(ByteBuffer buffer, int size)
	{
		// Example: size 90 gives the span 30 to 60, size 2 gives 0 to 1, and size 0 also gives 0
		// to 1.
		int start = size / 3;
		int end = Math.max(start + 1, size * 2 / 3);
		buffer.putInt(Math.min(start, Math.max(size - 1, 0)));
		buffer.putInt(Math.min(end, Math.max(size, 1)));
	}
}
