/*
 * Draws frames of one image, where each frame is a cell of a uniform grid (setSheet) or an
 * explicit {x, y, width, height} rectangle (setImageRects, setRects). paintFrame and paintFrameAt
 * draw a chosen frame, while paintAnimated picks the frame from the time elapsed since a
 * caller-given start. Each visible draw records the position and frame it used. All drawing goes
 * through drawRegion, which clips the Graphics to the target rectangle so only that frame's part
 * of the sheet shows. loadImage supplies sheets from the /Res folder.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public boolean visible = true;
    private Image image;
    private int imageWidth;
    private int imageHeight;
    private int frameWidth;
    private int frameHeight;
    private int columns;
    private int frameCount;
    private int[] position;
    /**
     * Length of one animation pass in milliseconds, compared with System.currentTimeMillis
     * differences. At its default of 0, an unpaused sprite always shows its last frame.
     */
    public int duration;
    public int frameOffset;
    private int[][] frameRects;
    private int[] frameIndices;
    /**
     * When true, paintAnimated keeps cycling past duration instead of stopping on the last frame.
     */
    public boolean paused;

    /**
     * The frame last drawn or computed; it stays -1 until a frame is painted.
     */
    private int currentFrame;

    /**
     * Uses the MIDP Graphics anchor bits. The default 20 is TOP | LEFT, which drawRegion leaves
     * unshifted.
     */
    public int anchorFlags;

    // 0 = grid, 1 = explicit rectangles, 2 = indexed grid, 3 = delegated to subSprite
    private byte layoutType;

    private Sprite subSprite;

    public Sprite() {
        this.columns = 0;
        this.frameCount = 0;
        this.position = new int[]{0, 0};
        this.frameOffset = 0;
        this.paused = false;
        this.currentFrame = -1;
        this.anchorFlags = 20;
        this.layoutType = 0;
    }

    /**
     * Treats the image as one row of equal cells: a 120-wide image with 4 columns gives 30-pixel
     * frames, and any width left over from the division is never drawn. layoutType is not changed,
     * so the grid layout applies only while it is still 0.
     */
    public final void setSheet(Image image, int columns) {
        this.setGrid(image, columns, 1);
    }

    private void setGrid(Image image, int columns, int rows) {
        this.image = image;
        this.columns = columns;
        this.frameCount = columns * rows;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.frameWidth = this.imageWidth / columns;
        this.frameHeight = this.imageHeight / rows;
    }

    /**
     * Frame width and height come from the first rectangle only; getFrameWidth and getMaxWidth
     * read the others. An empty array throws on rects[0].
     */
    public final void setImageRects(Image image, int[][] rects) {
        this.image = image;
        this.frameCount = rects.length;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.frameWidth = rects[0][2];
        this.frameHeight = rects[0][3];
        this.frameRects = rects;
        this.layoutType = 1;
    }

    public final void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Replaces the rectangles but keeps the current image and its size, so an image must already
     * be set.
     */
    public final void setRects(int[][] rects) {
        this.frameRects = rects;
        this.frameCount = this.frameRects.length;
        this.frameWidth = this.frameRects[0][2];
        this.frameHeight = this.frameRects[0][3];
        this.layoutType = 1;
    }

    public final void paintAnimated(Graphics graphics, long time) {
        this.paintAnimatedAt(graphics, this.position[0], this.position[1], time);
    }

    /**
     * A negative start time shows frame 0. Once duration has passed, an unpaused sprite holds its
     * last frame. Otherwise the frame is elapsed time over per-frame time, both scaled by 10000 so
     * the per-frame time keeps precision, then wrapped by frameCount.
     */
    private void paintAnimatedAt(Graphics graphics, int x, int y, long time) {
        if (this.layoutType == 3 && this.visible) {
            if (this.subSprite != null) {
                this.subSprite.paintAnimatedAt(graphics, x, y, time);
            }

            return;
        }
        long now;
        if (time < 0L) {
            this.paintFrameAt(graphics, x, y, 0);
        } else if ((now = System.currentTimeMillis()) - time >= this.duration && !this.paused) {
            this.paintFrameAt(graphics, x, y, this.frameCount - 1);
            this.currentFrame = this.frameCount - 1;
        } else {
            // Example: duration 500 with 5 frames gives 1000000 per frame, and 230 ms elapsed
            // gives 2300000 / 1000000 = frame 2. The Math.min cap keeps the long within int range
            // before the cast.
            this.currentFrame = (int) Math.min((now - time) * 10000L / (this.duration * 10000 / this.frameCount), 2147483647L);
            this.currentFrame %= this.frameCount;
            this.paintFrameAt(graphics, x, y, this.currentFrame);
        }
    }

    public final void paintFrame(Graphics graphics, int frame) {
        this.paintFrameAt(graphics, this.position[0], this.position[1], frame);
    }

    /**
     * Position and currentFrame are set before the range check, so an out-of-range frame is still
     * recorded although nothing is drawn. An invisible sprite changes nothing.
     */
    public final void paintFrameAt(Graphics graphics, int x, int y, int frame) {
        if (this.visible) {
            this.position[0] = x;
            this.position[1] = y;
            this.currentFrame = frame;
            if (frame < this.frameCount && frame >= 0) {
                switch (this.layoutType) {
                    case 0:
                        // Grid cells run left to right, then down. With 4 columns, frame 5 is
                        // column 1, row 1, so its source is (frameWidth, frameHeight).
                        drawRegion(graphics, this.image, x, y, frame % this.columns * this.frameWidth, frame / this.columns * this.frameHeight, this.frameWidth, this.frameHeight, this.anchorFlags);
                        break;
                    case 1:
                        // A six-entry rectangle adds its last two values to the destination,
                        // shifting that frame by the given offset.
                        if (this.frameRects[frame].length < 6) {
                            drawRegion(graphics, this.image, x, y, this.frameRects[frame][0], this.frameRects[frame][1], this.frameRects[frame][2], this.frameRects[frame][3], this.anchorFlags);
                            break;
                        } else {
                            drawRegion(graphics, this.image, x + this.frameRects[frame][4], y + this.frameRects[frame][5], this.frameRects[frame][0], this.frameRects[frame][1], this.frameRects[frame][2], this.frameRects[frame][3], this.anchorFlags);
                            break;
                        }
                    case 2:
                        drawRegion(graphics, this.image, x, y, this.frameIndices[frame] % this.columns * this.frameWidth, this.frameIndices[frame] / this.columns * this.frameHeight, this.frameWidth, this.frameHeight, this.anchorFlags);
                        break;
                    case 3:
                        if (this.subSprite != null) {
                            // Delegated frames are drawn offset by half this sprite's image width
                            // and height.
                            this.subSprite.paintFrameAt(graphics, x + this.imageWidth / 2, y + this.imageHeight / 2, frame);
                        }
                }

            } else {
                (new StringBuffer()).append("FrameOutOfBounds:").append(this.frameCount).toString();
            }
        }
    }

    public final int getImageHeight() {
        return this.imageHeight;
    }

    /**
     * Only the rectangle layout varies per frame, and its frame must be in range or the array read
     * throws.
     */
    public final int getFrameWidth(int frame) {
        switch (this.layoutType) {
            case 0:
                return this.frameWidth;
            case 1:
                return this.frameRects[frame][2];
            case 2:
                return this.frameWidth;
            case 3:
                return this.imageWidth;
            default:
                return 0;
        }
    }

    public final int getFrameHeight(int frame) {
        switch (this.layoutType) {
            case 0:
                return this.frameHeight;
            case 1:
                return this.frameRects[frame][3];
            case 2:
                return this.frameHeight;
            case 3:
                return this.imageHeight;
            default:
                return 0;
        }
    }

    /**
     * Scans every rectangle for the widest one. The result can exceed frameWidth, which comes from
     * the first rectangle alone.
     */
    public final int getMaxWidth() {
        int width;
        switch (this.layoutType) {
            case 0:
                return this.frameWidth;
            case 1:
                width = 0;

                for (int i = 0; i < this.frameRects.length; ++i) {
                    if (width < this.frameRects[i][2]) {
                        width = this.frameRects[i][2];
                    }
                }

                return width;
            case 2:
                return this.frameWidth;
            case 3:
                return this.imageWidth;
            default:
                return 0;
        }
    }

    public final int getMaxHeight() {
        int height;
        switch (this.layoutType) {
            case 0:
                return this.frameHeight;
            case 1:
                height = 0;

                for (int i = 0; i < this.frameRects.length; ++i) {
                    if (height < this.frameRects[i][3]) {
                        height = this.frameRects[i][3];
                    }
                }

                return height;
            case 2:
                return this.frameHeight;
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
     * Returns a new array, so callers cannot move the sprite by writing into the result.
     */
    public final int[] getPosition() {
        return new int[]{this.position[0], this.position[1]};
    }

    public final int getCurrentFrame() {
        return this.currentFrame;
    }

    /**
     * Only the recorded frame changes; position, pause state and timing are left as they are.
     */
    public final void reset() {
        this.currentFrame = 0;
    }

    /**
     * Shifts (x, y) to the top-left corner using the anchor bits: HCENTER (1) or RIGHT (8)
     * horizontally, VCENTER (2) or BOTTOM (32) vertically. Example: anchor 3 with a 40 x 20 region
     * at (100, 50) draws from (80, 40).
     */
    public static final void drawRegion(Graphics g, Image img, int x, int y, int x_src, int y_src, int width, int height, int anchor) {
        if ((anchor & 1) == 1) {
            x -= width / 2;
        } else if ((anchor & 8) == 8) {
            x -= width;
        }

        if ((anchor & 2) == 2) {
            y -= height / 2;
        } else if ((anchor & 32) == 32) {
            y -= height;
        }

        // The current clip is saved so it can be restored afterwards, and a region lying wholly
        // outside it is skipped.
        int[] clip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        if (x < clip[0] + clip[2] && y < clip[1] + clip[3] && x + width > clip[0] && y + height > clip[1]) {
            // Narrowing the clip to the target rectangle, then drawing the whole image shifted by
            // (-x_src, -y_src), puts source pixel (x_src, y_src) at (x, y) and hides the rest of
            // the sheet. The saved clip is restored next, because clipRect only narrows and later
            // draws would otherwise stay cut to this rectangle.
            g.clipRect(Math.max(x, clip[0]), Math.max(y, clip[1]), Math.min(x + width, clip[0] + clip[2]) - Math.max(x, clip[0]), Math.min(y + height, clip[1] + clip[3]) - Math.max(y, clip[1]));
            g.drawImage(img, x - x_src, y - y_src, 0);
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Reads /Res/<path>.png. A first failure triggers a garbage collection and one retry. If the
     * retry also throws, a blank 10 x 10 mutable image is returned instead, or null if even that
     * cannot be created.
     */
    public static Image loadImage(String path) {
        Image img = null;

        try {
            try {
                img = Image.createImage("/Res/" + path + ".png");
            } catch (Throwable e) {
                System.gc();
            }

            if (img == null) {
                img = Image.createImage("/Res/" + path + ".png");
            }

            return img;
        } catch (Throwable e) {
            (new StringBuffer()).append("Error: Loading image:").append(path).toString();

            try {
                img = Image.createImage(10, 10);
            } catch (Throwable e2) {
            }

            return img;
        }
    }
}
