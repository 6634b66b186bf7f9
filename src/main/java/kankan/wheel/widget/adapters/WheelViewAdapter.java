/*
 * Lets a wheel widget ask for its item count and each item's view, reusing old ones.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
	int getItemsCount();

	/**
	 * Returns the view of the item at index. cachedView is an old item view to reuse, or null.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
}
