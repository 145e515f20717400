/*
 * Animated sprites drawn from horizontal image strips, where images[animId][facing] holds
 * FRAME_COUNTS[animId] frames of equal width. Each sprite is a small state machine. In state 0 it
 * steps through the current animation, holding each frame for the tick count in FRAME_SEQUENCES.
 * In state 1 it moves linearly from a start to a target, over a step count derived from the
 * distance. loadImages must run before paint, and its theme argument becomes the x position at
 * which moving sprites turn around.
 */
package com.galsavel;

import com.galsavel.utils.Images;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * update only reads FRAME_SEQUENCES[animId][frame] for frames below this count, so each
	 * sequence row needs at least this many entries. The count also divides the strip width in
	 * paint.
	 */
	public static byte[] FRAME_COUNTS = {1, 5, 6, 6, 4, 14, 3, 4, 4, 2, 5, 12, 10, 6, 6, 5};
	/**
	 * Number of update calls each frame is shown; for example, animation 9 holds frame 0 for 4
	 * updates and frame 1 for 11.
	 */
	public static byte[][] FRAME_SEQUENCES = {{1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1}, {4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4}, {3, 2, 3}, {3, 3, 2, 2}, {3, 3, 3, 2}, {4, 11}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {4, 4, 4, 4, 4, 5}, {3, 2, 3, 3, 3, 3}, {4, 4, 4, 4, 4}};
	/**
	 * First index is the animation id (16 ids), second is the facing (0 or 1).
	 */
	public static Image[][] images;
	private byte animId = 0;
	private boolean looping = false;
	private byte state = 0;
	private byte frame = 0;
	/**
	 * steps is the length of the current move and step how many of those steps are done.
	 */
	private int steps = 0;
	private int step = 0;
	private int tick = 0;
	private byte facing;
	private int x;
	private int y;
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	private int deltaX = 0;
	private int deltaY = 0;
	/**
	 * Stored by loadImages and used in update as the x threshold for flipping facing.
	 */
	private static int theme;

	/**
	 * Calls landing.advance after each of the first 15 image pairs; a null landing skips the
	 * progress calls.
	 */
	public static final void loadImages(int theme, LoadingScreen landing) {
		Sprite.theme = theme;
		images = new Image[16][2];
		images[0][0] = Images.load("b10");
		images[0][1] = Images.load("r10");
		if(landing != null) {
			landing.advance();
		}

		images[1][0] = Images.load("mopyB");
		images[1][1] = Images.load("mopyR");
		if(landing != null) {
			landing.advance();
		}

		images[2][0] = Images.load("mb1");
		images[2][1] = Images.load("mr2");
		if(landing != null) {
			landing.advance();
		}

		images[3][0] = Images.load("mb2");
		images[3][1] = Images.load("mr1");
		if(landing != null) {
			landing.advance();
		}

		images[4][0] = Images.load("b20");
		images[4][1] = Images.load("r20");
		if(landing != null) {
			landing.advance();
		}

		images[5][0] = Images.load("b14");
		images[5][1] = Images.load("r14");
		if(landing != null) {
			landing.advance();
		}

		images[10][0] = Images.load("b1");
		images[10][1] = Images.load("r1");
		if(landing != null) {
			landing.advance();
		}

		images[11][0] = Images.load("b16");
		images[11][1] = Images.load("r16");
		if(landing != null) {
			landing.advance();
		}

		images[12][0] = Images.load("b19");
		images[12][1] = Images.load("r19");
		if(landing != null) {
			landing.advance();
		}

		images[8][0] = Images.load("b11");
		images[8][1] = Images.load("r11");
		if(landing != null) {
			landing.advance();
		}

		images[9][0] = Images.load("b17");
		images[9][1] = Images.load("r17");
		if(landing != null) {
			landing.advance();
		}

		images[13][0] = Images.load("b7");
		images[13][1] = Images.load("r7");
		if(landing != null) {
			landing.advance();
		}

		images[14][0] = Images.load("b8");
		images[14][1] = Images.load("r8");
		if(landing != null) {
			landing.advance();
		}

		images[15][0] = Images.load("b18");
		images[15][1] = Images.load("r18");
		if(landing != null) {
			landing.advance();
		}

		images[6][0] = Images.load("b15");
		images[6][1] = Images.load("r15");
		if(landing != null) {
			landing.advance();
		}

		images[7][0] = Images.load("b23");
		images[7][1] = Images.load("r23");
	}

	/**
	 * After this, paint must not run until loadImages is called again.
	 */
	public static final void unloadImages() {
		images = (Image[][])null;
	}

	/**
	 * A new sprite is idle in state 0 with animation 0, which update skips, so it shows a single
	 * still frame until play or a move changes it.
	 */
	public Sprite(byte facing, int x, int y) {
		this.facing = facing;
		this.targetX = x;
		this.x = x;
		this.targetY = y;
		this.y = y;
	}

	// state 0 = playing an animation in place, 1 = moving towards the target
	public final void update() {
		switch(this.state) {
		case 0:
			switch(this.animId) {
			// Animation 0 is a still pose with no ticking.
			case 0:
				return;
			}

			++this.tick;
			if(this.tick >= FRAME_SEQUENCES[this.animId][this.frame]) {
				this.tick = 0;
                ++this.frame;
                // After the last frame a looping animation wraps to frame 0, while a one-shot
                // animation falls back to animation 0.
                if(this.frame >= FRAME_COUNTS[this.animId]) {
					this.frame = 0;
					if(!this.looping) {
						this.animId = 0;
					}
				}
			}
			break;
		case 1:
			// While moving, the frame advances on every update, ignoring the hold times in
			// FRAME_SEQUENCES.
			this.frame = (byte)(++this.frame % FRAME_COUNTS[this.animId]);
			++this.step;
			// Integer interpolation toward the target: with start 10, delta 20 and 10 steps, step
			// 3 gives 10 + 60/10 = 16, and the final step lands exactly on the target.
			this.x = this.startX + this.deltaX * this.step / this.steps;
			this.y = this.startY + this.deltaY * this.step / this.steps;
			// Animation 1, set by moveFromTo, keeps its facing for the whole run.
			if(this.animId != 1) {
				// turn around when crossing the dividing x position
                if(this.facing == 1 && this.x < theme) {
					this.facing = 0;
				} else if(this.facing == 0 && this.x >= theme) {
					this.facing = 1;
				}
			}

			// A run with animation 1 restarts from its start point and repeats. Other moves end in
			// state 0, which is set first because play only acts in state 0.
			if(this.step >= this.steps) {
				this.step = 0;
				this.steps = 0;
				if(this.animId == 1) {
					this.moveFromTo(this.startX, this.startY, this.targetX, this.targetY);
					return;
				}

				this.state = 0;
				this.play((byte)0, false);
			}
		}

	}

	/**
	 * The sprite's x is its horizontal centre and y its bottom edge. Drawing clips to one frame
	 * and shifts the strip left by frame times the frame width. Anchor 20 is TOP|LEFT. For
	 * example, a 120-wide strip of 5 frames gives 24-wide frames, so x 100 yields drawX 88, and
	 * frame 2 draws the strip at 40.
	 */
	public final void paint(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipHeight = graphics.getClipHeight();
		int clipWidth = graphics.getClipWidth();
		int frameWidth = images[this.animId][this.facing].getWidth() / FRAME_COUNTS[this.animId];
		int drawX = this.x - (frameWidth / 2);
		int drawY = this.y - images[this.animId][this.facing].getHeight();
		graphics.clipRect(drawX, drawY, frameWidth, images[this.animId][this.facing].getHeight());
		graphics.drawImage(images[this.animId][this.facing], drawX - frameWidth * this.frame, drawY, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * The step count is half the larger axis distance, about 2 pixels per update along that axis;
	 * from (0,0) to (30,10) that is 15 steps. A positive deltaX picks animation 3, and any other
	 * delta, including a purely vertical one, picks animation 2. Below 2 pixels no move starts,
	 * and a move in progress stops where it is.
	 */
	public final void moveTo(int x, int y) {
		this.targetX = x;
		this.targetY = y;
		this.startX = this.x;
		this.startY = this.y;
		this.deltaX = this.targetX - this.startX;
		this.deltaY = this.targetY - this.startY;
		if(Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
			this.steps = Math.abs(this.deltaX) / 2;
		} else {
			this.steps = Math.abs(this.deltaY) / 2;
		}
		if(this.steps != 0) {
			if(this.deltaX > 0) {
				this.animId = 3;
			} else {
				this.animId = 2;
			}

			this.step = 0;
			this.frame = 0;
			this.tick = 0;
			this.state = 1;
		} else if(this.state == 1) {
			this.state = 0;
			this.play((byte)0, false);
		}
	}

	/**
	 * Places the sprite at the start and runs animation 1 toward the target; when the step count
	 * is 0, the state is left as it was.
	 */
	public final void moveFromTo(int startX, int startY, int targetX, int targetY) {
		this.startX = startX;
		this.x = startX;
		this.startY = startY;
		this.y = startY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.deltaX = this.targetX - this.startX;
		this.deltaY = this.targetY - this.startY;
		if(Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
			this.steps = Math.abs(this.deltaX) / 2;
		} else {
			this.steps = Math.abs(this.deltaY) / 2;
		}
		if(this.steps != 0) {
			this.animId = 1;
			this.step = 0;
			this.frame = 0;
			this.tick = 0;
			this.state = 1;
		}
	}

	public final boolean isMoving() {
		return this.state == 1;
	}

	/**
	 * Ignored while the sprite is moving.
	 */
	public final void play(byte animId, boolean looping) {
		if(this.state == 0) {
			this.animId = animId;
			this.frame = 0;
			this.tick = 0;
			this.looping = looping;
		}
	}

	/**
	 * Out-of-range frames are ignored.
	 */
	public final void setFrame(byte frame) {
		if(frame >= 0 && frame < FRAME_COUNTS[this.animId]) {
			this.frame = frame;
			this.tick = 0;
		}
	}

	public final int getY() {
		return this.y;
	}

	public final int getX() {
		return this.x;
	}

	public final byte getAnimId() {
		return this.animId;
	}
}
