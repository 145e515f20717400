/*
 * Draws animation frames cut from one image, by one of four modes held in mode: a uniform grid
 * (0), explicit source rectangles (1), a grid reached through frameIndices (2), or another
 * FrameSprite it defers to (3). A sheet is set first with setSheet, setSheetGrid, setFrameRects or
 * setRects, and those calls derive frameCount and the frame size. drawAtTime picks a frame from
 * elapsed time and drawFrameAt copies it out through drawClipped, recording the last position and
 * frame. loadImage reads PNGs from /Res/ and substitutes a small blank image when loading fails.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSprite {

    public boolean visible;
    private Image image;
    private int imageWidth;
    private int imageHeight;
    private int frameWidth;
    private int frameHeight;
    private int columns;
    private int frameCount;
    private int[] position;
    public int duration;
    public int delay;
    private int[][] frameRects;
    private int[] frameIndices;
    public boolean holdLastFrame;
    private int currentFrame;
    /**
     * Defaults to 20 in the constructor, which sets none of the centering, right or bottom bits
     * tested in drawClipped, so frames are placed by their top-left corner.
     */
    public int anchor;
    /**
     * Starts at 0 (grid mode). setFrameRects and setRects switch it to 1; the grid setters leave
     * it as it is.
     */
    private byte mode;
    private FrameSprite subSprite;

    public FrameSprite() {
        this.visible = true;
        this.columns = 0;
        this.frameCount = 0;
        this.position = new int[]{
            0, 0
        };
        this.delay = 0;
        this.holdLastFrame = false;
        this.currentFrame = -1;
        this.anchor = 20;
    }

    public final void setSheet(Image image, int columns) {
        this.setSheetGrid(image, columns, 1);
    }

    /**
     * Splits the image into equal cells, so frameWidth is imageWidth / columns; a 128x64 sheet
     * with 4 columns and 2 rows gives 8 frames of 32x32, numbered row by row.
     */
    public final void setSheetGrid(Image image, int columns, int rows) {
        this.image = image;
        this.columns = columns;
        this.frameCount = columns * rows;
        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
        this.frameWidth = this.imageWidth / this.columns;
        this.frameHeight = this.imageHeight / rows;
    }

    /**
     * Each row of frameRects is {srcX, srcY, width, height} with an optional {offsetX, offsetY}.
     * The first row supplies frameWidth and frameHeight, so the array must not be empty.
     */
    public final void setFrameRects(Image image, int[][] frameRects) {
        this.image = image;
        this.frameCount = frameRects.length;
        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
        this.frameWidth = frameRects[0][2];
        this.frameHeight = frameRects[0][3];
        this.frameRects = frameRects;
        this.mode = 1;
    }

    public final void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Same as setFrameRects but keeps the current image.
     */
    public final void setRects(int[][] rects) {
        this.frameRects = rects;
        this.frameCount = this.frameRects.length;
        this.frameWidth = this.frameRects[0][2];
        this.frameHeight = this.frameRects[0][3];
        this.mode = 1;
    }

    public final void drawAtTime(Graphics g, long time) {
        this.drawAtTimeAt(g, this.position[0], this.position[1], time);
    }

    /**
     * In mode 3 this passes straight to the sub-sprite. Otherwise a negative time draws frame 0,
     * and any other value is treated as the animation's start in milliseconds.
     */
    public final void drawAtTimeAt(Graphics g, int atX, int atY, long time) {
        if (this.mode == 3 && this.visible) {
            if (this.subSprite != null) {
                this.subSprite.drawAtTimeAt(g, atX, atY, time);
            }

            return;
        }

        if (time >= 0L) {
            long currentTime = System.currentTimeMillis();

            // Within duration, or at any time while holdLastFrame is set, the frame is elapsed
            // time divided by the time per frame. Because of the modulo below, holdLastFrame makes
            // the animation keep cycling rather than stop.
            if (currentTime - time < this.duration || this.holdLastFrame) {
                // Scaled by 10000 to keep precision in integer maths. With duration 1000 and 4
                // frames one frame lasts 2,500,000 units, so 600 ms gives 6,000,000 / 2,500,000 =
                // frame 2, and 1100 ms gives 4, which wraps to 0.
                this.currentFrame = (int) Math.min((currentTime - time) * 10000L / ((long) (this.duration * 10000) / (long) this.frameCount), 2147483647L);
                this.currentFrame %= this.frameCount;
                this.drawFrameAt(g, atX, atY, this.currentFrame);
            } else {
                // Once duration has passed without holdLastFrame, the last frame stays on screen.
                this.drawFrameAt(g, atX, atY, this.frameCount - 1);
                this.currentFrame = this.frameCount - 1;
            }
        } else {
            this.drawFrameAt(g, atX, atY, 0);
        }

    }

    public final void drawFrame(Graphics g, int frame) {
        this.drawFrameAt(g, this.position[0], this.position[1], frame);
    }

    /**
     * Records the position and requested frame before drawing, even when the frame is out of range
     * and nothing is drawn.
     */
    public final void drawFrameAt(Graphics g, int atX, int atY, int frame) {
        if (!this.visible) {
            return;
        }
        this.position[0] = atX;
        this.position[1] = atY;
        this.currentFrame = frame;

        if (frame < this.frameCount && frame >= 0) {
            switch (this.mode) {
                case 0:
                    drawClipped(g, this.image, atX, atY, this.frameWidth * (frame % this.columns), this.frameHeight * (frame / this.columns), this.frameWidth, this.frameHeight, this.anchor);

                    break;
                case 1:
                    if (frameRects[frame].length < 6) {
                        drawClipped(g, this.image, atX, atY, frameRects[frame][0], frameRects[frame][1], frameRects[frame][2], frameRects[frame][3], this.anchor);
                    } else {
                        // Six-element rows shift the drawing point by their stored offset, so
                        // frames of different sizes can stay aligned.
                        drawClipped(g, this.image, atX + frameRects[frame][4], atY + frameRects[frame][5], frameRects[frame][0], frameRects[frame][1], frameRects[frame][2], frameRects[frame][3], this.anchor);
                    }

                    break;
                case 2:
                    drawClipped(g, this.image, atX, atY, this.frameWidth * (frameIndices[frame] % this.columns), this.frameHeight * (frameIndices[frame] / this.columns), this.frameWidth, this.frameHeight, this.anchor);

                    break;
                case 3:
                    if (subSprite != null) {
                        // Centers the sub-sprite by adding half of this sprite's image size.
                        subSprite.drawFrameAt(g, atX + imageWidth / 2, atY + imageHeight / 2, frame);
                    }

                    break;
                default:
                    break;
            }

        } else {
            Debug.log(new StringBuffer().append("FrameOutOfBounds:").append(this.frameCount).toString());
        }
    }

    /**
     * Rect mode reads each frame's own width, while the grid modes share one width. Sub-sprite
     * mode reports this sprite's image width.
     */
    public final int getFrameWidth(int frame) {
        switch (this.mode) {
            case 0:
            case 2:
                return this.frameWidth;
            case 1:
                return this.frameRects[frame][2];
            case 3:
                return this.imageWidth;
            default:
                return 0;
        }
    }

    public final int getFrameHeight(int frame) {
        switch (this.mode) {
            case 0:
            case 2:
                return this.frameHeight;
            case 1:
                return this.frameRects[frame][3];
            case 3:
                return this.imageHeight;
            default:
                return 0;
        }
    }

    /**
     * In rect mode, returns the widest rectangle, or 0 when there are no rects.
     */
    public final int getMaxWidth() {
        int w = 0;

        switch (this.mode) {
            case 0:
            case 2:
                return this.frameWidth;
            case 1:
                for (int i = 0; i < this.frameRects.length; i++) {
                    if (w < this.frameRects[i][2]) {
                        w = this.frameRects[i][2];
                    }

                }

                return w;
            case 3:
                return this.imageWidth;
            default:
                return 0;
        }
    }

    public final int getMaxHeight() {
        int h = 0;

        switch (this.mode) {
            case 0:
            case 2:
                return this.frameHeight;
            case 1:
                for (int i = 0; i < this.frameRects.length; i++) {
                    if (h < this.frameRects[i][3]) {
                        h = this.frameRects[i][3];
                    }

                }

                return h;
            case 3:
                return this.imageHeight;
            default:
                return 0;
        }
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Returns a new array, so callers cannot move the sprite by writing into it.
     */
    public final int[] getPosition() {
        return new int[]{
            this.position[0], this.position[1]
        };
    }

    public final int getCurrentFrame() {
        return this.currentFrame;
    }

    public final void resetFrame() {
        this.currentFrame = 0;
    }

    /**
     * Draws only the region (srcX, srcY, w, h) of img. It shifts the whole image so that the
     * region lands at (x, y) and narrows the clip to that region.
     */
    public static final void drawClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        // anchor bits: 1 = HCENTER, 8 = RIGHT, 2 = VCENTER, 32 = BOTTOM
        if ((anchor & 1) == 1) {
            x -= w / 2;
        } else if ((anchor & 8) == 8) {
            x -= w;
        }

        if ((anchor & 2) == 2) {
            y -= h / 2;
        } else if ((anchor & 32) == 32) {
            y -= h;
        }

        int[] clip = new int[]{
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        };
        // Skips drawing when the target rectangle misses the current clip entirely, which also
        // keeps the clipRect size below positive.
        if (x < clip[0] + clip[2] && y < clip[1] + clip[3] && x + w > clip[0] && y + h > clip[1]) {
            int tempX = Math.max(x, clip[0]);
            int tempY = Math.max(y, clip[1]);

            // Intersects the clip with the target rectangle. For example, if the clip is 0..240
            // and x = 230 with w = 32, the width drawn is 10.
            g.clipRect(tempX, tempY, Math.min(x + w, clip[0] + clip[2]) - tempX, Math.min(y + h, clip[1] + clip[3]) - tempY);

            // Passing 0 as the anchor places the image by its top-left corner; for srcX 32 and x
            // 100 the image starts at 68, so column 32 falls on x 100.
            g.drawImage(img, x - srcX, y - srcY, 0);
            // Restores the caller's clip, which the clipRect call above had narrowed.
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

    }

    public static final Image loadImage(String address) {
        Debug.log(new StringBuffer().append(" loading ....").append(address).toString());
        Image image = null;

        try {
            try {
                image = Image.createImage(new StringBuffer().append("/Res/").append(address).append(".png").toString());
            } catch (Throwable thr) {
                // The first failure triggers a garbage collection, then the load is tried once
                // more below.
                System.gc();
            }

            if (image == null) {
                image = Image.createImage(new StringBuffer().append("/Res/").append(address).append(".png").toString());
            }
        } catch (Throwable thr) {
            Debug.log(new StringBuffer().append("Error: Loading image:").append(address).toString());
            try {
                // After both attempts fail, a 10x10 mutable image is returned in place of the
                // missing one. The method returns null only if even that cannot be created.
                image = Image.createImage(10, 10);
            } catch (Throwable thr2) {
                Debug.error("Can't be created blank backup:", thr2);
            }
        }
        return image;
    }
}
