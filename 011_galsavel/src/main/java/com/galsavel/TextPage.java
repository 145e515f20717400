package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Generic text page.  Wraps the given text into lines, shows an
 * optional title and lets the user scroll line by line, with
 * auto-repeat while a scroll key is held down.
 * 
 */

public final class TextPage
    extends BaseScreen {

    // the title of the page
    private String title;
    
    // the labels for the bottom
    // of the screen
    private String[] labels;
    
    // auto-scroll direction: 0 none, 1 down, 2 up
    public static byte scrollDir = 0;
    
    /**
     * The time of the last scroll step; update() repeats a held scroll once 200 ms have passed
     * since it.
     */
    private long lastScrollTime = 0;

    /**
     * @param app The game object.
     * @param title The title of the page if any.
     * @param text The actual text to show.
     * @param labels The 2 labels for the bottom
     */

    public TextPage (App app, String title, String text, String[] labels) {
        
        super(app);
        
        this.app = app;
        
        // A null title removes the title row; the text area then starts at y 4 and is 179 high.
        this.title = title;
        this.labels = labels;
        
        // set dimensions
        bounds = new int[] {
                
                4,
                4 +
                    (this.title != null ? getBodyFont().getHeight() + 6 : 0),
                    
                168,
            
                179 -
                    (this.title != null ? getBodyFont().getHeight() + 6 : 0)
            
        };
        
        lineSpacing = 4;
        
        // start at the first line
        firstItem = 0;
        
        // Wraps with the title font, the same font drawLines() uses, so the measured widths match
        // what is drawn.
        Vector vec = wrapText(text, getTitleFont(), bounds[2]);
        
        // copy to items array
        items = new String[vec.size()];
        
        for (int i = 0; i < items.length; i ++) {
            
            items[i] = (String) vec.elementAt(i);
            
        } // for (each available string)
        
        // fix the bounds
        visibleCount = bounds[3] / getStepSize();
        // Trims the height to whole rows of title-font height plus 4.
        bounds[3] = visibleCount * getStepSize();
        
    } // TextPage ()
    
    
    /**
     * Draws the page.
     * 
     * @param g The graphics context.
     */
    
    public final void paint (Graphics g) {
        
        drawBackground(g, true);
        
        // draw the top title
        if (title  != null) {
            
            drawTitle(g, title);
            
        }
        
        // draw all visible lines
        drawLines(g);
        drawScrollArrows(g, 1, hasAbove(), hasMoreBelow());
        
    } // paint ()
    
    
    private void drawLines (Graphics g) {
        
        // set the clip region
        g.setClip(
            
            bounds[0] - 1,
            bounds[1],
            bounds[2] + 3,
            bounds[3] + 2
            
        );
        // The clip is restored after the text, so the scroll arrows drawn next are not cut by it.
        g.setFont(getTitleFont());
        
        int y = bounds[1];
        // In right-to-left mode lines anchor at the right edge, which is x 172.
        int x = GameText.rightToLeft ? bounds[0] + bounds[2] : bounds[0];
        
        // show all visible lines
        for (int i = firstItem; i < firstItem + visibleCount && i < items.length; i ++) {
            
            // draw the text string
            drawShadowText(g, items[i], x, y, GameText.rightToLeft ? Graphics.RIGHT | Graphics.TOP : Graphics.LEFT | Graphics.TOP, 0, 0xFFFFFF);
            // The loop also stops at the last line when the text has fewer lines than the page has
            // rows.
            y += getStepSize();
            
        } // for (each line of text)
        
        // restore the full-screen clip
        g.setClip(
            
            0,
            0,
            176,
            208
            
        );
        
    } // drawLines ()
    
    
    // this object has its own method to handle input since
    // it needs to manage an auto-scroller
    public final void onKey (int keyCode) {
        
        switch(keyCode) {
            
            case 103:
                
                scrollBy(-1);
                // Starts the upward auto-repeat; hide(), called on key release, stops it.
                scrollDir = 2;
                lastScrollTime = System.currentTimeMillis();
                
                return;
                
            // scroll down one line
            case 104:
                
                scrollBy(1);
                scrollDir = 1;
                lastScrollTime = System.currentTimeMillis();
                
                return;
                
            case 105:
                
                // Jumps back to the first line and stops the auto-repeat. The labels are refreshed
                // here because scrollBy() is not called.
                firstItem = 0;
                scrollDir = 0;  
                app.canvas.setMessages(
                    hasAbove() ? labels[0] : null,
                    labels[1]
                );
                
                break;
                
            case 106:
                
                // Unlike OptionsMenu, this leaves without calling app.reset().
                launch(7);
                
                return;
                
        } // switch (keyCode)
        
    } // onKey ()
    
    
    public final void hide () {
        
        // scrollDir is static, so it must be cleared here or the next page would keep scrolling.
        scrollDir = 0;
        
    } // hide ()
    
    
    public final void update () {
        
        // see if we should scroll again
        long now = System.currentTimeMillis();
        
        // The main loop aims at 100 ms per frame, so a held key scrolls about every second frame.
        if (scrollDir != 0 &&
            (now - lastScrollTime) >= 200) {
            
            lastScrollTime = now;
            
            switch (scrollDir) {
                
                case 1:
                    
                    scrollBy(1);
                    break;
                    
                case 2:
                    
                    scrollBy(-1);
                    break;
                    
            } // switch (scrollDir)
            
        } // if should scroll
        
    } // update ()
    
    
    // need to manually trigger label changes
    public final void scrollBy (int num) {
        
        // The labels are refreshed after every step so the left label shows only while lines
        // remain above.
        super.scrollBy(num);
        app.canvas.setMessages(
            hasAbove() ? labels[0] : null,
            labels[1]
        );
        
    } // scrollBy ()
    
    
    // lines use the title font plus the line spacing
    public final int getStepSize () {
        
        // This override makes the row count and trimming use the title font rather than the body
        // font.
        return getTitleFont().getHeight() + lineSpacing;
        
    } // getStepSize ()
    
    
    public final void show () {
        
        app.canvas.setMessages(
            hasAbove() ? labels[0] : null,
            labels[1]
        );
        
    } //  show ()
    
    
    private void launch (int nextScreen) {
        
        app.launch(nextScreen);
        
    } // launch ()

} // class TextPage
