/*
 * Shows a drawable that the user can pan with one finger and pinch-zoom with two, by editing a
 * private Matrix that is applied to the ImageView after every touch event. The first draw that has
 * a drawable and a nonzero size fits the image, centered, into the view. Later draws just paint
 * with the current matrix. onSizeChanged derives the pan margin and the zoom limits from the
 * smaller view side, and move events change nothing until it has run. The matrix, the initialized
 * flag and the orientation at construction are saved in a Bundle and restored, with the
 * translation swapped when the orientation differs.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalratec.books.utils.Log;

import java.io.Serializable;

public class ZoomableImageView extends AppCompatImageView
{
	private static final String TAG = "ZoomableImageView";

	/**
	 * Orientation when the view was built; on restore it is compared with the saved value to
	 * detect a rotation.
	 */
	private final int initialOrientation;

	/**
	 * The matrix that gestures edit; savedMatrix snapshots it when a gesture starts, so each move
	 * is computed from that base rather than piling up deltas.
	 */
	private final Matrix imageMatrix = new Matrix();

	private final Matrix savedMatrix = new Matrix();

	/**
	 * 0 is idle, 1 is a one-finger drag and 2 is a pinch zoom.
	 */
	private int touchMode = 0;

	private PointF startPoint = new PointF();

	private PointF midPoint = new PointF();

	/**
	 * Finger distance when the pinch started; each move scales by new distance divided by this
	 * one.
	 */
	private float oldPointersDistance = 1f;

	private boolean initialized = false;

	/**
	 * Set by onSizeChanged to 5% of viewSize, for example 54 px for a 1080x1920 view; this much of
	 * the image must stay inside each edge while dragging.
	 */
	private float borderMargin = 0f;

	private int viewSize = 0;

	public ZoomableImageView(final Context context)
	{
		this(context, null);
	}

	public ZoomableImageView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ZoomableImageView(final Context context, final AttributeSet attrs,
	                         final int defStyle)
	{
		super(context, attrs, defStyle);

		final Resources resources = context.getResources();
		initialOrientation = resources.getConfiguration().orientation;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (Log.isEnabled())
		{
			final String[] actions = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
					"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
			final StringBuilder sb = new StringBuilder();
			final int action = event.getAction();
			final int actionCode = action & MotionEvent.ACTION_MASK;
			sb.append("onTouchEvent: ").append("event ACTION_")
			.append(actions[actionCode]);
			if (actionCode == MotionEvent.ACTION_POINTER_DOWN
					|| actionCode == MotionEvent.ACTION_POINTER_UP)
			{
				sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				sb.append(")");
			}
			sb.append("[");
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				sb.append("#").append(i).append("(pid ")
				.append(event.getPointerId(i)).append(")=")
				.append((int) event.getX(i)).append(",")
				.append((int) event.getY(i));
				if (i + 1 < event.getPointerCount())
				{
					sb.append(";");
				}
			}
			sb.append("]");
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// Moves are measured from this finger-down point against this snapshot.
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = 1;
				break;

			// Lifting any finger ends the gesture, and a finger left on screen does not drag again
			// until a new DOWN.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldPointersDistance = getPointerDistance(event);
				new StringBuilder().append("oldPointersDistance=").append(oldPointersDistance);
				// Below 10 px the distance ratio is unstable, so pinch mode starts only above it;
				// otherwise the mode set by DOWN stays.
				if (oldPointersDistance > 10f)
				{
					savedMatrix.set(imageMatrix);
					// The midpoint between the first two fingers stays the fixed pivot for the
					// whole pinch.
					midPoint.set((event.getX(0) + event.getX(1)) / 2, (event
							.getY(0) + event.getY(1)) / 2);
					touchMode = 2;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Needs a drawable and a viewSize from onSizeChanged to compute the limits.
				if (getDrawable() != null && viewSize > 0)
				{
					if (touchMode == 1)
					{
						// dragging
						imageMatrix.set(savedMatrix);
						final float[] values = new float[9];
						imageMatrix.getValues(values);
						float posDeltaX = event.getX() - startPoint.x;
						float posDeltaY = event.getY() - startPoint.y;

						// Keeps at least borderMargin of the image inside the left edge: with
						// margin 54, scale 1, width 500, translate 0 and delta -480, the right
						// edge would be at 20, so delta becomes 54-0-500 = -446 and the edge stops
						// at 54.
						if (borderMargin != 0f)
						{
							final float scaledImageWidth =
									values[0] * getDrawable().getIntrinsicWidth();
							final float minPossibleRight =
									scaledImageWidth + values[2] + posDeltaX;
							if (minPossibleRight < borderMargin)
							{
								posDeltaX = borderMargin - values[2] - scaledImageWidth;
							}
							else if (values[2] + posDeltaX > getWidth() - borderMargin)
							{
								posDeltaX = getWidth() - borderMargin - values[2];
							}
						}

						// The same clamping applied to the vertical axis.
						if (borderMargin > 0f)
						{
							final float scaledImageHeight = values[4] * getDrawable().getIntrinsicHeight();
							final float minPossibleBottom = scaledImageHeight + values[5] + posDeltaY;
							if (minPossibleBottom < borderMargin)
							{
								posDeltaY = borderMargin - values[5] - scaledImageHeight;
							}
							else if (values[5] + posDeltaY > getHeight() - borderMargin)
							{
								posDeltaY = getHeight() - borderMargin - values[5];
							}
						}

						imageMatrix.postTranslate(posDeltaX, posDeltaY);
					}
					else if (touchMode == 2)
					{
						// pinch zooming
						float newPointersDistance = getPointerDistance(event);
						int maxIntrinsicSize = Math.max(getDrawable().getIntrinsicWidth(),
								getDrawable().getIntrinsicHeight());
						// Fingers closer than 10 px leave the matrix untouched for this move.
						if (newPointersDistance > 10f)
						{
							imageMatrix.set(savedMatrix);
							float[] values = new float[9];
							imageMatrix.getValues(values);
							float scale = newPointersDistance / oldPointersDistance;

							// Clamps the larger image side to 0.1 to 10 times viewSize: with
							// viewSize 1080, a largest side of 2000 and scale 0.5 (1000 px), a
							// ratio of 0.1 would give 100 < 108, so scale becomes 108/1000 =
							// 0.108.
							float imageScale = scale * values[0];
							float desiredSize = imageScale * maxIntrinsicSize;
							if (desiredSize < 0.1f * viewSize)
							{
								scale = 0.1f * viewSize / (values[0] * maxIntrinsicSize);
							}
							else if (desiredSize > 10f * viewSize)
							{
								scale = 10f * viewSize / (values[0] * maxIntrinsicSize);
							}

							// Uniform scale about the pinch midpoint; values[0] stands for both
							// axes.
							imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
				}

				break;
		}

		// Applied after every event, and returning true consumes the stream so later MOVE and UP
		// events keep arriving.
		setImageMatrix(imageMatrix);
		return true;
	}

	/**
	 * Euclidean distance between pointer indexes 0 and 1, so the event must carry at least two
	 * pointers.
	 */
	private static float getPointerDistance(@NonNull final MotionEvent event)
	{
		final double pointerDistanceX = event.getX(0) - event.getX(1);
		final double pointerDistanceY = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(
				pointerDistanceX * pointerDistanceX + pointerDistanceY * pointerDistanceY);
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		// After the first pass, drawing uses whatever matrix is set.
		if (initialized)
		{
			super.onDraw(canvas);
			return;
		}

		if (getWidth() > 0 && getHeight() > 0 && getDrawable() != null)
		{
			imageMatrix.set(getImageMatrix());
			final RectF currentImageRect =
					new RectF(0f, 0f, getDrawable().getIntrinsicWidth(),
							getDrawable().getIntrinsicHeight());
			final RectF targetViewRect =
					new RectF(0f, 0f, getWidth(), getHeight());

			// CENTER scales uniformly so the whole image fits, then centers it.
			final boolean rectToRect = imageMatrix.setRectToRect(currentImageRect,
					targetViewRect, Matrix.ScaleToFit.CENTER);
			if (rectToRect)
			{
				setImageMatrix(imageMatrix);
			}
		}

		// Set even when no fit ran, so a fit happens only on the first draw.
		initialized = true;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The smaller side is the basis for both the margin and the zoom limits.
		viewSize = Math.min(w, h);
		borderMargin = viewSize * 0.05f;
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		final Bundle bundle = new Bundle();
		bundle.putParcelable("save_state_super", superState);
		bundle.putInt("previous_screen_orientation", initialOrientation);
		bundle.putBoolean("is_initialized", initialized);

		final float[] values = new float[9];
		imageMatrix.getValues(values);
		bundle.putSerializable("current_matrix_values", values);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		if (state instanceof Bundle)
		{
			final Bundle bundle = (Bundle) state;
			final Parcelable superState =
					bundle.getParcelable("save_state_super");
			super.onRestoreInstanceState(superState);
			// Restoring true stops onDraw from refitting and overwriting the restored matrix.
			initialized = bundle.getBoolean("is_initialized");

			final int previousOrientation =
					bundle.getInt("previous_screen_orientation");

			float[] values = null;
			final Serializable valuesSerializable =
					bundle.getSerializable("current_matrix_values");
			if (valuesSerializable instanceof float[])
			{
				values = (float[]) valuesSerializable;
			}
			if (values != null && values.length == 9)
			{
				// After a rotation, the X and Y translations (indexes 2 and 5) swap; scales stay
				// as saved.
				if (previousOrientation != initialOrientation)
				{
					final float tmp = values[2];
					values[2] = values[5];
					values[5] = tmp;
				}

				imageMatrix.setValues(values);
				setImageMatrix(imageMatrix);
			}

			// Return here so super does not also receive the Bundle itself.
			return;
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	@Nullable
	public Drawable getDrawable()
	{
		return super.getDrawable();
	}
}
