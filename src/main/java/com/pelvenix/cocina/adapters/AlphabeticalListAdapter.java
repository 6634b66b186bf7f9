/*
 * Feeds a sticky-header list with rows of strings: each row shows its text and a tick when its
 * position equals the selection, and each run of rows sharing a first character gets a header
 * showing that character in upper case. Neither setter refreshes the view, so a new list or
 * selection shows only after notifyDataSetChanged or a redraw.
 */
package com.pelvenix.cocina.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.cocina.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A sorted list of strings in sections by first letter, with a sticky header per section. The
 * row at the selected position shows a tick; a null selection shows none.
 */
public class AlphabeticalListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	/**
	 * Starts empty; setList may replace it with null, which getCount reports as zero rows.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * A position, not an item, so it is not moved when the list changes.
	 */
	private Integer selected;

	public AlphabeticalListAdapter(Context c) {
		super();
		ctx = c;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(ArrayList<String> list) {
		// The caller's list is kept, not copied, so later changes to it show in the adapter.
		this.list = list;
	}

	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		if (list != null)
			return list.size();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cellstringaddrecetalayout, parent, false);
		}
		TextView nombre = (TextView) convertView.findViewById(R.id.buscar_list_label);
		ImageView tick = (ImageView) convertView.findViewById(R.id.buscar_list_check);

		nombre.setText(list.get(position));
		// Visibility is set on every call, so a recycled row never keeps the tick of the row it
		// showed before.
		if (selected != null && selected.intValue() == position) {
			tick.setVisibility(View.VISIBLE);
		} else {
			tick.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The section of a row is its first character, as the callers sort the list
	 * (case-sensitive), so every section is one run of rows.
	 */
	@Override
	public long getHeaderId(int position) {
		String s = list.get(position);
		// An empty string goes under a space header; e.g. "tomate" gets id 116, the code of 't',
		// and its header reads "T".
		return s.length() > 0 ? s.charAt(0) : ' ';
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header;
		// Any recycled TextView is reused as it is; only a newly made one gets the padding,
		// colours and bold face.
		if (convertView instanceof TextView) {
			header = (TextView) convertView;
		} else {
			// 8 dp in pixels; e.g. at density 2 pad is 16, giving padding 32 left, 16 right and 8
			// top and bottom.
			int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
			header = new TextView(ctx);
			header.setPadding(2 * pad, pad / 2, pad, pad / 2);
			header.setBackgroundColor(Color.rgb(90, 90, 90));
			header.setTextColor(Color.WHITE);
			header.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// The id is cast back to the first character; upper-casing uses the default locale.
		header.setText(String.valueOf((char) getHeaderId(position)).toUpperCase());
		return header;
	}
}
