/*
 * Runs the game loop and draws the screen: a background thread updates the current GameScreen, or
 * runs the app's transition step while paused, then forces a repaint. Between frames it sleeps 20
 * ms, or 400 ms while paused, until quit is set. paint delegates to the screen and adds the
 * soft-key labels, or, while paused or with no screen, draws an animated loading box, and it
 * finishes every frame with the shared overlay. Key presses go first to the overlay, then through
 * the key map to the screen. The static paused, hidden and pausedBefore flags are shared by the
 * loop, paint and the show/hide callbacks, so hiding suspends the game and showing restores the
 * earlier pause state.
 */
package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private GameScreen currentScreen;
    public static OverlayRenderer overlay;
    /**
     * While true, the loop runs app.runTransition instead of updating the screen, and paint shows
     * the loading box.
     */
    public static boolean paused;
    /**
     * Set when pausing so the first paused frame paints the screen once behind the loading box;
     * paint clears it.
     */
    private static boolean repaintOnResume;
    /**
     * Pause state to restore on show: onHide records it before forcing pause, and onResume copies
     * it back.
     */
    private static boolean pausedBefore;
    String leftLabel;
    String rightLabel;
    public static boolean hideRequested;
    /**
     * Set by onHide and cleared by onShow; while true the loop neither updates nor repaints, and
     * both key handlers drop events.
     */
    private static boolean hidden;
    public static String message = "";
    /**
     * Loading-bar animation step, cycled 0 to 15 by drawLoadingBar; it starts mid-cycle at 8.
     */
    public static int progress = 8;
    /**
     * Drops a key press that arrives while an earlier one is still being handled.
     */
    private boolean keyBusy;
    App app;

    public GameCanvas(App gameApp) {
        currentScreen = null;
        leftLabel = " ";
        rightLabel = " ";
        keyBusy = false;
        app = gameApp;
        setFullScreenMode(true);
        // The thread starts before the canvas is made current, so early frames may find no screen;
        // the loop updates only once currentScreen is set and repaints only once the display has a
        // current displayable.
        Thread thread = new Thread(this);
        thread.start();
        app.display.setCurrent(this);
    }

    public final void clearScreen() {
        currentScreen = null;
    }

    public final void setScreen(GameScreen s, int a) {
        currentScreen = s;
        currentScreen.activate();
    }

    public static final void setPaused(boolean v) {
        paused = v;
        pausedBefore = v;
        // Only pausing arms the one-off screen paint; unpausing leaves the flag as it was.
        if (paused) repaintOnResume = true;
    }

    public static final boolean isPaused() {
        return paused;
    }

    public final void paint(Graphics g) {
        try {
            // Screen exceptions are swallowed so a failing screen still gets its soft keys and the
            // overlay drawn.
            if (currentScreen != null && !paused) {
                try { currentScreen.paint(g); } catch (Exception ex1) {}
                drawSoftKeys(g, leftLabel, rightLabel);
            } else {
                if (repaintOnResume) {
                    repaintOnResume = false;
                    if (currentScreen != null) {
                        try { currentScreen.paint(g); } catch (Exception ex2) {}
                    }
                }
                drawLoadingBar(g);
            }
        } catch (Exception e) {}
        // Outside the try, so the overlay is drawn on top in every state.
        overlay.paint(g);
    }

    public final void drawLoadingBar(Graphics g) {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        g.setFont(Font.getFont(0, 0, 0));
        int fontHeight = g.getFont().getHeight();
        // The box holds three text rows of fontHeight + 3 each: the message in the first and the
        // bar in the third.
        int boxHeight = 3 * (fontHeight + 3);
        int boxY = Layout.screenHeight / 2 - boxHeight / 2;
        g.setColor(0);
        g.fillRect(15, boxY - 4, Layout.screenWidth - 30, 8 + boxHeight + 8);
        g.setColor(16777215);
        g.drawRect(15, boxY - 4, Layout.screenWidth - 30, 8 + boxHeight + 8);
        g.drawString(message, Layout.screenWidth / 2, boxY + fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
        int barY = boxY + 2 * (fontHeight + 3);
        int maxWidth = Layout.barWidth;
        g.setClip(19, barY, maxWidth + 2, 10);
        g.fillRect(19, barY, maxWidth + 2, 10);
        g.setColor(0);
        g.fillRect(20, barY + 1, maxWidth, 8);
        g.setClip(20, barY, maxWidth, 10);
        // Two blocks moving towards each other, animated by progress
        int blockSize = maxWidth / 16;
        // With barWidth 160, blockSize is 10; at progress 0 the left blocks sit at 20, 30 and 40
        // and the right ones at 170, 160 and 150, and each frame moves both sides 10 px inward
        // until they cross, and the clip hides what passes the bar ends.
        int leftEdge = 20 + progress * blockSize;
        int rightEdge = 20 + maxWidth - (progress + 1) * blockSize;
        for (int i = 0; i < 3; i++) {
            g.setColor(Layout.barColors[2 - i]);
            g.fillRect(leftEdge + i * blockSize, barY + 1, blockSize, 8);
            g.fillRect(rightEdge - i * blockSize, barY + 1, blockSize, 8);
        }
        // Advanced on every loading-box frame, so the animation speed follows the 400 ms paused
        // sleep.
        if (++progress > 15) progress = 0;
    }

    public final void keyPressed(int keyCode) {
        // The overlay consumes keys before any other check, even while paused or hidden.
        if (overlay.handleKey(keyCode)) return;
        if (keyBusy) return;
        keyBusy = true;
        try {
            if (currentScreen != null && !paused && !hidden) {
                // Negative key codes are folded positive before the lookup.
                int key = mapKey(Math.abs(keyCode));
                currentScreen.handleKey(key);
            }
        } catch (Throwable t) {}
        keyBusy = false;
    }

    public final void keyReleased(int keyCode) {
        // Unlike keyPressed, the raw key code is passed on without mapping.
        if (currentScreen == null || paused || hidden) return;
        currentScreen.onKeyRelease(keyCode);
    }

    private int mapKey(int keyCode) {
        // Linear search of [raw, game] pairs; a code with no entry is returned unchanged, so
        // screens also see raw codes.
        for (int i = 0; i < Layout.keyMap.length; i++) {
            if (Layout.keyMap[i][0] == keyCode) return Layout.keyMap[i][1];
        }
        return keyCode;
    }

    public final void showNotify() {
        onShow();
    }

    public final void hideNotify() {
        onHide();
    }

    static boolean quit = false;

    public final void run() {
        while (!quit) {
            System.currentTimeMillis();
            if (!hidden) {
                if (!paused) {
                    if (currentScreen != null) currentScreen.update();
                } else {
                    app.runTransition();
                }
                // Re-checks hidden, which a hideNotify can set during the update above.
                if (!hidden && Display.getDisplay(app).getCurrent() != null) {
                    repaint();
                    serviceRepaints();
                }
            }
            Thread.yield();
            try {
                // The long paused sleep keeps transitions and the loading animation slow.
                Thread.sleep(paused ? 400 : 20);
            } catch (Exception ex) {}
        }
        app.quit();
    }

    public final void setSoftKeyLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    public final void onHide() {
        // Always stops text auto-scroll, even if already hidden.
        TextListScreen.scrollState = 0;
        if (hidden) return;
        hidden = true;
        // Saved before forcing pause so onResume can return to whichever state was active.
        pausedBefore = paused;
        paused = true;
        hideRequested = true;
        app.soundPlayed = false;
        SoundPlayer.stop2();
        // Records are saved only while a game screen exists.
        if (app.playScreen != null) {
            app.saveRecords();
            setSoftKeyLabels(null, null);
        }
    }

    public final void onShow() {
        if (!hidden) return;
        hidden = false;
        onResume();
    }

    public final void onResume() {
        // The game screen is told first, then the earlier pause state returns.
        if (app.playScreen != null) app.playScreen.onResume();
        paused = pausedBefore;
    }

    public static final void drawSoftKeys(Graphics g, String left, String right) {
        g.setFont(Font.getFont(0, 1, 8));
        int offsetX = 0;
        int offsetY = 0;
        // Labels sit at the bottom edge, shifted by a per-language offset from Strings.
        int y = (-2 + offsetY + Strings.labelOffset);
        // Each label is drawn with a black outline, then in colour on top
        if (left != null) {
            int leftX = 8 + offsetX;
            g.setColor(0);
            g.drawString(left, leftX - 1, y + Layout.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(left, leftX + 1, y + Layout.screenHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(left, leftX + 1, y + Layout.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(left, leftX - 1, y + Layout.screenHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xF4BD46);
            g.drawString(left, leftX, y + Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            // Right-aligned by subtracting the label width from an 8 px right margin.
            int rightX = Layout.screenWidth - 8 - offsetX - g.getFont().stringWidth(right);
            g.setColor(0);
            g.drawString(right, rightX - 1, y + Layout.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(right, rightX + 1, y + Layout.screenHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(right, rightX + 1, y + Layout.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(right, rightX - 1, y + Layout.screenHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xF4BD46);
            g.drawString(right, rightX, y + Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Leaves the graphics font set to bold medium system font instead of the large font used
        // for the labels.
        g.setFont(Font.getFont(0, 1, 0));
    }
}
