/*
 * Shows the list of available languages under a title and switches the whole program to the chosen
 * language. A confirm on a language other than the current one starts a background thread that
 * loads the language, refreshes the title, saved choice, level and score board names, and restores
 * the soft keys. Up and down keys wrap around the list, and back switches to screen 6. While the
 * loading flag is set, render draws only a message box with a progress bar fed by
 * Language.loadProgress.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends BaseScreen {
    private String title;
    boolean loading = false;
    Vector items2;

    public TitleScreen(GameController gameController) {
        super(gameController);
        this.items = Language.langNames;
        this.title = Language.strings[84];
        this.selectedIndex = Language.currentLang;
        this.itemSpacing = 0;
        // The list area starts below the title and fills the rest of the 183-pixel height.
        this.bounds = new int[]{0, 4 + getTitleFont().getHeight() + 6, 176, 183 - getTitleFont().getHeight() - 6};
        // Only whole rows fit; example: 161 pixels with 20-pixel rows gives 8 rows, and the height
        // is cut to 160.
        this.visibleCount = this.bounds[3] / getItemHeight();
        this.bounds[3] = this.visibleCount * getItemHeight();
        ensureVisible(this.selectedIndex);
    }

    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        if (this.loading) {
            drawMessageBox(graphics, this.items2);
            return;
        }
        drawBackground(graphics, false);
        drawTitle(graphics, this.title);
        drawItems(graphics, 3);
        drawStatusIcons(graphics, 1, isScrollable(), isScrollable());
    }

    public final void drawMessageBox(Graphics graphics, Vector vector) {
        // Each line takes the font height plus 2, with 10 pixels extra, and the box is centred on
        // y 104.
        int boxHeight = (getMenuFont().getHeight() + 2) * vector.size() + 10;
        int y = 104 - boxHeight / 2;
        graphics.setColor(0);
        graphics.fillRect(15, y - 4, 146, boxHeight + 8 + 8);
        graphics.setColor(16777215);
        graphics.drawRect(15, y - 4, 146, boxHeight + 8 + 8);
        graphics.setFont(getMenuFont());
        y += 4;
        for (int i = 0; i < vector.size(); i++) {
            graphics.drawString((String) vector.elementAt(i), 88, y, 17);
            y += graphics.getFont().getHeight() + 2;
        }
        // progress bar below the message
        graphics.fillRect(19, y + 2, 138 * Language.loadProgress / 91, 8);
    }

    public final void handleKey(int i) {
        int i2 = this.selectedIndex;
        switch (i) {
            case 103:
                i2--;
                if (i2 < 0) {
                    i2 = this.items.length - 1;
                }
                ensureVisible(i2);
                return;
            case 104:
                i2++;
                if (i2 >= this.items.length) {
                    i2 = 0;
                }
                ensureVisible(i2);
                return;
            case 105:
            case 107:
                // Selecting the language already in use does nothing.
                if (Language.currentLang != this.selectedIndex) {
                    // The loading message is wrapped to 138 pixels, the same width as the progress
                    // bar.
                    this.items2 = wrapText(Language.strings[77], getMenuFont(), 138);
                    Language.loadProgress = 0;
                    this.app.softKeys.setLabels(null, null);
                    Engine.setLoading(true);
                    new Thread() {
                        public final void run() {
                            Language.loadLang(TitleScreen.this.selectedIndex);
                            // Uses the static accessor because the title field is private to the
                            // outer class.
                            TitleScreen.setTitle(TitleScreen.this, Language.strings[84]);
                            TitleScreen.this.app.savedChoices[0] = TitleScreen.this.selectedIndex;
                            TitleScreen.this.app.refreshLevel();
                            if (TitleScreen.this.app.scoreBoard != null) {
                                // The same nine string indices as GameScreen's labels, so team
                                // names follow the new language.
                                TitleScreen.this.app.scoreBoard.names = new String[]{Language.strings[68], Language.strings[69], Language.strings[70], Language.strings[71], Language.strings[72], Language.strings[73], Language.strings[74], Language.strings[75], Language.strings[76]};
                            }
                            TitleScreen.this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
                            // The soft keys come back and loading ends only after every refresh
                            // above has finished.
                            Engine.setLoading(false);
                            if (!Engine.isReady()) {
                                Engine.extras = Language.langExtras[Language.resolveLang(TitleScreen.this.app.savedChoices[0])];
                            }
                        }
                    }.start();
                    return;
                }
                return;
            case 106:
                command(6);
                return;
            default:
                return;
        }
    }

    public final void onEnter() {
        this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
    }

    private void command(int i) {
        this.app.switchTo(i);
    }

    /**
     * Sets the title and returns the same string.
     */
    static final String setTitle(TitleScreen titleScreen, String str) {
        titleScreen.title = str;
        return str;
    }
}
