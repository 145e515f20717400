/*
 * Main menu screen drawn over the shared background and animated banner, listing items whose first
 * entry exists only when a match can be continued. menuState drives it: 0 shows the list, 1 and 2
 * show popups of wrapped text, and 3 plays a timed sequence (a falling sprite, then a full-screen
 * image) after which onShow navigates to screen 0. handleKey changes state or calls
 * App.changeScreen, and onShow advances the timed animation and the intro countdown. The static
 * firstTime and lastSelected keep the intro one-off and the selection across rebuilds.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen
{

    public static boolean firstTime = true;
    private Image flashImage;
    /**
     * Built only on entering state 3, from "nasklo" cut into GameConfig.coinFrames.
     */
    private AnimatedSprite crackSprite; 
    private long menuOpenedAt; 
    private boolean hasSavedGame;
    private int menuState;
    private int animFrame;
    /**
     * Start of state 3. From 0 to 900 ms the sprite moves, from 900 to 1200 ms flashImage is drawn
     * over the scene, after that it is drawn on black, and at 2000 ms onShow navigates to screen
     * 0.
     */
    private long flashStartedAt;
    private Vector menuItems; 
    private Vector helpItems; 
    private static int lastSelected = -1;
    /**
     * Set by drawOverlay once the frame index reaches 2, so paint draws the later frames.
     */
    private boolean flashDone;

    public MainMenu(App app, boolean savedGame)
    {
        super(app);
        hasSavedGame = false;
        menuState = 0;
        animFrame = 0;
        flashStartedAt = 0L;
        flashDone = false;
        hasSavedGame = savedGame;
        if (savedGame)
            items = (new String[] {
Language.texts[3], Language.texts[4], Language.texts[5], Language.texts[6], Language.texts[9], Language.texts[11]
                    });
        else
            items = (new String[] {
Language.texts[4], Language.texts[5], Language.texts[6], Language.texts[9], Language.texts[11]
                    });
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        menuItems = BaseScreen.wrapText(Language.texts[12], getPopupFont(), 200);
        helpItems = BaseScreen.wrapText(Language.texts[89], getPopupFont(), 200);
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        indented = true;
        // The list height is rounded down to whole rows. For example, if itemHeight() were 30,
        // 182/30 gives 6 rows and the height becomes 180.
        rowGap = 0;
        bounds = (new int[] {
            70, 110, 238, 182
        });
        visibleRows = bounds[3] / itemHeight();
        bounds[3] = visibleRows * itemHeight();
        // lastSelected is static, so the selection survives the menu being rebuilt. It counts
        // items without the saved-game entry, which is -1.
        selectItem(Math.max(lastSelected + (hasSavedGame ? 1 : 0), 0));
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        drawBackground(g, false);
        BaseScreen.drawAnimatedBanner(g, app.ballImage, app.cricketImages[0], app.cricketImages[1], menuOpenedAt);
        switch (menuState)
        {
        case 0: // '\0'
            drawItems(g, ((Language.languageFlag) ? 24 : 20));
            drawButtons(g, 1, canScroll() && cursor <= 0, canScroll() && cursor <= 0);
            return;

        case 1: // '\001'
            drawPopup(g, menuItems);
            drawButtons(g, 0, false, false);
            return;

        case 2: // '\002'
            drawPopup(g, helpItems);
            drawButtons(g, 0, false, false);
            return;

        case 3: // '\003'
            if (flashStartedAt + 900L + 300L <= System.currentTimeMillis())
            {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(flashImage, 120, 160, 3);
                return;
            }
            if (flashStartedAt + 900L <= System.currentTimeMillis())
            {
                g.drawImage(flashImage, 120, 160, 3);
                return;
            }
            if (flashDone)
            {
                // Frame index grows linearly over 900 ms and is clamped to the last frame. For
                // example, with 4 frames, 450 ms elapsed gives 450*4/900 = 2.
                int i = ((int)(System.currentTimeMillis() - flashStartedAt) * GameConfig.coinFrames.length) / 900;
                if (i >= GameConfig.coinFrames.length)
                    i = GameConfig.coinFrames.length - 1;
                crackSprite.drawFrame(g, i);
            }
            return;

        default:
            return;
        }
    }

    public final void drawOverlay(Graphics g)
    {
        if (menuState == 3 && flashStartedAt + 900L > System.currentTimeMillis())
        {
            // The overlay draws only frames 0 and 1. After that it sets flashDone and paint takes
            // over the frames.
            int i = ((int)(System.currentTimeMillis() - flashStartedAt) * GameConfig.coinFrames.length) / 900;
            if (i >= 2)
            {
                flashDone = true;
                return;
            }
            crackSprite.drawFrame(g, i);
        }
    }

    /**
     * Keys are ignored while the intro countdown (cursor > 0) runs. Code 103 steps the selection
     * back and 104 forward, each wrapping at the ends. lastSelected is stored without the
     * saved-game offset.
     */
    public final void handleKey(int i)
    {
        int j = selectedIndex;
        if (cursor > 0)
            return;
        switch (i)
        {
        case 103: // 'g'
            if (menuState == 0)
            {
                j--;
                if (j < 0)
                    j = items.length - 1;
                selectItem(j);
                lastSelected = j - (hasSavedGame ? 1 : 0);
            }
            return;

        case 104: // 'h'
            if (menuState == 0)
            {
                j++;
                if (j >= items.length)
                    j = 0;
                selectItem(j);
                lastSelected = j - (hasSavedGame ? 1 : 0);
            }
            return;

        case 106: // 'j'
            switch (menuState)
            {
            case 0: // '\0'
                menuState = 1;
                app.engine.setMessage(Language.texts[32], Language.texts[33]);
                return;

            case 1: // '\001'
            case 2: // '\002'
                menuState = 0;
                app.engine.setMessage(Language.texts[29], Language.texts[30]);
                return;
            }
            return;

        case 105: // 'i'
        case 107: // 'k'
            switch (menuState)
            {
            case 0: // '\0'
                // Subtracting one when a saved game exists turns the continue item into -1, so the
                // other indexes match in both layouts. With a saved game, the entry that otherwise
                // opens screen 1 first shows popup 2, whose confirm resets and saves before
                // navigating.
                switch (selectedIndex + (hasSavedGame ? -1 : 0))
                {
                case -1: 
                    navigate(3);
                    break;

                case 0: // '\0'
                    if (hasSavedGame)
                    {
                        menuState = 2;
                        app.engine.setMessage(Language.texts[32], Language.texts[33]);
                    } else
                    {
                        navigate(1);
                    }
                    break;

                case 1: // '\001'
                    navigate(5);
                    break;

                case 2: // '\002'
                    navigate(6);
                    break;

                case 3: // '\003'
                    navigate(7);
                    break;

                case 4: // '\004'
                    menuState = 1;
                    app.engine.setMessage(Language.texts[32], Language.texts[33]);
                    break;
                }
                break;

            case 1: // '\001'
                // The sprite and image are loaded only when the sequence starts. Clearing the
                // message hides the soft-key labels during it.
                crackSprite = new AnimatedSprite();
                crackSprite.setImageFrames(AnimatedSprite.loadImage("nasklo"), GameConfig.coinFrames); 
                crackSprite.setPosition(120, 320);
                crackSprite.anchor = 3;
                flashImage = AnimatedSprite.loadImage("prasklina"); 
                flashStartedAt = System.currentTimeMillis();
                menuState = 3;
                app.engine.setMessage(null, null);
                break;

            case 2: // '\002'
                app.resetGame();
                app.saveSettings();
                navigate(1);
                break;
            }
            return;
        }
    }

    /**
     * Called repeatedly by the engine. After 2300 ms from opening, each call lowers the intro
     * cursor by one. In state 3 it moves the sprite in 15 steps over 900 ms, catching up several
     * steps if calls arrive late. Steps 1 to 9 offset y 140 by decayTable2 scaled to 180 px, and
     * later steps use thresholds scaled to 20 px; for example, a value of 5000 gives 140 + 90 =
     * 230.
     */
    public final void onShow()
    {
        if (menuState == 0 && cursor > 0 && System.currentTimeMillis() - menuOpenedAt > 2300L)
            cursor--;
        if (menuState == 3)
        {
            if (flashStartedAt + 900L + 300L + 800L <= System.currentTimeMillis())
                navigate(0);
            if (flashStartedAt + 900L > System.currentTimeMillis())
            {
                int i = (((int)(System.currentTimeMillis() - flashStartedAt) * 15) / 900);
                if (i >= 15)
                    i = 14;
                int j = i - animFrame;
                for (int k = 0; k < j && k >= 0; k++)
                {
                    animFrame++;
                    if (animFrame < 10)
                        crackSprite.setPosition(120, 140 + ((180 * GameConfig.decayTable2[animFrame]) / 10000));
                    else
                        crackSprite.setPosition(120, 140 + ((20 * GameConfig.thresholds[animFrame - 10]) / 10000));
                }

            }
        }
    }

    /**
     * Only the first menu built plays the intro: the cursor starts at three times the item count,
     * and menuOpenedAt times the banner and countdown. Later menus start idle.
     */
    public final void init()
    {
        if (!firstTime)
        {
            cursor = 0;
            menuOpenedAt = 0L;
        } else
        {
            cursor = items.length * 3;
            menuOpenedAt = System.currentTimeMillis();
            firstTime = false;
        }
        app.engine.setMessage(Language.texts[29], Language.texts[30]);
    }



    private void navigate(int i)
    {
        app.changeScreen(i);
    }


}
