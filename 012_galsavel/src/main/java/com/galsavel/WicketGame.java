/*
 * Runs one cricket match screen, one delivery at a time: bowling with a target grid and release
 * meter, the batter's timed swing, the ball's flight, and a top-down field where fielders chase
 * and throw while the batsmen run. tick() moves a state machine kept in state (4 bowling, 2 ball
 * at the batter, 20 running, 1 and 10 result banners, 3 summary, 5 leaving) and in phase. onKey
 * changes the same fields from key input, and paint draws whatever the current state selects.
 * Results go through showMessage, which counts the ball, saves records and raises a banner;
 * resetGame then builds the next delivery. Many methods restart stateStartTime, and the shared
 * ball and bowlerPos trajectories are timed from it.
 */
package com.galsavel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WicketGame
  implements Screen
{
  private App app;
  /**
   * Screen mode: 4 bowling, 2 ball travelling to the batter, 20 running and fielding, 1 banner
   * over the pitch, 10 banner over the field, 3 innings summary, 5 leaving.
   */
  private int state;
  private String message;
  private long stateStartTime;
  private long spriteTime;
  private boolean ballHit;
  private Trajectory bowlerPos;
  /**
   * Bowling sub-step: -1 choosing the target, 0 and 1 run-up, 3 and 4 delivery, and -2 or 2 for a
   * release outside the band, which makes the ball a bonus ball.
   */
  private int phase;
  private int targetY;
  private Sprite batterSprite;
  /**
   * Swing progress: 0 not swung, 1 swinging, 2 hit just detected, 3 ball sent off the bat.
   */
  private int shotStage;
  /**
   * Ball position when the swing connected, in trajectory order: along the pitch, height, across.
   */
  private int ballSavedPos[];
  private long swingTime;
  private boolean inputPending;
  private long panelTime;
  private int introTicks;
  private int pitchOffsetX;
  /**
   * Random screen offsets of the scattered patches drawn over the field tiles.
   */
  private int fieldOffsets[][];
  private Trajectory ball;
  /**
   * Target cell, 0..5: column is selectedSlot % 3 and row is selectedSlot / 3.
   */
  private int selectedSlot;
  private int flashPhase;
  private int windX;
  private int windY;
  private int windCounter;
  /**
   * True while the batsmen are running between the creases.
   */
  private boolean pendingShot;
  private int runs;
  private int closestFielder;
  private long lastFieldTime;
  private long animStart;
  private int animFrame;
  /**
   * Field players use position order [across, along], which is the reverse of the trajectory
   * arrays.
   */
  private Player fielders[];
  private Player stumps[];
  private Player batterPlayers[];
  private Image fielderSheet;
  private Image batterSheet;
  private int arrowDir;
  private boolean ready;
  private long flashStart;
  /**
   * A bonus ball gives the batting side an extra run and is not counted in ballsBowled.
   */
  private boolean isBonus;
  private int lastPhase;
  private long nextBallTime;
  /**
   * Set when the ball lies within 200 units of the lane to the left or right, so a swing in that
   * neighbouring lane also counts.
   */
  private boolean leftTol;
  private boolean rightTol;
  private Font font;
  private Sprite wicketSprite;
  private Image wicketImage, listImage, meterImage, fieldTile, fieldMessImage, pitchImage, batsImage, 
  				pitchMiniImage, backgroundImage, logoImage;	
  private Image catcherImage;
  private Sprite bowlerSprite;
  private boolean redraw;
  private boolean needsRepaint;
  private GameSession session;
  /**
   * Delivery accuracy from 0 to 100, taken from the release height. It feeds the ball speed, the
   * AI hit and catch chances and the shot power.
   */
  private int aimOffset;
  private int shotDistance;
  public boolean finished;
  boolean retry;
  private long lastFrameTime;
  private int frameDelta;
  /**
   * Decided per delivery: if true, a ball passing the striker near the middle of the pitch counts
   * as caught behind.
   */
  private boolean catchable;
  private boolean exitRequested;
  private boolean exitReady;

  /**
   * Sets the starting values only. Images and sprites are loaded later by init, and tick and paint
   * do nothing until init sets ready.
   */
  public WicketGame(App app)
  {
  	needsRepaint = true;
    message = "";
    phase = -1;
    targetY = 0;
    shotStage = 0;
    ballSavedPos = new int[3];
    ballSavedPos[0] = ballSavedPos[1] = ballSavedPos[2] = 0;
    swingTime = 0L;
    inputPending = false;
    panelTime = 0L;
    introTicks = 0;
    // Catcher column, centred five pixels left of the screen middle. In state 2, tick pans it
    // within 20 px of the centre.
    pitchOffsetX = GameData.screenWidth / 2 - 5;
    fieldOffsets = new int[4][2];
    selectedSlot = 1;
    windCounter = 1000;
    pendingShot = false;
    runs = 0;
    closestFielder = 0;
    animStart = 0L;
    animFrame = 0;
    ready = false;
    flashStart = 0L;
    isBonus = false;
    lastPhase = 0;
    nextBallTime = 0L;
    leftTol = false;
    rightTol = false;
    aimOffset = 0;
    shotDistance = 0;
    finished = false;
    retry = false;
    lastFrameTime = 0L;
    frameDelta = 0;
    catchable = false;
    exitRequested = false;
    exitReady = false;
    
  	this.app = app;
  	session = this.app.gameState;
  	
  	Random r = new Random(System.currentTimeMillis());
  	for(int i = 0; i < fieldOffsets.length; i++) {
  		// Math.abs of the remainder keeps offsets in 0..139 and 0..159 even when nextInt is
  		// negative.
  		fieldOffsets[i][0] = Math.abs(r.nextInt() % 140);
  		fieldOffsets[i][1] = Math.abs(r.nextInt() % 160);
  	}
  	
	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  }

  /**
   * Loads the team sprites first and then the shared images, pausing 20 ms between loads and
   * yielding while the canvas is paused. An exception ends the rest of its try block without
   * notice. The two blocks are separate, so the field images can still load when a pitch image
   * fails.
   */
  public final void init()
  {
		loadTeamSprites();
	  try {
	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
		  
  		backgroundImage = Image.createImage("/Res/pg.png");
  
	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
  
		  wicketSprite = new Sprite();
		  wicketSprite.setup(Sprite.loadImage("wicket"), GameData.wicketFrames);
		  wicketSprite.duration = 600;
		  // Centres the wicket sprite and puts its bottom edge at y 36.
		  wicketSprite.setPosition(GameData.screenWidth / 2 - (wicketSprite.getWidth() / 2), 36 - wicketSprite.getHeight());
		  wicketImage = Image.createImage("/Res/wicket2.png");
	      
	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
		  
		  listImage = Image.createImage("/Res/lista.png");
		  meterImage = Image.createImage("/Res/metr.png");
	      
	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
		  
		  batsImage = Image.createImage("/Res/gamebats.png");
	      
	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
	
	  } catch (Exception e) { }
	  
	  try {
		fieldTile = Image.createImage("/Res/field.png");
		fieldMessImage = Image.createImage("/Res/fieldmess.png");

	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
		  
		pitchImage = Image.createImage("/Res/pitch.png");
		pitchMiniImage = Image.createImage("/Res/pitchs.png");
		logoImage = Sprite.loadImage("logop");

	      if (GameCanvas.isPaused())
	        Thread.yield();
	      
          try {
			  Thread.sleep(20);
		  } catch (Exception e) { }
	} catch (Exception e) { }
	
    // resetGame uses the bowler and batter sprites, so loadTeamSprites must have run before it. It
    // ends by entering bowling state 4.
    resetGame();

    stateStartTime = System.currentTimeMillis();
    setState(4);
    ready = true;
  }

  /**
   * Rebuilds the batter, bowler and catcher graphics in the colours of the current innings. It is
   * called again in onKey when the second innings begins, so the sides swap colours.
   */
  private void loadTeamSprites()
  {
	  System.gc();
	  batterSprite = null;
	  bowlerSprite = null;
	  catcherImage = null;
	        if (GameCanvas.isPaused())
	          Thread.yield();
	        
	        try {
				  Thread.sleep(20);
			  } catch (Exception e) { }

	  try {
	    String colorBuffer = "";
	    String colorBall = "";
        new StringBuffer().append("innerInitTeams-2:").append(session).toString();
	    
	    // In innings 0 the first team bats and the second bowls. In later innings the roles are
	    // reversed.
	    if(session.inningsIndex == 0) {
	    	colorBuffer = GameData.teamColors[session.teamIndex[0]];
	    	colorBall = GameData.teamColors[session.teamIndex[1]];
	    } else {
	    	colorBuffer = GameData.teamColors[session.teamIndex[1]];
	    	colorBall = GameData.teamColors[session.teamIndex[0]];
	    }

	    new StringBuffer().append("nameColor:").append(colorBuffer).append("nameColorBaler").toString();

	    // batter
	    batterSprite = new Sprite();
	    
	    // A colour name selects a palette file: 54 bytes for the batter, 60 for the bowler and 96
	    // for the catcher. The imageLoader recolours the base image with it. A null colour uses
	    // the plain images.
	    if(colorBuffer != null) {
		    InputStream raw = getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(colorBuffer).append(".plt").toString());
		    byte[] palette = new byte[54];
		    raw.read(palette, 0, 54);
		    raw.close();
		    Image im = Utils.imageLoader.createImage("butterfull", 0, palette);
		    batterSprite.setup(im, GameData.shotFrames2);
	    } else {
		    batterSprite.setup(Sprite.loadImage("butterfull"), GameData.shotFrames2);
	    }
	        if (GameCanvas.isPaused())
	          Thread.yield();
	        
	        try {
				  Thread.sleep(20);
			  } catch (Exception e) { }
	    
	    // bowler and catcher
	    bowlerSprite = new Sprite();
	    if(colorBall != null) {
		    InputStream raw = getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(colorBall).append("b.plt").toString());
		    byte[] palette = new byte[60];
		    raw.read(palette, 0, 60);
		    raw.close();
		    Image im = Utils.imageLoader.createImage("baller", 0, palette);
		    bowlerSprite.setup(im, GameData.bowlerRunFrames);
		    
		    
		    InputStream rawC = getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(colorBall).append("cat.plt").toString());
		    byte[] paletteC = new byte[96];
		    rawC.read(paletteC, 0, 96);
		    rawC.close();
		    catcherImage = Utils.imageLoader.createImage("catcher", 0, paletteC);
	    } else {
		    bowlerSprite.setup(Sprite.loadImage("baller"), GameData.bowlerRunFrames);
		    catcherImage = Image.createImage("/Res/catcher.png");
	    }

	        if (GameCanvas.isPaused())
	          Thread.yield();
	        
	        try {
				  Thread.sleep(20);
			  } catch (Exception e) { }
	    
	    // set animation parameters
	    batterSprite.duration = 1749;
	    // Bottom of the batter at y 42. drawScene draws the batter's shadow at the same line.
	    batterSprite.setPosition(GameData.batterX, 42 - batterSprite.getHeight());

	    bowlerSprite.duration = 600;
	    bowlerSprite.looping = true;
	    bowlerSprite.visible = false;
	    // The run-up starts at y 132. drawBowler, drawMeters and the release checks all measure
	    // from this point.
	    bowlerSprite.setPosition(GameData.bowlerX, 132);
	    bowlerSprite.anchor = 36;
	  } catch (Exception e) { }    
	  System.gc();
  }

  /**
   * Entering -2 or 2 marks a bonus ball and shows its banner at once. isBonus is set before
   * showMessage runs, so this ball is not added to ballsBowled.
   */
  private void setPhase(int newPhase)
  {
    phase = newPhase;
    if ((phase == -2) || (phase == 2)) {
      lastPhase = phase;
      isBonus = true;
      showMessage(Strings.text[65], false);
    }
  }

  	/**
  	 * Input is ignored until init finishes, and also while needsRepaint is set, which lasts until
  	 * paint has drawn the new state. A key press therefore cannot act on a screen that has not
  	 * been shown yet.
  	 */
  	public final void onKey(int key) {
		if (!ready)
			return;
		if (needsRepaint)
			return;
		if ((key == 106) || (key == 108)) {
			if (state != 3) {
				quit();
			}
		}
		switch (state) {
		case 1: // result message is shown
			switch (key) {
			case 105:
			case 107:
				// A bonus ball is bowled again straight from the delivery step: phase 3 skips
				// target choice and run-up, and tick then forces full accuracy.
				if (isBonus) {
					setPhase(3);
					setState(4);
					message = "";
				} else {
					resetGame();
				}
				// Restarting at zero makes tick begin the banner slide again from its first tick.
				introTicks = 0;
				break;
			}
			break;
		case 2: // game is in progress
			// check if this is our innings
			// if it isn't, then IGNORE any input
			if (!(session.isCurrentInnings()) || 
				(shotStage != 0)) {
				break;
			}

			// user is operating the actual batsman - start swing action
			switch (key) {
			case 101:
				startShot(1);
				shotStage = 1;
				break;
			case 102:
				startShot(3);
				shotStage = 1;
				break;
			case 103:
				startShot(2);
				shotStage = 1;
				break;
			}
			break;
		case 3:
			switch (key) {
			case 105:
				// After the second innings the summary leads out of the screen. After the first,
				// the canvas is paused while the sprites are reloaded for the swapped sides.
				if (app.gameState.inningsIndex == 1) {
				  // second innings done, ready to show summary
					app.gameState.inningsIndex = 2;
					setState(5);
					app.gameState.collectGarbage();
					requestExit(2);
				} else if (app.gameState.inningsIndex == 0) {
					// first innings done, set up the second one
					app.gameState.inningsIndex = 1;
					GameCanvas.setPaused(true);
					setState(5);
					app.gameState.collectGarbage();
					loadTeamSprites();
					resetGame();
					GameCanvas.setPaused(false);
				}
			}
			break;
		case 4: // bowling
			// check if this is our innings
			// if it is, then IGNORE any input
			if ((session.isCurrentInnings())) {
				return;
			}

			// user is bowling - choose the target and release the ball
			switch (phase) {
			case -1:
				switch (key) {
				case 101:
					// Moving left is refused in the first column and moving right in the last.
					// Moving up or down switches between row 0 and row 1. Example: slot 4 goes
					// left to 3 and then stays at 3, and goes up from 4 to 1.
					if (selectedSlot % 3 != 0) {
						selectedSlot--;
					}
					break;
				case 102:
					if ((selectedSlot + 1) % 3 != 0) {
						selectedSlot++;
					}
					break;
				case 103:
					if (selectedSlot / 3 == 1) {
						selectedSlot -= 3;
					}
					break;
				case 104:
					if (selectedSlot / 3 == 0) {
						selectedSlot += 3;
					}
					break;
				case 53:
				case 107:
					setPhase(0);
					break;
				}
				break;
			case 1:
				switch (key) {
				case 53:
				case 107:
					// Release height is the bowler's y minus 6, checked against the band 102..114.
					// Below 102 is too late, above 114 is too early. Both make a bonus ball;
					// inside the band the delivery starts.
					int posArr[] = bowlerSprite.getPosition();
					posArr[1] -= 6;
					if (posArr[1] > 102 + 12) {
						setPhase(-2);
					} else if (posArr[1] < 102) {
						setPhase(2);
					} else {
						setPhase(3);
					}
					break;
				}
			}
			break;
		case 10: // result banner over the field
			switch (key) {
			case 105:
			case 107:
				introTicks = 0;
				resetGame();
				break;
			}
			break;
		case 20: // running between the wickets
			switch (key) {
			case 107:
				// When the player bats, the key starts a run. When the player fields, it makes the
				// fielder holding the ball (mode 0 or more) throw it.
				if (session.isCurrentInnings()) {
					pendingShot = true;
					return;
				}
				if (ball.mode > -1) {
					throwBall();
				}
				return;
			}
			break;
		}
	}

  public final void onKeyRelease(int key) {
	
  }

  /**
   * Draws the bowler over a shadow bar. During the run-up the position comes from elapsed time: x
   * moves one step per bowlerStep ms, and y starts at 138 and falls by one per 37 ms. After 740
   * ms, y = 132 - 20 + 6 = 118.
   */
  private void drawBowler(Graphics g)
  {
    if (!bowlerSprite.visible)
      return;
    if ((state == 4) && (phase == 1)) {
      int timeDiff = (int)(System.currentTimeMillis() - stateStartTime);
      bowlerSprite.setPosition(GameData.bowlerX + timeDiff / GameData.bowlerStep, 132 - timeDiff / 37 + 6);
    }
    int positions[] = bowlerSprite.getPosition();

    g.setColor(8816262);
    if ((phase == 4))
      g.fillRect(positions[0] + 14, positions[1] - 5, 20, 5);
    else {
      g.fillRect(positions[0], positions[1] - 5, 20, 5);
    }
    // On the pitch banner the bowler is drawn at a fixed frame, so the pose stops moving.
    if (state == 1)
      bowlerSprite.paint(g, bowlerSprite.getFrame());
    else
      bowlerSprite.paint(g, spriteTime);
  }

  /**
   * Slides the bats image and the message to the right by a fraction of the screen width. The
   * fraction is GameData.ease(introTicks) in parts of 10000, and introTicks is advanced by tick.
   */
  private void drawBanner(Graphics g) {
    g.drawImage(batsImage, 20 + (GameData.screenWidth - 20) * GameData.ease(introTicks) / 10000, GameData.screenHeight / 2, 6);
	g.setColor(0xffffff);
    ListScreen.drawOutlinedText(g, message, false, GameData.screenWidth / 2 + (GameData.screenWidth - 20) * GameData.ease(introTicks) / 10000, GameData.screenHeight / 2 - g.getFont().getHeight() / 2, 17, 0xffffff, 0x000000);
  }

  /**
   * Draws a blinking arrow toward the lane the ball will reach. It appears only when the player
   * bats and settings[2] is 1.
   */
  private void drawAimArrow(Graphics g) {
    if (!(session.isCurrentInnings()) || app.settings[2] != 1)
    	return;

    int left = GameData.arrowX;
    int top = GameData.arrowY;

    g.setColor(16776960);
    
    int timePhase = 0;
    // A 1400 ms cycle split into 14 steps. Steps 0..7 are used as they are. Later steps fold to 7
    // - step/2, so 8 gives 3 and 13 gives 1: the arrow moves out by seven pixels, jumps back and
    // slides home.
    timePhase = (int)((System.currentTimeMillis() - flashStart) % 1400L) * 14 / 1400;
    
    if (timePhase > 7)
    	timePhase = 7 - timePhase % 14 / 2;

    switch (arrowDir)
    {
    case 0:
      g.fillTriangle(left + 16 - timePhase, top - 18, left - timePhase, top - 9, left + 16 - timePhase, top);

      break;
    case 1:
      g.fillTriangle(left, top + timePhase, left + 16, top + timePhase, left + 8, top - 18 + timePhase);

      break;
    case 2:
      g.fillTriangle(left + timePhase, top - 18, left + 16 + timePhase, top - 9, left + timePhase, top);
    }
  }

  /**
   * Puts the pitch inset in a corner that depends on the ball's direction. For gear in (0,90] it
   * goes bottom-left, (90,180] bottom-right, (180,270] top-right, and top-left otherwise. Both
   * batsmen are drawn on it in proportion to how far they have run.
   */
  public final void drawMiniMap(Graphics g) {
    int startX = 3;
    int startY = 3;
    int imW = pitchMiniImage.getWidth();
    int imH = pitchMiniImage.getHeight();
    
    if((ball.gear > 0) && (ball.gear <= 90)) {
    	startX = 3;
    	startY = GameData.viewHeight - imH - 3;
    } else {
    	if((ball.gear > 90) && (ball.gear <= 180)) {
	    	startX = GameData.screenWidth - imW - 3;
	    	startY = GameData.viewHeight - imH - 3;
	    } else if((ball.gear > 180) && (ball.gear <= 270)) {
	    	startX = GameData.screenWidth - imW - 3;
	    	startY = 3;
	    }
	}
    
    g.setColor(0xffffff);
    g.drawRect(startX - 1, startY - 1, imW + 1, imH + 1);
    
	g.drawImage(pitchMiniImage, startX, startY, Graphics.TOP | Graphics.LEFT);
	// Subtracting -2 adds 2. Example: a batsman halfway along the pitch with imH 40 is drawn 2 +
	// 18 px below the inset's top.
	batterPlayers[0].drawBall(g, false, startX + imW - 6, startY - -2 + ((batterPlayers[0].position[1] - GameData.creasePos[1]) * (imH - 4) / GameData.pitchSize[1]), animFrame);
	batterPlayers[1].drawBall(g, false, startX, startY - -2 + ((batterPlayers[1].position[1] - GameData.creasePos[1]) * (imH - 4) / GameData.pitchSize[1]), animFrame);
  }

  /**
   * Sets the soft keys and any setup for the new state, then stores the state. In case 4 an ended
   * game returns early: checkGameEnd has already moved the screen to state 3.
   */
  public final void setState(int newState) {
	new StringBuffer().append("changeState:").append(newState).toString();
    switch (newState)
    {
    case 1:
    	app.canvas.setSoftKeyLabels(Strings.text[29], Strings.text[28]);
    	break;
    case 2:
    	app.canvas.setSoftKeyLabels(null, Strings.text[28]);
    	flashStart = System.currentTimeMillis();
    	break;
    case 3:
    	releaseResources();
    	app.canvas.setSoftKeyLabels(Strings.text[29], null);
    	break;
    case 4:
    	if (checkGameEnd()) {
    		return; // Game Ended
    	}
    	redraw = true;
    	app.canvas.setSoftKeyLabels(null, Strings.text[28]);
    	break;
    case 5:
    	app.canvas.setSoftKeyLabels(null, null);
    	break;
    case 10:
    	app.canvas.setSoftKeyLabels(Strings.text[29], Strings.text[28]);
    	break;
    case 20:
    	// The field view uses trajectory scale 100. resetGame sets 150 for the pitch view.
    	Trajectory.scale = 100;
    	long tmStart = System.currentTimeMillis();
    	runs = 0;
    	fielders = null;
    	stumps = null;
    	batterPlayers = null;
    	fielderSheet = null;
    	batterSheet = null;

    	// init fielders...
    	// define colors...
        String blC = "", btC = "";
	    if(session.inningsIndex == 0) {
	    	btC = GameData.teamColors[session.teamIndex[0]];
	    	blC = GameData.teamColors[session.teamIndex[1]];
	    } else {
	    	btC = GameData.teamColors[session.teamIndex[1]];
	    	blC = GameData.teamColors[session.teamIndex[0]];
	    }
	    if(btC == null) btC = "";
	    if(blC == null) blC = "";
	    int k = 0;
	    // When both sides would wear the same colour, the bowling colour is replaced by the next
	    // entries of teamColors until it differs.
	    while(btC.equals(blC) && (k < GameData.teamColors.length)) {
	    	blC = GameData.teamColors[k];
	    	k++;
            new StringBuffer().append("Equal colour bouth teams. K:").append(k - 1).append(";  buter = ").append(btC).append(" : baler ").append(blC).toString();
	    }
    	fielderSheet = Sprite.loadImage(new StringBuffer().append("pl").append(blC).toString());
    	batterSheet = Sprite.loadImage(new StringBuffer().append("pl").append(btC).toString());
    	// Batsmen start at the two ends of the pitch, one at creasePos and the other at creasePos
    	// plus pitchSize. Their frames 4 and 0 face opposite ways.
    	batterPlayers = new Player[] { 
    			new Player(GameData.creasePos[0], GameData.creasePos[1], 100, GameData.runnerSpeed[session.getBallLimit()], 0, 1, batterSheet), 
    			new Player(GameData.creasePos[0] + GameData.pitchSize[0], GameData.creasePos[1] + GameData.pitchSize[1], 100, GameData.runnerSpeed[session.getBallLimit()], 0, 1, batterSheet) };
    	batterPlayers[0].frame = 4;
    	batterPlayers[1].frame = 0;
    	runs = 0;
    	closestFielder = 0;

    	fielders = new Player[] { 
    			new Player(75000, 50000, GameData.fielderSpeed[session.getBallLimit()], 35, 1, 0, fielderSheet),
    			new Player(65000, 70000, GameData.fielderSpeed[session.getBallLimit()], 28, 1, 0, fielderSheet),
    			new Player(76000, 90000, GameData.fielderSpeed[session.getBallLimit()], 31, 1, 0, fielderSheet),
    			new Player(45000, 20000, GameData.fielderSpeed[session.getBallLimit()], 25, 1, 0, fielderSheet),
    			new Player(25000, 54000, GameData.fielderSpeed[session.getBallLimit()], 40, 1, 0, fielderSheet),
    			new Player(20000, 72000, GameData.fielderSpeed[session.getBallLimit()], 30, 1, 0, fielderSheet),
    			new Player(49000, 30000, GameData.fielderSpeed[session.getBallLimit()], 29, 1, 0, fielderSheet),
    			new Player(35000, 100000, GameData.fielderSpeed[session.getBallLimit()], 34, 1, 0, fielderSheet),
    			new Player(51000, 98000, GameData.fielderSpeed[session.getBallLimit()], 25, 1, 0, fielderSheet) };
    	stumps = new Player[] {
    			new Player(46000, 65000, GameData.fielderSpeed[session.getBallLimit()], 30, 1, 1, fielderSheet),
    			new Player(45000, 87000, GameData.fielderSpeed[session.getBallLimit()], 30, 1, 1, fielderSheet) };
    	// The positions just given in the constructors are overwritten with field layout 0.
    	applyFieldPositions();

    	// The time spent building players is added to stateStartTime, so the ball's timed flight
    	// does not jump forward by the loading delay.
    	tmStart = System.currentTimeMillis() - tmStart;
    	this.stateStartTime += tmStart;
    	lastFrameTime = System.currentTimeMillis();
    	
    	animStart = System.currentTimeMillis();
    	app.canvas.setSoftKeyLabels(null, Strings.text[28]);
    	break;
    }
    
    this.state = newState;
  }

  /**
   * Draws the view for the current state. In bowling state 4 the full scene is drawn only when
   * redraw is set. Other frames repaint just the rectangle around the bowler.
   */
  public final void paint(Graphics g) {
    if(!ready)
      return;

    g.setFont(font);
    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    switch(state) {
		case 1:
			if(introTicks > 1) {
				drawScene(g, true, true, true);
				drawBowler(g);
				drawBanner(g);
			}
			needsRepaint = false;
			break;

		case 2:
				drawScene(g, true, true, true);
				ball.drawProjectile(g, ball.current[0] - GameData.creasePos[1], ball.current[1], ball.current[2] - GameData.creasePos[0]);
			    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
				drawBowler(g);
			    drawAimArrow(g);
			    session.drawHeader(g);
			break;

		case 3:
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			    session.drawSummary(g);
			    needsRepaint = false;
			break;

		case 4: // bowling
				switch(phase) {
					case -1: // choosing... 
						if (redraw) {
							drawScene(g, true, true, true);
							drawMeters(g, true);
							session.drawHeader(g);
							redraw = false;
						}
						drawTargetGrid(g);
						break;
					case -2:
					case 2:
					case 4:
					case 1:
						if (redraw) {
							drawScene(g, true, true, true);
					  		session.drawHeader(g);
							redraw = false;
						} else {
							int posArr[] = bowlerSprite.getPosition();
							int he = bowlerSprite.getFrameHeight(bowlerSprite.getFrame());
							int wi = bowlerSprite.getFrameWidth(bowlerSprite.getFrame());
							// Clip around the bowler's frame, with 5 extra px for the shadow bar.
							// Only that area of the background is redrawn.
							g.setClip(posArr[0] - 2, posArr[1] - 2 - he, wi + 4, he + 4 + 5);
							drawScene(g, true, false, true);
						}
						g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
						drawBowler(g);
						drawMeters(g, false);
						break;

				}
			break;

		case 10:
		case 20:
				// The camera follows the ball at 500 world units per pixel (×2/1000). Example:
				// ball across position 50000 puts the field origin 100 px left of the screen
				// centre.
				int hX = -ball.current[2] * 2 / 1000 + GameData.screenWidth / 2;
				int hY = ball.current[0] * 2 / 1000 - GameData.fieldSize[1] * 2 / 1000 + GameData.screenHeight / 2;

				drawField(g, hX, hY);

				for(int i = 0; i < fielders.length; i++) {
					int fX = hX + fielders[i].position[0] * 2 / 1000;
					// The along-field coordinate is flipped: it is subtracted from the field
					// length, so it grows upward on screen.
					int fY = hY + GameData.fieldSize[1] * 2 / 1000 - fielders[i].position[1] * 2 / 1000;
					fielders[i].drawBall(g, true, fX, fY, animFrame);
				}
				for(int i = 0; i < stumps.length; i++) {
					int fX = hX + ((stumps[i].position[0] * 2) / 1000);
					int fY = hY + (GameData.fieldSize[1] * 2 / 1000) - ((stumps[i].position[1] * 2) / 1000);
					stumps[i].drawBall(g, true, fX, fY, animFrame);
				}
				for(int i = 0; i < batterPlayers.length; i++) {
					int fX = hX + ((batterPlayers[i].position[0] * 2) / 1000);
					int fY = hY + (GameData.fieldSize[1] * 2 / 1000) - ((batterPlayers[i].position[1] * 2) / 1000);
					batterPlayers[i].drawBall(g, true, fX, fY, animFrame);
				}
			    ball.drawAim(g);
				
				drawMiniMap(g);
				
				if (state == 10) {
					drawBanner(g);
				}
				needsRepaint = false;
			break;
	}

	if(state != 5)
		g.drawImage(listImage, 0, GameData.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
	// exitReady is set only after a paint, so tick tears the screen down only once a frame with
	// the cleared soft keys has been shown.
	if(exitRequested) {
		exitReady = true;
	}
	needsRepaint = false;
  }

  /**
   * Draws the release meter. Its fill height is (138 - bowler y) × 80 / 36, capped at 80. Release
   * y-6 = 114 gives 40 px and a top at 65. Release y-6 = 102 gives 66 px and a top at 39. These
   * match the two red marks at 64 and 38 that frame the valid band.
   */
  private void drawMeters(Graphics g, boolean first) {
    int setPosY = (132 - bowlerSprite.getPosition()[1] + 6) * 80 / 36;

    if (setPosY > 80) {
      setPosY = 80;
    }
    g.setColor(0);
    g.fillRect(4, 25, meterImage.getWidth() * 2, 80);

    g.setColor(16777215);
    g.drawLine(3, 25, 3, 25 + 80);
    g.drawLine(4 + meterImage.getWidth() * 2, 25, 4 + meterImage.getWidth() * 2, 25 + 80);
    g.drawLine(3, 24, meterImage.getWidth() * 2 + 4, 24);
    g.drawLine(4, 105, meterImage.getWidth() * 2 + 4, 105);
    if(first) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		ListScreen.drawOutlinedText(g, Strings.text[26], 
				false, 16, 39 - g.getFont().getHeight() / 2, 20, 0xffffff, 0x000000);
		ListScreen.drawOutlinedText(g, Strings.text[25], 
				false, 16, 65 - g.getFont().getHeight() / 2, 20, 0xffffff, 0x000000);
		g.setFont(font);
    }

    if (phase != -1) {
	      g.setClip(4, 105 - setPosY, meterImage.getWidth() * 2, setPosY);
	        g.drawImage(meterImage, 4, 105, Graphics.BOTTOM | Graphics.LEFT);
	        g.drawImage(meterImage, 4 + meterImage.getWidth(), 105, Graphics.BOTTOM | Graphics.LEFT);
	      g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    g.drawLine(3, 25, meterImage.getWidth() * 2 + 4, 25);
    g.drawLine(4, 104, meterImage.getWidth() * 2 + 4, 104);

    g.setColor(255, 0, 0);
    g.fillRect(4, 64, meterImage.getWidth() * 2, 2);
    g.fillRect(4, 38, meterImage.getWidth() * 2, 2);
  }

  /**
   * Builds 4 × 3 grid vertices in perspective. Row i lies at y 46 + 6i, and each row above is
   * inset 2 px more. Row 2 has vertices gridX + 16j, row 0 has gridX + 4 + 14j.
   */
  private void drawTargetGrid(Graphics g) {
    int coordA[][][] = new int[2][4][3];
    int shift = 0;

    for (int i = 2; i >= 0; i--) {
      for (int j = 0; j < 4; j++) {
        coordA[0][j][i] = GameData.gridX + shift + j * ((50 - 2 * shift) / 3);
        coordA[1][j][i] = 46 + i * 6;
      }
      shift += 2;
    }

    g.setColor(16776960);

    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        g.drawLine(coordA[0][i][j], coordA[1][i][j], coordA[0][i][j + 1], coordA[1][i][j + 1]);
      }

    }

    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        g.drawLine(coordA[0][j][i], coordA[1][j][i], coordA[0][(j + 1)][i], coordA[1][(j + 1)][i]);
      }

    }

    // flashPhase grows by 20 each paint. An even 256-block ramps the red up and an odd block ramps
    // it down, so the selected cell pulses.
    if (flashPhase / 256 % 2 == 0)
      g.setColor(Math.abs(flashPhase % 256), 0, 0);
    else {
      g.setColor(255 - Math.abs(flashPhase % 256), 0, 0);
    }
    flashPhase += 20;

    // Outlines the chosen cell: column selectedSlot % 3 between vertex columns c and c+1, row
    // selectedSlot / 3 between vertex rows r and r+1.
    g.drawLine(coordA[0][(selectedSlot % 3)][(selectedSlot / 3)], coordA[1][(selectedSlot % 3)][(selectedSlot / 3)], coordA[0][(selectedSlot % 3 + 1)][(selectedSlot / 3)], coordA[1][(selectedSlot % 3 + 1)][(selectedSlot / 3)]);

    g.drawLine(coordA[0][(selectedSlot % 3)][(selectedSlot / 3 + 1)], coordA[1][(selectedSlot % 3)][(selectedSlot / 3 + 1)], coordA[0][(selectedSlot % 3 + 1)][(selectedSlot / 3 + 1)], coordA[1][(selectedSlot % 3 + 1)][(selectedSlot / 3 + 1)]);

    g.drawLine(coordA[0][(selectedSlot % 3)][(selectedSlot / 3)], coordA[1][(selectedSlot % 3)][(selectedSlot / 3)], coordA[0][(selectedSlot % 3)][(selectedSlot / 3 + 1)], coordA[1][(selectedSlot % 3)][(selectedSlot / 3 + 1)]);

    g.drawLine(coordA[0][(selectedSlot % 3 + 1)][(selectedSlot / 3)], coordA[1][(selectedSlot % 3 + 1)][(selectedSlot / 3)], coordA[0][(selectedSlot % 3 + 1)][(selectedSlot / 3 + 1)], coordA[1][(selectedSlot % 3 + 1)][(selectedSlot / 3 + 1)]);
  }

  /**
   * Clears the last delivery and builds new trajectories: ball at the bowler's end and bowlerPos
   * as the pitching target near the striker. It then enters state 4, which may end the innings
   * instead.
   */
  private void resetGame()
  {
    inputPending = false;
    message = "";
    pendingShot = false;
    runs = 0;
    bowlerSprite.visible = false;
    Trajectory.scale = 150;

    bowlerSprite.setPosition(GameData.bowlerX, 138);
    shotStage = 0;
    isBonus = false;
    phase = -1;
    swingTime = 0L;
    batterSprite.reset();
    batterSprite.zone = 0;

    ball = null;
    bowlerPos = null;
    	ball = new Trajectory(GameData.creasePos[1], 2000, GameData.creasePos[0] + 1200, 130, 2, 83);
    	bowlerPos = new Trajectory(GameData.strikerPos[1] - 1000, 5000, GameData.strikerPos[0], 0, 0, 0);

    ballSavedPos[0] = 0;
    ballSavedPos[1] = 0;
    ballSavedPos[2] = 0;
    pitchOffsetX = GameData.screenWidth / 2 - 5;

    stateStartTime = System.currentTimeMillis();
    spriteTime = 0L;
    
    setState(4);
  }

  /**
   * The flags choose layers: background, then catcher, wicket and batter, then the front wicket
   * image. Callers turn layers off to redraw only part of the scene.
   */
  private void drawScene(Graphics g, boolean flag, boolean flag2, boolean flag3)
  {
    if (flag) {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    if (flag2) {
      g.setColor(8816262);
      g.fillRect(pitchOffsetX - 10, 11 + catcherImage.getHeight() - 4 - 3, 20, 8);

      g.drawImage(catcherImage, pitchOffsetX, 11, Graphics.HCENTER | Graphics.TOP);

      // The wicket sprite animates only while a result banner is up after the ball reached it.
      // Otherwise it is drawn at time 0.
      if ((state == 1) && (inputPending)) {
        wicketSprite.paint(g, panelTime);
      } else {
	        wicketSprite.paint(g, 0);
      }
      g.setColor(8816262);
      g.fillRect(GameData.batterX + batterSprite.getWidth() / 2 - 10, 42 - 5, 20, 5);

      // Once a swing has started the batter is drawn at swingTime. Otherwise the current time is
      // passed.
      batterSprite.paint(g, swingTime == 0L ? System.currentTimeMillis() : swingTime);
    }

    if (flag3)
        g.drawImage(wicketImage, GameData.screenWidth / 2, 114, Graphics.BOTTOM | Graphics.HCENTER);
  }

  /**
   * Turns the gap between the release point and the pitching target into the ball's heading (gear)
   * and elevation (angle). Both are first computed as sines × 10000 and then turned into whole
   * degrees with sinTable.
   */
  private void aimBall()
  {
    int i = GameData.sqrt((long)((bowlerPos.base[0] - ball.base[0]) * (bowlerPos.base[0] - ball.base[0]) + (bowlerPos.base[2] - ball.base[2]) * (bowlerPos.base[2] - ball.base[2])));

    ball.gear = (10000 * (bowlerPos.base[0] - ball.base[0]) / i);

    int span = GameData.sqrt((long)((bowlerPos.base[0] - ball.base[0]) * (bowlerPos.base[0] - ball.base[0]) + ball.base[1] * ball.base[1]));

    ball.angle = (10000 * ball.base[1] / span);

    // turn the sine values into degrees
    for (int j = 1; j < GameData.sinTable.length; j++) {
      // Picks the index j where the sine falls between entries j-1 and j, or equals entry j.
      if ((ball.gear > GameData.sinTable[(j - 1)]) && (ball.gear < GameData.sinTable[j])) {
        ball.gear = j;
      }

      if ((ball.angle > GameData.sinTable[(j - 1)]) && (ball.angle < GameData.sinTable[j])) {
        ball.angle = j;
      }

      if (ball.gear == GameData.sinTable[j]) {
        ball.gear = j;
      }
      if (ball.angle == GameData.sinTable[j]) {
        ball.angle = j;
      }

    }

    int j = 7;

    if (bowlerPos.base[2] < ball.base[2]) {
      // A target on the other side mirrors the heading to 180 minus the angle.
      ball.gear = (180 - ball.gear);
    }

    // Speed adds a small extra descent. Speed 120 gives j 5 and 150 gives 3. 90..100 gives 9. 70
    // gives 10 and 80 gives 8. Speed 90 ends at 6, because the last test overrides 9. All other
    // speeds keep 7.
    if (ball.speed >= 120) {
      j = 4 + (100 - 200 * (ball.speed - 120) / 30) / 100;
    }
    if ((ball.speed >= 90) && (ball.speed <= 100)) {
      j = 9;
    }
    if ((ball.speed >= 70) && (ball.speed <= 90)) {
      j = 9 + (100 - 400 * (ball.speed - 70) / 20) / 100;
    }
    // Stores the elevation as 360 - angle + j, so it points downward. It wraps to j - angle when
    // that value would reach 360.
    if (360 - ball.angle + j >= 360)
      ball.angle = (-ball.angle + j);
    else {
      ball.angle = (360 - ball.angle + j);
    }
    stateStartTime = System.currentTimeMillis();
    if (app.settings[1] == 1)
    	SoundPlayer.play2(1);
  }

  /**
   * Starts a swing in lane 1, 2 or 3, each with its own frames and duration. A player cannot swing
   * twice. For the AI, swingTime is the planned nextBallTime, so the ball is brought to that
   * moment.
   */
  private void startShot(int zone)
  {
    if ((batterSprite.zone != 0) && (session.isCurrentInnings())) return;
    
    if (session.isCurrentInnings()) {
    	swingTime = System.currentTimeMillis();
    }

    batterSprite.zone = zone;
    if (zone == 1) {
      batterSprite.setFrames(GameData.shotFrames1);
      batterSprite.duration = 1500;
    }

    if (zone == 2) {
      batterSprite.setFrames(GameData.shotFrames2);
      batterSprite.duration = 1749;
    }
    if (zone == 3) {
      batterSprite.setFrames(GameData.shotFrames3);
      batterSprite.duration = 1875;
    }

    ball.update((int)(swingTime - stateStartTime));

    if (!session.isCurrentInnings()) {
      ballSavedPos[0] = ball.current[0];
    }
  				// A ball below the ground at swing time is lifted by a random 100..300 units.
  				ball.current[1] = (ball.current[1] < 0 ? ball.current[1] + GameData.random(100, 300) : ball.current[1]);
    

    if (session.isCurrentInnings()) {
      ballSavedPos[1] = ball.current[1];
      ballSavedPos[2] = ball.current[2];
    }
  }

  /**
   * A delivery is dead when the ball has stopped, or has passed the far crease before any shot was
   * struck (shotStage 0 or 1). A bonus ball then gives one run instead of the plain dead-ball
   * message.
   */
  private boolean isBallDead() {
    boolean flag = false;
    if (ball.speed == 0) {
      flag = true;
    }
				if (ball.current[0] > GameData.creasePos[1] + GameData.pitchSize[1]) {
					if ((shotStage == 1) || (shotStage == 0)) {
						flag = true;
					}
				}
    if (flag) {
      if (!isBonus) {
        showMessage(Strings.text[66], false);
      } else {
        showMessage(new StringBuffer().append("1 ").append(Strings.text[67]).toString(), false);
        // The extra run goes into startRuns and runs alike.
        session.startRuns[session.inningsIndex] += 1;
        session.runs[session.inningsIndex] += 1;
        isBonus = false;
      }

      return true;
    }
    return false;
  }

  /**
   * Moves the delivered or struck ball. When it goes below ground it bounces: a hit ball keeps two
   * thirds of its new angle, a delivery adds 20. Speed loses a third each bounce: 60, 40, 27, 18,
   * 12, 8, 6, 4, then 0.
   */
  private void updateBall()
  {
    if (ball.current[1] < 0) {
      ball.angle = ball.angleAt((int)(System.currentTimeMillis() - stateStartTime));

				if ((shotStage == 2) || (shotStage == 3)) {
					ball.angle = (ball.angle - ball.angle / 3);
				}
				else {
					ball.angle = (ball.angle + 20);
				}

      ball.speed -= ball.speed / 3;

      if (ball.speed < 5) {
        ball.speed = 0;
      }
      // active marks a ball that has bounced. It decides four or six at the boundary and whether a
      // fielded ball is a catch.
      ball.active = true;
      stateStartTime = System.currentTimeMillis();

      // The flight is rebased at the bounce point and its clock restarted, so later update calls
      // measure from the bounce.
      ball.base[0] = ball.current[0];
      ball.base[1] = 0;
      ball.base[2] = ball.current[2];
    }

    ball.update((int)(System.currentTimeMillis() - stateStartTime));
  }

  /**
   * Plans the AI batter's swing start: flight time to the striker minus the time the chosen lane's
   * swing needs to reach its hit frame. The aim then shifts the result: a hit with some random
   * timing error, or a miss 350 ms early or 300 ms late.
   */
  private long computeBallTime() {
    int iArr[] = { bowlerPos.base[2], GameData.strikerPos[1] - 1500 };
    int iArr2[] = ball.base;
    // distanceBetween reads the first array as [across, along] and the second in trajectory order,
    // so the two are given in those orders.
    int distance = distanceBetween(iArr, iArr2);

    ballSavedPos[0] = 0;
    
    int[] checkArr = computeTolerance();
    batterSprite.zone = checkArr[0];                                            
    arrowDir = batterSprite.zone - 1;
    leftTol = (checkArr[1] == 1);
    rightTol = (checkArr[2] == 1);
    
    // It takes `time` milliseconds for the ball to fly.
    long time = distance * 10 / ball.getSpeedKmh() * 150 / 100;

    // time from the start of the swing to the hitting frame
    long timeHit = ((GameData.hitFrames[batterSprite.zone - 1] * batterSprite.duration) / batterSprite.getFrameCount()); 

    // `time` holds the moment the AI starts its swing
    time = time + System.currentTimeMillis() - timeHit;

    new StringBuffer().append("chanceBatsAI:").append(GameData.aiHitChance[session.getBallLimit()] + GameData.aiHitChanceAim[session.getBallLimit()] * (100 - aimOffset) / 100).toString();

    // The hit chance grows with aimOffset. On a hit, there is a small random chance to switch to a
    // neighbouring lane, allowed only when that lane's tolerance flag is set.
    if (GameData.chance(GameData.aiHitChance[session.getBallLimit()] + GameData.aiHitChanceAim[session.getBallLimit()] * (aimOffset) / 100)) {
      time += GameData.random(-GameData.aiTimingError[session.getBallLimit()], GameData.aiTimingError[session.getBallLimit()]);
      if (GameData.random(0, 2) == 0) {
        if (GameData.random(0, 5) == 0) {
          if (leftTol) {
            batterSprite.zone -= 1;
          }
        }
      }
      else if (GameData.random(0, 5) == 0) {
        if (rightTol) {
          batterSprite.zone += 1;
        }
      }

      ballHit = true;
    } else {
      ballHit = false;
      if (GameData.random(0, 2) == 0) {
        time -= 350L;
      } else {
        time += 300L;
      }
    }
    return time;
  }

  /**
   * Finds the lane for the target's across position. Lane boundaries are creasePos[0] + 600 + i ×
   * (pitchSize[0] - 1020) / 3. Counting down from 3 keeps the lowest lane whose boundary lies
   * beyond the target. A target past all boundaries keeps lane 1. The two flags mark targets
   * within 200 units of the lane below or the lane above.
   */
  private int[] computeTolerance()
  {
    int tolerance[] = { 1, 0, 0 };

    for (int i = 3; i > 0; i--) {
      if (bowlerPos.base[2] < GameData.creasePos[0] + 600 + i * (GameData.pitchSize[0] - 6 * 170) / 3) {
        tolerance[1] = 0;
        tolerance[2] = 0;
        tolerance[0] = i;
        if (i > 1) {
          if (bowlerPos.base[2] - 200 < GameData.creasePos[0] + 600 + (i - 1) * (GameData.pitchSize[0] - 6 * 170) / 3)
            tolerance[1] = 1;
        }
        if (i < 3) {
          if (bowlerPos.base[2] + 200 >= GameData.creasePos[0] + 600 + i * (GameData.pitchSize[0] - 6 * 170) / 3)
            tolerance[2] = 1;
        }
      }
    }
    new StringBuffer().append("leftTol:").append(tolerance[1]).toString();
    new StringBuffer().append("rightTol:").append(tolerance[2]).toString();
    
    return tolerance;
  }

	/**
	 * The innings ends when its balls reach the limit, on ten wickets, when retry is set, or once
	 * the second side's runs pass the first side's.
	 */
	private boolean checkGameEnd() {
		if ((session.ballsBowled[session.inningsIndex] >= (session.getMaxBalls())) || 
				(session.wickets[session.inningsIndex] >= 10) || 
				(retry) || 
				(session.runs[1] > session.runs[0])) {
			retry = false;
			needsRepaint = true;
			setState(3);
			return true;
		}
		return false;
	}

	/**
	 * Tiles the grass from the camera origin and draws the patches, the pitch at the field centre,
	 * the logo at a quarter width and the boundary ellipse. The clip is left inset by a pixel for
	 * the players drawn after it.
	 */
	private void drawField(Graphics g, int hX, int hY) {
		for (int i = hX - (GameData.screenWidth / 2); i < GameData.screenWidth + fieldTile.getWidth(); i += fieldTile.getWidth()) {
			for (int j = hY - (GameData.screenHeight / 2); j < GameData.screenHeight + fieldTile.getHeight(); j += fieldTile.getHeight()) {
				g.drawImage(fieldTile, i, j, Graphics.TOP | Graphics.LEFT);
			}
		}
		for (int i = 0; i < fieldOffsets.length; i++) {
			g.drawImage(fieldMessImage, hX + fieldOffsets[i][0], hY + fieldOffsets[i][1], Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(pitchImage, hX + GameData.fieldSize[0] * 2 / 2000 + 0, hY + GameData.fieldSize[1] * 2 / 2000 - 1, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(logoImage, hX + GameData.fieldSize[0] * 2 / 4000, hY + GameData.fieldSize[1] * 2 / 2000, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.setClip(1, 1, GameData.screenWidth - 2, GameData.screenHeight - 2);
		g.drawArc(hX, hY, GameData.fieldSize[0] * 2 / 1000, GameData.fieldSize[1] * 2 / 1000, 0, 360);
	}

  /**
   * Sets savedTally to 0 first, so the fielders always take layout 0 of fieldPositions.
   */
  public final void applyFieldPositions() {
    app.savedTally = 0;
    for(int i = 0; i < fielders.length; i++) {
      fielders[i].position[0] = GameData.fieldPositions[app.savedTally][i][0];
      fielders[i].position[1] = GameData.fieldPositions[app.savedTally][i][1];
    }
  }

  /**
   * Field-view version of updateBall. It does nothing once the ball has stopped and always keeps
   * two thirds of the bounce angle.
   */
  private void updateIdleBall()
  {
		if (ball.speed == 0) {
			return;
		}
		if (ball.current[1] < 0) {
			ball.angle = ball.angleAt((int)(System.currentTimeMillis() - stateStartTime));
			ball.angle = (ball.angle - ball.angle / 3);

			ball.speed = (ball.speed - ball.speed / 3);
			if (ball.speed < 5) {
				ball.speed = 0;
			}
			ball.active = true;

			stateStartTime = System.currentTimeMillis();
			
			ball.base[0] = ball.current[0];
			ball.base[1] = 0;
			ball.base[2] = ball.current[2];
		}
		ball.update((int)(System.currentTimeMillis() - stateStartTime));
  }

  /**
   * Sends the ball from the fielder holding it to the stumps at the nearer end, marking those
   * stumps with spin -1 so checkWicketHit finds them. It does nothing while mode is -2.
   */
  private void throwBall()
  {
    if ((ball.mode == -2)) {
      return;
    }
    int posArray[] = {0, 0};

    // throw to the nearer wicket
    if (ball.current[0] < GameData.fieldSize[1] / 2) {
      posArray[0] = stumps[0].position[0];
      posArray[1] = stumps[0].position[1];
      stumps[0].spin = -1;
      stumps[0].frame = 0;
    } else {
      posArray[0] = stumps[1].position[0];
      posArray[1] = stumps[1].position[1];
      stumps[1].frame = 4;
      stumps[1].spin = -1;
    }
    int firstPos = ball.current[2] - posArray[0];
    int secondPos = ball.current[0] - posArray[1];
    int tmp = distanceBetween(posArray, ball.current);

    // The throw direction as a sine × 10000, matched to the nearest sinTable index. The signs of
    // the two offsets then give the quadrant of the heading.
    int visor = Math.abs(firstPos) * 10000 / tmp;

    int i = 0;

    for (i = 0; (i < GameData.sinTable.length) && (GameData.sinTable[i] < visor); i++);
    if ((i > 0) && (i < 91)) {
      if (GameData.sinTable[i] - visor > visor - GameData.sinTable[(i - 1)])
        i--;
    }
    int tmpAngle = 0;
    if (firstPos < 0) {
      if (secondPos < 0)
        tmpAngle = 90 - i;
      else
        tmpAngle = 270 + i;
    }
    else if (secondPos < 0)
      tmpAngle = 90 + i;
    else {
      tmpAngle = 270 - i;
    }

    ball.gear = tmpAngle;

    // Lob height grows with distance and is capped at 45. Example: 60000 units gives 22 degrees.
    ball.angle = (45 * tmp / 120000);

    if (ball.angle > 45) {
      ball.angle = 45;
    }
    shotDistance = tmp;
    // Throw speed is the holder's diameter value. Mode -1 marks the ball as thrown.
    ball.speed = fielders[ball.mode].diameter;
    ball.mode = -1;
    stateStartTime = System.currentTimeMillis();

    if (app.settings[1] == 1) {
      SoundPlayer.play2(1);
    }
   }

  /**
   * Planar distance from [across, along] to a trajectory point [along, height, across], ignoring
   * height. It uses long because squared field distances such as 100000² exceed int.
   */
  private int distanceBetween(int firstArr[], int secondArr[]) {
    long a[] = { 0, 0 };
    long b[] = { 0, 0, 0 };

    a[0] = firstArr[0];
    a[1] = firstArr[1];

    b[0] = secondArr[0];
    b[2] = secondArr[2];

    long tmp = GameData.sqrt((a[0] - b[2]) * (a[0] - b[2]) + (a[1] - b[0]) * (a[1] - b[0]));

    return (int)tmp;
  }

  /**
   * The ball crosses the boundary when the sum of its distances to the boundaryA and boundaryB
   * points exceeds the sum of their along values. A bounced ball scores four, a ball still in the
   * air six, and a bonus ball one more.
   */
  private void checkBoundary()
  {
    if (ball.speed == 0) {
      return;
    }
    if (GameData.sqrt((long)((ball.current[0] / 1000 - GameData.boundaryA[1]) * (ball.current[0] / 1000 - GameData.boundaryA[1]) + (ball.current[2] / 1000 - GameData.boundaryA[0]) * (ball.current[2] / 1000 - GameData.boundaryA[0]))) + GameData.sqrt((long)((ball.current[0] / 1000 - GameData.boundaryB[1]) * (ball.current[0] / 1000 - GameData.boundaryB[1]) + (ball.current[2] / 1000 - GameData.boundaryB[0]) * (ball.current[2] / 1000 - GameData.boundaryB[0]))) > GameData.boundaryA[1] + GameData.boundaryB[1]) {
      ball.speed = 0;
      session.runs[session.inningsIndex] += (ball.active ? 4 : 6);
      if (isBonus) {
        session.startRuns[session.inningsIndex] += 1;
        session.runs[session.inningsIndex] += 1;
      }
      showMessage(ball.active ? Strings.text[61] : Strings.text[60], true);
      isBonus = false;
    }
  }

  /**
   * Checks whether a thrown ball has come within 1000 units of its target stumps, on the axis of
   * its heading's quadrant. On arrival it sets mode -2. A run-out then follows by chance, and
   * short throws have a better chance.
   */
  private void checkWicketHit()
  {
    if (ball.mode != -1) return;
    int freeWicket = findFreeWicket();

		if (((ball.gear > 315) || (ball.gear <= 45))) {
			if (stumps[freeWicket].position[0] - 1000 < ball.current[2]) {
				ball.mode = -2;
			}
		}
		if ((ball.gear > 45) && (ball.gear <= 135)) {
			if (stumps[freeWicket].position[1] - 1000 < ball.current[0])
				ball.mode = -2;
		}
		if ((ball.gear > 135) && (ball.gear <= 225)) {
			if (stumps[freeWicket].position[0] + 1000 > ball.current[2])
				ball.mode = -2;
		}
		if ((ball.gear > 225) && (ball.gear <= 315)) {
			if (stumps[freeWicket].position[1] + 1000 > ball.current[0])
				ball.mode = -2;
		}

    if (ball.mode == -2) {
      stumps[freeWicket].spin = 0;
    }
    if (((ball.mode == -2)) && 
    		(GameData.chance(GameData.runOutChance[session.getBallLimit()] + (GameData.fieldSize[0] - shotDistance) * GameData.runOutRange[session.getBallLimit()] / GameData.fieldSize[0]))) {
      ball.speed = 0;
      ball.current[0] = stumps[freeWicket].position[1];
      ball.current[2] = stumps[freeWicket].position[0];
      
      // Batsmen caught mid-run are out, but the runs they completed still count. With nobody
      // running, the completed runs are scored.
      if (pendingShot) {
        session.wickets[session.inningsIndex] += 1;
        session.runs[session.inningsIndex] += runs;
        
        if (isBonus) {
          session.runs[session.inningsIndex] += 1;
          session.startRuns[session.inningsIndex] += 1;
        }
        showMessage(Strings.text[62], true);
        isBonus = false;
      } else {
		session.runs[session.inningsIndex] += runs;

		if (isBonus) {
			session.runs[session.inningsIndex] += 1;
			session.startRuns[session.inningsIndex] += 1;
			if(runs < 1) {
				showMessage(new StringBuffer().append("1 ").append(Strings.text[67]).toString(), true);
			} else {
				showMessage(new StringBuffer().append(runs).append(" ").append(Strings.text[59]).toString(), true);
			}
			isBonus = false;
		} else {
			showMessage(new StringBuffer().append(runs).append(" ").append(Strings.text[59]).toString(), true);
		}
      }
    }
  }

  /**
   * Index of the first stumps marked by throwBall with spin -1.
   */
  private int findFreeWicket()
  {
    int i = 0;

    for (i = 0; (i < stumps.length) && 
      (stumps[i].spin != -1); i++);

    return i;
  }

  /**
   * Moves one fielder for this frame, only while mode is -2. Each fielder's distance to the ball
   * is stored in lifetime to track the closest. Only the closest, or those within 25000 units,
   * move.
   */
  private void moveFielder(int index)
  {
    if (ball.mode != -2) return;
    int height = ball.current[1];
    int distance = distanceBetween(fielders[index].position, ball.current);
    int tmpY = fielders[index].position[1];
    int tmpX = fielders[index].position[0];

    fielders[index].lifetime = distance;

    if (fielders[closestFielder].lifetime > distance) {
      closestFielder = index;
    }

    if ((distance > 25000) && 
      (index != closestFielder)) {
      return;
    }
    int[] currentCopy = new int[] { 0, 0, 0 };
    currentCopy[0] = ball.current[0];
    currentCopy[1] = ball.current[1];
    currentCopy[2] = ball.current[2];

    int ciz = 0;
    // Distance covered this frame, from the elapsed ms and the fielder's speed.
    ciz = frameDelta * fielders[index].getSpeedKmh() / 10;

    // close enough and low enough: the fielder takes the ball
    if ((ciz + 2000 >= distance) && (ball.current[1] < 3000)) {
      fielders[index].position[1] = ball.current[0];
      fielders[index].position[0] = ball.current[2];
      ball.speed = 0;
      ball.current[1] = 1000;
      ball.base[0] = ball.current[0];
      ball.base[1] = ball.current[1];
      ball.base[2] = ball.current[2];
      ball.mode = index;
	      lastFieldTime = System.currentTimeMillis();
      
      if (GameData.chance(GameData.dropChance[session.getBallLimit()])) ball.active = true;

	      if ((!ball.active) && (!isBonus)) {
	        app.gameState.wickets[app.gameState.inningsIndex] += 1;
	        showMessage(Strings.text[64], true);
	      }
      return;
    }

    // a high ball: run to where it will be shortly
    if (ball.current[1] - 3000 > 0) {
      ball.update((int)(System.currentTimeMillis() + 900 - stateStartTime));
      distance = distanceBetween(fielders[index].position, ball.current);
    }

    ball.current[1] = height;

    int oX = ball.current[2] - fielders[index].position[0];
    int oY = ball.current[0] - fielders[index].position[1];

    int stepX = oX * ciz / distance;
    int stepY = oY * ciz / distance;

    int tmpFrame = -2;
    boolean diagonalIndex = false;

    // Chooses one of eight facing frames. A minor/major step ratio under 50% gives a straight
    // direction (0, 2, 4, 6), otherwise a diagonal. Example: steps (10, 100) give frame 0.
    if (Math.abs(stepX) < Math.abs(stepY)) {
      if (Math.abs(100 * stepX / stepY) < 50) {
        if (stepY > 0)
          tmpFrame = 0;
        else
          tmpFrame = 4;
      }
      else diagonalIndex = true; 
    }
    else if (Math.abs(100 * stepY / stepX) < 50) {
      if (stepX > 0)
        tmpFrame = 2;
      else
        tmpFrame = 6;
    }
    else diagonalIndex = true;

    if (diagonalIndex) {
      if ((stepX < 0) && (stepY < 0))
        tmpFrame = 5;
      if ((stepX > 0) && (stepY > 0))
        tmpFrame = 3;
      if ((stepX > 0) && (stepY < 0))
        tmpFrame = 1;
      if ((stepX < 0) && (stepY > 0))
        tmpFrame = 7;
    }
    fielders[index].frame = tmpFrame;

    int degrees = 0;

    if (Math.abs(stepX) < Math.abs(stepY))
      degrees = 100 * stepX / stepY;
    else {
      degrees = 100 * stepY / stepX;
    }
    if (degrees > 0) {
      if ((degrees < 50) && (Math.abs(stepY) > Math.abs(stepX)))
        fielders[index].spin = 1;
      else fielders[index].spin = 0;
    }
    else if ((Math.abs(degrees) < 50) && (Math.abs(stepX) > Math.abs(stepY)))
      fielders[index].spin = 0;
    else {
      fielders[index].spin = 1;
    }
    if (Math.abs(degrees) > 50) {
      fielders[index].spin += 4;
    }
    fielders[index].position[0] = (fielders[index].position[0] + stepX);
    fielders[index].position[1] = (fielders[index].position[1] + stepY);

    int xDack = tmpY - fielders[index].position[1];
    int yDack = tmpX - fielders[index].position[0];

    // A fielder that moved at most one unit is not animated.
    if ((Math.abs(yDack) <= 1) && (Math.abs(xDack) <= 1)) {
      fielders[index].animated = false;
    }
    else {
      fielders[index].animated = true;
    }

    ball.current[0] = currentCopy[0];
    ball.current[1] = currentCopy[1];
    ball.current[2] = currentCopy[2];
  }

  /**
   * Decides whether the AI batsmen set off on another run. The result becomes pendingShot. A far
   * closest fielder with no message starts a run. Within 290 ms of the last run or pickup they
   * wait. Slow low balls hold them and fast high ones send them. Otherwise they run if the ball is
   * 25000 units from the nearer stumps, or 50000 while held.
   */
  public final boolean needsPause()
  {
    // message is compared with the empty literal set by resetGame.
    if (fielders[closestFielder].lifetime > 15000 && message == "") {
      return true;
    }

    if (System.currentTimeMillis() - lastFieldTime < 290L) {
      return false;
    }
    int i = 1;

    if (ball.mode > -1) {
      i = 2;
    }

    if ((ball.speed < 60) && (ball.angle < 15))
      return false;
    if ((ball.speed >= 60) && (ball.angle >= 15)) {
      return true;
    }
    int distance = 0;

    if (ball.current[0] < GameData.fieldSize[1] / 2) {
      distance = distanceBetween(stumps[0].position, ball.current);
    }
    else {
      distance = distanceBetween(stumps[1].position, ball.current);
    }
    if (distance >= 25000 * i) {
      return true;
    }
    return false;
  }

	/**
	 * Counts the ball unless it is a bonus ball, then shows msg. isOrdered picks the field banner
	 * (state 10) or the pitch banner (state 1). Records are saved and the timer restarted.
	 */
	private void showMessage(String msg, boolean isOrdered) {
		if (!isBonus) {
			session.ballsBowled[session.inningsIndex]++;
		}
		message = msg;
		needsRepaint = true;
		if (isOrdered) {
			setState(10);
		} else {
			setState(1);
		}
		app.saveRecords();
		stateStartTime = System.currentTimeMillis();
	}

  /**
   * Shot power in percent. Timing share: contact 3000 units before the striker gives 0 and contact
   * at the striker gives 100. Example with base 20, aim 30, timing 50 and aimOffset 40: 25 + 18 +
   * 20 = 63. With min 50 and max 150 the speed is 113.
   */
  private int computeBallSpeed()
  {
    int i = (int)(100 * (3000 - (GameData.strikerPos[1] - ballSavedPos[0])) / 3000);

    int angleF = 0;

    int angleP = i * (100 - GameData.shotPowerBase[session.getBallLimit()] - GameData.shotPowerAim[session.getBallLimit()]) / 100;
    
    int angleB = (100 - aimOffset) * GameData.shotPowerAim[session.getBallLimit()] / 100;

    // result in angleRes
    int angleRes = angleP + angleB + GameData.shotPowerBase[session.getBallLimit()];

    if ((ball.angle >= 35) && (ball.angle <= 55)) {
      // Elevations of 35..55 add a bonus scaled by the distance from 45.
      angleF = GameData.shotAngleBonus[session.getBallLimit()] * Math.abs(45 - ball.angle) / 10;
      angleRes += angleF;
    }

    int speed = 0;
    int speedMin = GameData.playerShotMin[session.getBallLimit()];
    int speedMax = GameData.playerShotMax[session.getBallLimit()];
    
    if(!session.isCurrentInnings()) {
        speedMin = GameData.aiShotMin[session.getBallLimit()];
        speedMax = GameData.aiShotMax[session.getBallLimit()];
    }
    
    speed = (speedMin + ((speedMax - speedMin) * angleRes / 100));

    new StringBuffer().append("BALL_SPEED:").append(speed).toString();
    return speed;
  }

  /**
   * Advances one frame of the current state. A pending exit is handled first, once paint has shown
   * a frame: resources are released and screen 2 is shown.
   */
  public final void tick()
  {
    if(!ready)
      return;
    if(exitRequested && exitReady) {
    	setState(5);
    	fielderSheet = null;
    	batterSheet = null;
		wicketSprite = null;
		wicketImage = null;
		listImage = null;
		meterImage = null;
		fieldTile = null;
		fieldMessImage = null;
		pitchImage = null;
		batsImage = null;
		pitchMiniImage = null;
		backgroundImage = null;
		logoImage = null;
		catcherImage = null;
		bowlerSprite = null;
    	exitRequested = false;
    	exitReady = false;
    	System.gc();
    	
    	app.showScreen(2);
    	
    	return;
	}


    int k;
    switch (state)
    {
    case 1:
    case 10: // result banner slides in
      // While the field banner shows, all players stop animating.
      if(state == 10)
    	  resetFielders();
      if(introTicks == 0)
    	  introTicks = 2;
      // The banner slides from tick 2 to 9, one step per tick, and tick returns early meanwhile.
      if(introTicks < 9) {
	      introTicks++;
	      return;
      }

      break;

    case 2: // game is in progress
			// The pitch view pans up to 2 px per tick after the ball. It moves right only for
			// headings under 90 and left for 90..179, clamped to ±20 px of the centre.
			if ((ball.screenPos[0] > pitchOffsetX) && (ball.gear < 90)) {
				pitchOffsetX += Math.min(2, ball.screenPos[0] - pitchOffsetX);
				if (pitchOffsetX > GameData.screenWidth / 2 + 20) {
					pitchOffsetX = GameData.screenWidth / 2 + 20;
				}
			}
			else if ((ball.screenPos[0] < pitchOffsetX) && (ball.gear >= 90) && (ball.gear < 180)) {
				pitchOffsetX -= Math.min(2, pitchOffsetX - ball.screenPos[0]);
				if (pitchOffsetX < GameData.screenWidth / 2 - 20) {
					pitchOffsetX = GameData.screenWidth / 2 - 20;
				}
			}
      
      switch (shotStage) {

      case 0: // not swung yet
      		
            // the AI batsman swings at its planned time
            if((System.currentTimeMillis() >= nextBallTime) && (!session.isCurrentInnings())) {
                swingTime = nextBallTime;
    				startShot(batterSprite.zone);
                shotStage = 1;
            } else {
            	// break leaves only the inner switch, so the ball still moves below.
            	break;
            }
      		// falls through to the swing check
      		
      case 1: // started to swing
  			// the swing must be in the zone of the ball, in time, and the ball near the batsman
			boolean inTime = false, inRange = false, ballReady = false;
			// The swing must be in the ball's lane, or in a neighbouring lane allowed by
			// tolerance. The AI must also have been granted a hit.
			if((arrowDir + 1 == batterSprite.zone) || ((arrowDir == batterSprite.zone) && leftTol) || ((arrowDir + 2 == batterSprite.zone) && rightTol)) {
				if ((!(session.isCurrentInnings()) && ballHit) || (session.isCurrentInnings())) {
						// Timing window of ±3 frames around the hit frame. With 10 frames, hit
						// frame 5 and 1749 ms, that is 349..1398 ms after the swing.
						if(System.currentTimeMillis() - swingTime >= ((batterSprite.duration * (GameData.hitFrames[batterSprite.zone - 1] - 3)) / batterSprite.getFrameCount()) &&
						   System.currentTimeMillis() - swingTime < ((batterSprite.duration * (GameData.hitFrames[batterSprite.zone - 1] + 3)) / batterSprite.getFrameCount())
						) {
							inTime = true;
						}
						k = ball.current[0];
						if (k < GameData.strikerPos[1]) {
							if(k > GameData.strikerPos[1] - 3000) {
								inRange = true;
							}
						}
						if (inTime && inRange) {
							if(session.isCurrentInnings()) {
								// The player connects once the sprite reaches the hit frame. The
								// AI connects once enough time has passed for it.
								if(batterSprite.getFrame() >= GameData.hitFrames[batterSprite.zone - 1]) {
									ballReady = true;
								}
							} else {
								if(System.currentTimeMillis() - swingTime >= ((batterSprite.duration * GameData.hitFrames[batterSprite.zone - 1]) / batterSprite.getFrameCount())) {
									ballReady = true;
								} else {
                                    new StringBuffer().append("CheckTime:").append(System.currentTimeMillis() - swingTime).append(",To:").append((batterSprite.duration * GameData.hitFrames[batterSprite.zone - 1]) / batterSprite.getFrameCount()).toString();
								}
							}
						}
						
						if (ballReady) {
							new StringBuffer().append("frame:").append(batterSprite.getFrame()).toString();
							new StringBuffer().append("onPosition:").append(ball.current[0]).toString();
							
				          ballSavedPos[0] = ball.current[0];
				          ballSavedPos[1] = ball.current[1];
				          ballSavedPos[2] = ball.current[2];
				          shotStage = 2;
				    	}
				}
			}
      		break;
      		
      case 2: // ball has been hit - set it on the course
		ball.active = false;

        // Lateness in percent of the 3000-unit window. Example: contact 1500 units before the
        // striker gives 50, so elevation is 10 + 35 = 45.
        int dY = 100 * (GameData.strikerPos[1] - ballSavedPos[0]) / 3000;

        int ang = 10 + dY * 70 / 100;
        ball.angle = ang;
        ball.speed = computeBallSpeed();

        int zone = batterSprite.zone;

        int angZone = 0;

        switch (zone) {

        case 1:
          angZone = 120;
          break;

        case 2:
          angZone = 180;
          break;

        case 3:
          angZone = 240;
        }

        int dZ = 100 * (GameData.strikerPos[1] - ballSavedPos[0]) / 3000;

        // Lane 1, 2 or 3 sets a base heading of 120, 180 or 240, turned further by lateness.
        // Example: lane 3 at 50 gives 330. Headings up to 180 lose a third of their speed.
        int angGear = angZone + dZ * 180 / 100;

        if (angGear > 360) {
          angGear -= 360;
        }
        ball.gear = angGear;

        if (angGear <= 180) {
          ball.speed = (ball.speed - ball.speed / 3);
        }

        stateStartTime = System.currentTimeMillis();

        ball.base[0] = ball.current[0];
        ball.base[1] = ball.current[1];
        ball.base[2] = ball.current[2];
        
        if (app.settings[1] == 1) {
          SoundPlayer.play2(0);
        }
        shotStage = 3;
        break;

      case 3: // ball has been hit
        // Once the ball is 10000 units along or 3000 across from the striker, the field view takes
        // over.
        if ((ball.current[0] < GameData.strikerPos[1] - 10000) || 
          (ball.current[0] > GameData.strikerPos[1] + 10000) || 
          (ball.current[2] < GameData.strikerPos[0] - 3000) || 
          (ball.current[2] > GameData.strikerPos[0] + 3000)) {
          batterSprite.zone = -1;

          setState(20);
          return;
        }
      }
      if (!isBallDead()) {
        updateBall();

        // A catchable delivery that passes the striker within 375 units of the middle of the pitch
        // is caught behind.
        if ((catchable) && 
          (ball.current[0] > GameData.strikerPos[1]) && 
          (ball.current[2] > GameData.creasePos[0] + GameData.pitchSize[0] / 2 - 375) && 
          (ball.current[2] < GameData.creasePos[0] + GameData.pitchSize[0] / 2 + 375)) {
          if (!isBonus) {
            session.wickets[session.inningsIndex] += 1;
            showMessage(Strings.text[63], false);
          }
          // inputPending and panelTime make drawScene animate the wicket sprite on the next pitch
          // banner.
          inputPending = true;
          panelTime = System.currentTimeMillis() + 20L;
        }

        inputPending = true;
        panelTime = System.currentTimeMillis() + 20L;
      }
      break;
      
    case 4: // bowling
      switch (phase)
      {
      default:
        break;
      
      case -1: // choosing where the ball will pitch
    	  int pitchH = GameData.targetArea[1] - GameData.targetArea[0];
    	  int pitchW = GameData.targetArea[3] - GameData.targetArea[2];
		// When the player bowls, the target follows the chosen cell. When the player bats, the
		// target is only shaken by the wind below.
		if (!session.isCurrentInnings()) {
			// the target follows the slot chosen by the user
  		  int terrH = pitchH / 3;
  		  
  		  bowlerPos.base[0] = GameData.targetArea[3] - (selectedSlot / 3) * pitchW;
  		  bowlerPos.base[2] = GameData.targetArea[0] + (terrH / 2) + ((selectedSlot % 3) * terrH); 
		}
        // Every 11th tick the wind takes a new random offset of 150..250 units on each axis.
        // Between those ticks it flips sign and grows by 20, swinging between two values: 230
        // gives -250, then 230 again.
        if (windCounter > 10) {
          windX = GameData.random(-50, 50);

          if (windX < 0) windX -= 200; else windX += 200;

          windY = GameData.random(-50, 50);

          if (windY < 0) windY -= 200; else windY += 200;

          windCounter = 0;
        }
        else {
          windX = ((windX + 20) * -1);
          windY = ((windY + 20) * -1);

          windCounter++;
        }

        bowlerPos.base[0] += windX;
        bowlerPos.base[2] += windY;

        if (bowlerPos.base[0] < GameData.targetArea[2]) bowlerPos.base[0] = GameData.targetArea[2];
        if (bowlerPos.base[0] > GameData.targetArea[3]) bowlerPos.base[0] = GameData.targetArea[3];
        if (bowlerPos.base[2] < GameData.targetArea[0]) bowlerPos.base[2] = GameData.targetArea[0];
        if (bowlerPos.base[2] > GameData.targetArea[1]) bowlerPos.base[2] = GameData.targetArea[1];

        // When the player bats, the grid slot follows the wandering target. The AI bowler starts
        // after 2000 ms.
        if (session.isCurrentInnings()) {
          for (int i = 3; i > 0; i--) {
            if (bowlerPos.base[2] < GameData.creasePos[0] + 600 + i * (GameData.pitchSize[0] - 6 * 170) / 3) {
              selectedSlot = (i - 1);
            }
          }
          if (bowlerPos.base[0] % 2 == 0) {
            selectedSlot = (selectedSlot % 3 + 3);
          }
        }
        if ((session.isCurrentInnings()) && 
          (System.currentTimeMillis() - stateStartTime > 2000L) && 
          (!isBonus)) {
          phase = 0;
        }
        break;
      case 0: // the bowler starts the run-up
        bowlerSprite.reset();
        bowlerSprite.setFrames(GameData.bowlerRunFrames);
        bowlerSprite.duration = 600;
        bowlerSprite.looping = true;
        bowlerSprite.visible = true;

        stateStartTime = System.currentTimeMillis();
        spriteTime = stateStartTime;
        redraw = true;
      
        // where the AI bowler releases the ball
        boolean ballMustHaveBeenLost = GameData.chance(GameData.aiAccuracy[session.getBallLimit()]);
        if(ballMustHaveBeenLost) {
        	targetY = 102 + (GameData.random(1, 101) + GameData.random(GameData.aiTargetMin[session.getBallLimit()], GameData.aiTargetMax[session.getBallLimit()])) / 2 * 12 / 100;
        } else {
        	if(GameData.random(0, 2) == 0) {
                targetY = GameData.random(102 - GameData.aiMissSpread[session.getBallLimit()], 102 - 1);
            } else {
                targetY = GameData.random(114 + 1, 114 + GameData.aiMissSpread[session.getBallLimit()]);
            }
        }

        setPhase(1);
      case 1: // run-up
        // Reaching 96 without a release ends the run-up as a late bonus ball.
        if (96 >= bowlerSprite.getPosition()[1] - 6) {
          setPhase(2);
        }
        if (session.isCurrentInnings() && targetY >= bowlerSprite.getPosition()[1] - 6) {
          if (bowlerSprite.getPosition()[1] - 6 > 114) {
            setPhase(-2);
          } else if (bowlerSprite.getPosition()[1] - 6 < 102) {
            setPhase(2);
          } else {
            setPhase(3);
          }
        }
        break;
        
      case 3:
        bowlerSprite.reset();
        bowlerSprite.setFrames(GameData.bowlerThrowFrames);
        bowlerSprite.duration = 600;
        bowlerSprite.looping = false;
        stateStartTime = System.currentTimeMillis();
        spriteTime = stateStartTime;
        redraw = true;

        setPhase(4);
      case 4:
        // The ball leaves the hand at throw frame 6.
        if (bowlerSprite.getFrame() < 6) break;
        int bowlerY = bowlerSprite.getPosition()[1];
        bowlerY -= 6;
        if (isBonus) {
			if (lastPhase == 2) {
				bowlerY = 102;
			}
			else {
				bowlerY = 102;
			}
        }
        // Release at 114 gives accuracy 0 and release at 102 gives 100. A bonus ball uses 100. The
        // value is kept half a spread inside 0..100 and then moved by a random amount within the
        // spread.
        aimOffset = ((114 - bowlerY) * 100 / (114 - 102));

					if ((aimOffset + GameData.bowlSpread[session.getBallLimit()] / 2) > 100) {
						aimOffset = 100 - GameData.bowlSpread[session.getBallLimit()] / 2;
					}
					else if ((aimOffset - GameData.bowlSpread[session.getBallLimit()] / 2) < 0) {
						aimOffset = GameData.bowlSpread[session.getBallLimit()] / 2;
					}
				aimOffset = (aimOffset - GameData.bowlSpread[session.getBallLimit()] / 2 + GameData.random(0, GameData.bowlSpread[session.getBallLimit()]));

        ball.speed = (GameData.bowlSpeedMin[session.getBallLimit()] + aimOffset * (GameData.bowlSpeedMax[session.getBallLimit()] - GameData.bowlSpeedMin[session.getBallLimit()]) / 100);

        batterSprite.zone = 0;
        if ((session.isCurrentInnings()))
        {
          batterSprite.reset();
          aimBall();
        
		      int[] checkArr = computeTolerance();
		      int realZone = checkArr[0];
		      leftTol = (checkArr[1] == 1);
		      rightTol =(checkArr[2] == 1);  

		      arrowDir = (realZone - 1);
        }
        else
        {
          batterSprite.reset();
          aimBall();
        
		      nextBallTime = computeBallTime();
        }
        
        // Decided now, with a chance that grows with accuracy. tick uses it once the ball passes
        // the striker.
        catchable = GameData.chance(GameData.catchChance[session.getBallLimit()] + aimOffset * GameData.catchChanceAim[session.getBallLimit()] / 100);
        stateStartTime = System.currentTimeMillis();
        setState(2);
      }

      break;
    case 20:
      // Frame time in ms, used to scale fielder and batsman movement.
      frameDelta = (int)(System.currentTimeMillis() - lastFrameTime);
      lastFrameTime = System.currentTimeMillis();
      updateRunning();
    }
  }

  public final void resetFielders() {
	  for(int i = 0; i < fielders.length; i++) {
		  fielders[i].animated = false;
	  }
      for(int i = 0; i < batterPlayers.length; i++) {
    	  batterPlayers[i].animated = false;
      }
	  for(int i = 0; i < stumps.length; i++) {
		  stumps[i].animated = false;
	  }
  }
  
  /**
   * One field frame. The ball moves first, then boundary and run-out checks run, then fielders
   * chase and batsmen run. A ball settled by the checks is therefore not chased in the same frame.
   */
  private void updateRunning()
  {
    int i = 0;
    updateIdleBall();
    checkBoundary();
    checkWicketHit();

    // Animation frame 0..9 over a 300 ms cycle.
    animFrame = (int)((System.currentTimeMillis() - animStart) % 300L) * 10 / 300;
    for (i = 0; i < fielders.length; i++) {
      boolean flagBefore = fielders[i].animated;

      fielders[i].animated = false;
      moveFielder(i);

      if ((flagBefore == false) && (fielders[i].animated == true)) {
        fielders[i].startTime = System.currentTimeMillis();
      }
    }

    boolean bg = false;

    for (i = 0; i < batterPlayers.length; i++) {
      if (pendingShot) {
        // The batsman whose index equals runs % 2 runs up the pitch and the other runs down. With
        // 0 runs, batsman 0 leaves the bottom crease. After one run their directions swap.
        if (runs % 2 == i) {
          batterPlayers[i].position[1] += frameDelta * batterPlayers[i].getSpeedKmh() * 100 / 1000;
          batterPlayers[i].frame = 4;
        } else {
          batterPlayers[i].position[1] -= frameDelta * batterPlayers[i].getSpeedKmh() * 100 / 1000;

          batterPlayers[i].frame = 0;
        }

        if (!batterPlayers[i].animated) {
          batterPlayers[i].startTime = System.currentTimeMillis();
        }
        batterPlayers[i].animated = true;

        // Reaching either crease clamps the batsman there and completes the run.
        if (batterPlayers[i].position[1] < GameData.creasePos[1]) {
          bg = true;
          batterPlayers[i].position[1] = GameData.creasePos[1];
        } else if (batterPlayers[i].position[1] > GameData.creasePos[1] + GameData.pitchSize[1]) {
          bg = true;
          batterPlayers[i].position[1] = (GameData.creasePos[1] + GameData.pitchSize[1]);
        }
      }
      else {
        batterPlayers[i].animated = false;
      }
    }

    // a run is completed when the batsmen reach the creases
    if (bg) {
      pendingShot = false;
      runs += 1;
      lastFieldTime = System.currentTimeMillis();
    }

    if ((!pendingShot) && (ball.mode != -1) && (!session.isCurrentInnings())) {
      pendingShot = needsPause();

    }

    // When the player bats, a fielder holding the ball throws after a random delay between
    // throwDelay[0] and throwDelay[1] ms.
    if ((ball.mode > -1) && (session.isCurrentInnings())) {
      if ((int)(System.currentTimeMillis() - lastFieldTime) > GameData.random(GameData.throwDelay[0], GameData.throwDelay[1]))
        throwBall();
    }
  }

  /**
   * Forces a repaint and checks whether the innings should end, in case it was decided while the
   * screen was hidden.
   */
  public final void resume()
  {
    needsRepaint = true;
    checkGameEnd();
  }

	/**
	 * Drops the pitch-view sprites for the summary. loadTeamSprites rebuilds them before the next
	 * innings.
	 */
	public final void releaseResources() {
		bowlerSprite = null;
		batterSprite = null;
		catcherImage = null;
		System.gc();
	}

	/**
	 * Only flags the exit and clears the soft keys. paint then sets exitReady, and tick releases
	 * resources and changes screen.
	 */
	public final void requestExit(int n) {
		app.canvas.setSoftKeyLabels(null, null);
		exitRequested = true;
		redraw = true;
		needsRepaint = true;
	}

	public final void quit() {
		requestExit(2);
	}
}
