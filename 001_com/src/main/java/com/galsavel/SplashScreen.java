/*
 * Runs a two-stage splash. init sets stage 0, which shows the logo for 3.5 s. onShow polls the
 * clock and calls advance, which switches to stage 1: a splash image with an animated
 * ball-and-cricket banner for 4 s. After stage 1 it moves to screen 2 once app.loading is false.
 * paint draws nothing until a stage is set.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen  {
	private Image[]    cricketFrames;
	private Image     ball;
	private Image      splashImage;
	private long  ballStartTime=0;

	private App app;

	private long endTime;

	private int stage=-1; // -1 = not started

	public SplashScreen(App app) {
		this.app =app;
	}


	public final void advance() {
		
		switch (this.stage) {
			case 0:
				GameCanvas.pauseFlag=false;
				// The return keeps stage 1 from being judged against the old end time; it gets its
				// own 4-second deadline.
				setStage(1);
				return;
			case 1:
				GameCanvas.pauseFlag=false;
				// If loading is still running, nothing changes and later onShow calls retry.
				if (!app.loading)
					goTo(2);
				break;
		}
	}

	public final void setStage(int newStage) {

		switch (newStage) {
			case 0:
				splashImage=AnimatedSprite.loadImage("logo");
				endTime=System.currentTimeMillis()+3500;
				break;
			case 1:
				// The logo is released and a collection is requested before the stage-1 images
				// load, which lowers peak memory.
				splashImage=null;
				System.gc();
				cricketFrames=new Image[]{
					AnimatedSprite.loadImage("cricket1"),
					AnimatedSprite.loadImage("cricket2")};


				splashImage=AnimatedSprite.loadImage("splash");
				ball=AnimatedSprite.loadImage("mBall");
				endTime=System.currentTimeMillis()+4000;
				// The banner animation is timed from this moment.
				ballStartTime=System.currentTimeMillis();

				break;
		}

		this.stage=newStage;
	}

	public final void paint(Graphics g) {
		if(stage==-1)
			return;
		try{

			g.setClip(0,0,240,320);
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,240,320);

			g.drawImage(splashImage,120,160,Graphics.HCENTER | Graphics.VCENTER);

			switch (stage) {
				case 1: BaseScreen.drawAnimatedBanner(g, ball, cricketFrames[0], cricketFrames[1], ballStartTime);
					break;

			}

		}
		catch (Exception e){
			// Paint errors are printed with their class name rather than propagated.
			System.out.println("error Splash:"+e.getClass().getName() );
		}
	}

	public final void handleKey(int key) {
	}

	public final void onKey(int key) {
	}

	public final void onShow() {
		if (stage==-1)
			return;

		// advance runs only once the current stage's end time has passed.
		if (endTime<=System.currentTimeMillis()) {

			this.advance();
		}
	}

	public final void init() {
		this.setStage(0);
	}

	private void goTo(int screen) {
		app.changeScreen(screen);
	}
}
