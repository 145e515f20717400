/*
 * Models a thrown object from an origin, a speed and a launch angle in integer fixed-point maths
 * on Tables' sine and cosine. positionAt gives the horizontal distance and height at a time,
 * offsetFor spreads that distance over x and z by tableIndex, and update combines both into
 * current. angleAt derives the path's slope angle from two neighbouring samples. drawMarker and
 * drawCrosshair draw screen markers from a timestep or from the height in current.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class Trajectory {

    public int screenPos[] = {
        0, 0
    };
    public int origin[] = {
        0, 0, 0
    };
    public int current[] = {
        0, 0, 0
    };
    public int speed;
    public int angle;
    public int tableIndex;
    public int status;
    public boolean landed;
    /**
     * update and angleAt scale time by 100/scaleFactor, so with 150 a time of 300 becomes 200.
     */
    public static int scaleFactor = 150;

    public Trajectory(int origX, int origY, int origZ, int speed, int angle, int tableIndex) {
        this.speed = 0;
        this.angle = 0;
        this.tableIndex = 0;
        this.landed = false;
        // Status starts at -2; update snaps current back to the origin only when status is 1.
        this.status = -2;
        this.origin[0] = origX;
        this.origin[1] = origY;
        this.origin[2] = origZ;
        this.speed = speed;
        this.angle = angle;
        this.tableIndex = tableIndex;
    }

    private static void drawBox(Graphics g, int posX, int posY, int size, int size_y,
            int offsetZ) {
        g.setColor(0x996633);
        g.fillRect(posX - 8, (posY + offsetZ) - 10 - 18, size, size_y);
        g.setColor(0);
        g.fillRect((posX - 8) + 1, posY - 10, size - 2, size_y);
        g.fillRect(posX - 8, (posY - 10) + 1, size, size_y - 2);
        g.setColor(0xdd6b06);
        g.fillRect((posX + 1) - 8, (posY + 1) - 10, size - 2, size_y - 2);
    }

    public final void drawMarker(Graphics g, int timeStep, int angle, int yOffset) {
        int time = timeStep / 100;
        // y rises toward 200 as time grows: time 200 gives 200*40000/80000 = 100.
        long y = 200 * time * time / (40000 + time * time);
        // shift is the per-mille share of Tables.maxHeight still above y; the perspectiveWidth/2
        // factors cancel apart from rounding. The depth offset, sideways shift and box size below
        // scale with it, e.g. shift 1000 gives a 6-pixel box.
        int shift = (1000 * (Tables.maxHeight - (int) y) * (Tables.perspectiveWidth / 2)) / Tables.maxHeight / (Tables.perspectiveWidth / 2);
        int depthOffset = shift * (angle / 32) / 1000;
        screenPos[1] = 160 - ((int) y + depthOffset);
        // x is interpolated along the line from Tables.pathStart to Tables.pathEnd according to y,
        // then moved sideways by yOffset scaled with shift.
        screenPos[0] = Tables.pathStart[0] + ((int) y - (160 - Tables.pathStart[1])) * 100 * (Tables.pathEnd[0] - Tables.pathStart[0]) / (Tables.pathStart[1] - Tables.pathEnd[1]) / 100;
        screenPos[0] += ((shift * (yOffset / 20)) / 1000);
        int sizeX = (shift * 6) / 1000;
        int sizeY = (shift * 6) / 1000;
//DRAW BLOCK IN TRAJECTORY
        if (angle == 5000) {
            g.setColor(0);
            g.drawRect(screenPos[0] - 4, screenPos[1] + depthOffset - 4, 8, 8);
            g.drawLine(screenPos[0] - 5, screenPos[1] + depthOffset, screenPos[0] + 5,
                    screenPos[1] + depthOffset);
            g.drawLine(screenPos[0], (screenPos[1] + depthOffset) - 5, screenPos[0],
                    screenPos[1] + depthOffset + 5);
            return;
        } else {
            drawBox(g, screenPos[0], screenPos[1], sizeX, sizeY, depthOffset);
            return;
        }
    }

//DRAW THE CURSOR AS SQUARE
    public final void drawCrosshair(Graphics g) {
        int thickness = 0;
        int sx = 0;
        int sy = 0;
        int borderDepth = 0;
        g.setColor(0x996633);
        // A fixed 3 by 3 dot marks the centre. The square rises 1 pixel per 1000 of height and
        // grows 1 pixel per 10000, e.g. current[1] of 20000 gives cy 60 and size 5.
        g.fillRect(63, 79, 3, 3);
        int cy = 80 - current[1] / 1000;
        int cx = 3 + current[1] / 10000;
        int ct = 3 + current[1] / 10000;
        g.setColor(0);
        // The two offset rectangles together form a black outline with open corners around the
        // filled square.
        g.drawRect(64 - cx / 2 - 1, cy - ct / 2, cx + 1, ct - 1);
        g.drawRect(64 - cx / 2, (cy - ct / 2) - 1, cx - 1, ct + 1);
        g.setColor(0xac2e04);
        //CURSOR COLOR
        g.fillRect(64 - cx / 2, cy - ct / 2, cx, ct);
    }

    public final void update(int time)
    {
        // Only a speed above 1 moves the point; status 1 then overrides it with the origin.
        if (speed > 1) {
            int[] pos = positionAt(time * 100 / scaleFactor);
            int[] shift = offsetFor(pos[0]);
            current[0] = origin[0] + shift[0];
            current[1] = pos[1];
            current[2] = origin[2] + shift[1];
        }
        if (status == 1) {
            current[0] = origin[0];
            current[1] = origin[1];
            current[2] = origin[2];
        }
    }

    /**
     * Splits a horizontal distance over x and z by the sine and cosine of tableIndex, dividing by
     * 10000 to undo the table scale.
     */
    public final int[] offsetFor(int distance) {
        int y[] = {
            0, 0
        };
        int dx = (Tables.sin(tableIndex) * distance) / 10000;
        int dz = (Tables.cos(tableIndex) * distance) / 10000;
        y[0] = dx;
        y[1] = dz;
        return y;
    }

    public final int[] positionAt(int time) {
        int coords[] = {
            0, 0
        };
        long x = 0L;
        long y = 0L;
        int planeX = 0;
        int planeZ = 0;
        int velocity = getSpeed();
        // Both products carry the table's 10000 scale. The height subtracts 981·t²/2 before
        // dividing by 1000, and each result is rounded by adding 5 before its last divide by 10.
        long horizontal = (long) velocity * (long) time * (long) Tables.cos(angle);
        long vertical = (((long) velocity * (long) time * (long) Tables.sin(angle)) - (981L * (long) time * (long) time / 2L)) / 1000L;
        coords[0] = (int) ((horizontal / 10000L + 5L) / 10L);
        coords[1] = (int) ((vertical / 10L + 5L) / 10L);
        coords[1] += origin[1];
        return coords;
    }

    public final int getSpeed() {
        // Scales speed by 10000/3600, e.g. 36 gives 100.
        return (speed * 1000 * 10) / 3600;
    }

    public final int angleAt(int time) {
        time = time * 100 / scaleFactor;
        int coords[] = positionAt(time);
        int prevCoords[] = positionAt(time - 1);
        // sin is the drop from time-1 to time divided by the step length, in the same
        // 10000-per-unit scale as Tables.sinTable, so it is positive while the path falls.
        int distance = Tables.sqrt((long) ((coords[0] - prevCoords[0]) * (coords[0] - prevCoords[0]) + (prevCoords[1] - coords[1]) * (prevCoords[1] - coords[1])));
        int sin = (10000 * (prevCoords[1] - coords[1])) / distance;
        int angle;
        // Scan the sine table for the angle of the measured sine
        if (sin > 7071) {
            for (angle = 90; angle > 44 && Tables.sinTable[angle] >= sin; angle--) {
            }
        } else {
            for (angle = 0; angle <= 45 && Tables.sinTable[angle] < sin; angle++) {
            }
        }
        return angle;
    }
}
