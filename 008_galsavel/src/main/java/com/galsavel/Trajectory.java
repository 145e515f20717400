/*
 * Models one ball flight in fixed-point integers: positionAt gives horizontal distance and height
 * at time t, offsetFor splits the distance along aimAngle into x and z, and update writes the
 * result into currentPos. slopeIndex turns the direction between two steps into a table angle, and
 * drawPoint and drawIndicator map a distance or height to screen positions and draw the ball, its
 * shadow or a marker. Sines and cosines come from GameTables on a scale of 10000.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class Trajectory {
    /**
     * startPos holds x, height and z at launch; currentPos holds the same after update.
     */
    public int[] screenPos;
    public int[] startPos;
    public int[] currentPos;
    public int speed;
    public int launchAngle;
    public int aimAngle;
    public int state;
    public boolean landed;

    public Trajectory(int x, int y, int z, int speed, int launchAngle, int aimAngle) {
        screenPos = new int[]{0, 0};
        startPos = new int[]{0, 0, 0};
        currentPos = new int[]{0, 0, 0};
        this.speed = 0;
        this.launchAngle = 0;
        this.aimAngle = 0;
        // -2 is the starting state; update pins the ball to startPos only while state is 1.
        state = -2;
        landed = false;
        startPos[0] = x;
        startPos[1] = y;
        startPos[2] = z;
        this.speed = speed;
        this.launchAngle = launchAngle;
        this.aimAngle = aimAngle;
    }

    /**
     * Draws a shadow ellipse shifted down by shadowOffset, then an outlined ball with a smaller
     * highlight, all offset by 142 across and 130 up.
     */
    private static void drawBall(Graphics g, int offsetX, int offsetY, int w, int h, int shadowOffset) {
        g.setColor(10053171);
        g.fillArc(offsetX + 142, offsetY + shadowOffset - 130, w, h / 2, 0, 360);
        g.setColor(0);
        g.fillRoundRect(offsetX + 142, offsetY - 130, w, h, w - 1, h - 1);
        g.setColor(11283972);
        g.fillRoundRect(offsetX + 1 + 142, offsetY + 1 - 130, w - 2, h - 2,
                w - 2 - 1, h - 2 - 1);
        g.setColor(14510854);
        g.fillRoundRect(offsetX + 1 + 142, offsetY + 1 - 130, w / 2, h / 2,
                w / 2 - 1, h / 2 - 1);
    }

    public final void drawPoint(Graphics g, int distance, int shadowStep, int jitter) {
        // Distance is reduced by 71 and mapped to a screen rise that levels off towards 200; for
        // example 14200 gives 200, and 40000 * 200 / 80000 = 100.
        int relativeI = distance / 71;
        int z = ((relativeI * relativeI * 200) / ((relativeI * relativeI) + 40000));
        // r is a size factor in thousandths that falls as the rise grows: 1000 at a rise of 0, and
        // smaller towards barFillWidth.
        int r = (((1000 * (GameTables.barFillWidth - z)) * (GameTables.barWidth / 2))
                / GameTables.barFillWidth / (GameTables.barWidth / 2));
        // The shadow drop and the sideways jitter are both scaled by r, so they shrink for points
        // drawn higher up the screen.
        int shadowY = ((r * (shadowStep / 32)) / 1000);

        screenPos[1] = 416 - (z + shadowY);
        // Places x on the line through barPos and iconSize according to the rise, then adds the
        // jitter offset.
        screenPos[0] = GameTables.barPos[0]
                + ((100 * (GameTables.iconSize[0] - GameTables.barPos[0])
                * (z - (416 - GameTables.barPos[1]))
                / (GameTables.barPos[1] - GameTables.iconSize[1])) / 100);
        screenPos[0] = screenPos[0] + ((r * (jitter / 17)) / 1000);

        int ballW = (r * 10) / 1000;
        int ballH = (r * 10) / 1000;

        // A shadowStep of 5000 draws a square crosshair marker at the shadow spot instead of the
        // ball.
        if (shadowStep == 5000) {
            g.setColor(0);
            g.drawRect(screenPos[0] - 4, screenPos[1] + shadowY - 4, 8, 8);
            g.drawLine(screenPos[0] - 5, screenPos[1] + shadowY,
                    screenPos[0] + 5, screenPos[1] + shadowY);
            g.drawLine(screenPos[0], screenPos[1] + shadowY - 5,
                    screenPos[0], screenPos[1] + shadowY + 5);
        } else {
            drawBall(g, screenPos[0], screenPos[1], ballW, ballH, shadowY);
        }
    }

    /**
     * Draws a fixed 3-pixel ground dot at the centre and a ball above it that rises one pixel and
     * grows one pixel in width and height for each 1000 and 10000 units of height.
     */
    public final void drawIndicator(Graphics g) {
        int posY = 0;
        int w = 0;
        int h = 0;

        g.setColor(10053171);
        g.fillArc(175, 207, 3, 3, 0, 360);

        posY = 208 - (currentPos[1] / 1000);
        w = 3 + (currentPos[1] / 10000);
        h = 3 + (currentPos[1] / 10000);

        g.setColor(11283972);
        g.fillArc(176 - (w / 2), posY - (h / 2), w + 1, h + 1, 0, 360);
        g.setColor(0);
        g.drawArc(176 - (w / 2), posY - (h / 2), w, h, 0, 360);
    }

    /**
     * Recomputes currentPos for time step elapsedIndex only when speed is above 1; state 1 then
     * overrides it with the launch point.
     */
    public final void update(int elapsedIndex) {
        if (speed > 1) {
            int[] coords = positionAt(elapsedIndex);
            int[] horizontal = offsetFor(coords[0]);

            currentPos[0] = startPos[0] + horizontal[0];
            currentPos[1] = coords[1];
            currentPos[2] = startPos[2] + horizontal[1];
        }
        if (state == 1) {
            currentPos[0] = startPos[0];
            currentPos[1] = startPos[1];
            currentPos[2] = startPos[2];
        }
    }

    /**
     * Splits a horizontal distance into x by the sine and z by the cosine of aimAngle, both
     * divided by 10000.
     */
    private int[] offsetFor(int distance) {
        int dx = 0;
        int dy = 0;
        int dx2 = (GameTables.sin(aimAngle) * distance / 10000);
        int dy2 = (GameTables.cos(aimAngle) * distance / 10000);
        dx = dx2;
        dy = dy2;
        return new int[]{dx, dy};
    }

    /**
     * Projectile motion: horizontal distance is v * t * cos, and height is v * t * sin minus 981 *
     * t * t / 2, each rounded to whole units and the height added to the launch height.
     */
    private int[] positionAt(int t) {
        int offsetX = 0;
        int offsetY = 0;
        int v = getSpeedKmh();
        long ax = 0L;
        long ay = 0L;
        int x = 0;
        int y = 0;

        ax = (long) v * t * GameTables.cos(launchAngle);
        ay = ((long) v * t * GameTables.sin(launchAngle) - 981 * ((long) t * t) / 2L)
                / 1000L;
        // With v 250, t 10 and a cosine of 10000, ax is 25000000, so x = (2500 + 5) / 10 = 250;
        // adding 5 before the last division rounds non-negative values half up.
        x = (int) ((ax / 10000L + 5L) / 10L);
        y = (int) ((ay / 10L + 5L) / 10L) + startPos[1];
        return new int[]{x, y};
    }

    /**
     * Converts speed by 10000 / 3600 with integer division; a speed of 90 gives 900000 / 3600 =
     * 250.
     */
    public final int getSpeedKmh() {
        return (1000 * speed) * 10 / 3600;
    }

    /**
     * Finds the table angle of the path between steps t - 1 and t from the fall over the step
     * length, scaled by 10000.
     */
    public final int slopeIndex(int t) {
        int[] current = positionAt(t);
        int[] previous = positionAt(t - 1);
        int dx = current[0] - previous[0];
        int dy = previous[1] - current[1];
        int distance = GameTables.isqrt((long) (dx * dx + dy * dy));
        int normalized = distance == 0 ? 0 : (10000 * (previous[1] - current[1])) / distance;
        int idx = 0;
        // Above 7071 it searches down from 90 and stops at 44 at the latest; otherwise it searches
        // up from 0 to the first entry not below the value, stopping at 46 at the latest.
        if (normalized > 7071) {
            for (idx = 90; idx > 44 && GameTables.sineTable[idx] >= normalized; idx -= 1) {
            }
        } else {
            idx = 0;
            while (idx <= 45 && GameTables.sineTable[idx] < normalized) {
                idx += 1;
            }
        }
        return idx;
    }
}
