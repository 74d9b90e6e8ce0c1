// Stand-in for the AVLoadingIndicatorView library, written for this project: a plain View drawing three dots in one colour.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Loading indicator drawn as three static dots, shown and hidden by the callers through setVisibility. */
public class AVLoadingIndicatorView extends View
{
	private static final int DEFAULT_SIZE_DP = 40;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AVLoadingIndicatorView(Context context)
	{
		this(context, null);
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(0xFF9E9E9E);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0)
		{
			return;
		}
		// three dots in a row, each a sixth of the width across, centred vertically
		float radius = Math.min(w / 12f, h / 2f);
		float cy = getPaddingTop() + h / 2f;
		for (int i = 0; i < 3; i++)
		{
			float cx = getPaddingLeft() + w * (1 + 2 * i) / 6f;
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
