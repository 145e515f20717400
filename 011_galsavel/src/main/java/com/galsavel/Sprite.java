/*
 * Holds a drawable figure: its image strip, position, delivery, speed and spin values, and a frame
 * row that selects source rectangles in GameUtil.frameData. When highlighted it cycles through
 * four animation columns every 400 ms. For a batsman it also draws two opposite yellow arcs that
 * turn with angleStep.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public int[] position = {0, 0};
    public int delivery;
    public int speed;
    public int spin = 0;
    public int frame = 0;
    public int nextEvent = Integer.MAX_VALUE;
    public long startTime = 0;
    public boolean highlighted = false;

//<editor-fold defaultstate="collapsed" desc=" Inicialization ">
    public Sprite(int posX, int posY, int deliveryType_, int speed_, int swingX_, Image playerImage_) {
        position[0] = posX;
        position[1] = posY;
        delivery = deliveryType_;
        speed = speed_;
        spin = swingX_;
        startTime = 0;
        image = playerImage_;
    }
//</editor-fold>

    public final int getSpeedKmh() {
        // Computes speed × 10000 / 3600 in integer arithmetic, so 90 gives 250.
        return (speed * 1000 * 10 / 3600);
    }

    public final void draw(Graphics g, boolean isBatsman, int screenX, int screenY, int angleStep) {
        if (frame < 0) {
            frame = 0;
        }
        long time = System.currentTimeMillis();
        // Time since startTime modulo 400 maps to columns 0 to 3; for example, 250 ms gives column
        // 2.
        int passedTime = (int) ((time - startTime) % 400L);
        int iFrame = (4 * passedTime) / 400;

        if (!highlighted) {
            iFrame = 0;
        } else if (isBatsman) {
            g.setColor(0xFFFF00);
            // Two 90-degree arcs 180 degrees apart, whose start angle moves 30 degrees for every
            // two angleSteps; angleStep 4 starts them at 60 and 240.
            g.drawArc(screenX - 1 + 0, screenY - 1 - 5, 9, 9, 0 + (90 / 3) * (angleStep >>> 1), 90);
            g.drawArc(screenX - 1 + 0, screenY - 1 - 5, 9, 9, 180 + (90 / 3) * (angleStep >>> 1), 90);
        }
        ImageUtil.drawRegion(g, image, screenX + 0, screenY - 5, GameUtil.frameData[frame][iFrame][0], GameUtil.frameData[frame][iFrame][1], GameUtil.frameData[frame][iFrame][2], GameUtil.frameData[frame][iFrame][3], 0);
    }
}// End Sprite
