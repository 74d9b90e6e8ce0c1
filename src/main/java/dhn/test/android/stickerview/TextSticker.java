/*
 * The text layout is built lazily. Setters that affect it set it to null, and the next draw calls
 * resizeText, which searches for the largest size that fits the box minus padding. Colour and
 * alpha go straight to the paint the layout draws with, so they need no new layout. The text is
 * drawn through the sticker's matrix, inset by the padding and centred vertically.
 */
package dhn.test.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text laid out inside its background drawable, shrunk as needed to fit.
 */
public class TextSticker extends Sticker
{
	private final Context context;
	private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private final float padding;
	private CharSequence text = "";
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
	private Typeface typeface = Typeface.DEFAULT;
	private int textColor = Color.BLACK, alpha = 255;
	private float maxTextSize, minTextSize;
	private StaticLayout layout;

	public TextSticker(Context context)
	{
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		padding = 8 * density;
		maxTextSize = toPixels(30);
		minTextSize = toPixels(8);
		ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
		// A transparent 280 x 120 dp box is the default area. A ColorDrawable has no intrinsic
		// size, so setDrawable keeps these bounds.
		background.setBounds(0, 0, (int) (280 * density), (int) (120 * density));
		setDrawable(background);
		applyColor();
	}

	@Override
	public void setDrawable(Drawable drawable)
	{
		super.setDrawable(drawable);
		// A new background changes the room for text, so the layout is rebuilt on the next draw.
		layout = null;
	}

	public void setText(CharSequence text)
	{
		this.text = text == null ? "" : text;
		layout = null;
	}

	public void setTextColor(int color)
	{
		textColor = color;
		applyColor();
	}

	public void setTextAlign(Layout.Alignment alignment)
	{
		this.alignment = alignment;
		layout = null;
	}

	/** Opacity of the text, 0 to 255, on top of the text colour's own alpha. */
	public void setAlpha(int alpha)
	{
		this.alpha = Math.max(0, Math.min(255, alpha));
		applyColor();
	}

	public void setShadow(float radius, float dx, float dy, int color)
	{
		// a zero radius would drop the layer, so an offset hard shadow gets a minimal blur instead
		if (radius <= 0 && dx == 0 && dy == 0)
			textPaint.clearShadowLayer();
		else
			textPaint.setShadowLayer(Math.max(radius, 0.5f), dx, dy, color);
	}

	public void setTypeface(Typeface typeface)
	{
		this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
		textPaint.setTypeface(this.typeface);
		layout = null;
	}

	public Typeface getTypeface()
	{
		return typeface;
	}

	/** Largest text size, in sp, that resizeText starts from. */
	public void setTextSize(float size)
	{
		maxTextSize = toPixels(size);
		layout = null;
	}

	/** Smallest text size, in sp, that resizeText may shrink to. */
	public void setMinTextSize(float size)
	{
		minTextSize = toPixels(size);
		layout = null;
	}

	/** Lays the text out at the largest size from the minimum up to the maximum that fits the bounds. */
	public void resizeText()
	{
		// Padding is taken from both sides. A box no larger than the padding leaves the layout
		// null, and draw then skips the text.
		int width = (int) (getWidth() - 2 * padding);
		int height = (int) (getHeight() - 2 * padding);
		layout = null;
		if (width <= 0 || height <= 0)
			return;
		float low = Math.min(minTextSize, maxTextSize);
		float high = maxTextSize;
		// If the text fits at full size, that layout stays in the field and the search is skipped.
		if (makeLayout(high, width).getHeight() <= height)
			return;
		// Bisection keeps low at the minimum or at a size that fits, and high at a size that
		// fails, stopping within half a pixel. Example: a range of 8 to 30 takes six steps.
		while (high - low > 0.5f)
		{
			float middle = (low + high) / 2f;
			if (makeLayout(middle, width).getHeight() <= height)
				low = middle;
			else
				high = middle;
		}
		// makeLayout also stores the layout, so this final call leaves the chosen size in place
		// instead of the last size tried.
		makeLayout(low, width);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The background is drawn first by Sticker.draw, which applies the matrix itself.
		super.draw(canvas);
		if (layout == null)
			resizeText();
		if (layout == null)
			return;
		canvas.save();
		canvas.concat(getMatrix());
		// Centres the text block vertically in the box; its width was already reduced by the
		// padding.
		canvas.translate(padding, (getHeight() - layout.getHeight()) / 2f);
		layout.draw(canvas);
		canvas.restore();
	}

	private StaticLayout makeLayout(float size, int width)
	{
		textPaint.setTextSize(size);
		// A spacing multiplier of 1 and extra spacing of 0 keep the plain line height, and false
		// leaves out font padding.
		layout = new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
		return layout;
	}

	private void applyColor()
	{
		textPaint.setColor(textColor);
		// Example: a colour with alpha 128 and an alpha setting of 128 draw at 64.
		textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
	}

	private float toPixels(float sp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
