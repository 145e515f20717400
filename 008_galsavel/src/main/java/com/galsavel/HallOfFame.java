/*
 * Keeps and shows a three-place table of best results, with the rows ranked from index 0 down.
 * Each row has two sprite-frame indices plus four numbers, and all six are stored in the record
 * store "IdCricketHof" as one record per row. The constructor loads the table, or fills default
 * rows when the store is empty. insertRecord changes only memory, and saveRecords writes the rows
 * back, appending on first use and overwriting records 1 to 3 later. onEnter loads the images that
 * paint needs, and exitTo drops them before the app switches screens.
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

    private Image      background;
    private Sprite     animation;
    Font               font;

    /**
     * Six parallel arrays, one entry per table row; index 0 is the top row, as ranked by beats.
     */
    private int[]      scoresA   = new int[3];
    private int[]      scoresB   = new int[3];
    private int[]      runs      = new int[3];
    private int[]      wickets   = new int[3];
    private int[]      overs     = new int[3];
    private int[]      extras    = new int[3];

    /**
     * True when the store holds no records yet, so saveRecords must append with addRecord instead
     * of overwriting records 1 to 3.
     */
    private boolean    recordsUnsaved = false;
    private RecordStore recordStore;

    // ── Constructor ──────────────────────────────────────────────────────────

    public HallOfFame(App app) {
        super(app);
        recordsUnsaved = false;
        loadRecords();
        // Bounds are x, y, width, height of the scrolling area, placed below the title with a
        // 4-pixel gap.
        bounds   = new int[]{4,
                              6 + getTitleFont().getHeight() + 4,
                              344,
                              368 - getTitleFont().getHeight() - 8};
        padding  = 2;
        font     = Font.getFont(0, 0, 0);
    }

    // ── Paint ─────────────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        g.setClip(0, 0, 352, 416);
        drawBackground(g, true);

        // Anchor 40 is BOTTOM|RIGHT, so the image's bottom-right corner sits at the screen's
        // bottom-right corner.
        if (background != null)
            g.drawImage(background, 352, 416, 40);

        drawTitle(g, Strings.texts[2]);

        g.setColor(0xFFFFFF);
        g.setFont(font);

        // Content is shifted up by firstVisible pixels, and the clip below hides whatever scrolls
        // outside the bounds.
        int y = bounds[1] - firstVisible;
        g.setClip(bounds[0] - 0 - 1, bounds[1], bounds[2] + 2, bounds[3]);

        for (int i = 0; i < 3; i++) {
            int x = bounds[0];
            BaseScreen.drawOutlinedText(g, (i + 1) + ".", false, x,
                y + animation.getMaxHeight() / 2 - font.getHeight() / 2, 20, 0xFFFFFF, 0x000000);
            x += (font.stringWidth((i + 1) + ".") + 2);

            // The stored scoresA value is used as the sprite frame index, so it must be a valid
            // frame of the "fall" sheet.
            animation.paintFrameAt(g, x, y, scoresA[i]);
            x += animation.getMaxWidth();

            BaseScreen.drawOutlinedText(g, "  " + Strings.texts[83] + "  ", false, x,
                y + animation.getMaxHeight() / 2 - font.getHeight() / 2, 20, 0xFFFFFF, 0x000000);
            x += font.stringWidth("  " + Strings.texts[83] + "  ");

            animation.paintFrameAt(g, x, y, scoresB[i]);

            // The second line of each row sits under the sprites: runs is centred under the first
            // sprite, a dash under the separator text, and wickets under the second sprite.
            y += (animation.getMaxHeight() + 2);
            x  = bounds[0] + font.stringWidth((i + 1) + ".") + 2;

            // Anchor 17 is TOP|HCENTER, so each number is centred on the x given.
            BaseScreen.drawOutlinedText(g, String.valueOf(runs[i])   , false,
                x + animation.getMaxWidth() / 2, y, 17, 0xFFFFFF, 0x000000);
            x += animation.getMaxWidth();
            BaseScreen.drawOutlinedText(g, "-"                       , false,
                x + font.stringWidth("  " + Strings.texts[83] + "  ") / 2, y, 17, 0xFFFFFF, 0x000000);
            x += font.stringWidth("  " + Strings.texts[83] + "  ");
            BaseScreen.drawOutlinedText(g, String.valueOf(wickets[i]), false,
                x + animation.getMaxWidth() / 2, y, 17, 0xFFFFFF, 0x000000);

            y += (font.getHeight() + padding);
        }

        // The full-screen clip is restored so the scroll icons outside the bounds can be drawn.
        g.setClip(0, 0, 352, 416);
        drawIcons(g, 1, canScrollUp(), canScrollDown());
    }

    // ── Layout / scroll ───────────────────────────────────────────────────────

    public final int contentHeight() {
        // Must match paint's per-row advance: sprite height plus 2, then font height plus padding,
        // for each of the three rows.
        return 3 * (animation.getMaxHeight() + 2 + font.getHeight() + padding);
    }

    public final int itemHeight() {
        // One sixth of the content, which is half a table row, is the scroll step per key press.
        return contentHeight() / 6;
    }

    public final void scrollBy(int delta) {
        if (!needsScroll())
            return;
        // Clamps to the ends: with content 300, a view of 200, firstVisible 80 and delta 50, 330
        // is over 300, so firstVisible becomes 100; with firstVisible 20 and delta -50 it becomes
        // 0.
        if (firstVisible + bounds[3] + delta > contentHeight())
            firstVisible = contentHeight() - bounds[3];
        else if (firstVisible + delta < 0)
            firstVisible = 0;
        else
            firstVisible += delta;
    }

    public final boolean needsScroll() {
        return contentHeight() > bounds[3];
    }

    public final boolean canScrollDown() {
        return firstVisible + bounds[3] >= contentHeight() ? false : true;
    }

    public final boolean canScrollUp() {
        return firstVisible > 0;
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    public final void onKey(int key) {
        switch (key) {
            // 50 and 56 are the MIDP key codes for the '2' and '8' number keys, handled the same
            // as 103 and 104.
            case 50:
            case 103:
                scrollBy(-itemHeight());
                break;
            case 56:
            case 104:
                scrollBy(itemHeight());
                break;
            case 106:
                // Leaves for screen 2, releasing the images and the store first.
                exitTo(2);
                break;
            default:
                break;
        }
    }

    // ── Records / RMS ─────────────────────────────────────────────────────────

    private void resetRecords() {
        for (int i = 0; i < 3; i++) {
            scoresA[i] = 0;
            scoresB[i] = 7;
            // Default runs fall down the table as 15, 10, 5, so the defaults are already in rank
            // order.
            runs[i]    = ((3 - i) * 10) / 2;
            wickets[i] = 0;
            overs[i]   = 4;
            extras[i]  = 0;
        }
        // The store was empty, so the first save must append the records instead of overwriting
        // them.
        recordsUnsaved = true;
    }

    private void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("IdCricketHof", true);
            if (recordStore.getNumRecords() == 0) {
                resetRecords();
            } else {
                for (int i = 0; i < 3; i++) {
                    // Record IDs start at 1, so table row i is stored as record i + 1.
                    byte[] rec = recordStore.getRecord(i + 1);
                    // An empty record leaves that row at its current in-memory values, which start
                    // at zero.
                    if (rec == null)
                        continue;
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                        DataInputStream dais      = new DataInputStream(bais);
                        scoresA[i] = dais.readInt();
                        scoresB[i] = dais.readInt();
                        runs[i]    = dais.readInt();
                        wickets[i] = dais.readInt();
                        overs[i]   = dais.readInt();
                        extras[i]  = dais.readInt();
                        dais.close();
                    } catch (IOException ioex) { }
                }
            }
            // The store is not kept open; saveRecords opens it again for each save.
            closeRecordStore();
        } catch (RecordStoreException rsex) {
            System.out.println("Error: Load TOP5");
            closeRecordStore();
        }
    }

    private void closeRecordStore() {
        if (recordStore == null)
            return;
        try { recordStore.closeRecordStore(); } catch (RecordStoreException ex) { }
        recordStore = null;
    }

    public final void saveRecords() {
        try {
            recordStore = RecordStore.openRecordStore("IdCricketHof", true);
            for (int i = 0; i < 3; i++) {
                byte[] rec;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream daos      = new DataOutputStream(baos);
                    daos.writeInt(scoresA[i]);
                    daos.writeInt(scoresB[i]);
                    daos.writeInt(runs[i]);
                    daos.writeInt(wickets[i]);
                    daos.writeInt(overs[i]);
                    daos.writeInt(extras[i]);
                    rec = baos.toByteArray();
                    daos.close();
                } catch (IOException ioex) {
                    System.out.println("IOEXception !!");
                    // Turns the stream error into a RecordStoreException so the outer handler
                    // prints the message and closes the store.
                    throw new RecordStoreException();
                }
                // Appending three times on an empty store gives IDs 1 to 3, the same IDs that
                // loadRecords and later saves use.
                if (recordsUnsaved)
                    recordStore.addRecord(rec, 0, rec.length);
                else
                    recordStore.setRecord(i + 1, rec, 0, rec.length);
            }
            recordsUnsaved = false;
            closeRecordStore();
        } catch (RecordStoreException rsex) {
            System.out.println("Error: Save TOP5");
            closeRecordStore();
        }
    }

    // ── Score qualification ───────────────────────────────────────────────────

    private boolean beats(int slot, int runs_, int wickets_, int overs_) {
        // A result needs more runs than wickets to count at all. It then beats a row with more
        // runs, or with equal runs in fewer overs.
        if (runs_ <= wickets_)
            return false;
        if (runs_ > this.runs[slot])
            return true;
        if (runs_ == this.runs[slot] && overs_ < this.overs[slot])
            return true;
        return false;
    }

    public final boolean qualifies(int runs_, int wickets_, int overs_, int extras_) {
        // Slot 2 is the lowest row, so beating it is enough to enter the table.
        return beats(2, runs_, wickets_, overs_);
    }

    public final void insertRecord(int scoreA, int scoreB, int runs_, int wickets_, int overs_, int extras_) {
        int slot;
        // Walks upward from slot 1, shifting each beaten row down one place. With runs 15, 10, 5
        // and a new 12, slot 1 shifts to slot 2, slot 0 is not beaten, and the loop stops with
        // slot 0. The new row is then written at slot 1, giving 15, 12, 10. Slot 2 itself is never
        // compared here; qualifies makes that check.
        for (slot = 1; slot >= 0 && beats(slot, runs_, wickets_, overs_); slot--) {
            scoresA[slot + 1] = scoresA[slot];
            scoresB[slot + 1] = scoresB[slot];
            runs[slot + 1]    = runs[slot];
            wickets[slot + 1] = wickets[slot];
            overs[slot + 1]   = overs[slot];
            extras[slot + 1]  = extras[slot];
        }
        // The slot ends at 1, 0 or -1, so the new row lands in slot+1: 2, 1 or 0.
        if (slot < 2) {
            int i = slot + 1;
            scoresA[i] = scoreA;
            scoresB[i] = scoreB;
            runs[i]    = runs_;
            wickets[i] = wickets_;
            overs[i]   = overs_;
            extras[i]  = extras_;
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public final void update() { }

    public final void onEnter() {
        firstVisible = 0;

        background = Sprite.loadImage("hof");
        // Between image loads the thread yields while paused and then sleeps 20 ms, giving the
        // loop and paint threads time to run during loading.
        if (MainCanvas.isPaused())
            Thread.yield();
        try { Thread.sleep(20L); } catch (Exception ex) { }

        animation = new Sprite();
        if (MainCanvas.isPaused())
            Thread.yield();
        try { Thread.sleep(20L); } catch (Exception ex) { }

        animation.setSheet(Sprite.loadImage("fall"), 9);
        if (MainCanvas.isPaused())
            Thread.yield();
        try { Thread.sleep(20L); } catch (Exception ex) { }

        // The left soft-key label is cleared and the right one is set to text 27.
        app.screenHost.setMessages(null, Strings.texts[27]);
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    private void exitTo(int screen) {
        // The images are dropped before System.gc so their memory can be reclaimed before the next
        // screen loads its own.
        background = null;
        animation  = null;
        closeRecordStore();
        System.gc();
        app.switchScreen(screen);
    }
}
