/*
 * Animates one sprite drawn from a horizontal strip per animation id and facing, and moves it in
 * straight lines. The static load fills the shared images table and flipThreshold before any Ball
 * is drawn. update runs one tick in one of two modes: mode 0 plays animId with its frameSequences
 * timing, falling back to the idle strip 0 unless looping; mode 1 steps the position along a path
 * set by setPosition or setPath, cycling frames every tick. While moving, launch is ignored and
 * needsResort reports true.
 */
package com.galsavel;

import com.galsavel.utils.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {
    /**
     * frames[id] is the number of frames in a strip. frameSequences[id][f] is how many update
     * ticks frame f stays, so each row's length must equal frames[id].
     */
    public static byte[] frames = { 1, 5, 6, 6, 4, 4, 3, 4, 4, 2, 5, 12, 10, 6, 6, 5 };
    public static byte[][] frameSequences = { { 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 2, 2, 3, 3 }, { 3, 2, 3 }, { 3,
            3, 2, 2 }, { 3, 3, 3, 2 }, { 4, 11 }, { 3, 3, 3, 3, 3 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 4, 4, 4, 4,
            4, 5 }, { 3, 2, 3, 3, 3, 3 }, { 4, 4, 4, 4, 4 } };
    public static byte[] actionSounds = { -1, -1, -1, -1, -1, 2, -1, -1, -1, 5, 6, 4, 8, 7, 5, 9 };
    /**
     * Indexed [animId][facing]; null before load and after unload.
     */
    public static Image[][] images = null;
    private byte animId = 0;
    private boolean loop = false;
    private byte mode = 0;
    private byte frameIndex = 0;
    private int duration = 0;
    private int elapsed = 0;
    private int frameTicks = 0;
    private byte facing;
    private int x, y;
    private int startX, startY;
    private int targetX, targetY;
    private int deltaX = 0;
    private int deltaY = 0;
    /**
     * Shared by every Ball: while moving, an x below it turns facing to 0 and an x at or beyond it
     * turns facing to 1.
     */
    private static int flipThreshold;

    /**
     * Loads both facings of each strip, with ids filled out of numeric order; p ticks after every
     * pair but the last, fifteen ticks in all.
     */
    public static void load(int flipX, Callback p) {
        flipThreshold = flipX;
        images = new Image[16][2];
        images[0][0] = ResourceLoader.loadImage("b10");
        images[0][1] = ResourceLoader.loadImage("r10");
        if (p != null)
            p.tick();
        images[1][0] = ResourceLoader.loadImage("mopyB");
        images[1][1] = ResourceLoader.loadImage("mopyR");
        if (p != null)
            p.tick();
        images[2][0] = ResourceLoader.loadImage("mb1");
        images[2][1] = ResourceLoader.loadImage("mr2");
        if (p != null)
            p.tick();
        images[3][0] = ResourceLoader.loadImage("mb2");
        images[3][1] = ResourceLoader.loadImage("mr1");
        if (p != null)
            p.tick();
        images[4][0] = ResourceLoader.loadImage("b20");
        images[4][1] = ResourceLoader.loadImage("r20");
        if (p != null)
            p.tick();
        images[5][0] = ResourceLoader.loadImage("b14");
        images[5][1] = ResourceLoader.loadImage("r14");
        if (p != null)
            p.tick();
        images[10][0] = ResourceLoader.loadImage("b1");
        images[10][1] = ResourceLoader.loadImage("r1");
        if (p != null)
            p.tick();
        images[11][0] = ResourceLoader.loadImage("b16");
        images[11][1] = ResourceLoader.loadImage("r16");
        if (p != null)
            p.tick();
        images[12][0] = ResourceLoader.loadImage("b19");
        images[12][1] = ResourceLoader.loadImage("r19");
        if (p != null)
            p.tick();
        images[8][0] = ResourceLoader.loadImage("b11");
        images[8][1] = ResourceLoader.loadImage("r11");
        if (p != null)
            p.tick();
        images[9][0] = ResourceLoader.loadImage("b17");
        images[9][1] = ResourceLoader.loadImage("r17");
        if (p != null)
            p.tick();
        images[13][0] = ResourceLoader.loadImage("b7");
        images[13][1] = ResourceLoader.loadImage("r7");
        if (p != null)
            p.tick();
        images[14][0] = ResourceLoader.loadImage("b8");
        images[14][1] = ResourceLoader.loadImage("r8");
        if (p != null)
            p.tick();
        images[15][0] = ResourceLoader.loadImage("b18");
        images[15][1] = ResourceLoader.loadImage("r18");
        if (p != null)
            p.tick();
        images[6][0] = ResourceLoader.loadImage("b15");
        images[6][1] = ResourceLoader.loadImage("r15");
        if (p != null)
            p.tick();
        images[7][0] = ResourceLoader.loadImage("b23");
        images[7][1] = ResourceLoader.loadImage("r23");
    }

    public static void unload() {
        images = null;
    }

    /**
     * Starts idle (mode 0, animId 0) at the given point; startX and startY stay 0 until a move or
     * path sets them.
     */
    public Ball(byte startFacing, int startX, int startY) {
        facing = startFacing;
        targetX = startX;
        x = startX;
        targetY = startY;
        y = startY;
    }

    public final void update() {
        switch (mode) {
        // Idle strip 0 never advances; any other strip holds frame f for frameSequences[id][f]
        // ticks, e.g. id 5 shows its frames for 2, 2, 3 and 3 ticks, ten ticks a pass.
        case 0:
            switch (animId) {
            case 0:
                return;
            default:
                frameTicks++;
                if (frameTicks >= frameSequences[animId][frameIndex]) {
                    frameTicks = 0;
                    frameIndex++;
                    if (frameIndex >= frames[animId]) {
                        frameIndex = 0;
                        // A one-shot animation ends on strip 0 with frameIndex already reset.
                        if (!loop) {
                            animId = 0;
                            return;
                        }
                    }
                }
                return;
            }
        // Frames advance every tick here, ignoring frameSequences. Position is interpolated from
        // the start rather than accumulated, so rounding never drifts: deltaX 10 with duration 5
        // gives startX+2, +4, and so on, landing exactly on the target at elapsed 5.
        case 1:
            frameIndex = (byte) (++frameIndex % frames[animId]);
            elapsed++;
            x = startX + deltaX * elapsed / duration;
            y = startY + deltaY * elapsed / duration;
            // Strip 1 keeps its facing for the whole path.
            if (animId != 1) {
                if (facing == 1 && x < flipThreshold)
                    facing = 0;
                else if (facing == 0 && x >= flipThreshold)
                    facing = 1;
            }
            if (elapsed >= duration) {
                elapsed = 0;
                duration = 0;
                // A strip 1 path repeats: setPath jumps back to its start and runs it again until
                // setPosition replaces it.
                if (animId == 1) {
                    setPath(startX, startY, targetX, targetY);
                    return;
                }
                // Other moves end idle; mode must become 0 first because launch does nothing while
                // moving.
                mode = 0;
                launch((byte) 0, false);
            }
            break;
        }
    }

    /**
     * Anchors the frame at the bottom centre of (x, y): clips to one frame's width and shifts the
     * strip left by frameWidth*frameIndex so only that frame shows, then restores the caller's
     * clip.
     */
    public final void draw(Graphics g) {
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedH = g.getClipHeight();
        int savedW = g.getClipWidth();
        int frameWidth = images[animId][facing].getWidth() / frames[animId];
        int drawX = x - (frameWidth / 2);
        int drawY = y - images[animId][facing].getHeight();
        g.clipRect(drawX, drawY, frameWidth, images[animId][facing].getHeight());
        g.drawImage(images[animId][facing], drawX - (frameWidth * frameIndex), drawY, Graphics.TOP | Graphics.LEFT);
        g.setClip(savedX, savedY, savedW, savedH);
    }

    /**
     * Moves from the current spot at two pixels a tick along the longer axis, e.g. from (0,0) to
     * (9,3) gives duration 4. A move under two pixels on both axes has duration 0: it stops any
     * running move and leaves x and y unchanged.
     */
    public final void setPosition(int newX, int newY) {
        startX = x;
        startY = y;
        targetX = newX;
        targetY = newY;
        deltaX = targetX - startX;
        deltaY = targetY - startY;
        duration = Math.abs(deltaX) > Math.abs(deltaY) ? (Math.abs(deltaX) / 2) : (Math.abs(deltaY) / 2);
        if (duration == 0) {
            if (mode == 1) {
                mode = 0;
                launch((byte) 0, false);
            }
            return;
        }
        // Strip 3 for moving right, strip 2 for moving left or purely vertically.
        if (deltaX > 0)
            animId = 3;
        else
            animId = 2;
        elapsed = 0;
        frameIndex = 0;
        frameTicks = 0;
        mode = 1;
    }

    /**
     * Unlike setPosition, jumps to the start point first and uses strip 1; with zero duration the
     * ball is just placed there and its mode is unchanged.
     */
    public final void setPath(int startX, int startY, int targetX, int targetY) {
        x = this.startX = startX;
        y = this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        deltaX = this.targetX - this.startX;
        deltaY = this.targetY - this.startY;
        duration = Math.abs(deltaX) > Math.abs(deltaY) ? (Math.abs(deltaX) / 2) : (Math.abs(deltaY) / 2);
        if (duration == 0)
            return;
        animId = 1;
        elapsed = 0;
        frameIndex = 0;
        frameTicks = 0;
        mode = 1;
    }

    /**
     * True only while moving, when y, which depth returns, is changing.
     */
    public final boolean needsResort() {
        return (mode == 1);
    }

    /**
     * Has no effect while moving; the new strip starts at frame 0.
     */
    public final void launch(byte id, boolean repeat) {
        if (mode != 0)
            return;
        animId = id;
        frameTicks = frameIndex = 0;
        loop = repeat;
    }

    /**
     * Jumps to a frame within the current strip; an index outside it is ignored.
     */
    public final void setVariant(byte index) {
        if (index < 0 || index >= frames[animId])
            return;
        frameIndex = index;
        frameTicks = 0;
    }

    public final int depth() {
        return y;
    }

    public final int getX() {
        return x;
    }

    public final byte getAction() {
        return animId;
    }
}
