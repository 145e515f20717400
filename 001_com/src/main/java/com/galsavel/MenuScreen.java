/*
 * A three-row menu whose rows 1 and 2 are on/off settings stored in app.settings[1] and
 * app.settings[2]. Their labels are rebuilt on every paint from those values. Keys move the
 * selection with wraparound, toggle the selected setting or leave for another screen after saving
 * settings. onShow runs from the canvas loop and applies the sound setting after a key has marked
 * the menu dirty.
 */
package com.galsavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {
    private String title;
    boolean needsRedraw = false;

    public MenuScreen(App app) {
        super(app);
        this.items = new String[]{Language.texts[84], Language.texts[20], Language.texts[22]};
        this.title = Language.texts[1];
        this.rowGap = 0;
        // The list sits below the title and is then cut down to whole rows. For a title height of
        // 20 and an item height of 30, the height 232 gives 7 rows and becomes 210.
        this.bounds = new int[]{0, 4 + getTitleFont().getHeight() + 36, 240, 288 - (getTitleFont().getHeight()) - 36};
        this.visibleRows = bounds[3] / itemHeight();
        this.bounds[3] = this.visibleRows * itemHeight();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        drawBackground(g, false);
        drawHeader(g, title);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        for (int i = 0; i < items.length; i++) {
           // Row i reads app.settings[i], so the settings indexes must line up with the menu rows.
           switch (i + 0) {
					case 1:
						 this.items[i] = Language.texts[20] + " " +
							 (app.settings[i + 0]==1?Language.texts[7]:Language.texts[8]);
						break;
					case 2:
						this.items[i] = Language.texts[22] + " " +
							 (app.settings[i + 0]==1?Language.texts[7]:Language.texts[8]);
						break;
            }
        }

        try {
            drawItems(g, 3);
        }
        catch (Exception t) {
        }

        drawButtons(g, selectedIndex == 0 ? 0 : 2, false, false);
    }

    public final void handleKey(int keyCode) {
        int selection = selectedIndex;
        switch (keyCode) {
            case 101:
            case 102:
                // toggle the selected option between 0 and 1
                switch (selectedIndex + 0) {
                    case 1:
                        // -1 * (s - 1) swaps 0 and 1, but would turn 2 into -1. Clearing pauseFlag
                        // on the sound toggle lets onShow start the music again after a pause.
                        app.settings[1] = -1 * (app.settings[1] - 1);
                        GameCanvas.pauseFlag = false;
                        needsRedraw = true;
                        return;
                    case 2:
                        app.settings[2] = -1 * (app.settings[2] - 1);
                        needsRedraw = true;
                        return;
                    default:
                        needsRedraw = true;
                        return;
                }
            // Moving the selection also refreshes the corner labels: the left hint only appears on
            // row 0.
            case 103:
                selection--;
                if (selection < 0)
                    selection = items.length - 1;
                selectItem(selection);
                app.engine.setMessage(selectedIndex == 0 ? Language.texts[29] : null, Language.texts[27]);
                break;
            case 104:
                selection++;
                if (selection >= items.length)
                    selection = 0;
                selectItem(selection);
                app.engine.setMessage(selectedIndex == 0 ? Language.texts[29] : null, Language.texts[27]);
                break;
            case 105:
            case 107:
                // Only row 0 leads to screen 20; on the toggle rows these keys do nothing.
                if (selectedIndex == 0)
                    restartAt(20);
                break;
            case 106:
                restartAt(2);
                break;
        }
        needsRedraw = true;
    }

    public final void init() {
        app.engine.setMessage(selectedIndex == 0 ? Language.texts[29] : null, Language.texts[27]);
    }

    /**
     * Called on each loop tick, but it acts only after a key set needsRedraw. musicStarted keeps
     * sound 2 from being restarted on every pass.
     */
    public final void onShow() {
        if (needsRedraw) {
            if (app.settings[1] == 0) {
                SoundPlayer.setEnabled(false);
                app.musicStarted = false;
            }
            else {
                SoundPlayer.setEnabled(true);
                if (!app.musicStarted && !GameCanvas.pauseFlag) {
                    app.musicStarted = true;
                    SoundPlayer.playSound(2);
                }
            }
            needsRedraw = false;
        }
    }

    /**
     * Settings are saved before the screen change, so the toggles persist.
     */
    private void restartAt(int value) {
        app.saveSettings();
        System.gc();
        app.changeScreen(value);
    }
}
