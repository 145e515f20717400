/*
 * Main menu with four entries drawn through ListScreen. The selection is kept in a static field,
 * so a new MainMenu opens on the last chosen row. Keys 103 and 104 move the selection with
 * wraparound, 105 and 107 open screen 10 plus the selected index, and 106 opens screen 2 and
 * resets the saved selection.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends ListScreen {

    private static int lastSelected = 0;

    MainMenu(App app) {
        super(app);        

        items = new String[] {
            Texts.strings[37], Texts.strings[38], Texts.strings[39], Texts.strings[40]
        };
        itemSpacing = 3;

        // The list starts 4 pixels below the title, which is drawn at y 37, and takes the rest of
        // the body height.
        bounds = new int[] {
            0,
            4 + getTitleFont().getHeight() + 37,

            Layout.screenWidth - 0,
            Layout.bodyHeight - 4 - getTitleFont().getHeight() - 37
        };

        visibleCount = bounds[3] / itemHeight();
        // The height is trimmed to whole rows; 100 pixels with itemHeight 18 gives 5 rows and 90
        // pixels.
        bounds[3] = visibleCount * itemHeight();        

        setSelectedIndex(lastSelected);
    }


    public final void paint(Graphics g) {		
        drawBackground(g, false);
        drawTitle(g, Texts.strings[9]);

        drawItems(g, Graphics.HCENTER | Graphics.VCENTER);

        drawSoftKeys(g, 1, isScrollable(), isScrollable());
    }

    public final void update() {

    }

    public final void handleKey(int key) {
        int oldSelectedIndex = selectedIndex;

        switch (key) {
            case 103:
                // Moving up from the first item wraps to the last.
                if (--oldSelectedIndex < 0) {
                    oldSelectedIndex = items.length - 1;
                }
                setSelectedIndex(oldSelectedIndex);

                lastSelected = oldSelectedIndex;
                break;

            case 104:
                if (++oldSelectedIndex >= items.length) {
                    oldSelectedIndex = 0;
                }
                setSelectedIndex(oldSelectedIndex);

                lastSelected = oldSelectedIndex;
                break;

            case 105:
                // Entries map to screen ids 10 to 13 in item order.
                sendCommand(10 + selectedIndex);
                break;

            case 106:
                sendCommand(2);
                
                // Leaving through this key makes the next menu start on the first item.
                lastSelected = 0;
                break;

            case 107:
                sendCommand(10 + selectedIndex);
                break;

        }
    }

    public final void activate() {
        app.canvas.setSoftKeyLabels(Texts.strings[29], Texts.strings[27]);
    }

    private void sendCommand(int command) {
        app.showScreen(command);
    }
}
