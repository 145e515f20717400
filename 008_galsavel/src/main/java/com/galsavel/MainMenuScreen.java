/*
 * Draws the main menu over a bouncing-ball animation and turns key presses into screen changes
 * through App.switchScreen. The state field selects what is shown: the item list (0), a quit
 * prompt (1), a new-game prompt when a saved match exists (2), or the glass-crack exit animation
 * (3). On the first visit, keys are ignored while an intro counter held in focus runs down. The
 * crack animation is split between drawExtras, paint and update, and switches to screen 0 about
 * two seconds after it starts.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
    /**
     * Static, and cleared by the first onEnter, so the intro countdown runs once per application
     * run.
     */
    public static boolean firstVisit =true ; 
     /**
      * crackSprite plays frame rects from GameTables.digitFrames; crackImage is drawn on its own
      * once that animation is over.
      */
     private Image crackImage;
    private Sprite crackSprite;
    private long startTime;
    private boolean hasSave = false;
    /**
     * frame counts the position steps that update has already applied to crackSprite.
     */
    private int state = 0,
            frame = 0;
    private long animStart = 0;
    private Vector menuItems, optionItems;
    /**
     * Last focus as an index into the list without the continue entry, static so it outlives the
     * screen; -1 means none yet. For example, with a save present, lastSelected 2 refocuses row 3.
     */
    private static int lastSelected = -1;
    /**
     * Set by drawExtras once the crack animation reaches segment 2, after which paint draws the
     * frames.
     */
    private boolean animDone = false;


    public MainMenuScreen(App app, boolean hasSave) {
        super(app);

        this.hasSave = hasSave;

        // populate items
        if (hasSave) {
            // With a save, texts[3] is put first and every other entry moves down one row; onKey
            // subtracts 1 from selected to undo the shift.
            items = new String[]{Strings.texts[3],
                        Strings.texts[4],
                        Strings.texts[5],
                        Strings.texts[6],
                        Strings.texts[9],
                        Strings.texts[11]};
        } else {
            items = new String[]{Strings.texts[4],
                        Strings.texts[5],
                        Strings.texts[6],
                        Strings.texts[9],
                        Strings.texts[11]};

        }
        if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
        // Prompts wrapped to 314 px: menuItems is drawn in state 1 and optionItems in state 2.
        menuItems = BaseScreen.wrapText(Strings.texts[12], getListFont(), 314);
        optionItems = BaseScreen.wrapText(Strings.texts[89], getListFont(), 314);
          if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }  
        scrolling = true;
        padding = 3;
        bounds = new int[]{70, 110, 350, 264};

        // Counts the rows that fit in a 264 px tall list, then trims the height to whole rows; an
        // item height of 40 gives 6 rows and 240 px.
        visibleCount = bounds[3] / itemHeight();
        bounds[3] = visibleCount * itemHeight();
        // restore last focused item
        setFocus(Math.max(lastSelected + (hasSave ? 1 : 0), 0));
    }

    public final void paint(Graphics g) {

        g.setClip(0, 0, 352, 416);

        drawBackground(g, false);
        // Runs in every state and uses images that App loads before it builds this screen.
        drawBounceAnimation(g,app.ballImage,app.cricketFrames[0],app.cricketFrames[1],startTime);
        switch (state) {
            case 0:

                // Row height passed to drawItems: 24 with the large layout, else 20.
                int h = Strings.largeLayout ? 24 : 20;
                drawItems(g, h);
                // Scroll icons appear only after the intro counter has run out.
                drawIcons(g, 1, needsScroll() && focus <= 0, needsScroll() && focus <= 0);
                break;

            case 1:

                drawLines(g, menuItems);
                drawIcons(g, 0, false, false);
                break;

            case 2:
                drawLines(g, optionItems);
                drawIcons(g, 0, false, false);
                 break;


            case 3:

                // animation and fade finished
                if (((animStart + 900) + 300) <= System.currentTimeMillis()) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 352, 416);
                    g.drawImage(crackImage, 176, 208, Graphics.HCENTER | Graphics.VCENTER);

                } else // animation finished
                if ((animStart + 900) <= System.currentTimeMillis()) {
                    g.drawImage(crackImage, 176, 208, Graphics.HCENTER | Graphics.VCENTER);
                } else // anim in progress
                if (animDone) {
                    // Scales the time elapsed within 900 ms to the frame count and clamps it to
                    // the last frame; with 4 frames, 450 ms gives segment 2.
                    int segment = (int) (System.currentTimeMillis() - animStart) * GameTables.digitFrames.length / 900;
                    if (segment >= GameTables.digitFrames.length) {
                        segment = GameTables.digitFrames.length - 1;
                    }
                    crackSprite.paintFrame(g, segment);
                }

                break;
        }
    }

    /**
     * During the first part of the 900 ms animation this paints segments 0 and 1; reaching segment
     * 2 sets animDone, and paint takes over from then on.
     */
    public final void drawExtras(Graphics g) {
        if(state == 3){
                if (!(animStart + 900 > System.currentTimeMillis())) return;
                int segment = (int) (System.currentTimeMillis() - animStart) * GameTables.digitFrames.length / 900;
                if (segment >= 2) {
                    animDone = true;
                    return;
                }
                crackSprite.paintFrame(g, segment);
            }
    }

    public final void onKey(int key) {
        // Keys are ignored while the intro counter is still running.
        if (focus > 0) {
            return;
        }
        int temp = selected;
        switch (key) {
            case 103: // up
                if (state == 0) {
                    temp--;
                    if (temp < 0) {
                        temp = items.length - 1;
                    }
                    setFocus(temp);
                    // Stored without the continue entry's offset, so it stays valid whether or not
                    // a save exists.
                    lastSelected = temp - (hasSave ? 1 : 0);
                }
                break;

            case 104: // down
                if (state == 0) {
                    temp++;
                    if (temp >= items.length) {
                        temp = 0;
                    }
                    setFocus(temp);
                    lastSelected = temp - (hasSave ? 1 : 0);
                }
                break;

            case 105:
            case 107:
                switch (state) {
                    case 0:

                        // Maps the row as if the continue row were absent: -1 is continue (screen
                        // 3), then new game, hall of fame (5), options (6), credits (7) and the
                        // quit prompt.
                        switch (selected + (hasSave ? -1 : 0)) {
                             case -1:
                                navigate(3);
                                break;

                            case 0: // new game

                                // Starting a new game over a save asks first (state 2); confirming
                                // there resets and saves the state before screen 1.
                                if (hasSave) {
                                   state = 2;
                                    app.screenHost.setMessages(Strings.texts[32], Strings.texts[33]);

                                } else {
                                    navigate(1);
                                }
                                break;

                            case 1: // hall of fame
                                navigate(5);
                                break;

                            case 2: // options
                                navigate(6);
                                break;


                            case 3: // credits
                                navigate(7);
                                break;


                            case 4: // ask before quitting
                                state = 1;
                                app.screenHost.setMessages(Strings.texts[32], Strings.texts[33]);
                                break;
                        }
                        break;

                    case 1: // quit confirmed: play the cracked glass animation
                        crackSprite = new Sprite();
                        crackSprite.setImageRects(Sprite.loadImage("nasklo"), GameTables.digitFrames);

                        // Starts at y 416; update moves it toward y 188 as the frames advance.
                        crackSprite.setPosition(176, 416);
                        crackSprite.anchorFlags = Graphics.HCENTER | Graphics.VCENTER;
                        crackImage = Sprite.loadImage("prasklina");
                        animStart = System.currentTimeMillis();
                        state = 3;
                        app.screenHost.setMessages(null, null);

                         break;

                    case 2:
                    app.resetGameState();
                        app.saveState();
                         navigate(1);
                        break;
                }
                break;

            // 106 switches between the list and the quit prompt and cancels the new-game prompt,
            // restoring the list's soft-key texts.
            case 106:
                switch (state) {
                    case 0:
                        state = 1;
                        app.screenHost.setMessages(Strings.texts[32], Strings.texts[33]);
                        break;

                    case 1:
                       state = 0;
                        app.screenHost.setMessages(Strings.texts[29], Strings.texts[30]);
                        break;

                    case 2:
                       state = 0;
                        app.screenHost.setMessages(Strings.texts[29], Strings.texts[30]);
                        break;
                }
                break;
        }
    }

    public final void update() {
        // Intro countdown: after 2300 ms, focus drops by one per update until it reaches 0, which
        // enables keys again.
        if (state == 0 && focus > 0 && (System.currentTimeMillis() - startTime) > 2300) {
            --focus;
        }

        if (state == 3) {

             // 2000 ms after the start (900 ms animation, then 300 and 800 more) the app exits
             // through screen 0.
             if (((animStart + 900) + 300 + 800) <= System.currentTimeMillis()) {
                navigate(0);
            }
            if (!(animStart + 900 > System.currentTimeMillis())) return;

            // Position steps follow time: h = 15 * elapsed / 900, capped at 14, so 450 ms gives 7;
            // the loop applies every step between frame and h, so none is skipped when updates are
            // late.
            int h = 15 * (int) (System.currentTimeMillis() - animStart) / 900;

            if (h >= 15) {
                h = 14;
            }

            int i = h - frame;

            for (int j = 0; j < i && j >= 0; j++) {
                // Steps 1 to 9 set y to 188 plus 228 scaled by GameTables.fadeLevels/10000; steps
                // 10 to 14 use thresholdLevels scaled to 20 px.
                if (++frame < 10) {
                    // slide down
                     crackSprite.setPosition(176, 188 + (228 * (GameTables.fadeLevels[frame]) / 10000));
                } else {
                    // bounce
                    crackSprite.setPosition(176, 188 + (20 * (GameTables.thresholdLevels[frame - 10]) / 10000));
                }
            }
        }
    }

    public final void onEnter() {

        // Later visits start with keys enabled. The first sets focus to three times the item
        // count, for example 18 for six items, as the countdown that update runs down.
        if (!firstVisit) { focus = 0; startTime = 0l;}
        else {
            focus = items.length * 3;
            startTime = System.currentTimeMillis();
            firstVisit = false;
        }
        app.screenHost.setMessages(Strings.texts[29], Strings.texts[30]);

    }

    private void navigate(int _screen) {
          app.switchScreen(_screen);
    }
}
