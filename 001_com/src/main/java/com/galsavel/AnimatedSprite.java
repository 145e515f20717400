/*
 * Draws animation frames cut from one image onto a MIDP Graphics, either by explicit frame index
 * or from the time elapsed since a start timestamp. The mode field sets how the image is sliced: 0
 * is a uniform grid, 1 is a list of source rectangles, 2 maps frame numbers to grid cells through
 * an index table, and 3 hands drawing to a nested sprite. The setup calls must run before drawing,
 * because drawing reads the frame sizes and counts they store. Drawing goes through drawFrameAt,
 * which stores the position in lastDraw for the draw methods that take no position, and ends in
 * the static drawRegion clipping helper.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

	/**
	 * When false, drawFrameAt returns at once, without drawing and without recording the position
	 * or the frame.
	 */
	public boolean visible=true;
	
    //sprite
	private Image image;
	private int imageWidth, imageHeight;
	private int frameWidth, frameHeight;

    //general
    private int columns = 0;
    private int frameCount = 0;
    /**
     * Position of the most recent drawFrameAt or setPosition call, reused by drawFrame and
     * drawByTime.
     */
    private int []lastDraw = new int[]{0,0};
    
    //anim
    public int duration;
    public int offset=0;
    /**
     * Rows are {srcX, srcY, width, height}, with an optional {dx, dy} at indices 4 and 5 that is
     * added to the draw position.
     */
    private int [][] frameRects;
    private int [] frameIndices;
    public boolean looping=false;
    /**
     * Stays -1 until the first draw, then is updated by every draw attempt, including out-of-range
     * ones.
     */
    private int currentFrame=-1;
	public int anchor = Graphics.TOP | Graphics.LEFT;

    //mode
    private byte mode=0;

    private AnimatedSprite subSprite;
    
    
    // Creates a sprite with grid layout
    public final void setImage(Image image, int columns) {
    	setImageGrid(image,columns, 1);
    }

    // Creates a sprite with grid layout
    public final void setImageGrid(Image image, int columns, int rows) {
        this.image = image;
        // Frames are counted row by row; columns must be non-zero because the width is divided by
        // it below.
        frameCount=(this.columns = columns)*rows;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        // Integer division drops leftover pixels: a 122 by 80 image in 4 columns and 2 rows gives
        // 8 frames of 30 by 40.
        this.frameWidth = this.imageWidth / this.columns;
        this.frameHeight = this.imageHeight / rows;
    }

    // Creates a rect-list sprite
    public final void setImageFrames(Image image, int [][] frameRects) {
        this.image = image;
        this.frameCount = frameRects.length;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        // The first rectangle sets the default frame size, while getFrameWidth and getFrameHeight
        // read each row directly in this mode; an empty array fails here with an index exception.
        this.frameWidth = frameRects[0][2];
        this.frameHeight= frameRects[0][3];
        this.frameRects = frameRects;
        this.mode = 1;
    }

    public final void setPosition(int x,int y){
    	// debug text, built but not output
    	("lastDraw:"+x+","+y).toString();
    	lastDraw[0]=x;
    	lastDraw[1]=y;
    }

    public final void setFrames(int [][] frameRects) {
        // Keeps the current image and only changes how it is sliced.
        this.frameRects=frameRects;
        this.frameCount= this.frameRects.length;
        frameWidth=frameRects[0][2];
        frameHeight=frameRects[0][3];
        mode = 1;    	
    }    
    // Draw the current frame at the last draw position, based on an effective offset time
    public final void drawByTime(Graphics g, long offsetTime) {
        drawByTimeAt(g, lastDraw[0], lastDraw[1], offsetTime);
    }

    // Draw the current frame at (x,y), based on an effective offset time
    public final void drawByTimeAt(Graphics g, int x, int y, long offsetTime) {

		if (mode == 3 && visible) {
			if(subSprite!=null) subSprite.drawByTimeAt(g, x, y, offsetTime);
			return;
		}

		// A negative start time shows the first frame.
		if (offsetTime < 0) {
			drawFrameAt(g, x, y, 0);
			return;
		}

		// Measure the current time
		long now = System.currentTimeMillis();

		// If an end-point exists for this, and we've elapsed beyond it, stay at the last frame
		if ((now - offsetTime) >= duration && !looping) {
			// A non-looping animation whose elapsed time has reached duration stays on its final
			// frame.
			drawFrameAt(g, x, y, this.frameCount - 1);
			currentFrame = this.frameCount - 1;
			return;
		}

		// Draw the current frame
		currentFrame = (int)Math.min((now-offsetTime) * 10000L/(this.duration*10000/this.frameCount),Integer.MAX_VALUE);
		// Wraps looping animations back to frame 0 after the last frame.
		currentFrame %= this.frameCount;
		drawFrameAt(g, x, y, currentFrame);

    }

    // Draws a specific frame by index at the last draw [x y]
    public final void drawFrame(Graphics g, int frame) {
        drawFrameAt(g, lastDraw[0], lastDraw[1], frame);
    }

    // Draws a specific frame by index at the given location [x y]
    public final void drawFrameAt(Graphics g, int x, int y, int frame) {
        // If this sprite isn't visible, don't draw anything
        if (!visible) return;

        // Set the reference point
        this.lastDraw[0] = x;
        this.lastDraw[1] = y;

        // Validate the user-defined frame
        currentFrame=frame;
        // An out-of-range frame is still stored as currentFrame and its position is kept, but
        // nothing is drawn.
        if (frame >= frameCount || frame < 0) {
        	// debug text, built but not output
        	("FrameOutOfBounds:"+frameCount).toString();
            return;
        }

        // Switch on the image mode
        switch(mode) {

            // GRID-ORDER MODE
            case 0:
                // Cells are read left to right, then top to bottom: frame 5 with 4 columns of 30
                // by 40 is column 1, row 1, source (30, 40).
                drawRegion(g, image, x, y,
                        ((this.frameWidth * (frame % columns))),
                        ((this.frameHeight * (frame / columns))),
                        this.frameWidth, this.frameHeight, anchor);
                break;

            // FRAME-RECT MODE
            case 1:
                if (frameRects[frame].length < 6) {
                    drawRegion(g, image, x, y, frameRects[frame][0], frameRects[frame][1],
                                                frameRects[frame][2], frameRects[frame][3], anchor);
                } else {
                    drawRegion(g, image,
                                 x+frameRects[frame][4], y+frameRects[frame][5],
                                 frameRects[frame][0], frameRects[frame][1],
                                 frameRects[frame][2], frameRects[frame][3], anchor);
                }
                break;
                
            // frameIndices[frame] picks the grid cell, so one cell can appear at several animation
            // steps.
            case 2:
                // INDICES MODE
                drawRegion(g, image, x, y,
                        ((this.frameWidth * (frameIndices[frame] % columns))),
                        ((this.frameHeight * (frameIndices[frame] / columns))),
                        this.frameWidth, this.frameHeight, anchor);
                break;
            
            case 3:
            	// The nested sprite is drawn shifted by half of this sprite's image size.
            	if(subSprite!=null)subSprite.drawFrameAt(g, x+imageWidth/2, y+imageHeight/2, frame);
            	break;
        }
    }

    /**
     * Mode 1 reads the frame's own rectangle; the grid modes share one size, and any other mode
     * returns 0.
     */
    public final int getFrameWidth(int frame) {
        switch (mode) {
        	case 1:
                return frameRects[frame][2];
            case 2:
            case 0: return this.frameWidth;
            case 3: return this.imageWidth;
        }
        return 0;
    }

    public final int getFrameHeight(int frame) {
        switch (mode) {
        	case 1:
                return frameRects[frame][3];
            case 2:
            case 0: return this.frameHeight;
            case 3: return this.imageHeight;
        }
        return 0;
    }

    /**
     * Rect mode returns the widest rectangle; the grid modes return the shared frame width.
     */
    public final int getMaxWidth() {
        switch (mode) {
        	case 1:
        		int max=0;
                for (int n=0;n<frameRects.length;n++) {
                	if(max<frameRects[n][2]) max=frameRects[n][2];
                }
                return max;
            case 2:
            case 0: return this.frameWidth;
            case 3: return this.imageWidth;
        }
        return 0;
    }
    public final int getMaxHeight() {
        switch (mode) {
        	case 1:
        		int max=0;
                for (int n=0;n<frameRects.length;n++) {
                	if(max<frameRects[n][3]) max=frameRects[n][3];
                }
                return max;
            case 2:
            case 0: return this.frameHeight;
            case 3: return this.imageHeight;
        }
        return 0;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Returns a copy, so writing into the array does not move the sprite.
     */
    public final int [] getPosition() {
        return new int [] {this.lastDraw[0], this.lastDraw[1]};
    }

    public final int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Only clears the stored index; drawByTimeAt recomputes currentFrame from the clock on every
     * call.
     */
    public final void reset() {
    	currentFrame=0;
    }

    // Draws a region
    public final static void drawRegion(Graphics g, Image src, int dstX, int dstY, int srcX,
    	                                 int srcY, int width, int height, int anchor) {

        // Adjust the x,y position based on the top-left
        if((anchor & Graphics.HCENTER) == Graphics.HCENTER){
            // Converts the anchored point to a top-left corner: HCENTER|BOTTOM with a 30 by 40
            // frame at (100, 200) gives (85, 160).
            dstX -= width/2;
        }else if((anchor & Graphics.RIGHT) == Graphics.RIGHT){
            dstX -= width;
        }
        if((anchor & Graphics.VCENTER) == Graphics.VCENTER){
            dstY -= height/2;
        }else if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM){
            dstY -= height;
        }

        // The caller's clip is saved so it can be restored after being narrowed to the frame.
        int []clip = new int[]{g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight()};
		// Skips drawing when the frame rectangle lies wholly outside the clip.
		if(dstX <clip[0]+clip[2] && dstY <clip[1]+clip[3] && dstX+width >clip[0] && dstY+height >clip[1]){
	        int clipL = Math.max(dstX ,clip[0]);
	        int clipR = Math.min(dstX + width,clip[0]+clip[2]);
	        int clipT=Math.max(dstY ,clip[1]);
	        int clipB=Math.min(dstY + height,clip[1]+clip[3]);
	        g.clipRect(clipL, clipT, clipR-clipL, clipB-clipT);
	        // The whole image is drawn, offset so that (srcX, srcY) lands on (dstX, dstY); the
	        // narrowed clip leaves only that cell visible.
	        g.drawImage(src, dstX - srcX, dstY - srcY, 0);
			// Restores the caller's clip; without this, later drawing would stay confined to the
			// frame.
			g.setClip(clip[0],clip[1],clip[2],clip[3]);
		}
    }

    /**
     * Loads /Res/<name>.png, and on any failure collects garbage and retries once; if the retry
     * also fails it returns a blank 10 by 10 image, or null if even that cannot be created.
     */
    public static final Image loadImage(String name) {
		Image image = null;
		try{
			try{
				image=Image.createImage("/Res/"+name+".png");
			}catch(Throwable t){
				System.gc();
			}
			// retry once after freeing memory
			if(image==null) image=Image.createImage("/Res/"+name+".png");
		}catch(Throwable t){
				// debug text, built but not output
				("Error: Loading image:"+name).toString();
				try{
					image=Image.createImage(10,10);			
				}catch(Throwable r){}
		}
		return image;
	}
}
