/*
 * A full-screen canvas that runs the game loop on its own thread, started in the constructor.
 * About every 100 ms the loop either ticks the current screen through onShow or, while paused,
 * calls app.runPendingScreen, and then repaints synchronously. Painting goes to the current screen
 * and its two corner labels; while paused it shows a boxed message with a moving progress bar
 * instead, and the static debugOverlay is painted last every time. Key presses are remapped
 * through GameConfig.idPairs and passed to the screen. hideNotify and showNotify drive pause and
 * resume, which share the paused, pausedPrev and pausing flags.
 */
package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    App app;
    private Screen currentScreen = null;
    public static DebugOverlay debugOverlay;
    /**
     * paused blocks screen ticks and key handling and switches paint to the progress box.
     * pausedPrev holds the value that resume restores. needsRepaint asks for a single screen paint
     * under that box.
     */
    private static boolean paused = false;
    private static boolean needsRepaint = false;
    private static boolean pausedPrev = false;
    String messageTop = " ";
    String messageBottom = " ";
    public static boolean pauseFlag = false;
    private static volatile boolean pausing = false;
    public static String messageText = "";
    public static int animFrame = 8;
    private boolean keyBusy = false;

    /**
     * The loop thread starts before the canvas becomes current; run only repaints once the display
     * has a current displayable.
     */
    public GameCanvas(App app) {
        this.app = app;
        this.setFullScreenMode(true);
        Thread thread = new Thread(this);
        thread.start();
        this.app.display.setCurrent(this);
    }

    public final void clearCurrent() {
        currentScreen = null;
    }

    public final void setScreen(Screen screen, int waitKeyInitMs) {
        this.currentScreen = screen;
        this.currentScreen.init();
    }

    /**
     * Setting pausedPrev as well keeps this state through a hide and show cycle, because
     * restoreAfterPause copies pausedPrev back.
     */
    public static final void setPaused(boolean flag) {
        paused = flag;
        pausedPrev = flag;
        if (paused)
            needsRepaint = true;
    }

    public static final boolean isPaused() {
        return paused;
    }

    public final void paint(Graphics g) {
        try {
            // A screen that throws while painting is ignored, so the corner labels and the debug
            // overlay are still drawn.
            if (currentScreen != null && !paused) {
                try {
                    currentScreen.paint(g);
                }
                catch (Exception e) {
                }
                drawMessage(g, messageTop, messageBottom);
            }
            else {
                // While paused, the screen is painted only once after needsRepaint is set; every
                // later frame only redraws the progress box over that image.
                if (needsRepaint) {
                    needsRepaint = false;
                    if (currentScreen != null) {
                        try {
                            currentScreen.paint(g);
                        }
                        catch (Exception e) {
                        }
                    }
                }
                drawProgress(g);
            }
        }
        catch (Exception e) {
        }
        // This call is outside the try blocks, so debugOverlay has to be assigned before the first
        // paint.
        debugOverlay.paint(g);
    }

    public final void drawProgress(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        int textHeight = g.getFont().getHeight();
        // The box is centred on y 160 of a 240x320 screen and is three text lines tall. For a text
        // height of 18, totalHeight is 60, y is 130, the message is drawn at 139 and the bar sits
        // at 170.
        int totalHeight = (textHeight + 2) * 3;
        int y = 160 - totalHeight / 2;
        g.setColor(0);
        g.fillRect(15, y - 4, 210, totalHeight + 8 + 8);
        g.setColor(0xffffff);
        g.drawRect(15, y - 4, 210, totalHeight + 8 + 8);
        g.drawString(messageText, 120, y + textHeight / 2, Graphics.HCENTER | Graphics.TOP);
        y += 2 * (textHeight + 2);

        // The frame uses the colour still set from the box outline, and the clip then keeps the
        // sliding blocks inside the 200 px interior.
        g.setClip(19, y, 202, 10);
        g.fillRect(19, y, 202, 10);
        g.setColor(0);
        g.fillRect(20, y + 1, 200, 8);
        g.setClip(20, y, 200, 10);
        int r = 0;
        int len = 3;
        int width = 12;
        // two blocks sliding towards each other from both ends of the bar
        int left = (20 + animFrame * width);
        // At animFrame 0 the left blocks start at x 20, 32 and 44, and the right blocks at 208,
        // 196 and 184. Block i takes GameConfig.colors[2 - i].
        int right = (220 - (animFrame + 1) * width);
        for (int i = 0; i < len; i++) {
            g.setColor(GameConfig.colors[2 - i]);
            g.fillRect(left + i * width, y + 1, width, 8);
            g.fillRect(right - i * width, y + 1, width, 8);
        }
        // animFrame cycles through 0..15, one step per paint while paused.
        if (++animFrame > 15)
            animFrame = 0;
    }

    public final void keyPressed(int keyCode) {
        if (debugOverlay.consumesKey(keyCode))
            return;
        // keyBusy drops presses that arrive while a previous press is still being handled.
        // Catching Throwable makes sure the flag is always cleared.
        if (keyBusy) {
            return;
        }
        keyBusy = true;
        try {
            // Negative codes are folded before the lookup, so -5 and 5 map the same way.
            if (currentScreen != null && !paused && !pausing)
                currentScreen.handleKey(mapKey(Math.abs(keyCode)));
        }
        catch (Throwable ex) {
        }
        keyBusy = false;
    }

    public final void keyReleased(int keyCode) {
        if (currentScreen != null && !paused && !pausing) {
            // Releases pass the raw code, without the abs and mapKey steps used for presses.
            currentScreen.onKey(keyCode);
        }
    }

    /**
     * Linear search of the first column of idPairs. An unmatched code is returned unchanged.
     */
    private int mapKey(int keyCode) {
        for (int i = 0; i < GameConfig.idPairs.length; i++) {
            if (GameConfig.idPairs[i][0] == keyCode) {
                return GameConfig.idPairs[i][1];
            }
        }
        return keyCode;
    }

    public final void showNotify() {
        resume();
    }

    public final void hideNotify() {
        pause();
    }

    static long lastFrameTime = 0;

    public final void run() {
        while (!stopped) {
            lastFrameTime = System.currentTimeMillis();
            if (!pausing) {
                if (!paused) {
                    if (currentScreen != null)
                        currentScreen.onShow();
                }
                else {
                    app.runPendingScreen();
                }
                if (!pausing && Display.getDisplay(app).getCurrent() != null) {
                    repaint();
                    serviceRepaints();
                }
            }
            // Frames are paced to 100 ms. For example, a 30 ms frame sleeps 70 ms, while a 95 ms
            // frame is raised to the 20 ms minimum. While paused, the sleep is always at least 400
            // ms.
            int delay = 100 - (int) (System.currentTimeMillis() - lastFrameTime);
            if (delay < (paused ? 400 : 20))
                delay = (paused ? 400 : 20);
            Thread.yield();
            try {
                Thread.sleep(delay);
            }
            catch (Exception ex) {
            }
        }
        // Reached only after the static stopped flag is set.
        app.quit();
    }

    static boolean stopped = false;

    public final void setMessage(String top, String bottom) {
        String newTop = top;
        String newBottom = bottom;
        messageTop = newTop;
        messageBottom = newBottom;
    }

    /**
     * pausing guards against repeated hideNotify calls, so the earlier paused state is saved only
     * once. Resetting scrollDirection stops held-key scrolling in ScrollListScreen.
     */
    public final synchronized void pause() {
        ScrollListScreen.scrollDirection = 0;
        if (!pausing) {
            pausing = true;
            pausedPrev = paused;
            paused = true;
            SoundPlayer.releasePlayer();
            app.musicStarted = false;
            pauseFlag = true;
            if (app.gameScreen != null) {
                app.saveSettings();
                // With both labels null, drawMessage draws no corner text.
                setMessage(null, null);
            }
        }
    }

    /**
     * pausing is cleared only after restoreAfterPause, so the loop and key input stay blocked
     * while the game screen reinitialises.
     */
    public final synchronized void resume() {
        if (pausing) {
            restoreAfterPause();
            pausing = false;
        }
    }

    public final void restoreAfterPause() {
        if (app.gameScreen != null)
            app.gameScreen.init();
        paused = pausedPrev;
    }

    /**
     * Each label is drawn four times in black at ±1 px for an outline, then in gold. Left text
     * starts at x 8, right text ends at 232, and the baseline shifts down by
     * Language.languageValue.
     */
    public static final void drawMessage(Graphics g, String l, String r) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        byte systembarHeight = 0;
        int offsetX = 0;
        int offsetY = 0 + Language.languageValue;
        if (l != null) {
            g.setColor(0);
            g.drawString(l, 7 + offsetX, 319 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(l, 9 + offsetX, 321 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(l, 9 + offsetX, 319 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(l, 7 + offsetX, 321 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xF4BD46);
            g.drawString(l, 8 + offsetX, 320 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (r != null) {
            g.setColor(0);
            int x = 232 - systembarHeight - g.getFont().stringWidth(r);
            g.drawString(r, x - 1 + offsetX, 319 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(r, x + 1 + offsetX, 321 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(r, x + 1 + offsetX, 319 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(r, x - 1 + offsetX, 321 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xF4BD46);
            g.drawString(r, x + offsetX, 320 + systembarHeight + offsetY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
