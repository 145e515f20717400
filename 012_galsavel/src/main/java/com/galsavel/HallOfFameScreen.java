/*
 * Keeps a three-entry hall of fame in the record store "IdCricketHof", one record per rank holding
 * six big-endian ints: score, wickets, minRuns, maxRuns, balls and extras. The constructor loads
 * the table and falls back to defaults when the store is empty. qualifies and insertScore rank a
 * new result, and saveScores writes the table back, adding records to a fresh store and
 * overwriting ids 1 to 3 otherwise. activate loads the images and digit font that paint and the
 * scroll arithmetic need, so it must run before either; exitToMenu releases them and shows screen
 * 2.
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

public final class HallOfFameScreen extends ListScreen {
    private Image background;
    private ImageFont scoreDigits;
    /**
     * Parallel arrays indexed by rank, 0 being the top; index i is one table entry and the record
     * with id i + 1.
     */
    private int[] scores = new int[3];
    private int[] wickets = new int[3];
    private int[] minRuns = new int[3];
    private int[] maxRuns = new int[3];
    private int[] balls = new int[3];
    private int[] extras = new int[3];
    /**
     * True after resetScores, meaning the store has no records yet; saveScores then adds records
     * instead of setting them, and clears it once every record is written.
     */
    private boolean isNewStore = false;
    /**
     * Left open after a load from an empty store until the next save; closeStore closes it and
     * sets it to null.
     */
    private RecordStore store;
    Font font;

    public HallOfFameScreen(App app) {
        super(app);
        isNewStore = false;
        loadScores();
        // List area: x 4, top just below the title band (37 px plus title font height plus 1),
        // width screen minus 8, and the rest of the body height below that.
        bounds = new int[]{
            4, 37 + getTitleFont().getHeight() + 1,
            Layout.screenWidth - 8,
            Layout.bodyHeight - 37 - getTitleFont().getHeight() - 2
        };
        itemSpacing = 2;
        font = Font.getFont(0, 0, 0);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        drawBackground(g, true);
        if (background != null) g.drawImage(background, Layout.screenWidth, Layout.screenHeight,
            Graphics.RIGHT | Graphics.BOTTOM);
        drawTitle(g, Strings.texts[2]);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        // firstVisible is a pixel offset here, not an item index, so subtracting it scrolls the
        // whole table; the clip hides rows pushed outside the area.
        int y = bounds[1] - firstVisible;
        g.setClip(bounds[0] - 1, bounds[1], bounds[2] + 2, bounds[3]);
        for (int i = 0; i < 3; i++) {
            // Centres the text label vertically on the taller digit row.
            int textY = y + scoreDigits.getDigitHeight() / 2 - font.getHeight() / 2;
            int labelX = bounds[0];
            ListScreen.drawOutlinedText(g, (i + 1) + ".", false, labelX, textY,
                Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            // The score starts 2 px after the rank label, and the wickets start one digit width
            // plus the padded separator width further on.
            int x = labelX + (2 + font.stringWidth((i + 1) + "."));
            scoreDigits.drawNumber(g, x, y, scores[i]);
            x += scoreDigits.getDigitWidth();
            ListScreen.drawOutlinedText(g, "  " + Strings.texts[83] + "  ", false, x,
                y + scoreDigits.getDigitHeight() / 2 - font.getHeight() / 2,
                Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            x += font.stringWidth("  " + Strings.texts[83] + "  ");
            scoreDigits.drawNumber(g, x, y, wickets[i]);
            y += scoreDigits.getDigitHeight() + 2;
            x = bounds[0] + font.stringWidth((i + 1) + ".") + 2;
            // Second row of the entry: minRuns and maxRuns centred under the score and wickets
            // columns, with a dash between them.
            ListScreen.drawOutlinedText(g, String.valueOf(minRuns[i]), false,
                x + scoreDigits.getDigitWidth() / 2, y,
                Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            x += scoreDigits.getDigitWidth();
            ListScreen.drawOutlinedText(g, "-", false,
                x + font.stringWidth("  " + Strings.texts[83] + "  ") / 2, y,
                Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            x += font.stringWidth("  " + Strings.texts[83] + "  ");
            ListScreen.drawOutlinedText(g, String.valueOf(maxRuns[i]), false,
                x + scoreDigits.getDigitWidth() / 2, y,
                Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            // Each entry advances digitHeight + 2 + font height + itemSpacing, matching the
            // per-entry term in contentHeight.
            y += font.getHeight() + itemSpacing;
        }
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        drawSoftKeys(g, 1, canScrollUp(), canScrollDown());
    }

    public final int contentHeight() {
        // Needs scoreDigits, so it works only after activate; with 16 px digits, a 12 px font and
        // spacing 2, each entry is 32 px and the table 96 px.
        return 3 * (scoreDigits.getDigitHeight() + 2 + font.getHeight() + itemSpacing);
    }

    public final int itemHeight() {
        // One scroll step is a sixth of the table, half an entry, so two presses move one entry.
        return contentHeight() / 6;
    }

    public final void scrollBy(int delta) {
        if (!isScrollable()) return;
        // Clamps the offset to 0..contentHeight - bounds[3]: with content 96, visible 80 and
        // offset 10, a step of +16 gives 106 > 96, so the offset becomes 16.
        if (firstVisible + bounds[3] + delta > contentHeight()) {
            firstVisible = contentHeight() - bounds[3];
        } else if (firstVisible + delta < 0) {
            firstVisible = 0;
        } else {
            firstVisible += delta;
        }
    }

    public final boolean isScrollable() {
        return contentHeight() > bounds[3];
    }

    public final boolean canScrollDown() {
        return firstVisible + bounds[3] < contentHeight();
    }

    public final boolean canScrollUp() {
        return firstVisible > 0;
    }

    public final void handleKey(int key) {
        // 50 and 56 are the raw codes of the 2 and 8 keys (Canvas.KEY_NUM2, KEY_NUM8), which
        // arrive unchanged when the key map has no entry for them; 103 and 104 scroll the same
        // way, and 106 leaves to screen 2.
        switch (key) {
            case 50:
            case 103:
                scrollBy(-itemHeight());
                break;
            case 56:
            case 104:
                scrollBy(itemHeight());
                break;
            case 106:
                exitToMenu(2);
                break;
        }
    }

    private void resetScores() {
        for (int i = 0; i < 3; i++) {
            scores[i] = 0;
            wickets[i] = 7;
            // Default minimum runs fall with rank: (3 - i) * 10 / 2 gives 15, 10 and 5.
            minRuns[i] = (3 - i) * 10 / 2;
            maxRuns[i] = 0;
            balls[i] = 4;
            extras[i] = 0;
        }
        isNewStore = true;
    }

    public final void loadScores() {
        try {
            store = RecordStore.openRecordStore("IdCricketHof", true);
            // An empty store gets the defaults and stays open for the next save.
            if (store.getNumRecords() == 0) {
                resetScores();
            } else {
                for (int i = 0; i < 3; i++) {
                    byte[] record = store.getRecord(i + 1);
                    // A record with no data leaves that rank's current values in place.
                    if (record == null) continue;
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(record);
                        DataInputStream dis = new DataInputStream(bais);
                        // A record shorter than 24 bytes ends reading with an IOException, keeping
                        // the fields already read.
                        scores[i] = dis.readInt();
                        wickets[i] = dis.readInt();
                        minRuns[i] = dis.readInt();
                        maxRuns[i] = dis.readInt();
                        balls[i] = dis.readInt();
                        extras[i] = dis.readInt();
                        dis.close();
                    } catch (IOException ex) {}
                }
                closeStore();
            }
        } catch (RecordStoreException ex) {
            System.out.println("Error: Load TOP5");
        }
    }

    public final void closeStore() {
        if (store == null) return;
        try { store.closeRecordStore(); } catch (RecordStoreException ex) {}
        store = null;
    }

    public final void saveScores() {
        try {
            // Reopens the store, because a load with records and every save close it.
            if (store == null) store = RecordStore.openRecordStore("IdCricketHof", true);
            for (int idx = 0; idx < 3; idx++) {
                byte[] buf;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeInt(scores[idx]);
                    dos.writeInt(wickets[idx]);
                    dos.writeInt(minRuns[idx]);
                    dos.writeInt(maxRuns[idx]);
                    dos.writeInt(balls[idx]);
                    dos.writeInt(extras[idx]);
                    buf = baos.toByteArray();
                    dos.close();
                } catch (IOException ex) {
                    System.out.println("IOEXception !!");
                    // Turns the stream failure into a RecordStoreException so the outer handler
                    // reports it and closes the store.
                    throw new RecordStoreException();
                }
                // A freshly created store has no records yet, so they must be added
                if (isNewStore) {
                    // A fresh store numbers added records from 1 upward, so adding in rank order
                    // gives ids 1 to 3, which loadScores and setRecord rely on.
                    store.addRecord(buf, 0, buf.length);
                } else {
                    store.setRecord(idx + 1, buf, 0, buf.length);
                }
            }
            // Cleared only after all three records are written; on failure it stays set.
            isNewStore = false;
            closeStore();
        } catch (RecordStoreException ex) {
            System.out.println("Error: Save TOP5");
            closeStore();
        }
    }

    public final boolean isHigherScore(int index, int myMin, int myMax, int myBalls, int myExtras) {
        // A result counts only when myMin exceeds myMax; then a larger minRuns ranks higher, and
        // equal minRuns is decided by fewer balls. Example: against minRuns 10 and balls 4, a
        // result of 12 over 3 in 4 balls wins, 10 over 3 in 3 balls wins, and 10 over 3 in 4 balls
        // loses.
        if (myMin <= myMax) return false;
        if (myMin > minRuns[index]) return true;
        if (myMin != minRuns[index]) return false;
        if (myBalls < balls[index]) return true;
        return false;
    }

    public final boolean qualifies(int myMin, int myMax, int myBalls, int myExtras) {
        // Beating the last rank is enough to enter the table.
        return isHigherScore(2, myMin, myMax, myBalls, myExtras);
    }

    public final void insertScore(int s, int w, int myMin, int myMax, int myBalls, int myExtras) {
        int i;
        // Shift lower-ranked entries down to make room
        for (i = 1; i >= 0 && isHigherScore(i, myMin, myMax, myBalls, myExtras); i--) {
            int j = i + 1;
            scores[j] = scores[i];
            wickets[j] = wickets[i];
            minRuns[j] = minRuns[i];
            maxRuns[j] = maxRuns[i];
            balls[j] = balls[i];
            extras[j] = extras[i];
        }
        // i ends at -1, 0 or 1, so the result always lands at i + 1: beating ranks 1 and 0 puts it
        // at 0, beating only 1 puts it at 1, and beating neither puts it at 2 without comparing
        // against rank 2, so call qualifies first.
        if (i < 2) {
            int j = i + 1;
            scores[j] = s;
            wickets[j] = w;
            minRuns[j] = myMin;
            maxRuns[j] = myMax;
            balls[j] = myBalls;
            extras[j] = myExtras;
        }
    }

    public final void update() {}

    public final void activate() {
        firstVisible = 0;
        background = ImageFont.loadImage("hof");
        // Each load is followed by a 20 ms sleep, with a yield first while paused, letting other
        // threads such as the canvas loop run between the image loads.
        if (GameCanvas.isPaused()) Thread.yield();
        try { Thread.sleep(20); } catch (Exception ex) {}
        scoreDigits = new ImageFont();
        if (GameCanvas.isPaused()) Thread.yield();
        try { Thread.sleep(20); } catch (Exception ex) {}
        scoreDigits.setSheet(ImageFont.loadImage("fall"), 9);
        if (GameCanvas.isPaused()) Thread.yield();
        try { Thread.sleep(20); } catch (Exception ex) {}
        // Left soft key blank and the right one labelled with text 27.
        app.canvas.setSoftKeyLabels(null, Strings.texts[27]);
    }

    private void exitToMenu(int key) {
        // Drops both images and closes the store before collecting garbage, freeing memory for the
        // next screen; activate must run again before this screen paints or scrolls.
        background = null;
        scoreDigits = null;
        closeStore();
        System.gc();
        app.showScreen(key);
    }
}
