/*
 * Shows a four-entry menu whose labels come from GameText, and keeps the chosen row in a static
 * field so that a later MainMenu instance reopens on the same entry. Key codes 103 and 104 move
 * the selection down or up the list with wraparound. Codes 105 and 107 switch to screen 10 plus
 * the selected index, and code 106 switches to screen 2 and resets the remembered row to zero.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends BaseScreen {

    /**
     * Static so that it outlives each MainMenu instance; the constructor hands it to selectItem.
     */
    private static int lastSelected = 0;

//<editor-fold defaultstate="collapsed" desc=" Inicialization ">
    MainMenu(App midlet) {
        super(midlet);
        items = new String[]{
            GameText.texts[37],
            GameText.texts[38],
            GameText.texts[39],
            GameText.texts[40]
        };

        lineSpacing = 0;
        // The list area starts below the title font's height plus padding, and its fourth entry is
        // the height used to derive how many whole rows fit.
        bounds = new int[]{0, 4 + getBodyFont().getHeight() + 6, 176, 183 - getBodyFont().getHeight() - 6};
        visibleCount = bounds[3] / getStepSize();
        // Trims the height to a whole number of rows; for example, a height of 150 with a step of
        // 20 gives 7 rows and a height of 140.
        bounds[3] = visibleCount * getStepSize();
        selectItem(lastSelected);
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Paint - Update ">
    public final void paint(Graphics g) {
        drawBackground(g, false);
        drawTitle(g, GameText.texts[9]);
        drawItems(g,  3);
        drawScrollArrows(g,1, canScroll(), canScroll());
    }
    
    public final void update() {    }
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
                lastSelected = index;
                break;
            case 104:
                index++;
                if (index >= items.length) {
                    index = 0;
                }
                selectItem(index);
                lastSelected = index;
                break;
            case 105:
            case 107:
                // Entries map to consecutive screen ids, so index 0 opens screen 10 and index 3
                // opens screen 13, and reordering items changes which screen opens.
                changeScreen(10 + selected);
                break;
            case 106:
                changeScreen(2);
                // Resets the remembered row so that the next MainMenu starts on the first entry.
                lastSelected = 0;
                break;
        }
    }
//</editor-fold>

    public final void show() {
        app.softKeys.setLabels(GameText.texts[29], GameText.texts[27]);
    }

//<editor-fold defaultstate="collapsed" desc=" Suporting Funtion ">
    private void changeScreen(int screen) {
        app.switchScreen(screen);
    }
}//End MainMenu
//</editor-fold>
