/*
 * Shows the options list and flips two on/off values in App.settings in place. paint rewrites the
 * labels of rows 1 and 2 from settings[1] and settings[2], whose indexes match the row numbers.
 * Toggling row 1 sets pendingSave, and update applies the sound change only after paint has run
 * once more. Leaving the screen saves all settings through App.saveState.
 */
package com.galsavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends BaseScreen {

    

    private String title;
    /**
     * pendingSave means a sound change is waiting for update; shown means paint has run since the
     * toggle.
     */
    boolean pendingSave = false;
    boolean shown =false;

    public OptionsScreen(App app) {
        super(app);
        items = new String[]{Strings.texts[84],
                    Strings.texts[20],
                    Strings.texts[22]};
        title = Strings.texts[1];
        padding = 0;
        // The list starts 10 px below the title height and fills the rest up to 370 px, then is
        // trimmed to whole rows.
        bounds = new int[]{0, 4 + getTitleFont().getHeight() + 6, 352, 370 - getTitleFont().getHeight() - 6};

        visibleCount = bounds[3] / itemHeight();
        bounds[3] = visibleCount * itemHeight();
        
    }

    public final void paint(Graphics g) {

        g.setClip(0, 0, 352, 416);

        drawBackground(g, false);


        drawTitle(g, title);

        g.setFont(Font.getFont(0, 0, 0));

        // Row i reads settings[i], so rows 1 and 2 must stay aligned with those setting indexes.
        for (int i = 0; i < items.length; i++) {

            switch (i) {

                case 1:

                    items[i] = Strings.texts[20] + " " + ((app.settings[i] == 1) ? Strings.texts[7] : Strings.texts[8]);
                    break;

                case 2:

                    items[i] = Strings.texts[22] + " " + ((app.settings[i] == 1) ? Strings.texts[7] : Strings.texts[8]);
                    break;
            }

        }

        try {
            drawItems(g, 3);

        } catch (Exception e) {
        }

        drawIcons(g, selected == 0 ? 0 : 2, false, false);
        shown = true;
    }


    public final void onKey(int key) {

        // Keys are ignored until update has applied a pending sound change.
        if (pendingSave)return;
        int temp = selected;


        switch (key) {

            case 101:
            case 102:

                switch (selected) {

                    case 1:
                        // Flips between 1 and 0: 1 gives -1*0 = 0, and 0 gives -1*-1 = 1.
                        app.settings[1] = -1*(app.settings[1]-1);
                             MainCanvas.pendingPause = false;
                        pendingSave = true;
                        shown = false;
                         break;
                        
                    case 2:
                        app.settings[2] = -1*(app.settings[2]-1);
                        break;
                }
                break;


            case 103:

                temp--;
                if (temp < 0) {
                    temp = items.length - 1;
                }
                setFocus(temp);
                // The left soft-key text is shown only on row 0, the row that opens screen 20.
                app.screenHost.setMessages(selected == 0 ? Strings.texts[29] : null, Strings.texts[27]);
                break;

            case 104:

                temp++;
                if (temp >= items.length) {
                    temp = 0;
                }
                setFocus(temp);
                app.screenHost.setMessages(selected == 0 ? Strings.texts[29] : null, Strings.texts[27]);
                break;

            case 105:
            case 107:

                if (selected == 0) {
                    leaveTo(20);
                }
                break;

            case 106:

                // Back to the main menu, screen 2.
                leaveTo(2);
                break;
        }
    }

    public final void onEnter() {
        app.screenHost.setMessages(selected == 0 ? Strings.texts[29] : null, Strings.texts[27]);
    }

    public final void update() {

        // Turning sound off also resets adShown; turning it on plays sound 2 once, unless it
        // already played or a pause is pending.
        if (!pendingSave || !shown)return;
          pendingSave = false;
        if (app.settings[1] == 0) {
            Sound.setEnabled(false);
            app.adShown = false;
                              
        } else {
                 Sound.setEnabled(true);
              if (!app.adShown && !MainCanvas.pendingPause) {
                  app.adShown = true;
                  Sound.play(2);
              }
        }

    }


    /**
     * Saves through App.saveState before switching, so toggled values reach the record store at
     * once.
     */
    private void leaveTo(int _screen) {

        app.saveState();
        System.gc();
        app.switchScreen(_screen);
    }
}
