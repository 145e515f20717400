/*
 * Menu entry with a caption, an optional ring of toggle captions cycled by toggleRight and
 * toggleLeft, and tree links (a subMenu Vector of MenuItems and a parent) that getMenuWithIndex
 * searches by menuIndex.
 */
package com.galsavel.utils;

import java.util.Vector;

public class MenuItem {

	private String caption;
	private String[] toggleStrings;
	private int toggleIndex;
	public int menuIndex;
	public Vector subMenu;
	public MenuItem parent;

	public MenuItem(String caption, String[] toggleCaptions) {
		this.caption = caption;
		toggleStrings = toggleCaptions;
		toggleIndex = 0;
		subMenu = null;
	}

	public void setParent(MenuItem parent) {
		this.parent = parent;
	}

	public void setToggleIndex(int toggleIndex) {
		this.toggleIndex = toggleIndex;
	}

	public int getToggleIndex() {
		return toggleIndex;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Returns "" with no caption; otherwise the caption, followed by a space and the current
	 * toggle caption if that is not empty.
	 */
	public String getText() {

		if (caption == null)
			return "";
		else {
			String toggle = getToggleString();
			if (toggle.equals(""))
				return caption;
			else
				return caption + " " +getToggleString();
		}
	}

	public String getToggleString() {
		if (toggleStrings == null)
			return "";
		else
			return toggleStrings[toggleIndex];
	}

	public String getToggleString(int index) {
		if (toggleStrings == null)
			return "";
		else
			return toggleStrings[index];
	}

	/**
	 * Wraps around: with three toggles, index 2 becomes 0; toggleLeft turns 0 into 2.
	 */
	public void toggleRight() {
		if (toggleStrings != null) {
			toggleIndex++;
			if (toggleIndex >= toggleStrings.length)
				toggleIndex = 0;
		}
	}

	public void toggleLeft() {
		if (toggleStrings != null) {
			toggleIndex--;
			if (toggleIndex < 0)
				toggleIndex = toggleStrings.length - 1;
		}
	}

	public int getToggleLength() {
		return (toggleStrings == null ? 0 : toggleStrings.length);
	}

	/**
	 * Depth-first search: this item first, then each submenu in Vector order. Returns the first
	 * match, or null.
	 */
	public MenuItem getMenuWithIndex(int index) {

		if (menuIndex == index) {
			return this;
		}
		else if (subMenu != null) {
			// rekursive Verarbeitung aller Submenus
			for (int i=0; i<subMenu.size(); i++) {				
				MenuItem m = ((MenuItem)subMenu.elementAt(i)).getMenuWithIndex(index);
				if (m != null)
					return m;
			}
		}

		return null;

	}
}
