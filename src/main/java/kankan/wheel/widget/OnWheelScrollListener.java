/*
 * Pair of callbacks bracketing one scroll of a WheelView; each start is matched by exactly one
 * finish, however many drags or flings happen in between.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener
{
	/**
	 * Called when the wheel starts moving, by a drag, a fling or scroll().
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the wheel has stopped on an item, after it settled.
	 */
	void onScrollingFinished(WheelView wheel);
}
