/*
 * Shows the game world and drives its camera. A repeating 100 ms timer, started in onEnter and
 * stopped in onExit, calls onTimer. onTimer passes the held direction keys (dx, dy, dz, set in
 * handleKey and cleared in handleKeyRelease) to the game logic as aim, moves either the free
 * cursor or an eased camera, and then repaints. camX/camY is the world point drawn at screen point
 * centerX/centerY, so initView must run first to set the center and place the camera. When overlay
 * is set, keys and painting are handed to it instead.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

import com.galsavel.utils.IntCallback;
import com.galsavel.utils.ResourceHelper;
import com.galsavel.utils.TaskScheduler;

public final class MapView extends BaseScreen implements IntCallback
{

    /**
     * When true, direction keys move a free cursor instead of aiming, and fire, jump and worm
     * switching are ignored.
     */
    boolean cursorMode;
    public int targetX;
    public int targetY;
    public int cursorX;
    public int cursorY;
    public int centerX;
    public int centerY;
    /**
     * World coordinates shown at the screen center. onTimer clamps them so the view stays inside
     * the terrain.
     */
    public int camX;
    public int camY;
    /**
     * Held direction per axis: -1, 0 or 1. It is set on key press and cleared on release.
     */
    int dx;
    int dy;
    int dz;
    /**
     * Counts timer ticks; paint uses it to blink the demo banner.
     */
    int frameCounter;

    public MapView(App app, GameCanvas gc, int i, int j)
    {
        super(app, gc, i, j);
    }

    public final void initView()
    {
        // centerY is the middle of the area below the top 20 pixels: height 208 gives 20 + 94 =
        // 114. The camera then jumps straight to the target instead of easing.
        centerX = width / 2;
        centerY = 20 + (height - 20) / 2;
        updateTarget();
        camX = targetX;
        camY = targetY;
    }

    public final void onEnter()
    {
        // Timer id 0, every 100 ms, repeating; onExit cancels the same id.
        TaskScheduler.scheduleTask(this, 0, 100L, true);
    }

    public final void onExit()
    {
        TaskScheduler.cancelTask(this, 0);
    }

    /**
     * Target priority is the shot, then the active worm, then the middle of the terrain. With no
     * terrain the target is fixed at 150,64.
     */
    public final void updateTarget()
    {
        if(app.gameLogic.terrain != null) {
            Entity x;
            if((x = app.gameLogic.shot) != null) {
                targetX = x.x;
                targetY = x.y;
                return;
            }
            Soldier worm;
            if((worm = app.gameLogic.activeWorm) != null) {
                targetX = worm.x;
                targetY = worm.y;
                // The camera centers on the target, so a worm facing left appears a quarter screen
                // width left of center, and one facing right appears that far right of center.
                if(worm.facingLeft) {
                    targetX += width / 4;
                    return;
                } else {
                    targetX -= width / 4;
                    return;
                }
            }
            if(app.gameLogic.terrain != null) {
                targetX = app.gameLogic.terrain.width / 2;
                targetY = app.gameLogic.terrain.bottomY / 2;
            }
        } else {
            targetX = 150;
            targetY = 64;
        }
    }

    public final void refresh()
    {
        updateTarget();
        canvas.requestRepaint(true);
    }

    public final void onTimer(int id)
    {
        frameCounter++;
        // The aim update and the camera update each have their own catch, so a failure in one
        // skips neither the other nor the repaint in refresh.
        try {
            // Held keys only drive aim while this view is the canvas's top screen and not in
            // cursor mode. Otherwise aim is zeroed on every tick.
            if(canvas.top == this && !cursorMode) {
                app.gameLogic.setAim(dx, dy, dz);
            } else {
                app.gameLogic.setAim(0, 0, 0);
            }
        }
        catch(Exception ex)
        {
            System.out.println(new StringBuffer().append("view.run EXCEPTION 1 ").append(ex).append(", ").append(ex.getMessage()).toString());
            ex.printStackTrace();
        }
        
        try{
        	if(GameSession.instance.terrain != null) {
                if(cursorMode) {
                    // The cursor moves 5 pixels per tick on each held axis; y moves with the
                    // opposite sign of dy.
                    cursorX += 5 * dx;
                    cursorY -= 5 * dy;
                    // The cursor stays at least 10 pixels from each side edge, with y between 0
                    // and the terrain's bottomY.
                    if(cursorX < 10)
                        cursorX = 10;
                    else if(cursorX >= app.gameLogic.terrain.width - 10)
                        cursorX = app.gameLogic.terrain.width - 10;
                    if(cursorY < 0)
                        cursorY = 0;
                    else if(cursorY >= app.gameLogic.terrain.bottomY)
                        cursorY = app.gameLogic.terrain.bottomY;
                    camX = cursorX;
                    camY = cursorY;
                    // The camera is clamped so the screen never shows past the terrain. With width
                    // 176 and centerX 88, camX stays between 88 and terrain width - 88. The
                    // vertical limit also counts the terrain sprite's rows below bottomY.
                    if(camX < centerX)
                        camX = centerX;
                    else if(camX >= GameSession.instance.terrain.width - (width - centerX))
                        camX = GameSession.instance.terrain.width - (width - centerX);
                    if(camY < 0)
                        camY = 0;
                    else if(camY >= GameSession.instance.terrain.bottomY + GameSession.instance.terrain.sprite1.rows - (height - centerY))
                        camY = (GameSession.instance.terrain.bottomY + GameSession.instance.terrain.sprite1.rows) - (height - centerY);
                    if(GameSession.instance.worms != null)
                    {
                        for(int k = 0; k < GameSession.instance.worms.length; k++)
                        {
                            Soldier worm1;
                            // Any worm inside the 20x20 cursor box (10 pixels either side, 20
                            // above the cursor point) gets hitTimer 10. This is renewed on each
                            // tick the cursor covers it.
                            if((worm1 = GameSession.instance.worms[k]) != null)
                                if(worm1.overlapsRect(cursorX - 10, cursorY - 20, cursorX + 10, cursorY))
                                    worm1.hitTimer = 10;
                        }

                    }
                } else {
                    // The camera eases toward the target: it steps 10 when more than 20 pixels
                    // off, 4 when more than 5, else 1, so it never overshoots. Going from 0 toward
                    // 23 it moves 10, 14, 18, 19, then 1 per tick.
                    int diffX = targetX - camX;
                    int diffY = targetY - camY;
                    if(diffX > 20)
                        camX += 10;
                    else
                    if(diffX > 5)
                        camX += 4;
                    else
                    if(diffX > 0)
                        camX++;
                    else
                    if(diffX < -20)
                        camX -= 10;
                    else
                    if(diffX < -5)
                        camX -= 4;
                    else
                    if(diffX < 0)
                        camX--;
                    // Same horizontal bounds as cursor mode, applied after the step.
                    if(camX < centerX)
                        camX = centerX;
                    else
                    if(camX >= GameSession.instance.terrain.width - (width - centerX))
                        camX = GameSession.instance.terrain.width - (width - centerX);
                    if(diffY > 20)
                        camY += 10;
                    else
                    if(diffY > 5)
                        camY += 4;
                    else
                    if(diffY > 0)
                        camY++;
                    else
                    if(diffY < -20)
                        camY -= 10;
                    else
                    if(diffY < -5)
                        camY -= 4;
                    else
                    if(diffY < 0)
                        camY--;
                    // Same vertical bounds as cursor mode, applied after the step.
                    if(camY < 0)
                        camY = 0;
                    else
                    if(camY >= GameSession.instance.terrain.bottomY + GameSession.instance.terrain.sprite1.rows - (height - centerY))
                        camY = (GameSession.instance.terrain.bottomY + GameSession.instance.terrain.sprite1.rows) - (height - centerY);
                }
            }
        }
        catch(Exception ex)
        {
            System.out.println(new StringBuffer().append("view.run EXCEPTION 2 ").append(ex).append(", ").append(ex.getMessage()).toString());
            ex.printStackTrace();
        }
        // Runs even after an exception, so the target is recomputed for the next tick and a
        // repaint is requested.
        refresh();
    }

    public final void handleKey(int i)
    {
        if(overlay != null)
        {
            overlay.handleKey(i);
            return;
        }
        // findRow maps the key code to an action row. Rows 0-3 and 7-8 only set held axes, which
        // stay in effect until handleKeyRelease clears them.
        switch(ResourceHelper.findRow(i))
        {
        default:
            break;

        case 13:
        case 4:
            // Raises app event 3 carrying leftKey.
            app.handleEvent(3, this, new Integer(leftKey));
            return;

        case 0:
            dy = -1;
            return;

        case 1:
            dy = 1;
            return;

        case 2:
            dx = -1;
            return;

        case 3:
            dx = 1;
            return;

        case 7:
            dz = -1;
            return;

        case 8:
            dz = 1;
            return;

        case 9:
            if(!cursorMode)
                app.gameLogic.fireWeapon();
            break;

        case 10:
            // Toggling clears the held axes so the new mode starts still, and puts the cursor at
            // the current camera center.
            cursorMode = !cursorMode;
            dx = 0;
            dy = 0;
            dz = 0;
            cursorX = camX;
            cursorY = camY;
            break;

        case 6:
            if(!cursorMode)
                app.gameLogic.jumpWorm();
            break;

        case 11:
            if(!cursorMode)
                app.gameLogic.switchWorm();
            break;

        case 12:
            app.cycleSoundMode();
            break;
        }
    }

    public final void handleKeyRelease(int i)
    {
        if(overlay != null)
        {
            overlay.handleKeyRelease(i);
            return;
        }
        switch(ResourceHelper.findRow(i))
        {
        default:
            break;

        // Releasing either key of an axis clears that axis.
        case 0:
        case 1:
            dy = 0;
            break;

        case 2:
        case 3:
            dx = 0;
            break;

        case 7:
        case 8:
            dz = 0;
            break;
        }
    }

    /**
     * Draw order is terrain, dead worms, obstacles, living worms, shot, worm status, then the top
     * bar. Living worms therefore cover dead ones and obstacles.
     */
    public final void paint(Graphics g)
    {
        if(overlay != null) {
            overlay.paint(g);
            return;
        }
        
        try{
        	// Clips to this view's rectangle before drawing the world.
        	g.setClip(left, top, width, height);
            if(app.gameLogic.terrain != null) {
                app.gameLogic.terrain.paint(g, this);
                if(GameSession.instance.worms != null) {
                    for(int j = 0; j < GameSession.instance.worms.length; j++)
                        if(GameSession.instance.worms[j] != null && GameSession.instance.worms[j].dead)
                            GameSession.instance.worms[j].draw(g, this);

                }
                if(GameSession.instance.obstacles != null)
                    for(int k = 0; k < GameSession.instance.obstacles.size(); k++)
                        ((Bomb)GameSession.instance.obstacles.elementAt(k)).render(g, this);
                if(GameSession.instance.worms != null) {
                    for(int l = 0; l < GameSession.instance.worms.length; l++)
                        if(GameSession.instance.worms[l] != null && !GameSession.instance.worms[l].dead)
                            GameSession.instance.worms[l].draw(g, this);

                }
                if(GameSession.instance.shot != null)
                    GameSession.instance.shot.draw(g, this);
                app.gameLogic.lastLabelY = -1;
                if(GameSession.instance.worms != null) {
                    for(int i1 = 0; i1 < app.gameLogic.worms.length; i1++)
                        if(GameSession.instance.worms[i1] != null)
                            app.gameLogic.worms[i1].drawStatus(g, this);

                }
                g.setColor(0);
                // The black top bar is two lines of font 1 plus 6 pixels.
                int barHeight = 2 * GameConfig.fonts[1].getHeight() + 6;
                g.fillRect(left, top, width, barHeight);
                g.setColor(0xffffff);
                g.setFont(GameConfig.fonts[1]);
                // The wind icon cycles through 3 frames, one every 7 ticks. Arrows number 1 up to
                // speed 3, 2 up to 6 and 3 beyond, so -5 gives "<<". The arrows creep one pixel
                // every 2 ticks over a 4-pixel cycle, leftward for negative wind.
                if(app.gameLogic.terrain.windSpeed != 0) {
                    int arrowX = app.images[4].columns;
                    app.images[4].draw(g, 2, 5, (app.gameLogic.tickCount / 7) % 3, 0);
                    String s;
                    if(app.gameLogic.terrain.windSpeed < 0) {
                        s = app.gameLogic.terrain.windSpeed < -6 ? "<<<" : (app.gameLogic.terrain.windSpeed < -3 ? "<<" : "<");
                        arrowX += 3 - (app.gameLogic.tickCount / 2) % 4;
                    } else {
                        s = app.gameLogic.terrain.windSpeed > 6 ? ">>>" : (app.gameLogic.terrain.windSpeed > 3 ? ">>" : ">");
                        arrowX += (app.gameLogic.tickCount / 2) % 4;
                    }
                    g.drawString(s, 4 + arrowX, 2, 0x14);
                }
                app.paletteImages[app.gameLogic.players[app.gameLogic.currentSlot].team].draw(g, (width - 2) - app.paletteImages[app.gameLogic.currentSlot].columns, 3, 0, 0);
                // For an enabled player, the remaining seconds show while more than 5000 ms are
                // left (12345 ms shows 12). From 5000 down, a warning icon blinks, visible 4 ticks
                // out of every 8. Anchor 0x18 is TOP|RIGHT.
                if(app.gameLogic.players[app.gameLogic.currentSlot].enabled)
                    if(app.gameLogic.turnTimeLeft > 5000)
                        g.drawString(new StringBuffer().append("").append(app.gameLogic.turnTimeLeft / 1000).toString(), ((width - app.paletteImages[app.gameLogic.currentSlot].columns) - 4), 2, 0x18);
                    else
                    if(app.gameLogic.tickCount % 8 < 4)
                        g.drawImage(app.icons[1], width - app.paletteImages[app.gameLogic.currentSlot].columns - 4, 4, 0x18);
                // The joined score string is built only to measure its width so the line can be
                // centered. The next loop draws each score separately in its team color, with
                // white separators.
                String scores = "";
                for(int slotIndex = 0; slotIndex < app.gameLogic.players.length; slotIndex++) {
                    if(slotIndex != 0)
                        scores = new StringBuffer().append(scores).append(" : ").toString();
                    scores = new StringBuffer().append(scores).append(app.gameLogic.players[slotIndex].score).toString();
                }

                int textX = (width / 2) - GameConfig.fonts[1].stringWidth(scores) / 2;
                for(int slotIndex = 0; slotIndex < app.gameLogic.players.length; slotIndex++) {
                    PlayerEntry slot = app.gameLogic.players[slotIndex];
                    if(slotIndex != 0) {
                        g.setColor(0xffffff);
                        g.drawString(" : ", textX, top + 2, 0x14);
                        textX += GameConfig.fonts[1].stringWidth(" : ");
                    }
                    g.setColor(GameConfig.teamColors[slot.team][0], GameConfig.teamColors[slot.team][1], GameConfig.teamColors[slot.team][2]);
                    g.drawString(new StringBuffer().append("").append(slot.score).toString(), textX, top + 2, 0x14);
                    textX += GameConfig.fonts[1].stringWidth(new StringBuffer().append("").append(slot.score).toString());
                }

                g.setColor(0xffffff);
                // The second bar line is text 71 followed by the localized text whose id
                // Projectile.keyCodes gives for the active worm's animFrame.
                if(app.gameLogic.players[app.gameLogic.currentSlot].enabled)
                    g.drawString(new StringBuffer().append(LocalizedText.getString(71)).append(LocalizedText.getString(Projectile.keyCodes[app.gameLogic.activeWorm.animFrame])).toString(), 2, GameConfig.fonts[1].getHeight() + 4, 0x14);
                // The indicator blinks every 500 ms while the host has not set readyToSend, or
                // while a client is in state 5.
                if((app.gameLogic.isHost && !app.gameLogic.readyToSend) || (!app.gameLogic.isHost && app.gameLogic.state == 5))
                    app.images[2].draw(g, 2, barHeight + 2, (int)((System.currentTimeMillis() / 500L) % 2L), 0);
                if(cursorMode) {
                    g.drawImage(app.icons[2], width - 2, barHeight + 2, 0x18);
                    g.setColor(65280);
                    // World to screen is minus camX plus centerX. A 19x19 drawRect outlines 20
                    // pixels, the same box onTimer tests worms against.
                    g.drawRect((cursorX - camX + centerX) - 10, (cursorY - camY + centerY) - 20, 19, 19);
                }
                // The demo banner blinks on a 16-tick cycle of this view's own timer.
                if(app.gameLogic.demoMode && (frameCounter / 8) % 2 == 0)
                    GameCanvas.drawOutlinedText(g, LocalizedText.getString(10), width / 2, height / 2, 0x41, GameConfig.palette[9], GameConfig.palette[10]);
            } else {
                // Without terrain, only a splash image or plain background plus text 103 is drawn,
                // centered by anchors 3 and 0x11.
                if(app.splashImage != null)
                    g.drawImage(app.splashImage, canvas.width >> 1, canvas.height >> 1, 3);
                else {
                    g.setColor(GameConfig.palette[0]);
                    g.fillRect(0, 0, canvas.width, canvas.height);
                }
                g.setColor(GameConfig.palette[8]);
                g.drawString(LocalizedText.getString(103), canvas.width / 2, canvas.height / 2, 0x11);
            }
            canvas.drawSoftKeyLabels(g, this);
        }
        
        catch(Exception ex)
        {
            // drawing errors are ignored
        }
        
    }

}
