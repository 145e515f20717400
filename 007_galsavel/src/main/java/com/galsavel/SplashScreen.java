package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.MainCanvas;
import com.galsavel.utils.Ticker;
import com.galsavel.utils.TimerListener;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Phases: 0 idle, 1 a frame is shown as canvas background, 2 dissolve from the previous frame into
 * the next, 3 all frames done.
 */
public final class SplashScreen extends BaseScreen implements TimerListener
{

	/** Sequence of images. */
	private Image[] frames = null;

	/** Millisecons of time elapsed. */
	private volatile int elapsed = 0;

	/** Minimal time before a key press may skip a frame. */
	private int minDuration = 1000;

	/** Maximal time interval for one frame. */
	private int maxDuration = 3000;

	/** Splash image index. */
	private int frameIndex = 0;

	/** Pixels of previous image. */
	private int[] prevPixels = null;

	/** Width of previous image. */
	private int prevWidth = 0;

	/** Height of previous image. */
	private int prevHeight = 0;

	/** Pixels of currently painted image. */
	private int[] curPixels = null;

	/** Width of currenty painted image. */
	private int curWidth = 0;

	/** Height of currently painted image. */
	private int curHeight = 0;

	/** Transparency of the top image. */
	private int alpha = 255;

	/** Phase of current step in timer. */
	private int phase;

	/** Names of splash images. */
	public static final String[] IMAGE_NAMES =
		new String[] {
			"icq", "redboss", "splash" };

	/** Number of splash images. */
	public static final int IMAGE_COUNT = IMAGE_NAMES.length;

	/** Whether a key press may skip the shown frame. */
	private boolean looping;

	public SplashScreen(MainCanvas owner)
	{
		super(owner);
	}

	public final void reset()
	{
		prevPixels = null;
		curPixels = null;
		frames = null;

		super.reset();
	}

	/**
	 * Starts progress
	 * 
	 * @param looping
	 *            whether a key press may skip the shown frame
	 * @param minDuration
	 *            minimal time before a frame may be skipped
	 * @param maxDuration
	 *            maximal time interval for one frame
	 */
	public final void start(boolean looping, int minDuration, int maxDuration)
	{
		this.frames = new Image[IMAGE_COUNT];

		for (int i = 0; i < IMAGE_COUNT; ++i)
			this.frames[i] = ImageLoader.load(IMAGE_NAMES[i], false);

		this.minDuration = minDuration;
		this.maxDuration = maxDuration;
		this.looping = looping;

		// Set to -1 so the first nextFrame() moves to frame 0.
		frameIndex = -1;
		prevPixels = null;
		curPixels = null;
		backgroundColor = 0xffffff; // white

		nextFrame();
	}

	/**
	 * Change alpha of the top and of the previous image.
	 */
	private void tint(int prevAlpha, int curAlpha)
	{
		if (prevPixels != null)
		{
			// Replaces the alpha byte of every pixel and keeps its RGB.
			int alphaBits = (prevAlpha & 0xff) << 24;

			for (int i = 0; i < prevPixels.length; ++i)
				prevPixels[i] = (prevPixels[i] & 0xffffff) | alphaBits;
		}

		if (curPixels != null)
		{
			int alphaBits = (curAlpha & 0xff) << 24;

			for (int i = 0; i < curPixels.length; ++i)
				curPixels[i] = (curPixels[i] & 0xffffff) | alphaBits;
		}
	}

	/**
	 * Sets main execution phase.
	 */
	private void setPhase(int which)
	{
		phase = which;
		elapsed = 0;

		switch (phase)
		{
		// Frames that failed to load are skipped.
		case 1:	// normal phase - image is shown
		{
			if (frames[frameIndex] != null)
			{
				background = frames[frameIndex];

				if (canvas != null)
				{
					canvas.setBackground(backgroundColor, background);
					canvas.refresh();
				}
				return;
			}

			// ignore this frame
			nextFrame();
			return;
		}
		case 2:	// "half-dissolve" phase - transition happens
		{
			background = null;

			// dispose old pixels as the previous image
			if (curPixels != null)
			{
				// Pixels from the last dissolve are reused as the outgoing image. Otherwise they
				// are read from the previous Image, which is then released.
				prevPixels = curPixels;
				prevWidth = curWidth;
				prevHeight = curHeight;
			} else if (frameIndex > 0)
			{
				if (frames[frameIndex - 1] != null)
				{
					Image old = frames[frameIndex - 1];
					prevWidth = old.getWidth();
					prevHeight = old.getHeight();
					prevPixels = new int[prevWidth * prevHeight];
					old.getRGB(prevPixels, 0, prevWidth, 0, 0, prevWidth, prevHeight);
					frames[frameIndex - 1] = null;
				}
			}

			// get pixels of the new image
			if (frames[frameIndex] != null)
			{
				Image image = frames[frameIndex];
				curWidth = image.getWidth();
				curHeight = image.getHeight();
				curPixels = new int[curWidth * curHeight];
				image.getRGB(curPixels, 0, curWidth, 0, 0, curWidth, curHeight);
				alpha = 255;

				// The new image starts fully transparent over the opaque previous one.
				tint(255, 0);

				if (canvas != null)
				{
					canvas.setBackground(backgroundColor, background);
					canvas.refresh();
				}
			} else
			{
				// ignore this phase
				nextFrame();
			}

			break;
		}
		}
	}

	/**
	 * Shows one of the splash images (or ignore it, in some cases).
	 */
	private void nextFrame()
	{
		++frameIndex;

		if (frameIndex >= IMAGE_COUNT)
			setPhase(3);
		else
			setPhase(2);
	}

	public final void paint(Graphics g)
	{
		if (phase == 2)
		{
			// draw previous image, fading out
			if (prevPixels != null)
			{
				// Centered: a 100-pixel-wide image on a 240-pixel screen starts at x = 120 - 50 =
				// 70.
				int x = (Layout.screenWidth >> 1) - (prevWidth >> 1);
				int y = (Layout.screenHeight >> 1) - (prevHeight >> 1);

				g.drawRGB(prevPixels, 0, prevWidth, x, y, prevWidth, prevHeight, true);
			}

			// draw the top image
			if (curPixels != null)
			{
				int x = (Layout.screenWidth >> 1) - (curWidth >> 1);
				int y = (Layout.screenHeight >> 1) - (curHeight >> 1);

				g.drawRGB(curPixels, 0, curWidth, x, y, curWidth, curHeight, true);
			}
		}
	}

	public final synchronized void onTick(int delta)
	{
		if (phase == 1)
		{
			// Once minDuration has passed, a tick pushes elapsed to maxDuration so the next update
			// moves on.
			if (looping && elapsed >= minDuration)
			{
				elapsed = maxDuration;
			}
		}
	}

	public final void update(int delta)
	{
		switch (phase)
		{
		case 1:
			// elapse timer
			synchronized (this)
			{
				elapsed += delta;
			}

			// go to the next one
			if (elapsed >= maxDuration)
				nextFrame();

			break;

		// Alpha drops by 51 per update: 204, 153, 102, 51, and then 0 switches to phase 1. A
		// dissolve therefore takes five updates.
		case 2:
			{
				// change alpha
				alpha -= 255 / 5;

				// next phase
				if (alpha <= 0)
				{
					setPhase(1);
				} else
				{
					// change alpha of the images
					tint(alpha, 255 - alpha);

					// order repaint
					if (canvas != null)
						canvas.refresh();
				}

				break;
			}

		// Phase 0 is set before the event, so later updates do nothing and the event fires once.
		case 3:
			{
				// release resources
				setPhase(0);

				// go to the next screen
				((App) canvas.midlet).onEvent(0, null, null);
			}
		}
	}

	protected final void onShow()
	{
		super.onShow();
		// Registered with the ticker only while the screen is shown.
		Ticker.add(this, 100L, true);
	}

	protected final void onHide()
	{
		Ticker.remove(this);
		super.onHide();
	}

}
