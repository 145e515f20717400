/*
 * Models a projectile launched from origin with a power, an elevation angle and a heading spin,
 * using fixed-point integer math. positionAt gives horizontal distance and height at a time from
 * speed, angle and a gravity term, velocityAt splits that distance into x and z by the heading,
 * and updatePosition combines both into current. draw projects a given flight distance, height and
 * sideways offset onto the screen with a perspective scale, while drawShadow draws from current.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class CoinTrajectory {

    /**
     * Last projected screen point, written by draw.
     */
    public int[] screenPos = new int[2];
    public int[] origin = new int[]{0, 0, 0};
    public int[] current = new int[]{0, 0, 0};
    public int power = 0;
    public int angle = 0;
    public int spin = 0;
    /**
     * updatePosition pins current to origin while state is 1.
     */
    public int state = -2;
    public boolean landed = false;

    public CoinTrajectory(int x, int y, int z, int power, int angle, int spin) {
        this.origin[0] = x;
        this.origin[1] = y;
        this.origin[2] = z;
        this.power = power;
        this.angle = angle;
        this.spin = spin;
    }

    // shadow first, then outline, body and highlight
    private static void drawCoinShape(Graphics g, int xPos, int yPos, int width, int height, int shadowOffset) {
        g.setColor(10053171);
        // Every shape is shifted by +54 across and -37 down; the shadow sits shadowOffset pixels
        // below the body at half its height.
        g.fillArc(xPos + 54, yPos + shadowOffset - 37, width, height / 2, 0, 360);
        g.setColor(0);
        g.fillRoundRect(xPos + 54, yPos - 37, width, height, width - 1, height - 1);
        g.setColor(11283972);
        g.fillRoundRect(xPos + 1 + 54, yPos + 1 - 37, width - 2, height - 2, width - 2 - 1, height - 2 - 1);
        g.setColor(14510854);
        g.fillRoundRect(xPos + 1 + 54, yPos + 1 - 37, width / 2, height / 2, width / 2 - 1, height / 2 - 1);
    }

    public final void draw(Graphics g, int elapsed, int alt, int side) {
        // lift rises toward 200 as distance grows: distance 200 gives 40000 * 200 / 80000 = 100.
        int distance = elapsed / 61;
        long lift = distance * distance * 200 / (distance * distance + 40000);
        // perspective scale in thousandths
        int scale = 1000 * (GameConfig.scaleFactor - (int) lift) * (GameConfig.spanX / 2) / GameConfig.scaleFactor / (GameConfig.spanX / 2);
        // Height is alt / 32 shrunk by the perspective scale; a scale of 1000 leaves it at alt /
        // 32.
        int height = scale * (alt / 32) / 1000;
        this.screenPos[1] = 320 - ((int) lift + height);
        this.screenPos[0] = GameConfig.leftButtonPos[0] + (int) (lift - (320 - GameConfig.leftButtonPos[1])) * (100 * (GameConfig.buttonSize[0] - GameConfig.leftButtonPos[0])) / (GameConfig.leftButtonPos[1] - GameConfig.buttonSize[1]) / 100;
        this.screenPos[0] = this.screenPos[0] + scale * (side / 17) / 1000;
        int size0 = scale * 10 / 1000;
        int size1 = scale * 10 / 1000;
        // alt 5000 draws a crosshair at the ground point instead of the shape.
        if (alt == 5000) {
            // crosshair marker at the ground point
            g.setColor(0);
            g.drawRect(this.screenPos[0] - 4, this.screenPos[1] + height - 4, 8, 8);
            g.drawLine(this.screenPos[0] - 5, this.screenPos[1] + height, this.screenPos[0] + 5, this.screenPos[1] + height);
            g.drawLine(this.screenPos[0], this.screenPos[1] + height - 5, this.screenPos[0], this.screenPos[1] + height + 5);
            return;
        }
        drawCoinShape(g, this.screenPos[0], this.screenPos[1], size0, size1, height);
    }

    /**
     * Draws a fixed ground dot at (120, 160), then a disk raised by current[1] / 1000 px and
     * widened by current[1] / 10000: current[1] 20000 gives y 140 and a 5 px disk.
     */
    public final void drawShadow(Graphics g) {
        g.setColor(10053171);
        g.fillArc(120 - 1, 160 - 1, 3, 3, 0, 360);
        int y = 160 - (this.current[1] / 1000);
        int w = 3 + (this.current[1] / 10000);
        int h = 3 + (this.current[1] / 10000);
        g.setColor(11283972);
        g.fillArc(120 - (w / 2), y - (h / 2), w + 1, h + 1, 0, 360);
        g.setColor(0);
        g.drawArc(120 - (w / 2), y - (h / 2), w, h, 0, 360);
    }

    public final void updatePosition(int dt) {
        // Moves only when power exceeds 1; state 1 then overrides the result with origin.
        if (this.power > 1) {
            int[] posA;
            int[] posB;
            int[] posC;
            posA = this.positionAt(dt);
            posC = this.velocityAt(posA[0]);
            posB = posC;
            this.current[0] = this.origin[0] + posB[0];
            // positionAt already adds origin[1], so the height is not offset again.
            this.current[1] = posA[1];
            this.current[2] = this.origin[2] + posB[1];
        }
        if (this.state == 1) {
            this.current[0] = this.origin[0];
            this.current[1] = this.origin[1];
            this.current[2] = this.origin[2];
        }
    }

    public final int[] velocityAt(int distance) {
        int[] pos = new int[]{0, 0};
        // The heading turns distance into x and z; the division by 10000 undoes the scale of the
        // sin and cos tables.
        int dirX = GameConfig.sinDegrees(this.spin) * distance / 10000;
        int dirZ = GameConfig.cosDegrees(this.spin) * distance / 10000;
        pos[0] = dirX;
        pos[1] = dirZ;
        return pos;
    }

    public final int[] positionAt(int time) {
        int[] pos = new int[]{0, 0};
        int speed = this.speed();
        // Products are taken in long to keep them from overflowing int; the results round to
        // nearest through +5 then /10.
        long posXL = ((long) speed) * ((long) time) * ((long) GameConfig.cosDegrees(this.angle));
        // 981 is the gravity term
        long posYL = (((long) speed) * ((long) time) * ((long) GameConfig.sinDegrees(this.angle)) - 981 * ((long) time * time) / 2L) / 1000L;
        int posX = (int) ((posXL / 10000L + 5L) / 10L);
        int posY = (int) ((posYL / 10L + 5L) / 10L) + this.origin[1];
        pos[0] = posX;
        pos[1] = posY;
        return pos;
    }

    public final int speed() {
        // power 72 gives 72 * 10000 / 3600 = 200.
        return this.power * 1000 * 10 / 3600;
    }

    /**
     * Returns the flight angle in degrees at time, from the step between time - 1 and time, with
     * the sine positive when the height falls.
     */
    public final int segmentAt(int time) {
        int segment;
        int[] posA = this.positionAt(time);
        int[] posB = this.positionAt(time - 1);
        int dist = GameConfig.isqrt((long) ((posA[0] - posB[0]) * (posA[0] - posB[0]) + (posB[1] - posA[1]) * (posB[1] - posA[1])));
        int sine = 10000 * (posB[1] - posA[1]) / dist;
        // look up the angle in degrees from the sine table
        if (sine > 7071) {
            segment = 90;
            while (segment > 44 && GameConfig.sinTable[segment] >= sine) {
                --segment;
            }
        } else {
            segment = 0;
            while (segment <= 45 && GameConfig.sinTable[segment] < sine) {
                ++segment;
            }
        }
        return segment;
    }
}
