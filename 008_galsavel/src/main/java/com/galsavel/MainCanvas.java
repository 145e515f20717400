/*
 * Full-screen canvas that runs the game loop on its own thread, started in the constructor. About
 * every 100 ms the loop updates the current screen, or while paused it lets the app apply a
 * pending screen change, and then repaints synchronously. Painting draws the screen plus soft-key
 * messages, or a loading box with a moving bar while paused or when no screen is set, and always
 * draws the debug overlay last. Key events are translated through GameTables.keyCodes before they
 * reach the screen. hideNotify and showNotify drive pause and resume, which share the static
 * paused and transitioning flags with the loop.
 */
package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
    App app;
    private GameScreen currentScreen = null;

    public static DebugOverlay overlay;
    /**
     * Static so other classes can test it through isPaused; HallOfFame yields during loading when
     * it is set.
     */
    public static boolean paused  = false;
    /**
     * Lets paint draw the paused screen once beneath the loading box, just after pausing.
     */
    private static boolean redrawPending  = false;
    /**
     * The paused value to bring back when a hide/show cycle ends.
     */
    private static boolean pausedBefore   = false;

    String messageTop    = " ";
    String messageBottom = " ";
    public static boolean pendingPause = false;
    /**
     * True between hideNotify and showNotify; it stops updates, repaints and key handling.
     */
    private static boolean transitioning = false;
    public static String title = "";
    /**
     * Position of the loading bar's moving segments, cycling from 0 to 15.
     */
    public static int animStep  = 8;
    /**
     * Guards keyPressed against re-entry while a key is still being handled.
     */
    private boolean keyBusy     = false;

    static long lastFrameTime = 0L;
    /**
     * Ends the run loop, which then calls app.quit.
     */
    static boolean stopped    = false;

    // ── Constructor ──────────────────────────────────────────────────────────

    public MainCanvas(App app) {
        this.app = app;
        setFullScreenMode(true);
        Thread t = new Thread(this);
        t.start();
        // The loop thread is already running here, but it only repaints once Display reports a
        // current displayable.
        this.app.display.setCurrent(this);
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public final void clearScreen() {
        currentScreen = null;
    }

    public final void setScreen(GameScreen screen, int id) {
        currentScreen = screen;
        // onEnter runs on the caller's thread, not the loop thread.
        currentScreen.onEnter();
    }

    public static void setPaused(boolean val) {
        paused = val;
        // Both flags are set so that a later resume keeps this value instead of bringing back an
        // older one.
        pausedBefore = val;
        if (paused)
            redrawPending = true;
    }

    public static boolean isPaused() {
        return paused;
    }

    // ── Paint ─────────────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        try {
            // While paused or without a screen, the screen is painted at most once, right after
            // setPaused(true), and the loading box covers it.
            if (currentScreen == null || paused) {
                if (redrawPending) {
                    redrawPending = false;
                    if (currentScreen != null) {
                        try { currentScreen.paint(g); } catch (Exception ex) { }
                    }
                }
                drawLoadingBar(g);
            } else {
                try { currentScreen.paint(g); } catch (Exception ex) { }
                drawMessages(g, messageTop, messageBottom);
            }
        } catch (Exception ex) { }
        // The overlay is painted outside the try, after everything else, so it appears on top.
        overlay.paint(g);
    }

    private static void drawLoadingBar(Graphics g) {
        g.setClip(0, 0, 352, 416);
        g.setFont(Font.getFont(0, 0, 0));
        int barH   = g.getFont().getHeight();
        int boxH   = (barH + 2) * 3;
        // The box is centred on y 208, half of the 416-pixel screen height: a title line, a gap
        // line, then the bar.
        int boxY   = 208 - boxH / 2;
        g.setColor(0x000000);
        g.fillRect(15, boxY - 4, 322, boxH + 16);
        g.setColor(0xFFFFFF);
        g.drawRect(15, boxY - 4, 322, boxH + 16);
        g.drawString(title, 176, boxY + barH / 2, 17);
        int barY = boxY + 2 * (barH + 2);
        g.setClip(19, barY, 314, 10);
        g.fillRect(19, barY, 314, 10);
        g.setColor(0x000000);
        g.fillRect(20, barY + 1, 312, 8);
        g.setClip(20, barY, 312, 10);
        int seg  = 19;
        // Two groups of three 19-pixel segments run toward each other. At animStep 0 they start at
        // 20, 39, 58 and at 313, 294, 275; at 15 left is 305 and right is 28, so the groups have
        // crossed.
        int left = 20 + animStep * seg;
        int right = 332 - (animStep + 1) * seg;
        for (int i = 0; i < 3; i++) {
            g.setColor(GameTables.colors[2 - i]);
            g.fillRect(left  + i * seg, barY + 1, seg, 8);
            g.fillRect(right - i * seg, barY + 1, seg, 8);
        }
        if (++animStep > 15)
            animStep = 0;
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    public final void keyPressed(int keyCode) {
        if (DebugOverlay.isBlocked())
            return;
        if (keyBusy)
            return;
        // The flag is cleared after the catch, and the catch takes any Throwable, so a failing
        // handler cannot leave keys blocked.
        keyBusy = true;
        try {
            if (currentScreen != null && !paused && !transitioning) {
                int mapped = mapKey(keyCode);
                currentScreen.onKey(mapped);
            }
        } catch (Throwable t) {
        }
        keyBusy = false;
    }

    public final void keyReleased(int keyCode) {
        if (currentScreen != null && !paused && !transitioning)
            currentScreen.onShow();
    }

    private static int mapKey(int keyEvent) {
        // GameTables.keyCodes holds pairs of device code and game code; unknown codes pass through
        // as they are.
        for (int i = 0; i < GameTables.keyCodes.length; i++)
            if (GameTables.keyCodes[i][0] == keyEvent)
                return GameTables.keyCodes[i][1];
        return keyEvent;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public final void showNotify() {
        resume();
    }

    public final void hideNotify() {
        pause();
    }

    public final void run() {
        while (!stopped) {
            lastFrameTime = System.currentTimeMillis();
            if (!transitioning) {
                if (!paused) {
                    if (currentScreen != null)
                        currentScreen.update();
                } else {
                    // While paused the screen is not updated, and the app gets the chance to apply
                    // a pending screen change instead.
                    app.applyPendingScreen();
                }
                if (!transitioning && Display.getDisplay(app).getCurrent() != null) {
                    repaint();
                    serviceRepaints();
                }
            }
            int elapsed = (int)(System.currentTimeMillis() - lastFrameTime);
            // Aims for 100 ms per frame with at least 20 ms of sleep. A 30 ms frame sleeps 70 ms
            // and a 90 ms frame sleeps 20 ms. While paused, 100 - elapsed is always below 400, so
            // the sleep is always 400 ms.
            int sleep   = 100 - elapsed;
            if (sleep < (paused ? 400 : 20))
                sleep = paused ? 400 : 20;
            Thread.yield();
            try { Thread.sleep(sleep); } catch (Exception ex) { }
        }
        app.quit();
    }

    // ── State save/restore ────────────────────────────────────────────────────

    public final void setMessages(String top, String bottom) {
        messageTop    = top;
        messageBottom = bottom;
    }

    public final void pause() {
        // The text auto-scroll is reset even when a pause is already in progress.
        TextScreen.scrollState = 0;
        if (transitioning)
            return;
        transitioning  = true;
        // The current paused value is saved before it is forced to true, so resume can bring it
        // back.
        pausedBefore   = paused;
        paused         = true;
        pendingPause   = true;
        app.adShown    = false;
        Sound.stopAll();
        if (app.gameScreen != null) {
            app.saveState();
            setMessages(null, null);
        }
    }

    public final void resume() {
        if (!transitioning)
            return;
        transitioning = false;
        restoreState();
    }

    private void restoreState() {
        if (app.gameScreen != null)
            app.gameScreen.resume();
        // A pause made through setPaused stays in force, because setPaused also set pausedBefore.
        paused = pausedBefore;
    }

    // ── Message bar ───────────────────────────────────────────────────────────

    private static void drawMessages(Graphics g, String top, String bottom) {
        g.setFont(Font.getFont(0, 1, 16));
        int y = 0 + Strings.softKeyOffset;
        if (top != null) {
            g.setColor(0x000000);
            // The text is drawn in black at four diagonal offsets and then in gold in the middle,
            // giving an outline. Anchor 36 is BOTTOM|LEFT.
            g.drawString(top, 2, 415 + y, 36);
            g.drawString(top, 4, 417 + y, 36);
            g.drawString(top, 4, 415 + y, 36);
            g.drawString(top, 2, 417 + y, 36);
            g.setColor(0xF4BD46);
            g.drawString(top, 3, 416 + y, 36);
        }
        if (bottom != null) {
            g.setColor(0x000000);
            // The bottom label is right-aligned so that it ends at x 349.
            int x = 349 - g.getFont().stringWidth(bottom);
            g.drawString(bottom, x - 1, 415 + y, 36);
            g.drawString(bottom, x + 1, 417 + y, 36);
            g.drawString(bottom, x + 1, 415 + y, 36);
            g.drawString(bottom, x - 1, 417 + y, 36);
            g.setColor(0xF4BD46);
            g.drawString(bottom, x, 416 + y, 36);
        }
    }
}
