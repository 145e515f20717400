/*
 * Shows a three-item settings list. Item 0 opens screen state 20, and items 1 and 2 flip
 * app.settings[1] (sound) and app.settings[2] between 0 and 1. Each paint rebuilds the labels of
 * items 1 and 2 from the current values. Flipping sound sets pendingSave, which blocks keys until
 * update has applied the change to SoundPlayer after the next paint. Leaving through openScreen
 * saves both record stores before the screen is replaced.
 */
package com.galsavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Settings and preferences screen.
 * Shows toggle options.
 */
public final class SettingsScreen extends ListScreen {

    // =========================================================================
    // Private fields
    // =========================================================================

    private String title;
    /**
     * Set by the sound toggle; while true, every key is ignored until update has applied the new
     * sound state.
     */
    boolean pendingSave = false;
    /**
     * Set by each paint and cleared by the sound toggle, so update waits until the new label has
     * been drawn.
     */
    boolean shown = false;

    // =========================================================================
    // Constructor
    // =========================================================================

    public SettingsScreen(App app) {
        super(app);

        // Items 1 and 2 share their index with app.settings, which paint relies on to read each
        // value.
        items = new String[]{
                Strings.texts[84],
                Strings.texts[20], // Sound toggle
                Strings.texts[22]
        };

        title = Strings.texts[1];

        // Configure ListScreen for Settings style
        itemSpacing = 3;
        // The list starts below the title font height plus 41 pixels, and its height is trimmed to
        // whole rows.
        bounds = new int[]{
                0,
                4 + getTitleFont().getHeight() + 37,
                Layout.screenWidth - 0,
                Layout.contentHeight - 4 - getTitleFont().getHeight() - 37
        };
        visibleCount = bounds[3] / itemHeight();
        bounds[3] = visibleCount * itemHeight();
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    public final void paint(Graphics g) {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        drawBackground(g, false);
        drawTitle(g, title);

        // Update option labels with current settings
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(f);

        // Item 0 keeps its fixed text; the two switch labels add texts[7] when the value is 1 and
        // texts[8] otherwise.
        for (int i = 0; i < items.length; ++i) {
            switch (i + 0) {
                case 1: {
                    items[i] = Strings.texts[20] + " " + (app.settings[i + 0] == 1 ? Strings.texts[7] : Strings.texts[8]);
                    break;
                }
                case 2: {
                    items[i] = Strings.texts[22] + " " + (app.settings[i + 0] == 1 ? Strings.texts[7] : Strings.texts[8]);
                    break;
                }
            }
        }

        try {
            drawItems(g, 3);
        } catch (Exception ignored) {
        }

        // Soft key style 0 is used only on item 0, the one item that opens a screen.
        drawSoftKeys(g, selectedIndex == 0 ? 0 : 2, false, false);

        shown = true;
    }

    // =========================================================================
    // Input handling
    // =========================================================================

    public final void handleKey(int key) {
        if (pendingSave) return;
        int sel = selectedIndex;

        switch (key) {
            case 103: {
                sel--;
                if (sel < 0) sel = items.length - 1;
                setSelectedIndex(sel);
                // The left soft key is labelled only on item 0, since only that item responds to
                // keys 105 and 107.
                app.canvas.setSoftKeyLabels(selectedIndex == 0 ? Strings.texts[29] : null, Strings.texts[27]);
                break;
            }
            case 104: {
                sel++;
                if (sel >= items.length) sel = 0;
                setSelectedIndex(sel);
                app.canvas.setSoftKeyLabels(selectedIndex == 0 ? Strings.texts[29] : null, Strings.texts[27]);
                break;
            }
            case 101:
            case 102: {
                switch (selectedIndex + 0) {
                    case 1: {
                        // Toggle sound
                        app.settings[1] *= -1;
                        app.settings[1] += 1;
                        // hideRequested is cleared because update and App both skip the sound
                        // while it is set.
                        GameCanvas.hideRequested = false;
                        pendingSave = true;
                        shown = false;
                        break;
                    }
                    case 2: {
                        // This switch only changes the stored value; it is written out when the
                        // screen is left.
                        app.settings[2] *= -1;
                        app.settings[2] += 1;
                        break;
                    }
                }
                break;
            }
            case 106: {
                // Back to the main menu
                openScreen(2);
                break;
            }
            case 105:
            case 107: {
                // Only the first item opens a screen of its own
                if (selectedIndex == 0) {
                    openScreen(20);
                }
                break;
            }
        }
    }

    public final void activate() {
        app.canvas.setSoftKeyLabels(selectedIndex == 0 ? Strings.texts[29] : null, Strings.texts[27]);
    }

    // =========================================================================
    // Update
    // =========================================================================

    public final void update() {
        if (!pendingSave) return;
        if (!shown) return;
        // Runs once per sound toggle, after the redraw: switching off disables sound and resets
        // soundPlayed, and switching on enables it and plays sound 2 if it hasn't played yet.
        pendingSave = false;
        if (app.settings[1] == 0) {
            SoundPlayer.setEnabled(false);
            app.soundPlayed = false;
        } else {
            SoundPlayer.setEnabled(true);
            if (!app.soundPlayed && !GameCanvas.hideRequested) {
                app.soundPlayed = true;
                SoundPlayer.play2(2);
            }
        }
    }

    // =========================================================================
    // Private methods
    // =========================================================================

    private void openScreen(int state) {
        // Saving comes first so the toggled values are stored before showScreen discards this
        // screen.
        app.saveRecords();
        System.gc();
        app.showScreen(state);
    }
}
