/*
 * Feeds a list view with one row per string in arrayStrings, each inflated from the same layout
 * and drawn in a bold typeface. A string of exactly one character is a header row (view type 1)
 * that never shows a tick. Longer strings are type 2 rows whose tick shows only when their
 * position equals selected. Callers set the list and the selected position through the setters,
 * and the list view then asks getCount and getView to draw the rows.
 */
package com.pelvenix.cocina.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.cocina.R;

import java.util.ArrayList;

public class AddRecetaAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Starts empty so getCount returns 0 before setArrayStrings is called; setting null also
	 * yields 0.
	 */
	private ArrayList<String> arrayStrings= new ArrayList<String>();
	private Typeface helveticaBold;
	/**
	 * Position of the ticked row, or null for none; the boxed type lets null mean no selection.
	 */
	private Integer selected;

	public AddRecetaAdapter(Context c) {
		super();
		helveticaBold = Typeface.createFromAsset(c.getAssets(), "HelveticaNeueBold.ttf");
		ctx = c;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	@Override
	public int getCount() {
		if(arrayStrings!=null)
			return arrayStrings.size();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Example: "A" gives type 1 and "Pasta" gives type 2; an empty string has length 0, so it is
	 * also type 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if (this.arrayStrings!=null){
			if(this.arrayStrings.get(position).length()==1) {
				return 1;
			}
			else {
				return 2;
			}
		}
		else {
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cellstringaddrecetalayout, null);
			
		    holder.nombre = (TextView) convertView.findViewById(R.id.buscar_list_label);
		    holder.tick = (ImageView) convertView.findViewById(R.id.buscar_list_check);
		    holder.cell = (FrameLayout) convertView.findViewById(R.id.frameLayout1);
		    
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nombre.setText(arrayStrings.get(position));
		
		// header
		switch (type){
		case 1:
			// A header cannot stay selected: if selected points at a one-character row, drawing
			// that row clears it, so getSelected returns null afterwards.
			if (this.selected!=null && this.selected==position) {
				this.selected = null;
			}
			
			holder.tick.setVisibility(View.GONE);
			break;
		case 2:
			if (this.selected != null && position == this.selected ) {
				holder.tick.setVisibility(View.VISIBLE);
			}
			else {
				holder.tick.setVisibility(View.GONE);
			}
			break;
		}
		
		holder.nombre.setTypeface(helveticaBold);
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView nombre;
		ImageView tick;
		FrameLayout cell;
	}
	
	public  ArrayList<String> getArrayStrings() {
		return arrayStrings;
	}
	public  void setArrayStrings(ArrayList<String> arrayStrings) {
		this.arrayStrings = arrayStrings;
	}
	public Integer getSelected() {
		return this.selected;
	}
	public void setSelected(Integer selected) {
		this.selected = selected;
	}

}
