/*
 * Screen contract: each panel is advanced by tick, receives key presses and releases, and draws
 * itself in paint2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel {
    public abstract void tick();

    public abstract void pressKey(int key, boolean pressed);

    public abstract void releaseKey(int key, boolean pressed);

    public abstract void paint2(Graphics graphics);
}
