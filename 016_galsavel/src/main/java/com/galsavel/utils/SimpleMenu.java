package com.galsavel.utils;

import java.util.Vector;

/**
 * Tracks a selected item in a tree of MenuItems. A null currentList stands for the top level, so
 * every list lookup falls back to items.
 */
public final class SimpleMenu {
	private Vector items = null;
	private MenuItem current = null;
	private Vector currentList;

	/** Selects a submenu. */
	public final void setCurrentMenu(int id, int position) {
		// Searches each top-level subtree in turn; if no item matches the id, the selection is
		// left unchanged.
		for (int i = 0; i < this.items.size(); i++) {
			MenuItem item;
			if ((item = ((MenuItem)this.items.elementAt(i)).getMenuWithIndex(id)) != null) {
				// The position is taken within the list that holds the matched item, not within
				// its children.
				if (item.parent == null) {
					this.currentList = this.items;
				} else {
					this.currentList = item.parent.subMenu;
				}
				this.current = (MenuItem) this.currentList.elementAt(position);
				return;
			}
		}
	}

	/** Adds a list of items to a specific level. */
	public final void addMenu(int level, int[] path, MenuItem[] items) {
		Vector list = null;
		MenuItem parent = null;

		// Collect items.
		if (path == null) {
			// A null path replaces the whole top level, discarding any earlier tree.
			this.items = new Vector(items.length);
			list = this.items;
		} else {
			list = this.items;
			for (int i = 0; i < path.length; i++) {
				// Children vectors are created on demand along the path. parent ends as the last
				// item on the path, or stays null at top level.
				if ((parent = (MenuItem) list.elementAt(path[i])).subMenu == null) {
					parent = (MenuItem) list.elementAt(path[i]);
					parent.subMenu = new Vector(items.length);
				}
				list = ((MenuItem) list.elementAt(path[i])).subMenu;
			}
		}

		// Save items.
		for (int i = 0; i < items.length; i++) {
			list.addElement(items[i]);
			items[i].parent = parent;
			// Every item added in one call gets the level as its id.
			items[i].menuIndex = level;
			// Keeps capacity equal to size, because down, up, getCurrentLength and describe read
			// capacity() as the item count.
			list.trimToSize();
		}

		// Adding items anywhere resets the selection to the first top-level item, while
		// currentList is left as it was.
		this.current = (MenuItem) this.items.elementAt(0);
	}

	/** Enters the current item's submenu, or advances its selection when it has none. */
	public final void select() {
		if (this.current.subMenu != null) {
			this.currentList = this.current.subMenu;
			this.current = (MenuItem) this.current.subMenu.elementAt(0);
		} else if (this.current != null) {
			current.toggleRight();
		}
	}

	/** Goes up one menu level. */
	public final void back(int position) {
		// Steps to the parent, then selects position among the parent's siblings. At top level
		// nothing changes.
		if (this.current.parent != null) {
			this.current = current.parent;

			if (this.current.parent != null) {
				this.currentList = this.current.parent.subMenu;
				this.current = (MenuItem) currentList.elementAt(position);
			} else {
				this.currentList = null;
				this.current = (MenuItem) items.elementAt(position);
			}
		}
	}

	/** Selects previous item in the menu. */
	public final void up() {
		Vector list = this.currentList;

		if (list == null) {
			list = items;
		}

		int position = list.indexOf(current) - 1;

		// Wraps around: with 5 items, previous from index 0 lands on index 4. If current is not in
		// the list, indexOf gives -1 and this wraps too.
		if (position < 0) {
			position = list.capacity() - 1;
		}

		this.current = (MenuItem) list.elementAt(position);
	}

	/** Selects next item in the menu. */
	public final void down() {
		Vector list = this.currentList;

		if (list == null) {
			list = items;
		}

		int position = list.indexOf(current) + 1;

		// With 5 items, next from index 4 wraps to 0.
		if (position >= list.capacity()) {
			position = 0;
		}

		this.current = (MenuItem) list.elementAt(position);
	}

	/** Advances the selection of the current item. */
	public final void right() {
		if (this.current != null) {
			current.toggleRight();
		}
	}

	/** Moves the selection of the current item back. */
	public final void left() {
		if (this.current != null) {
			current.toggleLeft();
		}
	}

	/** Gets the index of the current item in the current menu. */
	public final int getCurrentItem() {
		Vector list = this.currentList;

		if (list == null) {
			list = items;
		}

		// -1 when the current item is not in the current list.
		return list.indexOf(current);
	}

	/** Returns ID of the current item. */
	public final int getCurrentMenu() { 
		return this.current.menuIndex;
	}

	/** Returns how many items there are in the current menu level. */
	public final int getCurrentLength() {
		Vector list = this.currentList;

		if (list == null) {
			list = items;
		}

		return list.capacity();
	}

	/** Returns item at specific index in the current menu level. */
	public final MenuItem getItemAt(int index) {
		Vector list = this.currentList;

		if (list == null) {
			list = items;
		}

		return (MenuItem) list.elementAt(index);
	}

	/** Does the current item have no label? */
	public final boolean currentMenuIsEmpty() {
		return this.current.getCaption() == null;
	}

	/** Builds an indented text dump of the menu tree, marking the current item. */
	private String describe(Vector list, int depth) {
		// Each depth adds one space of indent, and the "--> " marker comes before the indent. Each
		// item's subtree follows it directly.
		String out = "";
		if (list != null) {
			for (int i = 0; i < list.capacity(); i++) {
				String indent = new String("");
				for (int p = 0; p < depth; p++) {
					indent = new StringBuffer().append(indent).append(" ").toString();
				}

				String marker = new String("");
				if (this.current == list.elementAt(i)) {
					marker = "--> ";
				}

				out = new StringBuffer().append(out).append(marker).append(indent).
																		 append(((MenuItem)list.elementAt(i)).getCaption()).
																		 append(" (").append(((MenuItem)list.elementAt(i)).getToggleString()).
																		 append(")\n").toString();
				out = new StringBuffer().append(out).append(describe(((MenuItem) list.elementAt(i)).subMenu, depth + 1)).toString();
			}
		}
		return out;
	}

	public final String toString() {
		return describe(this.items, 0);
	}
}
