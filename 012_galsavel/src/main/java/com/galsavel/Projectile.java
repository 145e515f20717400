/*
 * Models one ball in flight and draws it. The constructor fixes the origin, speed, elevation and
 * direction. update(time) takes ground distance and height from trajectory, splitDistance turns
 * that distance into x and z offsets from origin, and the result goes into position. paint
 * projects a distance, height and side offset onto the screen with a perspective that flattens
 * with distance. paintView draws position as a dot that grows around the screen centre, and
 * angleAt estimates the descent angle from two trajectory samples.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class Projectile {
	public int[] screenPos;
	public int[] origin;
	public int[] position;
    public int speed;
	public int elevation;
	public int direction;
	public int state;
	public boolean landed;

	public Projectile(int x, int y, int z, int speed, int elevation, int direction) {
		this.screenPos = new int[] {
			0, 0
		};
		this.origin = new int[] {
			0, 0, 0
		};
		this.position = new int[] {
			0, 0, 0
		};
		this.speed = 0;
		this.elevation = 0;
		this.direction = 0;
		this.state = -2;
		this.landed = false;
		this.origin[0] = x;
		this.origin[1] = y;
		this.origin[2] = z;
		this.speed = speed;
		this.elevation = elevation;
		this.direction = direction;
	}

	/**
	 * Draws at a fixed 74,-15 offset from the projected point; the shadow sits offsetY lower, at
	 * the ground point.
	 */
	private static void drawBall(Graphics graphics, int x, int y, int width, int height, int offsetY) {
        // Draw shadow ellipse
        graphics.setColor(0x996633);
        graphics.fillArc(x + 74, y + offsetY - 15, width, height / 2, 0, 360);

		// Draw outline
        graphics.setColor(0);
		graphics.fillRoundRect(x + 74, y - 15, width, height, width - 1, height - 1);

		// Draw shade
        graphics.setColor(0xAC2E04);
        graphics.fillRoundRect(x + 1 + 74, y + 1 - 15, width - 2, height - 2, width - 2 - 1, height - 2 - 1);

		// Draw highlight
        graphics.setColor(0xDD6B06);
        graphics.fillRoundRect(x + 1 + 74, y + 1 - 15, width / 2, height / 2, width / 2 - 1, height / 2 - 1);
	}

	public final void paint(Graphics graphics, int distance, int height, int side) {
        int step = distance / 71;
        // lift grows toward 200 without reaching it: step 200 gives 40000 * 200 / 80000 = 100.
        long lift = step * step * 200 / (step * step + 40000);
        // The perspectiveRange / 2 factors cancel up to rounding, so scale is about 1000 times the
        // share of perspectiveDepth left after lift; at lift 0 the ball is 10 pixels wide.
        int scale = 1000 * (Constants.perspectiveDepth - (int) lift) * (Constants.perspectiveRange / 2) / Constants.perspectiveDepth / (Constants.perspectiveRange / 2);
        int rise = scale * (height / 32) / 1000;
        this.screenPos[1] = 240 - ((int) lift + rise);

        // x follows the line from nearPoint toward farPoint according to lift, then side is added,
        // scaled like the ball.
        this.screenPos[0] = Constants.nearPoint[0] + (int) (lift - (240 - Constants.nearPoint[1])) * (100 * (Constants.farPoint[0] - Constants.nearPoint[0])) / (Constants.nearPoint[1] - Constants.farPoint[1]) / 100;
        this.screenPos[0] = this.screenPos[0] + scale * (side / 20) / 1000;
        int width = scale * 10 / 1000;
        int ballHeight = scale * 10 / 1000;

        // Marker instead of the ball
        if (height == 5000) {
            graphics.setColor(0);
            graphics.drawRect(this.screenPos[0] - 4, this.screenPos[1] + rise - 4, 8, 8);
            graphics.drawLine(this.screenPos[0] - 5, this.screenPos[1] + rise, this.screenPos[0] + 5, this.screenPos[1] + rise);
            graphics.drawLine(this.screenPos[0], this.screenPos[1] + rise - 5, this.screenPos[0], this.screenPos[1] + rise + 5);
            return;
        }

        drawBall(graphics, this.screenPos[0], this.screenPos[1], width, ballHeight, rise);
    }

	public final void paintView(Graphics g) {
        // Draw new position
        g.setColor(0x996633);
        g.fillArc(160 - 1, 120 - 1, 3, 3, 0, 360);

		// Example: position[1] 20000 gives centre y 100 and a size of 5 pixels.
		int centerY = 120 - this.position[1] / 1000;

		int width = 3 + this.position[1] / 10000;
		int height = 3 + this.position[1] / 10000;

        g.setColor(11283972);

		int left = 160 - width / 2;
		int top = centerY - height / 2;
        g.fillArc(left, top, width + 1, height + 1, 0, 360);
        g.setColor(0);
        g.drawArc(left, top, width, height, 0, 360);
    }

	public final void update(int time) {
        // Position is only recomputed when speed is above 1; state 1 then pins it back to origin.
        if (this.speed > 1) {
			int[] flight = this.trajectory(time);
			int[] offset = this.splitDistance(flight[0]);
			this.position[0] = (this.origin[0] + offset[0]);
            this.position[1] = flight[1];
            this.position[2] = (this.origin[2] + offset[1]);
        }
        if (this.state == 1) {
            this.position[0] = this.origin[0];
            this.position[1] = this.origin[1];
            this.position[2] = this.origin[2];
        }
    }

	public final int[] splitDistance(int distance) {
		int[] result = {0, 0};
		// Trig values are divided by 10000; sin of direction gives the x share and cos gives the z
		// share.
		int sideways = (Constants.sin(this.direction) * distance) / 10000;
		int forward = (Constants.cos(this.direction) * distance) / 10000;
		result[0] = sideways;
		result[1] = forward;
        return result;
    }

	// Returns [distance, height]
	public final int[] trajectory(int time) {
		int[] result = {0, 0};
		int velocity = this.velocity();

		long horizontal = (long) velocity * time * Constants.cos(this.elevation);
		long vertical = ((long) velocity * time * Constants.sin(this.elevation) - 981 * ((long) time * time) / 2L) / 1000L;

		// Adding 5 before the last division by 10 rounds positive values to the nearest unit
		// instead of truncating; the height is offset by origin[1].
		int distance = (int) ((horizontal / 10000L + 5L) / 10L);
		int height = (int) ((vertical / 10L + 5L) / 10L) + this.origin[1];

		result[0] = distance;
		result[1] = height;
		return result;
    }

	public final int velocity() {
		// Example: speed 90 gives 90 * 10000 / 3600 = 250.
		return this.speed * 1000 * 10 / 3600;
	}

	public final int angleAt(int time) {
        // Position B
        int[] current = this.trajectory(time);
        // Get position A
        int[] previous = this.trajectory(time - 1);
        int vectorLength = Constants.sqrt((long) ((current[0] - previous[0]) * (current[0] - previous[0]) + (previous[1] - current[1]) * (previous[1] - current[1])));

		// ratio is the descent between the two samples divided by their distance, times 10000; a
		// rising ball gives a negative ratio and so angle 0.
		int ratio = 10000 * (previous[1] - current[1]) / vectorLength;
		int angle;

        // Getting quadrant
        if (ratio > 7071) {
			for (angle = 90; angle > 44 && Constants.sinTable[angle] >= ratio; angle--) {
			}
		} else {
			for (angle = 0; angle <= 45 && Constants.sinTable[angle] < ratio; angle++) {
			}
		}
		return angle;
    }
}
