/*
 * Keeps one ball's position, speed, spin and animation frame, and draws it as a region of a sprite
 * sheet. drawBall reads the region from Layout.ballFrames, indexed by frame and by a spin angle
 * taken from the clock. When the ball is animated and a shadow is requested, two yellow arcs are
 * drawn behind it.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {
	public int[] position = { 0, 0 };
	public int diameter;
	public int speed;
	public int spin = 0;
	public int frame = 0;
	public int lifetime = Integer.MAX_VALUE;
	public long startTime = 0;
	
	public boolean animated = false;
	
	public Image ballImage;
	
	
	public Ball(int x, int y, int diameter, int speed, int lifetime, int spin, Image ballImage) {
		this.position[0] = x;
		this.position[1] = y;
		this.diameter = diameter;
		this.speed = speed;
		this.spin = spin;
		this.startTime = 0;
		
		this.ballImage = ballImage;
	}
	
	public final int getSpeedKmh() {
		// Integer arithmetic, so the result is rounded down; for example speed 36 gives 36 * 10000
		// / 3600 = 100.
		return speed * 1000 * 10 / 3600;
	}
	
	
	public final void drawBall(Graphics g, boolean shadow, int offX, int offY, int maxFrame) {
            // A negative frame is clamped to 0 so that it can index Layout.ballFrames.
            if (frame < 0) {
                frame = 0;
            }
		
            // Time since startTime, taken modulo 400 ms and scaled to four steps of 100 ms each;
            // 250 ms elapsed gives 250 * 4 / 400 = 2.
            int ballAngle = (int)((System.currentTimeMillis() - startTime) % 400 * 4) / 400;

            if (!animated) {
                ballAngle = 0;
            } else if (shadow) {            
                g.setColor(0xFFFF00);
                // The arc start angle moves 30 degrees for every two steps of maxFrame.
                g.drawArc(offX - 1 + 0, offY - 1 - 5, 9, 9, 0 + (maxFrame >>> 1) * 30, 90);
                g.drawArc(offX - 1 + 0, offY - 1 - 5, 9, 9, 180 + (maxFrame >>> 1) * 30, 90);
            }
		
            ImageFont.drawRegion(g, ballImage, offX  + 0, offY - 5, Layout.ballFrames[frame][ballAngle][0], Layout.ballFrames[frame][ballAngle][1], Layout.ballFrames[frame][ballAngle][2], Layout.ballFrames[frame][ballAngle][3], 0);
	}
}
