/*
 * Holds one ball's screen position, power, speed and animation frame, and draws it from a shared
 * sprite sheet. While animating is set, drawSprite picks an animation phase from the time since
 * startTime; otherwise it uses rest phase 0, and it can add a rotating highlight.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {
  public Image sprite;
  public int[] position;
  public int power;
  public int speed;
  public int frameCount;
  public int frame;
  public int timeout;
  public long startTime;
  public boolean animating;

  public Ball(final int n, final int n2, final int n3, final int speed, final int frameCount, final Image sprite) {
    this.position = new int[] {
        0, 0
    };
    this.frame = 0;
    this.timeout = Integer.MAX_VALUE;
    this.startTime = 0L;
    this.animating = false;
    this.position[0] = n;
    this.position[1] = n2;
    this.power = n3;
    this.speed = speed;
    this.frameCount = frameCount;
    this.startTime = 0L;
    this.sprite = sprite;
  }

  public final int getKmh() {
    // Scales speed by 10000/3600 with integer division; for example, speed 36 gives 100.
    return this.speed * 1000 * 10 / 3600;
  }

  public final void drawSprite(final Graphics graphics, final boolean b, final int n, final int n2, final int n3) {
    if (this.frame < 0) {
      this.frame = 0;
    }
    // Folds the time since startTime into a 400 ms cycle and maps it to phases 0 to 3; for
    // example, 250 ms gives 1000/400 = 2.
    final int n4 = (int)((System.currentTimeMillis() - this.startTime) % 400L * 4L) / 400;
    int n5;
    if (!this.animating) {
      n5 = 0;
    } else {
      n5 = n4;
      if (b) {
        graphics.setColor(16776960);
        // Two opposite 90-degree arcs whose start angle turns 30 degrees for each step of n3
        // shifted right by one.
        graphics.drawArc(n + 0 - 1, n2 - 1 - 5, 18, 18, 0 + (n3 >>> 1) * 30, 90);
        graphics.drawArc(n + 0 - 1, n2 - 1 - 5, 18, 18, 180 + (n3 >>> 1) * 30, 90);
      }
    }
    // The chosen animationFrames entry supplies the four region values for the sprite.
    Sprite.drawRegion(graphics, this.sprite, n + 0, n2 - 5, GameTables.animationFrames[this.frame][n5][0], GameTables.animationFrames[this.frame][n5][1], GameTables.animationFrames[this.frame][n5][2], GameTables.animationFrames[this.frame][n5][3], 0);
  }
}
