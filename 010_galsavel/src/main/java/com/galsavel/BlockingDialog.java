/*
 * A modal prompt layer. The static entry point creates it, sets it as the canvas overlay and
 * blocks the calling thread on a private lock until onKey records a result, then removes the
 * overlay and returns that result. While the dialog is shown, a thread started in onShow updates
 * the menu widget every 100 ms and repaints until the layer is no longer active. onShow saves the
 * canvas soft-key indices and onHide restores them.
 */
package com.galsavel;

import com.galsavel.utils.Component;
import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.Layer;
import com.galsavel.utils.TextFormat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BlockingDialog extends Layer implements Runnable {
    private Image topImage;
    private Image bottomImage;

    private Component menu;

    private int dialogWidth;
    private int keyMaskA;
    private int keyMaskB;

    public int result;

    /**
     * Written under lock and read by the waiting caller; it gates the end of the wait.
     */
    private boolean chosen;

    private Object lock;

    private int savedX = -1;
    private int savedY = -1;

    public static int showBlockingDialog(GameCanvas canvas, String message, int keyIndexA, int keyIndexB) {
        BlockingDialog blockingDialog = new BlockingDialog(canvas);

        Object stateLock = new Object();

        blockingDialog.init(message, keyIndexA, keyIndexB, stateLock);

        canvas.setOverlay((Layer)blockingDialog);

        // Looping on chosen covers the case where a key was handled before wait started, and also
        // spurious wakeups. An exception ends the wait, and result then keeps its current value.
        synchronized (stateLock) {
            try {
                while (!blockingDialog.chosen) {
                    stateLock.wait();
                }
            }
            catch (Exception e) {
            }
        }

        canvas.setOverlay((Layer)null);

        blockingDialog.hide();

        return blockingDialog.result;
    }

    private BlockingDialog(GameCanvas canvas) {
        super(canvas);
    }

    private void init(String message, int keyIndexA, int keyIndexB, Object stateLock) {
        topImage = ImageLoader.load("bannerT", true);
        bottomImage = ImageLoader.load("bannerB", true);

        if (topImage != null) {
            dialogWidth = topImage.getWidth();
        }
        else {
            dialogWidth = Layout.fullWidth;
        }

        final int topImageMin = (topImage != null) ? topImage.getHeight() : Layout.borderSize;
        final int bottomImageMin = (bottomImage != null) ? bottomImage.getHeight() : Layout.borderSize;

        menu = new MenuWidget(this, Layout.screenWidth - dialogWidth >> 1, Layout.screenHeight - Layout.padding >> 1, dialogWidth, Layout.padding, 0, topImageMin + 1, 0, bottomImageMin + 1);

        ((MenuWidget)menu).init(Layout.menuFonts[1], message, 1, 0, 5, true, true);

        ((MenuWidget)menu).setHint(TextFormat.create(ImageLoader.load("menuUpDo", true), 2, 1), Layout.screenHeight + Layout.padding - bottomImageMin >> 1);

        ((MenuWidget)menu).setActive(false, 0);

        // A side passed as -1 gets a zero mask, so no key can select it. For example,
        // showBlockingDialog(canvas, text, 0, -1) can only be closed with the first side.
        keyMaskA = (keyIndexA == -1) ? 0 : 20512;
        keyMaskB = (keyIndexB == -1) ? 0 : 8192;

        setKeyIndices(keyIndexA, keyIndexB);

        lock = stateLock;
    }

    /**
     * Mask A is tested first, so a key that matches both masks chooses side A. Keys that match
     * neither mask go to the menu widget.
     */
    public final void onKey(int key) {
        if ((key & keyMaskA) != 0) {
            result = getLeftKey();

            synchronized (lock) {
                chosen = true;
                try {
                    lock.notifyAll();
                }
                catch (Exception e) {
                }
            }
        }
        else if ((key & keyMaskB) != 0) {
            result = getRightKey();

            synchronized (lock) {
                chosen = true;
                try {
                    lock.notifyAll();
                }
                catch (Exception e) {
                }
            }
        }
        else {
            menu.handleKey(key);
        }
    }

    public final void paint(Graphics g) {
        int x = Layout.screenWidth - dialogWidth >> 1;
        int y = Layout.screenHeight - Layout.padding >> 1;

        g.setColor(6706432);
        g.drawLine(x, y, x + dialogWidth, y);
        g.drawLine(x, y + Layout.padding, x + dialogWidth, y + Layout.padding);

        g.setColor(15658666);
        g.fillRect(x, y + 1, dialogWidth, Layout.padding - 1);

        if (topImage != null) {
            g.drawImage(topImage, x, y + 1, 0);
        }

        if (bottomImage != null) {
            g.drawImage(bottomImage, x, y + Layout.padding - bottomImage.getHeight(), 0);
        }

        if (menu != null) {
            menu.paint(g);
        }
    }

    protected final void onHide() {
        canvas.setSoftKeyIndices(savedX, savedY);
    }

    protected final void onShow() {
        savedX = canvas.getLeftKeyIndex();
        savedY = canvas.getRightKeyIndex();

        canvas.setSoftKeyIndices(getLeftKey(), getRightKey());

        new Thread(this).start();
    }

    /**
     * Each pass sleeps 100 ms and advances the menu by 100. The thread ends once the layer is
     * inactive, and the canvas is refreshed only while the layer is still active.
     */
    public final void run() {
        while (isActive()) {
            Thread.yield();
            try {
                Thread.sleep(100L);

                menu.update(100);

                if (isActive() && canvas != null) {
                    canvas.refresh();
                }
            }
            catch (Exception e) {
            }
        }
    }
}
