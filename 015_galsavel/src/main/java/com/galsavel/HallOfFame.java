/*
 * Keeps and shows a three-entry best-results table held in a record store. The constructor calls
 * loadScores, which fills six parallel arrays from records 1–3 or, when the store is empty, from
 * defaults; insertScore ranks a new entry in memory, and saveScores writes the arrays back, adding
 * records on the first save and overwriting records 1–3 afterwards. load must run before paint,
 * because it creates the digits sprite that paint and contentHeight read. Scrolling here is in
 * pixels: scroll and the scroll queries override BaseScreen's row-based versions.
 */
package com.galsavel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HallOfFame extends BaseScreen {

	private Image hofImage;
	private Sprite digits;
	/**
	 * Index i of each array belongs to rank i + 1; slot 0 is best.
	 */
	private int[] scores=new int[3];
	private int[] wickets=new int[3];
	private int[] highValue=new int[3];
	private int[] lowValue=new int[3];
	private int[] tiebreak=new int[3];
	private int[] flags=new int[3];
	/**
	 * True while the store holds no records, so saveScores must add rather than replace them.
	 */
	private boolean needsInsert=false;
	private RecordStore recordStore;

	Font font;

	public HallOfFame(App app) {
		super(app);
		needsInsert=false;
		loadScores();
		// List area below the title, in the {x, y, width, height} order BaseScreen expects.
		bounds=new int[]{4, 6 + getTitleFont().getHeight() + 4, 200, 181 - getTitleFont().getHeight() - 8};
		rowGap=2;
		font=Font.getFont(0,0,0);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 208, 208);
		drawHeader(g, true);

		if (hofImage != null)
			g.drawImage(hofImage, 208, 208, Graphics.BOTTOM | Graphics.RIGHT);

		drawTitle(g, Strings.text[2]);

		g.setColor(0x00ffffff);
		g.setFont(font);

		// scrollOffset is in pixels on this screen.
		int y = bounds[1] - scrollOffset;
		g.setClip(bounds[0] - 1, bounds[1], bounds[2] + 2, bounds[3]);

		for (int i = 0; i < 3; i++) {
			int x = bounds[0];
			// Each entry takes two lines: rank, scores[i] digits, the separator text and
			// wickets[i] digits, then highValue and lowValue centred under those digit columns
			// with a dash between; the stored value selects the digits frame.
			drawOutlinedText(g, "" + (i + 1) + ".", false, x, y + digits.getHeight() / 2 - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP, 0x00ffffff, 0);
			x += font.stringWidth("" + (i + 1) + ".") + 2;
			digits.drawFrame(g, x, y, scores[i]);
			x += digits.getWidth();
			drawOutlinedText(g, "  " + Strings.text[83] + "  ", false, x, y + digits.getHeight() / 2 - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP, 0x00ffffff, 0);
			x += font.stringWidth("  " + Strings.text[83] + "  ");
			digits.drawFrame(g, x, y, wickets[i]);
			y += digits.getHeight() + 2;
			x = bounds[0] + font.stringWidth("" + (i + 1) + ".") + 2;
			drawOutlinedText(g, "" + highValue[i], false, x + digits.getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP, 0x00ffffff, 0);
			x += digits.getWidth();
			drawOutlinedText(g, "-", false, x + font.stringWidth("  " + Strings.text[83] + "  ") / 2, y, Graphics.HCENTER | Graphics.TOP, 0x00ffffff, 0);
			x += font.stringWidth("  " + Strings.text[83] + "  ");
			drawOutlinedText(g, "" + lowValue[i], false, x + digits.getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP, 0x00ffffff, 0);
			y += font.getHeight() + rowGap;
		}

		// Full-screen clip again so the arrows outside the list area are drawn.
		g.setClip(0, 0, 208, 208);
		drawDecor(g, 1, canScrollUp(), canScrollDown());
	}

	/**
	 * Each entry is one digit line plus one text line; e.g. digit height 20, font height 14 and
	 * gap 2 give 3 × 38 = 114.
	 */
	public final int contentHeight() {
		return 3 * (digits.getHeight() + 2 + font.getHeight() + rowGap);
	}

	public final int rowHeight() {
		// Half an entry, so one key press scrolls one displayed line; 114 gives 19.
		return contentHeight() / 6;
	}

	/**
	 * Clamps scrollOffset to 0..contentHeight − bounds[3] pixels.
	 */
	public final void scroll(int d) {
		if (canScroll())
			if (scrollOffset + bounds[3] + d > contentHeight())
				scrollOffset = contentHeight() - bounds[3];
			else if (scrollOffset + d < 0)
				scrollOffset = 0;
			else
				scrollOffset += d;
	}

	public final boolean canScroll() {
		return contentHeight() > bounds[3];
	}

	public final boolean canScrollDown() {
		return scrollOffset + bounds[3] < contentHeight();
	}

	public final boolean canScrollUp() {
		return scrollOffset > 0;
	}

	/**
	 * 50 and 56 are the '2' and '8' number keys; each scrolls by rowHeight.
	 */
	public final void handleKey(int keyCode) {
		if (keyCode == -50)
			return;
		switch (keyCode) {
		case 50:
		case 103:
			scroll(-rowHeight());
			break;
		case 56:
		case 104:
			scroll(rowHeight());
			break;

		case 106:
			exit(2);
			break;
		}
	}

	/**
	 * highValue becomes 15, 10, 5, so the defaults are already ordered best first.
	 */
	private void resetScores() {
		for (int i = 0; i < 3; i++) {
			scores[i] = 0;
			wickets[i] = 7;
			highValue[i] = 10 * (3 - i) / 2;
			lowValue[i] = 0;
			tiebreak[i] = 4;
			flags[i] = 0;
		}
		needsInsert = true;
	}

	public final void loadScores() {
		try {
			// Created if missing; defaults for an empty store are written only by a later
			// saveScores.
			recordStore = RecordStore.openRecordStore("IdCricketHof", true);
			int cnt = recordStore.getNumRecords();
			byte[] buf;
			if (cnt == 0)
				resetScores();
			else {
				for (int i = 0; i < 3; i++) {
					// Record IDs start at 1, matching the order saveScores adds them; the six ints
					// are read in the order saveScores writes them, and a read error leaves that
					// entry with the values it had.
					if ((buf = recordStore.getRecord(i + 1)) != null)
						try {
							ByteArrayInputStream bis = new ByteArrayInputStream(buf);
							DataInputStream dis = new DataInputStream(bis);
							scores[i] = dis.readInt();
							wickets[i] = dis.readInt();
							highValue[i] = dis.readInt();
							lowValue[i] = dis.readInt();
							tiebreak[i] = dis.readInt();
							flags[i] = dis.readInt();
							dis.close();
						} catch (IOException _ex) {
						}
				}
				// closeStore nulls the field, so the call in finally then does nothing.
				closeStore();
			}
		} catch (RecordStoreException _ex) {
			System.out.println("Error: Load TOP5");
		} finally {
			closeStore();
		}
	}

	public final void closeStore() {
		if (recordStore == null)
			return;
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException _ex) {
		}
		recordStore = null;
	}

	public final void saveScores() {
		try {
			recordStore = RecordStore.openRecordStore("IdCricketHof", true);
			for (int i = 0; i < 3; i++) {
				byte[] buf;
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bos);
					dos.writeInt(scores[i]);
					dos.writeInt(wickets[i]);
					dos.writeInt(highValue[i]);
					dos.writeInt(lowValue[i]);
					dos.writeInt(tiebreak[i]);
					dos.writeInt(flags[i]);
					buf = bos.toByteArray();
					dos.close();
				} catch (IOException _ex) {
					System.out.println("IOEXception !!");
					// Turning the stream error into a store error skips the remaining entries and
					// leaves needsInsert set.
					throw new RecordStoreException();
				}
				if (needsInsert)
					recordStore.addRecord(buf, 0, buf.length);
				else
					recordStore.setRecord(i + 1, buf, 0, buf.length);
			}

			needsInsert = false;
			closeStore();
		} catch (RecordStoreException _ex) {
			System.out.println("Error: Save TOP5");
			closeStore();
		}
	}

	/**
	 * Compares against slot i: false unless score exceeds wickets, true when score beats
	 * highValue[i], and on a tie the lower highVal beats tiebreak[i].
	 */
	public final boolean isBetterThan(int i, int score, int wickets,
			int highVal, int flags) {
		if (score <= wickets)
			return false;
		if (score > highValue[i])
			return true;
		else return (score == highValue[i] && highVal < tiebreak[i]);

	}

	public final boolean qualifies(int score, int wickets, int highVal,
			int flags) {
		// Slot 2 is the lowest, so beating it is enough to enter the table.
		return isBetterThan(2, score, wickets, highVal, flags);
	}

	/**
	 * Starting at slot 1, each slot the entry beats is shifted down one, dropping the old slot 2,
	 * and the entry goes just below the first slot it does not beat. Ranking uses highVal against
	 * highValue and tiebreak against tiebreak. E.g. highValue 15, 10, 5 and highVal 12 give 15,
	 * 12, 10. Slot 2 is written even when not beaten, so qualifies decides entry; changes stay in
	 * memory until saveScores.
	 */
	public final void insertScore(int score, int wickets, int highVal,
			int lowVal, int tiebreak, int flags) {
		int i;
		for (i = 1; i >= 0 && isBetterThan(i, highVal, lowVal, tiebreak, flags); i--) {
			scores[i+1] = scores[i];
			this.wickets[i + 1] = this.wickets[i];
			highValue[i+1] = highValue[i];
			lowValue[i+1] = lowValue[i];
			this.tiebreak[i+1] = this.tiebreak[i];
			this.flags[i+1] = this.flags[i];
		}

		if (i < 2) {
			scores[i+1] = score;
			this.wickets[i + 1] = wickets;
			highValue[i+1] = highVal;
			lowValue[i+1] = lowVal;
			this.tiebreak[i + 1] = tiebreak;
			this.flags[i + 1] = flags;
		}
	}

	public final void onShow() {
	}

	/**
	 * Loads images one at a time with 20 ms pauses, yielding while paused; digits must exist
	 * before paint or contentHeight run.
	 */
	public final void load() {
		scrollOffset = 0;
		hofImage = Sprite.loadImage( "hof");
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
		digits = new Sprite();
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
		digits.setImage(Sprite.loadImage( "fall"), 9);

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

		app.softKeys.setLabels(null, Strings.text[27]);
	}

	/**
	 * Drops image references and closes the store before switching to screen scene.
	 */
	private void exit(int scene) {
		hofImage = null;
		digits = null;
		closeStore();
		System.gc();
		app.showScreen(scene);
	}
}
