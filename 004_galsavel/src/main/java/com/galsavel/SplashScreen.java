/*
 * Runs a two-page splash sequence. State stays -1 until onSelect enters page 0, which loads a logo
 * and sets a 3500 ms deadline. Each update then checks the deadline and calls advance, which moves
 * to page 1 or leaves for screen 2. Page 1 swaps in the splash, frame and ball images and a 4000
 * ms deadline, and paint adds the timed animation there.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {

	private Image splashImage;
	private long endTime;
	private int state = -1; //Initialization State.
	
	private App app;
	
	private Image[] cricketFrames;
	private Image ball;
	private long animStart = 0;
	
	public SplashScreen(App app){
		this.app = app;
	}

	public final void onKeyPressed(int key) {
	}

	public final void onDirection(int key_num) {
	}

	public final void update() {
		
		// Nothing is loaded yet, so update and paint both stop early.
		if(state == -1) return;

		if(this.endTime <= System.currentTimeMillis()) {
			advance();
		}
	}
	
	public final void onSelect() {
		enterState(0);
	}

	

	/**
	 * Advances to the next splash page, or leaves the splash screen
	 * after the last one.
	 */
	public final void advance() {
		switch (state) {
		case 0:
			Flags.active = false;
			enterState( 1 );
			break;
		case 1:
			Flags.active = false;
			if (!app.skipMainMenu) goTo( 2 );
			break;
		};
	}

	public final void enterState(int state) {
		switch (state) {
		case 0:
			this.splashImage = ImageLoader.loadImage("logo");
			this.endTime = System.currentTimeMillis() + 3500;
			break;
		case 1:
			// The logo is dropped and a collection requested before three more images load, so its
			// memory can be reclaimed first.
			this.splashImage = null;
			
			System.gc();
			this.cricketFrames = new Image[]{ImageLoader.loadImage("cricket1"),
					ImageLoader.loadImage("cricket2")};
			this.splashImage = ImageLoader.loadImage("splash");
			this.ball = ImageLoader.loadImage("mBall");
			this.endTime = System.currentTimeMillis() + 4000;
			// From this time the first title frame shows after 500 ms and the second after 900 ms.
			// The ball moves along its path from 1300 to 2300 ms and then stays at the last
			// offset.
			this.animStart = System.currentTimeMillis();
			break;
		};
		this.state = state;
	}
	
	public final void paint( Graphics g )
	{
		if ( state == -1 ) return;
                try{
                // Fill the background with white.
		
                g.setClip( 0, 0, 176, 220 );
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, 176, 220 );
		
		// Draw the splash screen.
		g.drawImage( this.splashImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                
		
		// Draw the animation on the second page.
		switch(state) {
                    case 1:
                        BaseScreen.drawLoadingAnimation(g, this.ball, this.cricketFrames[0], this.cricketFrames[1], this.animStart);
                        break;
		}

                }catch(Exception e){ System.out.println("error Splash:"+e.getClass().getName());}
	}
	
	private void goTo(int id){
		app.showScreen(id);
	}
}
