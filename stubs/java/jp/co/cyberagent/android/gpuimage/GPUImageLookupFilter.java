// Stand-in for the GPUImage library, written for this project; the lookup runs in plain Java because the host has no OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Colour lookup through a 512x512 table picture made of an 8x8 grid of 64x64 tiles (one tile per blue level). */
public class GPUImageLookupFilter extends GPUImageFilter
{
	private int[] table;
	private int tableWidth;
	private int tableHeight;

	public GPUImageLookupFilter()
	{
	}

	public void setBitmap(Bitmap lookupPicture)
	{
		if (lookupPicture == null)
		{
			table = null;
			return;
		}
		tableWidth = lookupPicture.getWidth();
		tableHeight = lookupPicture.getHeight();
		table = new int[tableWidth * tableHeight];
		lookupPicture.getPixels(table, 0, tableWidth, 0, 0, tableWidth, tableHeight);
	}

	@Override
	public Bitmap filterBitmap(Bitmap source)
	{
		if (table == null || source == null)
		{
			return source;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		applyLookup(pixels, table, tableWidth, tableHeight);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/** Maps each ARGB pixel in place through the table; the table may be scaled, so tile sizes follow its size. */
	static void applyLookup(int[] pixels, int[] table, int tableWidth, int tableHeight)
	{
		float tileW = tableWidth / 8f;
		float tileH = tableHeight / 8f;
		for (int i = 0; i < pixels.length; i++)
		{
			int c = pixels[i];
			int r = (c >> 16) & 0xFF;
			int g = (c >> 8) & 0xFF;
			int b = c & 0xFF;
			float blue = b * 63f / 255f;
			int lo = (int) Math.floor(blue);
			int hi = (int) Math.ceil(blue);
			float f = blue - lo;
			// nearest cell inside the tile, taken at the cell centre
			int cellX = Math.round(r * 63f / 255f);
			int cellY = Math.round(g * 63f / 255f);
			int c1 = cell(table, tableWidth, tableHeight, tileW, tileH, lo, cellX, cellY);
			int c2 = hi == lo ? c1 : cell(table, tableWidth, tableHeight, tileW, tileH, hi, cellX, cellY);
			int nr = mix((c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF, f);
			int ng = mix((c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF, f);
			int nb = mix(c1 & 0xFF, c2 & 0xFF, f);
			// This stub has no intensity; the library mixes the looked-up colour with the original
			// by an intensity, which is 1 by default.
			pixels[i] = (c & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
		}
	}

	private static int cell(int[] table, int tw, int th, float tileW, float tileH, int tile, int cellX, int cellY)
	{
		int x = (int) ((tile % 8) * tileW + (cellX + 0.5f) * tileW / 64f);
		int y = (int) ((tile / 8) * tileH + (cellY + 0.5f) * tileH / 64f);
		return table[Math.min(y, th - 1) * tw + Math.min(x, tw - 1)];
	}

	private static int mix(int a, int b, float f)
	{
		return Math.round(a + (b - a) * f);
	}
}
