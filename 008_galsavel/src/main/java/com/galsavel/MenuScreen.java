/*
 * Lists the available languages and, on confirm, loads the selected one on a background thread
 * while the game canvas is paused. The list is sized to whole rows under the title, the arrow keys
 * move the focus with wrap-around, and back goes to screen 6. drawLines draws a boxed message with
 * a progress bar tied to Strings.loadProgress.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {
    private String statusText;
    boolean showingResults = false;
    Vector resultList;

    public MenuScreen(App app) {
        super(app);
        items = Strings.languageNames;
        statusText = Strings.text[84];
        selected = Strings.language;
        padding = 0;
        // The list area starts below the title and its height is cut to a whole number of rows;
        // with 300 pixels and 40-pixel rows that gives 7 rows and a height of 280.
        bounds = new int[]{0, 4 + getTitleFont().getHeight() + 6, 352, 370 - getTitleFont().getHeight()
                - 6};
        visibleCount = bounds[3] / itemHeight();
        bounds[3] = visibleCount * itemHeight();
        setFocus(selected);
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, 352, 416);
        if (showingResults) {
            drawLines(g, resultList);
            return;
        }
        drawBackground(g, false);
        drawTitle(g, statusText);
        drawItems(g, 3);
        drawIcons(g, 1, needsScroll(), needsScroll());
    }

    /**
     * Draws the lines in a box centred on y 208 whose height grows with the line count, then a bar
     * under the text whose width is 314 * loadProgress / 91, so 45 gives 155 pixels and 91 gives
     * the full 314.
     */
    public final void drawLines(Graphics g, Vector lines) {
        int lineCount = lines.size();
        int boxHeight = (g.getFont().getHeight() + 2) * lineCount + 10;
        int y = 208 - boxHeight / 2;

        g.setColor(0);
        g.fillRect(15, y - 4, 322, boxHeight + 8 + 8);
        g.setColor(16777215);
        g.drawRect(15, y - 4, 322, boxHeight + 8 + 8);

        g.setFont(getListFont());
        int textY = y + 4;

        for (int i = 0; i < lineCount; i++) {
            g.drawString((String) lines.elementAt(i), 176, textY, 17);
            textY += g.getFont().getHeight() + 2;
        }

        // progress bar for the language load
        g.fillRect(19, textY + 2, (314 * Strings.loadProgress) / 91, 8);
    }

    @Override
    public final void onKey(int key) {
        // Keys 104 and 103 move the focus down and up with wrap-around at both ends of the
        // language list.
        int cursor = selected;
        // raw key codes as delivered by the canvas
        switch (key) {
            case 104:
                cursor = cursor + 1;
                if (cursor >= items.length) {
                    cursor = 0;
                }
                setFocus(cursor);
                break;
            case 103:
                cursor -= 1;
                if (cursor < 0) {
                    cursor = items.length - 1;
                }
                setFocus(cursor);
                break;
            case 106:
                changeScreen(6);
                break;
            case 105:
            case 107:
                // Loads only when the selection differs from the current language; the soft keys
                // are cleared and the canvas paused until the thread finishes.
                if (Strings.language != selected) {
                    resultList = BaseScreen.wrapText(Strings.text[77], getListFont(), 314);
                    Strings.loadProgress = 0;
                    app.screenHost.setSoftKeys(null, null);
                    MainCanvas.setPaused(true);
                    (new Thread() {
                        private final MenuScreen screen;

                        // Loads the language, then stores it in settings slot 0 and saves,
                        // rebuilds the nine team names in any existing game state, and restores
                        // the soft keys and the canvas.
                        public final void run() {
                            Strings.loadLanguage(screen.selected);
                            MenuScreen.setStatusText(screen, Strings.text[84]);
                            screen.app.settings[0] = screen.selected;
                            screen.app.saveState();
                            if (screen.app.gameState != null) {
                                screen.app.gameState.teamNames = new String[]{Strings.text[68], Strings.text[69],
                                        Strings.text[70], Strings.text[71], Strings.text[72], Strings.text[73],
                                        Strings.text[74], Strings.text[75], Strings.text[76]};
                            }
                            screen.app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
                            MainCanvas.setPaused(false);
                            if (!MainCanvas.isPaused()) {
                                MainCanvas.title = Strings.titles[Strings.titleIndex(screen.app.settings[0])];
                            }
                        }

                        {
                            // The instance initializer captures the enclosing screen so run can
                            // reach its selection and app.
                            screen = MenuScreen.this;
                        }
                    }).start();
                }
                break;
        }
    }

    @Override
    public final void onEnter() {
        app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
    }

    private void changeScreen(int screenIndex) {
        app.switchScreen(screenIndex);
    }

    /**
     * Lets the loader thread set the private status text, which is redrawn as the list title.
     */
    static String setStatusText(MenuScreen screen, String text) {
        screen.statusText = text;
        return text;
    }
}
