/*
 * Lets the player pick a language from Language.langNames. It starts on the current language, and
 * confirming a different one reloads every text on a background thread. While showingList is true,
 * paint shows a popup of wrapped text and a progress bar instead of the list. After loading, the
 * thread stores the choice in settings[0], saves it, refreshes the scoreboard labels when a
 * scoreboard exists, restores the engine message and unpauses the canvas. The back key returns to
 * screen 6.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayMenu extends BaseScreen {
    private String title;
    boolean     showingList=false;
    Vector      resultLines;
    public PlayMenu(App app) {
        super(app);

        this.items=Language.langNames;
        this.title=Language.texts[84];
        // Starting on the loaded language means confirming without moving does nothing, because of
        // the check in handleKey.
        this.selectedIndex=Language.langIndex;

              this.rowGap=0;

      int w=240;
    int h=288 - getTitleFont().getHeight() -
                36 /*title gap*/;

                int g=4;/*title gap*/
    this.bounds=new int[]{0,g+getTitleFont().getHeight()+36,w,h };
    this.visibleRows=(bounds[3]/itemHeight());
          // The layout matches MainMenu2: the height is cut down to a whole number of rows.
          this.bounds[3]=visibleRows*itemHeight();
      }




        public final void paint(Graphics g) {
            g.setClip(0,0,240,320);
           if (showingList){
                    drawPopup(g, resultLines);
            } else {
                 drawBackground(g,false);
                 drawHeader(g,title);
                 drawItems(g,3);
                 drawButtons(g,1, hasMoreAbove(),hasMoreBelow() );
            }

        }

         public final void drawPopup(Graphics g,Vector messageLines)
         {
             // Each line takes the font height plus 2, with 10 added: three lines at a font height
             // of 14 give 58, so y is 131 and the block is centred on 160.
             int h=(g.getFont().getHeight()+2)*messageLines.size()+10;

             int y=160-(h/2);


             g.setColor(0x000000);
             // The box starts 4 pixels above the text and ends 12 below the computed height, which
             // leaves room for the progress bar.
             g.fillRect(15,y-4,210,h+8+8);
             g.setColor(0xFFFFFF);
             g.drawRect(15,y-4,210,h+8+8);

             g.setFont(getPopupFont());
              y+=4;
              for (int n = 0; n < messageLines.size();n++) {
                  // Lines are centred on x 120, the middle of the 240-pixel width.
                  g.drawString((String)messageLines.elementAt(n),120,y,Graphics.TOP | Graphics.HCENTER);
                  y+=g.getFont().getHeight()+2;
                }

              // progress bar of the language loading
              g.fillRect(20,y+2,200*Language.loadProgress/91,8);

            }


         public final void handleKey(int keyCode) {
             int idx=selectedIndex;

             switch (keyCode) {
                 case 105:
                 case 107:

    // Confirm keys act only when the highlighted language differs from the loaded one.
    if ( Language.langIndex!=this.selectedIndex )  {

                      resultLines = wrapText(
                        Language.texts[77],
                        this.getPopupFont(),
                        200);

                      // The progress is reset before the thread starts, so the bar is drawn empty
                      // rather than carrying over an old value.
                      Language.loadProgress=0;
                     app.engine.setMessage(null,null);
                     // The canvas stays paused for the whole load and is unpaused at the end of
                     // the thread.
                     GameCanvas.setPaused(true);

                     // load the chosen language in the background
                     (new Thread() {
                         public final void run() {

                           Language.loadLanguage( selectedIndex );
                           // The title is read again so the header shows the new language's
                           // wording.
                           title = Language.texts[84];

                           // The language index is persisted in settings slot 0 before the save.
                           app.settings[0]=selectedIndex;
                           app.saveSettings();

                           // An existing scoreboard keeps its own copy of labels, so it gets a
                           // fresh array from texts 68 to 76.
                           if (app.scoreboard!=null) //settings changed during game
                                app.scoreboard.labels=
                                            new String[]{
                                            Language.texts[68],
                                            Language.texts[69],
                                            Language.texts[70],
                                            Language.texts[71],
                                            Language.texts[72],
                                            Language.texts[73],
                                            Language.texts[74],
                                            Language.texts[75],
                                            Language.texts[76]};

                            app.engine.setMessage(Language.texts[29],Language.texts[27]);


                            GameCanvas.setPaused(false);
                            // The label is shown only if nothing paused the canvas again; it uses
                            // the language resolved from the saved index.
                            if (!GameCanvas.isPaused())
                                GameCanvas.messageText= Language.langLabels[ Language.resolveLang( app.settings[0]) ];

                         }
                 }).start();
    }
                         break;
                     case 103:
                         idx--;
                         if (idx < 0)
                             idx=this.items.length-1;
                         // Unlike MainMenu2, the position is not remembered outside this instance.
                         selectItem(idx);
                         break;
                     case 104:
                         idx++;
                         if (idx >= this.items.length)
                             idx=0;
                         selectItem(idx);
                         break;
                     case 106:
                        sendCommand(6);
                         break;
             }
         }


         public final void init() {
            app.engine.setMessage(Language.texts[29],Language.texts[27]);
         }

        private void sendCommand(int command) {
            app.changeScreen(command);
        }
}
