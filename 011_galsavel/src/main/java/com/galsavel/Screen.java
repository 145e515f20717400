/*
 * Lifecycle, painting, key and update hooks that each screen implements.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void show();
    void hide();
    void paint(Graphics graphics);
    void onKey(int key);
    void update();
}
