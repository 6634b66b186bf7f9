/*
 * Callback for a click on a wheel item, passing the WheelView and the item's index.
 */
package kankan.wheel.widget;

public interface OnWheelTouchedListener
{
	void onItemClicked(WheelView wheelView, int itemIndex);
}
