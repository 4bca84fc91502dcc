/*
 * Mutable state of one touch gesture, shared with the touch handlers. For example, doIt and
 * isSwipingX gate swipe-end handling.
 */
package com.zalratec.books.gui.views.reader;

public class TouchPoint {
	public int start_x = 0;
	public int start_y = 0;
	public int offsetY = 0;
	public boolean isTap = true;
	public boolean doIt = false;
	public int last_x = 0;
	public int last_y = 0;
	public boolean isSwipingY = false;
	public boolean isSwipingX = false;
	public long startTouchTimestamp = 0;
	boolean moved;
}
