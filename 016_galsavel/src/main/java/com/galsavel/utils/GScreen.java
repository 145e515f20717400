/*
 * Contract every screen implements so GCanvas can forward ticks, key presses and releases, and
 * painting to whichever screen is active.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;

public abstract class GScreen {
    public abstract void tick();
    
    public abstract void cleanUp();
    
	public abstract void keyEvent(int keyCode, boolean pushed); 
	public abstract void softKeyEvent(int keyCode, boolean pushed);
    
    public abstract void drawScreen(Graphics g);

}
