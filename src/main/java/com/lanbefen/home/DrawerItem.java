/*
 * Holds one drawer entry's label and icon resource for CustomDrawerAdapter.
 */
package com.lanbefen.home;

/**
 * One entry of the left drawer: its label and icon. The title stays null for the drawer's entries,
 * which is what DrawerItemClickListener selects on.
 */
public class DrawerItem {

	private String itemName;
	private int imgResID;
	private String title;

	public DrawerItem(String itemName, int imgResID) {
		this.itemName = itemName;
		this.imgResID = imgResID;
	}

	public String getItemName() {
		return itemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	/**
	 * No constructor or setter here assigns title, so getTitle returns null for every instance.
	 */
	public String getTitle() {
		return title;
	}
}
