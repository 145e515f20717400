package com.galsavel;

import com.galsavel.utils.Display2;
import com.galsavel.utils.TextPanel;
import com.galsavel.utils.TextStyle;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressPopup extends Widget implements Runnable {

    private Image topBanner;
    private Image bottomBanner;
    private TextPanel panel;
    private int bannerWidth;
    private int confirmMask;
    private int cancelMask;
    private Object lock;
    public int result;

    private int savedTab = -1;
    private int savedItem = -1;

    /**
     * Blocks the calling thread until onPositionChanged sees a confirm or cancel key and notifies
     * lock. The popup is then removed and disposed. If the wait is interrupted, it returns early
     * with result still 0.
     */
    public static final int runModal(Display2 display, String message, int confirmKey, int cancelKey) {
        ProgressPopup popup = new ProgressPopup(display);
        Object lock = new Object();
        popup.setup(message, confirmKey, cancelKey, lock);
        display.setPopup(popup);

        synchronized(lock) {
            try {
                lock.wait();
            } catch(Exception e) { }
        }

        display.setPopup(null);
        popup.dispose();

        return popup.result;
    }

    private ProgressPopup(Display2 display) {
        super(display);
    }

    private void setup(String message, int confirmKey, int cancelKey, Object lock) {
        topBanner = ImageCache.loadImage("bannerT", true);
        bottomBanner = ImageCache.loadImage("bannerB", true);
        // Without banner images the popup spans the full width and reserves one row height top and
        // bottom.
        bannerWidth = topBanner != null ? topBanner.getWidth() : Layout.fullWidth;
        int topMargin = topBanner != null ? topBanner.getHeight() : Layout.rowHeight;
        int bottomMargin = bottomBanner != null ? bottomBanner.getHeight() : Layout.rowHeight;

        panel = new ListPanel(this, (Layout.screenWidth - bannerWidth) >> 1, (Layout.screenHeight - Layout.halfHeight) >> 1,
                bannerWidth, Layout.halfHeight, 0, topMargin + 1, 0, bottomMargin + 1);
        ((ListPanel)panel).setText(Layout.fonts[1], message, 3, 3, 5, true, true);
        ((ListPanel)panel).setArrow(TextStyle.create(ImageCache.loadImage("menuUpDo", true), 2, 1),
                (Layout.screenHeight + Layout.halfHeight - bottomMargin) >> 1);
        ((ListPanel)panel).setKeys(false, 0);

        // A key of -1 leaves its mask at 0, so that branch in onPositionChanged can never match.
        confirmMask = confirmKey == -1 ? 0 : 20512;
        cancelMask = cancelKey == -1 ? 0 : 8192;
        // The confirm and cancel keys are kept as X and Y. They come back through getX()/getY() as
        // result and as the display keys in onActivate.
        setPosition(confirmKey, cancelKey);

        this.lock = lock;
    }

    /**
     * oldX carries the key bitmask. Confirm is tested before cancel, so a mask hitting both counts
     * as confirm. Any other key goes to the panel.
     */
    public final void onPositionChanged(int oldX, int oldY) {
        if((oldX & confirmMask) != 0) {
            result = getX();
            synchronized(lock) {
                try { lock.notifyAll(); } catch (Exception e) { }
            }
        } else if((oldX & cancelMask) != 0) {
            result = getY();
            synchronized(lock) {
                try { lock.notifyAll(); } catch (Exception e) { }
            }
        } else {
            panel.onKeyReleased(oldX);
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
     * Restores the soft keys saved in onActivate.
     */
    protected final void onDeactivate() {
        display.setKeys(savedTab, savedItem);
    }

    /**
     * Saves the display's soft keys before replacing them with this popup's confirm and cancel
     * keys.
     */
    protected final void onActivate() {
        savedTab = display.getLeftKey();
        savedItem = display.getRightKey();
        display.setKeys(getX(), getY());

        new Thread(this).start();
    }

    /**
     * Ticks the panel every 100 ms while active. The value passed to onKeyPressed matches the
     * sleep.
     */
    public final void run() {
        while(isActive()) {
            Thread.yield();
            try {
                Thread.sleep(100);

                panel.onKeyPressed(100);
                if (isActive() && display != null) { display.refresh(); }

            } catch (Exception e) { }
        }
    }
}
