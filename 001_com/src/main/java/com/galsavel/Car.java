/*
 * Models one object that is launched from a base point and draws it in a pseudo-3D view.
 * computePosition turns speed, launch gradient and elapsed time into a forward distance and a
 * height. update spreads that distance along the heading angle into currentPos, and computeAngle
 * compares two successive positions to get the slope of flight. drawSprite projects a distance,
 * height and sideways offset to screen coordinates and keeps the result in screenPos, while
 * drawMarker shows height alone as a circle that rises and grows.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class Car {
    /**
     * Last projected x and y, written by drawSprite on every call.
     */
    public int[] screenPos = {0, 0};
    public int[] basePos = {0, 0, 0};
    public int[] currentPos = {0, 0, 0};
    public int speed = 0;
    public int gradient = 0;
    public int angle = 0;
    /**
     * update only tests for the value 1, which pins currentPos to basePos.
     */
    public int mode = -2;
    public boolean finished = false;

    public Car(int x, int y, int z, int speed, int gradient, int angle) {
        this.basePos[0] = x;
        this.basePos[1] = y;
        this.basePos[2] = z;
        this.speed = speed;
        this.gradient = gradient;
        this.angle = angle;
    }

    /**
     * Draws a shadow ellipse shadowOffset pixels lower, then an outline, a body and a highlight of
     * a quarter the size as nested rounded rectangles; corner radii one less than the size make
     * each shape almost oval.
     */
    private static void drawCar(Graphics graphics, int x, int y, int width, int height, int shadowOffset) {
        graphics.setColor(10053171);
        graphics.fillArc(x + 0, y + shadowOffset + 0, width, height / 2, 0, 360);
        graphics.setColor(0);
        graphics.fillRoundRect(x + 0, y + 0, width, height, width - 1, height - 1);
        graphics.setColor(11283972);
        graphics.fillRoundRect(x + 1 + 0, y + 1 + 0, width - 2, height - 2, width - 2 - 1, height - 2 - 1);
        graphics.setColor(14510854);
        graphics.fillRoundRect(x + 1 + 0, y + 1 + 0, width / 2, height / 2, width / 2 - 1, height / 2 - 1);
    }

    public final void drawSprite(Graphics graphics, int distance, int height, int lateral) {
        // perspective: screen height above the bottom approaches 200 with growing distance
        int depth = distance / 71;
        // Example: depth 200 gives 40000 * 200 / 80000 = 100, half of the limit.
        long horizon = depth * depth * 200 / (depth * depth + 40000);
        // size scale in thousandths, shrinking towards the horizon
        int scale = 1000 * (MathUtil.barFillWidth - (int) horizon) * (MathUtil.viewWidth / 2) / MathUtil.barFillWidth / (MathUtil.viewWidth / 2);
        int lift = scale * (height / 32) / 1000;
        this.screenPos[1] = 208 - ((int) horizon + lift);
        // x follows horizon linearly along the line from barPos towards iconSize; it equals
        // barPos[0] when horizon is 208 - barPos[1]. Multiplying by 100 before the divisions keeps
        // precision in integer maths.
        this.screenPos[0] = MathUtil.barPos[0] + (int) (horizon - (208 - MathUtil.barPos[1])) * (100 * (MathUtil.iconSize[0] - MathUtil.barPos[0])) / (MathUtil.barPos[1] - MathUtil.iconSize[1]) / 100;
        this.screenPos[0] = this.screenPos[0] + scale * (lateral / 17) / 1000;
        // At full scale (1000) the sprite is 10 by 10 pixels.
        int width = scale * 10 / 1000;
        int spriteHeight = scale * 10 / 1000;
        // For height 5000 a crosshair in a square is drawn instead of the car, at screenPos[1] +
        // lift, which is the ground point 208 - horizon below the object.
        if (height == 5000) {
            graphics.setColor(0);
            graphics.drawRect(this.screenPos[0] - 4, this.screenPos[1] + lift - 4, 8, 8);
            graphics.drawLine(this.screenPos[0] - 5, this.screenPos[1] + lift, this.screenPos[0] + 5, this.screenPos[1] + lift);
            graphics.drawLine(this.screenPos[0], this.screenPos[1] + lift - 5, this.screenPos[0], this.screenPos[1] + lift + 5);
            return;
        }
        drawCar(graphics, this.screenPos[0], this.screenPos[1], width, spriteHeight, lift);
    }

    public final void drawMarker(Graphics graphics) {
        graphics.setColor(10053171);
        graphics.fillArc(87, 103, 3, 3, 0, 360);
        // Example: currentPos[1] = 20000 puts the circle at y 84 with a size of 5.
        int y = 104 - this.currentPos[1] / 1000;
        int width = 3 + this.currentPos[1] / 10000;
        int height = 3 + this.currentPos[1] / 10000;
        graphics.setColor(11283972);
        graphics.fillArc(88 - width / 2, y - height / 2, width + 1, height + 1, 0, 360);
        graphics.setColor(0);
        graphics.drawArc(88 - width / 2, y - height / 2, width, height, 0, 360);
    }

    public final void update(int i) {
        // At speed 0 or 1 currentPos keeps whatever it held before.
        if (this.speed > 1) {
            int[] pos = computePosition(i);
            int[] offset = computeOffset(pos[0]);
            this.currentPos[0] = this.basePos[0] + offset[0];
            this.currentPos[1] = pos[1];
            this.currentPos[2] = this.basePos[2] + offset[1];
        }
        // Mode 1 wins over the trajectory just computed.
        if (this.mode == 1) {
            this.currentPos[0] = this.basePos[0];
            this.currentPos[1] = this.basePos[1];
            this.currentPos[2] = this.basePos[2];
        }
    }

    public final int[] computeOffset(int i) {
        int[] offset = {0, 0};
        // Dividing by 10000 removes the trig scale, so the offsets are in the same units as the
        // distance i.
        offset[0] = (MathUtil.sinDeg(this.angle) * i) / 10000;
        offset[1] = (MathUtil.cosDeg(this.angle) * i) / 10000;
        return offset;
    }

    public final int[] computePosition(int time) {
        int[] pos = {0, 0};
        int velocity = getSpeed();
        // Computed in long because speed times time times a trig value scaled by 10000 soon
        // exceeds int.
        long horizontal = (long) velocity * time * MathUtil.cosDeg(this.gradient);
        // vertical travel minus gravity (981 = g in cm/s^2)
        long vertical = ((long) velocity * time * MathUtil.sinDeg(this.gradient) - 981 * ((long) time * time) / 2L) / 1000L;
        // Rounds to the nearest tenth. Example: velocity 100, time 10, cosine 10000 gives
        // 10,000,000 / 10000 = 1000, then (1000 + 5) / 10 = 100.
        pos[0] = (int) ((horizontal / 10000L + 5L) / 10L);
        // Example: velocity 100, time 10, sine 5000 gives (5,000,000 - 49,050) / 1000 = 4950, then
        // 495, then 50, added to the base height.
        pos[1] = (int) ((vertical / 10L + 5L) / 10L) + this.basePos[1];
        return pos;
    }

    public final int getSpeed() {
        // Integer scaling by 10000 / 3600; example: 36 gives 100, and the division truncates.
        return this.speed * 1000 * 10 / 3600;
    }

    public final int computeAngle(int time) {
        int[] pos = computePosition(time);
        int[] prev = computePosition(time - 1);
        // Uses prev minus pos for height, so a falling object gives a positive sine.
        int length = MathUtil.isqrt((long) ((pos[0] - prev[0]) * (pos[0] - prev[0]) + (prev[1] - pos[1]) * (prev[1] - pos[1])));
        int deg;
        int sine = 10000 * (prev[1] - pos[1]) / length;
        // above sin(45) search downwards from 90 degrees, otherwise upwards from 0
        if (sine > 7071) {
            // Returns the first degree below 90 whose table value is under sine, stopping at 44 at
            // the lowest.
            for (deg = 90; deg > 44 && MathUtil.sinTable[deg] >= sine; deg--) {
            }
            return deg;
        }
        // Returns the first degree whose table value reaches sine, at most 46; a sine of zero or
        // below (still rising) returns 0.
        for (deg = 0; deg <= 45 && MathUtil.sinTable[deg] < sine; deg++) {
        }
        return deg;
    }
}
