/*
 * Contract for every screen: setup, show hook, painting and key handling.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public interface Screen
{
    void init();
    void onShow();
    void paint(Graphics g);
    void onKey(int i);
    void handleKey(int i);
}
