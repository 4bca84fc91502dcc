/*
 * Animates a scroll position over time from a start point to an end point, and can move the book
 * to the previous page, the next page or a given position when the run finishes. start sets the
 * range and a duration scaled by the distance over the width, then asks the view to redraw. On
 * each draw, recalculate moves currentPoint by the elapsed fraction, and
 * switchPageOnAnimationFinish decides whether the run is over and navigates. stopAndApply and
 * stopAndCancel end a run early, and resume continues from currentPoint with the remaining time.
 */
package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.view.View;

import com.zalratec.books.data.book.Book;

public class ScrollCloser {

	private static final String LOG_TAG = ScrollCloser.class.getSimpleName();

	/**
	 * Negative codes for target. A target of 0 in start means no navigation on finish, and any
	 * other value not listed here is passed to navigateToPosition as a position.
	 */
	public static final int TO_PREV = -1;
	public static final int TO_NEXT = -2;
	public static final int TO_NOTHING = -3;

	protected long startTime;
	protected long drawTime;
	private long lastTickTime;
	private int startPoint;
	private int endPoint;
	private int currentPoint;

	int target = 0;

	private boolean workWithNext = true;
	private boolean working = false;
	private boolean navigateOnFinish = false;
	private boolean applyPending;

	private Book book;
	private View view;

	public ScrollCloser(@NonNull Book book, @NonNull View view) {
		this.book = book;
		this.view = view;
	}

	public void start(boolean workWithNext, int startPoint, int endPoint, int width, int target, int duration) {
		navigateOnFinish = (target != 0);
		this.target = target;
		this.workWithNext = workWithNext;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		// Integer arithmetic, and width must be non-zero. For example, duration 300, width 1000
		// and a move from 0 to 250 give 300*250/1000 = 75 ms.
		this.drawTime = duration * Math.abs(endPoint - startPoint) / width;

		// A short move can round to 0 ms, for example 5 px of 1000 at 100 ms. The floor of 1 keeps
		// getScrolledPercentage dividing by a positive number.
		if (drawTime < 1) {
			drawTime = 1;
		}

		startTime = System.currentTimeMillis();
		lastTickTime = startTime;
		working = true;
		applyPending = false;
		view.postInvalidate();
	}

	/**
	 * Clears working at once, but posts a redraw only when redraw is false.
	 */
	public void stopAndCancel(boolean redraw) {
		if (working) {
			working = false;

			if (!redraw) {
				view.postInvalidate();
			}
		}
	}

	/**
	 * Does not stop immediately. The flag makes the next switchPageOnAnimationFinish end the run
	 * and perform the target's navigation.
	 */
	public void stopAndApply() {
		if (working) {
			applyPending = true;
			view.postInvalidate();
		}
	}

	/**
	 * Interpolates linearly and uses long to keep the product from overflowing int. For example,
	 * start 1000, end 0 at 40 percent gives 1000 - 40*1000/100 = 600.
	 */
	public void recalculate() {
		long percentage = getScrolledPercentage();

		if (endPoint < startPoint) {
			currentPoint = (int) ((long) startPoint - percentage * (startPoint - endPoint) / 100);
		} else {
			currentPoint = (int) ((long) startPoint + percentage * (endPoint - startPoint) / 100);
		}
	}

	/**
	 * Elapsed milliseconds times 100, divided by drawTime, capped at 100. For example, 30 ms of a
	 * 75 ms run gives 40.
	 */
	protected long getScrolledPercentage() {
		long time = ((System.currentTimeMillis() - startTime) * 100) / drawTime;

		if (time > 100) {
			time = 100;
		}
		return time;
	}

	/**
	 * Called on each tick. It records lastTickTime for resume. Because of &=, working stays false
	 * once applyPending is set or elapsed time passes drawTime, until start or resume. It then
	 * navigates to the target; TO_NOTHING only schedules another redraw 1 ms later. Returns true
	 * when the run is over.
	 */
	public boolean switchPageOnAnimationFinish() {
		lastTickTime = System.currentTimeMillis();
		working &= !applyPending && (lastTickTime - startTime <= drawTime);

		if (!working && navigateOnFinish) {
			switch (target) {
				case TO_NOTHING:
					view.postInvalidateDelayed(1);
					break;
				case TO_PREV:
					book.navigateToPreviousPage();
					break;
				case TO_NEXT:
					book.navigateToNextPage();
					break;
				default:
					book.navigateToPosition(target, false);
					break;
			}
		}
		return !working;
	}

	/**
	 * Call last. Every method that touches book or view needs them non-null.
	 */
	public void free() {
		book = null;
		view = null;
	}

	public int getCurrentPoint() {
		return currentPoint;
	}

	public boolean isWorkWithNext() {
		return workWithNext;
	}

	public boolean isWorking() {
		return working;
	}

	/**
	 * Shortens drawTime by the part already played and restarts from currentPoint toward the same
	 * endPoint. For example, drawTime 200 with the last tick at 50 ms gives 25 percent, 50 ms
	 * removed and 150 ms left.
	 */
	public void resume() {
		long percentage = (100 * (lastTickTime - startTime)) / drawTime;

		long reducedInterval = percentage * drawTime / 100;

		drawTime -= reducedInterval;

		// Kept at least 1, as in start, so the divisions by drawTime never divide by zero.
		if (drawTime < 1) {
			drawTime = 1;
		}
		startTime = System.currentTimeMillis();
		startPoint = currentPoint;
		working = true;
		applyPending = false;

		view.postInvalidate();
	}
}
