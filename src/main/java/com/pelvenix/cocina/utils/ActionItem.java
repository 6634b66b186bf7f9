/*
 * A plain holder of a title and an icon drawable id, which QuickAction reads when it builds the
 * row for the item.
 */
package com.pelvenix.cocina.utils;

/**
 * One entry of a QuickAction: a title and an icon (a drawable resource).
 */
public class ActionItem {

	private String title;
	/**
	 * 0 until set; QuickAction passes it to setImageResource as it is.
	 */
	private int icon;

	public ActionItem(){
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
