/*
 * Drives an animated menu list on top of Widget2's items and selection. State advances by
 * advance(delta), once per update, through slide-in, arrows rising, idle, arrows falling and
 * shake-out. onKey acts only while idle. A chosen item is reported to the App as event 1 from
 * inside advance, not from onKey. After shake-out the App receives event 2 with the same
 * selection. drawAll draws whatever the current state calls for.
 */
package com.galsavel;

import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.Sprite;
import com.galsavel.utils.Widget2;

import javax.microedition.lcdui.Graphics;

public final class ListSelector extends Widget2 {
	private int state;
	private int offset;
	private volatile int selection;
	/**
	 * Volatile, so a choice written in onKey is seen by advance and handled there once.
	 */
	private volatile boolean selectionPending;
	/**
	 * Bit mask of cancel keys; any match reports selection -1.
	 */
	private int primaryKeys = 0;
	private int secondaryKeys = 0;
	private Sprite arrowSprite = null;
	private Sprite labelSprite = null;
	private int labelY;
	private volatile int frame = 0;
	
	public ListSelector(GameCanvas canvas, int x, int y, int width, int height, int marginLeft, int marginRight, int itemSpacing, int visibleItems) {
		super(canvas, x, y, width, height, marginLeft, marginRight, itemSpacing, visibleItems);
	}
	
	public final void setSprites(Sprite label, int labelPosition, Sprite arrows) {
		labelSprite = label;
		arrowSprite = arrows;
		labelY = labelPosition;
	}
	
	/**
	 * Every call clears any pending choice; animate chooses between the slide-in and starting idle
	 * at once.
	 */
	public final void reset(boolean animate, int selectKeys, int cancelKeys) {
		secondaryKeys = selectKeys;
		primaryKeys = cancelKeys;
		selection = -1;
		selectionPending = false;
		if (animate)
			setState(1);
		else
			setState(3);
	}
	
	// 1: items slide in, 2: arrows move up, 3: idle, 4/5: arrows move down, 6: items shake out, 7: finished
	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case 1:
			// Starts the slide-in far enough above that, ignoring listOffset, the last item begins
			// half a font height above the list and earlier items sit higher, each one gap more.
			offset = top + (visibleCount - 1) * (getItemHeight() + Config.itemSlideGap) + (getFont().getHeight() >> 1);
			break;
		case 2:
			// Without an arrow sprite the arrow states are skipped by recursing into the next
			// state.
			if (arrowSprite != null)
				offset = Config.screenHeight - 1;
			else
				setState(newState + 1);
			break;
		case 5:
			if (arrowSprite != null)
				offset = top + (selectedIndex - firstVisible) * getItemHeight() + (getItemHeight() >> 1);
			else
				setState(newState + 1);
			break;
		case 6:
			// Negative start staggers the shake: item i moves by offset plus i shake steps, so the
			// last item starts at 0 and moves first.
			offset = -((visibleCount - 1) * Config.shakeStep);
			break;
		default:
			offset = 0;
		}
	}
	
	public final void startClosing() {
		setState(4);
	}
	
	public final void advance(int delta) {
		switch (state) {
		case 1:
			// Speeds are per 100 units of delta; the slide ends once offset drops below 0, when
			// every item has reached its row.
			offset -= Config.slideInSpeed * delta / 100;
			if (offset < 0)
				setState(state + 1);
			break;
		case 2:
			nextFrame();
			offset -= Config.arrowSpeed * delta / 100;
			if (offset <= top)
				setState(state + 1);
			break;
		case 5:
			nextFrame();
			offset += Config.arrowSpeed * delta / 100;
			if (offset >= Config.screenHeight - 1)
				setState(state + 1);
			break;
		// State 4 lasts one advance call and only passes on to the arrow fall.
		case 4:
			setState(5);
			break;
		case 6:
			offset += Config.slideOutSpeed * delta / 100;
			if (offset >= Config.screenWidth)
				setState(state + 1);
			break;
		case 3:
			// The App's handler may call startClosing; if it changed the state, the highlight
			// animation is skipped this time.
			if (selectionPending) {
				((App) canvas.engine.midlet).onWidgetEvent(1, new Integer(selection), this);
				selectionPending = false;
				if (state != 3)
					break;
			}
			nextFrame();
			break;
		// Goes to state 0 before reporting, so advance and drawAll do nothing more afterwards.
		case 7:
			setState(0);
			((App) canvas.engine.midlet).onWidgetEvent(2, new Integer(selection), this);
			break;
		}
	}
	
	public final void onKey(int keyCode) {
		switch (state) {
		case 3:
			// Cancel is checked first, and the first pending choice holds until advance consumes
			// it.
			if ((keyCode & primaryKeys) != 0) {
				if (!selectionPending) {
					selection = -1;
					selectionPending = true;
				}
			}
			else if ((keyCode & secondaryKeys) != 0) {
				if (!selectionPending) {
					selection = selectedIndex;
					selectionPending = true;
				}
			}
			else if (keyCode == 65536 || keyCode == 256)
				selectNext();
			else if (keyCode == 32768 || keyCode == 4)
				selectPrevious();
		}
	}
	
	public final void drawAll(Graphics graphics) {
		switch (state) {
		case 1:
			drawItems(graphics, false);
			break;
		case 2:
		case 5:
			drawItems(graphics, true);
			drawArrows(graphics, offset + 1);
			break;
		case 3:
		case 4:
			drawItems(graphics, true);
			drawArrows(graphics, top + (selectedIndex - firstVisible) * getItemHeight() + (getItemHeight() >> 1) + 1);
			drawLabel(graphics);
			break;
		case 6:
			drawItems(graphics, false);
			break;
		}
	}
	
	private void drawItems(Graphics graphics, boolean highlight) {
		int lineY = top + listOffset;
		boolean shakeRight = true;
		int shake = offset;
		int slide = offset;
		for (int index = firstVisible; index < items.length && index < firstVisible + visibleCount; index++) {
			int itemY;
			if (state == 1) {
				// Each later item has one gap less of slide left, so items land one after another;
				// a slide of 0 or less means the item is in place.
				itemY = lineY - (slide > 0 ? slide : 0);
				lineY += getItemHeight();
				slide -= Config.itemSlideGap;
				// Items still more than a font height above the top are off screen and not drawn.
				if (itemY < 0 - getFont().getHeight())
					continue;
			}
			else {
				itemY = lineY;
				lineY += getItemHeight();
			}
			int itemX;
			if (state == 6) {
				// alternate items shake to the left and right
				itemX = textX + (shake > 0 ? (shakeRight ? shake : -shake) : 0);
				shakeRight = !shakeRight;
				// Each later item is one step further along the shake.
				shake += Config.shakeStep;
			}
			else
				itemX = textX;
			if (highlight && index == selectedIndex)
				getFont().drawStringHighlighted(graphics, items[index], itemX, itemY, 16 | (centered ? 1 : 4), Config.highlightColors, frame, 2);
			else
				getFont().drawString(graphics, items[index], itemX, itemY, 16 | (centered ? 1 : 4));
		}
	}
	
	private void drawArrows(Graphics graphics, int arrowY) {
		if (arrowSprite != null) {
			arrowSprite.drawFrame(graphics, x + (leftMargin >> 1), arrowY, 0, 3);
			arrowSprite.drawFrame(graphics, x + width - (rightMargin >> 1), arrowY, 1, 3);
		}
	}
	
	private void drawLabel(Graphics graphics) {
		// The label appears only when the list can scroll, as two frames meeting at the centre.
		if (labelSprite != null && (canScrollUp() || canScrollDown())) {
			labelSprite.drawFrame(graphics, x + (width >> 1) - labelSprite.getFrameWidth(), labelY, 0, 18);
			labelSprite.drawFrame(graphics, x + (width >> 1), labelY, 1, 18);
		}
	}
	
	private void nextFrame() {
		// Cycles through the highlight colours, wrapping to 0.
		frame = frame < Config.highlightColors.length - 1 ? frame + 1 : 0;
	}
}
