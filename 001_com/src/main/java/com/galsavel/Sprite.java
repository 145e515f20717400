/*
 * Draws numbered frames cut from one sheet image. A frame number is mapped to a source region by
 * the sprite's type: grid cells (`IMAGE`, set through `setFrames` or `setGrid`), rectangles with
 * an optional offset (`IMAGE_RECTS`, set through `setImageRects` or `setRects`), an index table
 * into the grid, or delegation to another sprite. `paintAtTimeXY` turns elapsed time since a start
 * moment into a frame number and passes it to `paintFrameXY`. `paintFrameXY` records the position
 * and current frame and draws through `drawClipped`, which narrows the `Graphics` clip to the
 * frame and then restores it. `loadImage` reads a PNG resource and falls back to a blank 10x10
 * image.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    // Kind of sprites
    public static final byte IMAGE = 0;
    /**
     * Selects how paintFrameXY and the size getters map a frame number to a source region.
     */
    public static final byte IMAGE_RECTS = 1;
    public static final byte IMAGE_INDICES = 2;
    public static final byte SUB_SPRITE = 3;

    /**
     * When false, paintFrameXY draws nothing and leaves position and current frame unchanged.
     */
    public boolean enabled = true;

    // Sprites variables
    private Image image;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int columns = 0;
    private int frameCount = 0;
    private int[] position = new int[] {0, 0};

    /**
     * Milliseconds for one pass over all frames in paintAtTimeXY.
     */
    public int duration;
    public int offset = 0;

    private int[][] frameRects;
    private int[] frameIndices;

    /**
     * When false, the animation stops on its last frame once duration has passed; when true it
     * wraps around.
     */
    public boolean loop = false;

    /**
     * drawClipped shifts the draw point by this anchor before drawing.
     */
    public int anchor = Graphics.TOP | Graphics.LEFT;
    private byte type = IMAGE;
    /**
     * Stays -1 until the first paint or reset.
     */
    private int currentFrame = -1;

    private Sprite subSprite;

    public final void setFrames(final Image image, final int columns) {
        setGrid(image, columns, 1);
    }
    
    /**
     * Frame size comes from integer division: a 120-pixel-wide image with 4 columns gives 30-pixel
     * frames. The type is left as it was.
     */
    public final void setGrid(final Image image, final int columns, final int rows) {
        this.image = image;
        this.columns = columns;
        this.frameCount = columns * rows;

        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.frameWidth = imageWidth / columns;
        this.frameHeight = imageHeight / rows;
    }

    /**
     * Width and height are taken from the first rectangle, so an empty array throws; the per-frame
     * getters read each rectangle separately.
     */
    public final void setImageRects(final Image image, final int[][] imageRects) {
        this.image = image;

        this.frameCount = imageRects.length;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.frameWidth = imageRects[0][2];
        this.frameHeight = imageRects[0][3];

        this.frameRects = imageRects;

        this.type = IMAGE_RECTS;
    }

    public final void setPosition(final int x, final int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Keeps the current image, so one must already be set before painting.
     */
    public final void setRects(final int[][] rects) {
        this.frameRects = rects;
        this.frameCount = frameRects.length;
        this.frameWidth = frameRects[0][2];
        this.frameHeight = frameRects[0][3];

        this.type = IMAGE_RECTS;
    }

    public final void paintAtTime(final Graphics g, final long timeStart){
        paintAtTimeXY(g, position[0], position[1], timeStart);
    }

    public final void paintAtTimeXY(final Graphics g, int x, int y, final long timeStart) {
		if (type == SUB_SPRITE && enabled) {
			if (subSprite != null)
				subSprite.paintAtTimeXY(g, x, y, timeStart);
			return;
		}
        // A negative start time means "not started" and always shows frame 0.
        if (timeStart < 0L) {
            paintFrameXY(g, x, y, 0);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // A non-looping animation past its duration holds the last frame and records it as
        // current.
        if (currentTime - timeStart >= duration && !loop) {
            paintFrameXY(g, x, y, frameCount - 1);

            currentFrame = frameCount - 1;
            return;
        }

        // Each frame lasts duration * 10000 / frameCount in units of 1/10000 ms, so uneven frame
        // lengths are not rounded away. With duration 1000 and 4 frames that is 2500000; at 600 ms
        // elapsed, 6000000 / 2500000 selects frame 2.
        currentFrame = (int) (Math.min(((currentTime - timeStart) * 10000L) / (((duration * 10000) / frameCount)), Integer.MAX_VALUE));
        // Wraps a looping animation: at 1300 ms the quotient 5 becomes frame 1.
        currentFrame %= frameCount;
        
        paintFrameXY(g, x, y, currentFrame);

        return;
    }

    public final void paintFrame(final Graphics g, final int frame) {
        paintFrameXY(g, position[0], position[1], frame);
    }

    public final void paintFrameXY(final Graphics g, int x, int y, final int frame) {

        if(enabled == false)
            return;

        // Position and current frame are recorded before the range check, so an out-of-range frame
        // still moves the sprite but draws nothing.
        position[0] = x;
        position[1] = y;
        currentFrame = frame;

        if (frame >= frameCount || frame < 0) {
            new StringBuffer().append("FrameOutOfBounds:").append(frameCount).toString();
            return;
        }

        switch (type) {
            // Draws the child centered on this sprite's image size.
            case SUB_SPRITE : {
				if (subSprite != null)
					subSprite.paintFrameXY(g, x + imageWidth / 2, y + imageHeight / 2, frame);
                break;
            }
            case IMAGE_INDICES : {
                // The index table picks a grid cell, which is then found the same way as in IMAGE
                // mode.
                drawClipped(g, image, x, y, ((frameIndices[frame]) % (columns)) * frameWidth, ((frameIndices[frame]) / (columns)) * frameHeight, frameWidth, frameHeight, anchor);
                break;
            }
            case IMAGE_RECTS : {
                // Rows with six entries add entries 4 and 5 to the draw position, as the
                // digitRects rows in MathUtil do.
                if (frameRects[frame].length < 6) {
                    drawClipped(g, image, x, y, (frameRects[frame][0]), (frameRects[frame][1]), (frameRects[frame][2]), (frameRects[frame][3]), anchor);
                } else {
                    drawClipped(g, image, x + frameRects[frame][4], y + frameRects[frame][5], (frameRects[frame][0]), (frameRects[frame][1]), (frameRects[frame][2]), (frameRects[frame][3]), anchor);
                }
                break;
            }

            case IMAGE : {
                // Cells run left to right, then down: frame 5 with 4 columns is column 1, row 1.
                drawClipped(g, image, x, y, ((frame) % (columns)) * frameWidth, ((frame) / (columns)) * frameHeight, frameWidth, frameHeight, anchor);
                break;
            }

        }
    }

    /**
     * Rect sprites report each frame's own width; grid sprites report one shared width; an
     * unrecognized type gives 0.
     */
    public final int getFrameWidth(int frame){
        switch(type){
            case SUB_SPRITE:{
                return imageWidth;
            }
            
            case IMAGE:
            case IMAGE_INDICES: {
                return frameWidth;
            }

            case IMAGE_RECTS:{
                return frameRects[frame][2];
            }
        }

        return 0;
    }

    public final int getFrameHeight(int frame){
        switch(type){
            case SUB_SPRITE:{
                return imageHeight;
            }
            case IMAGE:
            case IMAGE_INDICES: {
                return frameHeight;
            }

            case IMAGE_RECTS:{
                return frameRects[frame][3];
            }
        }

        return 0;
    }

    /**
     * For rect sprites this scans every rectangle; MathUtil.bossRects, for example, gives 48.
     */
    public final int getMaxWidth(){
        switch(type){
            case SUB_SPRITE:{
                return imageWidth;
            }
            case IMAGE:
            case IMAGE_INDICES: {
                return frameWidth;
            }

            case IMAGE_RECTS:{
                int maxWidth = 0;

                for(int i=0;i<frameRects.length;i++){
                    if(maxWidth < frameRects[i][2]){
                        maxWidth = frameRects[i][2];
                    }
                }
                return maxWidth;
            }
        }

        return 0;
    }

    /**
     * Same scan as getMaxWidth over heights; MathUtil.bossRects gives 90.
     */
    public final int getMaxHeight(){
        switch(type){
            case SUB_SPRITE:{
                return imageHeight;
            }
            case IMAGE:
            case IMAGE_INDICES: {
                return frameHeight;
            }

            case IMAGE_RECTS:{
                int maxHeight = 0;

                for(int i=0;i<frameRects.length;i++){
                    if(maxHeight < frameRects[i][3]){
                        maxHeight = frameRects[i][3];
                    }
                }
                return maxHeight;
            }
        }

        return 0;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int[] getPosition() {
        // Returns a copy, so changing the returned array does not move the sprite.
        return new int[] {position[0], position[1]};
    }

    public final int getCurrentFrame() {
        return currentFrame;
    }

    public final void reset() {
        // Sets frame 0, not the initial -1.
        this.currentFrame = 0;
    }

    // Draws the region (numberX, numberY, gridWidth, gridHeight) of the image at the anchored position, clipped to the current clip
    public static final void drawClipped(final Graphics g, final Image image, int x, int y, int numberX, int numberY, int gridWidth, int gridHeight, int anchor) {

        // HCENTER moves x left by half the width and RIGHT by the full width: x 100 with width 30
        // centered becomes 85. Vertical anchors work the same way below.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x = x - (gridWidth / 2);
        } else {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                x = x - (gridWidth);
            }
        }

        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y = y - (gridHeight / 2);
        } else {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                y = y - gridHeight;
            }
        }

        // The caller's clip is saved so it can be restored after the narrowed draw.
        int[] clipInfo = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};

        // Draws only when the frame rectangle overlaps the current clip; otherwise nothing is
        // drawn and the clip is untouched.
        if (x < clipInfo[0] + clipInfo[2]
                && y < clipInfo[1] + clipInfo[3]
                && x + gridWidth > clipInfo[0]
                && y + gridHeight > clipInfo[1]) {

            // The new clip is the overlap of the frame rectangle and the saved clip, so only that
            // one frame region of the sheet can appear.
            int nClipX = Math.max(x, clipInfo[0]);
            int nClipY = Math.max(y, clipInfo[1]);
            g.clipRect(nClipX, nClipY,
                    Math.min(x + gridWidth, clipInfo[0] + clipInfo[2]) - nClipX,
                    Math.min(y + gridHeight, clipInfo[1] + clipInfo[3]) - nClipY);

            // The whole sheet is drawn shifted so that source point (numberX, numberY) lands on
            // (x, y); anchor 0 places it by its top-left corner.
            g.drawImage(image, (x - numberX), (y - numberY), 0);

            // Restores the saved clip so later drawing is not confined to this frame.
            g.setClip(clipInfo[0], clipInfo[1], clipInfo[2], clipInfo[3]);
        }
    }

    /**
     * Loads "/Res/" + name + ".png". A first failure triggers a garbage collection and one retry.
     * If that also fails, a blank 10x10 image is returned, or null if even that cannot be created.
     */
    public static final Image loadImage(String imageName) {

        new StringBuffer().append(" loading ....").append(imageName).toString();
        Image image = null;

        try {
            try {
                image = Image.createImage("/Res/" + imageName + ".png");
            } catch (Throwable th) {
                System.gc();
            }
            if (image == null)
                image = Image.createImage("/Res/" + imageName + ".png");
        } catch (Throwable th) {
            new StringBuffer().append("Error: Loading image:").append(imageName).toString();
            try {
                image = Image.createImage(10, 10);
            } catch (Throwable th1) {

            }
        }
        return image;
    }
}
