/*
 * Builds a focusable popup whose content is a vertical LinearLayout; each addActionItem appends a
 * row of icon and title and numbers it by order of addition. A tap on a row closes the popup and
 * then calls the listener with that number. show drops the popup below the anchor view.
 */
package com.pelvenix.cocina.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup under an anchor view listing its action items (icon and title), in the order they were
 * added. A tap reports the item to the listener and closes the popup; a tap outside closes it.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context ctx;
	private PopupWindow popup;
	private LinearLayout track;
	private OnActionItemClickListener listener;
	/**
	 * Position of the next row; it only grows, so the first item added is 0, the second 1, and so
	 * on.
	 */
	private int count = 0;

	public QuickAction(Context context) {
		ctx = context;
		track = new LinearLayout(ctx);
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.rgb(40, 40, 40));

		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		popup = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the popup handles touches outside itself and closes;
		// being transparent, it leaves the track's own dark colour visible.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// pos is final so the click listener below captures this row's own number.
		final int pos = count++;
		// 10 dp in pixels; e.g. at density 1.5 pad is 15, so the row gets 15 left, top and bottom
		// and 30 right.
		int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);

		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, 2 * pad, pad);

		ImageView icon = new ImageView(ctx);
		icon.setImageResource(action.getIcon());
		row.addView(icon);

		TextView title = new TextView(ctx);
		title.setText(action.getTitle());
		title.setTextColor(Color.WHITE);
		title.setPadding(pad, 0, 0, 0);
		row.addView(title);

		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is already closed when the listener runs, so the listener may show it
				// again.
				popup.dismiss();
				// The items carry no id of their own, so the position is passed as the id too.
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, pos);
				}
			}
		});
		track.addView(row);
	}

	/**
	 * The listener is read at click time, so one set after the items were added still receives
	 * their taps.
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}
}
