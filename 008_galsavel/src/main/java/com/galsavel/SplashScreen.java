/*
 * Runs the start-up sequence as a small state machine driven by update. onEnter shows a logo for
 * 3.5 s, then a splash image with the bouncing-ball animation for at least 4 s, and then moves to
 * screen 2 once the app has finished loading. State -1 means not started, and paint draws nothing
 * until onEnter runs.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameScreen {
  private Image[] cricketFrames;
  private Image ballImage;
  private Image currentImage;
  private long ballStartTime;
  private App app;
  private long deadline;
  private int state;

  public SplashScreen(final App app) {
    this.ballStartTime = 0L;
    this.state = -1;
    this.app = app;
  }

  private void updateState() {
    switch (this.state) {
      case 0: {
        MainCanvas.pendingPause = false;
        this.setState(1);
        break;
      }
      case 1: {
        MainCanvas.pendingPause = false;
        // After the splash deadline, this is checked on every update until loading ends, so the
        // splash stays up for as long as loading takes.
        if (!this.app.loading) {
          this.navigate(2);
          break;
        }
        break;
      }
    }
  }

  private void setState(final int state) {
    switch (state) {
      case 0: {
        this.currentImage = Sprite.loadImage("logo");
        this.deadline = System.currentTimeMillis() + 3500L;
        break;
      }
      case 1: {
        // The logo is released and collected before the larger splash images are loaded.
        this.currentImage = null;
        System.gc();
        this.cricketFrames = new Image[] {
            Sprite.loadImage("cricket1"),
            Sprite.loadImage("cricket2")
        };
        this.currentImage = Sprite.loadImage("splash");
        this.ballImage = Sprite.loadImage("mBall");
        this.deadline = System.currentTimeMillis() + 4000L;
        // Starts the clock that drawBounceAnimation times its steps from.
        this.ballStartTime = System.currentTimeMillis();
        break;
      }
    }
    // The state changes only after its images are in place, so paint never sees the new state
    // without them.
    this.state = state;
  }

  public final void paint(final Graphics graphics) {
    if (this.state == -1) {
      return;
    }
    try {
      graphics.setClip(0, 0, 352, 416);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 352, 416);
      graphics.drawImage(this.currentImage, 176, 208, 3);
      switch (this.state) {
        case 1: {
          BaseScreen.drawBounceAnimation(graphics, this.ballImage,
              this.cricketFrames[0], this.cricketFrames[1], this.ballStartTime);
          break;
        }
      }
    } catch (final Exception ex) {
      // A failed frame is reported by its exception class name and otherwise skipped.
      System.out.println(
          new StringBuffer()
          .append("error Splash:")
          .append(ex.getClass().getName())
          .toString());
    }
  }

  public final void onKey(final int n) {
  }

  public final void onShow() {
  }

  public final void update() {
    // Nothing happens before onEnter, or before the current state's deadline.
    if (this.state != -1 && this.deadline <= System.currentTimeMillis()) {
      this.updateState();
    }
  }

  public final void onEnter() {
    this.setState(0);
  }

  private void navigate(final int n) {
    this.app.switchScreen(n);
  }
}
