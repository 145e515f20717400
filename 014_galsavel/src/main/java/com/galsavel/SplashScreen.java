/*
 * Plays a sequence of images. Each one fades in from the previous one in state 2, then shows as
 * the view backdrop in state 1 for endTime ms. After the last image, state 3 sends command 0 to
 * App. show() loads the images and starts the first fade. The Ticker registration made in onShow
 * calls onAction, which advances the timer and the fade. During a fade both images are copied into
 * ARGB arrays and their alpha bytes are rewritten each tick, and paint draws them centred.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.GameView;
import com.galsavel.utils.Tickable;
import com.galsavel.utils.Ticker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows each image in IMAGE_NAMES in turn, cross-fading into each one, then reports to App.
 * Missing images are skipped.
 */
public final class SplashScreen extends BaseScreen implements Tickable {
	private int state;
	private Image[] frames;
	/**
	 * Volatile, and changed under the instance lock in both onKeyPressed and onAction.
	 */
	private volatile int timer;
	private int skipTime;
	private int endTime;
	private int frameIndex;
	/**
	 * ARGB copy of the outgoing image, prevWidth by prevHeight pixels.
	 */
	private int[] prevPixels = null;
	private int prevWidth = 0;
	private int prevHeight = 0;
	private int[] pixels = null;
	private int width = 0;
	private int height = 0;
	/**
	 * Alpha of the outgoing image. It falls 51 per tick, so 255 gives 204, 153, 102, 51, 0, and
	 * the fifth tick ends the fade.
	 */
	private int alpha;
	/**
	 * Only gates skipping by key.
	 */
	private boolean looping;
	public static final String[] IMAGE_NAMES = {"icq", "redboss", "splash"};
	public static final int IMAGE_COUNT = IMAGE_NAMES.length;

	public SplashScreen(GameView owner) {
		super(owner);
		frames = null;
		timer = 0;
		skipTime = 1000;
		endTime = 3000;
		frameIndex = 0;
		alpha = 255;
	}

	public final void destroy() {
		this.prevPixels = null;
		this.pixels = null;
		this.frames = null;
		super.destroy();
	}

	public final void show(boolean looping, int skipTime, int endTime) {
		this.frames = new Image[IMAGE_COUNT];

		for(int i = 0; i < IMAGE_COUNT; ++i) {
			// Not cached, so the images are not kept in the shared table.
			this.frames[i] = Images.load(IMAGE_NAMES[i], false);
		}

		this.skipTime = skipTime;
		this.endTime = endTime;
		this.looping = looping;
		// -1 so the nextFrame call below moves to index 0.
		this.frameIndex = -1;
		this.prevPixels = null;
		this.pixels = null;
		// 0xFFFFFF.
		super.bgColor = 16777215;
		this.nextFrame();
	}

	// Sets the alpha byte of every pixel in the outgoing and incoming images.
	private void applyAlpha(int prevAlpha, int curAlpha) {
		if(this.prevPixels != null) {
			// The mask keeps the RGB bytes and replaces only the alpha byte.
			int _alpha = (prevAlpha & 255) << 24;

			for(int i = 0; i < this.prevPixels.length; ++i) {
				this.prevPixels[i] = this.prevPixels[i] & 16777215 | _alpha;
			}
		}

		if(this.pixels != null) {
			int _alpha = (curAlpha & 255) << 24;

			for(int i = 0; i < this.pixels.length; ++i) {
				this.pixels[i] = this.pixels[i] & 16777215 | _alpha;
			}
		}

	}

	// 1 = showing a frame, 2 = cross-fading to the next frame, 3 = finished
	private void setState(int newState) {
		this.state = newState;
		// Every state change restarts the timer, so skipTime and endTime count from the moment a
		// frame settles.
		this.timer = 0;
		Image image;
		switch(this.state) {
		case 1:
			// A missing image is passed over at once, through nextFrame.
			if (this.frames[this.frameIndex] == null) {
				this.nextFrame();
			} else {
				this.background = this.frames[this.frameIndex];
				if (this.view != null) {
					this.view.setBackdrop(super.bgColor, this.background);
					this.view.repaintScreen();
				}
			}
			break;
		case 2:
			// With no background image the view shows only the colour, and paint draws both pixel
			// buffers.
			this.background = null;
			// The image just faded in becomes the outgoing one. For the first image pixels is null
			// and frameIndex is 0, so the fade starts from the bare background.
			if (this.pixels != null) {
				this.prevPixels = this.pixels;
				this.prevWidth = width;
				this.prevHeight = height;
			} else if (this.frameIndex > 0 && this.frames[this.frameIndex - 1] != null) {
				image = this.frames[this.frameIndex - 1];
				this.prevWidth = image.getWidth();
				this.prevHeight = image.getHeight();
				this.prevPixels = new int[this.prevWidth * this.prevHeight];
				image.getRGB(this.prevPixels, 0, this.prevWidth, 0, 0, this.prevWidth, this.prevHeight);
				this.frames[this.frameIndex - 1] = null;
			}

			// If the incoming image is missing, prevPixels is kept and the next image fades in
			// from it.
			if (this.frames[this.frameIndex] == null) {
				this.nextFrame();
			} else {
				image = this.frames[this.frameIndex];
				this.width = image.getWidth();
				this.height = image.getHeight();
				this.pixels = new int[this.width * this.height];
				image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
				this.alpha = 255;
				// The incoming image starts transparent over an opaque outgoing one.
				this.applyAlpha(255, 0);
				if (this.view != null) {
					this.view.setBackdrop(super.bgColor, this.background);
					this.view.repaintScreen();
				}
			}
		}

	}

	private void nextFrame() {
		++this.frameIndex;
		if(this.frameIndex < IMAGE_COUNT) {
			this.setState(2);
		} else {
			this.setState(3);
		}

	}

	public final void paint(Graphics graphics) {
		// In state 1 the view draws the frame as background, so only the fade is painted here.
		if(this.state == 2) {
			int x;
			int y;
			if(this.prevPixels != null) {
				x = (Layout.screenWidth >> 1) - (this.prevWidth >> 1);
				y = (Layout.screenHeight >> 1) - (this.prevHeight >> 1);
				// The last argument makes drawRGB use the per-pixel alpha written by applyAlpha.
				graphics.drawRGB(this.prevPixels, 0, this.prevWidth, x, y, this.prevWidth, this.prevHeight, true);
			}

			if(this.pixels != null) {
				x = (Layout.screenWidth >> 1) - (this.width >> 1);
				y = (Layout.screenHeight >> 1) - (this.height >> 1);
				graphics.drawRGB(this.pixels, 0, this.width, x, y, this.width, this.height, true);
			}
		}

	}

	public final synchronized void onKeyPressed(int gameKey, int rawKey) {
		// Setting timer to endTime makes the next onAction move on. With skipTime 1000, a key at
		// 1200 ms ends the frame on the next tick, while a key at 800 ms is ignored.
		if(this.state == 1 && this.looping && this.timer >= this.skipTime) {
			this.timer = this.endTime;
		}

	}

	public final void onAction(int deltaTime) {
		switch(this.state) {
		case 1:
			synchronized(this) {
				this.timer += deltaTime;
			}
			if(this.timer >= this.endTime) {
				this.nextFrame();
			}
			break;
		case 2:
			this.alpha -= 51;
			if(this.alpha <= 0) {
				this.setState(1);
			} else {
				this.applyAlpha(this.alpha, 255 - this.alpha);
				if(this.view != null) {
					this.view.repaintScreen();
				}
			}
			break;
		case 3:
			// State 0 has no case, so the command is sent once and later ticks do nothing.
			this.setState(0);
			((App)this.view.app).onCommand(0, null, null);
		}

	}

	protected final void onShow() {
		super.onShow();
		// Paired with Ticker.cancel in onHide.
		Ticker.schedule(this, 100L, true);
	}

	protected final void onHide() {
		Ticker.cancel(this);
		super.onHide();
	}

}
