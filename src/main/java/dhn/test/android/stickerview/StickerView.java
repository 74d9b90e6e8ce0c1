/*
 * Stickers sit in a list drawn bottom to top after the children. One of them is current and is
 * drawn with a border, a delete handle at its visual top-left and a flip handle at its visual
 * bottom-left. Touches run through a small state machine: ACTION_DOWN hit-tests the handles and
 * then the stickers from the top, DRAG moves one sticker, a second finger switches to ZOOM, and
 * lifting the last finger returns to NONE. Each gesture rebuilds the matrix from downMatrix, so
 * errors never build up between move events.
 */
package dhn.test.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer drawing stickers over its children, letting the user move, scale, rotate, mirror and delete them.
 */
public class StickerView extends FrameLayout
{
	public interface StickerListener
	{
		void onStickerAdded(Sticker sticker);
		void onStickerSelected(Sticker sticker);
		void onStickerRemoved(Sticker sticker);
		void onStickerDragged(Sticker sticker);
		void onStickerTouched(Sticker sticker);
		void onStickerZoomed(Sticker sticker);
		void onStickerFlipped(Sticker sticker);
		void onStickerReleased(Sticker sticker);
		void onStickerEditRequested(Sticker sticker);
	}

	/**
	 * HELD keeps a gesture alive after one of two fingers lifts: onMove ignores it, but the final
	 * release still reports.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2, HELD = 3;

	private final List<Sticker> stickers = new ArrayList<>();
	/** Stickers added before the view had a size; they are centred once it has one. */
	private final List<Sticker> pending = new ArrayList<>();
	/**
	 * Snapshot of the current sticker's matrix taken at the start of a drag or pinch; onMove
	 * rebuilds from it on every event.
	 */
	private final Matrix downMatrix = new Matrix();
	private Sticker current, lastTapSticker;
	private StickerListener listener;
	/**
	 * moved records that the gesture went beyond a tap, which decides whether its release can
	 * start a double tap.
	 */
	private boolean locked, constrained, moved;
	private Paint borderPaint, handlePaint, iconPaint;
	/**
	 * downX and downY hold the touch point for a drag and the midpoint of the two fingers for a
	 * pinch.
	 */
	private float handleRadius, downX, downY, downDistance, downAngle;
	private int touchSlop, mode = NONE;
	private long lastTapTime;

	public StickerView(Context context)
	{
		this(context, null);
	}

	public StickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepareView();
	}

	/** Creates the paints and handle sizes; calling it again is harmless. */
	public void prepareView()
	{
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		handleRadius = 12 * density;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1.5f * density);
		borderPaint.setColor(Color.WHITE);
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setColor(Color.argb(220, 40, 40, 40));
		iconPaint = new Paint(borderPaint);
		iconPaint.setStrokeWidth(2 * density);
		iconPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setStickerListener(StickerListener listener)
	{
		this.listener = listener;
	}

	/** A locked view ignores touches and draws no border or handles. */
	public void setLocked(boolean locked)
	{
		this.locked = locked;
		mode = NONE;
		invalidate();
	}

	/** Keeps the centre of a dragged sticker inside the view. */
	public void setConstrained(boolean constrained)
	{
		this.constrained = constrained;
	}

	public void addSticker(Sticker sticker)
	{
		addStickerAt(sticker, stickers.size());
	}

	/** Inserts the sticker at the list position, clamped to the list size, centres it and makes it current. */
	public void addStickerAt(Sticker sticker, int position)
	{
		stickers.remove(sticker);
		// Removing first means that re-adding a sticker the view already holds moves it instead of
		// duplicating it. The clamp turns -5 into 0 and 99 into the list's size.
		stickers.add(Math.max(0, Math.min(position, stickers.size())), sticker);
		centerSticker(sticker);
		current = sticker;
		invalidate();
		if (listener != null)
			listener.onStickerAdded(sticker);
	}

	/** Puts the sticker in the current one's place, with its matrix; false when there is no current sticker. */
	public boolean replaceSticker(Sticker sticker)
	{
		if (current == null || sticker == null)
			return false;
		// The new sticker takes the old transform values, so it keeps position, scale and rotation
		// with its own width and height.
		sticker.setMatrix(current.getMatrix());
		int index = stickers.indexOf(current);
		if (index >= 0)
			stickers.set(index, sticker);
		current = sticker;
		invalidate();
		return true;
	}

	public void removeAllStickers()
	{
		stickers.clear();
		pending.clear();
		current = null;
		invalidate();
	}

	/** Makes the sticker current, adding it on top where it stands if the view does not hold it. */
	public void setCurrentSticker(Sticker sticker)
	{
		// Adding it at the end puts it above the others, both when drawn and in hit tests.
		if (sticker != null && !stickers.contains(sticker))
			stickers.add(sticker);
		current = sticker;
		invalidate();
	}

	private void centerSticker(Sticker sticker)
	{
		pending.remove(sticker);
		// Before layout the size is zero, so the sticker is parked in pending and onSizeChanged
		// centres it later.
		if (getWidth() == 0 || getHeight() == 0)
		{
			pending.add(sticker);
			return;
		}
		// Sizes are at least 1 so the division cannot be by zero. Example: a 1000 x 500 sticker in
		// a 500 x 800 view gets scale 0.5 and is placed at (0, 275).
		float width = Math.max(1, sticker.getWidth());
		float height = Math.max(1, sticker.getHeight());
		// a sticker larger than the view is scaled down to fit
		float scale = Math.min(1f, Math.min(getWidth() / width, getHeight() / height));
		Matrix matrix = sticker.getMatrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// placed stickers keep their place relative to the view's centre
		for (Sticker sticker : stickers)
		{
			// Example: growing from 400 x 600 to 500 x 800 shifts each placed sticker by (50,
			// 100). Pending stickers are skipped because they are centred next.
			if (oldw > 0 && oldh > 0 && !pending.contains(sticker))
				sticker.getMatrix().postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
		}
		// Iterates over a copy because centerSticker removes stickers from pending and may add
		// them back.
		for (Sticker sticker : new ArrayList<>(pending))
			centerSticker(sticker);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		for (Sticker sticker : stickers)
			sticker.draw(canvas);
		// The border and handles appear only while the view is unlocked and the current sticker is
		// still in the list.
		if (locked || current == null || !stickers.contains(current))
			return;
		float w = current.getWidth(), h = current.getHeight();
		float[] corners = new float[]{0, 0, w, 0, w, h, 0, h};
		current.getMatrix().mapPoints(corners);
		for (int i = 0; i < 8; i += 2)
			canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
		float s = handleRadius * 0.45f;
		// delete handle: a cross; flip handle: a double-headed horizontal arrow
		drawHandle(canvas, current.getLeftCorner(false), new float[]{-s, -s, s, s, -s, s, s, -s});
		drawHandle(canvas, current.getLeftCorner(true), new float[]{-s, 0, s, 0, -s, 0, -s / 2, -s / 2,
				-s, 0, -s / 2, s / 2, s, 0, s / 2, -s / 2, s, 0, s / 2, s / 2});
	}

	private void drawHandle(Canvas canvas, float[] at, float[] icon)
	{
		canvas.save();
		canvas.translate(at[0], at[1]);
		canvas.drawCircle(0, 0, handleRadius, handlePaint);
		canvas.drawLines(icon, iconPaint);
		canvas.restore();
	}

	private boolean onHandle(float[] handle, float x, float y)
	{
		// A touch up to 1.5 times the drawn radius from the handle's centre still counts as a hit.
		return Math.hypot(handle[0] - x, handle[1] - y) <= handleRadius * 1.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (locked)
			return false;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				return onDown(event, event.getX(), event.getY());
			case MotionEvent.ACTION_POINTER_DOWN:
				// A pinch starts only if a gesture is already running, including HELD, so putting
				// a finger back after lifting one restarts the pinch from the current matrix. The
				// pinch also counts as movement.
				if (current != null && mode != NONE && event.getPointerCount() >= 2)
				{
					mode = ZOOM;
					moved = true;
					downDistance = distance(event);
					downAngle = angle(event);
					downX = (event.getX(0) + event.getX(1)) / 2f;
					downY = (event.getY(0) + event.getY(1)) / 2f;
					downMatrix.set(current.getMatrix());
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				onMove(event);
				return mode != NONE;
			case MotionEvent.ACTION_POINTER_UP:
				// the sticker stays put until every finger is lifted
				mode = mode == NONE ? NONE : HELD;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mode != NONE && current != null)
				{
					// a tap without movement may be the first half of a double tap
					lastTapSticker = moved ? null : current;
					// The time is stored on every release, but only a sticker released without
					// moving can be matched by the next onDown.
					lastTapTime = event.getEventTime();
					if (listener != null)
						listener.onStickerReleased(current);
				}
				mode = NONE;
				return true;
		}
		return false;
	}

	private boolean onDown(MotionEvent event, float x, float y)
	{
		mode = NONE;
		moved = false;
		// Handles belong only to the current sticker, and only while it is still in the list.
		Sticker sticker = stickers.contains(current) ? current : null;
		if (sticker != null && onHandle(sticker.getLeftCorner(false), x, y))
		{
			// Handles are checked before stickers, so a handle overlapping another sticker still
			// wins; a handle hit starts no gesture and mode stays NONE.
			stickers.remove(sticker);
			current = null;
			invalidate();
			if (listener != null)
				listener.onStickerRemoved(sticker);
			return true;
		}
		if (sticker != null && onHandle(sticker.getLeftCorner(true), x, y))
		{
			sticker.flip();
			invalidate();
			if (listener != null)
				listener.onStickerFlipped(sticker);
			return true;
		}
		current = null;
		// Walks from the end of the list, so when stickers overlap the one drawn last is picked.
		for (int i = stickers.size() - 1; i >= 0 && current == null; i--)
		{
			if (stickers.get(i).contains(x, y))
				current = stickers.get(i);
		}
		invalidate();
		Sticker touched = current;
		// A touch on empty space clears the selection and returns false, so the event can go
		// elsewhere.
		if (touched == null)
			return false;
		mode = DRAG;
		downX = x;
		downY = y;
		downMatrix.set(touched.getMatrix());
		boolean doubleTap = touched == lastTapSticker
				&& event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
		lastTapSticker = null;
		if (listener != null)
		{
			listener.onStickerTouched(touched);
			listener.onStickerSelected(touched);
			if (doubleTap)
				listener.onStickerEditRequested(touched);
		}
		// A double tap marks the gesture as moved, so its own release cannot start another double
		// tap.
		moved = doubleTap;
		return true;
	}

	private void onMove(MotionEvent event)
	{
		if (current == null)
			return;
		Matrix matrix = current.getMatrix();
		if (mode == DRAG)
		{
			float dx = event.getX() - downX, dy = event.getY() - downY;
			// Movement under the touch slop is ignored until the slop is first exceeded; after
			// that every step applies.
			if (!moved && Math.hypot(dx, dy) < touchSlop)
				return;
			moved = true;
			matrix.set(downMatrix);
			matrix.postTranslate(dx, dy);
			if (constrained)
			{
				// The centre is read after the translation, and any overshoot is pushed back: a
				// centre at x = -20 moves right by 20.
				float[] c = current.mapPoint(current.getWidth() / 2f, current.getHeight() / 2f);
				matrix.postTranslate(Math.max(0, Math.min(getWidth(), c[0])) - c[0],
						Math.max(0, Math.min(getHeight(), c[1])) - c[1]);
			}
			invalidate();
			if (listener != null)
				listener.onStickerDragged(current);
		}
		else if (mode == ZOOM && event.getPointerCount() >= 2 && downDistance > 1f)
		{
			// Requiring downDistance above 1 keeps the division sound; fingers that start almost
			// together produce no pinch.
			float scale = distance(event) / downDistance;
			matrix.set(downMatrix);
			// Scales and rotates about the starting midpoint, then moves by how far the midpoint
			// travelled. Example: fingers 100 px apart spreading to 200 px double the size.
			matrix.postScale(scale, scale, downX, downY);
			matrix.postRotate(angle(event) - downAngle, downX, downY);
			matrix.postTranslate((event.getX(0) + event.getX(1)) / 2f - downX, (event.getY(0) + event.getY(1)) / 2f - downY);
			invalidate();
			if (listener != null)
				listener.onStickerZoomed(current);
		}
	}

	private static float distance(MotionEvent event)
	{
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event)
	{
		// Angle in degrees of the line from pointer 0 to pointer 1; its difference from downAngle
		// is the rotation.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
