/*
 * Base for list views laid out inside a padded rectangle on a BaseScreen. setItems fixes the font,
 * item gaps and alignment, and derives how many rows fit and where the first row starts.
 * setWrappedText first breaks a string into lines with wrapText. scrollUp and scrollDown keep
 * scrollIndex between 0 and items.length - visibleCount. Subclasses supply key handling and
 * painting.
 */
package com.galsavel.utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollList {
	public final BaseScreen screen;
	public final int left;
	public final int top;
	public final int width;
	public final int height;
	public final int padLeft;
	public final int padRight;
	public final int padTop;
	public final int padBottom;
	private BitmapFont font;
	protected String[] items;
	protected int scrollIndex;
	protected int visibleCount;
	protected int itemGapTop;
	protected int itemGapBottom;
	protected boolean centerVertical;
	protected boolean centerHorizontal;
	protected int startX;
	protected int startY;

	public ScrollList(BaseScreen screen, int x, int y, int width, int height,
			int padLeft, int padTop, int padRight, int padBottom) {
		this.screen = screen;
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
		this.padLeft = padLeft;
		this.padTop = padTop;
		this.padRight = padRight;
		this.padBottom = padBottom;
	}

	protected final BitmapFont getFont() {
		if (this.font != null)
			return font;
		return BitmapFont.getDefault();
	}

	public void setItems(BitmapFont font, String[] items, int gapTop,
			int gapBottom, int gapLR, boolean centerVertical, boolean centerHorizontal) {
		this.font = font;
		this.items = items;
		itemGapTop = gapTop;
		itemGapBottom = gapBottom;
		this.centerVertical = centerVertical;
		this.centerHorizontal = centerHorizontal;
		scrollIndex = 0;
		// Rows that fit the inner height, capped by the item count: an inner height of 100 and
		// item height 12 give 8.
		visibleCount = Math.min((height - padTop - padBottom) / getItemHeight(),
				this.items.length);
		if (centerHorizontal)
			startX = left + padLeft + (width - padLeft - padRight) / 2;
		else
			startX = left + padLeft + gapLR;
		if (centerVertical)
			startY = top + padTop + (height - padTop - padBottom - visibleCount
					* getItemHeight()) / 2;
		else
			startY = top + padTop;
	}

	public final void setWrappedText(BitmapFont font, String text, int gapTop,
			int gapBottom, int gapLR, boolean centerVertical, boolean centerHorizontal) {
		// Usable width is the inner width less gapLR on each side.
		String[] lines = wrapText(text, width - padLeft - padRight - (gapLR << 1), font);
		setItems(font, lines, gapTop, gapBottom, gapLR, centerVertical, centerHorizontal);
	}

	// '|' forces a line break; words too long for a line are split with a dash
	public static final String[] wrapText(String text, int maxW,
			BitmapFont font) {
		if (text == null || font == null)
			return null;
		int lineW = 0;
		int lineStart = 0;
		int index = 0;
		int length = text.length();
		// maxW must be non-zero, since it divides this capacity estimate.
		Vector lineVector = new Vector(font.stringWidth(text) / maxW, 4);
		int lineCount = 0;
		while (index < length) {
			boolean hasDash = false;
			// Adds character widths until a '|' or until the width reaches maxW; the character
			// that overflows is counted but not kept.
			while (index < length && text.charAt(index) != '|'
					&& (lineW += font.charWidth(text.charAt(index))) < maxW) {
				index++;
			}
			int lineEnd = index;
			if (index < length) {
				if (text.charAt(index) != '|') {
					// Backs up to the last space or '/' not followed by punctuation, so a mark
					// such as ',' never starts the next line.
					while (index >= lineStart
							&& (!isWordSeparator(text.charAt(index)) || (index + 1 < length
									&& isPunctuation(text.charAt(index + 1))))) {
						index--;
					}
				}
				if (index >= lineStart) {
					// A space (or '|') is dropped from both lines; a '/' stays at the end of this
					// line.
					if (text.charAt(index) != '/') {
						lineEnd = index + 1;
					} else {
						lineEnd = ++index;
					}
				} else {
					// No break point: tries to split the word at least two characters before the
					// overflow, away from punctuation and separators, and adds a dash. If that
					// point reaches the line start, the line is cut at the overflowing character
					// instead.
					index = lineEnd;
					while (index >= lineStart
							&& (isPunctuation(text.charAt(index))
									|| isWordSeparator(text.charAt(index))
									|| (index + 1 < length
											&& (isPunctuation(text.charAt(index + 1))
													|| isWordSeparator(text.charAt(index + 1))))
									|| index > lineEnd - 2)) {
						index--;
					}
					if (index <= lineStart) {
						index = lineEnd;
					} else {
						lineEnd = index;
						hasDash = true;
					}
				}
			}
			// With 5-pixel characters and maxW 18, "AB CD" overflows at 'C', backs up to the
			// space, and gives "AB" then "CD".
			lineVector
					.addElement((lineStart == index ? "" : new StringBuffer()
							.append(text.substring(lineStart, index)).append(
									hasDash ? "-" : "").toString()));
			index = lineEnd;
			lineStart = lineEnd;
			lineW = 0;
		}
		String[] lines = new String[lineVector.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = (String) lineVector.elementAt(i);
		return lines;
	}

	private static final boolean isPunctuation(char ch) {
		char[] markers = { ':', '-', '=', '.', '#', ',', '!', '?', '»' };
		for (int i = 0; i < markers.length; i++) {
			if (ch == markers[i])
				return true;
		}
		return false;
	}

	private static final boolean isWordSeparator(char ch) {
		char[] markers = { ' ', '/' };
		for (int i = 0; i < markers.length; i++) {
			if (ch == markers[i])
				return true;
		}
		return false;
	}

	protected final int getItemHeight() {
		return font.getHeight() + itemGapTop + itemGapBottom;
	}

	protected void scrollUp() {
		scrollIndex--;
		if (scrollIndex < 0)
			scrollIndex = 0;
	}

	protected void scrollDown() {
		scrollIndex++;
		// Clamps so the last page stays full; with fewer items than rows the index stays 0.
		if (scrollIndex + visibleCount > items.length) {
			scrollIndex = items.length - visibleCount;
			if (scrollIndex < 0)
				scrollIndex = 0;
		}
	}

	protected final boolean canScrollUp() {
		return (scrollIndex > 0);
	}

	protected final boolean canScrollDown() {
		return (scrollIndex + visibleCount < items.length);
	}

	public abstract void handleKeyPress(int keyCode);

	public abstract void handleKeyRelease(int keyCode);

	public abstract void paint(Graphics graphics);
}
