/*
 * Animates one character sprite whose frames sit in horizontal image strips, with one strip per
 * sequence and one per facing, all shared statically. loadImages must run before any draw, because
 * draw indexes images by the current sequence and facing. Each tick either moves the sprite along
 * a straight path (mode 1), cycling frames every tick, or plays the current sequence in place
 * (mode 0), holding each frame for its per-frame duration. moveTo walks once to a target and then
 * drops back to sequence 0, while setPath restarts the same path over and over under sequence 1.
 * In both, facing flips when x crosses the static flipX.
 */
package com.galsavel;

import com.galsavel.utils.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
	/**
	 * Frames per sequence, indexed by sequence number. draw divides the strip width by this value,
	 * so it must match the strip's real frame count.
	 */
	public static byte[] frameCounts = { 1, 5, 6, 6, 4, 4, 3, 4, 4, 2, 5, 12, 10, 6, 6, 5 };
	/**
	 * Ticks each frame is held in mode 0. Row lengths equal the matching frameCounts entry,
	 * because tick indexes a row by the frame number.
	 */
	public static byte[][] frameDurations = { { 1 }, { 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 2, 2, 3, 3 }, { 3, 2, 3 }, { 3, 3, 2, 2 }, { 3, 3, 3, 2 }, { 4, 11 }, { 3, 3, 3, 3, 3 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 4, 4, 4, 4, 4, 5 }, { 3, 2, 3, 3, 3, 3 }, { 4, 4, 4, 4, 4 } };
	public static byte[] sequenceMap = { -1, -1, -1, -1, -1, 2, -1, -1, -1, 5, 6, 4, 8, 7, 5, 9 };
	/**
	 * Indexed [sequence][facing]; only valid between loadImages and unloadImages.
	 */
	public static Image[][] images = null;
	private byte sequence = 0;
	private boolean loop = false;
	/**
	 * 0 plays the sequence in place; 1 moves along the path set by moveTo or setPath.
	 */
	private byte mode = 0;
	private byte frame = 0;
	/**
	 * Number of ticks the path takes, which is half the larger of |dx| and |dy|, so the sprite
	 * covers about 2 pixels per tick on the longer axis.
	 */
	private int steps = 0;
	private int stepCount = 0;
	private int frameTime = 0;
	private byte facing;
	private int x;
	private int y;
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	private int dx = 0;
	private int dy = 0;
	/**
	 * x threshold: at or right of it the sprite faces 1, left of it the sprite faces 0.
	 */
	private static int flipX;
	
	/**
	 * Loads each strip pair, column 0 and column 1, and calls listener.step after every pair but
	 * the last, 15 steps for 16 pairs, so a progress display can advance.
	 */
	public static final void loadImages(int flipPosition, Listener listener) {
		flipX = flipPosition;
		images = new Image[16][2];
		images[0][0] = ResourceLoader.loadImage("b10");
		images[0][1] = ResourceLoader.loadImage("r10");
		if (listener != null) listener.step();
		images[1][0] = ResourceLoader.loadImage("mopyB");
		images[1][1] = ResourceLoader.loadImage("mopyR");
		if (listener != null) listener.step();
		images[2][0] = ResourceLoader.loadImage("mb1");
		images[2][1] = ResourceLoader.loadImage("mr2");
		if (listener != null) listener.step();
		images[3][0] = ResourceLoader.loadImage("mb2");
		images[3][1] = ResourceLoader.loadImage("mr1");
		if (listener != null) listener.step();
		images[4][0] = ResourceLoader.loadImage("b20");
		images[4][1] = ResourceLoader.loadImage("r20");
		if (listener != null) listener.step();
		images[5][0] = ResourceLoader.loadImage("b14");
		images[5][1] = ResourceLoader.loadImage("r14");
		if (listener != null) listener.step();
		images[10][0] = ResourceLoader.loadImage("b1");
		images[10][1] = ResourceLoader.loadImage("r1");
		if (listener != null) listener.step();
		images[11][0] = ResourceLoader.loadImage("b16");
		images[11][1] = ResourceLoader.loadImage("r16");
		if (listener != null) listener.step();
		images[12][0] = ResourceLoader.loadImage("b19");
		images[12][1] = ResourceLoader.loadImage("r19");
		if (listener != null) listener.step();
		images[8][0] = ResourceLoader.loadImage("b11");
		images[8][1] = ResourceLoader.loadImage("r11");
		if (listener != null) listener.step();
		images[9][0] = ResourceLoader.loadImage("b17");
		images[9][1] = ResourceLoader.loadImage("r17");
		if (listener != null) listener.step();
		images[13][0] = ResourceLoader.loadImage("b7");
		images[13][1] = ResourceLoader.loadImage("r7");
		if (listener != null) listener.step();
		images[14][0] = ResourceLoader.loadImage("b8");
		images[14][1] = ResourceLoader.loadImage("r8");
		if (listener != null) listener.step();
		images[15][0] = ResourceLoader.loadImage("b18");
		images[15][1] = ResourceLoader.loadImage("r18");
		if (listener != null) listener.step();
		images[6][0] = ResourceLoader.loadImage("b15");
		images[6][1] = ResourceLoader.loadImage("r15");
		if (listener != null) listener.step();
		images[7][0] = ResourceLoader.loadImage("b23");
		images[7][1] = ResourceLoader.loadImage("r23");
	}
	
	public static final void unloadImages() {
		images = null;
	}
	
	public AnimatedSprite(byte initialFacing, int startPositionX, int startPositionY) {
		facing = initialFacing;
		targetX = startPositionX;
		x = startPositionX;
		targetY = startPositionY;
		y = startPositionY;
	}
	
	public final void tick() {
		switch (mode) {
		case 1:
			// While moving, frames advance every tick and frameDurations is ignored.
			frame = (byte) (++frame % frameCounts[sequence]);
			stepCount++;
			// Example: moveTo from (10,20) to (50,30) gives dx=40, dy=10 and steps=20, so after
			// tick 5 x=10+40*5/20=20 and y=20+10*5/20=22; dividing after multiplying keeps the
			// last step exactly on the target.
			x = startX + dx * stepCount / steps;
			y = startY + dy * stepCount / steps;
			// Sequence 1 (path loop) keeps its facing; walks turn as they cross flipX.
			if (sequence != 1) {
				if (facing == 1 && x < flipX) {
					facing = 0;
				}
				else if (facing == 0 && x >= flipX) {
					facing = 1;
				}
			}
			if (stepCount >= steps) {
				stepCount = 0;
				steps = 0;
				// A looping path starts again from its start point: setPath resets x and y to
				// startX and startY.
				if (sequence == 1) {
					setPath(startX, startY, targetX, targetY);
				}
				else {
					// mode must be 0 before play, since play ignores calls while moving.
					mode = 0;
					play((byte) 0, false);
				}
			}
			break;
		case 0:
			switch (sequence) {
			case 0:
				break;
			default:
				frameTime++;
				// Example: sequence 5 holds frames for 2, 2, 3 and 3 ticks, so one pass lasts 10
				// ticks; a non-looping pass then falls back to sequence 0, which tick never
				// advances.
				if (frameTime >= frameDurations[sequence][frame]) {
					frameTime = 0;
					frame++;
					if (frame >= frameCounts[sequence]) {
						frame = 0;
						if (!loop) {
							sequence = 0;
						}
					}
				}
			}
			break;
		}
	}
	
	public final void draw(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipHeight = graphics.getClipHeight();
		int clipWidth = graphics.getClipWidth();
		// The sprite is anchored bottom-centre at (x, y); frameWidth is one slice of the strip.
		int frameWidth = images[sequence][facing].getWidth() / frameCounts[sequence];
		int left = x - frameWidth / 2;
		int top = y - images[sequence][facing].getHeight();
		graphics.clipRect(left, top, frameWidth, images[sequence][facing].getHeight());
		// Shifting the strip left by frame widths puts the wanted frame inside the clip set just
		// above, so only that frame shows. Anchor 20 is Graphics.TOP|Graphics.LEFT.
		graphics.drawImage(images[sequence][facing], left - frameWidth * frame, top, 20);
		// Restores the caller's clip, which clipRect narrowed.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Walks once from the current position. Under 2 pixels of travel on both axes gives steps 0:
	 * the sprite stays put, and if it was moving it stops and goes idle.
	 */
	public final void moveTo(int toX, int toY) {
		targetX = toX;
		targetY = toY;
		startX = x;
		startY = y;
		dx = targetX - startX;
		dy = targetY - startY;
		if (Math.abs(dx) > Math.abs(dy)) {
			steps = Math.abs(dx) / 2;
		}
		else {
			steps = Math.abs(dy) / 2;
		}
		if (steps == 0) {
			if (mode == 1) {
				mode = 0;
				play((byte) 0, false);
			}
			return;
		}
		// Sequence 3 for rightward moves, 2 otherwise, including purely vertical ones.
		if (dx > 0) sequence = 3;
		else sequence = 2;
		stepCount = 0;
		frame = 0;
		frameTime = 0;
		mode = 1;
	}
	
	/**
	 * Unlike moveTo, this jumps to (fromX, fromY) first, and with steps 0 it changes nothing else,
	 * leaving the mode as it was.
	 */
	public final void setPath(int fromX, int fromY, int toX, int toY) {
		startX = fromX;
		x = startX;
		startY = fromY;
		y = startY;
		targetX = toX;
		targetY = toY;
		dx = targetX - startX;
		dy = targetY - startY;
		if (Math.abs(dx) > Math.abs(dy)) {
			steps = Math.abs(dx) / 2;
		}
		else {
			steps = Math.abs(dy) / 2;
		}
		if (steps == 0) return;
		sequence = 1;
		stepCount = 0;
		frame = 0;
		frameTime = 0;
		mode = 1;
	}
	
	public final boolean isMoving() {
		if (mode == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ignored while moving, so a sequence cannot replace the walk animation mid-path.
	 */
	public final void play(byte newSequence, boolean repeat) {
		if (mode == 0) {
			sequence = newSequence;
			frame = 0;
			frameTime = 0;
			loop = repeat;
		}
	}
	
	public final void setFrame(byte newFrame) {
		// Out-of-range frame numbers are ignored for the current sequence.
		if (newFrame >= 0 && newFrame < frameCounts[sequence]) {
			frame = newFrame;
			frameTime = 0;
		}
	}
	
	public final int getY() {
		return y;
	}
	
	public final int getX() {
		return x;
	}
	
	public final byte getSequence() {
		return sequence;
	}
}
