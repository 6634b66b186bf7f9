/*
 * Callback through which WheelView reports each change of its current item, old and new index.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener
{
	/**
	 * Called each time the current item of the wheel changes, while scrolling too.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
