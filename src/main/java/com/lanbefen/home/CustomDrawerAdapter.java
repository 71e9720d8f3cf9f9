/*
 * Fills drawer rows with each DrawerItem's name and icon. It inflates the row layout given to the
 * constructor only when the list offers no recycled view.
 */
package com.lanbefen.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrira.superrecharge.R;

import java.util.List;

/**
 * Draws the drawer entries in the row layout it is given.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * This is the row layout getView inflates; it must contain drawer_itemName, drawer_icon and
	 * leftIcon, or findViewById returns null for them.
	 */
	private final int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
		}
		DrawerItem dItem = getItem(position);
		((TextView) view.findViewById(R.id.drawer_itemName)).setText(dItem.getItemName());
		((ImageView) view.findViewById(R.id.drawer_icon)).setImageResource(dItem.getImgResID());
		// This is set on every call, for recycled and new rows alike, so a reused row never shows
		// the left icon.
		view.findViewById(R.id.leftIcon).setVisibility(View.INVISIBLE);
		return view;
	}
}
