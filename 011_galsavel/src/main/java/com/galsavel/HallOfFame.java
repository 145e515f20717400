/*
 * Keeps a three-entry ranking of match results in parallel arrays. It is loaded from the
 * "IdCricketHof" record store in the constructor and written back only by saveScores. qualifies
 * tests a result against third place, and insertEntry, which assumes the result qualifies, shifts
 * beaten entries down to make room. show loads the banner and icon sheet that paint uses, and
 * exitTo drops them again before switching screens. Scrolling works in pixels: firstItem holds a
 * pixel offset, not an item index.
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
    private Image bannerImage;
    private ImageUtil digitDisplay;
    /**
     * Parallel per-entry arrays with index 0 as first place; each entry is stored under record id
     * index+1.
     */
    private int[] playerIcons = new int[3];
    private int[] opponentIcons = new int[3];
    private int[] firstScores = new int[3];
    private int[] secondScores = new int[3];
    private int[] tiebreakKeys = new int[3];
    private int[] dates = new int[3];
    /**
     * True after resetScores, meaning the store holds no records yet, so the next save appends
     * instead of overwriting.
     */
    private boolean newRecords = false;
    private RecordStore store;
    Font labelFont;

    public HallOfFame(App app) {
        super(app);
        newRecords = false;
        loadScores();
        // The list area begins below the title line, at 6 plus one body-font line plus 4, and
        // always ends at y 183 whatever the body-font height is.
        bounds = new int[] { 4, 6 + getBodyFont().getHeight() + 4, 168, 181 - getBodyFont().getHeight() - 8 };
        lineSpacing = 2;
        // getFont(0, 0, 0) is the system face in plain style at medium size.
        labelFont = Font.getFont(0, 0, 0);
    }

    /**
     * Must run after show, which creates digitDisplay.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        drawBackground(graphics, true);
        if (bannerImage != null) {
            graphics.drawImage(bannerImage, 176, 208, 40);
        }
        drawTitle(graphics, GameText.texts[2]);
        graphics.setColor(16777215);
        graphics.setFont(labelFont);
        // Subtracting the pixel offset firstItem scrolls every row together, and the clip hides
        // anything outside the list area.
        int y = bounds[1] - firstItem;
        graphics.setClip(bounds[0] - 1, bounds[1], bounds[2] + 2, bounds[3]);
        for (int rank = 0; rank < 3; rank++) {
            int x = bounds[0];
            // Each entry takes two rows. The top row holds the rank, the player icon, the versus
            // label and the opponent icon; the second holds both scores centred under the icons,
            // with a dash under the label.
            BaseScreen.drawHighlightText(graphics, (rank + 1) + ".", false, x, y + digitDisplay.getFrameHeight() / 2 - labelFont.getHeight() / 2, 20, 16777215, 0);
            int nameX = x + (labelFont.stringWidth((rank + 1) + ".") + 2);
            digitDisplay.drawFrame(graphics, nameX, y, playerIcons[rank]);
            int x2 = nameX + digitDisplay.getFrameWidth();
            BaseScreen.drawHighlightText(graphics, "  " + GameText.texts[83] + "  ", false, x2, y + digitDisplay.getFrameHeight() / 2 - labelFont.getHeight() / 2, 20, 16777215, 0);
            int x3 = x2 + labelFont.stringWidth("  " + GameText.texts[83] + "  ");
            digitDisplay.drawFrame(graphics, x3, y, opponentIcons[rank]);
            // The score row starts two pixels below the icons.
            int rowY = y + (digitDisplay.getFrameHeight() + 2);
            int scoreX = bounds[0] + labelFont.stringWidth((rank + 1) + ".") + 2;
            BaseScreen.drawHighlightText(graphics, String.valueOf(firstScores[rank]), false, scoreX + digitDisplay.getFrameWidth() / 2, rowY, 17, 16777215, 0);
            int dashX = scoreX + digitDisplay.getFrameWidth();
            BaseScreen.drawHighlightText(graphics, "-", false, dashX + labelFont.stringWidth("  " + GameText.texts[83] + "  ") / 2, rowY, 17, 16777215, 0);
            int x4 = dashX + labelFont.stringWidth("  " + GameText.texts[83] + "  ");
            BaseScreen.drawHighlightText(graphics, String.valueOf(secondScores[rank]), false, x4 + digitDisplay.getFrameWidth() / 2, rowY, 17, 16777215, 0);
            // Each entry advances by icon height plus 2 plus a text line plus lineSpacing, the
            // same amount getContentHeight counts per entry.
            y = rowY + (labelFont.getHeight() + lineSpacing);
        }
        // The clip is reset so the arrows below the list area are drawn.
        graphics.setClip(0, 0, 176, 208);
        drawScrollArrows(graphics, 1, hasAbove(), hasMoreBelow());
    }

    /**
     * Replaces the item-based height with three fixed entries, each icon height plus 2 plus label
     * height plus lineSpacing.
     */
    public final int getContentHeight() {
        return 3 * (digitDisplay.getFrameHeight() + 2 + labelFont.getHeight() + lineSpacing);
    }

    /**
     * One sixth of the content, so two presses move one entry; for example, 120 pixels of content
     * gives steps of 20.
     */
    public final int getStepSize() {
        return getContentHeight() / 6;
    }

    /**
     * Same clamping as the base class but in pixels, so the viewport bottom firstItem + bounds[3]
     * never passes the content end. For example, with content 120, area 100, firstItem 10 and
     * delta 20, the sum 130 exceeds 120, so firstItem stops at 20.
     */
    public final void scrollBy(int delta) {
        if (canScroll()) {
            if (firstItem + bounds[3] + delta > getContentHeight()) {
                firstItem = getContentHeight() - bounds[3];
                return;
            }
            if (firstItem + delta < 0) {
                firstItem = 0;
                return;
            }
            firstItem += delta;
        }
    }

    public final boolean canScroll() {
        if (getContentHeight() > bounds[3]) {
            return true;
        }
        return false;
    }

    /**
     * True while content lies below the viewport; paint uses it for the down arrow.
     */
    public final boolean hasMoreBelow() {
        if (firstItem + bounds[3] < getContentHeight()) {
            return true;
        }
        return false;
    }

    public final boolean hasAbove() {
        if (firstItem > 0) {
            return true;
        }
        return false;
    }

    /**
     * Keys 50 and 56 are the numeric '2' and '8' codes. Together with 103 and 104 they scroll one
     * step up or down, and 106 leaves for screen 2.
     */
    public final void onKey(int key) {
        switch (key) {
            case 50, 103:
                scrollBy(-getStepSize());
                return;
            case 56, 104:
                scrollBy(getStepSize());
                return;
            case 106:
                exitTo(2);
                break;
        }
    }

    /**
     * Default table used when the store is empty: player icon 0, opponent icon 7, first scores 15,
     * 10 and 5 from (3 - index) * 10 / 2, second scores 0 and tiebreak key 4.
     */
    private void resetScores() {
        for (int index = 0; index < 3; index++) {
            playerIcons[index] = 0;
            opponentIcons[index] = 7;
            firstScores[index] = (3 - index) * 10 / 2;
            secondScores[index] = 0;
            tiebreakKeys[index] = 4;
            dates[index] = 0;
        }
        newRecords = true;
    }

    private void loadScores() {
        try {
            // The true argument creates the store if it is missing, so the first run finds it
            // empty and takes the defaults.
            store = RecordStore.openRecordStore("IdCricketHof", true);
            if (store.getNumRecords() == 0) {
                resetScores();
            } else {
                for (int index = 0; index < 3; index++) {
                    byte[] record;
                    // Each record holds six ints in field order. If a read fails partway, the
                    // fields already read keep their new values and the rest keep their old ones.
                    if ((record = store.getRecord(index + 1)) != null) {
                        try {
                            ByteArrayInputStream stream = new ByteArrayInputStream(record);
                            DataInputStream dataStream = new DataInputStream(stream);
                            playerIcons[index] = dataStream.readInt();
                            opponentIcons[index] = dataStream.readInt();
                            firstScores[index] = dataStream.readInt();
                            secondScores[index] = dataStream.readInt();
                            tiebreakKeys[index] = dataStream.readInt();
                            dates[index] = dataStream.readInt();
                            dataStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            closeStore();
        } catch (RecordStoreException e) {
            System.out.println("Error: Load TOP5");
            closeStore();
        }
    }

    /**
     * Does nothing when no store is open. Close errors are ignored, and an open store's reference
     * is always cleared.
     */
    private void closeStore() {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        store = null;
    }

    /**
     * Rewrites all three entries in the same six-int layout that loadScores reads.
     */
    public final void saveScores() {
        try {
            store = RecordStore.openRecordStore("IdCricketHof", true);
            for (int index = 0; index < 3; index++) {
                byte[] bytes;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataStream;
                    (dataStream = new DataOutputStream(stream)).writeInt(playerIcons[index]);
                    dataStream.writeInt(opponentIcons[index]);
                    dataStream.writeInt(firstScores[index]);
                    dataStream.writeInt(secondScores[index]);
                    dataStream.writeInt(tiebreakKeys[index]);
                    dataStream.writeInt(dates[index]);
                    bytes = stream.toByteArray();
                    dataStream.close();
                } catch (IOException e) {
                    System.out.println("IOEXception !!");
                    // A serialisation failure is rethrown as RecordStoreException so the outer
                    // handler logs it and closes the store, skipping the remaining entries.
                    throw new RecordStoreException();
                }
                // A freshly reset table has no records yet, so they are added instead of overwritten
                if (newRecords) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(index + 1, bytes, 0, bytes.length);
                }
            }
            // The records now exist with ids 1 to 3, so later saves overwrite them.
            newRecords = false;
            closeStore();
        } catch (RecordStoreException e) {
            System.out.println("Error: Save TOP5");
            closeStore();
        }
    }

    /**
     * A result counts only if it is a win, with score greater than other. It then beats the entry
     * if its score is higher than the entry's first score, or equal with a lower tiebreak key. For
     * example, against an entry of 10 with key 4, score 10, other 5 and key 3 beats it, while key
     * 4 does not.
     */
    private boolean beatsEntry(int index, int score, int other, int key) {
        if (score <= other) {
            return false;
        }
        if (score > firstScores[index]) {
            return true;
        }
        if (score == firstScores[index] && key < tiebreakKeys[index]) {
            return true;
        }
        return false;
    }

    /**
     * Compares only against third place, the weakest entry.
     */
    public final boolean qualifies(int score, int other, int key, int extra) {
        return beatsEntry(2, score, other, key);
    }

    /**
     * Starting at second place, moves each entry the result beats one place down, dropping the old
     * third. It then writes the result just below the first entry it does not beat, or in first
     * place. For example, first scores 15, 10 and 5 plus a win of 12 give 15, 12, 10.
     */
    public final void insertEntry(int player, int opponent, int first, int second, int tiebreak, int date) {
        int slot;
        for (slot = 1; slot >= 0 && beatsEntry(slot, first, second, tiebreak); slot--) {
            playerIcons[slot + 1] = playerIcons[slot];
            opponentIcons[slot + 1] = opponentIcons[slot];
            firstScores[slot + 1] = firstScores[slot];
            secondScores[slot + 1] = secondScores[slot];
            tiebreakKeys[slot + 1] = tiebreakKeys[slot];
            dates[slot + 1] = dates[slot];
        }
        if (slot < 2) {
            int target = slot + 1;
            playerIcons[target] = player;
            opponentIcons[target] = opponent;
            firstScores[target] = first;
            secondScores[target] = second;
            tiebreakKeys[target] = tiebreak;
            dates[target] = date;
        }
    }

    public final void update() {
    }

    /**
     * Resets to the top and loads what paint needs, yielding and pausing 20 ms between loads while
     * loading. The "fall" image is passed to setFrames with 9 for the icon frames.
     */
    public final void show() {
        firstItem = 0;
        bannerImage = ImageUtil.loadImage("hof");
        if (GameCanvas.isLoading()) {
            Thread.yield();
        }
        try {
            Thread.sleep(20L);
        } catch (Exception e) {
        }
        digitDisplay = new ImageUtil();
        if (GameCanvas.isLoading()) {
            Thread.yield();
        }
        try {
            Thread.sleep(20L);
        } catch (Exception e) {
        }
        digitDisplay.setFrames(ImageUtil.loadImage("fall"), 9);
        if (GameCanvas.isLoading()) {
            Thread.yield();
        }
        try {
            Thread.sleep(20L);
        } catch (Exception e) {
        }
        // The left soft key gets no label, and the right one shows text 27.
        app.softKeys.setLabels(null, GameText.texts[27]);
    }

    /**
     * Drops the image and store references and runs the collector before switching, so their
     * memory can be reclaimed before the next screen loads.
     */
    private void exitTo(int screen) {
        bannerImage = null;
        digitDisplay = null;
        closeStore();
        System.gc();
        app.showScreen(screen);
    }
}
