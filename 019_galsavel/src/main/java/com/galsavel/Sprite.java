/*
 * An animated sprite that either plays a frame strip in place or walks between two points, drawn
 * from a shared table of two-sided strip images. Each image in images[type][side] is a horizontal
 * strip of frameCounts[type] equal frames. When idle, frameTable[type] gives how many update calls
 * each frame stays on screen. moveTo and setPath compute a straight path and switch to moving
 * mode. update advances one step per call and at the end returns to idle with type 0, except that
 * type 1 restarts its path. loadImages must run before paint, which reads images without checks.
 */
package com.galsavel;

import com.galsavel.utils.ImageStore;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Indexed by type. Each frameTable row needs at least frameCounts[type] entries, since update
     * reads frameTable[type][frame] for every frame below that count.
     */
    public static byte[] frameCounts = {1, 5, 6, 6, 4, 14, 3, 4, 4, 2, 5, 12, 10, 6, 6, 5};
    public static byte[][] frameTable = {
        {1}, {1,1,1,1,1}, {1,1,1,1,1,1}, {1,1,1,1,1,1},
        {1,1,1,1}, {4,1,1,1,1,1,1,1,1,1,1,1,1,4}, {3,2,3},
        {3,3,2,2}, {3,3,3,2}, {4,11},
        {3,3,3,3,3}, {3,3,3,3,3,3,3,3,3,3,3,3},
        {3,3,3,3,3,3,3,3,3,3,3,3}, {4,4,4,4,4,5},
        {3,2,3,3,3,3}, {4,4,4,4,4}
    };
    public static byte[] animIndex = {-1, -1, -1, -1, -1, 2, -1, -1, -1, 5, 6, 4, 8, 7, 5, 9};

    public static Image[][] images = null;

    private byte type = 0;
    private boolean loop = false;
    private byte mode = 0;
    private byte frame = 0;
    private int duration = 0;
    private int elapsed = 0;
    private int frameTime = 0;
    private byte side;
    private int x, y;
    private int startX, startY;
    private int targetX, targetY;
    private int dx = 0, dy = 0;
    /**
     * The shared x at which a walking sprite swaps its side image; set by loadImages.
     */
    private static int screenMid;

    /**
     * Fills images[type][0] and [1] for types 0 to 15. It calls advance on the listener after each
     * pair except the last, so it advances 15 times for 16 pairs.
     */
    public static void loadImages(int mid, ProgressListener loading) {
        screenMid = mid;
        images = new Image[16][2];
        images[0][0] = ImageStore.get("b10");
        images[0][1] = ImageStore.get("r10");
        if (loading != null) loading.advance();

        images[1][0] = ImageStore.get("mopyB");
        images[1][1] = ImageStore.get("mopyR");
        if (loading != null) loading.advance();

        images[2][0] = ImageStore.get("mb1");
        images[2][1] = ImageStore.get("mr2");
        if (loading != null) loading.advance();

        images[3][0] = ImageStore.get("mb2");
        images[3][1] = ImageStore.get("mr1");
        if (loading != null) loading.advance();

        images[4][0] = ImageStore.get("b20");
        images[4][1] = ImageStore.get("r20");
        if (loading != null) loading.advance();

        images[5][0] = ImageStore.get("b14");
        images[5][1] = ImageStore.get("r14");
        if (loading != null) loading.advance();

        images[10][0] = ImageStore.get("b1");
        images[10][1] = ImageStore.get("r1");
        if (loading != null) loading.advance();

        images[11][0] = ImageStore.get("b16");
        images[11][1] = ImageStore.get("r16");
        if (loading != null) loading.advance();

        images[12][0] = ImageStore.get("b19");
        images[12][1] = ImageStore.get("r19");
        if (loading != null) loading.advance();

        images[8][0] = ImageStore.get("b11");
        images[8][1] = ImageStore.get("r11");
        if (loading != null) loading.advance();

        images[9][0] = ImageStore.get("b17");
        images[9][1] = ImageStore.get("r17");
        if (loading != null) loading.advance();

        images[13][0] = ImageStore.get("b7");
        images[13][1] = ImageStore.get("r7");
        if (loading != null) loading.advance();

        images[14][0] = ImageStore.get("b8");
        images[14][1] = ImageStore.get("r8");
        if (loading != null) loading.advance();

        images[15][0] = ImageStore.get("b18");
        images[15][1] = ImageStore.get("r18");
        if (loading != null) loading.advance();

        images[6][0] = ImageStore.get("b15");
        images[6][1] = ImageStore.get("r15");
        if (loading != null) loading.advance();

        images[7][0] = ImageStore.get("b23");
        images[7][1] = ImageStore.get("r23");
    }

    public static void unloadImages() {
        images = null;
    }

    /**
     * Starts idle with type 0. x and y are the sprite's bottom-centre point, as paint shows.
     */
    public Sprite(byte side, int x, int y) {
        this.side = side;
        this.targetX = x;
        this.x = x;
        this.targetY = y;
        this.y = y;
    }

    public final void update() {
        switch (mode) {
            case 0: // MODE_IDLE
                switch (type) {
                    case 0:
                        return;
                    default:
                        // For type 6, whose row is {3,2,3}, frame 0 stays for 3 calls, frame 1 for
                        // 2 and frame 2 for 3. A non-looping strip then drops back to type 0.
                        frameTime++;
                        if (frameTime >= frameTable[type][frame]) {
                            frameTime = 0;
                            frame++;
                            if (frame >= frameCounts[type]) {
                                frame = 0;
                                if (!loop) {
                                    type = 0;
                                    return;
                                }
                            }
                        }
                        return;
                }

            case 1: // MODE_MOVING
                // While moving, the frame steps on every call regardless of frameTable.
                frame = (byte)(++frame % frameCounts[type]);
                elapsed++;
                // Integer linear interpolation: from x 10 to 50, dx is 40 and duration 20. After 5
                // steps x is 10 + 40*5/20 = 20, and the last step lands exactly on 50.
                x = startX + dx * elapsed / duration;
                y = startY + dy * elapsed / duration;
                if (type != 1) {
                    // Switch image set when crossing the middle of the screen
                    if (side == 1 && x < screenMid) {
                        side = 0;
                    } else if (side == 0 && x >= screenMid) {
                        side = 1;
                    }
                }
                if (elapsed >= duration) {
                    elapsed = 0;
                    duration = 0;
                    // A type 1 path restarts from its start point, so it repeats until moveTo or
                    // another setPath replaces it.
                    if (type == 1) {
                        setPath(startX, startY, targetX, targetY);
                        return;
                    }
                    // mode is cleared before setAnim because setAnim only acts when idle.
                    mode = 0; // MODE_IDLE
                    setAnim((byte) 0, false);
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int clipW = g.getClipWidth();
        // Frame width is the strip width divided by the frame count. A 60-pixel strip of 5 frames
        // gives 12, and frame 2 is shown by drawing the strip 24 pixels left inside a 12-wide
        // clip. The clip is restored afterwards.
        int frameW = images[type][side].getWidth() / frameCounts[type];
        int renderX = x - frameW / 2;
        int renderY = y - images[type][side].getHeight();
        g.clipRect(renderX, renderY, frameW, images[type][side].getHeight());
        g.drawImage(images[type][side], renderX - frameW * frame, renderY, 20); // TOP|LEFT
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Starts from the current position. Duration is half the larger axis distance, so the sprite
     * covers about two pixels per update on that axis. Type 3 animates moves to the right and type
     * 2 all others, including purely vertical ones.
     */
    public final void moveTo(int tx, int ty) {
        this.targetX = tx;
        this.targetY = ty;
        this.startX = x;
        this.startY = y;
        this.dx = this.targetX - this.startX;
        this.dy = this.targetY - this.startY;
        if (Math.abs(dx) > Math.abs(dy)) {
            this.duration = Math.abs(dx) >> 1;
        } else {
            this.duration = Math.abs(dy) >> 1;
        }
        if (duration == 0) {
            // A move in progress ends here, as at the end of a move.
            if (mode == 1) { mode = 0; setAnim((byte) 0, false); }
            return;
        }
        if (dx > 0) {
            type = 3;
        } else {
            type = 2;
        }
        elapsed = 0;
        frame = 0;
        frameTime = 0;
        mode = 1; // MODE_MOVING
    }

    /**
     * Unlike moveTo, this jumps to the start point first and uses type 1. A zero-length path still
     * moves the sprite there but leaves mode and type unchanged.
     */
    public final void setPath(int sx, int sy, int tx, int ty) {
        this.startX = sx;
        this.x = sx;
        this.startY = sy;
        this.y = sy;
        this.targetX = tx;
        this.targetY = ty;
        this.dx = this.targetX - this.startX;
        this.dy = this.targetY - this.startY;
        if (Math.abs(dx) > Math.abs(dy)) {
            this.duration = Math.abs(dx) >> 1;
        } else {
            this.duration = Math.abs(dy) >> 1;
        }
        if (duration == 0) return;
        type = 1;
        elapsed = 0;
        frame = 0;
        frameTime = 0;
        mode = 1; // MODE_MOVING
    }

    public final boolean isMoving() {
        if (mode == 1) { // MODE_MOVING
            return true;
        }
        return false;
    }

    /**
     * Ignored while moving, so a caller must wait until isMoving is false to change the animation.
     */
    public final void setAnim(byte t, boolean l) {
        if (mode == 0) { // MODE_IDLE
            type = t;
            frame = 0;
            frameTime = 0;
            loop = l;
        }
    }

    /**
     * Frames out of range for the current type are ignored.
     */
    public final void setFrame(byte f) {
        if (f < 0 || f >= frameCounts[type]) return;
        frame = f;
        frameTime = 0;
    }

    public final int getY() { return y; }
    public final int getX() { return x; }
    public final byte getType() { return type; }
}
