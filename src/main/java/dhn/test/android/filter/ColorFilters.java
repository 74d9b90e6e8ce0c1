/*
 * Each factory turns one seek-bar value into a new 4x5 colour matrix filter. Nothing is cached or
 * shared, so every call allocates a fresh filter. Brightness and temperature add offsets in the
 * fifth column, while saturation, exposure and hue only scale or mix channels.
 */
package dhn.test.android.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Colour-matrix filters for the photo adjustment seek bars; every value 0 (temperature 255) leaves the picture unchanged. */
public class ColorFilters
{
	// luminance weights used by the hue rotation
	private static final float LUM_R = 0.213f;
	private static final float LUM_G = 0.715f;
	private static final float LUM_B = 0.072f;

	private ColorFilters()
	{
	}

	/** value -100..100: adds up to about +-128 to each colour channel. */
	public static ColorMatrixColorFilter brightness(int value)
	{
		// Example: value 50 gives an offset of 64, added to red, green and blue; alpha is
		// untouched.
		float offset = value * 1.28f;
		return new ColorMatrixColorFilter(new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,
				0, 0, 1, 0, offset,
				0, 0, 0, 1, 0 });
	}

	/** value -100..100: saturation from grey (0) through normal (1) to double (2). */
	public static ColorMatrixColorFilter saturation(int value)
	{
		ColorMatrix matrix = new ColorMatrix();
		// Example: -100 maps to 0 (grey), 0 to 1 (unchanged) and 100 to 2.
		matrix.setSaturation((value + 100) / 100f);
		return new ColorMatrixColorFilter(matrix);
	}

	/** value -100..100: scales the colour channels by 2^(value/100), i.e. one stop down or up. */
	public static ColorMatrixColorFilter exposure(float value)
	{
		// Example: 100 gives scale 2, -100 gives 0.5 and 0 gives 1; alpha keeps scale 1.
		float scale = (float) Math.pow(2, value / 100f);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(scale, scale, scale, 1);
		return new ColorMatrixColorFilter(matrix);
	}

	/** value -100..100: rotates the hue by value * 1.8 degrees, keeping luminance. */
	public static ColorMatrixColorFilter hue(float value)
	{
		// Example: 100 gives 180 degrees. At 0, cos is 1 and sin is 0, so each row reduces to the
		// identity matrix.
		double angle = Math.toRadians(value * 1.8f);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		return new ColorMatrixColorFilter(new float[] {
				LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
				LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
				LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
				0, 0, 0, 1, 0 });
	}

	/** value 0..510, 255 neutral: above warms (more red, less blue), below cools (less red, more blue). */
	public static ColorMatrixColorFilter temperature(int value)
	{
		// Example: 510 gives t=1, scaling red by 1.2 plus 30 and blue by 0.8 minus 30; 255 gives
		// t=0 and the identity.
		float t = (value - 255) / 255f;
		return new ColorMatrixColorFilter(new float[] {
				1 + 0.2f * t, 0, 0, 0, 30 * t,
				0, 1 + 0.05f * t, 0, 0, 5 * t,
				0, 0, 1 - 0.2f * t, 0, -30 * t,
				0, 0, 0, 1, 0 });
	}
}
