/*
 * Runs a two-stage splash sequence driven by deadlines. show() loads the logo and sets a
 * 3.5-second deadline, and update() polls the clock, calling updateState once the deadline has
 * passed. The first expiry moves to the intro stage, which loads the animation frames, splash
 * image and ball and sets a 4-second deadline. The second expiry switches to screen 2 unless the
 * app is suspended. Until show() is called, stage is -1, and paint and update return at once.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {

    private Image[] cricketFrames;
    private Image ball;
    private Image splashImage;
    private long animStart = 0;
    private App app;
    private long deadline;
    private int stage = -1;


    public SplashScreen(App midlet_) {
        app = midlet_;
    }

    private void updateState() {
        switch (stage) {
            case STAGE_LOGO:
                GameCanvas.paused = false;
                setStage(STAGE_DELAY);
                break;
            case STAGE_DELAY:
                GameCanvas.paused = false;
                // While the app is suspended the deadline stays passed, so each update retries the
                // switch until the app resumes.
                if (!app.suspended) {
                    goTo(2);
                }
                break;
        }
    }

    private final static int STAGE_LOGO = 0;
    private final static int STAGE_DELAY = 1;

    private void setStage(int state) {
        switch (state) {
            case STAGE_LOGO:
                splashImage = ImageUtil.loadImage("logo");
                deadline = System.currentTimeMillis() + 3500;
                break;

            case STAGE_DELAY:
                // Drops the logo and collects garbage before loading the next images, lowering
                // peak memory use.
                splashImage = null;
                System.gc();
                cricketFrames = new Image[]{
                    ImageUtil.loadImage("cricket1"),
                    ImageUtil.loadImage("cricket2")
                };
                splashImage = ImageUtil.loadImage("splash");
                ball = ImageUtil.loadImage("mBall");
                deadline = System.currentTimeMillis() + 4000;
                // drawIntroFrame receives this value as the animation's time origin.
                animStart = System.currentTimeMillis();
                break;
        }
        stage = state;
    }

    public final void paint(Graphics g) {
        if (stage == -1) {
            return;
        }
        try {
            // Clears the full 176-by-208 screen to white and centres the current image at (88,
            // 104).
            g.setClip(0, 0, 176, 208);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(splashImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            switch (stage) {
                case STAGE_LOGO:
                    break;
                case STAGE_DELAY:
                    BaseScreen.drawIntroFrame(g, ball, cricketFrames[0], cricketFrames[1], animStart);
                    break;
            }
        } catch (Exception err) {
            System.out.println(new StringBuffer().append("error Splash:").append(err.getClass().getName()).toString());
        }
    }
    public final void onKey(int keyCode) {    }//onKeyPressed

    public final void hide() {   }//onClose

    public final void update() {
        if (stage == -1) {
            return;
        }
        if (deadline <= System.currentTimeMillis()) {
            updateState();
        }
    }

    public final void show() {
        setStage(STAGE_LOGO);
    }

//<editor-fold defaultstate="collapsed" desc=" Suporting Function ">
    private void goTo(int screen) {
        app.switchScreen(screen);
    }
}//End SplashScreen
//</editor-fold>
