package com.galsavel;

import javax.microedition.lcdui.Graphics;

/**
 * Ball trajectory: position computation and drawing.
 */
public final class Trajectory
{
    // Screen-space projection of the ball, updated by drawProjectile().
    // [0] x pixels, [1] y pixels.
    public int[]   screenPos = {0, 0};

    // Base position at the start of the delivery.
    // [0] x, [1] y (height), [2] z.
    public int[] base   = {0, 0, 0};

    // Current position (updated by update()).
    public int[] current   = {0, 0, 0};

    // Ball speed.
    public int speed = 0;

    // Launch angle used for the vertical flight.
    public int angle = 0;

    // Direction angle used for the sideways offset.
    public int gear = 0;

    // Mode; 1 holds the current position at the base.
    public int mode = -2;

    public boolean active = false;

    // Time scale for flight animation. Higher value = slower flight.
    public static int scale = 150;

    /**
     * @param x      base x
     * @param y      base y (height)
     * @param z      base z
     * @param speed  ball speed
     * @param angle  launch angle
     * @param spin   direction angle for the sideways offset
     */
    public Trajectory(int x, int y, int z, int speed, int angle, int spin)
    {
        this.base[0]    = x;
        this.base[1]    = y;
        this.base[2]    = z;
        this.speed  = speed;
        this.angle  = angle;
        this.gear    = spin;
    }

    // -------------------------------------------------------------------------
    // Drawing helpers
    // -------------------------------------------------------------------------
    private static void drawBall(Graphics g, int screenX, int screenY, int width, int height, int heightOffset)
    {
        // Shadow
        g.setColor(0x996633);
        g.fillRect(screenX - 21, screenY + heightOffset + 0 - 18, width, height);
        // Dark border
        g.setColor(0x000000);
        g.fillRect(screenX - 21 + 1, screenY + 0, width - 2, height);
        g.fillRect(screenX - 21, screenY + 0 + 1, width, height - 2);
        // Bright center
        g.setColor(0xDD6B06);
        g.fillRect(screenX + 1 - 21, screenY + 1 + 0,
                    width - 2, height - 2);
    }

    // -------------------------------------------------------------------------
    // Per-frame ball renderer
    // -------------------------------------------------------------------------
    public final void drawProjectile(Graphics g, int zPos, int yPos, int xPos)
    {
        // lift = d*d*200/(d*d+40000) rises toward 200. At depth 200 it is 40000*200/80000 = 100.
        // depth * depth is int, so depth must stay below 46341.
        final int depth = zPos / 100;
        // Rise on screen along a perspective curve of the depth
        final long lift = depth * depth * 200 / (depth * depth + 40000);

        // Perspective weight, largest near the start of the field
        final int closeness = 1000 * (Globals.field_max_len - (int) lift) * (Globals.fieldWidth / 2) / Globals.field_max_len / (Globals.fieldWidth / 2);
        // closeness is about 1000 * (field_max_len - lift) / field_max_len. With lift 100 and
        // length 400 that is 750, and then yPos 3200 gives a height offset of 75.
        final int heightOffset = closeness * (yPos / 32) / 1000;

        screenPos[1] = Globals.screenHeight - ((int) lift + heightOffset);

        // Screen X: position along the pitch line, plus the sideways offset
        screenPos[0] = Globals.pitchFrom[0] + (int) (lift - (Globals.screenHeight - Globals.pitchFrom[1])) * (100 * (Globals.pitchTo[0] - Globals.pitchFrom[0])) / (Globals.pitchFrom[1] - Globals.pitchTo[1]) / 100;
        // The sideways offset is xPos/17 pixels at full closeness and shrinks with distance.
        screenPos[0] = screenPos[0] + closeness * (xPos / 17) / 1000;

        int shiftX = 0;
        int shiftY = 0;
        // The ball is 6 px at closeness 1000, and 4 px at 750.
        int width  = closeness * 6 / 1000;
        int height = closeness * 6 / 1000;

        // Marker value 5000 draws a target cross instead of the ball.
        if(yPos == 5000)
        {
            g.setColor(0);
            g.drawRect(screenPos[0] - 4, screenPos[1] + heightOffset - 4, 8, 8);
            g.drawLine(screenPos[0] - 5, screenPos[1] + heightOffset, screenPos[0] + 5, screenPos[1] + heightOffset);
            g.drawLine(screenPos[0], screenPos[1] + heightOffset - 5, screenPos[0], screenPos[1] + heightOffset + 5);
            return;
        }

        drawBall(g, screenPos[0], screenPos[1], width, height,
                 heightOffset);
    }

    // -------------------------------------------------------------------------
    // Aim marker
    // -------------------------------------------------------------------------
    public final void drawAim(Graphics g)
    {
        final int targetX = Globals.screenWidth / 2;
        final int targetY = Globals.screenHeight / 2;
        int spinX       = 0;
        int spinY       = 0;

        // Centre dot
        g.setColor(0x996633);
        g.fillRect(targetX - 1, targetY - 1, 3, 3);

        // Marker raised by the current height and growing with it
        final int ringIdx
            = targetY - current[1] / 1000;
        // The marker rises 1 px per 1000 height units and grows 1 px per 10000. At a height of
        // 25000 it is raised 25 px and is 5 px wide.
        final int ringW
            = 3 + current[1] / 10000;
        final int ringH
            = 3 + current[1] / 10000;
        g.setColor(0x000000);
        g.drawRect(targetX - ringW / 2 - 1, ringIdx - ringH / 2, ringW + 1, ringH - 1);
        g.drawRect(targetX - ringW / 2, ringIdx - ringH / 2 - 1, ringW - 1, ringH + 1);
        g.setColor(0xAC2E04);
        g.fillRect(targetX - ringW / 2, ringIdx - ringH / 2, ringW, ringH);
    }

    // -------------------------------------------------------------------------
    // Per-frame position update
    // -------------------------------------------------------------------------
    public final void update(int progress)
    {
        // A speed of 0 or 1 leaves current unchanged. timeMs = progress * 100 / scale, so 300 at
        // scale 150 gives 200.
        if (speed > 1)
        {
            final int timeMs
                = progress * 100 / Trajectory.scale;
            final int[] pos = positionAt(timeMs);
            final int[] off = offsetAt(pos[0]);
            current[0] = base[0] + off[0];
            current[1] = pos[1];
            current[2] = base[2] + off[1];
        }

        // Mode 1 overrides anything computed above.
        if (mode == 1)
        {
            current[0] = base[0];
            current[1] = base[1];
            current[2] = base[2];
        }
    }

    // -------------------------------------------------------------------------
    // Sideways offset
    // -------------------------------------------------------------------------

    /**
     * @param xMm  distance travelled
     * @return     {offsetX, offsetZ}
     */
    public final int[] offsetAt(int xMm)
    {
        // Both components grow linearly with distance. The factors are scaled by 10000.
        final int[] off = {0, 0};
        final int gear
            = Globals.xFactor(this.gear) * xMm / 10000;
        final int s
            = Globals.yFactor(this.gear) * xMm / 10000;
        off[0] = gear;
        off[1] = s;
        return off;
    }

    // -------------------------------------------------------------------------
    // Ballistic position
    // -------------------------------------------------------------------------

    /**
     * @param timeMs  elapsed flight time
     * @return        {distance, height}
     */
    public final int[] positionAt(int timeMs)
    {
        final int[] result = {0,0};
        int   sign     = 0;
        final int  speedValue = getSpeedKmh();
        long cosStart = 0L;
        long sinStart = 0L;
        int  zIdx = 0;
        int  zThrow = 0;
        final long cosT     = (long) speedValue * timeMs * Globals.yFactor(angle);
        // Height with gravity (981) applied
        final long sinT     = ((long) speedValue * timeMs * Globals.xFactor(angle) - 981 * ((long) timeMs * timeMs) / 2L) / 1000L;
        // Divides by 10000, then rounds to the nearest tenth: 123456789 gives 12346 then 1235.
        final int   x0      = (int) ((cosT / 10000L + 5L) / 10L);
        final int   y0      = (int) ((sinT / 10L + 5L) / 10L) + base[1];

        result[0]      = x0;
        result[1]      = y0;
        return result;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /** Speed scaled by 10000 / 3600 for the flight computation. */
    public final int getSpeedKmh()
    {
        // speed * 10000 / 3600, truncated. For example, 120 gives 333.
        return speed * 1000 * 10 / 3600;
    }

    /**
     * @param xMm  animation progress, scaled like in update()
     * @return    slope angle in degrees, looked up in the angle table
     */
    public final int angleAt(int xMm)
    {
        int slope;
        final int t
                      = xMm * 100 / Trajectory.scale;
        final int[] pos0      = positionAt(t);
        final int[] pos1          = positionAt(t - 1);
        final int   h        = Globals.isqrt(
                 (long) ((pos0[0] - pos1[0]) * (pos0[0] - pos1[0]) + (pos1[1] - pos0[1]) * (pos1[1] - pos0[1])));

        // Slope is scaled by 10000 and is positive while the height is falling.
        slope     = 10000 * (pos1[1] - pos0[1]) / h;
        int xSlope = 0;
        // Slopes above 7071 are searched downward from 90 to 45. The rest are searched upward from
        // 0 to 46.
        if (slope > 7071)
        {
            for (xSlope = 90; xSlope > 44 && Globals.angleTable[xSlope] >= slope; xSlope--);
        }
        else
        {
            for (xSlope = 0; xSlope <= 45 && Globals.angleTable[xSlope] < slope; xSlope++);
        }

        return xSlope;
    }
}
