/*
 * Holds one player's position, stats and animation state, and draws one animation frame from a
 * sprite sheet. The frame index comes from the time elapsed since startTime, and the row comes
 * from animationRow through GameConfig.animFrames.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Runner {

	public Image        sheet;

	public  int []         position=new int[]{0,0};
	public  int         throwPower;
	public  int         speed;
	public  int         stamina=0;



	public  int         animationRow=0;
	public  int         ballDistance=Integer.MAX_VALUE;
	public  long        startTime=0;
	public  boolean     running=false;



	public Runner(int xPos, int yPos, int throwPower, int refSpeed, int distance, int stamina, Image objSheet) {

		position[0]=xPos;
		position[1]=yPos;
		this.throwPower=throwPower;
		this.speed=refSpeed;
		this.stamina=stamina;
		this.startTime=0;
		this.sheet=objSheet;

	}

	/**
	 * Integer arithmetic gives speed times 10000 divided by 3600: for example, 36 gives 100.
	 */
	public final int getSpeedKmh() { return speed*1000*10/3600;}

	public final void drawRunner(Graphics g,boolean fieldView,int offsetX,int offsetY,int cycle) {


		// A negative row is clamped to 0 so the frame table lookup stays in range.
		if (animationRow<0) animationRow=0;

		// frame 0..3, one full cycle every 400 ms
		int tilePos=(int)((System.currentTimeMillis()-startTime)%400L*4L);
		// For example, 250 ms elapsed gives 250 times 4, which is 1000, and dividing by 400 gives
		// frame 2.
		tilePos/=400;



		// A runner that is not running always shows frame 0.
		if ( !running)
			tilePos=0;
		else if (fieldView) {
			g.setColor(0xffff00);

			// Two opposite 90-degree arcs have their start angle raised by 30 degrees every two
			// cycles, so the ring appears to spin.
			g.drawArc(offsetX-1,offsetY-1-5,9,9,0+(cycle>>>1)*30,90);
			g.drawArc(offsetX-1,offsetY-1-5,9,9,180+(cycle>>>1)*30,90);
		}
		AnimatedSprite.drawRegion(g,
				sheet,
				offsetX,
				offsetY-5,
				GameConfig.animFrames[this.animationRow][tilePos][0],
				GameConfig.animFrames[this.animationRow][tilePos][1],
				GameConfig.animFrames[this.animationRow][tilePos][2],
				GameConfig.animFrames[this.animationRow][tilePos][3],
				0);
	}

}
