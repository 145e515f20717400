/*
 * Startup sequence. activate shows a logo for 3.5 seconds. update then calls advance, which
 * switches to a title splash with the ball animation for 4 seconds, and then opens screen 2.
 * Before activate, stage is -1 and both paint and update do nothing.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {		
    private Image[] cricketFrames;		
    private Image background;

    // 0 = Logo
    // 1 = Title splash
    private int stage = -1;

    private long startTime = 0;
    private long deadline;

    private App app;

    public SplashScreen(App app) {
        this.app = app;
    }

    private Image ballImage;
    
    public final void advance() {
        switch (stage) {
            case 0:
                    // Each move to the next stage clears GameCanvas.hideRequested.
                    GameCanvas.hideRequested = false;
                    setStage(1);
                    break;

            case 1:
                GameCanvas.hideRequested = false;

                // While the app is still loading, the deadline stays in the past, so each update
                // calls advance again until loading ends.
                if (!app.loading) {
                    navigate(2); // Main Menu
                }
                break;
        }
    }

    public final void setStage(int stage) {
        switch (stage) {
            case 0: // Logo
                background = ImageFont.loadImage("logo");				
                deadline = System.currentTimeMillis() + 3500;
                break;			

            case 1: // Title splash
                // The logo is released and a collection requested before the splash images are
                // loaded.
                background = null;								
                System.gc();									
                cricketFrames = new Image[] {
                    ImageFont.loadImage("cricket1"),
                    ImageFont.loadImage("cricket2")
                };
                background = ImageFont.loadImage("splash");
                ballImage = ImageFont.loadImage("mBall");
                deadline = System.currentTimeMillis() + 4000;
                // Anchors drawSplashAnimation: the first cricket frame shows after 500 ms, the
                // second after 550 ms, and the ball moves from 600 ms.
                startTime = System.currentTimeMillis();
                break;
        }
        this.stage = stage;
    }

    public final void paint(Graphics g) {
        if (stage == -1) {
            return;
        }

        // Any exception during painting is swallowed, so the frame is just left as drawn so far.
        try {
                g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);

                switch (stage) {
                    case 0: // LOGO                                
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);					
                        g.drawImage(background, Layout.screenWidth / 2, Layout.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        break;

                    case 1: // TITLE SPLASH
                        g.setColor(0x7CD3);
                        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
                        g.drawImage(background, 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        // The two cricket frames take the logo and banner slots of the shared
                        // animation.
                        ListScreen.drawSplashAnimation(g, ballImage, cricketFrames[0], cricketFrames[1], startTime);	
                        break;
                }
        } catch (Exception ex) {}
    }

    public final void handleKey(int keyCode) {
    }


    public final void onKeyRelease(int keyCode) {
    }

    public final void update() {
        if (stage == -1) {
            return;
        }

        if (deadline <= System.currentTimeMillis()) {
            advance();
        }
    }

    public final void activate() {
        setStage(0);
    }

    private void navigate(int commandID) {
        app.showScreen(commandID);
    }    
}
