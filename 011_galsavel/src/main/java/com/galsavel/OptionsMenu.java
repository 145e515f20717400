package com.galsavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The options menu.  Lets the user toggle the two on / off options
 * and applies a change of the first one to the sound player once the
 * menu has been painted again.
 * 
 */

public final class OptionsMenu
    extends BaseScreen {

    // the menu title, which is labeled into the canvas
    private String title;
    
    // set after toggling option 1; tells update()
    // to apply the new setting to the sound player
    boolean applyPending = false;
    
    // set once the menu has been painted; update()
    // waits for it before applying a pending change
    boolean ready = false;

    /**
     * Creates a new instance of OptionsMenu
     */

    public OptionsMenu (App app) {
        
        // Every item, title and size below is built once here, so a change of language needs a new
        // instance.
        super(app);
        
        // Exactly three rows. Rows 1 and 2 get their on/off suffix rebuilt from app.options on
        // every paint, and row 0 stays fixed.
        items = new String[] {
            
            GameText.texts[84],
            GameText.texts[20],
            GameText.texts[22]
            
        };
        
        title = GameText.texts[1];
        lineSpacing = 0;
        
        // menu items beneath the title
        bounds = new int[] {
                
                0,
                4 +
                    getBodyFont().getHeight() +
                    6,
                
                176,
                
                183 -
                    getBodyFont().getHeight() -
                    6
            
        };
        
        // Trims the height to whole rows. For example, a height of 157 with a step of 20 fits 7
        // rows and becomes 140.
        visibleCount = bounds[3] / getStepSize();
        bounds[3] = visibleCount * getStepSize();
        
    } // OptionsMenu ()
    
    
    /**
     * Draws the options menu to the screen.
     * 
     * @param g The graphics object.
     */
    
    public final void paint (Graphics g) {
        
        // disable clipping and fill background for new screen
        g.setClip(
            
            0,
            0,
            176,
            208
            
        );
        drawBackground(g, false);
        drawTitle(g, title);
        
        // show menu items
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        
        for (int i = 0; i < items.length; i ++) {
            
            switch (i) {
                
                case 1:    
                    // Only the value 1 shows texts[7]. Every other value, including 0, shows
                    // texts[8].
                    items[i] =
                        GameText.texts[20] +
                        " " +
                        (app.options[i] == 1 ? GameText.texts[7] : GameText.texts[8]);
                    break;
                
                case 2:
                    items[i] =
                        GameText.texts[22] +
                        " " +
                        (app.options[i] == 1 ? GameText.texts[7] : GameText.texts[8]);
                      break;
                
            } // switch (i)
            
        } // for (each item)
        
        try {
            
            // A failure here is swallowed so that the arrows are still drawn and ready is still
            // set below.
            drawItems(g, 3);
            
        } catch (Exception e) {
            
            // unlikely but not impossible
            
        }
        
        // draw scroll arrows
        drawScrollArrows(g, selected == 0 ? 0 : 2, false, false);
        // Set only at the end of a paint, so update() applies a sound change only after the new
        // label has been drawn.
        ready = true;
        
    } // paint ()
    
    
    /**
     * Moves the selection, toggles options or leaves the menu.
     * @param keyCode Key that was pressed.
     */
    
    public final void onKey (int keyCode) {
        
        // While a sound change waits for update(), every key is ignored, including navigation and
        // leaving the menu.
        if (applyPending) {
            
            return;
            
        }
        
        int index = selected;
        
        switch (keyCode) {

            case 101:
            case 102:

                switch (selected) {

                    case 1:

                        // Computes 1 - x, which maps 0 to 1 and 1 to 0.
                        app.options[1] = -1 * (app.options[1] - 1);

                        // update() starts the music only while paused is false, so this lets the
                        // music start when sound is turned on.
                        GameCanvas.paused = false;

                        // the sound player is updated from update()
                        applyPending = true;
                        // Forces a fresh paint before update() acts on the pending change.
                        ready = false;

                        break;

                    case 2:

                        // No side effect here; the new value only shows up on the next paint.
                        app.options[2] = -1 * (app.options[2] - 1);

                        break;

                } // switch

                // Toggling keeps the current selection and labels.
                return;

            case 103:

                index --;

                if (index < 0) {

                    // Moving up from the first row wraps to the last.
                    index = items.length - 1;

                }

                selectItem(index);

                // The left label appears only on row 0, because only row 0 reacts to keys 105 and
                // 107.
                app.canvas.setMessages(
                    selected == 0 ? GameText.texts[29] : null,
                    GameText.texts[27]
                );

                return;

            case 104:

                index ++;

                if (index >= items.length) {

                    // Moving down from the last row wraps to the first.
                    index = 0;

                }

                selectItem(index);
                
                app.canvas.setMessages(
                    selected == 0 ? GameText.texts[29] : null,
                    GameText.texts[27]
                );
                
                return;

            case 105:
            case 107:

                // On rows 1 and 2 these keys do nothing.
                if (selected == 0) {

                    launchScreen(20);

                }

                break;

            case 106:

                launchScreen(2);

                return;
            
        } // switch (keyCode)
        
    } // onKey ()
    
    
    public final void show () {
        
        app.canvas.setMessages(
            selected == 0 ? GameText.texts[29] : null,
            GameText.texts[27]
        );
        
    } // show ()
    
    
    public final void update () {
        
        if (applyPending &&
            ready) {
            
            applyPending = false;
            
            // Clearing musicStarted lets a later switch back on start the music again.
            if (app.options[1] == 0) {
                
                SoundPlayer.setEnabled(false);
                app.musicStarted = false;
                return;
                
            }
                
            SoundPlayer.setEnabled(true);
            
            // The music starts only once and never while the game is paused.
            if (!app.musicStarted &&
                !GameCanvas.paused) {
                
                app.musicStarted = true;
                SoundPlayer.play(2);
                
            } // if (music not started)
            
        } // if (should handle options)
        
    } // update ()
    
    
    private void launchScreen (int nextScreen) {
        
        // Runs a collection after reset and before the next screen is built.
        app.reset();
        System.gc();
        app.launch(nextScreen);
        
    } // launchScreen ()
    
} // class OptionsMenu
