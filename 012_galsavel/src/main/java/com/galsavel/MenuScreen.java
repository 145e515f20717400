/*
 * Drives the main menu on top of ListScreen. When a match can be continued, an extra first item is
 * added and every other item shifts down one place. handleKey moves the selection with
 * wrap-around, opens screens through App.showScreen, or switches menuState to show one of two
 * wrapped message boxes. paint draws whichever view menuState selects. update winds down the entry
 * scroll and runs a timed closing animation that ends by opening state 0. activate decides from
 * the static justEntered flag whether the entry scroll plays, and a static index keeps the
 * selection across menu instances.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Main menu screen for the game.
 * Displays menu options and handles simple scrolling animation.
 */
public final class MenuScreen extends ListScreen {

    // =========================================================================
    // Public fields
    // =========================================================================

    public static boolean justEntered = false;

    // =========================================================================
    // Private fields
    // =========================================================================

    private ImageFont sprites;

    /**
     * Set by activate when the entry scroll starts; update waits 1600 ms from it before reducing
     * scrollOffset.
     */
    private long lastTick;
    /**
     * Decides both the item list and the one-place shift between selectedIndex and menu actions.
     */
    private boolean hasContinue = false;

    // 0 = item list, 1 = text box before the closing animation,
    // 2 = text box before a new game, 3 = closing animation
    private int menuState = 0;

    /**
     * How many animation frames the closing animation has already drawn, so each update draws only
     * the new ones.
     */
    private int ballsShown = 0;
    private long animStart = 0;

    /**
     * Texts 12 and 89, pre-wrapped once here; helpLines is shown in menuState 1 and creditLines in
     * menuState 2.
     */
    private Vector helpLines;
    private Vector creditLines;

    // =========================================================================
    // Static fields (persist across instances)
    // =========================================================================

    private static int lastSelected = -1; // remember selection when returning

    // =========================================================================
    // Constructor
    // =========================================================================

    public MenuScreen(App app, boolean hasContinue) {
        super(app);

        this.hasContinue = hasContinue;

        // With a continue entry, texts[3] becomes item 0 and the other five items follow it.
        if (hasContinue) {
            items = new String[]{Strings.texts[3], Strings.texts[4], Strings.texts[5], Strings.texts[6], Strings.texts[9],
                    Strings.texts[11]};
        } else {
            items = new String[]{Strings.texts[4], Strings.texts[5], Strings.texts[6], Strings.texts[9], Strings.texts[11]};
        }

        // Pre-wrap the message box texts
        int textWidth = Layout.screenWidth - 38;
        // Short pauses around the text wrapping, yielding first while the canvas is paused.
        if (GameCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }
        // Lines wrap to the screen width minus 38 pixels, in the list's text font.
        helpLines = ListScreen.wrapText(Strings.texts[12], getTextFont(), textWidth);
        creditLines = ListScreen.wrapText(Strings.texts[89], getTextFont(), textWidth);

        if (GameCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }

        // Configure ListScreen for Menu style
        slideEnabled = true;
        itemSpacing = 3;

        // The list starts 40 pixels in and 37 pixels down; its height is cut to whole rows, so a
        // 200-pixel area with 30-pixel items keeps 6 rows and 180 pixels.
        bounds = new int[]{40, 95 - 58, Layout.screenWidth - 2, Layout.contentHeight - 95 + 58};
        visibleCount = bounds[3] / itemHeight();
        bounds[3] = visibleCount * itemHeight();

        // Restore last selected item
        int restored = lastSelected + (hasContinue ? 1 : 0);
        // lastSelected counts from the first non-continue item; its starting value of -1 gives 0
        // either way, which is the continue entry when one exists and the first item otherwise.
        if (restored < 0) restored = 0;
        setSelectedIndex(restored);
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    public final void paint(Graphics g) {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        drawBackground(g, false);

        switch (menuState) {
            case 0: {
                // Main menu items
                drawItems(g, Strings.compact ? 24 : 20);

                // Scroll arrows appear only after the entry scroll has run down to zero.
                boolean canScroll = isScrollable() && scrollOffset <= 0;
                drawSoftKeys(g, 1, canScroll, canScroll);
                break;
            }
            case 2: {
                drawMessageBox(g, creditLines);
                drawSoftKeys(g, 0, false, false);
                break;
            }
            case 1: {
                drawMessageBox(g, helpLines);
                drawSoftKeys(g, 0, false, false);
                break;
            }
        }
    }

    // =========================================================================
    // Input handling
    // =========================================================================

    public final void handleKey(int key) {
        // Works on a copy, so the index is set only once, after wrapping.
        int sel = selectedIndex;

        // Block input during scroll animation
        if (scrollOffset > 0) return;

        switch (key) {
            case 103: {
                if (menuState == 0) {
                    // Key 103 moves back; from item 0 it wraps to the last item.
                    sel--;
                    if (sel < 0) sel = items.length - 1;
                    setSelectedIndex(sel);
                    // Kept in a static so a new MenuScreen returns to the same item.
                    lastSelected = sel - (hasContinue ? 1 : 0);
                }
                break;
            }
            case 104: {
                if (menuState == 0) {
                    sel++;
                    // Key 104 moves forward; after the last item it wraps to 0.
                    if (sel >= items.length) sel = 0;
                    setSelectedIndex(sel);
                    lastSelected = sel - (hasContinue ? 1 : 0);
                }
                break;
            }
            case 105:
            case 107: {
                switch (menuState) {
                    case 0: {
                        // The continue entry maps to -1, so cases 0 to 4 mean the same action
                        // whether or not it is present; for example, selectedIndex 2 with continue
                        // gives action 1, the high scores.
                        int action = selectedIndex + (hasContinue ? -1 : 0);
                        switch (action) {
                            case -1: {
                                // Continue game
                                openScreen(3);
                                break;
                            }
                            case 0: {
                                // New game - show confirm dialog if continue exists
                                if (hasContinue) {
                                    // A saved match exists, so a confirmation box is shown first;
                                    // only confirming in menuState 2 resets and saves the match
                                    // before opening state 1.
                                    menuState = 2;
                                    app.canvas.setSoftKeyLabels(Strings.texts[32], Strings.texts[33]);
                                } else {
                                    openScreen(1);
                                }
                                break;
                            }
                            case 1: {
                                // High scores
                                openScreen(5);
                                break;
                            }
                            case 2: {
                                // Settings
                                openScreen(6);
                                break;
                            }
                            case 3: {
                                openScreen(7);
                                break;
                            }
                            case 4: {
                                // The last item shows the help box; confirming there starts the
                                // closing animation.
                                menuState = 1;
                                app.canvas.setSoftKeyLabels(Strings.texts[32], Strings.texts[33]);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Confirmed new game
                        app.resetGameState();
                        app.saveRecords();
                        openScreen(1);
                        break;
                    }
                    case 1: {
                        animStart = System.currentTimeMillis();
                        menuState = 3;
                        app.canvas.setSoftKeyLabels(null, null);
                        // Pushing the start back 2001 ms means the next update finds the 2000 ms
                        // total already passed and opens state 0 at once, skipping the ball
                        // frames.
                        animStart = System.currentTimeMillis() - 900L - 300L
                                - 800L - 1L;
                        break;
                    }
                }
                break;
            }
            // Key 106 opens the help box from the list, and from either message box it returns to
            // the list with the list's soft key labels.
            case 106: {
                switch (menuState) {
                    case 0: {
                        menuState = 1;
                        app.canvas.setSoftKeyLabels(Strings.texts[32], Strings.texts[33]);
                        break;
                    }
                    case 1:
                    case 2: {
                        // Back to the item list
                        menuState = 0;
                        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[30]);
                        break;
                    }
                }
                break;
            }
        }
    }

    // =========================================================================
    // Update / Animation
    // =========================================================================

    public final void update() {
        // Simple scroll timeout
        if (menuState == 0 && scrollOffset > 0) {
            // lastTick isn't updated here, so once 1600 ms have passed scrollOffset drops by one
            // on each update until it reaches zero.
            if (System.currentTimeMillis() - lastTick > 1600) {
                scrollOffset--;
            }
        }

        // Closing animation
        if (menuState == 3) {
            // The animation lasts 900 + 300 + 800 = 2000 ms; it then opens state 0, which
            // App.showScreen treats as quitting.
            if (animStart + 900L + 300L
                    + 800L <= System.currentTimeMillis()) {
                openScreen(0);
            }
            if (animStart + 900L > System.currentTimeMillis()) {
                // Frames are spread over 900 ms, 15 frames at most, capped at 14; for example, 450
                // ms gives 7, and if 4 were already drawn the loop draws 3 more.
                int framesShown = (int) (System.currentTimeMillis() - animStart) * 15
                        / 900;
                if (framesShown >= 15) framesShown = 14;
                framesShown -= ballsShown;
                for (int z = 0; z < framesShown && z >= 0; ++z) {
                    ++ballsShown;
                    // Frames 1 to 9 take their offset from Layout.arcX, and frames 10 to 14 from
                    // Layout.arcY[0..4]; both are scaled by 10000.
                    if (ballsShown < 10) {
                        sprites.drawAt(Layout.screenWidth / 2, (Layout.screenHeight / 2 - 20) +
                                (Layout.screenHeight / 2 + 20) *
                                        Layout.arcX[ballsShown] / 10000);
                    } else {
                        sprites.drawAt(Layout.screenWidth / 2, (Layout.screenHeight / 2 - 20) +
                                (20) *
                                        Layout.arcY[ballsShown - 10] / 10000);
                    }
                }
            }
        }
    }

    // =========================================================================
    // Activation
    // =========================================================================

    public final void activate() {
        // Without justEntered the list appears at rest. With it, the scroll starts at three steps
        // per item (18 for six items), and the flag is cleared so later activations don't replay
        // it.
        if (!justEntered) {
            scrollOffset = 0;
            lastTick = 0;
        } else {
            scrollOffset = items.length * 3;
            lastTick = System.currentTimeMillis();
            justEntered = false;
        }
        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[30]);
    }

    // =========================================================================
    // Private methods
    // =========================================================================

    private void openScreen(int state) {
        // Hands the state to App.showScreen, which discards this screen along with the others.
        app.showScreen(state);
    }
}
