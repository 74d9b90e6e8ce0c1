/*
 * setDrawable fixes the drawable's bounds at the origin; those bounds are the sticker's own
 * coordinate box, and the matrix maps that box into the view. StickerView changes only the matrix.
 * It uses mapPoint, contains, getLeftCorner and flip to hit-test stickers and place handles in
 * view coordinates.
 */
package dhn.test.android.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a StickerView; its matrix holds the position, scale, rotation and mirroring.
 */
public class Sticker
{
	private final Matrix matrix = new Matrix();
	private Drawable drawable;

	/** Sizes the drawable to its intrinsic size, else to its bounds, else to 300 x 300 pixels. */
	public void setDrawable(Drawable drawable)
	{
		this.drawable = drawable;
		if (drawable == null)
			return;
		Rect bounds = drawable.getBounds();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
		{
			width = bounds.isEmpty() ? 300 : bounds.width();
			height = bounds.isEmpty() ? 300 : bounds.height();
		}
		drawable.setBounds(0, 0, width, height);
	}

	public int getWidth()
	{
		return drawable == null ? 0 : drawable.getBounds().width();
	}

	public int getHeight()
	{
		return drawable == null ? 0 : drawable.getBounds().height();
	}

	public Matrix getMatrix()
	{
		return matrix;
	}

	public void setMatrix(Matrix matrix)
	{
		// Copies the values, so the sticker never shares a Matrix object with its caller;
		// getMatrix returns the live one.
		this.matrix.set(matrix);
	}

	public void draw(Canvas canvas)
	{
		if (drawable == null)
			return;
		canvas.save();
		canvas.concat(matrix);
		drawable.draw(canvas);
		canvas.restore();
	}

	/** Maps a point in the sticker's own coordinates to view coordinates. */
	float[] mapPoint(float x, float y)
	{
		float[] point = {x, y};
		matrix.mapPoints(point);
		return point;
	}

	/** The corner at the visual left of the top or bottom edge, whether or not the sticker is mirrored. */
	float[] getLeftCorner(boolean bottom)
	{
		float[] v = new float[9];
		matrix.getValues(v);
		// A negative determinant of the 2x2 part means an odd number of mirrorings; in that case
		// the local right edge is drawn on the visual left.
		boolean mirrored = v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y] < 0;
		return mapPoint(mirrored ? getWidth() : 0, bottom ? getHeight() : 0);
	}

	boolean contains(float x, float y)
	{
		Matrix inverse = new Matrix();
		// A singular matrix, such as one with zero scale, has no inverse, so nothing can hit the
		// sticker.
		if (!matrix.invert(inverse))
			return false;
		float[] point = {x, y};
		inverse.mapPoints(point);
		// The test runs in the sticker's own box, so rotation and scale need no special handling.
		return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
	}

	/** Mirrors the sticker horizontally about its own centre. */
	void flip()
	{
		matrix.preScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
	}
}
