/*
 * Shared drawing and list-navigation support for the game's 208×208-pixel screens. Subclasses
 * implement paint, load and handleKey and build on these helpers; HallOfFame's paint, for example,
 * calls drawHeader for the background, animated banner and footer, then drawTitle, its own layout,
 * and drawDecor for the scroll arrows. A list is described by items, the pixel rectangle bounds,
 * selected, and scrollOffset/visibleRows counted in rows, which ensureVisible, scroll and the
 * canScroll queries keep in step. Static helpers draw outlined or shadowed text, wrap text into
 * lines and animate a splash.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements Screen {
	protected App app;
	private Font smallFont;
	private Font titleFont;
	private Font bodyFont;
	private Font listFont;
	/**
	 * Horizontal banner offset, recomputed from the clock on every drawHeader call and shared by
	 * all screens because it is static; it runs from 0 down towards minus twice the banner width.
	 */
	public static int frame = 0;
	/**
	 * When set, drawItems shifts rows right according to cursor, lower rows more, so rows can
	 * slide in as cursor counts down.
	 */
	protected boolean indented = false;
	protected String[] items;
	protected int selected = 0;
	/**
	 * List area as {x, y, width, height} in pixels; it must be set before drawItems, canScroll or
	 * scroll run, since they index it.
	 */
	public int[] bounds;
	protected int cursor;
	protected int rowGap;
	/**
	 * Index of the first drawn row here; HallOfFame reuses it as a pixel offset.
	 */
	public int scrollOffset;
	public int visibleRows;
	public boolean dirty;

	BaseScreen(App app) {
		this.app = app;
		// Size 0 is the MIDP SIZE_MEDIUM constant and 16 is SIZE_LARGE.
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 16);
		bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 16);
		listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 16);
	}

	protected final void drawHeader(Graphics g, boolean isDark) {
		g.setClip(0, 0, 208, 208);
		g.setColor(31955);
		g.fillRect(0, 0, 208, 42);
		g.setColor(13296109);
		g.fillRect(0, 42 + app.bannerImage.getHeight(), 208,
				166);

		// scrolling offset of the banner strip, derived from the clock
		frame = -1
				* (int) (System.currentTimeMillis()
						% (80 * app.bannerImage.getWidth() * 2) * app.bannerImage.getWidth() * 2L)
				/ (80 * app.bannerImage.getWidth() * 2);

		// With w the banner width and t = now mod 160·w, frame is −(t·2w)/(160w), about −t/80, so
		// the banner moves one pixel every 160 ms and wraps after 160·w ms; e.g. w = 100 and t =
		// 8000 give frame −100, drawing copies at x −50 and 50. The second copy, one width to the
		// right, fills the gap the first leaves.
		g.drawImage(app.bannerImage, frame / 2, 42, 20);
		g.drawImage(app.bannerImage, frame / 2 + app.bannerImage.getWidth(),
				42, 20);
		// Subclass hook painted over the banner but under the footer and corner images.
		drawOverlay(g);
		if (isDark) {
			g.drawImage(app.footerImage, 0, 208, 36);
		} else {
			// Any failure drawing the alternate footer is swallowed so the corner image is still
			// drawn.
			try {
				g.drawImage(app.altFooterImage, 0, 208, 36);
			} catch (Throwable _ex) {
			}
		}

		g.drawImage(app.cornerImage, 208, 208, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Height is measured with the font current on entry, before switching to the list font.
	 * Example: a font 14 px tall and 3 lines give i = 48 and j = 80, so the box starts at y 76, is
	 * 64 px tall, and the first line sits at y 87.
	 */
	public void drawMessageBox(Graphics graphics, Vector vector) {
		int i = (graphics.getFont().getHeight() + 2) * vector.size();
		int j = 104 - i / 2;
		graphics.setColor(0);
		graphics.fillRect(15, j - 4,
				178, i + 8 + 8);
		graphics.setColor(0xffffff);
		graphics.drawRect(15, j - 4,
				178, i + 8 + 8);
		graphics.setFont(getListFont());
		j += 4;
		for (int k = 0; k < vector.size(); k++) {
			graphics.drawString((String) vector.elementAt(k), 104, j + 3, Graphics.TOP | Graphics.HCENTER);
			j += graphics.getFont().getHeight() + 2;
		}
	}

	/**
	 * The i argument is a Graphics anchor: RIGHT puts the x origin at the right edge of bounds,
	 * HCENTER at its middle, and VCENTER centres the whole block when it fits without scrolling
	 * and is then swapped for TOP, because drawString does not accept VCENTER.
	 */
	public final void drawItems(Graphics graphics, int i) {
		int j = 0;
		graphics.setFont(Font.getFont(0,0,0));
		int k = bounds[1];
		int l = bounds[0];
		if ((i & 8) == 8) {
			l = bounds[0] + bounds[2];
		} else if ((i & 1) == 1) {
			l = bounds[0] + bounds[2] / 2;
		}
		if ((i & 2) == 2) {
			if (!canScroll())
				k += bounds[3] / 2 - contentHeight() / 2;
			i = (i & -3) | 0x10;
		}
		for (int i1 = scrollOffset; i1 < scrollOffset + visibleRows && i1 < items.length; i1++) {
			if (indented) {
				// j drops by 3 per row counted from the bottom; e.g. cursor 6 with 3 items gives j
				// 0, 3, 6, and with bounds[0] = 4 each unit moves the row 206/3 px, so j = 3
				// pushes it 206 px right.
				j = cursor - 3 * (items.length - 1 - i1);
				if (j < 0)
					j = 0;
			}
			// No row is highlighted while cursor is above 0.
			drawOutlinedTextWhite(graphics, items[i1], cursor <= 0 && selected == i1, l + j * (208 - bounds[0] + 2) / 3, k, i);
			k += rowHeight();
		}
	}

	public int contentHeight() {
		// The gap after the last row is not counted.
		return items.length * rowHeight() - rowGap;
	}

	public int rowHeight() {
		return bodyFont.getHeight() + rowGap;
	}

	/**
	 * Selects row i and scrolls so that, where possible, one row stays visible above and below it;
	 * e.g. visibleRows 4, offset 0 and i = 3 give offset min(1, items.length − 4).
	 */
	public final void ensureVisible(int i) {
		if (scrollOffset + visibleRows <= i + 1)
			scrollOffset = Math.min(i + 2 - visibleRows, items.length - visibleRows);
		if (i - 1 < scrollOffset)
			scrollOffset = Math.max(i - 1, 0);
		selected = i;
	}

	/**
	 * Moves by d rows, clamped to 0..items.length − visibleRows; does nothing while the content
	 * fits in bounds[3] pixels.
	 */
	public void scroll(int d) {
		if (canScroll())
			if (scrollOffset + visibleRows + d > items.length)
				scrollOffset = items.length - visibleRows;
			else if (scrollOffset + d < 0)
				scrollOffset = 0;
			else scrollOffset += d;
	}

	public boolean canScroll() {
		return contentHeight() > bounds[3];
	}

	public boolean canScrollDown() {
		return scrollOffset + visibleRows < items.length;
	}

	public boolean canScrollUp() {
		return scrollOffset > 0;
	}

	public void drawOverlay(Graphics g) {
	}

	public abstract void paint(Graphics g);

	public void onShow() {
	}

	public abstract void load();

	public abstract void handleKey(int keyCode);

	public final Font getTitleFont() {
		return titleFont;
	}

	public final Font getSmallFont() {
		return smallFont;
	}

	public final Font getListFont() {
		return listFont;
	}

	public void onKeyHeld(int keyCode) {
	}

	/**
	 * Restores the caller's font so the title font does not leak into later text.
	 */
	public final void drawTitle(Graphics g, String s) {
		Font font = g.getFont();
		g.setFont(titleFont);
		drawOutlinedText(g, s, false, 104, 6, Graphics.HCENTER | Graphics.TOP, 0x00f4bd46, 0);
		g.setFont(font);
	}

	/**
	 * Shadow in colour l goes one pixel down-right, then the text in colour i1 on top.
	 */
	public final void drawShadowedText(Graphics g, String s, int i, int j, int k, int l, int i1) {
		g.setColor(l);
		g.drawString(s, i + 1, j + 1, k);
		g.setColor(i1);
		g.drawString(s, i, j, k);
	}

	/**
	 * Type 1 draws arrow frames 0 and 1 meeting at x 104, each only when its flag is set; type 2
	 * centres the bottom icon at (104, 198); other types draw nothing.
	 */
	public final void drawDecor(Graphics g, int type, boolean left, boolean right) {
		switch (type) {
		case 1:
			if (left)
				app.arrows.drawFrame(g, 104 - app.arrows.getFrameWidth(0), 187 + app.arrows.getFrameHeight(0) / 2, 0);
			if (right)
				app.arrows.drawFrame(g, 104, 187 + app.arrows.getFrameHeight(1) / 2, 1);
			break;

		case 2:
			g.drawImage(app.bottomIcon, 104, 198, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}

	/**
	 * Four diagonal one-pixel copies form the outline before the main text is drawn over them;
	 * highlight swaps both colours for a red outline and white text.
	 */
	public static final void drawOutlinedText(Graphics g, String text, boolean highlight, int x, int y, int anchor, int color,
			int shadowColor) {
		int n=0;
		if (highlight) {
			g.setColor(255, 0, 0);
		} else {
			g.setColor(shadowColor);
		}
		g.drawString(text, x- 1, y - 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);

		if (highlight) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(color);
		}
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Splits s into lines narrower than i pixels, with '|' forcing a break; j marks the line
	 * start, k scans, l is where the next line begins and i1 is the running width. Null text or
	 * font gives an empty vector. Each line costs a 20 ms sleep, with a yield first while paused.
	 */
	public static final Vector wrapText(String s, Font font, int i) {
		if (s == null || font == null) {
			return new Vector();
		}
		int j = 0;
		int k = 0;
		int l = 0;
		int i1 = 0;
		int j1 = s.length();
		Vector vector = new Vector(font.stringWidth(s)
				/ i, 4);
		while (k < j1) {
			while (k < j1) {
				if (s.charAt(k) == '|') {
					break;
				}
				i1 += font.charWidth(s.charAt(k));
				if (i1 >= i) {
					break;
				}
				k++;
			}
			// Example with 6 px characters, i = 40 and "hello world": the scan stops at 'w' (width
			// 42), backs up to the space at 5, so "hello" is added and the next line starts at 6.
			l = k;
			if (k < j1) {
				if (s.charAt(k) != '|') {
					// back up to a separator that is not followed by punctuation
					while (k >= j
							&& (!isSeparator(s.charAt(k))
									|| k + 1 < j1 && isPunctuation(s.charAt(k + 1))))
						k--;
				}
				if (k >= j) {
					// A space is left off both lines while a '/' stays at the end of this one; a
					// '|' also lands here and is skipped.
					if (s.charAt(k) != '/')
						l = k + 1;
					else {
						k++;
						l = k;
					}
				} else {
					// no separator on this line: break inside the word
					for (k = l; k >= j
							&& (k > l - 2
									|| isPunctuation(s.charAt(k))
									|| isSeparator(s.charAt(k))
									|| isPunctuation(s.charAt(k + 1))
									|| isSeparator(s.charAt(k + 1))); k--) {
					}
					// The in-word break backs up at least two characters and away from punctuation
					// or separators; reaching the line start instead breaks at the overflow point.
					if (k <= j)
						k = l;
					else
						l = k;
				}
			}
			vector
					.addElement(j == k ? "" : s.substring(j, k));
			k = l;
			j = l;
			i1 = 0;
			if (MainCanvas.isPaused()) {
				Thread.yield();
			}
			try
			{
				Thread.sleep(20L);
			}
			catch (Exception ex)
			{
			}
		}
		return vector;
	}

	/**
	 * Characters a line may not start with after a break, so wrapText won't split just before
	 * them.
	 */
	private static boolean isPunctuation(char c) {
		char ac[] = {
				':', '-', '=', '.', '#', ',', '!', '?', '\273' };
		for (int i = 0; i < ac.length; i++) {
			if (c == ac[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Break points for wrapText.
	 */
	private static boolean isSeparator(char c) {
		char ac[] = { ' ', '/' };
		for (int i = 0; i < ac.length; i++) {
			if (c == ac[i]) {
				return true;
			}
		}
		return false;
	}

	public static final void drawOutlinedTextWhite(Graphics g, String text, boolean highlight, int x, int y, int anchor) {
		drawOutlinedText(g, text, highlight, x, y, anchor, 0x00000000, 0x00ffffff);
	}

	/**
	 * l is the start time in ms: image1 appears after 500 ms, image2 replaces it after 900 ms,
	 * then image slides through GameData.slideOffsets over 1000 ms from 1300 ms; passing 0 shows
	 * the final state at once. x = 80 + offset·128/10000, e.g. offset 5000 gives 144; before 1300
	 * ms i is negative and image is skipped.
	 */
	public static final void drawSplash(Graphics graphics, Image image, Image image1, Image image2, long l) {
		if (l + 500L < System.currentTimeMillis()) {
			if (l + 500L + 400L < System
					.currentTimeMillis()) {
				graphics.drawImage(image2, 104, 0, Graphics.HCENTER
						| Graphics.TOP);
			} else {
				graphics.drawImage(image1, 104, 0, Graphics.HCENTER
						| Graphics.TOP);
			}
		}
		int i = 0;
		if (l == 0L) {
			i = GameData.slideOffsets.length - 1;
		} else {
			i = (int) ((System.currentTimeMillis() - l - 500L - 800L)
					* (long) GameData.slideOffsets.length / 1000L);
			if (i >= GameData.slideOffsets.length) {
				i = GameData.slideOffsets.length - 1;
			}
		}
		if (i >= 0) {
			graphics.drawImage(image, 80 + (GameData.slideOffsets[i] * 128)
					/ 10000, 16, Graphics.LEFT | Graphics.TOP);
		}
	}
}
