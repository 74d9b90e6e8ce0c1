/*
 * Adds zoom to an ImageView by drawing it through a matrix built from a fitted base matrix
 * followed by a user zoom matrix. Touch events feed a ScaleGestureDetector and a GestureDetector,
 * which scale zoomMatrix about the gesture focus; single-finger moves translate it. computeBase
 * derives the fit from the drawable's intrinsic size and the padded view size. applyMatrix
 * combines both matrices, shifts the zoom so the picture stays over the content area, then
 * installs the result with ScaleType.MATRIX. update must be called after the drawable changes, and
 * it waits for layout when the view has no size yet.
 */
package dhn.test.android.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/** Pinch, drag and double-tap zoom for an ImageView, drawn through an image matrix on top of a fitted base matrix. */
public class ImageZoomHelper implements View.OnTouchListener
{
	/**
	 * Zoom is the scale of zoomMatrix alone, on top of the fit. 1 is the fitted picture and 4 is
	 * the largest allowed.
	 */
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * drawMatrix and values are reused on every apply and zoom read, so no objects are allocated
	 * per touch event.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private ImageView.ScaleType fitType = ImageView.ScaleType.FIT_CENTER;
	/**
	 * The tracked pointer's last position, so a move can translate by the difference since the
	 * previous event.
	 */
	private float lastX;
	private float lastY;

	public ImageZoomHelper(ImageView imageView)
	{
		this.imageView = imageView;
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// This fires only after a double tap has been ruled out, so the view's click
				// listener never sees the first tap of a double tap.
				return ImageZoomHelper.this.imageView.performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// The 0.01 margin treats float drift just above 1 as unzoomed. Otherwise the
				// picture zooms to exactly 2 at the tap point; at zoom 1 the factor is 2 / 1 = 2.
				if (getZoom() > MIN_ZOOM + 0.01f)
				{
					resetZoom();
				}
				else
				{
					zoomBy(DOUBLE_TAP_ZOOM / getZoom(), e.getX(), e.getY());
				}
				return true;
			}
		});
		imageView.setOnTouchListener(this);
		// refit when the view size changes, keeping the zoom
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob)
			{
				// Only a change in size refits; a view that merely moves keeps its matrices.
				// zoomMatrix is not reset, so the user's zoom survives the refit.
				if (r - l != or - ol || b - t != ob - ot)
				{
					computeBase();
					applyMatrix();
				}
			}
		});
	}

	/** Fitting used at zoom 1: CENTER_INSIDE, FIT_CENTER or CENTER_CROP. */
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		fitType = scaleType;
		update();
	}

	/** Refits the current drawable at zoom 1; waits for layout when the view has no size yet. */
	public void update()
	{
		// Before the first layout the content area is 0, so there is nothing to fit into. The
		// posted retry runs after the pending layout and retries only once a size has arrived, so
		// it cannot loop; the layout listener covers a later size change.
		if (imageView.getWidth() == 0 || imageView.getHeight() == 0)
		{
			imageView.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (imageView.getWidth() > 0 && imageView.getHeight() > 0)
					{
						update();
					}
				}
			});
			return;
		}
		// A new drawable starts unzoomed. Resetting before computeBase lets applyMatrix clamp
		// against the fresh fit.
		zoomMatrix.reset();
		computeBase();
		applyMatrix();
	}

	/** Back to zoom 1. */
	public void resetZoom()
	{
		zoomMatrix.reset();
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// With no usable drawable, touches are left to the view's normal handling.
		if (!hasImage())
		{
			return false;
		}
		// The scale detector runs first, so isInProgress below reflects this event.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// When the first pointer lifts while another stays down, index 1 is read. lastX/lastY then
		// follow the remaining finger, and the next move does not jump by the distance between the
		// fingers.
		int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 && event.getPointerCount() > 1 ? 1 : 0;
		float x = event.getX(index);
		float y = event.getY(index);
		// A drag needs one finger, no pinch in progress and zoom above 1. The clamp in applyMatrix
		// then stops the picture from leaving gaps.
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && getZoom() > MIN_ZOOM)
		{
			zoomMatrix.postTranslate(x - lastX, y - lastY);
			applyMatrix();
		}
		lastX = x;
		lastY = y;
		// keep parents (pagers, scroll views) from stealing the gesture while zoomed
		if (v.getParent() != null)
		{
			// At zoom 1 with one finger the parent may intercept again, so a pager can still
			// swipe; two fingers hold the gesture for a pinch.
			v.getParent().requestDisallowInterceptTouchEvent(getZoom() > MIN_ZOOM || event.getPointerCount() > 1);
		}
		return true;
	}

	private boolean hasImage()
	{
		Drawable d = imageView.getDrawable();
		return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
	}

	private float getZoom()
	{
		// zoomMatrix only ever gets uniform scales and translations, so its x scale is the zoom.
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY)
	{
		float zoom = getZoom();
		// The new zoom is clamped to [1, 4] and then turned back into a relative step. At zoom 3,
		// a pinch factor of 2 targets 6, which clamps to 4, so f = 4 / 3.
		float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
		float f = target / zoom;
		// The focus is in view coordinates. Subtracting the padding moves it into the content
		// space that the image matrix works in.
		zoomMatrix.postScale(f, f, focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
		applyMatrix();
	}

	// base matrix: the drawable fitted into the content area as the fit type says
	private void computeBase()
	{
		baseMatrix.reset();
		if (!hasImage())
		{
			return;
		}
		Drawable d = imageView.getDrawable();
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float vw = contentWidth();
		float vh = contentHeight();
		float scale;
		if (fitType == ImageView.ScaleType.CENTER_CROP)
		{
			// CENTER_CROP fills the area and may overflow one side. A 1000x500 drawable in a
			// 500x500 area gets max(0.5, 1) = 1.
			scale = Math.max(vw / dw, vh / dh);
		}
		else if (fitType == ImageView.ScaleType.CENTER_INSIDE)
		{
			// CENTER_INSIDE never scales up. A 200x100 drawable in a 500x500 area keeps scale 1
			// instead of 2.5.
			scale = Math.min(1f, Math.min(vw / dw, vh / dh));
		}
		else
		{
			// Any other type fits the whole picture, as FIT_CENTER does.
			scale = Math.min(vw / dw, vh / dh);
		}
		baseMatrix.setScale(scale, scale);
		// Centres the scaled picture. On a cropped side the offset is negative and splits the
		// overflow evenly.
		baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
	}

	// keeps the zoomed picture over the view (or centred when smaller) and shows it
	private void applyMatrix()
	{
		if (!hasImage())
		{
			imageView.setScaleType(fitType);
			return;
		}
		Drawable d = imageView.getDrawable();
		drawMatrix.set(baseMatrix);
		// postConcat applies zoomMatrix after baseMatrix, so zoom and drag act in content
		// coordinates on the already fitted picture.
		drawMatrix.postConcat(zoomMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = clampShift(rect.left, rect.right, contentWidth());
		float dy = clampShift(rect.top, rect.bottom, contentHeight());
		// The correction is also written into zoomMatrix, so the next gesture starts from the
		// clamped position.
		if (dx != 0 || dy != 0)
		{
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		// The ImageView uses the image matrix only under ScaleType.MATRIX.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the shift along one axis. A picture no larger than the area is centred: start 10,
	 * end 110, size 300 gives 100 - 10 = 90, moving it to 100..200. A larger picture may not show
	 * a gap: start 20 shifts by -20, and end 250 with size 300 shifts by 50.
	 */
	private static float clampShift(float start, float end, float size)
	{
		if (end - start <= size)
		{
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0)
		{
			return -start;
		}
		return end < size ? size - end : 0;
	}

	private float contentWidth()
	{
		// Excludes padding, matching the area in which the ImageView applies its image matrix.
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private float contentHeight()
	{
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}
}
