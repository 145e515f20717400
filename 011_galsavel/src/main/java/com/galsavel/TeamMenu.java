/*
 * Lists the options from GameText.optionNames and preselects GameText.selectedOption. Confirming a
 * different option shows a message box with a progress bar and reloads the texts on a background
 * thread. That thread then updates the title, app.settings[0], the scoreboard's team names, the
 * soft keys and the loading text. Key code 106 returns to screen 6.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TeamMenu extends BaseScreen {

    private String title;

    public TeamMenu(App midlet) {
        super(midlet);

        items = GameText.optionNames;
        title = GameText.texts[84];
        selected = GameText.selectedOption;
        lineSpacing = 0;
        bounds = new int[]{0, 4 + getBodyFont().getHeight() + 6, 176, 183 - getBodyFont().getHeight() - 6};
        visibleCount = bounds[3] / getStepSize();
        bounds[3] = visibleCount * getStepSize();
        selectItem(selected);
    }

//<editor-fold defaultstate="collapsed" desc=" Paint ">
    boolean loading = false;
    Vector messageLines;

    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        if (loading) {
            drawMessageBox(g, messageLines);
        } else {
            drawBackground(g, false);
            drawTitle(g, title);
            drawItems(g, 3);
            drawScrollArrows(g, 1, canScroll(), canScroll());
        }
    }

    public final void drawMessageBox(Graphics g, Vector message) {
        // The box height is lines × (font height + 2) + 10, centred on y 104; 16 extra pixels are
        // added for the border and the bar.
        int h = (message.size()) * (getListFont().getHeight() + 2) + 10;
        int y = 104 - h / 2;
        g.setColor(0);
        g.fillRect(15, y - 4, 146, h + 8 + 8);
        g.setColor(0xffffff);
        g.drawRect(15, y - 4, 146, h + 8 + 8);
        g.setFont(getListFont());
        y += 4;
        for (int i = 0; i < message.size(); i++) {
            g.drawString((String) message.elementAt(i), 88, y, 17);
            y += g.getFont().getHeight() + 2;
        }
        // progress bar
        g.fillRect(19, y + 2, 138 * GameText.loadProgress / 91, 8);
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Key Events ">
    public final void onKey(int keyCode) {
        int index = selected;
        switch (keyCode) {
            case 103:
                index--;
                if (index < 0) {
                    index = items.length - 1;
                }
                selectItem(index);
                break;
            case 104:
                index++;
                if (index >= items.length) {
                    index = 0;
                }
                selectItem(index);
                break;
            case 105:
            case 107:
                // Confirming the option that is already loaded does nothing.
                if (GameText.selectedOption != selected) {
                    messageLines = BaseScreen.wrapText(GameText.texts[77], getListFont(), 138);
                    GameText.loadProgress = 0;
                    // Soft key labels are cleared while loading and restored when the thread
                    // finishes.
                    app.softKeys.setLabels(null, null);
                    GameCanvas.setLoading(true);
                    new Thread() {
                        public final void run() {
                            // The thread reads selected when it runs.
                            GameText.load(selected);
                            title = GameText.texts[84];
                            app.settings[0] = selected;
                            app.refresh();
                            if (app.scoreBoard != null) {
                                // Rebuilds the nine names from texts 68 to 76, so an existing
                                // match shows names from the newly loaded texts; teamIds index
                                // into this array.
                                app.scoreBoard.teamNames = new String[]{
                                    GameText.texts[68],
                                    GameText.texts[69],
                                    GameText.texts[70],
                                    GameText.texts[71],
                                    GameText.texts[72],
                                    GameText.texts[73],
                                    GameText.texts[74],
                                    GameText.texts[75],
                                    GameText.texts[76]
                                };
                            }
                            app.softKeys.setLabels(GameText.texts[29], GameText.texts[27]);
                            GameCanvas.setLoading(false);
                            if (!GameCanvas.isLoading()) {
                                // The loading text is chosen from the new setting through
                                // GameText.indexOf once the loading flag is cleared.
                                GameCanvas.loadingText = GameText.loadingTexts[GameText.indexOf(app.settings[0])];
                            }
                        }
                    }.start();
                }
                break;
            case 106:
                changeScreen(6);
                break;
        }
    }
//</editor-fold>

    public final void show() {
        app.softKeys.setLabels(GameText.texts[29], GameText.texts[27]);
    }

//<editor-fold defaultstate="collapsed" desc=" Suporting Fuctions ">
    private void changeScreen(int screen) {
        app.switchScreen(screen);
    }
}//End TeamMenu
//</editor-fold>
