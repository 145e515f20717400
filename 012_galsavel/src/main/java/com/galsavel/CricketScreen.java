/*
 * Runs one cricket match screen on a 128x160 MIDP canvas. update() advances the game on each tick,
 * paint() draws whatever the current state shows, and onKeyPressed() moves between phases. State 4
 * is bowling: aim, then a run-up power meter, then the release. State 2 is the batting swing, and
 * state 20 is field play with fielders and runners. States 1 and 10 show a result message, state 3
 * is the innings summary and state 5 is the blank exit state. Most methods share stateTime (the
 * time base for ball flight and phase timers), cricketBall, ballBody and the ScoreDisplay
 * counters. init() must finish before anything else runs, because the ready flag blocks painting,
 * ticking and input until then.
 */
package com.galsavel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fielders and runners store x in position[0] and y in position[1]. The ball stores x in
 * location[2] and y in location[0]. In the field view, 1000 world units map to 2 pixels.
 */
public final class CricketScreen implements Screen
{
	/**
	 * Fielder sheet, built in changeState(20) from the bowling side's colour. teamSheetB is the
	 * batting side's sheet and is used for the two runners.
	 */
	private Image teamSheetA;
	private Image teamSheetB;
	/**
	 * Wicket animation drawn above the batter. While the bowled wait is shown, it is played from
	 * waitUntil.
	 */
	private AnimatedSprite scoreSprite;
	private Image wicketImage;
	private Image listImage;
	
	private Image meterImage;
	
	private Image fieldTile;
	private Image fieldMessTile;
	private Image pitchImage;
	private Image batsImage;
	private Image pitchStrip;
	private Image backgroundImage;	
	private Image catcherImage;
	
	/**
	 * Bowler sprite. Its y coordinate minus 6 is the power value read by the bowling meter and by
	 * the release checks.
	 */
	private AnimatedSprite ballerSprite;
	

	
	private App app; 
	/**
	 * One of 1, 2, 3, 4, 5, 10 or 20. Only changeState() assigns it, and it does so after the
	 * per-state setup.
	 */
	private int state;
	private String message = "";	
	/**
	 * Start time for ball flight and phase timers. It is reset at each bounce, hit, throw and
	 * phase start, so advance() always gets the elapsed time since the last change of motion.
	 */
	private long stateTime;		
	/**
	 * Start time passed to ballerSprite.draw while the bowler animates.
	 */
	private long animTime;
	/**
	 * Set by computeBallDelay(). A keyless batter connects only when this is true.
	 */
	private boolean aiHit;
	/**
	 * Aim marker. position[2] is the aim x and position[0] the aim depth, both clamped to
	 * GameMath.aimBounds.
	 */
	private Ball ballBody;
	/**
	 * Bowling sub-phase: -1 aiming, 0 starting the run-up, 1 run-up, 3 starting the release, 4
	 * release animation. setResult() can also store 2, -2 or 3 here.
	 */
	private int phase = -1;
	/**
	 * Power value at which a keyless bowler stops the meter. It is compared with the bowler's y
	 * minus 6.
	 */
	private int targetY = 0;

	/**
	 * Batter animation. level holds the chosen shot: 0 means none yet, 1 to 3 are the three shot
	 * directions, and -1 is set once the ball leaves for field play.
	 */
	private AnimatedSprite meterSprite;
	/**
	 * Batting sub-phase: 0 waiting for a shot choice, 1 waiting for the swing to meet the ball, 2
	 * computing the hit, 3 ball leaving the batting view.
	 */
	private int subState = 0;
	/**
	 * Ball location captured at the moment of contact, in location order. computeBallSpeed() and
	 * the hit angles use element 0.
	 */
	private int[] ballPos = new int[] {0,0,0};
	/**
	 * Time the shot began. 0 means no shot yet, and drawBackground then animates the batter from
	 * the current time.
	 */
	private long shotTime = 0;
	private boolean waiting = false;
	/**
	 * Time from which the wicket animation plays after a bowled dismissal.
	 */
	private long waitUntil = 0;
	/**
	 * Slide-in counter for the message and bats image. showMessage() leaves it at 0, update()
	 * jumps it to 2 and then counts it up to 9.
	 */
	private int frame = 0;
	
	/**
	 * Screen x of the catcher. It starts at 59, and update() clamps it to 44..84 while it follows
	 * the ball.
	 */
	private int batX = 64-5;
	/**
	 * Four random offsets, x in 0..139 and y in 0..159, where drawPitch stamps the worn-grass
	 * tile.
	 */
	private int sparkPos[][] = new int[4][2];
	private Ball cricketBall;
	/**
	 * Selected aim cell in a 3-wide, 2-high grid. The column is fielderIndex % 3 and the row is
	 * fielderIndex / 3, so values run from 0 to 5.
	 */
	private int fielderIndex = 1;
	/**
	 * Pulse counter for the selected aim cell. It gains 20 per paint, and its value modulo 256
	 * rises and falls as the red level.
	 */
	private int hueCounter;
	private int randomOffsetX;
	private int randomOffsetY;
	/**
	 * Ticks since the aim jitter last picked new random offsets. Starting at 1000 forces a fresh
	 * pick on the first tick.
	 */
	private int counter = 1000;
	/**
	 * True while the runners are running between the creases in field play. updateGame() clears it
	 * when a runner reaches a crease.
	 */
	private boolean swinging = false;
	/**
	 * Runs completed in the current field play, added to the score when the ball comes back to a
	 * receiver.
	 */
	private int runs = 0;
	private int nearestFielder = 0;
	/**
	 * Time of the last pickup or completed run. Both shouldStartPlay() and the automatic throw
	 * wait a while after it.
	 */
	private long lastBounceTime;
	private long frameStart = 0;
	/**
	 * Animation frame 0..9 shared by every fielder draw, cycling every 300 ms.
	 */
	private int frameIndex = 0;
	/**
	 * Nine fielders that chase a loose ball.
	 */
	private Fielder fielders[];
	/**
	 * Two receivers, one near each crease, that the ball is thrown to. A receiver with state -1 is
	 * the one awaiting the throw.
	 */
	private Fielder slipFielders[];
	/**
	 * The two running batsmen, one at each end of the pitch strip.
	 */
	private Fielder bowlerTargets[];
	/**
	 * The correct shot for the delivery as 0..2. It equals the aim column found by
	 * computeTolerance(), minus one.
	 */
	private int aiSlot;
	/**
	 * Stays false until init() finishes, and until then paint, update and key input do nothing.
	 */
	private boolean ready = false;
	private long phaseStart = 0;
	/**
	 * Set when setResult() records a 2 or -2 outcome. It adds one penalty run to the next scoring
	 * or dismissal message and suppresses the over counter in showMessage().
	 */
	private boolean pendingResult = false;
	private int resultCode = 0;
	/**
	 * Planned time for a keyless batter to start its shot, computed by computeBallDelay().
	 */
	private long nextAiTime = 0;
	/**
	 * Whether the shot one step to the left or right of aiSlot is also accepted. Both come from
	 * the aim being within 200 units of a column edge.
	 */
	private boolean leftTolerance = false;
	private boolean rightTolerance = false;
	private Font font;
	private ScoreDisplay gameState;
	private boolean repaintNeeded;
	/**
	 * Blocks key input from a state change until the next paint has run.
	 */
	private boolean skipPaint = false;
	/**
	 * Bowling quality 0..100 from the power meter result. It sets the delivery speed, the bowled
	 * chance and part of a keyless batter's hit chance.
	 */
	private int aiSkill = 0;
	/**
	 * Length of the last fielder throw. Shorter throws raise the run-out chance in checkRunOut().
	 */
	private int hitDistance = 0;
	public boolean paused = false;
	boolean retry = false;
	private long lastFrameTime = 0;
	/**
	 * Milliseconds between the last two field-play ticks. It scales fielder and runner movement so
	 * speed does not depend on the tick rate.
	 */
	private int frameDelta = 0;
	/**
	 * Rolled once per delivery. The ball can only bowl the batter when it is true.
	 */
	private boolean canBeOut = false;
	/**
	 * First step of the two-step exit. paint() then sets exitReady, and the next update() tears
	 * the screen down, so one frame is painted after finishGame().
	 */
	private boolean exitRequested = false;
	private boolean exitReady = false;
	
 public CricketScreen(App app)
 {
    skipPaint = true;
   this.app = app;	 
   gameState = this.app.scoreDisplay;

   // Seeded from the clock, so the decoration offsets differ on each start.
   Random rnd = new Random(System.currentTimeMillis());
   for (int i=0; i<sparkPos.length;i++)
   {
	   sparkPos[i][0]= Math.abs(rnd.nextInt()%140);
	   sparkPos[i][1] = Math.abs(rnd.nextInt()%160);
   }
   font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
  }

  /**
   * Loads every batting and bowling image, then starts the first delivery. Each block yields and
   * sleeps 20 ms between loads so the canvas thread can run. Any load failure is swallowed and
   * leaves the remaining images of that block null. resetRound() already switches to state 4, and
   * the second stateTime and changeState(4) calls restart the timers after loading. ready is set
   * last, so nothing touches a half-built screen.
   */
  public final void init()
  {	  
	 initTeams(); 
	
	 try
	 {
	  if (MainCanvas.isPaused())
	   Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){} 
	  backgroundImage = Image.createImage("/Res/pg.png");
	  
	  if (MainCanvas.isPaused())
	    Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){} 
	  scoreSprite = new AnimatedSprite();
      scoreSprite.setImage(AnimatedSprite.loadImage("wicket"),GameMath.wicketFrames);
      scoreSprite.duration = 600;
      scoreSprite.setPosition(64-(scoreSprite.getWidth()/2), 50-scoreSprite.getHeight());
	  
	  
	  wicketImage = Image.createImage("/Res/wicket2.png");
	  if (MainCanvas.isPaused())
	    Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){} 
	  listImage = Image.createImage("/Res/lista.png");	
	  meterImage = Image.createImage("/Res/metr.png");
	  if (MainCanvas.isPaused())
	    Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){} 
	  batsImage = Image.createImage("/Res/gamebats.png");
	  if (MainCanvas.isPaused())
	    Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){} 
	  
	
	 }	 
	 catch(Exception ex){}
	 try
	 {
      
	  fieldTile = Image.createImage("/Res/field.png");
	  fieldMessTile = Image.createImage("/Res/fieldmess.png");
	  if (MainCanvas.isPaused())
	    Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){}
      	  
	  pitchImage = Image.createImage("/Res/pitch.png");
      pitchStrip = Image.createImage("/Res/pitchs.png");
      if (MainCanvas.isPaused())
	    Thread.yield(); 
	  try{Thread.sleep(20);}catch(Exception ex){} 
	  
     }
    catch(Exception ex){ }
	resetRound();	
	stateTime = System.currentTimeMillis();	
	changeState(4);
	ready = true; 	
  }
  
  /**
   * Loads the batter, bowler and catcher sprites recoloured for the two sides. It drops the old
   * references and runs gc first so two sets are never held at once. In round 0, playerIndex[0]
   * bats and playerIndex[1] bowls; from round 1 the roles swap. A null palette name falls back to
   * the unrecoloured images. The palette files are read as 54, 60 and 96 bytes. Any exception
   * aborts the rest of the loading silently.
   */
  private void initTeams()
  {
   System.gc();
   meterSprite = null;
 	 ballerSprite = null;
 	 catcherImage = null;
  	if (MainCanvas.isPaused())
	    Thread.yield();
	
	try{Thread.sleep(20);}catch(Exception ex){}
		
	try
	{		  
		String butterName;
		String balerName;
		InputStream stream;
		byte paletteData[];
		
	new StringBuffer().append("innerInitTeams-2:").append(gameState).toString();
      if (gameState.round==0)
      {
    	  butterName =GameMath.paletteNames[gameState.playerIndex[0]];
    	  balerName = GameMath.paletteNames[gameState.playerIndex[1]];
      }
      else
      {
    	  butterName =GameMath.paletteNames[gameState.playerIndex[1]];
    	  balerName = GameMath.paletteNames[gameState.playerIndex[0]];
      } 
      new StringBuffer().append("nameColor:").append(butterName).append("nameColorBaler").toString(); 
      
      //initSpriteColors
       meterSprite = new AnimatedSprite();
      if (butterName != null)
    	{
	    	 stream =
	    	    	getClass().getResourceAsStream("/Res/"+butterName+".plt");
	    	    paletteData = new byte[54]; 
	    	     stream.read(paletteData, 0, 54);
	    	     stream.close();   
	    	Image butterImage = Utils.imageLoader.loadWithPalette("butterfull", 0,paletteData);
	     	meterSprite.setImage(butterImage,GameMath.straightShotFrames);
	    }
      else
      {
    	  meterSprite.setImage(AnimatedSprite.loadImage("butterfull"),GameMath.straightShotFrames);
      }
      if (MainCanvas.isPaused())
	    Thread.yield();
    try{Thread.sleep(20);}catch(Exception ex){}	
  	//baller Init
  	
  			ballerSprite = new AnimatedSprite();
  			if (balerName != null)
  			{
  			stream = getClass().getResourceAsStream("/Res/"+balerName+"b.plt");
  		     paletteData = new byte[60];
  			stream.read(paletteData,0,60);
  			stream.close();
  			
  		    Image balerImg = Utils.imageLoader.loadWithPalette("baller",0, paletteData);
  		    ballerSprite.setImage(balerImg, GameMath.ballerRunFrames);
  		    stream = getClass().getResourceAsStream("/Res/"+balerName+"cat.plt");		     
  			paletteData = new byte[96];
  			stream.read(paletteData,0,96);
  			stream.close();  		 
  		    catcherImage = Utils.imageLoader.loadWithPalette("catcher",0, paletteData);		    
  			}
  			else
  			{
  				ballerSprite.setImage(AnimatedSprite.loadImage("baller"),GameMath.ballerRunFrames);
  				catcherImage = Image.createImage("/Res/catcher.png");
		   }
		if (MainCanvas.isPaused())
            Thread.yield();
		try{Thread.sleep(20);}catch(Exception ex){}	
        // The batter's default animation length matches the straight shot set in selectShot(2).
        meterSprite.duration = 1749;        
        meterSprite.setPosition(64, 56 - meterSprite.getHeight());
        ballerSprite.duration = 600;
     	ballerSprite.loop = true;
     	ballerSprite.visible = false; 
     	// The bowler starts hidden at x 12, y 149. resetRound() later moves it to y 155, where the
     	// power meter reads zero.
     	ballerSprite.setPosition(12, 149);
     	ballerSprite.speed=36;
	 }	 
	 catch(Exception ex){}
	 System.gc();	 
  }
  
  /**
   * Records a meter outcome in phase. A value of 0 starts the run-up and 3 starts the release on
   * the next update. A value of 2 or -2 is kept in resultCode, marks a penalty as pending and
   * shows message 65. Leaving that message with state 1's keys then sets phase 3, so the delivery
   * still goes ahead.
   */
  private void setResult(int phase)
  {
	 this.phase = phase;
	 if (this.phase == -2 || this.phase == 2) 
     {
     	resultCode = this.phase;
     	pendingResult = true;
     	showMessage(Texts.messages[65],false);
     }
  }
  
  public final void onKeyPressed(int keyCode)
  {
	 // skipPaint drops presses made after a state change until that state has been painted once.
	 if (!ready || skipPaint)
	   return;
	 // Codes 106 and 108 leave the match from any state except the summary.
	 if ((keyCode == 106 || keyCode == 108) && (state != 3))
	  requestRestart();
	 switch (state)
    {
     case 1:
     {
      switch (keyCode)
      {
       case 105:
       case 107:
       {
     	if (pendingResult)
     	{   
     	  // With a penalty pending, the delivery continues from its release instead of restarting.
     	  setResult(3);
     	  changeState(4);
     	  message = "";     	    	 
     	}     	    	  
     	else
     	 resetRound();
     	frame = 0;
     	break;
       }
      }
      break;
     }
     case 10:
     {
      switch (keyCode)
      {
       case 105:
       case 107:
       {
        frame = 0;
        resetRound();
        break;
       }
      }
      break;
     }
     case 3:
     {
      switch (keyCode)
      {
       case 105:
       {			  
        // Round 1 is checked first. If round 0 were checked first, it would set round 1 and the
        // next check would end the game in the same press.
        if (app.scoreDisplay.round == 1)
        {
         app.scoreDisplay.round = 2;
         changeState(5);
         app.scoreDisplay.collectGarbage();
         finishGame(2);
         break;
        }
        if (app.scoreDisplay.round == 0)
        {
         app.scoreDisplay.round = 1;
         // Pausing the canvas while initTeams() reloads the sprites for the swapped roles. The
         // loaders yield while it is paused.
         MainCanvas.setPaused(true);
         changeState(5);
         app.scoreDisplay.collectGarbage();
         initTeams();
          resetRound();
          MainCanvas.setPaused(false);
         }
         break;
        }
      }
      break;
     }
     case 4:
     {
      // While isSelected() is true, bowling runs by itself and keys are ignored here.
      if (gameState.isSelected())
       return;
      switch (phase)
      {
       case -1:
       {
        switch (keyCode)
        {
         case Canvas.KEY_NUM5:
         case 107:
         {
          setResult(0);
          break;
         }
         // Codes 101 and 102 move the aim cell one column, stopping at the grid edge. For example,
         // cell 4 (column 1, row 1) becomes 3 on 101 and 5 on 102. Codes 103 and 104 switch
         // between row 0 and row 1.
         case 101:
         {
          if (fielderIndex % 3 != 0)
           fielderIndex--;
          	break;
         }
         case 102:
         {
           if ((fielderIndex + 1) % 3 != 0)
            fielderIndex++;
          	break;
         }
         case 103:
         {
          if (fielderIndex / 3 == 1)
           fielderIndex -= 3;
          	break;
         }
         case 104:
         {
          if (fielderIndex / 3 == 0)
           fielderIndex += 3;
          	break;
         }
        }
        break;
       }
       case 1:
       {
        switch (keyCode)
        {
         case Canvas.KEY_NUM5:
         case 107:{
          // The power value is y minus 6, and only 109..121 is a fair release. For example, after
          // 1300 ms of run-up the value is 149 - 1300/37 = 114, which gives 3. Above 121 the
          // release is too early and gives -2; below 109 it gives 2.
          int pos[] = ballerSprite.getPosition();
          pos[1] -= 6;
          if (pos[1]>121)
           setResult(-2);
          else
          {
           if 	(pos[1]<109)        
            setResult(2);
            else
             setResult(3);
           }
           break;
          }
         }
         break;
       }
      }
      break;
     }
     case 2:
     {
      // A keyed shot is taken only once per delivery. Codes 101, 103 and 102 pick levels 1, 2 and
      // 3.
      if (gameState.isSelected() && subState == 0)
      {
       switch (keyCode)
       {
       	case 101:
       	{
       		selectShot(1); 
       		subState = 1;
       		break;
       	}
        case 102:
        { selectShot(3);
          subState = 1;
          break;
         }
         case 103:
         {
           selectShot(2);
           subState = 1;
           break;
         }
        }
       }
       break;
      }
      case 20:
       {
        switch (keyCode)
        {
         case 107:
       	 {
         // In field play, one key either starts the runners (keyed batting) or throws the ball
         // when a fielder holds it (keyed fielding).
         if (gameState.isSelected())
          swinging = true;
         else
         {
          if (cricketBall.catcher > -1)
           launchBall();
          }
          break;
         }
        }
     }
    }
   }

  public final void onKeyReleased(int keyCode)
  {
  }
  
  /**
   * Draws the bowler and its grey shadow bar, and advances the run-up in phase 1. The run-up
   * position is derived from elapsed time: x = 12 + dt/231 and y = 155 - dt/37. The position is
   * therefore updated in paint, and update() and the key handler read it from there. In the
   * message state the bowler is frozen on its current frame.
   */
  private void drawPowerBar(Graphics g)
  {
   if (!ballerSprite.visible)
    return;
   if (state == 4 && phase == 1)
   {
    int dt = (int)(System.currentTimeMillis()-stateTime);
    ballerSprite.setPosition(12+dt/231,149-dt/37+6);
   }
   int[] ballerPos = ballerSprite.getPosition();
   g.setColor(0x868686);
   
   // During the release animation the sprite is offset, so the shadow is shifted 14 pixels right
   // to stay under it.
   if (phase == 4)   
    g.fillRect(ballerPos[0]+14,ballerPos[1]-5,20,5);
   else
    g.fillRect(ballerPos[0],ballerPos[1]-5,20,5);
   if (state == 1)
	{
    ballerSprite.draw(g,ballerSprite.getFrame());	
	}
   else
    ballerSprite.draw(g,animTime); 
  }

  
  /**
   * Slides the bats image and the result message in horizontally. GameMath.curveAt(frame) is
   * scaled by 108/10000 to give the pixel offset. Anchor 6 is VCENTER|LEFT.
   */
  private void drawHud(Graphics g)
  {
   g.drawImage(batsImage, 20 + GameMath.curveAt(frame) * 108/10000, 80, 6);   
   g.setColor(0xffffff);
   TextRenderer.drawOutlinedText(g, message,false, 64+GameMath.curveAt(frame) * 108/10000, 80-g.getFont().getHeight()/2,17,0xffffff, 0);
  }
  
  /**
   * Draws a bobbing arrow for the correct shot, but only for keyed batting with the app.sounds[2]
   * option set. dt runs 0..13 over each 1400 ms. The offset follows dt up to 7, then drops to 7 -
   * dt/2 (for example, dt 8 gives 3). aiSlot 0, 1 and 2 give arrows pointing left, up and right.
   */
  private void drawTarget(Graphics g)
  {
   if (gameState.isSelected() && app.sounds[2]==1)
   {
    int bls = 0;
    int dir = 0;
    g.setColor(0xffff00);
    int dt = 14*(((int)((System.currentTimeMillis() - phaseStart) % 1400)))/1400;
    int dd = dt;
    if (dt > 7)
     dd = 7 - dt%14 / 2;
    switch (aiSlot)
    {
     case 0:
     {
      g.fillTriangle(124-dd,118,108-dd, 118+9,124-dd,118+18);
      break;
     }
     case 1:
     {
      g.fillTriangle(108, 136+dd, 124, 136+dd, 116, 118 + dd);
      break;
     }
     case 2:
     {
      g.fillTriangle(108 + dd, 118, 124+ dd, 118+9,108+ dd, 118+18);
       break;
     }
    }
   }
  }

  /**
   * Places the pitch-strip minimap in the corner opposite the ball's heading. A heading in (0,90]
   * uses the bottom-left corner, (90,180] bottom-right, (180,270] top-right, and anything else
   * stays top-left. The two runners are drawn along the strip at their y scaled into h-4 pixels.
   */
  public final void drawMiniMap(Graphics g)
  {
    int mapX = 3;
    int mapY = 3;
   int w = pitchStrip.getWidth();
   int h = pitchStrip.getHeight();
   if ( cricketBall.heading > 0 &&
  	         cricketBall.heading <= 90)
    {
    mapX = 3;
    mapY = 146-h-3;
    }
   if ( cricketBall.heading > 90 &&
   	         cricketBall.heading <= 180)
     {
      mapX = 128-w-3;
      mapY = 146-h-3;
     }
   if ( cricketBall.heading > 180 &&
   	         cricketBall.heading <= 270)
     {
     mapX = 128-w-3;
     mapY = 3;
    }
    g.setColor(0xffffff);
    g.drawRect(mapX-1,mapY-1,w+1,h+1);
    g.drawImage(pitchStrip, mapX, mapY, Graphics.TOP | Graphics.LEFT);
    bowlerTargets[0].draw(g, false,mapX+w-6,mapY+2+
    		(bowlerTargets[0].position[1]-GameMath.areaOrigin[1])*(h-4)/GameMath.areaSize[1],frameIndex);
    bowlerTargets[1].draw(g, false,mapX,mapY+2+
    		(bowlerTargets[1].position[1]-GameMath.areaOrigin[1])*(h-4)/GameMath.areaSize[1],frameIndex);
    }
  
  /**
   * Sets the soft-key labels and any per-state setup, then stores the new state. For state 4,
   * checkEnd() may already have switched to state 3 inside this call. Returning early keeps that 3
   * from being overwritten by 4.
   */
  public final void changeState(int state)
  {
	new StringBuffer().append("changeState:").append(state).toString();  
   switch (state)
   {
    case 1:
    {
    	app.canvas.setTexts(Texts.messages[29],Texts.messages[28]);
    	break;
    }
    case 2:
    {
    	app.canvas.setTexts(null,Texts.messages[28]); 
      phaseStart = System.currentTimeMillis();
    	break;
    }
    case 3:
    {    	
     // Frees the batter, bowler and catcher sprites for the summary. initTeams() reloads them for
     // the next round.
     releaseResourcesAndGc();
     app.canvas.setTexts(Texts.messages[29],null);
     break;
    }
    case 4:
    {
   	 if (checkEnd())
   	  return;   
   	 repaintNeeded = true;
   	app.canvas.setTexts(null,Texts.messages[28]);   	   
   	 break;
    }
    case 5:
    {
   	 app.canvas.setTexts(null,null);   	  
   	 break;
    }
    case 10:
    {
    	app.canvas.setTexts(Texts.messages[29],Texts.messages[28]);
    	break;
    }
    case 20:
    {  
    	// Field play uses a lower gravity than the 150 set for the delivery in resetRound().
    	Ball.gravity = 80;
    	long st = System.currentTimeMillis();
        runs = 0;
        fielders = null;
        slipFielders = null;
        bowlerTargets = null;
        teamSheetA = null;
        teamSheetB = null;
        
     
        // tA is the batting side's colour and tB the bowling side's, picked by round in the same
        // way as initTeams().
        String tA,tB;
        if (gameState.round==0)
         {
        	tA = GameMath.teamColors[gameState.playerIndex[0]];
        	tB = GameMath.teamColors[gameState.playerIndex[1]];
         }
         else
         {
        	 tA = GameMath.teamColors[gameState.playerIndex[1]];
        	 tB = GameMath.teamColors[gameState.playerIndex[0]];
         }
        if  (tA == null)
        	tA = "";
        if (tB == null)
        	tB = "";
        int qq = 0;
        // If both sides share a colour, tB walks through teamColors until it differs. The walk
        // gives up after paletteNames.length tries.
        while ((tA.equals(tB) && qq < GameMath.paletteNames.length))
        {        	
        	tB = GameMath.teamColors[qq];
        	qq ++;        	
        	new StringBuffer().append("Equal colour bouth teams. K:").append(qq)
        		.append(";  buter = ").append(tA).append(" : baler ").append(tB).toString(); 
        }
        
        
        // Fielders wear the bowling colour (sheet A), and runners wear the batting colour (sheet
        // B).
        teamSheetA = AnimatedSprite.loadImage("pl".concat(tB));
        teamSheetB = AnimatedSprite.loadImage("pl".concat(tA));
        bowlerTargets = new Fielder[2];
        // The two runners start at opposite ends of the strip. Frames 4 and 0 match the +y and -y
        // running frames that updateGame() sets.
        bowlerTargets[0] = new Fielder(GameMath.areaOrigin[0], GameMath.areaOrigin[1],100,
          GameMath.runnerSpeeds[gameState.getLimit()],0,1,teamSheetB); 
        bowlerTargets[1] = new Fielder(GameMath.areaOrigin[0]+GameMath.areaSize[0],GameMath.areaOrigin[1]+GameMath.areaSize[1],100,
          GameMath.runnerSpeeds[gameState.getLimit()],0,1,teamSheetB); 
        bowlerTargets[0].frame = 4;      
        bowlerTargets[1].frame = 0;   
        runs = 0;
        nearestFielder = 0;
        fielders = new Fielder[9];
        fielders[0] = new Fielder(75000, 50000, GameMath.ballSpeeds[gameState.getLimit()],35,1,0,teamSheetA);
        fielders[1] = new Fielder(65000, 70000, GameMath.ballSpeeds[gameState.getLimit()],28,1,0,teamSheetA);
        fielders[2] = new Fielder(76000, 90000, GameMath.ballSpeeds[gameState.getLimit()],31,1,0,teamSheetA);
        fielders[3] = new Fielder(45000,  20000,GameMath.ballSpeeds[gameState.getLimit()],25,1,0,teamSheetA);
        fielders[4] = new Fielder(25000,  54000,GameMath.ballSpeeds[gameState.getLimit()],40,1,0,teamSheetA);
        fielders[5] = new Fielder(20000,  72000,GameMath.ballSpeeds[gameState.getLimit()],30,1,0,teamSheetA);
        fielders[6] = new Fielder(49000,  30000,GameMath.ballSpeeds[gameState.getLimit()],29,1,0,teamSheetA);
        fielders[7] = new Fielder(35000,  100000,GameMath.ballSpeeds[gameState.getLimit()],34,1,0,teamSheetA);
        fielders[8] = new Fielder(51000,  98000,GameMath.ballSpeeds[gameState.getLimit()],25,1,0,teamSheetA);
        
        slipFielders = new Fielder[2];
        
        slipFielders[0] = new Fielder(46000, 65000,GameMath.ballSpeeds[gameState.getLimit()],30,1,1,teamSheetA);
        slipFielders[1] = new Fielder(45000, 87000,GameMath.ballSpeeds[gameState.getLimit()],30,1,1,teamSheetA);
        resetFielders();        
        // Loading the sheets took time, so stateTime is moved forward by it and the ball's flight
        // does not jump ahead on the next tick.
        stateTime += System.currentTimeMillis()-st;
        lastFrameTime =  System.currentTimeMillis();
        frameStart = System.currentTimeMillis(); 
        app.canvas.setTexts(null,Texts.messages[28]); 
    	break;
    }
   }
   this.state = state;
  }
  
   /**
    * Draws the current state. Every branch clears skipPaint except state 2 and the bowling states,
    * so keys stay enabled there. In field view the camera centres the ball at (64, 80). For
    * example, a ball x of 30000 gives worldX = -60 + 64 = 4. Entity y is flipped, because world y
    * grows upward.
    */
   public final void paint(Graphics g)
	{
  	   if (!ready) 
  	    return;
	   g.setFont(font);
	   g.setClip(0, 0, 128, 160);
	   switch (state)
       {
	   
        case 10:
        case 20:
        {
         int worldX = -cricketBall.location[2]*2/1000 + 64;
         int worldY = cricketBall.location[0] * 2/1000 - GameMath.screenSize[1]*2/1000 + 80;
         drawPitch(g,worldX,worldY);  
         for (int i= 0; i<fielders.length;i++)
         {
          int fielderX = worldX+(fielders[i].position[0]*2/1000);
          int fielderY = worldY+(GameMath.screenSize[1]*2/1000 - fielders[i].position[1]*2/1000);
          fielders[i].draw(g,true,fielderX,fielderY,frameIndex);
         }
         for (int i= 0; i< slipFielders.length; i++)
         {
          int fielderX = worldX+(slipFielders[i].position[0]*2/1000);
          int fielderY = worldY+(GameMath.screenSize[1]*2/1000 - slipFielders[i].position[1]*2/1000);
          slipFielders[i].draw(g,true,fielderX,fielderY,frameIndex);
         }
         for (int i= 0; i< bowlerTargets.length; i++)
         {
          int fielderX = worldX+(bowlerTargets[i].position[0]*2/1000);
          int fielderY = worldY+(GameMath.screenSize[1]*2/1000 - bowlerTargets[i].position[1]*2/1000);
          bowlerTargets[i].draw(g,true,fielderX,fielderY,frameIndex);
         }
         cricketBall.draw(g);
         drawMiniMap(g);
         if (state == 10)
          drawHud(g);

         skipPaint = false;
         break;
        }
        case 1:
         {
          // The first paint after showMessage() still has frame 0, so nothing is drawn until
          // update() has moved it past 1.
          if (frame > 1)
          {
           drawBackground(g,true,true, true);	    	
          drawPowerBar(g);
          drawHud(g);
         }
          skipPaint = false;
          break;
         }
         case 2:
         {
          drawBackground(g,true,true, true);
          cricketBall.draw(g,cricketBall.location[0]-GameMath.areaOrigin[1]
           ,cricketBall.location[1],cricketBall.location[2]-GameMath.areaOrigin[0]);
          g.setClip(0,0,128,160);
          drawPowerBar(g);
          drawTarget(g);
          gameState.drawScore(g);
          break;
         }
         case 3:
         {
           g.drawImage(backgroundImage, 0, 0,20);
           gameState.drawDetails(g);
           skipPaint = false;
           break;
         }
         case 4:
         {
          switch (phase)
          {
           case 1:
           case 2:
           case -2:
           case 4:
           {
            // After the first full redraw, only the bowler's box is repainted, with 2 pixels of
            // margin and 5 extra pixels for the shadow bar.
            if (repaintNeeded)
            {
             drawBackground(g,true,true, true);
             gameState.drawScore(g);
             repaintNeeded = false;
            }
            else
 	       {
             int[] pos = ballerSprite.getPosition();
             int h = ballerSprite.frameHeight(ballerSprite.getFrame());
             int w = ballerSprite.frameWidth(ballerSprite.getFrame());
             g.setClip(pos[0]-2, pos[1]-2 - h, w+4, h+4+5);
             drawBackground(g,true,false, true);
             }
             g.setClip(0,0,128,160);
             drawPowerBar(g);
             drawStatusBar(g, false);
             break;
            }
            case -1:
            {
             if (repaintNeeded)
             {
              drawBackground(g,true,true,true);
              drawStatusBar(g, true);
              gameState.drawScore(g);
              repaintNeeded = false;
             }
             drawAimGrid(g);
             break;
            }
            }
            break;
          }
         }
        if (state != 5)
          g.drawImage(listImage,0,160,36);
        // Confirms a frame has been painted since finishGame(), so update() may now release the
        // images.
        if (exitRequested)
         exitReady = true;
        skipPaint = false;
   }
   
   /**
    * Draws the run-up power meter from the bowler's height. value = (155 - y) * 2, capped at 100.
    * The bar fills upward from y 127 by value pixels. The red marks at 70 and 46 match the fair
    * window: a power value of 121 gives 56 and reaches 71, and 109 gives 80 and reaches 47. The
    * fill is hidden while aiming.
    */
   private void drawStatusBar(Graphics g, boolean showText)
   {
    int value;
    int slot = 0;
    int h = (int)(149-ballerSprite.getPosition()[1]+6);    
    value = h*100/50;
    if (value > 100)
     value = 100;
    
    g.setColor(0);
    g.fillRect(4,27,meterImage.getWidth()*2, 100);
    g.setColor(0xffffff);
    g.drawLine(3,27,3,127);
    g.drawLine((3+meterImage.getWidth()*2)+1,27,(3+meterImage.getWidth()*2)+1,127);
    g.drawLine(3,26,(3+meterImage.getWidth()*2)+1,26);
    g.drawLine(4,127,(3+meterImage.getWidth()*2)+1,127);
    if (showText)
    {
     g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL)); 
 		TextRenderer.drawOutlinedText(g,Texts.messages[26],false,16,47-g.getFont().getHeight()/2,20,0xffffff,0);
    TextRenderer.drawOutlinedText(g,Texts.messages[25],false,16,71-g.getFont().getHeight()/2,20,0xffffff,0);
    g.setFont(font);
   }
   if (phase != -1)
   {
   g.setClip(4,127-value,meterImage.getWidth()*2, value);
    g.drawImage(meterImage,4, 127, 36);
    g.drawImage(meterImage,4+meterImage.getWidth(), 127, 36);
    g.setClip(0,0,128,160);
   }
  g.setColor(0xff0000);
  g.fillRect(4,70,meterImage.getWidth()*2,2);
  g.fillRect(4,46,meterImage.getWidth()*2,2);
 }
  
  /**
   * Draws the 3x2 aim grid in perspective and outlines the selected cell. Row lines sit at y 59,
   * 67 and 75. The x spacing narrows upward: the bottom row spans 38..89, the middle 41..86 and
   * the top 44..83. The fielderIndex row picks a band between two row lines, and the column picks
   * two adjacent column lines.
   */
  private void drawAimGrid(Graphics g)
  {
  	 int sz = 0;
  	 int[][][] gridPoints = new int[2][4][3];
     for (int y = 2; y >= 0; y--)
      {
        for (int x = 0; x < 4; x++)
        {
    		gridPoints[0][x][y] = (38+sz) + x*((51-2*sz)/3);
    		gridPoints[1][x][y] = 59+y*8;
    	}
    	sz+=3;
       }
     g.setColor(0xffff00);
     for (int l = 0; l < 4; l++)
      for (int w = 0; w < 2; w++)
       g.drawLine(gridPoints[0][l][w], gridPoints[1][l][w],gridPoints[0][l][w+1], gridPoints[1][l][w+1]);
     for (int w = 0; w < 3; w++)
     	for (int l = 0; l < 3; l++)
          g.drawLine(gridPoints[0][l][w], gridPoints[1][l][w],gridPoints[0][l+1][w], gridPoints[1][l+1][w]);
     if (hueCounter / 256 % 2 == 0)
    	g.setColor(Math.abs(hueCounter % 256),0,0);
     else
    	g.setColor(255 - Math.abs(hueCounter % 256),0,0);  
     hueCounter += 20;
     //main slots
     
     g.drawLine(gridPoints[0][fielderIndex % 3][(fielderIndex / 3)],
    		 gridPoints[1][fielderIndex % 3][(fielderIndex / 3)], 
    		 gridPoints[0][fielderIndex % 3 + 1][(fielderIndex / 3)],
    		 gridPoints[1][fielderIndex % 3 + 1][(fielderIndex / 3)]);
     g.drawLine(gridPoints[0][fielderIndex % 3][(fielderIndex / 3) + 1],gridPoints[1][fielderIndex % 3][(fielderIndex / 3) + 1],
    		 gridPoints[0][fielderIndex % 3 + 1][(fielderIndex / 3) + 1],gridPoints[1][fielderIndex % 3 + 1][(fielderIndex / 3) + 1]);
     g.drawLine(gridPoints[0][fielderIndex % 3][(fielderIndex / 3)],gridPoints[1][fielderIndex % 3][(fielderIndex / 3)],
    		 gridPoints[0][fielderIndex % 3][(fielderIndex / 3) + 1],gridPoints[1][fielderIndex % 3][(fielderIndex / 3) + 1]
     );
      g.drawLine(gridPoints[0][fielderIndex % 3 + 1][(fielderIndex / 3)],gridPoints[1][fielderIndex % 3 + 1][(fielderIndex / 3)],
    		  gridPoints[0][fielderIndex % 3 + 1][(fielderIndex / 3) + 1],gridPoints[1][fielderIndex % 3 + 1][(fielderIndex / 3) + 1]);
  }

  /**
   * Starts a new delivery. It clears the shot, penalty and aim state, hides the bowler at the
   * zero-power height, builds fresh ball and aim objects, and restores delivery gravity. It ends
   * with changeState(4), which may move to the summary instead if checkEnd() says the innings is
   * over.
   */
  private void resetRound()
  {
   waiting = false;
   message = "";
   swinging = false;
   runs = 0;
   ballerSprite.visible = false;
   Ball.gravity = 150;
   ballerSprite.setPosition(12, 149 + 6);
   subState = 0;
   pendingResult = false;
   phase = -1;
   shotTime = 0;
   meterSprite.reset();
   meterSprite.level = 0;
   cricketBall = null;
   ballBody = null;
   cricketBall = new Ball(GameMath.areaOrigin[1], 2000, GameMath.areaOrigin[0]+1200, 130, 2,83);
   ballBody = new Ball(GameMath.fieldSize[1]-1000,5000,GameMath.fieldSize[0],0,0,0);
   ballPos[0]=0;
   ballPos[1]=0;
   ballPos[2]=0;
   batX = 59;
   stateTime = System.currentTimeMillis(); 
   animTime = 0;   
   changeState(4);
  }

    /**
     * Draws the batting view. The flags pick the background, the batter end (catcher, wicket and
     * batter), and the far wicket. During a bowled wait the wicket animation plays from waitUntil.
     * The batter animates from shotTime once a shot is chosen, and from the current time before
     * that.
     */
    private void drawBackground(Graphics g, boolean backImage, boolean bat, boolean ntLand)
    {
    if (backImage)
     g.drawImage(backgroundImage, 0, 0,20);
    if (bat)
    {   
    	g.setColor(0x868686);
    	g.fillRect(batX-10,17+catcherImage.getHeight()-4-3,20,8);
    	
    	g.drawImage(catcherImage, batX, 17, Graphics.TOP | Graphics.HCENTER);
        if (state == 1 && waiting)
         scoreSprite.draw(g,waitUntil);
        else
         scoreSprite.draw(g,0);
    	g.setColor(0x868686);
    	int sz = meterSprite.getWidth();
    	g.fillRect(64+(sz/2)-10, 51, 20, 5);
    	meterSprite.draw(g, (shotTime == 0) ? System.currentTimeMillis() : shotTime);
    }
    if (ntLand)
    {
    	g.drawImage(wicketImage, 64, 126-5, 33);
    }       
   }

   /**
    * Turns the aim into a delivery heading and pitch in degrees. Each ratio, scaled by 10000, is
    * matched against GameMath.sineTable, and the index where it falls becomes the angle. The
    * heading is mirrored to 180 - heading when the aim lies at smaller x. A lift tAngle is then
    * added to the downward pitch. tAngle is 7 by default, 5..3 from speed 120 to 150, 9 at
    * 90..100, and 10 down to 6 from 70 to 90 (90 falls in both ranges, and the later one wins).
    * For example, pitch 3 with tAngle 7 gives 364, which wraps to 4.
    */
   private void calculateBallAngle()
   {
	int d = GameMath.integerSqrt( (long)((ballBody.position[0] -  cricketBall.position[0])*
   				(ballBody.position[0] -  cricketBall.position[0]) + (ballBody.position[2] - cricketBall.position[2])*(ballBody.position[2] - cricketBall.position[2])));
	cricketBall.heading  = 10000*(ballBody.position[0] -  cricketBall.position[0]) / d;		 
   				
	d = GameMath.integerSqrt( (long)((ballBody.position[0] -  cricketBall.position[0])*
		   				(ballBody.position[0] -  cricketBall.position[0]) + (cricketBall.position[1])*(cricketBall.position[1])));
	cricketBall.pitch  = 10000*(cricketBall.position[1]) / d;		 
    for (int i=1; i<GameMath.sineTable.length;i++)
     {
      if (cricketBall.heading > GameMath.sineTable[i-1] && cricketBall.heading < GameMath.sineTable[i])
      		 cricketBall.heading = i;
      if (cricketBall.pitch > GameMath.sineTable[i-1] && cricketBall.pitch < GameMath.sineTable[i])
               cricketBall.pitch = i;
      if (cricketBall.heading ==  GameMath.sineTable[i])
    	   cricketBall.heading = i;
      if (cricketBall.pitch ==  GameMath.sineTable[i])
    	   cricketBall.pitch = i;
     }  
    if (ballBody.position[2] < cricketBall.position[2])
     cricketBall.heading = 180 - cricketBall.heading;
    int tAngle = 7;
    if (cricketBall.speed >= 120)
        tAngle = 4 + (100 - 200*(cricketBall.speed - 120)/30) / 100;
    if (cricketBall.speed >= 90 && cricketBall.speed <= 100)
       tAngle = 9;      
    if (cricketBall.speed >= 70 && cricketBall.speed <= 90)
    {
    	  tAngle = 9 + (100 - 400*(cricketBall.speed - 70)/20) / 100;
    }
    
    if (360-cricketBall.pitch+tAngle >= 360)
        cricketBall.pitch = -cricketBall.pitch + tAngle;   
    else
        cricketBall.pitch = (360 - cricketBall.pitch) + tAngle; 
    stateTime = System.currentTimeMillis();
    
    if (app.sounds[1]==1)
    {
    	SoundPlayer.play(1);
    	System.out.println("in .SND_BAT....1...");
    }
        
   }


	/**
	 * Starts a shot animation for level 1, 2 or 3 and moves the ball to the shot time. For keyed
	 * batting only the first choice counts, and shotTime is taken now. A keyless batter has
	 * shotTime set to nextAiTime before the call. A ball below ground is raised by a random
	 * 100..300 so the contact check sees it above ground.
	 */
	private void selectShot(int levelNo)
   {
    if (meterSprite.level != 0 && gameState.isSelected())
     return;
    if (gameState.isSelected())
     shotTime = System.currentTimeMillis();
    meterSprite.level = levelNo;
    if (levelNo == 1)
    {
    	 meterSprite.setFrameRects(GameMath.leftShotFrames);      
    	 meterSprite.duration = 1500;
    }   
    if (levelNo == 2)
    {
    	 meterSprite.setFrameRects(GameMath.straightShotFrames);      
          meterSprite.duration = 1749;    	
    }
    if (levelNo == 3)
    {
    	meterSprite.setFrameRects(GameMath.rightShotFrames);      
         meterSprite.duration = 1875;
    }
    cricketBall.advance((int)(shotTime - stateTime));
    if (!gameState.isSelected())
     ballPos[0] = cricketBall.location[0];
    //wait ball on free pos
    cricketBall.location[1] = (cricketBall.location[1] < 0) ? cricketBall.location[1] + GameMath.randomRange(100,300) : cricketBall.location[1];
    if (gameState.isSelected())
    {
     ballPos[1]=cricketBall.location[1];
     ballPos[2]=cricketBall.location[2];
    }
   }

   
   /**
    * Ends the delivery when the ball has stopped, or has passed the far end of the area without
    * being hit (subState 0 or 1). With a penalty pending, the message instead awards the 1 penalty
    * run to the score and penalty counters. It returns true so update() skips moving the ball.
    */
   private boolean checkDismissal()
   {
    boolean isOut = false;
    if (cricketBall.speed == 0)
     isOut = true;	 
    if (cricketBall.location[0] > GameMath.areaOrigin[1]+GameMath.areaSize[1] && (subState == 1 || subState == 0))	 
     	isOut = true;
   	if (isOut)
   	{
   	 if (!pendingResult)
   	  showMessage(Texts.messages[66],false);	 
     else
     {
   	 showMessage("1 "+Texts.messages[67],false); 
     gameState.penalties[gameState.round]++;   	  
   	 gameState.scores[gameState.round]++;   	
   	 pendingResult = false;    	 
     } 
   	 return true;
   	}	
    return false;
   }
  
  /**
   * Handles a bounce in the batting view, then moves the ball along its trajectory. On a bounce
   * the pitch restarts from distanceAt(elapsed): a hit ball loses a third of it, and an unhit
   * delivery gains 20. Speed loses a third (90 becomes 60) and drops to 0 below 5. boosted marks
   * the ball as having bounced. The trajectory then restarts at ground level from the bounce
   * point.
   */
  private void updateBall()
   {
    if (cricketBall.location[1] < 0)
    {
     cricketBall.pitch = cricketBall.distanceAt((int)(System.currentTimeMillis()  - stateTime));
     if ((subState == 2 || subState ==3))		   
      cricketBall.pitch = cricketBall.pitch - cricketBall.pitch / 3;
     else
      cricketBall.pitch = cricketBall.pitch + 20;
     cricketBall.speed = cricketBall.speed - (cricketBall.speed / 3);
     if (cricketBall.speed < 5)
      cricketBall.speed = 0;
       cricketBall.boosted = true;
       stateTime = System.currentTimeMillis();
       cricketBall.position[0] = cricketBall.location[0];
       cricketBall.position[1] = 0;
       cricketBall.position[2] = cricketBall.location[2];
      }
     cricketBall.advance((int)(System.currentTimeMillis() - stateTime));
   }
  
  /**
   * Plans when a keyless batter starts its shot. The ball's travel time to the contact point,
   * scaled by 1.5, is reduced by the animation time to the shot's end frame, so that frame meets
   * the ball. The hit roll grows with aiSkill. On success the time is jittered by up to
   * hitChances, and occasionally the shot shifts to a tolerated neighbour. On failure aiHit is
   * cleared and the swing comes 350 ms early or 300 ms late.
   */
  private long computeBallDelay()
  {
    long currentTime;
    int[] baseBallPos = new int[] {0,0};
    baseBallPos[0] = ballBody.position[2];
    baseBallPos[1] = GameMath.fieldSize[1]- 3000;
    int h = ballDistance(baseBallPos,cricketBall.position);
    ballPos[0]=0;
    //get tolerances
    int[] tolerances = computeTolerance();
    meterSprite.level = tolerances[0];
    aiSlot = meterSprite.level - 1;
    leftTolerance = tolerances[1] == 1;
    rightTolerance = tolerances[2] == 1;    
    long l = (h  *10 / cricketBall.getFlightTime()) * 150 / 100;
    long dt = GameMath.endValues[meterSprite.level-1]*meterSprite.duration / meterSprite.getFrameCount();    
    currentTime = System.currentTimeMillis() + l - dt;
    new StringBuffer().append("chanceBatsAI:").append(GameMath.spawnChances[gameState.getLimit()]+GameMath.dropChances[gameState.getLimit()]*aiSkill/100).toString();
    if (GameMath.rollPercent(GameMath.spawnChances[gameState.getLimit()]+GameMath.dropChances[gameState.getLimit()]*aiSkill/100))
    {
     currentTime = currentTime+GameMath.randomRange(-GameMath.hitChances[gameState.getLimit()],GameMath.hitChances[gameState.getLimit()]);
     if (GameMath.randomRange(0, 2) == 0)
     {
      if (GameMath.randomRange(0, 5) == 0)
      {
       if (leftTolerance)
        meterSprite.level--;
      }
     }
     else
     {
      if (GameMath.randomRange(0, 5) == 0)
       if (rightTolerance)
        meterSprite.level++;
     }
     aiHit = true;   
    }
    else
    {
     aiHit = false;
     if (GameMath.randomRange(0, 2) == 0)
      currentTime = currentTime - 350;
     else
      currentTime = currentTime + 300;
    }
    return currentTime;
  }
  
  /**
   * Finds the aim column 1..3 from the aim x. The column edges are at areaOrigin[0] + 600 + j *
   * (areaSize[0] - 1020) / 3. If areaOrigin[0] were 0 and areaSize[0] 4020, the edges would be
   * 1600, 2600 and 3600, and x 2500 would give {2, 0, 1}: column 2, with the right shot also
   * allowed because 2700 reaches 2600. An x past every edge keeps column 1.
   */
  private int[] computeTolerance()
  {
 	  int[] tolerances = new int[] {1,0,0};
 	  for (int j=3;j>0;j--)
 	  {
 	   if (ballBody.position[2] < GameMath.areaOrigin[0]+600+j*(GameMath.areaSize[0]-1020)/3)
 	   {
 	    tolerances[1] = 0;
 	    tolerances[2] = 0;
 	    tolerances[0] = j;
 	 	 if (j > 1)
 	 	  if (ballBody.position[2]-200 < GameMath.areaOrigin[0]+600+(j-1)*(GameMath.areaSize[0]-1020)/3)
 	 	   tolerances[1] = 1;
 	 	 if (j < 3)
 	 	  if (ballBody.position[2]+200 >= GameMath.areaOrigin[0]+600+j*(GameMath.areaSize[0]-1020)/3)
 	 	   tolerances[2] = 1;
 	   }
 	  }
 	 new StringBuffer().append("leftTol:").append(tolerances[1]).toString();
 	 new StringBuffer().append("rightTol:").append(tolerances[2]).toString();
 	 return tolerances;
  }

  /**
   * Keeps the innings going while durations[round] is below getWidth(), wins[round] is below 10,
   * no retry is flagged, and scores[1] has not passed scores[0]. Otherwise it blocks input until
   * repaint and shows the summary, returning true so the caller stops its own state change.
   */
  private boolean checkEnd()
  {
  if ((gameState.durations[gameState.round] < gameState.getWidth() && gameState.wins[gameState.round] < 10 && !retry) && gameState.scores[1]<=gameState.scores[0])
	  return false;
   retry = false;
   skipPaint = true;
   changeState(3);   
   return true;
  }
  /**
   * Draws the field view around the origin (x, y). Grass tiles cover the screen, the worn tiles
   * sit at sparkPos, the pitch is centred (anchor 3 is HCENTER|VCENTER), and the boundary ellipse
   * is screenSize*2/1000 pixels across. The clip is left inset by 1 pixel for the sprites drawn
   * after it.
   */
  private void drawPitch(Graphics g, int x, int y)
  {
	  int w = fieldTile.getWidth();
	  int h = fieldTile.getHeight();
	  
	  for (int u= x-64; u< 128+w; u+=w)
	   for (int v=y-80; v<160+h; v+=h)
        g.drawImage(fieldTile, u, v, 20);
	  for (int i=0;i<sparkPos.length;i++)
		  g.drawImage(fieldMessTile, x+sparkPos[i][0], y+sparkPos[i][1], 20);
	  g.drawImage(pitchImage, x+GameMath.screenSize[0]*2/2000+0, y+GameMath.screenSize[1]*2/2000-1, 
			  3 );
	  g.setColor(0xffffff);
	  g.setClip(1, 1, 126, 158);
	  g.drawArc(x, y, GameMath.screenSize[0]*2/1000, GameMath.screenSize[1]*2/1000, 0, 360);
  }

  /**
   * Puts every fielder back on its start point from GameMath.pathPoints, with app.level forced to
   * 0.
   */
  public final void resetFielders()
  {
   app.level = 0;
   for (int s=0; s<fielders.length;s++)
   {
    fielders[s].position[0] = GameMath.pathPoints[app.level][s][0];
    fielders[s].position[1] =  GameMath.pathPoints[app.level][s][1];		   
   }
  }

   /**
    * Same bounce handling as updateBall(), used in field play. Every bounce loses a third of the
    * pitch, and a stopped ball is left alone.
    */
   private void checkGroundHit()
   {
    if (cricketBall.speed == 0)
     return;
    if (cricketBall.location[1] < 0)
    {
      cricketBall.pitch = cricketBall.distanceAt((int)(System.currentTimeMillis() - stateTime));
      cricketBall.pitch = cricketBall.pitch - cricketBall.pitch / 3;
      cricketBall.speed = cricketBall.speed - (cricketBall.speed / 3);
      if (cricketBall.speed < 5)
       cricketBall.speed = 0;
       cricketBall.boosted = true;
       stateTime = System.currentTimeMillis();
       cricketBall.position[0] = cricketBall.location[0];
       cricketBall.position[1] = 0;
       cricketBall.position[2] = cricketBall.location[2];
     }
    cricketBall.advance((int)(System.currentTimeMillis() - stateTime));
   }

     /**
      * Throws the held ball to the receiver nearer the ball's y half. The receiver is marked with
      * state -1 so checkRunOut() can find it. The throw direction rounds |dx|/distance to the
      * nearest sineTable index, then places it in a quadrant by the signs of dx and dy. Pitch
      * grows with distance and caps at 45; for example, 60000 units gives 22. catcher -1 marks a
      * throw in flight.
      */
     private void launchBall()
     {
      if (cricketBall.catcher == -2)
    	  return;
      int[] screenPos = new int[] {0,0};
       if (cricketBall.location[0] < GameMath.screenSize[1]/2)
       {
        screenPos[0] = slipFielders[0].position[0];
        screenPos[1] = slipFielders[0].position[1];
        slipFielders[0].state = -1;
        slipFielders[0].frame = 0;
       }
       else
       {
        screenPos[0] = slipFielders[1].position[0];
        screenPos[1] = slipFielders[1].position[1]; 
        slipFielders[1].frame = 4;
        slipFielders[1].state = -1;
       }
      int x = cricketBall.location[2]-screenPos[0];
      int y = cricketBall.location[0]-screenPos[1];
      int h = ballDistance(screenPos, cricketBall.location);
      int a = (Math.abs(x) * 10000)/h;
      int i = 0;
      int k = 0;
      for (i=0;i< GameMath.sineTable.length;i++)
       if (GameMath.sineTable[i] >= a)
       {
           break;
       }
      k = i;     
      if (k> 0 && k < 91)
       if ((GameMath.sineTable[k]-a) > (a - GameMath.sineTable[k-1]))
           k = k - 1;
      if (x<0)
      {
       if (y<0)
        cricketBall.heading = 90-k;
       else
        cricketBall.heading = 270+k;
      }
      else
      {
       if (y<0)
        cricketBall.heading = 90+k;
       else
        cricketBall.heading = 270-k;
      }
    
      cricketBall.pitch = 45*h/120000;
      if (cricketBall.pitch > 45)
     	 cricketBall.pitch = 45;     
      hitDistance = h;
      cricketBall.speed = fielders[cricketBall.catcher].power;
      cricketBall.catcher = -1;
      stateTime = System.currentTimeMillis();
      if (app.sounds[1]==1)
      {
       System.out.println("in .SND_BAT....2......");
      SoundPlayer.play(1);
      }
    }

   /**
    * Planar distance between v1 in (x, y) order and v2 in location order (x in [2], y in [0]). The
    * sums are taken in long before the square root.
    */
   private int ballDistance(int[] v1, int[] v2)
   {
    long[] currentBall = new long[] {0,0};
    long[] castPoint = new long[] {0,0,0};
    currentBall[0] = v1[0];
    currentBall[1] = v1[1];
    castPoint[0] = v2[0];
    castPoint[2] = v2[2];
    long distance = GameMath.integerSqrt(((currentBall[0]-castPoint[2])*(currentBall[0]-castPoint[2])+(currentBall[1]-castPoint[0])*(currentBall[1]-castPoint[0])));
    return (int)distance;
   }
   
   /**
    * Boundary check. The distances from the ball, in thousands, to scoreOrigin and timerOrigin are
    * summed. A sum above the sum of their y coordinates puts the ball outside the ellipse with
    * those two foci. The ball scores 4 if it bounced and 6 if not, plus any pending penalty run.
    */
   private void checkCatch()
   {

    if (cricketBall.speed == 0)
     return;
    int cs = GameMath.integerSqrt( (long)((cricketBall.location[0] / 1000 - GameMath.scoreOrigin[1])*
   		(cricketBall.location[0] / 1000 - GameMath.scoreOrigin[1]) +
   		(cricketBall.location[2]  / 1000- GameMath.scoreOrigin[0])*
   		(cricketBall.location[2]  / 1000- GameMath.scoreOrigin[0])));
    int ct = GameMath.integerSqrt( (long)((cricketBall.location[0] / 1000 - GameMath.timerOrigin[1])*
    		(cricketBall.location[0] / 1000 - GameMath.timerOrigin[1]) +
    		(cricketBall.location[2]  / 1000- GameMath.timerOrigin[0])*
    		(cricketBall.location[2]  / 1000- GameMath.timerOrigin[0])));   
    
    if ((cs+ct) > GameMath.scoreOrigin[1]+GameMath.timerOrigin[1])
    {
     cricketBall.speed = 0;
     gameState.scores[gameState.round]+=((cricketBall.boosted) ? 4 : 6);
     if (pendingResult)
     {
 	   gameState.penalties[gameState.round]++;   	  
 	   gameState.scores[gameState.round]++;   	   	   	 
     }
     showMessage(cricketBall.boosted ? Texts.messages[61] : Texts.messages[60],true);
     pendingResult = false;
    }
   }
   
   // a thrown ball that reaches the receiving fielder may run the batsman out
   private void checkRunOut()
   {
    // Only a throw in flight is checked. The ball has arrived once it passes within 1000 units of
    // the receiver along its heading's axis. After arrival the catcher value is -2, so fielders
    // chase it again if the run-out roll fails.
    if (cricketBall.catcher == -1)
    {
     int k = findFreeFielder();
     if ((cricketBall.heading > 315 || cricketBall.heading <= 45) && slipFielders[k].position[0] - 1000 < cricketBall.location[2])
      cricketBall.catcher = -2;
     if (cricketBall.heading > 45 && cricketBall.heading <= 135 && slipFielders[k].position[1] - 1000 < cricketBall.location[0])
      cricketBall.catcher = -2;
     if (cricketBall.heading > 135 && cricketBall.heading <= 225 && slipFielders[k].position[0] + 1000 > cricketBall.location[2])
      cricketBall.catcher = -2;
     if (cricketBall.heading > 225 && cricketBall.heading <= 315 && slipFielders[k].position[1] + 1000 > cricketBall.location[0])
      cricketBall.catcher = -2;
     if (cricketBall.catcher == -2)
      slipFielders[k].state = 0;
     // Shorter throws raise the run-out chance. At hitDistance 0 the chance is runOutChances plus
     // the full runOutRangeChances.
     if (cricketBall.catcher == -2 && GameMath.rollPercent(GameMath.runOutChances[gameState.getLimit()]
       + (GameMath.screenSize[0] - hitDistance) * GameMath.runOutRangeChances[gameState.getLimit()] / GameMath.screenSize[0]))
     {
      cricketBall.speed = 0;
      cricketBall.location[0] = slipFielders[k].position[1];
      cricketBall.location[2] = slipFielders[k].position[0];
      // Runners still between the creases are out. Completed runs still count.
      if (swinging)
      {
       gameState.wins[gameState.round]++;
       gameState.scores[gameState.round] += runs;
       if (pendingResult)
       {
        gameState.scores[gameState.round]++;
        gameState.penalties[gameState.round]++;
       }
       showMessage(Texts.messages[62], true);
       pendingResult = false;
       return;
      }
      gameState.scores[gameState.round] += runs;
      if (pendingResult)
      {
       gameState.scores[gameState.round]++;
       gameState.penalties[gameState.round]++;
       if (runs < 1)
        showMessage("1 "+Texts.messages[67], true);
       else
        showMessage(runs+" "+Texts.messages[59], true);
       pendingResult = false;
       return;
      }
      showMessage(runs+" "+Texts.messages[59], true);
     }
    }
   }
   
   /**
    * Returns the receiver awaiting the throw, or the array length if none is marked.
    */
   private int findFreeFielder()
   {
   	int k;    
    for (k=0; k < slipFielders.length; k++)
     if (slipFielders[k].state==-1)
      break;
    return k;
   }

   /**
    * Moves fielder fielderIndex toward a loose ball (catcher -2) by fs = frameDelta * speed / 10
    * units. Only the nearest fielder and those within 25000 move. A fielder within fs + 2000 of a
    * ball below height 3000 picks it up. Unless the delayValues roll marks it as bounced, the
    * pickup is a catch and a dismissal. For a high ball, the fielder aims where the ball will be
    * 900 ms later, and the ball's real location is restored at the end.
    */
   private void updateFielder(int fielderIndex)
   {
   	if (cricketBall.catcher != -2)
   		return;
    //check for ball in hand
	int preMoveY = cricketBall.location[1];
	int currentY;
	int currentX;
    int dist = ballDistance(fielders[fielderIndex].position, cricketBall.location);    
    currentY = fielders[fielderIndex].position[1];
    currentX = fielders[fielderIndex].position[0];
    fielders[fielderIndex].distance = dist;
    if (fielders[nearestFielder].distance > dist)
      nearestFielder = fielderIndex;
    if (dist > 25000 && fielderIndex != nearestFielder)
     return;
	int[] ballPoint = new int[] {0,0,0};
	ballPoint[0] = cricketBall.location[0];
	ballPoint[1] = cricketBall.location[1];
	ballPoint[2] = cricketBall.location[2];
	int fs = 0;
	fs = frameDelta*fielders[fielderIndex].getSpeed()/10;
    if (fs + 2000  >= dist && cricketBall.location[1] < 3000)
    {
    	fielders[fielderIndex].position[1] = cricketBall.location[0];
    	fielders[fielderIndex].position[0] = cricketBall.location[2]; 
     cricketBall.speed = 0;
     cricketBall.location[1] = 1000; 
     cricketBall.position[0] = cricketBall.location[0];
     cricketBall.position[1] = cricketBall.location[1];
     cricketBall.position[2] = cricketBall.location[2];
     cricketBall.catcher = fielderIndex;
     lastBounceTime =  System.currentTimeMillis();
     if (GameMath.rollPercent(GameMath.delayValues[gameState.getLimit()]))
      cricketBall.boosted = true;
     if (!cricketBall.boosted && !pendingResult)
     {
      app.scoreDisplay.wins[app.scoreDisplay.round]++;
    	showMessage(Texts.messages[64],true);
     }
     return;
    }
    if (cricketBall.location[1]-3000 > 0)
    {
     int dt = 0;
     
     dt = (int)(System.currentTimeMillis()+900 - stateTime);
     cricketBall.advance(dt);
     dist = ballDistance(fielders[fielderIndex].position, cricketBall.location);
    }
    cricketBall.location[1] = preMoveY;
    int dxs =  cricketBall.location[2]-fielders[fielderIndex].position[0];
    int dys =  cricketBall.location[0]-fielders[fielderIndex].position[1];
    // Step vector of length fs toward the target. For example, dx 6000, dy 8000, dist 10000 and fs
    // 500 give a step of (300, 400).
    int fx = (dxs * fs)/dist;
    int fy = (dys * fs)/dist;
    int k;
    int dir = -2;
    boolean midDir = false;
    // An axis is chosen when the minor component is under half the major one, about 27 degrees;
    // otherwise a diagonal. Frames run 0 for +y, 2 for +x, 4 for -y and 6 for -x, with odd values
    // for diagonals. The step (300, 400) above gives ratio 75 and frame 3.
    if (Math.abs(fx) < Math.abs(fy))
    {
     if (Math.abs(100 * fx/fy) < 50)
     {
      if (fy > 0)
       dir = 0;
      else
       dir = 4;
     }
     else
      midDir = true;
    }
    else
    {
     if (Math.abs(100 * fy/fx) < 50)
     {
      if (fx > 0)
       dir = 2;
      else
       dir = 6;
     }
     else
      midDir = true;
    }
    if (midDir)
    {
     if (fx < 0 && fy<0)
      dir = 5;
          if (fx > 0 && fy>0)
           dir =3;
          if (fx > 0 && fy<0)
           dir =1;
          if (fx < 0 && fy>0)
           dir =7;
         }
         fielders[fielderIndex].frame = dir;
         k = 0;
         if (Math.abs(fx) < Math.abs(fy))
         {
          k = (100 * fx/fy);
         }
         else
         {
          k = (100 * fy/fx);
         }
         if (k > 0)
         {
          if (k < 50 && Math.abs(fy)>Math.abs(fx))
           fielders[fielderIndex].state = 1;
          else
           fielders[fielderIndex].state = 0;
         }
         else
         {
          if (Math.abs(k) < 50 && Math.abs(fx)>Math.abs(fy))
           fielders[fielderIndex].state = 0;
          else
           fielders[fielderIndex].state = 1;
         }
         // Diagonal moves add 4 to the animation state chosen above. The step (300, 400) gives
         // state 4.
         if (Math.abs(k) > 50)
          fielders[fielderIndex].state += 4;
         fielders[fielderIndex].position[0] += fx;
         fielders[fielderIndex].position[1] += fy;     
         int deltY = (int)(currentY - fielders[fielderIndex].position[1]);    
         int deltX = (int)(currentX - fielders[fielderIndex].position[0]);
         // A move of at most 1 unit on both axes counts as standing still, which affects
         // lastMoveTime in updateGame().
         if (Math.abs(deltX)<=1 && Math.abs(deltY)<=1)
          fielders[fielderIndex].moving = false;
        else
         fielders[fielderIndex].moving = true;
         cricketBall.location[0] = ballPoint[0];
         cricketBall.location[1] = ballPoint[1];
         cricketBall.location[2] = ballPoint[2];
        }

        /**
         * Decides whether a keyless batting side starts running. It always runs when the nearest
         * fielder is over 15000 away and no message is up. It waits 290 ms after the last pickup
         * or run. A slow, low ball is refused, and a fast, high ball always runs. Otherwise it
         * runs only when the receiver at the ball's half is at least 25000 away, or 50000 while a
         * fielder holds the ball.
         */
        public final boolean shouldStartPlay()
        {
        	if (fielders[nearestFielder].distance > 15000 && message == "")
        		return true;
        	if (System.currentTimeMillis() - lastBounceTime < 290)
        		return false;
           int area = 1;
         if (cricketBall.catcher > -1)
         	area = 2;
        if (cricketBall.speed < 60 && cricketBall.pitch < 15)
         	return false;
        if (cricketBall.speed >= 60 && cricketBall.pitch >= 15)
        	return true;
        int dist = 0;
        if (cricketBall.location[0] < GameMath.screenSize[1]/2)
         	dist = ballDistance(slipFielders[0].position, cricketBall.location);
        else
         	dist = ballDistance(slipFielders[1].position, cricketBall.location);
        if (dist < 25000*area)
        	return false;
        return true;
        }
        
        
        
        /**
         * Shows a result message. It counts the delivery in durations unless a penalty is pending,
         * blocks input until the next paint, and switches to the field view with HUD (state 10) or
         * the batting view message (state 1).
         */
        private void showMessage(String message, boolean ai)
        {
       	  if (!pendingResult)
       	   gameState.durations[gameState.round]++;
       	  this.message = message;
       	  skipPaint = true;       	  
       	  if (ai) changeState(10);
       	  else changeState(1);
       	  app.refresh();
       	  stateTime = System.currentTimeMillis();
        }
        
       /**
        * Speed of a hit ball. It interpolates from bSpeed to aSpeed by skillValue percent.
        * skillValue adds the base penalty share, a share scaled by contact depth (100 at
        * fieldSize[1], 0 at 6000 before it), a share that falls as aiSkill rises, and a bonus for
        * pitch 35..55 that grows away from 45. For example, bSpeed 50, aSpeed 150 and skillValue
        * 60 give 110.
        */
       private int computeBallSpeed()
        {
        	int skillSC = (6000-(GameMath.fieldSize[1] - ballPos[0]));
        	skillSC = 100*skillSC/6000; //positin
        	int secPart = 100*(100 - GameMath.penaltyValues[gameState.getLimit()] - 
        			GameMath.scoreValues[gameState.getLimit()])/100;
        	secPart = secPart*skillSC/100;
        	int aiPart = (100 - aiSkill)*GameMath.scoreValues[gameState.getLimit()]/100;
        	int lifePart = 0;
        	if (cricketBall.pitch >= 35 && cricketBall.pitch <= 55)
        	 lifePart = GameMath.lifeValues[gameState.getLimit()]*Math.abs(45-cricketBall.pitch)/10;
        	int aSpeed;
        	int bSpeed;
        	if (gameState.isSelected())
        	{
        	 bSpeed = GameMath.rightBounds[gameState.getLimit()];
             aSpeed = GameMath.leftBounds[gameState.getLimit()];
        	}
        	else
        	{
        	 bSpeed = GameMath.downBounds[gameState.getLimit()];
             aSpeed = GameMath.upBounds[gameState.getLimit()];	
        	}
            int skillValue = secPart+aiPart+GameMath.penaltyValues[gameState.getLimit()]+lifePart;
            aSpeed = bSpeed+(aSpeed - bSpeed)*(skillValue)/100;                     
        	new StringBuffer().append("BALL_SPEED:").append(aSpeed).toString();
        	return aSpeed;
        }                
        
    /**
     * Advances the game one tick for the current state. It first performs a pending exit once a
     * frame has been painted since finishGame(). The exit releases every image before showing
     * screen 2.
     */
    public final void update()
    {
	 if (!ready)
	  return;
	if (exitRequested && exitReady)
	{
	 changeState(5);	 
	 ballerSprite = null;
	 backgroundImage = null;
	 catcherImage = null;
	 meterImage = null;
	 fieldTile = null;
	 fieldMessTile = null;
     pitchImage = null;
     pitchStrip = null;
	 scoreSprite = null;
	 wicketImage = null;
	 listImage = null;	
	 batsImage = null;
	 teamSheetA = null;
	 teamSheetB = null;
	 exitRequested = false;
	 exitReady = false;
	 System.gc();		
	 app.showScreen(2);
	 return; 
	}
	 switch (state)
     { 
      // State 10 has no break and falls into state 1's slide-in counter after stopping the field
      // animations.
      case 10:
      {
    	releaseResources();
      }  
      case 1:
      {		   
    	  // Returns early while the message is sliding in, so the rest of the tick does nothing
    	  // until frame reaches 9.
    	  if (frame == 0)
    		  frame = 2;		      	  
    	  if (frame < 9)
    	  {
    		  frame++;
    		  return;
    	  }
       break;
      }
      case 2:
      {
    	   
       //move batter	 
       if (cricketBall.trail[0] > batX && cricketBall.heading < 90)
       {        
        batX += Math.min(2, cricketBall.trail[0] - batX);
        if (batX > 84)
         batX = 84;
       }
       else
       {
        if (cricketBall.trail[0] < batX && cricketBall.heading >= 90 && cricketBall.heading < 180)
       	{
         batX -= Math.min(2, batX - cricketBall.trail[0]);
         if (batX < 64-20)
          batX = 64-20;
       	}
       }  
       switch (subState)
       {
    	case 0:
    	{
    		// A keyless batter starts its shot at nextAiTime, with shotTime set to the planned
    		// time rather than the tick time. It then falls through to the contact check.
    		if (System.currentTimeMillis() < nextAiTime || gameState.isSelected())
    		 break;
    		 shotTime = nextAiTime;
    		 selectShot(meterSprite.level);
    		 subState = 1;
    	}
        case 1:
        {
         int level = 0;
         boolean isPossible = false;
         boolean isInRange = false;
         // The shot must match aiSlot + 1, or a neighbour allowed by a tolerance flag. A keyless
         // batter also needs aiHit.
         if (aiSlot + 1 == meterSprite.level)
              isPossible =  true;
         else
         	if (aiSlot == meterSprite.level)
           if (leftTolerance)
            isPossible =  true;
            if (aiSlot + 2 == meterSprite.level)
              if (rightTolerance)
               isPossible =  true;
         if (!isPossible || (!gameState.isSelected() && !aiHit))
          break;
           // Timing window of 3 frames either side of the shot's end frame. If endValues were 10
           // with 20 frames over 1749 ms, contact would count between 787 and 1136 ms after the
           // shot.
           if ((System.currentTimeMillis() - shotTime) >=  meterSprite.duration*(GameMath.endValues[meterSprite.level-1]-3) / meterSprite.getFrameCount()
          		&& (System.currentTimeMillis() - shotTime) < meterSprite.duration*(GameMath.endValues[meterSprite.level-1]+3) / meterSprite.getFrameCount())
          {
           isPossible = true;
          }
         else
         	isPossible = false;
         // Contact only counts while the ball is within 6000 units before fieldSize[1].
         if (cricketBall.location[0] < GameMath.fieldSize[1] && cricketBall.location[0] > GameMath.fieldSize[1] - 6000)
         	isInRange = true;
         new StringBuffer().append("   Possible >>").append(isPossible).append("<   InRange >>").append(isInRange)
          .append("<   DT = ").append((System.currentTimeMillis() - shotTime))
          .append( "   Ball pos = ").append(cricketBall.location[0]).toString();
           if (isPossible && isInRange)
           {
            if (gameState.isSelected())
            {
             if (meterSprite.getFrame() >= GameMath.endValues[meterSprite.level-1])
               level = 1;
            }
            else
             if  ((System.currentTimeMillis() - shotTime) >=
              meterSprite.duration*GameMath.endValues[meterSprite.level-1] / meterSprite.getFrameCount())
              level = 1;
             else
             {
              new StringBuffer().append("CheckTime:").append(System.currentTimeMillis() - shotTime)
               .append(",To:").append(meterSprite.duration*GameMath.endValues[meterSprite.level-1] / meterSprite.getFrameCount())
               .toString();
             }
            }
           if (level != 0)
           {
        	   new StringBuffer().append("frame:").append(meterSprite.getFrame()).toString();
               new StringBuffer().append("onPosition:").append(cricketBall.location[0]).toString();
              ballPos[0]=cricketBall.location[0];
              ballPos[1]=cricketBall.location[1];
              ballPos[2]=cricketBall.location[2];
              subState = 2;
           }
         break;
        }
        case 2:
        {         
    	 cricketBall.boosted = false; 	 
    	 // An earlier contact lifts the ball more: pitch is 10 at fieldSize[1] and 80 at 6000
    	 // before it.
    	 cricketBall.pitch = 10 + (100*(GameMath.fieldSize[1] - ballPos[0])/6000*70/100);
         cricketBall.speed = computeBallSpeed();  
         int qas = 0;
    	 switch (meterSprite.level)
    	 {
    	  case 1:
    	  {
    		  qas = 120;
    		  break;
    	  }
    	  case 2:
    	  {
    		  qas = 180;
    		  break;
    	  }
    	  case 3:
    	  {
    		  qas = 240;
    		  break;  
    	  }
    	 }
    	 // The heading starts at 120, 180 or 240 by shot level and turns up to 180 more with
    	 // earlier contact. For example, a straight shot met 3000 before fieldSize[1] gives 270.
    	 // Headings up to 180 lose a third of their speed.
    	 cricketBall.heading = qas + (100*(GameMath.fieldSize[1] - ballPos[0])/6000*180/100);
    	 if (cricketBall.heading > 360)
    		 cricketBall.heading = cricketBall.heading - 360;
    	 if (cricketBall.heading <= 180)
    	 {
    		 cricketBall.speed = cricketBall.speed - (cricketBall.speed/3);   
    	 }         
         stateTime = System.currentTimeMillis();
         cricketBall.position[0] = cricketBall.location[0];
         cricketBall.position[1] = cricketBall.location[1];
         cricketBall.position[2] = cricketBall.location[2];         
         if (app.sounds[1]==1)
         {
          System.out.println("in .SND_HIT");
          SoundPlayer.play(0);
         }
         subState = 3;
         break;
        }
        case 3:
        {
          // Once the ball leaves the batting view's box, play moves to the field view.
          if (cricketBall.location[0] < GameMath.fieldSize[1]-10000  ||
              cricketBall.location[0] > GameMath.fieldSize[1]+10000 || 
              cricketBall.location[2] < GameMath.fieldSize[0]-3000  ||
              cricketBall.location[2] > GameMath.fieldSize[0]+3000) 
          {             	
           meterSprite.level = -1;
           changeState(20);
           return;
          }
          break;
        }
        }
         if (!checkDismissal())
         {
     
         updateBall();
         // A bowled ball passes fieldSize[1] within 375 units of the area centre. It is a
         // dismissal only when canBeOut was rolled and no penalty is pending.
         if (canBeOut && cricketBall.location[0] > GameMath.fieldSize[1] && cricketBall.location[2] > GameMath.areaOrigin[0]+GameMath.areaSize[0]/2 - 375
        		 && cricketBall.location[2] <  GameMath.areaOrigin[0]+GameMath.areaSize[0]/2 + 375)
         {
           if (!pendingResult)
        	{
            app.scoreDisplay.wins[app.scoreDisplay.round]++;
            showMessage(Texts.messages[63], false);
        	}
           waiting = true;
           waitUntil = System.currentTimeMillis()+20;
           return;
          }
         }
         break;
        }
        case 4:
        {          
         switch (phase)
         {
          case -1:
          {   
           // Aim phase. Keyed bowling puts the aim at the centre of the selected cell each tick.
           // Every 11th tick new offsets of magnitude 200..250 with random sign are picked; in
           // between, each offset grows by 20 and flips sign. The offsets are added to the aim and
           // then clamped.
           int lx = GameMath.aimBounds[1] - GameMath.aimBounds[0];
           int ly = GameMath.aimBounds[3] - GameMath.aimBounds[2];
           if (!gameState.isSelected())
           {
        	int wx = lx/3;
            ballBody.position[0] = GameMath.aimBounds[3] - ((fielderIndex  / 3)* ly / 1);
            ballBody.position[2] = GameMath.aimBounds[0]+wx/2+((fielderIndex % 3)* (wx / 1));            
           }
           if (counter > 10)
           {  
            randomOffsetX = GameMath.randomRange(-50, 50);
            if (randomOffsetX < 0)
               randomOffsetX -= 200;
            else
               randomOffsetX += 200;
            randomOffsetY = GameMath.randomRange(-50, 50);
            if (randomOffsetY < 0)
               randomOffsetY -= 200;
            else
           	   randomOffsetY += 200;
            counter = 0;
           }
           else
           {
            randomOffsetX = (randomOffsetX + 20) * -1;
            randomOffsetY = (randomOffsetY + 20) * -1;
            counter++;	    	
           }
           ballBody.position[0]+=randomOffsetX;
           ballBody.position[2]+=randomOffsetY;
           if (ballBody.position[0] < GameMath.aimBounds[2])
               ballBody.position[0] = GameMath.aimBounds[2];
           if (ballBody.position[0] > GameMath.aimBounds[3])
            ballBody.position[0] = GameMath.aimBounds[3];
           if (ballBody.position[2] < GameMath.aimBounds[0])
            ballBody.position[2] = GameMath.aimBounds[0];
           if (ballBody.position[2] > GameMath.aimBounds[1])
            ballBody.position[2] = GameMath.aimBounds[1];

           // For automatic bowling the jittered aim accumulates instead. Its column and the parity
           // of its depth select the cell shown on the grid, and after 2 s the run-up starts on
           // its own.
           if (gameState.isSelected())
           {
        	for (int t=3;t>0;t--)
      	    {
      	     if (ballBody.position[2] < GameMath.areaOrigin[0]+600+t*(GameMath.areaSize[0]-1020)/3)
      	      fielderIndex = t-1;
      	    }
            if (ballBody.position[0]  % 2 == 0)
             fielderIndex = fielderIndex%3+3;
           }
           if (gameState.isSelected() && System.currentTimeMillis() - stateTime > 2000 && !pendingResult)
            phase = 0;
           break;
          }
          case 0:
          {
           ballerSprite.reset();
           ballerSprite.setFrameRects(GameMath.ballerRunFrames);
           ballerSprite.duration = 600;
           ballerSprite.loop = true;
           ballerSprite.visible = true;
           stateTime = System.currentTimeMillis();
           animTime = stateTime;
           repaintNeeded = true;
           // An accurate keyless bowler's target is the average of two percentages scaled into
           // 109..121. For example, 50 and 70 give 109 + 60*12/100 = 116. Otherwise the target
           // lands beyond the fair range on the early or late side by up to throwSpread.
           boolean spotRange = GameMath.rollPercent(GameMath.accurateThrowChances[gameState.getLimit()]);
           if (spotRange)
            targetY = 109+(((GameMath.randomRange(1,101)+GameMath.randomRange(GameMath.accuracyMin[gameState.getLimit()],
              GameMath.accuracyMax[gameState.getLimit()]))/2)*12/100);
           else
           {
            int ty = GameMath.randomRange(0,2);
            if (ty == 0)
             targetY = GameMath.randomRange(109 - GameMath.throwSpread[gameState.getLimit()], 108);
            else
             targetY = GameMath.randomRange(122, 121 + GameMath.throwSpread[gameState.getLimit()]);
           }
           // Phase 0 falls through, so the run-up check runs in the same tick.
           phase = 1;
          }
          case 1:
          {
           // At power 99 or beyond, the run-up ends on its own with outcome 2.
           if (99 >= ballerSprite.getPosition()[1] - 6)
            setResult(2);
           if (!gameState.isSelected())
            break;
           if (targetY >= ballerSprite.getPosition()[1] - 6)
           {
            if (ballerSprite.getPosition()[1] - 6 > 121)
             setResult(-2);
            else
             if (ballerSprite.getPosition()[1] - 6 < 109)
              setResult(2);
             else
              setResult(3); 
           }
          break;	  
         }
         case 3:
         {
          // Phase 3 builds the release animation and falls through into phase 4.
          ballerSprite.reset();
          ballerSprite.setFrameRects(GameMath.ballerThrowFrames);
          ballerSprite.duration = 600;
          ballerSprite.loop = false;
          stateTime = System.currentTimeMillis();
          animTime = stateTime;
          repaintNeeded = true;
          phase = 4;
         }
         case 4:
         {
          // The ball leaves only from release frame 6 onward.
          if (ballerSprite.getFrame() < 6)
           break;
		  
          int dy = ballerSprite.getPosition()[1] - 6;
          // With a penalty pending, the power is treated as 109, the best value.
          if (pendingResult)
           if (resultCode == -2)
            dy = 109;
           else
            dy = 109;

          // A power of 121 gives aiSkill 0 and 109 gives 100; for example, 115 gives 50. The value
          // is clamped so that plus or minus powerSpread/2 stays within 0..100, then randomised
          // across that spread. The result sets the speed between minBowlSpeeds and maxBowlSpeeds.
          aiSkill = ((121-dy)*100)/(121-109);
          if (aiSkill + GameMath.powerSpread[gameState.getLimit()]/2 > 100)
           aiSkill = 100 - GameMath.powerSpread[gameState.getLimit()]/2;
          else
           if (aiSkill - GameMath.powerSpread[gameState.getLimit()]/2 < 0)
           {
            aiSkill = GameMath.powerSpread[gameState.getLimit()]/2;
           }
          aiSkill = aiSkill-GameMath.powerSpread[gameState.getLimit()]/2+GameMath.randomRange(0,GameMath.powerSpread[gameState.getLimit()]);
          cricketBall.speed = GameMath.minBowlSpeeds[gameState.getLimit()]+aiSkill*(GameMath.maxBowlSpeeds[gameState.getLimit()]-
            GameMath.minBowlSpeeds[gameState.getLimit()])/100;
          meterSprite.level = 0;
          meterSprite.reset();
          calculateBallAngle();          
          if (gameState.isSelected())
          {
        	  int[] tol = computeTolerance();
         	 aiSlot = tol[0] - 1;         	  
         	 leftTolerance = tol[1] == 1;
         	 rightTolerance = tol[2] == 1;
          }
          else         
           nextAiTime = computeBallDelay();
          canBeOut =  GameMath.rollPercent(GameMath.bowledChances[gameState.getLimit()]+aiSkill*GameMath.bowledSkillChances[gameState.getLimit()]/100);
          stateTime = System.currentTimeMillis();
          changeState(2);
          break;
          }
         }
         break;
        }
       case 20:
       {
    	 // Elapsed time since the previous field tick scales all movement in updateGame().
    	 frameDelta = (int)(System.currentTimeMillis()-lastFrameTime);
    	 lastFrameTime = System.currentTimeMillis();
        updateGame();
        break;
       }
      }
   }
  
  /**
   * Stops the running animation of every fielder, runner and receiver while a message is shown.
   */
  public final void releaseResources()
  {
   for (int s = 0; s < fielders.length;s++)
   {
    fielders[s].moving = false;
   }
   for (int s = 0; s < bowlerTargets.length;s++)
   {
    bowlerTargets[s].moving = false;
   }
   for (int s = 0; s < slipFielders.length;s++)
   {
    slipFielders[s].moving = false;
   } 
  }
  
  /**
   * One field-play tick. It first resolves bounce, boundary and throw arrival, then moves
   * fielders, then moves the runners. A runner touching a crease completes a run and stops both. A
   * keyless batting side may then start running, and a keyless fielding side throws after a random
   * delay within sizeLimits.
   */
  private void updateGame()
  {
   checkGroundHit();  
   checkCatch();
   checkRunOut();
   frameIndex = (int)(((System.currentTimeMillis() - frameStart) % 300))*10/300;
   boolean forceSwing = false;
   for (int f = 0;f < fielders.length; f++)
   {
    boolean wasMoving = fielders[f].moving;
    fielders[f].moving = false;
    updateFielder(f); 
    if (!wasMoving && fielders[f].moving)
     fielders[f].lastMoveTime = System.currentTimeMillis();
   }
   for (int f = 0;f< bowlerTargets.length; f++)
   {
    if (swinging)    
    {
      // The runner whose index matches runs % 2 moves toward +y and the other toward -y, so they
      // swap directions after each run.
      if (runs % 2 == f)
       {
        bowlerTargets[f].position[1]+=(frameDelta*bowlerTargets[f].getSpeed()*125)/1000;
        bowlerTargets[f].frame = 4;
       }
      else
       {
       bowlerTargets[f].position[1]-=(frameDelta*bowlerTargets[f].getSpeed()*125)/1000;
       bowlerTargets[f].frame = 0;
       }
      if (!bowlerTargets[f].moving)
       bowlerTargets[f].lastMoveTime = System.currentTimeMillis();
      bowlerTargets[f].moving = true;
      //check for crease
      if (bowlerTargets[f].position[1] < GameMath.areaOrigin[1])
       {
        forceSwing = true;
        bowlerTargets[f].position[1] = GameMath.areaOrigin[1];
       }
      else
       if (bowlerTargets[f].position[1] > GameMath.areaOrigin[1]+GameMath.areaSize[1])
       {
        forceSwing = true;
        bowlerTargets[f].position[1] = GameMath.areaOrigin[1]+GameMath.areaSize[1];
       }        
    }
    else
      bowlerTargets[f].moving = false;      
      }
   if (forceSwing)
   {
    runs++; 
    swinging = false;	          
    lastBounceTime =  System.currentTimeMillis();	 
   }
   if (!swinging && cricketBall.catcher != -1 && !gameState.isSelected())  
    swinging = shouldStartPlay();
   if (cricketBall.catcher > -1 && gameState.isSelected() && (int)(System.currentTimeMillis() - lastBounceTime) > GameMath.randomRange(GameMath.sizeLimits[0], GameMath.sizeLimits[1]))
   	 {
   		 launchBall();
   	 }
  }

  /**
   * Called when the screen is shown again. It blocks input until repaint and moves to the summary
   * if the innings has already ended.
   */
  public final void resume()
  {
   skipPaint = true; 
   checkEnd();
  }

  /**
   * Drops the sprites that initTeams() builds, so memory is free before a reload.
   */
  public final void releaseResourcesAndGc()
  {
   ballerSprite = null;
   meterSprite = null;
   catcherImage = null;
   System.gc();
  }
  
  
  /**
   * Starts the two-step exit: paint() confirms a frame, then update() releases the images and
   * shows screen 2.
   */
  public final void finishGame(int result)
  {
   app.canvas.setTexts(null,null);
   exitRequested = true;
   repaintNeeded = true;
   skipPaint = true;
   
   
  }

  public final void requestRestart()
  {
   finishGame(2);
  }
 }
