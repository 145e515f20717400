package com.galsavel;

import com.galsavel.utils.AnimatedImage;
import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.MenuView;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling menu.
 */
public final class ScrollMenu extends MenuView
{
	/** Key mask that cancels the menu. */
	private int keyUp = 0;

	/** Key mask that confirms the selection. */
	private int keyDown = 0;

	/** Animation of the up/down arrows. */
	private AnimatedImage arrows = null;

	/** Animation of the center marker. */
	private AnimatedImage centerMarker = null;

	/** Y coordinate of the center marker. */
	private int markerY;

	/** Animation phase of the current step in timer. */
	private int phase;

	/** Animation offset of the current phase. */
	private int offset;

	/** Current animation frame index. */
	private volatile int frame = 0;

	/** Volatile index of the selected item, set up by the scroller. */
	private volatile int selected;

	/** Flag if the pending selection event is to be notified on timer pulse. */
	private volatile boolean pendingSelect;

	public ScrollMenu(BaseScreen owner, int posX, int posY, int width, int height, int lineHeight, int displayMode, int itemCount, int anchor)
	{
		super(owner, posX, posY, width, height, lineHeight, displayMode, itemCount, anchor);
	}

	/** Sets the center marker image, its Y coordinate and the arrows image. */
	public final void setMarker(AnimatedImage image, int y, AnimatedImage image2)
	{
		this.centerMarker = image;
		this.arrows = image2;
		this.markerY = y;
	}

	/**
	 * Starts menu animation.
	 */
	public final void start(boolean atTop, int keyDown, int keyUp)
	{
		this.keyDown = keyDown;
		this.keyUp = keyUp;

		selected = -1;
		pendingSelect = false;

		// Starts by scrolling the items in, or else goes straight to the interactive phase.
		if (atTop)
			setPhase(1);
		else
			setPhase(3);
	}

	/**
	 * Sets execution phase.
	 */
	private void setPhase(int which)
	{
		// Phases: 1 items scroll in, 2 arrows enter, 3 interactive, 4 exit requested, 5 arrows
		// leave, 6 items slide out, 7 finished, 0 idle. Without arrows, phases 2 and 5 are skipped
		// at once.
		phase = which;

		switch (phase)
		{
		case 1:
			{
				// init first appearance
				offset = top + (visibleCount - 1) * (getLineHeight() + Layout.lineHeight) + (getFont().getHeight() >> 1);
				break;
			}

		case 5:
			{
				if (arrows != null)
				{
					offset = top + (selection - firstVisible) * getLineHeight() + (getLineHeight() >> 1);
				} else
				{
					// ignore arrows that exit
					setPhase(phase + 1);
				}

				break;
			}

		case 2:
			{
				if (arrows != null)
				{
					// init arrows appearance
					offset = Layout.screenHeight - 1;
				} else
				{
					// ignore arrows that enter
					setPhase(phase + 1);
				}

				break;
			}

		case 6:
			{
				// init sliding out of the items
				offset = -((visibleCount - 1) * Layout.slideWidth);
				break;
			}

		default:
			{
				offset = 0;
			}
		}
	}

	/** Starts animation of disappearance. */
	public final void beginExit()
	{
		setPhase(4);
	}

	public final void onTick(int delta)
	{
		switch (phase)
		{
		// Speeds scale with delta / 100; trackHeight 80 with delta 100 moves 80 pixels per tick.
		case 1:
			{
				// continue scroll phase
				offset -= delta * Layout.trackHeight / 100;

				// finish the scrolling phase
				if (offset < 0)
					setPhase(phase + 1);

				break;
			}

		case 5:
			{
				advanceFrame();

				// continue scroll phase
				offset += delta * Layout.itemHeight / 100;

				// finish the scrolling phase
				if (offset >= Layout.screenHeight - 1)
					setPhase(phase + 1);

				break;
			}

		case 2:
			{
				advanceFrame();
				
				// continue scroll phase
				offset -= delta * Layout.itemHeight / 100;

				// finish the scrolling phase
				if (offset <= top)
					setPhase(phase + 1);

				break;
			}

		case 3:
			{
				// A selection from onKey is delivered here as event 1. The handler may change the
				// phase, and then no frame advance follows.
				if (pendingSelect)
				{
					// order invocation
					((App) owner.canvas.midlet).onEvent(1, new Integer(this.selected), this);
					pendingSelect = false;

					if (phase != 3)
						break;
				}

				advanceFrame();
				break;
			}

		case 6:
			{
				// continue scroll phase
				offset += delta * Layout.bonusWidth / 100;

				// finish the scrolling phase
				if (offset >= Layout.screenWidth)
					setPhase(phase + 1);

				break;
			}

		// One tick after beginExit() the arrows start leaving.
		case 4:
			{
				// order start of end-sequence
				setPhase(5);
				break;
			}

		// Phase 0 is set first so event 2 is sent once.
		case 7:
			{
				// finished
				setPhase(0);

				// order invocation
				((App) owner.canvas.midlet).onEvent(2, new Integer(selected), this);
			}
		}
	}

	public final void onKey(int key)
	{
		switch (phase)
		{
		case 3:
			{
				if ((key & keyUp) != 0)
				{
					// The first key wins until a tick has delivered it; -1 means cancel.
					if (!pendingSelect)
					{
						selected = -1;
						pendingSelect = true;
					}
				} else if ((key & keyDown) != 0)
				{
					if (!pendingSelect)
					{
						selected = selection;
						pendingSelect = true;
					}
				} else if ((key == 32768) || (key == 4))
				{
					scrollDown();
				} else if ((key == 65536) || (key == 256))
				{
					scrollUp();
				}

				break;
			}
		}
	}

	public final void paint(Graphics g)
	{
		switch (phase)
		{
		case 1:
			{
				// just draw items
				paintItems(g, false);
				break;
			}

		case 2:
		case 5:
			{
				paintItems(g, true);

				// draw arrows (shift down)
				paintArrows(g, offset + 1);
				break;
			}

		case 3:
		case 4:
			{
				paintItems(g, true);

				// draw right up-down arrow
				paintArrows(g, top + (selection - firstVisible) * getLineHeight() + (getLineHeight() >> 1) + 1);

				// draw center marker
				paintMarker(g);
				break;
			}

		case 6:
			{
				// draw items
				paintItems(g, false);
				break;
			}
		}
	}

	private void paintItems(Graphics g, boolean singleEmphasis)
	{
		// initialize coordinates
		int y = top + textOffset;

		// for sliding out only
		int displacement = 1;
		int n = offset;

		// initialize travel posY on screen
		int travel = offset;

		for (int i = firstVisible; i < items.length && i < firstVisible + visibleCount; ++i)
		{
			int drawY = y;

			// While scrolling in, each lower item is held back by lineHeight more than the one
			// above, so items arrive staggered.
			if (phase == 1)
			{
				// compensate posY because of aligning to center
				drawY -= (travel > 0) ? travel : 0;

				// advance next item posY
				y += getLineHeight();

				// stagger the next item
				travel -= Layout.lineHeight;

				// don't draw item that out of screen
				if (drawY < 0 - getFont().getHeight())
					continue;
			} else
			{
				// advance next item posY
				y += getLineHeight();
			}

			// compensate posX because of block slide
			int drawX = textX;

			// While sliding out, items alternate right and left. Each starts slideWidth later than
			// the one above, since n starts negative.
			if (phase == 6)
			{
				drawX += (n > 0) ? ((displacement == 1) ? n : -n) : 0;

				displacement = (displacement == 1) ? 0 : 1;
				n += Layout.slideWidth;
			}

			// draw item either emphasized or plain
			if (singleEmphasis && (i == selection))
			{
				getFont().drawWavyString(g, items[i], drawX, drawY, Graphics.TOP | (centered ? Graphics.HCENTER : Graphics.LEFT), Layout.SINE_TABLE, frame, 2);
			} else
			{
				getFont().drawString(g, items[i], drawX, drawY, Graphics.TOP | (centered ? Graphics.HCENTER : Graphics.LEFT));
			}
		}
	}

	private void paintArrows(Graphics g, int y)
	{
		if (arrows != null)
		{
			arrows.drawFrame(g, left + (leftMargin >> 1), y, 0, Graphics.HCENTER | Graphics.VCENTER);
			arrows.drawFrame(g, (left + width - (rightMargin >> 1)), y, 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private void paintMarker(Graphics g) 
	{
		if (centerMarker != null)
		{
			// The marker shows only when the list can scroll.
			if (canScrollUp() || canScrollDown())
			{
				centerMarker.drawFrame(g, left + (width >> 1) - centerMarker.getWidth(), markerY, 0, Graphics.TOP | Graphics.VCENTER); // 18
				centerMarker.drawFrame(g, left + (width >> 1) + 1, markerY, 1, Graphics.TOP | Graphics.VCENTER); // 18
			}
		}
	}

	/**
	 * Cycles 0 to 15, one step per tick, matching the 16-entry SINE_TABLE used for the wavy item.
	 */
	private void advanceFrame()
	{
		// animate arrows
		frame = (frame < (Layout.SINE_TABLE.length - 1)) ? (frame + 1) : 0;
	}

}
