/*
 * A modal text box with two soft keys. show builds the dialog, makes it the current screen and
 * waits on a private lock object until handleKey sets closed and notifies. It then removes the
 * screen, releases it and returns result. While the dialog is shown, a separate thread ticks the
 * menu panel and redraws every 100 ms. onShow and onHide swap the canvas soft keys for the
 * dialog's own and back again.
 */
package com.galsavel;

import com.galsavel.utils.ImageUtil;
import com.galsavel.utils.MainCanvas;
import com.galsavel.utils.Screen;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaitDialog extends Screen implements Runnable {
    private Widget menu;
    private Image topBanner;
    private Image bottomBanner;
    private int savedWidth = -1;
    private int savedHeight = -1;
    private int bannerWidth;
    private int cancelMask;
    private int confirmMask;
    public int result;
    private Object lock;
    private boolean closed;

    // Shows the dialog and blocks the calling thread until one of the soft keys is pressed.
    public static int show(MainCanvas app, String text, int confirmKey, int cancelKey) {
        WaitDialog dialog = new WaitDialog(app);
        Object lock = new Object();
        dialog.init(text, confirmKey, cancelKey, lock);
        app.setScreen(dialog);
        synchronized (lock) {
            // The loop rechecks closed, so waking ends the wait only once handleKey has set it
            // under the same lock; an exception from wait also ends the wait.
            try { while (!dialog.closed) lock.wait(); } catch (Exception e) {}
        }
        app.setScreen(null);
        dialog.release();
        return dialog.result;
    }

    private WaitDialog(MainCanvas app) {
        super(app);
    }

    private void init(String text, int confirmKey, int cancelKey, Object lock) {
        topBanner = ImageLoader.load("bannerT", true);
        bottomBanner = ImageLoader.load("bannerB", true);
        // Missing banners fall back to the full screen width and a height of tileSize. The box is
        // centred: width 200 and halfHeight 160 on a 240x320 screen give x 20 and y 80.
        bannerWidth = topBanner != null ? topBanner.getWidth() : ScreenConfig.fullWidth;
        int topH = topBanner != null ? topBanner.getHeight() : ScreenConfig.tileSize;
        int botH = bottomBanner != null ? bottomBanner.getHeight() : ScreenConfig.tileSize;
        int x = (ScreenConfig.screenWidth - bannerWidth) >> 1;
        int y = (ScreenConfig.screenHeight - ScreenConfig.halfHeight) >> 1;

        menu = new MenuPanel(this, x, y, bannerWidth, ScreenConfig.halfHeight,
                0, topH + 1, 0, botH + 1);
        ((MenuPanel) menu).setText(ScreenConfig.fonts[1], text, 3, 3, 5, true, true);
        ((MenuPanel) menu).setArrows(ImageUtil.split(ImageLoader.load("menuUpDo", true), 2, 1),
                (ScreenConfig.screenHeight + ScreenConfig.halfHeight - botH) >> 1);
        ((MenuPanel) menu).setSelection(false, 0);

        // Key bit masks that close the dialog; a key of -1 disables that choice
        confirmMask = confirmKey == -1 ? 0 : 0x5020;
        cancelMask = cancelKey == -1 ? 0 : 0x2000;
        setSoftKeys(confirmKey, cancelKey);
        this.lock = lock;
    }

    public final void handleKey(int key) {
        // Confirm is tested first. Bit 0x2000 is in both masks, so a key carrying it confirms
        // unless confirmKey was -1. Keys matching neither mask go to the menu panel.
        if ((key & confirmMask) != 0) {
            // result is set before closed is raised under the lock, so show reads it after waking.
            result = getLeftSoftKey();
            synchronized (lock) {
                closed = true;
                try { lock.notifyAll(); } catch (Exception e) {}
            }
        } else if ((key & cancelMask) != 0) {
            result = getRightSoftKey();
            synchronized (lock) {
                closed = true;
                try { lock.notifyAll(); } catch (Exception e) {}
            }
        } else {
            menu.handleKey(key);
        }
    }

    public final void paint(Graphics g) {
        // Minus binds tighter than the shift, so this gives the same centred box as init.
        int x = ScreenConfig.screenWidth - bannerWidth >> 1;
        int y = ScreenConfig.screenHeight - ScreenConfig.halfHeight >> 1;

        g.setColor(0x665500);
        g.drawLine(x, y, x + bannerWidth, y);
        g.drawLine(x, y + ScreenConfig.halfHeight, x + bannerWidth, y + ScreenConfig.halfHeight);
        g.setColor(0xEEEEAA);
        g.fillRect(x, y + 1, bannerWidth, ScreenConfig.halfHeight - 1);

        if (topBanner != null) g.drawImage(topBanner, x, y + 1, 0);
        if (bottomBanner != null) {
            g.drawImage(bottomBanner, x, y + ScreenConfig.halfHeight - bottomBanner.getHeight(), 0);
        }
        if (menu != null) menu.paint(g);
    }

    protected final void onHide() {
        // savedWidth and savedHeight hold the canvas soft keys taken in onShow.
        canvas.setSoftKeys(savedWidth, savedHeight);
    }

    protected final void onShow() {
        savedWidth = canvas.getLeftSoftKey();
        savedHeight = canvas.getRightSoftKey();
        canvas.setSoftKeys(getLeftSoftKey(), getRightSoftKey());
        // The redraw thread stops by itself once isActive turns false.
        new Thread(this).start();
    }

    public final void run() {
        while (isActive()) {
            // Exceptions from sleeping, ticking or redrawing are swallowed, so the loop keeps
            // running while the dialog is active.
            Thread.yield();
            try {
                Thread.sleep(100L);
                menu.tick(100);
                if (isActive() && canvas != null) canvas.redraw();
            } catch (Exception e) {}
        }
    }
}
