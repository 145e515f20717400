package com.galsavel.utils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text drawing shared by all screens, with two MIDP system fonts: 0 small
 * (GCanvas.FONT_SMALL) and 1 big (GCanvas.FONT_BIG). y is always the top of the text row.
 * Alignment values: 0 or 1 left edge at x, 2 right edge at x, 4 centred on x.
 */
public class GladFont {

	private static Font[] fonts;
	private static int currentFont;
	private static Graphics graphics;

	/**
	 * Must run once before any text is measured or drawn.
	 */
	public static void loadFont() {
		fonts = new Font[2];
		fonts[GCanvas.FONT_SMALL] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fonts[GCanvas.FONT_BIG] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		currentFont = GCanvas.FONT_SMALL;
	}

	public static void setFont(int font) {
		currentFont = font;
	}

	public static void setGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Line advance of the current font.
	 */
	public static int getRowHeight() {
		return fonts[currentFont].getHeight();
	}

	public static int getStringWidth(String s) {
		return fonts[currentFont].stringWidth(s);
	}

	public static void drawString(String s, int x, int y) {
		drawString(s, x, y, 0);
	}

	public static void drawString(String s, int x, int y, int align) {
		int anchor = Graphics.TOP | Graphics.LEFT;
		if (align == 2) {
			anchor = Graphics.TOP | Graphics.RIGHT;
		} else if (align == 4) {
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		graphics.setFont(fonts[currentFont]);
		graphics.setColor(GCanvas.COLOR_FONT);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * One line per row height, starting with the top of the first row at y.
	 */
	public static void drawLines(String[] lines, int x, int y) {
		drawLines(lines, x, y, 0);
	}

	public static void drawLines(String[] lines, int x, int y, int align) {
		for (int i = 0; i < lines.length; i++) {
			drawString(lines[i], x, y + i * getRowHeight(), align);
		}
	}

	/**
	 * Breaks the text at each '\n' and between words where a line would get wider than maxWidth
	 * in the current font. A word wider than maxWidth keeps a line of its own. Never returns null;
	 * "" gives one empty line, and "\n\n" leaves an empty line between the paragraphs.
	 */
	public static String[] getLineArray(String text, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		int end;
		do {
			end = text.indexOf('\n', start);
			String paragraph = (end == -1) ? text.substring(start) : text.substring(start, end);
			String line = "";
			int pos = 0;
			do {
				int space = paragraph.indexOf(' ', pos);
				if (space == -1) {
					space = paragraph.length();
				}
				String word = paragraph.substring(pos, space);
				String longer = (pos == 0) ? word : line + " " + word;
				if (pos > 0 && getStringWidth(longer) > maxWidth) {
					lines.addElement(line);
					line = word;
				} else {
					line = longer;
				}
				pos = space + 1;
			} while (pos <= paragraph.length());
			lines.addElement(line);
			start = end + 1;
		} while (end != -1);

		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}
}
