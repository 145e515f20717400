package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas.  Runs the main loop, forwards input to the current
 * screen, draws the soft key labels and shows a loading box while the
 * app is loading or paused.
 * 
 */

public final class GameCanvas
    extends Canvas
    implements Runnable {
    
    App app;
    
    // the current screen
    private Screen screen = null;
    
    // overlay painted on top of every frame
    public static DebugOverlay overlay;

    // flags for when we are "loading"
    private static boolean loading = false;
    /**
     * Cleared by the first paint that consumes it, so later loading frames draw only the box.
     */
    private static boolean dirty = false; // paint the screen once beneath the loading box
    private static boolean prevLoading = false;
    
    // soft key labels drawn at the bottom
    String messageLeft = " ";
    String messageRight = " ";
    
    // flag for when we are paused
    public static boolean paused = false;
    
    // flag to temporarily disable
    // key handling, which is needed
    // when pausing or suspending
    private static boolean inputBlocked = false;
    
    /**
     * Stops a second keyPressed from running while an earlier one is still being handled.
     */
    private boolean keyBusy = false;
    
    // the loading string
    public static String loadingText = "";
    
    // the loading spinner state
    public static int spinnerStep = 8;
    
    // the last time we rendered
    // a frame to the canvas.
    static long lastFrameTime = 0;
    
    // master quit flag
    static boolean quit = false;

    /**
     * Creates the canvas, starts its loop thread and makes it current.
     */

    public GameCanvas (App app) {
        
        this.app = app;
        
        // Full screen mode is set before the loop thread starts. The loop repaints only while the
        // display has a current displayable.
        setFullScreenMode(true);
        
        Thread t = new Thread(this);
        
        t.start();

        // make this canvas current
        this.app.display.setCurrent(this);
        
    } // GameCanvas ()
    
    
    public final void clearScreen () {
        
        screen = null;
        
    } // clearScreen ()
    
    
    /**
     * Sets the current screen and shows it.
     * @param s The new screen to use.
     * @param useLoader Not used.
     */
    
    public final void setScreen (Screen s, int useLoader) {
        
        // set the current screen
        screen = s;
        
        // show the new screen
        screen.show();
        
    } // setScreen ()
    
    
    public static void setLoading (boolean blocking) {
        
        loading = blocking;
        // Overwriting prevLoading keeps a later restoreState() from undoing this call.
        prevLoading = loading;
        
        if (loading) {
            
            dirty = true;
            
        }
        
    } // setLoading ()
    
    
    public static boolean isLoading () {
        
        return loading;
        
    } // isLoading ()
    
    
    /**
     * Draws the screen to the provided canvas with the
     * loading box where required.
     * 
     * @param g The graphics object.
     */
    
    public final void paint (Graphics g) {
        
        try {
            
            // With no screen, or while loading, only the box is drawn. The screen beneath is
            // painted once, when dirty is set.
            if (screen == null ||
                loading) {

                // paint the screen once beneath the loading box
                if (dirty) {

                    dirty = false;

                    if (screen != null) {

                        // draw initial screen state if any
                        try {

                            screen.paint(g);

                        } catch (Exception e) {

                            // ignore, the loading box is drawn anyway

                        }

                    } // if (previous screen state is available)

                } // if (need to paint the screen)

                // always draw loading screen
                drawLoadingBar(g);

            } else {

                // request the current screen to paint its content
                try {

                    screen.paint(g);

                } catch (Exception ex) {

                    // ignore, the labels are drawn anyway

                }

                // The soft key labels are drawn only outside loading.
                drawMessages(g, messageLeft, messageRight);

            } // if should load

        } catch (Exception e) {
                
            // ignore so the loop keeps running
            
        }
        
        // This runs outside the try on every frame, so overlay must be assigned before the first
        // paint.
        overlay.paintOverlay(g);

    } // paint ()
    
    
    // shows basic loading bar on screen.  Used during
    // startup as well as when loading screens.
    private static void drawLoadingBar (Graphics g) {
        
        // reset the clip area
        g.setClip(
            
            0,
            0,
            176,
            208
            
        );
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        // the box holds three text rows, centred vertically
        int height = g.getFont().getHeight();
        // Room for three text rows. With a font height of 20, boxHeight is 66 and top is 71,
        // giving a box at y 67 that is 82 high and a bar at y 115.
        int boxHeight = (height + 2) * 3;
        int top = 104 - boxHeight / 2;
        
        // draw the popup box
        g.setColor(0x000000);
        g.fillRect(15, top - 4, 146, boxHeight + 8 + 8);
        
        // draw border
        g.setColor(0xFFFFFF);
        g.drawRect(15, top - 4, 146, boxHeight + 8 + 8);
        
        // draw loading string
        g.drawString(
            
            loadingText,
            88,
            top + (height / 2),
            Graphics.HCENTER | Graphics.TOP
            
        );
        
        // The bar sits on the third text row.
        final int barY = top + 2 * (height + 2);
        
        // bar frame
        g.setClip(19, barY, 138, 10);
        g.fillRect(19, barY, 138, 10);
        
        // draw inside
        g.setColor(0x000000);
        g.fillRect(20, barY + 1, 136, 8);
        
        // Clips to the inside of the bar, so blocks that reach past either end are cut off.
        g.setClip(20, barY, 136, 10);
        
        // two blocks move towards each other from the ends
        int start = 20 + spinnerStep * 8;
        int end = 156 - (spinnerStep + 1) * 8;
        
        // draw illusion of fade out by drawing progressively
        // darker boxes behind the leading ones.
        for (int i = 0; i < 3; i ++) {
            
            g.setColor(GameUtil.spinnerColors[2 - i]);
            g.fillRect(start + i * 8, barY + 1, 8, 8);
            g.fillRect(end - i * 8, barY + 1, 8, 8);
            
        } // for (each fade rect)
        
        // update object position
        spinnerStep ++;
        
        // 16 positions, one per loading frame.
        if (spinnerStep > 15) {
            
            spinnerStep = 0;
            
        }
        
    } // drawLoadingBar ()
    
    
    public final void keyPressed (int keyCode) {
        
        // isEnabled() returns false, so this check never stops input.
        if (DebugOverlay.isEnabled()) {
            
            return;
            
        }
        if (keyBusy) { return; }
        
        // only process input if not loading or blocked
        keyBusy = true;
        
        try {
            
            if (screen != null &&
                !loading &&
                !inputBlocked) {

                // Screens compare against mapped codes. Codes with no entry pass through
                // unchanged.
                keyCode = mapKey(keyCode);
                screen.onKey(keyCode);

            } // if should handle input
            
        } catch (Throwable e) {
            
            // ignore and continue
            
        } // try / catch
        
        // Throwable is caught above, so a failing handler can never leave keyBusy stuck at true.
        keyBusy = false;
        
    } // keyPressed ()
    
    
    public final void keyReleased(int keyCode) {
        
        // only process input if not loading or blocked
        if (screen != null &&
            !loading &&
            !inputBlocked) {
            
            // A release is not mapped and not gated by keyBusy. TextPage uses it to stop
            // auto-scroll.
            screen.hide();
            
        }
        
    } // keyReleased ()
    
    
    private static int mapKey (int key) {
        
        for (int i = 0; i < GameUtil.keyMap.length; i ++) {

            // The first matching row wins.
            if (GameUtil.keyMap[i][0] == key) {
                
                return GameUtil.keyMap[i][1];
                
            } // if (we found a match)
            
        } // for (each mapped key)
        
        return key;
        
    } // mapKey ()
    
    
    public final void showNotify () {
        
        resumeGame();
        
    } // showNotify ()
    
    
    public final void hideNotify () {
        
        pauseGame();
        
    } // hideNotify ()
    
    
    /**
     * Main draw event loop.
     */
    
    public final void run () {
        
        while (!quit) {
            
            lastFrameTime = System.currentTimeMillis();
            
            // update the screen unless input is blocked
            if (!inputBlocked) {
            	
                // determine which stage we're in
                if (!loading) {
                	
                    // update current screen
                    if (screen != null) {
                    	
                        screen.update();
                        
                    } // if (screen is set)
                    
                } else {
                	
                    // stage loop
                    app.tick();
                    
                } // if (we're loading)
                
                // Checked again because hideNotify() can block input while update() or tick() is
                // running.
                if (!inputBlocked &&
                    Display.getDisplay(app).getCurrent() != null) {

                    // draw the screen
                    repaint();
                    serviceRepaints();
                    
                } // if (we're still running)
                
            } // if (input isn't blocked)
            
            // determine how much time has passed
            int remainingTime = 100 -
                (int)(System.currentTimeMillis() - lastFrameTime);
            
            // remainingTime is never above 100, so while loading every frame sleeps exactly 400
            // ms.
            if (remainingTime < (loading ?
                400 :
                20)) {
                
                // never sleep less than 400 ms while loading, 20 ms otherwise
                remainingTime = loading ?
                    400 :
                    20;
                
            } // if (we only have a tiny bit of time)
            
            Thread.yield();
            
            try {
                
                // waste spare CPU cycles
                Thread.sleep(remainingTime);
                
            } catch (Exception ex) {
                
                // ignore
                
            } // try / catch
            
        } // while (we're still going)
        
        // Reached only after quit is set.
        app.exit();
        
    } // run ()
    
    
    public final void setMessages (String left, String right) {
        
        messageLeft = left;
        messageRight = right;
        
    } // setMessages ()
    
    
    public final void pauseGame () {
        
        // always clear scroll flag from this class for safety
        TextPage.scrollDir = 0;
        
        // Only the first call of a pause does the work below; later calls just clear scrollDir.
        if (!inputBlocked) {
            
            inputBlocked = true;
            
            SoundPlayer.stop2();
            
            // remember the loading state so that it can be
            // restored on resume; while paused the main loop
            // is kept in the 'loading' state.
            prevLoading = loading;
            // While paused, paint() shows the loading box and keys are ignored.
            loading = true;
            paused = true;
            // Cleared so the music can be started again after the pause.
            app.musicStarted = false;
            
            if (app.currentScreen != null) {
                
                app.reset();
                setMessages(null, null);
                
            } // if (current screen is set)
            
        } // if (we're going to a paused state)
        
    } // pauseGame ()
    
    
    public final void resumeGame () {
        
        if (inputBlocked) {
            
            inputBlocked = false;
            
            restoreState();
            
        } // if (we're currently blocked)
        
    } // resumeGame ()
    
    
    // restores previous screen state prior to a pause event
    private void restoreState () {
        
        if (app.currentScreen != null) {
            
            // The screen resumes first, then the loading state saved at pause is restored.
            app.currentScreen.resume();
            
        } // if (we have a screen to show)
        
        loading = prevLoading;
        
    } // restoreState ()
    
    
    private static void drawMessages (Graphics g, String left, String right) {
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        
        // Labels sit on the bottom edge, shifted by the text offset of the current language.
        int y = 208 +
            GameText.textOffset;
        
        if (left != null) {
            
            g.setColor(0x000000);
            // Four black copies offset diagonally by one pixel outline the coloured text drawn
            // last.
            g.drawString(left, 8 - 1, y - 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(left, 8 + 1, y + 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(left, 8 + 1, y - 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(left, 8 - 1, y + 1, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(0xF4BD46);
            g.drawString(left, 8, y, Graphics.LEFT | Graphics.BOTTOM);
            
        } // if (left label is present)
        
        if (right != null) {
            
            g.setColor(0x000000);
            // Right-aligned by measuring the width, so the same LEFT anchor and offsets serve both
            // labels.
            int x = 168 -
                g.getFont().stringWidth(right);
            
            g.drawString(right, x - 1, y - 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(right, x + 1, y + 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(right, x + 1, y - 1, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(right, x - 1, y + 1, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(0xF4BD46);
            g.drawString(right, x, y, Graphics.LEFT | Graphics.BOTTOM);
            
        } // if (right label is present)
        
    } // drawMessages ()
    
} // class GameCanvas
