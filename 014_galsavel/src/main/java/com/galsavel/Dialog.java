package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.GameView;
import com.galsavel.utils.TextBlock;
import com.galsavel.utils.TextWrapper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog extends BaseScreen implements Runnable {

    private Image topBanner;
    private Image bottomBanner;
    private TextWrapper panel;
    private int bannerWidth;
    private int confirmMask;
    private int cancelMask;
    private Object lock;
    public int result;
    private boolean done;

    private int savedLeft = -1;
    private int savedRight = -1;

    /**
     * Blocks the calling thread until onKeyPressed sees a confirm or cancel key and notifies
     * lock. The popup is then removed and disposed. If the wait is interrupted, it returns early
     * with result still 0.
     */
    public static final int show(GameView display, String message, int confirmKey, int cancelKey) {
        Dialog popup = new Dialog(display);
        Object lock = new Object();
        popup.setup(message, confirmKey, cancelKey, lock);
        display.setOverlay(popup);

        synchronized(lock) {
            try {
                while(!popup.done) {
                    lock.wait();
                }
            } catch(Exception e) { }
        }

        display.setOverlay(null);
        popup.destroy();

        return popup.result;
    }

    private Dialog(GameView display) {
        super(display);
    }

    private void setup(String message, int confirmKey, int cancelKey, Object lock) {
        topBanner = Images.load("bannerT", true);
        bottomBanner = Images.load("bannerB", true);
        // Without banner images the popup spans the full width and reserves one row height top and
        // bottom.
        bannerWidth = topBanner != null ? topBanner.getWidth() : Layout.fullWidth;
        int topMargin = topBanner != null ? topBanner.getHeight() : Layout.spacing;
        int bottomMargin = bottomBanner != null ? bottomBanner.getHeight() : Layout.spacing;

        panel = new TextMenu(this, (Layout.screenWidth - bannerWidth) >> 1, (Layout.screenHeight - Layout.halfHeight) >> 1,
                bannerWidth, Layout.halfHeight, 0, topMargin + 1, 0, bottomMargin + 1);
        ((TextMenu)panel).setText(Layout.fonts[1], message, 3, 3, 5, true, true);
        ((TextMenu)panel).setScrollbar(TextBlock.split(Images.load("menuUpDo", true), 2, 1),
                (Layout.screenHeight + Layout.halfHeight - bottomMargin) >> 1);
        ((TextMenu)panel).setNavigation(false, 0);

        // A key of -1 leaves its mask at 0, so that branch in onKeyPressed can never match.
        confirmMask = confirmKey == -1 ? 0 : 20512;
        cancelMask = cancelKey == -1 ? 0 : 8192;
        // The confirm and cancel keys are kept as the soft keys. They come back through getLeftCommand()/getRightCommand() as
        // result and as the soft keys in onShow.
        setCommands(confirmKey, cancelKey);

        this.lock = lock;
    }

    /**
     * gameKey carries the key bitmask. Confirm is tested before cancel, so a mask hitting both counts
     * as confirm. Any other key goes to the panel.
     */
    public final void onKeyPressed(int gameKey, int rawKey) {
        if((gameKey & confirmMask) != 0) {
            result = getLeftCommand();
            synchronized(lock) {
                done = true;
                try { lock.notifyAll(); } catch (Exception e) { }
            }
        } else if((gameKey & cancelMask) != 0) {
            result = getRightCommand();
            synchronized(lock) {
                done = true;
                try { lock.notifyAll(); } catch (Exception e) { }
            }
        } else {
            panel.keyPressed(gameKey);
        }
    }

    public final void paint(Graphics g) {
        int x = (Layout.screenWidth - bannerWidth) >> 1;
        int y = (Layout.screenHeight - Layout.halfHeight) >> 1;

        g.setColor(0x665500);
        g.drawLine(x, y, x + bannerWidth, y);
        g.drawLine(x, y + Layout.halfHeight, x + bannerWidth, y + Layout.halfHeight);

        g.setColor(0xEEEEAA);
        g.fillRect(x, y + 1, bannerWidth, Layout.halfHeight - 1);
        
        if (topBanner != null) {
            g.drawImage(topBanner, x, y + 1, 0);
        }
        if (bottomBanner != null) {
            g.drawImage(bottomBanner, x, y + Layout.halfHeight - bottomBanner.getHeight(), 0);
        }

        if (panel != null) {
            panel.paint(g);
        }
    }

    /**
     * Restores the soft keys saved in onShow.
     */
    protected final void onHide() {
        view.setSoftKeyIndices(savedLeft, savedRight);
    }

    /**
     * Saves the display's soft keys before replacing them with this popup's confirm and cancel
     * keys.
     */
    protected final void onShow() {
        savedLeft = view.getLeftKeyIndex();
        savedRight = view.getRightKeyIndex();
        view.setSoftKeyIndices(getLeftCommand(), getRightCommand());

        new Thread(this).start();
    }

    /**
     * Ticks the panel every 100 ms while active. The value passed to tick matches the
     * sleep.
     */
    public final void run() {
        while(isActive()) {
            Thread.yield();
            try {
                Thread.sleep(100);

                panel.tick(100);
                if (isActive() && view != null) { view.repaintScreen(); }

            } catch (Exception e) { }
        }
    }
}
