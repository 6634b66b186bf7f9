/*
 * Callback fired by WheelView's tap handling; the wheel does not change its current item on a tap
 * itself.
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener
{
	/**
	 * Called on a tap without a drag on an item other than the current one; itemIndex is the index of the tapped item.
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
