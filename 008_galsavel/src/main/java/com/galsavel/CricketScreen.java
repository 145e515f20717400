/*
 * Runs one cricket match screen as a state machine over the field `state` (1, 2, 3, 4, 5, 10, 20),
 * with update() advancing logic, render(g) drawing the current state and onKeyPressed feeding
 * input. A delivery starts in state 4: the target is aimed, a rising power meter is stopped, then
 * aimBall sets the ball's angles and state 2 times the bat swing against the ball's arrival. A hit
 * moves to state 20, where ball flight, the boundary ellipse, keeper throws, fielder chases and
 * running between ends are simulated. Every result goes through showMessage, which counts the
 * ball, saves and parks in state 1 or 10 until resetRound starts the next delivery, and
 * checkRoundEnd moves to the state 3 score view. match.isCurrent() selects which side is driven by
 * keys and which by random rolls, and stateStartTime is the shared time origin for every ball arc.
 */
package com.galsavel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CricketScreen implements GameScreen {
	
	
	/**
	 * Loaded in setState(20) as "pl" plus a team colour; A is drawn for fielders and
	 * wicketKeepers, B for boundaryFielders.
	 */
	private Image fielderImageA;
	private Image fielderImageB;

	/**
	 * Drawn centred on x 176 with its bottom at y 140; it animates only while state 1 shows an
	 * outcome.
	 */
	private Sprite wicketSprite;
	private Image wicketFrontImage;

	private Image bottomBarImage;
	private Image meterImage;

	private Image fieldImage;
	private Image fieldMessImage;
	private Image pitchImage;
	private Image batsImage;
	private Image pitchShadowImage;
	
	private Image backdropImage;
	private Image logoImage;

	private Image catcherImage;
	
	/**
	 * Bowler sprite whose y position doubles as the power meter reading: the further it rises from
	 * y 420, the fuller the meter.
	 */
	private Sprite bowledBall;

	private App app;
	/**
	 * One of 1, 2, 3, 4, 5, 10 or 20; change it only through setState so soft keys and per-state
	 * setup stay in step.
	 */
	private int state;
	private String message = "";
	/**
	 * Time origin for Trajectory.update; it is reset whenever the ball starts a new arc (release,
	 * contact, bounce, throw), so elapsed time always counts from the arc's start.
	 */
	private long stateStartTime;
	private long animStartTime;
	private boolean hitSuccess;
	
	/**
	 * Only startPos is used, as the point the delivery is aimed at.
	 */
	private Trajectory targetBall;
	/**
	 * Phase inside state 4: -1 aiming, 0 meter start, 1 meter rising, -2 and 2 off-meter releases,
	 * 3 release start, 4 release animating.
	 */
	private int subState = -1;
	
	private int targetX = 0;
	
	private Sprite batSprite;
	/**
	 * Swing progress in state 2: 0 waiting, 1 swinging, 2 contact found this frame, 3 ball struck
	 * and flying away.
	 */
	private int shotPhase = 0;
	
	/**
	 * Ball position captured at contact; index 0 (depth) drives launch angle, aim angle and speed
	 * after the hit.
	 */
	private int[] lockedPos = {0, 0, 0};
	
	private long shotTime = 0L;
	private boolean showOutcome = false;
	private long outcomeTime = 0L;
	/**
	 * Frame counter for message states; update moves it from 0 to 2 and then up to 9, and
	 * drawMessage slides the banner by volumeLevel(counter).
	 */
	private int counter = 0;
	/**
	 * Catcher image x, followed toward the ball by at most 2 px per frame and kept within
	 * 152..200.
	 */
	private int catcherX = 171;
	/**
	 * Random offsets, 0..139 by 0..159, at which fieldMessImage patches are drawn on the field.
	 */
	private int[][] crowdPositions = new int[4][2];
	
	/**
	 * Ball being simulated; its state field is -1 while thrown to a keeper, -2 once past the
	 * keeper, and a fielder index while that fielder holds it.
	 */
	private Trajectory cricketBall;
	/**
	 * Aim grid cell 0..5: column fieldIndex%3, row fieldIndex/3.
	 */
	private int fieldIndex = 1;
	/**
	 * Grows by 20 per drawAimGrid call; its parity in 256-steps decides whether the highlight red
	 * ramps up or down.
	 */
	private int colorPhase;
	private int jitterX;
	private int jitterY;
	/**
	 * Frames since the last random jitter pick; starting above 10 forces a fresh pick on the first
	 * aiming frame.
	 */
	private int jitterTimer = 1000;
	/**
	 * True while the batsmen are running in state 20; set by a key when isCurrent(), otherwise by
	 * shouldRunChance.
	 */
	private boolean shotPending = false;
	/**
	 * Completed runs of the current ball; each time a boundary fielder reaches an end it rises by
	 * one, and checkCatch adds it to the score.
	 */
	private int bounceCount = 0;
	/**
	 * Index of the fielder with the smallest recorded distance to the ball; only it may chase from
	 * beyond 25000 units.
	 */
	private int bestFielder = 0;
	private long lastEventTime;
	private long shotStartTime = 0L;
	/**
	 * Field animation step 0..9, cycling every 300 ms from shotStartTime.
	 */
	private int animFrame = 0;
	
	private Ball[] fielders;
	private Ball[] wicketKeepers;
	private Ball[] boundaryFielders;
	/**
	 * Bat column 0..2 the ball requires, taken from computeTolerance()[0] minus one; also selects
	 * the arrow drawArrow shows.
	 */
	private int expectedPos;
	private boolean loaded = false;
	private long markStartTime = 0L;
	/**
	 * Set by setSubState for releases off the meter; while set, showMessage does not count the
	 * ball and every result adds one extra run.
	 */
	private boolean hasPendingStroke = false;
	private int pendingSubState = 0;
	/**
	 * Absolute time at which the computer batter starts its swing, from computeBallDelay.
	 */
	private long scheduledTime = 0L;
	/**
	 * Whether a bat column one to the left or right of expectedPos may still make contact.
	 */
	private boolean canMoveLeft = false;
	private boolean canMoveRight = false;
	private Font font;
	
	private Scorecard match;
	/**
	 * Asks the state 4 render to paint the whole scene once; later frames repaint only a clip
	 * around the bowler.
	 */
	private boolean needsRedraw;
	/**
	 * While true, onKeyPressed ignores input; render clears it, so keys resume only after the new
	 * state has been drawn.
	 */
	private boolean repaintOnly = false;
	/**
	 * 0..100 from where the meter was stopped; drives delivery speed, swing chance, the computer
	 * batter's hit chance and post-hit speed.
	 */
	private int aimOffset = 0;
	/**
	 * Distance of the last keeper throw, used by checkCatch to raise catch chance for shorter
	 * throws.
	 */
	private int lastPowerDistance = 0;
	public boolean isPaused = false;
	/**
	 * Forces checkRoundEnd to finish the round regardless of score.
	 */
	boolean resetRequested = false;
	private long lastFrameTime = 0L;
	/**
	 * Milliseconds between state 20 updates, scaling fielder and boundary fielder steps.
	 */
	private int frameDelta = 0;
	/**
	 * Rolled at release; when true, a ball passing the pivot near the box centre takes a wicket in
	 * state 2.
	 */
	private boolean isSwing = false;
	/**
	 * Exit handshake: hideScreen sets exitRequested, the next render sets exitReady, and only then
	 * does update free images and switch screens.
	 */
	private boolean exitRequested = false;
	private boolean exitReady = false;

	/**
	 * Blocks keys until the first render; binds the match scorecard from the app and seeds crowd
	 * patch offsets from the clock.
	 */
	public CricketScreen(App midlet) {
		repaintOnly = true;
		app = midlet;
		match = app.gameState;
		Random rand = new Random(System.currentTimeMillis());
		for(int i = 0; i < crowdPositions.length; i++) {
			// Math.abs of a remainder keeps each offset in 0..139 (and 0..159 below) whatever sign
			// nextInt returns.
			crowdPositions[i][0] = Math.abs(rand.nextInt() % 140); 
			crowdPositions[i][1] = Math.abs(rand.nextInt() % 160);			
		}

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	/**
	 * Loads teams and all images, pausing between steps, then starts the first round; loaded is
	 * set last so update, render and keys stay inert until everything is in place.
	 */
	public final void loadResources() {
		// Team sprites come first because they need the match's team order.
		initTeams();
		try {	
			// Each step yields while the canvas is paused and sleeps 20 ms, spreading loading over
			// time; this pattern repeats throughout.
			if(MainCanvas.isPaused())
				Thread.yield(); 
			try {Thread.sleep(20); } catch (Exception breaks)  {};		
			backdropImage = Image.createImage("/Res/pg.png");	
			if(MainCanvas.isPaused())
				Thread.yield(); 
			try {Thread.sleep(20); } catch (Exception breaks)  {};		
			wicketSprite = new Sprite();
			Image tiles = Sprite.loadImage("wicket");
			// Positioned so its frames are centred on x 176 and stand on y 140.
			wicketSprite.setImageRects(tiles, GameTables.tileFrames);
			wicketSprite.duration = 600;
			wicketSprite.setPosition(176 - wicketSprite.getMaxWidth()/2,
				140 - wicketSprite.getMaxHeight()); 
			wicketFrontImage = Image.createImage("/Res/wicket2.png");
			if(MainCanvas.isPaused())
				Thread.yield(); 
			try {Thread.sleep(20); } catch (Exception breaks)  {};
			bottomBarImage = Image.createImage("/Res/lista.png");
			meterImage = Image.createImage("/Res/metr.png");
			if(MainCanvas.isPaused())
				Thread.yield(); 
			try {Thread.sleep(20); } catch (Exception breaks)  {};
			batsImage = Image.createImage("/Res/gamebats.png");
			if(MainCanvas.isPaused())
				Thread.yield(); 
			try {Thread.sleep(20); } catch (Exception breaks)  {};
		} catch (Exception ex) {}
		
		try {
				fieldImage = Image.createImage("/Res/field.png");
				fieldMessImage = Image.createImage("/Res/fieldmess.png");
				if(MainCanvas.isPaused())
					Thread.yield(); 
				try {Thread.sleep(20); } catch (Exception breaks)  {};
				pitchImage = Image.createImage("/Res/pitch.png");
				pitchShadowImage = Image.createImage("/Res/pitchs.png");
				logoImage = Sprite.loadImage("logop");
				if(MainCanvas.isPaused())
					Thread.yield(); 
				try {Thread.sleep(20); } catch (Exception breaks)  {};
		} catch (Exception ex) {}
		// resetRound needs batSprite and bowledBall from initTeams, and ends by entering state 4.
		resetRound();
		stateStartTime = System.currentTimeMillis();
		setState(4);		
		loaded = true;
	}
	
	/**
	 * Builds the batter, bowler and catcher images tinted with each team's palette; innings 0 bats
	 * with order[0] and bowls with order[1], innings 1 swaps them.
	 */
	private void initTeams() {
		System.gc();
		batSprite = null;
		bowledBall = null;
		catcherImage = null;
		
		if(MainCanvas.isPaused())
			Thread.yield(); 
		try {Thread.sleep(20); } catch (Exception breaks)  {};

		try {
			
				String nameColorWicket = null;
				String nameColorBaller = null;	
					
				String innerInit = "innerInitTeams-2:"+match;
				if(match.index == 0) {
					nameColorWicket = GameTables.colorNames[match.order[0]];
					nameColorBaller = GameTables.colorNames[match.order[1]];
				} else {
					nameColorWicket = GameTables.colorNames[match.order[1]];
					nameColorBaller = GameTables.colorNames[match.order[0]];
				}				
				
				String nameColor = "nameColor:" +nameColorWicket +"nameColorBaler"; 
				
				batSprite = new Sprite();
				Image batsImage;
				if(nameColorWicket != null) {
					// Batter palette: 54 bytes (6 per entry, 9 entries) fed to the palette loader
					// over the "butterfull" image.
					InputStream palStream = getClass().getResourceAsStream("/Res/"+nameColorWicket+".plt");
					byte[] palBytes = new byte[54];
					palStream.read(palBytes,0, (6*9));
					palStream.close();
					batsImage = Utils.paletteLoader.loadImage("butterfull", 0, palBytes);
					// Without a colour name, the untinted sprite images are loaded instead.
					batSprite.setImageRects(batsImage, GameTables.cardFramesWide);
				} else {
					batSprite.setImageRects(Sprite.loadImage("butterfull"), GameTables.cardFramesWide);
				}
				if(MainCanvas.isPaused())
					Thread.yield(); 
				try {Thread.sleep(20); } catch (Exception breaks)  {};
				bowledBall = new Sprite();
				if(nameColorBaller != null) {
					// Bowler palette uses 60 bytes and the catcher palette below 96 bytes, both
					// from files named after the bowling team's colour.
					InputStream palStream = getClass().getResourceAsStream("/Res/"+nameColorBaller+"b.plt");
					
					byte[] palBytes = new byte[60];
					palStream.read(palBytes,0, (6*10));
					palStream.close();
					batsImage = Utils.paletteLoader.loadImage("baller", 0, palBytes);
					bowledBall.setImageRects(batsImage, GameTables.iconFrames);
					
					palStream = getClass().getResourceAsStream("/Res/"+nameColorBaller+"cat.plt");					
					palBytes = new byte[96];
					palStream.read(palBytes,0, 16*6);
					palStream.close();
					catcherImage = Utils.paletteLoader.loadImage("catcher", 0, palBytes);				
				} else {
					bowledBall.setImageRects(Sprite.loadImage("baller"), GameTables.iconFrames);
					catcherImage = Image.createImage("/Res/catcher.png");
				}
				if(MainCanvas.isPaused())
					Thread.yield(); 
				try {Thread.sleep(20); } catch (Exception breaks)  {};
				
			batSprite.duration = 1166;
			// Bat is anchored at x 176 with its bottom at y 156; the bowler waits hidden and
			// paused at (75, 420), anchored bottom-left.
			batSprite.setPosition(176,
				156 - batSprite.getMaxHeight()); 		
			bowledBall.duration = 400;
			bowledBall.paused = true;
			bowledBall.visible = false;
			bowledBall.setPosition(75, 420);
			bowledBall.anchorFlags = Graphics.BOTTOM | Graphics.LEFT;
					
		} catch (Exception ex) { 
		}
		System.gc();
	}
	
	/**
	 * Releases off the meter (-2 above the band, 2 below) mark a pending extra and show its
	 * message immediately; hasPendingStroke is set first so showMessage skips the ball count.
	 */
	private void setSubState(int i) {
		subState = i;
		if(subState == -2 || subState == 2) {
			pendingSubState = subState;
			hasPendingStroke = true;
			showMessage(Strings.texts[65], false);
		}
	}

	/**
	 * Routes keys by state; the back keys call onBack in every state but 3 and then still fall
	 * through to the state switch.
	 */
	public final void onKeyPressed(int key) {
		if(!loaded || repaintOnly) return;		
		if ((key == 106 || key == 108) && state != 3) { onBack(); } 		
		switch (state) {
		case 1:
			switch (key) {
			case 105:
			case 107:
				// After an off-meter release message, the delivery continues at the release phase
				// instead of restarting the round; setState(4) may still end the round.
				if(hasPendingStroke) {
					setSubState(3);
					setState(4);
					message = "";
				} else
					resetRound();
				counter = 0;
				break;
			default:
			}
			break;
		case 2:
			// Keys swing the bat only when the player is batting and no swing has begun; the three
			// keys choose bat columns 1, 3 and 2.
			if(match.isCurrent()==false)
				return;
			if(shotPhase != 0)
				return;
			switch (key) {
			case 101:
				startShot(1);
				shotPhase = 1;
				break;
			case 102:
				startShot(3);
				shotPhase = 1;
				break;
			case 103:
				startShot(2);
				shotPhase = 1;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (key) {
			case 105:
			
			// Innings 0 moves to innings 1 by reloading swapped team sprites and starting a new
			// round with the canvas paused; innings 1 moves to 2 and leaves the screen.
			if(app.gameState.index == 1) {
				app.gameState.index = 2;
				setState(5);
				app.gameState.clearNews();
				hideScreen();
			} else if(app.gameState.index==0) { 
				app.gameState.index = 1;
				MainCanvas.setPaused(true);
				setState(5);
				app.gameState.clearNews();
				initTeams();
				resetRound();
				MainCanvas.setPaused(false);
			}
				break;
			}
			break;
		case 4:
			// Aiming and meter keys work only when the player is bowling.
			if(match.isCurrent()) {
				return;
			}
			switch (subState) {
			case -1:
				switch (key) {
				case 53:
				case 107:
					setSubState(0);
					break;
				case 101:
					// Moves within the 2 by 3 grid without wrapping: left stops at column 0, right
					// at column 2, and the vertical keys only toggle between rows 0 and 1.
					if (fieldIndex % 3 != 0) fieldIndex--;
					break;
				case 102:
					if((fieldIndex+1) % 3 != 0) fieldIndex++;
					break;
				case 103:
					if(fieldIndex/3==1) fieldIndex = fieldIndex - 3; 
					break;
				case 104:				
					if(fieldIndex/3==0) fieldIndex = fieldIndex + 3; 
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (key) {
				case 53:
				case 107:
					// Uses the bowler's y minus 6: above 356 is -2, below 320 is 2, and 320..356
					// is a clean release (3).
					int[] ballPos = bowledBall.getPosition();
					ballPos[1] -= 6;
					if(ballPos[1] > 356) setSubState(-2); else 
					if(ballPos[1] < 320) setSubState(2); else setSubState(3); 
					break;
				default:
					break;
				}
				break;
			}
			break;
		case 10:
			switch (key) {
			case 105:
			case 107:
				counter = 0;
				resetRound();
				break;
			default:
				break;
			}
			break;
		case 20:
			switch (key) {
			case 107:
				// While batting, the key starts a run and the throw logic is left to the computer.
				if(match.isCurrent()) {
					shotPending = true;
					return;
				}
				// When bowling, the key throws only while a fielder holds the ball.
				if(cricketBall.state > -1) {
					throwToFielder();
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	public final void onShow() {

	}
	
	/**
	 * Draws the bowler with a 30 by 8 ground shadow; during the meter the position is computed
	 * from time so the rise is frame-rate independent.
	 */
	private void drawBall(Graphics g) {
		if(!bowledBall.visible) return;
		if((state == 4) && (subState == 1)) {
			int roundTime = (int) (System.currentTimeMillis() - stateStartTime);
			// x = 75 + t/68 and y = 426 - t/12; at t = 1200 ms that gives (92, 326), where y minus
			// 6 reaches the 320 band edge, and the 300 top is reached at t = 1440 ms.
			bowledBall.setPosition(75+(roundTime/68),
			420-(roundTime/12)+6);
		}
		int[] ballPos = bowledBall.getPosition();
		g.setColor(8816262);
		// During the release animation the shadow shifts 14 px right.
		if(subState == 4) {
			g.fillArc(
				ballPos[0]+14,
				ballPos[1] - 8,
				30,
				8, 0, 360);			
		} else	
			g.fillArc(
				ballPos[0],
				ballPos[1] - 8,
				30,
				8, 0, 360);
		// Message state freezes the current frame; other states animate from animStartTime.
		if(state == 1) {
			bowledBall.paintFrame(g, bowledBall.getCurrentFrame());
		} else {
			bowledBall.paintAnimated(g, animStartTime);
		}	
	}

	private void drawMessage(Graphics g) {
		// Banner and text shift together by 332 * volumeLevel(counter) / 10000 px, with the text
		// centred 156 px right of the banner's left edge.
		g.drawImage(batsImage, 20+(332*GameTables.volumeLevel(counter)/10000), 208, Graphics.VCENTER | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		BaseScreen.drawOutlinedText(g, message, false, 
			176+(332*GameTables.volumeLevel(counter)/10000),
			208 - (g.getFont().getHeight()/2), 
				Graphics.TOP | Graphics.HCENTER,
				0xffffff, 0x0);
	}

	/**
	 * Hint arrow for the player batter, shown only when settings[2] is 1, pointing to the column
	 * the ball needs.
	 */
	private void drawArrow(Graphics g) {
		if(match.isCurrent() == false)
			return;
		if(app.settings[2] != 1)
			return;
		g.setColor(0xFFFF00);
		// Pulse: diff runs 0..1399 ms, giving length 0..13; values above 7 fold back, e.g. length
		// 10 becomes 7 - 5 = 2.
		long diff = (System.currentTimeMillis()-markStartTime) % 1400;
		int length = (int) ((diff*14) / 1400);
		if(length > 7) {
			length = 7 - ((length%14)/2);
		}
		switch (expectedPos) {
			case 0: {
				g.fillTriangle(348-length, 346, 332-length, 355,
					348-length, 364);
			} break;
			case 1: {
				g.fillTriangle(332, 364+length, 
					348, 364+length,
					340, 346+length);
				// Returning here has the same effect as a break, since nothing follows the switch.
				return;
			} 
			case 2: {
				g.fillTriangle(332+length, 346,
					348+length, 355, 332+length, 364);
			} break;
		}
	}	

	/**
	 * Minimap of the pitch placed in a corner chosen by the ball's aim angle: (0,90] bottom-left,
	 * (90,180] bottom-right, (180,270] top-right, anything else top-left.
	 */
	private void drawRadar(Graphics g) {
		int startX = 3;
		int startY = 3;
		int imgWidth = pitchShadowImage.getWidth();
		int imgHeight = pitchShadowImage.getHeight();
		if(cricketBall.aimAngle > 0 && cricketBall.aimAngle <= 90) {
			startX = 3;
			startY = 374 - imgHeight - 3;
		} else 
		if(cricketBall.aimAngle > 90 && cricketBall.aimAngle <= 180) {
			startX = 352 - imgWidth - 3;
			startY = 374 - imgHeight - 3;
		} else 
		if(cricketBall.aimAngle > 180 && cricketBall.aimAngle <= 270) {
			startX = 352 - imgWidth - 3;
			startY = 3;
		}
		g.setColor(0xFFFFFF);
		g.drawRect(
			startX - 1,
			startY - 1,
			imgWidth + 1,
			imgHeight + 1);
		g.drawImage(pitchShadowImage, startX, startY, Graphics.TOP | Graphics.LEFT);
		// Boundary fielders sit on the right and left edges, their y scaled from position[1] -
		// boxOrigin[1] over boxSize[1] into imgHeight - 4 px.
		boundaryFielders[0].drawSprite(g, false, 
			startX + imgWidth - 6, 
			startY + 2 + 
				(((boundaryFielders[0].position[1] - GameTables.boxOrigin[1]) * (imgHeight-4)) / 
					GameTables.boxSize[1])					
			, animFrame);
		boundaryFielders[1].drawSprite(g, false,
			startX,
			startY + 2 + 
				(((boundaryFielders[1].position[1] - GameTables.boxOrigin[1]) * (imgHeight-4)) / 
					GameTables.boxSize[1])					
				, 
			animFrame);		
	}

	/**
	 * Performs per-state setup and soft keys, then records the new state; state 4 may divert to
	 * state 3 instead.
	 */
	private void setState(int i) {
		String changeState = "changeState:"+i;			
		switch(i) {
		case 2:
			app.screenHost.setSoftKeys(null, Strings.texts[28]);
			// Restarts the hint arrow's pulse from zero.
			markStartTime = System.currentTimeMillis();
			break;
		case 20:
			// Time spent building the field below is measured and added to stateStartTime, so the
			// ball's arc does not jump forward by the loading time.
			long modroundTime = System.currentTimeMillis();
			bounceCount = 0;
			fielders = null;
			wicketKeepers = null;
			boundaryFielders = null;
			fielderImageA = null;
			fielderImageB = null;
				String nameColorWicket = null;
				String nameColorBaller = null;	
				if(match.index == 0) {
					nameColorWicket = GameTables.colorNames[match.order[0]];
					nameColorBaller = GameTables.colorNames[match.order[1]];
				} else {
					nameColorWicket = GameTables.colorNames[match.order[1]];
					nameColorBaller = GameTables.colorNames[match.order[0]];
				}				
				
				// A null colour becomes an empty string, so the plain "pl" image is loaded.
				if(nameColorWicket == null) nameColorWicket = ""; 
				if(nameColorBaller == null) nameColorBaller = ""; 
				
				
				fielderImageA = Sprite.loadImage("pl"+nameColorBaller);
				fielderImageB = Sprite.loadImage("pl"+nameColorWicket);

				// Two boundary fielders start at opposite corners of the box, facing frames 4 and
				// 0.
				boundaryFielders = new Ball[] {
					new Ball(GameTables.boxOrigin[0], GameTables.boxOrigin[1],
						100, GameTables.midValues[match.getBalls()], 1, fielderImageB),
					new Ball(GameTables.boxOrigin[0] + GameTables.boxSize[0],
						GameTables.boxOrigin[1] + GameTables.boxSize[1], 100,
							GameTables.midValues[match.getBalls()], 1, fielderImageB)
				};
				boundaryFielders[0].frame = 4;	
				boundaryFielders[1].frame = 0;	
				bounceCount = 0;
				bestFielder = 0;

				// Fielder coordinates given here are replaced by resetFielderPositions below; only
				// their power, speed and image remain.
				fielders = new Ball[] {
					new Ball(75000, 50000, 
						GameTables.powers[match.getBalls()], 35, 0, fielderImageA),
					new Ball(65000, 70000, 
						GameTables.powers[match.getBalls()], 28, 0, fielderImageA),
					new Ball(76000, 90000, 
						GameTables.powers[match.getBalls()], 31, 0, fielderImageA),
					new Ball(45000, 20000, 
						GameTables.powers[match.getBalls()], 25, 0, fielderImageA),
					new Ball(25000, 54000, 
						GameTables.powers[match.getBalls()], 40, 0, fielderImageA),
					new Ball(20000, 72000, 
						GameTables.powers[match.getBalls()], 30, 0, fielderImageA),
					new Ball(49000, 30000, 
						GameTables.powers[match.getBalls()], 29, 0, fielderImageA),
					new Ball(35000, 100000, 
						GameTables.powers[match.getBalls()], 34, 0, fielderImageA),
					new Ball(51000, 98000, 
						GameTables.powers[match.getBalls()], 25, 0, fielderImageA)
				};		
				wicketKeepers = new Ball[] {
					new Ball(46000, 65000, 
						GameTables.powers[match.getBalls()], 30, 1, fielderImageA),
					new Ball(45000, 87000, 
						GameTables.powers[match.getBalls()], 30, 1, fielderImageA)
				};
				
				resetFielderPositions();
				
			modroundTime = System.currentTimeMillis() - modroundTime;
			stateStartTime += modroundTime; 
			// Restarts frame timing so the first frameDelta is small, and restarts the field
			// animation cycle.
			lastFrameTime = System.currentTimeMillis();
			shotStartTime = System.currentTimeMillis();
			app.screenHost.setSoftKeys(null, Strings.texts[28]);		
			break;		
		case 1:
			app.screenHost.setSoftKeys(Strings.texts[29], Strings.texts[28]);
			break;
		case 10:
			app.screenHost.setSoftKeys(Strings.texts[29], Strings.texts[28]);
			break;

		case 3:
			// The score view needs no sprites; innings 0 loads its news image with true, the
			// others with false.
			releaseSprites();
			if(match.index != 0)
				match.loadNewsImage(false);
			else 
				match.loadNewsImage(true);
			app.screenHost.setSoftKeys(Strings.texts[29], null);
			break;
		case 5:
			app.screenHost.setSoftKeys(null, null);
			break;
		case 4:
			// If the round is over, checkRoundEnd has already switched to state 3, so returning
			// keeps state from being overwritten with 4.
			if(checkRoundEnd()) return;
			needsRedraw = true;
			app.screenHost.setSoftKeys(null, Strings.texts[28]);
		}
		state = i;
	}

	/**
	 * Draws the scene for the current state within the 352 by 416 screen, then the bottom bar, and
	 * acknowledges a pending exit once a frame has been drawn.
	 */
	public final void render(Graphics g) {
		if(!loaded) return;
		g.setFont(font);
		g.setClip(0,0, 352,416);
		switch (state) {
		case 1:
			// Until update raises counter above 1 only the bar is drawn, so the first message
			// frame shows the bar alone.
			if (counter > 1) {
				drawScene(g, true, true, true);
				drawBall(g);
				drawMessage(g);
			}
			repaintOnly = false;
			break;
		case 2:
			drawScene(g, true, true, true);
			// Ball coordinates are passed relative to the box origin; index 0 is offset by
			// boxOrigin[1] and index 2 by boxOrigin[0].
			cricketBall.drawPoint(g, cricketBall.currentPos[0] - GameTables.boxOrigin[1], 
					cricketBall.currentPos[1], 
					cricketBall.currentPos[2] -	GameTables.boxOrigin[0]);
			g.setClip(0,0, 352,416);
			drawBall(g);
			drawArrow(g);
			match.drawHud(g);			
			break;
		case 3:
			g.drawImage(backdropImage, 0, 0, Graphics.LEFT | Graphics.TOP);			
			match.drawScoreText(g);
			repaintOnly = false;
			break;
		case 4:
			switch (subState) {
			case -2:
			case 1:
			case 2:
			case 4:
				if(needsRedraw) {
					drawScene(g, true, true, true);
					match.drawHud(g);					
					needsRedraw = false;
				} else {
					// Cheap repaint: only a clip around the bowler's frame, 2 px wider on each
					// side plus 8 px below for the shadow, is redrawn, without the batter or
					// catcher.
					int[] ballPosition = bowledBall.getPosition();
					int frameHeight = bowledBall.getFrameHeight(
							bowledBall.getCurrentFrame());
					int frameWidth = bowledBall.getFrameWidth(
							bowledBall.getCurrentFrame());
					g.setClip(ballPosition[0] - 2,
							ballPosition[1] - 2 - frameHeight,
							frameWidth + 4, frameHeight + 4+ 8);
					drawScene(g, true, false, true);
				}
				g.setClip(0,0, 352,416);
				drawBall(g);
				drawPowerMeter(g, false);
				break;
			case -1:
				if(needsRedraw) {
					drawScene(g, true, true, true);
					drawPowerMeter(g, true);
					match.drawHud(g);					
					needsRedraw = false;
				}
				drawAimGrid(g);
				break;				
			}
			break;
		case 10:
		case 20:
			{
			// Camera centred on the ball: world units map to pixels by * 4 / 1000, e.g.
			// currentPos[2] = 10000 gives centerX = 176 - 40 = 136.
			int centerX = -cricketBall.currentPos[2] * 4 / 1000 + 176;
			int centerY = (cricketBall.currentPos[0] * 4 / 1000 - 
				(GameTables.screenSize[1] * 4 / 1000)) + 208;
			drawField(g, centerX, centerY);
			for(int i = 0; i < fielders.length; i++) {
				int drawX = centerX + 
					(fielders[i].position[0] * 4 / 1000);
				// World y grows up the field, so screen y is flipped by subtracting from the field
				// height in pixels.
				int drawY = centerY +
					((GameTables.screenSize[1] * 4 / 1000) -
					(fielders[i].position[1] * 4 / 1000));
				fielders[i].drawSprite(g, true, drawX, drawY, animFrame);
			}
			
			for(int i = 0; i < wicketKeepers.length; i++) {
				int drawX = centerX + 
					(wicketKeepers[i].position[0] * 4 / 1000);
				int drawY = centerY + 
					((GameTables.screenSize[1] * 4 / 1000) -
					(wicketKeepers[i].position[1] * 4 / 1000));
				wicketKeepers[i].drawSprite(g, true, drawX, drawY, animFrame);
			}

			for(int i = 0; i < boundaryFielders.length; i++) {
				int drawX = centerX + 
					(boundaryFielders[i].position[0] * 4 / 1000);
				int drawY = centerY +
					((GameTables.screenSize[1] * 4 / 1000) -
					(boundaryFielders[i].position[1] * 4 / 1000));
				boundaryFielders[i].drawSprite(g, true, drawX, drawY, animFrame);
			}
			cricketBall.drawIndicator(g);
			drawRadar(g);
			if(state == 10)
				drawMessage(g);
			repaintOnly = false;
			}	
			break;
		}
		if(state != 5)
			g.drawImage(bottomBarImage, 0, 416, Graphics.BOTTOM | Graphics.LEFT);		

		// Lets update free resources only after at least one frame has been drawn since the exit
		// request.
		if(exitRequested) {
			exitReady = true;
		}
		repaintOnly = false;
	}

	/**
	 * Draws the meter beside the field: its fill is twice the bowler's rise, capped at 240 px,
	 * with red marks near the 320 and 356 release lines.
	 */
	private void drawPowerMeter(Graphics g, boolean drawLabels) {
		int totalHeight = 420 - bowledBall.getPosition()[1] + 6;
		int size = totalHeight * 240/120;
		if(size > 240) {
			size = 240;
		}
		g.setColor(0);
		g.fillRect(4, 307-240, meterImage.getWidth()*2, 240);
		g.setColor(0xffffff);
		g.drawLine(3,   307-240, 3,   307);
		g.drawLine(4 + meterImage.getWidth()*2, 307-240, 4 + meterImage.getWidth()*2, 307);
		g.drawLine(3,   307-240-1, meterImage.getWidth()*2 + 4, 307-240-1);
		g.drawLine(4,   307,     meterImage.getWidth()*2 + 4,307);
		if(drawLabels) {
			g.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
			BaseScreen.drawOutlinedText(g, Strings.texts[26], false, 
			32,
			307-200 - (g.getFont().getHeight()/2), 
				Graphics.TOP | Graphics.LEFT,
				0xffffff, 0x0);
			BaseScreen.drawOutlinedText(g, Strings.texts[25], false, 
			32,
			307-128 - (g.getFont().getHeight()/2), 
				Graphics.TOP | Graphics.LEFT,
				0xffffff, 0x0);		
			g.setFont(font);
		}		
		// The fill is hidden while aiming, before the meter starts.
		if(subState != -1) {
			// Two copies of meterImage side by side are clipped to the bottom size px.
			g.setClip(4, 307-size, meterImage.getWidth()*2, size);
			g.drawImage(meterImage, 4, 307, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(meterImage, 4 + meterImage.getWidth(), 307,
				Graphics.BOTTOM | Graphics.LEFT);
			g.setClip(0,0, 352,416);
		}
		g.setColor(0xff0000);
		g.fillRect(4, 178, meterImage.getWidth()*2, 2);	
		g.fillRect(4, 106, meterImage.getWidth()*2, 2);	
	}

	/**
	 * Draws the 2 by 3 aim grid as a trapezoid narrowing upward, and outlines cell fieldIndex in
	 * pulsing red.
	 */
	private void drawAimGrid(Graphics g) {
		int[][][] gridCoords = new int[2][4][3];
		int offset = 0;
		// Bottom row 2 uses offset 0, giving x 113, 155, 197, 239; top row 0 uses offset 6, giving
		// 119, 157, 195, 233; rows sit 18 px apart from y 160.
		for (int row = 2; row >= 0; row--) {
			for (int col = 0; col < 4; col++) {
				gridCoords[0][col][row] = 113 + offset  + col * ((126 - 2 * offset) / 3);
				gridCoords[1][col][row] = 160 + row * 18;
			}
			offset += 3;
		}
		g.setColor(0xFFFF00);
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 2; row++) {
				g.drawLine(gridCoords[0][col][row],
						gridCoords[1][col][row],
						gridCoords[0][col][row+1],
						gridCoords[1][col][row+1]);
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				g.drawLine(gridCoords[0][col][row],
						gridCoords[1][col][row],
						gridCoords[0][col+1][row],
						gridCoords[1][col+1][row]);
			}
		}
		// colorPhase 0..255 ramps red up, 256..511 ramps it down, then repeats.
		if(((colorPhase/256)%2) == 0)
			g.setColor(Math.abs(colorPhase%256),0,0);
		else
			g.setColor(255-Math.abs(colorPhase%256),0,0);
		colorPhase+=20;
		g.drawLine(gridCoords[0][fieldIndex%3][fieldIndex/3],
				gridCoords[1][fieldIndex%3][fieldIndex/3],
				gridCoords[0][(fieldIndex%3)+1][fieldIndex/3],
				gridCoords[1][(fieldIndex%3)+1][fieldIndex/3]);
		g.drawLine(gridCoords[0][fieldIndex%3][(fieldIndex/3)+1],
				gridCoords[1][fieldIndex%3][(fieldIndex/3)+1],
				gridCoords[0][(fieldIndex%3)+1][(fieldIndex/3)+1],
				gridCoords[1][(fieldIndex%3)+1][(fieldIndex/3)+1]);
		g.drawLine(gridCoords[0][fieldIndex%3][fieldIndex/3],
				gridCoords[1][fieldIndex%3][fieldIndex/3],
				gridCoords[0][fieldIndex%3][(fieldIndex/3)+1],
				gridCoords[1][fieldIndex%3][(fieldIndex/3)+1]);
		g.drawLine(gridCoords[0][(fieldIndex%3)+1][fieldIndex/3],
				gridCoords[1][(fieldIndex%3)+1][fieldIndex/3],
				gridCoords[0][(fieldIndex%3)+1][(fieldIndex/3)+1],
				gridCoords[1][(fieldIndex%3)+1][(fieldIndex/3)+1]);
	}

	/**
	 * Clears all per-delivery state, rebuilds the ball and target trajectories and enters state 4,
	 * which may end the round instead.
	 */
	private void resetRound() {
		showOutcome = false;
		message = "";
		shotPending = false;
		bounceCount = 0;
		bowledBall.visible = false;
		bowledBall.setPosition(75, 426);
		hasPendingStroke = false;
		shotPhase = 0;
		subState = -1;
		
		shotTime = 0L;
		
		batSprite.reset();
		batSprite.frameOffset = 0;
		
		cricketBall = null;
		targetBall = null;
		// Ball starts at the box origin lifted 2000 units; the target sits 1000 units short of the
		// pivot.
		cricketBall = new Trajectory(GameTables.boxOrigin[1],
				2000, GameTables.boxOrigin[0] + 1200, 130, 2, 83);
		targetBall = new Trajectory(GameTables.pivot[1] - 1000, 
				5000, GameTables.pivot[0], 0, 0, 0);
		lockedPos[0] = 0;
		lockedPos[1] = 0;
		lockedPos[2] = 0;
		catcherX = 171;
				
		stateStartTime = System.currentTimeMillis();
		animStartTime = 0L;
		
		setState(4);
	}

	/**
	 * Paints backdrop, catcher with shadow, wicket, bat with shadow and the front wicket overlay,
	 * each layer gated by its flag.
	 */
	private void drawScene(Graphics g, boolean backdrop,
							boolean wicket, boolean clip) {
		if(backdrop)
			g.drawImage(backdropImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		if(wicket) {
			g.setColor(8816262);

			g.fillArc(catcherX-15,
					50 + catcherImage.getHeight() - 5 - 4,
					30, 10, 0, 360);
			g.drawImage(catcherImage, catcherX, 50, Graphics.HCENTER | Graphics.TOP);
			// Wicket animates only while an outcome is shown in state 1; otherwise it stays on
			// frame 0.
			if(state == 1 && showOutcome)
				wicketSprite.paintAnimated(g, outcomeTime);
			else
				wicketSprite.paintFrame(g, 0);
			g.setColor(8816262);
			g.fillArc(176 + (batSprite.getMaxWidth() / 2)-13,
				140+ 8, 26, 8, 0, 360);
			// Bat frame is frozen at shotTime once a swing has been recorded; before that it
			// animates from the current time.
			batSprite.paintAnimated(g, shotTime == 0L ? System.currentTimeMillis() : shotTime);
		}
		if(clip)
			g.drawImage(wicketFrontImage, 176, 356, Graphics.HCENTER | Graphics.BOTTOM);
		
	}
	
	/**
	 * Turns the target into the ball's aim and launch angles, adds a speed-dependent correction to
	 * the launch angle, restarts the arc clock and plays a sound if settings[1] is 1.
	 */
	private void aimBall() {
		// Horizontal distance between start and target, using index 0 as depth and index 2 as
		// lateral position.
		int newAngle = GameTables.isqrt((long) (
			(targetBall.startPos[0] - cricketBall.startPos[0]) * 
				(targetBall.startPos[0] - cricketBall.startPos[0]) + 
			(targetBall.startPos[2] - cricketBall.startPos[2]) * 
				(targetBall.startPos[2] - cricketBall.startPos[2])));
		// Both angles start as ratios times 10000, then the loop below turns each into the index i
		// where it falls between sineTable[i-1] and sineTable[i] or equals sineTable[i].
		cricketBall.aimAngle = 
			((targetBall.startPos[0] - 
			cricketBall.startPos[0]) * 10000) / (int) newAngle; 
		int angleTotal = 
			GameTables.isqrt((long) (
				(targetBall.startPos[0] - cricketBall.startPos[0]) * 
					(targetBall.startPos[0] - cricketBall.startPos[0]) + 
				cricketBall.startPos[1] * cricketBall.startPos[1]));		
		cricketBall.launchAngle = (cricketBall.startPos[1] * 10000) / angleTotal;  
		
		for(int i = 1; i < GameTables.sineTable.length; i++) {
			if(cricketBall.aimAngle > GameTables.sineTable[i-1]) {
				if(cricketBall.aimAngle < GameTables.sineTable[i])
					cricketBall.aimAngle = i; 
			}
			if(cricketBall.launchAngle > GameTables.sineTable[i-1]) {
				if(cricketBall.launchAngle
						< GameTables.sineTable[i])
					cricketBall.launchAngle = i; 
			}
			if(cricketBall.aimAngle 
					== GameTables.sineTable[i])
				cricketBall.aimAngle = i; 
			if(cricketBall.launchAngle 
					== GameTables.sineTable[i])
				cricketBall.launchAngle = i; 
		}
		// A target left of the start mirrors the aim angle about 90.
		if(targetBall.startPos[2] < cricketBall.startPos[2]) 
			cricketBall.aimAngle = 180 - cricketBall.aimAngle;
		// Correction 7 by default; from 120 up it is 4 + (100 - 200*(s-120)/30)/100, e.g. 5 at 120
		// and 4 at 135; 70..90 gives 9 + (100 - 400*(s-70)/20)/100, e.g. 10 at 70, 8 at 80 and 6
		// at 90, since the last rule wins.
		int correction = 7;			
		if(cricketBall.speed >= 120)
			correction = 
				4 + ((100-(200*(cricketBall.speed-120) / 30)) / 100);
				
		if(cricketBall.speed >=90 && cricketBall.speed <=100)
			correction = 9;
			
		if(cricketBall.speed >=70 && cricketBall.speed <=90)
			correction = 9 + ((100-(400*(cricketBall.speed-70) / 20)) / 100);
		// The angle is stored as 360 - angle + correction, e.g. 20 becomes 347; when angle is at
		// most the correction the wrap is skipped, e.g. 5 becomes 2.
		if(360-cricketBall.launchAngle + correction >= 360) {
			cricketBall.launchAngle = -cricketBall.launchAngle + correction;
		} else {
			cricketBall.launchAngle = 360 - cricketBall.launchAngle + correction;
		}
		
		stateStartTime = System.currentTimeMillis();
		if(app.settings[1] == 1)
			Sound.play(1);
	}
	
	/**
	 * Starts a bat swing in column 1, 2 or 3 with its own frame set and duration, and samples the
	 * ball at the swing time.
	 */
	private void startShot(int offset) {
		// A player cannot restart a swing already under way; the computer path presets shotTime to
		// scheduledTime before calling.
		if((batSprite.frameOffset != 0) && (match.isCurrent())) return;
		if(match.isCurrent())
			shotTime = System.currentTimeMillis();
		batSprite.frameOffset = offset;
		if(offset == 1) {
			batSprite.setRects(GameTables.cardFrames);
			batSprite.duration = 1000;
		} 
		if(offset == 2) {
			batSprite.setRects(GameTables.cardFramesWide);
			batSprite.duration = 1166;
		}
		if(offset == 3) {
			batSprite.setRects(GameTables.cardFramesAll);
			batSprite.duration = 1250;
		}
		cricketBall.update((int) (shotTime-stateStartTime));
		if(match.isCurrent()==false)
			lockedPos[0] = cricketBall.currentPos[0];
		// A ball sampled below ground is lifted by randomRange(100, 300).
		cricketBall.currentPos[1] = 
			(cricketBall.currentPos[1] < 0 ? 
				cricketBall.currentPos[1] + 
					GameTables.randomRange(100, 300) :
				cricketBall.currentPos[1]);
		if(match.isCurrent()) {
			lockedPos[1] = cricketBall.currentPos[1];
			lockedPos[2] = cricketBall.currentPos[2];
		}
	}
	
	/**
	 * Ends the delivery when the ball has stopped or passed the far end of the box without being
	 * hit, showing either the plain message or one extra run.
	 */
	private boolean checkBallOut() {
		boolean stopped = false;
		if(cricketBall.speed == 0)
			stopped = true;
		if(cricketBall.currentPos[0] > 
			GameTables.boxOrigin[1] + GameTables.boxSize[1] && 
			(shotPhase == 1 || shotPhase == 0))
			stopped = true;
		if(stopped) {
			if(!hasPendingStroke)
				showMessage(Strings.texts[66], false);
			else {
				// With a pending extra, the message is shown before the flag is cleared so
				// showMessage does not count the ball.
				showMessage("1 "+Strings.texts[67], false);
				match.extras[match.index]++;
				match.runs[match.index]++;
				hasPendingStroke = false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Advances the bowled ball; on touching ground it starts a new, lower arc from the contact
	 * point with a fresh time origin.
	 */
	private void updateBall() {
		if(cricketBall.currentPos[1] < 0) {
			cricketBall.launchAngle = cricketBall.slopeIndex((int) (System.currentTimeMillis() - stateStartTime));
			// After a hit the bounce angle drops by a third; a delivery's bounce instead rises by
			// 20.
			if(shotPhase == 2 || shotPhase == 3)
				cricketBall.launchAngle = cricketBall.launchAngle - 
					(cricketBall.launchAngle / 3);
			else
				cricketBall.launchAngle = cricketBall.launchAngle + 20;
			// Speed loses a third per bounce and stops below 5, e.g. 90, 60, 40, 27, 18, 12, 8, 6,
			// 4 then 0.
			cricketBall.speed = cricketBall.speed - (cricketBall.speed / 3); 
			if(cricketBall.speed < 5) cricketBall.speed = 0;
			cricketBall.landed = true;
			stateStartTime = System.currentTimeMillis();
			cricketBall.startPos[0] = cricketBall.currentPos[0]; 
			cricketBall.startPos[1] = 0; 
			cricketBall.startPos[2] = cricketBall.currentPos[2];
		}
		cricketBall.update((int) (System.currentTimeMillis() - stateStartTime));
	}

	
	/**
	 * Plans the computer batter: picks the bat column, then returns the absolute time to start
	 * swinging so contact coincides with the ball's arrival, shifted when the timing roll fails.
	 */
	private long computeBallDelay() {
		int dist = distance(new int[] {targetBall.startPos[2],
					GameTables.pivot[1]-1500}, cricketBall.startPos);
		lockedPos[0] = 0;
		int[] neighbors = computeTolerance();
		batSprite.frameOffset = neighbors[0];
		
		expectedPos = batSprite.frameOffset - 1;
		
		canMoveLeft = (neighbors[1] == 1);
		canMoveRight = (neighbors[2] == 1);
			
		// Travel time is distance * 10 / speed; swingTime is how long the bat animation takes to
		// reach its contact frame layerCounts[col-1].
		long millis = (long) ((dist * 10) / cricketBall.getKmh());
		long swingTime = (GameTables.layerCounts[batSprite.frameOffset-1] *
			batSprite.duration) / batSprite.getFrameCount();
		
		long totalDelay = System.currentTimeMillis() + millis - swingTime;
		
			String chanceBatsAI = "chanceBatsAI:"+(GameTables.widthsA[match.getBalls()]  +
				(GameTables.spacings[match.getBalls()] * (100-aimOffset) / 100));
		
		// Hit chance is widthsA plus spacings scaled by aimOffset; success adds small timing noise
		// of up to sizesA either way and may shift the column to a reachable neighbour.
		if((GameTables.chance(GameTables.widthsA[match.getBalls()]  +
				(GameTables.spacings[match.getBalls()] * aimOffset / 100)))) {
			totalDelay += GameTables.randomRange(-GameTables.sizesA[match.getBalls()], 
					GameTables.sizesA[match.getBalls()]);
			if(GameTables.randomRange(0,2)==0) {
				if((GameTables.randomRange(0, 5) == 0) && (canMoveLeft))
					batSprite.frameOffset--; 
			} else {
				if((GameTables.randomRange(0, 5) == 0) && (canMoveRight))
					batSprite.frameOffset++; 
			}
			hitSuccess = true;
		} else {
			// A failed roll swings 350 ms early or 300 ms late and clears hitSuccess, which also
			// blocks contact in update.
			hitSuccess = false;
			if(GameTables.randomRange(0,2)==0) 
				totalDelay -= 350;
			else 
				totalDelay += 300;
		}
		return totalDelay;
	}
	
	private int[] computeTolerance() {
		// If the lateral target is not below any column edge, column 1 with no neighbours is
		// returned.
		int[] ret = {1, 0, 0}; 

		// picks the batting column of the target and whether the neighbouring columns are within reach
		for(int i = 3; i > 0; i--) {
			if(targetBall.startPos[2] < (GameTables.boxOrigin[0] + 600) +
				(i * ((GameTables.boxSize[0] - 1020) / 3))) {
				ret[1] = 0;
				ret[2] = 0;
				ret[0] = i;
				if(i > 1)
				if((targetBall.startPos[2]-200) <
				(GameTables.boxOrigin[0] + 600) +
					((i-1) * ((GameTables.boxSize[0] - 1020) / 3))) {
					ret[1] = 1;
				}
				if(i < 3)
				if((targetBall.startPos[2]+200) >=
				(GameTables.boxOrigin[0] + 600) +
					(i * ((GameTables.boxSize[0] - 1020) / 3))) {
					ret[2] = 1;
				}
			}
		}
			
			String batsmanValue = "leftTol:"+ret[1];
			batsmanValue = "rightTol:"+ret[2];
		
		return ret;
	}
	

	/**
	 * Keeps playing while balls remain, wickets are under 10, no reset is requested and the second
	 * side has not passed the first; otherwise shows the score view.
	 */
	private boolean checkRoundEnd() {
		if ((match.balls[match.index] < match.getMaxBalls()) &&
			(match.wickets[match.index] < 10) && !resetRequested &&
				(match.runs[1] <= match.runs[0])) return false;        
		resetRequested = false;
		repaintOnly = true;
		setState(3);
		return true;
	}
	
	/**
	 * Tiles the grass so the screen is covered wherever the camera is, then overlays crowd
	 * patches, pitch, logo and the boundary oval, all positioned from the camera origin x, y.
	 */
	private void drawField(Graphics g, int x, int y) {
		for(int vx = x - 176;vx < 352+fieldImage.getWidth(); 
				vx+=fieldImage.getWidth()) {
			for(int vy = y - 208;vy < 416+fieldImage.getHeight(); 
				vy+=fieldImage.getHeight()) {
				g.drawImage(fieldImage,	vx, vy, Graphics.LEFT | Graphics.TOP);
			}
		}
		for(int i = 0; i < crowdPositions.length; i++) {
			g.drawImage(fieldMessImage,
				x+crowdPositions[i][0], 
				y+crowdPositions[i][1], Graphics.LEFT | Graphics.TOP);			
		}
		g.drawImage(pitchImage, x + ((GameTables.screenSize[0] * 4) / 2000)+0, 
			(y + ((GameTables.screenSize[1] * 4) / 2000)) - 1,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(logoImage, x + ((GameTables.screenSize[0] * 4) / 4000),
			y + ((GameTables.screenSize[1] * 4) / 2000),
			Graphics.HCENTER | Graphics.VCENTER);
		
		g.setColor(0xFFFFFF);
		g.drawArc(x, y, (GameTables.screenSize[0] * 4) / 1000,
				(GameTables.screenSize[1] * 4) / 1000, 0, 360);		
	
	}

	/**
	 * Resets app.savedScore to 0 and places each fielder at dropTables[0]; the table needs at
	 * least as many rows as fielders.
	 */
	private void resetFielderPositions() {
		app.savedScore = 0;
		for(int i = 0; i < fielders.length; i++) {
			fielders[i].position[0] = GameTables.dropTables[app.savedScore][i][0];
			fielders[i].position[1] = GameTables.dropTables[app.savedScore][i][1];
		}
	}

	/**
	 * Field-view version of updateBall: skipped once the ball has stopped, and every bounce lowers
	 * the angle by a third.
	 */
	private void advanceBall() {
		if(cricketBall.speed == 0) return;
		if(cricketBall.currentPos[1] < 0) {
			cricketBall.launchAngle = cricketBall.slopeIndex((int) (System.currentTimeMillis() - stateStartTime));
			cricketBall.launchAngle = cricketBall.launchAngle -
				(cricketBall.launchAngle / 3);
			cricketBall.speed = cricketBall.speed -
				(cricketBall.speed / 3); 
			if(cricketBall.speed < 5) cricketBall.speed = 0;
			cricketBall.landed = true;
			stateStartTime = System.currentTimeMillis();
			cricketBall.startPos[0] = cricketBall.currentPos[0]; 
			cricketBall.startPos[1] = 0; 
			cricketBall.startPos[2] = cricketBall.currentPos[2];
		}
		cricketBall.update((int)
				(System.currentTimeMillis() - stateStartTime));		
	}

	/**
	 * Throws the ball from the fielder holding it to the keeper covering its half of the field,
	 * setting aim, launch angle and throw speed.
	 */
	private void throwToFielder() {
		if(cricketBall.state == -2) return;
		int[] closest = {0, 0};
		// Keeper 0 covers the near half (depth below half the field), keeper 1 the far half;
		// frameCount -1 marks the chosen keeper for freeKeeperIndex.
		if(cricketBall.currentPos[0] < GameTables.screenSize[1]/2) {
			closest[0] = wicketKeepers[0].position[0];
			closest[1] = wicketKeepers[0].position[1];
			wicketKeepers[0].frameCount = -1;
			wicketKeepers[0].frame = 0;
		} else {
			closest[0] = wicketKeepers[1].position[0];
			closest[1] = wicketKeepers[1].position[1];
			wicketKeepers[1].frame = 4;
			wicketKeepers[1].frameCount = -1;
		}
		int offX = cricketBall.currentPos[2] - closest[0];
		int offY = cricketBall.currentPos[0] - closest[1];
		int range = distance(closest, cricketBall.currentPos);
		// Sine of the throw direction times 10000; iRad becomes the first index whose table value
		// reaches it.
		int radian = (10000 * Math.abs(offX)) / range;
		int iRad = 0;
		for(iRad = 0; iRad < GameTables.sineTable.length; iRad++) {
			if(GameTables.sineTable[iRad] >= radian) break;
		}

		// take the nearer of the two neighbouring table entries
		if(iRad > 0 && iRad < 91) {
			if((GameTables.sineTable[iRad]-radian) >
				(radian-GameTables.sineTable[iRad-1])) 
					iRad--;
		}
	 
		int aim = 0;
		// The quadrant picks the angle: e.g. offX = -3000, offY = -4000, range 5000 gives ratio
		// 6000 and aim = 90 - iRad.
		if(offX < 0) {
			if(offY < 0) 
				aim = 90 - iRad; else aim = 270 + iRad;
		} else {
			if(offY < 0) 
				aim = 90 + iRad; else aim = 270 - iRad;
		}	       
			
		cricketBall.aimAngle = aim;
		// Loft grows with distance and is capped at 45, e.g. range 60000 gives 22.
		cricketBall.launchAngle = (45 * range) / 120000; 
		if(cricketBall.launchAngle > 45) cricketBall.launchAngle = 45;
		lastPowerDistance = range;
		// Throw speed is the holding fielder's power, read before state is set to -1.
		cricketBall.speed = fielders[cricketBall.state].power;
		cricketBall.state = -1;
		stateStartTime = System.currentTimeMillis();
		if(app.settings[1] == 1)
			Sound.play(1);
	
	}	

	/**
	 * Planar distance between a point stored as {lateral, depth} and a trajectory position stored
	 * with depth at index 0 and lateral at index 2.
	 */
	private static int distance(int[] p1, int[] p2) {
		long[] p1r = {0,0}; long[] p2r = {0,0,0};
		p1r[0] = p1[0];
		p1r[1] = p1[1];
		p2r[0] = p2[0];
		p2r[2] = p2[2];
		long ret = GameTables.isqrt(((p1r[0] - p2r[2]) * (p1r[0] - p2r[2])) +
			((p1r[1] - p2r[0]) * (p1r[1] - p2r[0])));
		return (int) ret;
	} 

	/**
	 * Ends a stroke at the boundary: the sum of the ball's distances (in thousandths) to titlePos
	 * and scorePos exceeding titlePos[1] + scorePos[1] means the ball is outside an ellipse with
	 * those two foci.
	 */
	private void checkGroundHit() {
		if(cricketBall.speed == 0) return;
		if(GameTables.isqrt((long) (
				(cricketBall.currentPos[0] / 1000 - GameTables.titlePos[1]) * 
				(cricketBall.currentPos[0] / 1000 - GameTables.titlePos[1]) +
				(cricketBall.currentPos[2] / 1000 - GameTables.titlePos[0]) * 
				(cricketBall.currentPos[2] / 1000 - GameTables.titlePos[0]))) + 
			GameTables.isqrt((long) (
				(cricketBall.currentPos[0] / 1000 - GameTables.scorePos[1]) * 
				(cricketBall.currentPos[0] / 1000 - GameTables.scorePos[1]) +
				(cricketBall.currentPos[2] / 1000 - GameTables.scorePos[0]) * 
				(cricketBall.currentPos[2] / 1000 - GameTables.scorePos[0]))) >
				GameTables.titlePos[1] + GameTables.scorePos[1]) {
					cricketBall.speed = 0;
					// Four if the ball bounced first, six otherwise, plus one extra when pending.
					match.runs[match.index] += ((cricketBall.landed) ? 4:6);
					if(hasPendingStroke) {
						match.extras[match.index]++;
						match.runs[match.index]++;
					}
					showMessage(
						(cricketBall.landed ? Strings.texts[61] : Strings.texts[60]),
					true);
					hasPendingStroke = false;
		}	
	}

	/**
	 * Once a throw passes its keeper, rolls for the catch; a success stops the ball at the keeper
	 * and settles the ball's runs, or a wicket if the batsmen were mid-run.
	 */
	private void checkCatch() {
		int keeper = 0;	
		if(cricketBall.state == -1) {
			keeper = freeKeeperIndex();			
			// The pass test depends on throw direction: each 90-degree sector compares one
			// coordinate with the keeper's position offset by 1000 units.
			if((cricketBall.aimAngle > 315) || (cricketBall.aimAngle <= 45)) {
				if((wicketKeepers[keeper].position[0] - 1000)
					< cricketBall.currentPos[2])
					cricketBall.state = -2;
			}
			if(cricketBall.aimAngle > 45  && cricketBall.aimAngle <= 135) {
				if((wicketKeepers[keeper].position[1] - 1000)
					< cricketBall.currentPos[0])
					cricketBall.state = -2;
			}
			if(cricketBall.aimAngle > 135 && cricketBall.aimAngle <= 225) {
				if((wicketKeepers[keeper].position[0] + 1000)
					> cricketBall.currentPos[2])
					cricketBall.state = -2;
			}
			if(cricketBall.aimAngle > 225 && cricketBall.aimAngle <= 315) {
				if((wicketKeepers[keeper].position[1] + 1000)
					> cricketBall.currentPos[0])
					cricketBall.state = -2;
			}
			if(cricketBall.state == -2) wicketKeepers[keeper].frameCount = 0;
			if(cricketBall.state == -2) {
				// Chance rises as the throw shortens: base plus (screenSize[0] -
				// lastPowerDistance) * catchChanceRange / screenSize[0].
				if(GameTables.chance(
						GameTables.catchChanceBase[match.getBalls()] +
							((GameTables.screenSize[0] - lastPowerDistance) *
								GameTables.catchChanceRange[match.getBalls()]) / GameTables.screenSize[0])) {
					cricketBall.speed = 0;
					cricketBall.currentPos[0] = wicketKeepers[keeper].position[1];
					cricketBall.currentPos[2] = wicketKeepers[keeper].position[0];
					if(shotPending) {
						match.wickets[match.index]++;
						match.runs[match.index] += bounceCount;
						if(hasPendingStroke) {
							match.runs[match.index]++;
							match.extras[match.index]++;
						}
						showMessage(Strings.texts[62], true);
						hasPendingStroke = false;
					} else {
						match.runs[match.index] += bounceCount;
						if(hasPendingStroke) {
							match.runs[match.index]++;
							match.extras[match.index]++;
							if(bounceCount<1) {
								showMessage("1"+" "+Strings.texts[67], true);
							} else
								showMessage(bounceCount + " " + Strings.texts[59], true);
							hasPendingStroke = false;
						} else
							showMessage(bounceCount + " " + Strings.texts[59], true);
					}
				}
			}
		}
		
	}
	
	/**
	 * Returns the first keeper marked with frameCount -1 by throwToFielder, or the array length
	 * when none is marked.
	 */
	private int freeKeeperIndex() {
		int i = 0;
		for(i = 0; i < wicketKeepers.length; i++) {
			if(wicketKeepers[i].frameCount == -1) return i;
		}
		return i;
	}

	/**
	 * Moves one fielder a frame's worth toward the ball, or toward its spot 900 ms ahead while it
	 * is high, and picks it up when close and low enough.
	 */
	private void moveFielder(int fielder) {
		if(cricketBall.state != -2) return;
		int originalY = cricketBall.currentPos[1];
		int target = distance(fielders[fielder].position, cricketBall.currentPos);
		int originalGridY = fielders[fielder].position[1]; 
		int originalGridX = fielders[fielder].position[0];
		// Distance is stored as timeout so bestFielder tracks the nearest chaser; fielders beyond
		// 25000 units stand still unless they are the best.
		fielders[fielder].timeout = target;
		if(fielders[bestFielder].timeout > target)
			bestFielder = fielder;
		if(target > 25000) {
			if(fielder != bestFielder) return;
		}
		int[] temp = {0,0,0};
		temp[0] = cricketBall.currentPos[0];
		temp[1] = cricketBall.currentPos[1];
		temp[2] = cricketBall.currentPos[2];
		// Step per frame is frameDelta * speed / 10, e.g. 50 ms at speed 20 gives 100 units.
		int moveSpeed = (int) ((frameDelta * (int)
				fielders[fielder].getKmh()) / 10);
		// Pickup: within step + 2000 units with the ball under 3000 high, the fielder snaps to it,
		// the ball stops at height 1000 and state becomes this fielder's index.
		if(((moveSpeed+2000) >= target) && (cricketBall.currentPos[1] < 3000)) {
			fielders[fielder].position[1] = cricketBall.currentPos[0];
			fielders[fielder].position[0] = cricketBall.currentPos[2];
			cricketBall.speed = 0;
			cricketBall.currentPos[1] = 1000;
			cricketBall.startPos[0] = cricketBall.currentPos[0];
	        cricketBall.startPos[1] = cricketBall.currentPos[1];
	        cricketBall.startPos[2] = cricketBall.currentPos[2];
			cricketBall.state = fielder;
			lastEventTime = System.currentTimeMillis();
			// A drop roll sets landed, so only a ball still unlanded, with no pending extra,
			// counts as caught out.
			if(GameTables.chance(GameTables.dropChances[match.getBalls()])) 
					cricketBall.landed = true;
			if(!cricketBall.landed) {
				if(!hasPendingStroke) {
					app.gameState.wickets[app.gameState.index]++;
					showMessage(Strings.texts[64], true);
				}
			}
			return;
		}
		if(cricketBall.currentPos[1]-3000 > 0) {
			int timeAdvance = 0;
			// Predicts the high ball's position 900 ms ahead to run toward where it will come
			// down; currentPos is restored from temp at the end.
			cricketBall.update((int) (System.currentTimeMillis() + 900 - stateStartTime));
			target = distance(fielders[fielder].position, cricketBall.currentPos);
		}
		cricketBall.currentPos[1] = originalY;		
		int diffX = cricketBall.currentPos[2] - fielders[fielder].position[0];
		int diffY = cricketBall.currentPos[0] - fielders[fielder].position[1];
		// Velocity points along the ball offset, scaled so its length is about moveSpeed.
		int speedX = (int) (((diffX) * moveSpeed) / (int) (target));
		int speedY = (int) (((diffY) * moveSpeed) / (int) (target));		
		
		// determine fielder animation frame
		int direction = -2;
		boolean uniDirectional = false;
		// A minor axis under half the major axis picks a straight frame (0, 2, 4, 6); otherwise
		// the signs pick a diagonal (1, 3, 5, 7).
		if(Math.abs(speedX) < Math.abs(speedY)){
			if(Math.abs(100*speedX / speedY) < 50) {
				if(speedY > 0) direction = 0; else direction = 4;
			} else 
				uniDirectional = true;
		} else {
			if(Math.abs(100*speedY / speedX) < 50) {
				if(speedX > 0) direction = 2; else direction = 6;
			} else 
				uniDirectional = true;
		}
		
		if(uniDirectional) {
			if(speedX < 0 && speedY < 0) direction = 5;
			if(speedX > 0 && speedY > 0) direction = 3;
			if(speedX > 0 && speedY < 0) direction = 1;
			if(speedX < 0 && speedY > 0) direction = 7;
		}
		
		fielders[fielder].frame = direction;
		
		int percent = 0;
		
		if(Math.abs(speedX) < Math.abs(speedY))
			percent = (100*speedX / speedY);
		else
			percent = (100*speedY / speedX);
		if(percent > 0) {
			if((percent < 50) && (Math.abs(speedY) > Math.abs(speedX))) {
				fielders[fielder].frameCount = 1;
			} else {
				fielders[fielder].frameCount = 0;
			}
		} else {
			if(Math.abs(percent) < 50 && Math.abs(speedX) > Math.abs(speedY)) {
				fielders[fielder].frameCount = 0;
			} else {
				fielders[fielder].frameCount = 1;
			}
		}
		if(Math.abs(percent) > 50) {
			fielders[fielder].frameCount += 4;
		}

		// move fielder
		fielders[fielder].position[0] += speedX;
		fielders[fielder].position[1] += speedY;
		int diffY2 = originalGridY - fielders[fielder].position[1];
		int diffX2 = originalGridX - fielders[fielder].position[0];		
		
		// Animates only if the fielder moved more than one unit this frame.
		if((Math.abs(diffX2) > 1) || (Math.abs(diffY2) > 1))
			fielders[fielder].animating = true;
		else
			fielders[fielder].animating = false;
		
		cricketBall.currentPos[0] = temp[0];
		cricketBall.currentPos[1] = temp[1];
		cricketBall.currentPos[2] = temp[2];
	}	

	/**
	 * Computer batsmen's decision to run: always when the nearest fielder is over 15000 away and
	 * no message is showing, never within 290 ms of the last event.
	 */
	private boolean shouldRunChance() {
		long timeOut = 290;
		boolean imitateCollision = false;
		int fielderDistance = 25000;

		if(fielders[bestFielder].timeout > 15000 && (message == ""))
			return true;
		
		if(System.currentTimeMillis() - lastEventTime < timeOut)
			imitateCollision = false; 
		else {
			imitateCollision = false;
			int multiplier = 1;
			if(cricketBall.state > -1)
				multiplier = 2;
			// Slow, flat balls never run and fast, lofted ones always do; otherwise they run only
			// if the near-half keeper is at least 25000 away, or 50000 while a fielder holds the
			// ball.
			if(cricketBall.speed < 60 && (cricketBall.launchAngle < 15)) 
				imitateCollision = false; 
			else if(cricketBall.speed >= 60 && (cricketBall.launchAngle >= 15))
				imitateCollision = true; 
			else {
				int range;
				if(cricketBall.currentPos[0] < GameTables.screenSize[1]/2) {
					range = distance(wicketKeepers[0].position, cricketBall.currentPos);
				} else {
					range = distance(wicketKeepers[1].position, cricketBall.currentPos);
				}
				if(range < (fielderDistance*multiplier))
					imitateCollision = false;
				else
					imitateCollision = true;
			}
		}
		return imitateCollision; 
	}
	
	/**
	 * Ends the current ball: counts it unless an extra is pending, shows msg, blocks keys until
	 * drawn, saves the app state and restarts the timer.
	 */
	private void showMessage(String msg, boolean clear) {
		if(!hasPendingStroke)
			match.balls[match.index]++;
		this.message = msg;
		repaintOnly = true;
		// clear keeps the field view with the message (state 10); otherwise the pitch view is
		// shown (state 1).
		if(clear)
			setState(10);
		else
			setState(1);
		app.saveState();
		stateStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Maps contact depth, release quality and launch angle to a post-hit speed between
	 * per-difficulty bounds, which differ for player and computer batting.
	 */
	private int computeBallSpeed() {
		// Percent of the 3000-unit contact zone: contact at the pivot gives 100, 3000 short gives
		// 0.
		int posInBox = ( 100 * (3000-
			(GameTables.pivot[1] - lockedPos[0]))) / 3000;
		int posInFrameBox = (posInBox *
			(100 - GameTables.decrements[match.getBalls()] -
			GameTables.valuesA[match.getBalls()])) / 100;
		int swingPathVal = ((100-aimOffset) *
			GameTables.valuesA[match.getBalls()]) / 100;

		int offsetToBalls = 0;
		if((cricketBall.launchAngle >= 35)
			&& (cricketBall.launchAngle <= 55))
			offsetToBalls = (GameTables.deltas[match.getBalls()]  * 
			Math.abs(45-cricketBall.launchAngle)) / 10;
		int portionInBox = GameTables.decrements[match.getBalls()] + 
			offsetToBalls;			
		int topBound = 0;
		int bottomBound = 0;
		if(match.isCurrent()) {
			topBound = GameTables.lowerBounds[match.getBalls()];
			bottomBound = GameTables.upperBounds[match.getBalls()];
		} else {
			topBound = GameTables.lowerLimits[match.getBalls()];
			bottomBound = GameTables.upperLimits[match.getBalls()];
		}
		
		int absDiff = bottomBound - topBound;
		
		// Weights sum to 100 at best: contact at the pivot with aimOffset 0 and a launch angle
		// outside 35..55 gives (100-d-v) + v + d = 100, i.e. the upper bound.
		int ballSpeed = topBound + 
			(absDiff * 
				(posInFrameBox + swingPathVal + portionInBox) / 100);
		
		String ret = "BALL_SPEED:"+ballSpeed;
		return ballSpeed;
	}

	/**
	 * Advances one logic step for the current state, or finishes a pending exit by dropping images
	 * and switching screens.
	 */
	public final void update() {
		if(!loaded) return;
		if(exitRequested && exitReady) {
			setState(5);
			fielderImageA = null;
			fielderImageB = null;
			wicketSprite = null;
			wicketFrontImage = null;
			bottomBarImage = null;
			meterImage = null;
			fieldImage = null;
			fieldMessImage = null;
			pitchImage = null;
			batsImage = null;
			pitchShadowImage = null;
			backdropImage = null;
			logoImage = null;
			catcherImage = null;
			bowledBall = null;
			exitRequested = false;
			exitReady = false;
			System.gc();
			app.switchScreen(2);
			return;
		}
		switch (state) {
		case 10:
			// State 10 clears field animation flags and then shares state 1's counter ramp; once
			// counter reaches 9 the state waits for a key.
			clearFielderFlags();
		case 1: 
			if (counter == 0) {
				counter = 2;
			}
			if (counter < 9) {
				counter++;
				return;
			}
			break;
		case 2:
			// Catcher drifts toward the ball's screen x, right for angles under 90 and left for
			// 90..179.
			if((cricketBall.screenPos[0] > catcherX) &&
				cricketBall.aimAngle < 90) {
				catcherX += Math.min(2, cricketBall.screenPos[0] - catcherX);
				if(catcherX > 200) catcherX = 200;
			} else 
				if((cricketBall.screenPos[0] < catcherX) && 
				   (cricketBall.aimAngle >= 90 && cricketBall.aimAngle < 180)) {
				catcherX -= Math.min(2, catcherX - cricketBall.screenPos[0]);
				if(catcherX < 152) catcherX = 152;
			}
			switch (shotPhase) {
			case 0:
				// The computer batter swings at scheduledTime, then falls through to check contact
				// in the same frame.
				if(System.currentTimeMillis() < scheduledTime || match.isCurrent())
					break;
				shotTime = scheduledTime;
				startShot(batSprite.frameOffset);
				shotPhase = 1;
				// the swing has started, check for a hit in this same frame
			case 1:
				boolean correctFrame = false;
				boolean correctPos = false;
				boolean canHit = false;
				// Contact needs the bat in the required column or a reachable neighbour, a
				// successful timing roll for the computer, the bat at frame layerCounts or one
				// after, and the ball within 3000 units before the pivot.
				if(((expectedPos + 1) == batSprite.frameOffset ||
					(expectedPos == batSprite.frameOffset && canMoveLeft))
					|| ((expectedPos + 2) == batSprite.frameOffset && canMoveRight))
						if(((!match.isCurrent() && hitSuccess) || match.isCurrent())) {
					if((batSprite.getCurrentFrame() >= 
						GameTables.layerCounts[batSprite.frameOffset-1] - 1) &&
						(batSprite.getCurrentFrame() < 
						GameTables.layerCounts[batSprite.frameOffset-1] + 2))
							correctFrame = true;
					if(cricketBall.currentPos[0] < GameTables.pivot[1] &&
						cricketBall.currentPos[0] > (GameTables.pivot[1] - 3000))
								correctPos = true;
					if(correctFrame && correctPos) {
						if(match.isCurrent()) {
							if((batSprite.getCurrentFrame() >= 
								GameTables.layerCounts[batSprite.frameOffset-1])) {
								canHit = true;
							}
						} else {
							if((batSprite.getCurrentFrame() >=
								GameTables.layerCounts[batSprite.frameOffset-1])) {
									canHit = true;
							}
						}
					}
					if(canHit) {
						String frameCount = "frame:"+batSprite.getCurrentFrame();
						String cricketBallPos = "onPosition:"+cricketBall.currentPos[0];
						lockedPos[0] = cricketBall.currentPos[0];
						lockedPos[1] = cricketBall.currentPos[1];
						lockedPos[2] = cricketBall.currentPos[2];
						shotPhase = 2;
					}
				}
				break;
			case 2:
				cricketBall.landed = false;
				// Launch 10 + percent*70/100: contact 1500 before the pivot is 50 percent, giving
				// 45 degrees.
				cricketBall.launchAngle = 10 +
					(((100 * (GameTables.pivot[1] - lockedPos[0])) / 3000) *
						70) / 100;				
				cricketBall.speed = computeBallSpeed(); 
				int offset = 0;
				switch (batSprite.frameOffset) {
				case 1:
					offset = 120;
					break;
				case 2:
					offset = 180;
					break;
				case 3:
					offset = 240;
					break;
				}							
				// Aim is the column's base (120, 180, 240) plus percent*180/100, e.g. column 2 at
				// 50 percent gives 270; results over 360 wrap.
				cricketBall.aimAngle = offset +
					(((100 * (GameTables.pivot[1] - lockedPos[0])) / 3000) * 180)/100;
				if(cricketBall.aimAngle > 360)
					cricketBall.aimAngle -= 360;	
				// Shots aimed at 180 or less lose a third of their speed.
				if(cricketBall.aimAngle <= 180)
					cricketBall.speed = cricketBall.speed -
						(cricketBall.speed / 3);
				stateStartTime = System.currentTimeMillis();
				cricketBall.startPos[0] = cricketBall.currentPos[0]; 
				cricketBall.startPos[1] = cricketBall.currentPos[1]; 
				cricketBall.startPos[2] = cricketBall.currentPos[2];
				if(app.settings[1] == 1)
					Sound.play(0);
				shotPhase = 3;
				break;
			case 3:
				// Once the struck ball leaves 10000 units of depth or 3000 laterally around the
				// pivot, play switches to the field view.
				if((cricketBall.currentPos[0] < GameTables.pivot[1] - 10000)
					|| (cricketBall.currentPos[0] > GameTables.pivot[1] + 10000) ||
					(cricketBall.currentPos[2] < GameTables.pivot[0] - 3000) ||
					(cricketBall.currentPos[2] > GameTables.pivot[0] + 3000)) {
					batSprite.frameOffset = -1;
					setState(20);
					return;				 
				}
				break;
			}
			// Each frame the ball either ends the delivery or moves; a swinging ball passing the
			// pivot near the box centre hits the wicket.
			if(!checkBallOut()) {				
				updateBall();
				if(isSwing &&
						(cricketBall.currentPos[0] > GameTables.pivot[1]) &&
						(cricketBall.currentPos[2] > (GameTables.boxOrigin[0] + 
								(GameTables.boxSize[0] / 2)) - 375) && 
						(cricketBall.currentPos[2] < (GameTables.boxOrigin[0] + 
								(GameTables.boxSize[0] / 2)) + 375)) {
						if(!hasPendingStroke) {
							match.wickets[match.index]++;
							showMessage(Strings.texts[63], false);
						}
						showOutcome = true;						
						outcomeTime = System.currentTimeMillis() + 20L;
					return;
				}
			}		
			break;
		case 4:	
			int w = 0;
			int h = 0;
			switch(subState) {
			case -1:
				w = GameTables.bounds[1] - GameTables.bounds[0];
				h = GameTables.bounds[3] - GameTables.bounds[2];
				if(!match.isCurrent()) {
					// Player aim: row 0 targets depth bounds[3] and row 1 bounds[2]; the column
					// targets the middle of its third of the width.
					int gridSize = w / 3;
					// Row fieldIndex/3 aims at bounds[3] (row 0) or bounds[2] (row 1); column
					// fieldIndex%3 aims at the middle of its third.
					targetBall.startPos[0] = GameTables.bounds[3] - ((fieldIndex/3)*h);
					targetBall.startPos[2] = GameTables.bounds[0] + 
						(gridSize/2) 
						+ ((fieldIndex%3)*gridSize);
				}
				// shake
				if(jitterTimer > 10) {
					jitterX = GameTables.randomRange(-50, 50);
					if(jitterX < 0) jitterX -= 200; else jitterX += 200;
					jitterY = GameTables.randomRange(-50, 50);
					if(jitterY < 0) jitterY -= 200; else jitterY += 200;
					jitterTimer = 0;
				} else {
					jitterX = -1*(jitterX + 20) ;
					jitterY = -1*(jitterY + 20) ;
					jitterTimer++;
				}
				targetBall.startPos[0] += jitterX;
				targetBall.startPos[2] += jitterY;
				if(targetBall.startPos[0] < GameTables.bounds[2])
					targetBall.startPos[0] = GameTables.bounds[2];
				if(targetBall.startPos[0] > GameTables.bounds[3])
					targetBall.startPos[0] = GameTables.bounds[3];
				if(targetBall.startPos[2] < GameTables.bounds[0])
					targetBall.startPos[2] = GameTables.bounds[0];
				if(targetBall.startPos[2] > GameTables.bounds[1])
					targetBall.startPos[2] = GameTables.bounds[1];
				// When the computer bowls, the jittered target's lateral position picks the grid
				// column and the parity of its depth picks the row.
				if(match.isCurrent()) {
					for(int i = 3; i > 0; i--) {
						if(targetBall.startPos[2] < (GameTables.boxOrigin[0] + 600) +
							(i * ((GameTables.boxSize[0] - 1020) / 3))) {
							fieldIndex = i - 1;
						}
					}
					if(targetBall.startPos[0] % 2 == 0) {
						fieldIndex = fieldIndex % 3; 
						fieldIndex += 3;
					}
				}
				if(match.isCurrent()) {
					// The computer bowler starts its delivery after 2000 ms of aiming.
					if((System.currentTimeMillis() - stateStartTime) > 2000) {
						if(!hasPendingStroke) setSubState(0);
					}
				}				
				break;
			case 0:
				bowledBall.reset();
				bowledBall.setRects(GameTables.iconFrames);
				bowledBall.duration = 400;
				bowledBall.paused = true;
				bowledBall.visible = true;
				stateStartTime = System.currentTimeMillis();		
				animStartTime = stateStartTime;
				needsRedraw = true;
				boolean equal = true;
				// Computer stop line: the roll picks a point in the 320..356 band from the average
				// of two random values times 36/100, otherwise a line just outside the band by up
				// to retryCounts.
				if(equal = GameTables.chance(
					GameTables.thresholdsA[match.getBalls()])) {
					targetX = 320 + 
						(((GameTables.randomRange(1, 101) + 
							GameTables.randomRange(GameTables.startOffsets[match.getBalls()], 
								GameTables.scaleA[match.getBalls()])) / 2) * 36) / 100; 
				} else
				if((GameTables.randomRange(0,2)==0)) 
					targetX = GameTables.randomRange(320-GameTables.retryCounts[match.getBalls()], 319);
				else 
					targetX = GameTables.randomRange(357, 356+GameTables.retryCounts[match.getBalls()]);
				subState = 1;
			// Meter rising: reaching the 300 top forces an off-meter release; only the computer
			// bowler stops automatically at targetX.
			case 1:
				int minlimit = 300;
				if(minlimit >= (bowledBall.getPosition()[1] - 6))
					setSubState(2);

				if(!match.isCurrent())
					break;
				if(targetX >= (bowledBall.getPosition()[1] - 6))
					if((bowledBall.getPosition()[1] - 6) > 356) 
						setSubState(-2);
					else if((bowledBall.getPosition()[1] - 6) < 320)
						setSubState(2);
					else
						setSubState(3);
				break;
			case 3:
				// Release animation with buttonFrames over 600 ms, then falls through to wait for
				// its frame 6.
				bowledBall.reset();
				bowledBall.setRects(GameTables.buttonFrames);
				bowledBall.duration = 600;
				bowledBall.paused = false;
				stateStartTime = System.currentTimeMillis();
				animStartTime = stateStartTime;
				needsRedraw = true;
				subState = 4;
			case 4:
				if(bowledBall.getCurrentFrame() >= 6) {
					int poorLine = 
					(bowledBall.getPosition()[1] - 6);
					
					if(hasPendingStroke) {
						if(pendingSubState == -2)
							poorLine = 320;
						else
							poorLine = 320;							
					}
					
					// aimOffset maps the stop line to 0..100: 356 gives 0, 338 gives 50, 320 gives
					// 100; an off-meter release counts as 320.
					aimOffset = ((356 - poorLine) * 100) / (356 - 320);
					// Clamped so a gapsA-wide random window stays within 0..100; e.g. with gapsA
					// 20, 95 becomes 90, then 80 plus a random 0..20.
					if(aimOffset + (GameTables.gapsA[match.getBalls()] / 2) > 100)
						aimOffset = 100 - (GameTables.gapsA[match.getBalls()] / 2);
					else if((aimOffset - (GameTables.gapsA[match.getBalls()] / 2)) < 0)
						aimOffset = GameTables.gapsA[match.getBalls()] / 2; 
									
					aimOffset = (aimOffset - (GameTables.gapsA[match.getBalls()] / 2))
					+
						GameTables.randomRange(0, GameTables.gapsA[match.getBalls()]); 
						
						// Delivery speed interpolates from heightsA to scaleB by aimOffset.
						cricketBall.speed = GameTables.heightsA[match.getBalls()]
						+
						(((aimOffset) * 
							(GameTables.scaleB[match.getBalls()] - GameTables.heightsA[match.getBalls()])) 
						/ 100);
					batSprite.frameOffset = 0;
					batSprite.reset();
					aimBall();	
					// The player batter only needs the required column and its reachable
					// neighbours; the computer batter also gets its swing time.
					if (match.isCurrent()) {
						int[] neighbors = computeTolerance();
						int expected = neighbors[0];
						canMoveLeft = (neighbors[1] == 1);
						canMoveRight = (neighbors[2] == 1);
						expectedPos = expected - 1;
					} else {
						scheduledTime = computeBallDelay();
					}
					isSwing = GameTables.chance(
						GameTables.smallDeltas[match.getBalls()]
						+ (aimOffset * GameTables.minSpans[match.getBalls()] / 100));
					stateStartTime = System.currentTimeMillis();
					setState(2);
				}
			}
			break;
		case 20:			
			frameDelta = (int) (System.currentTimeMillis() - lastFrameTime);
			lastFrameTime = System.currentTimeMillis();
			updateGame();
			break;
		}
	}

	/**
	 * Stops all field animations while a result message is shown.
	 */
	private void clearFielderFlags() {
		for(int fi = 0; fi < fielders.length; fi++) {
			fielders[fi].animating = false;
		}
		for(int fi = 0; fi < boundaryFielders.length; fi++) {
			boundaryFielders[fi].animating = false;
		}
		for(int fi = 0; fi < wicketKeepers.length; fi++) {
			wicketKeepers[fi].animating = false;
		}
	}

	/**
	 * One field-view frame: moves the ball, checks boundary and catch, animates fielders, shuttles
	 * the running batsmen and decides runs or throws.
	 */
	private void updateGame() {		
		advanceBall();
		checkGroundHit();
		checkCatch();
		// Field animation step 0..9: ((t % 300) * 10) / 300.
		animFrame = ((int)((System.currentTimeMillis() - shotStartTime) % 300)) * 10; 
		animFrame = (int) (animFrame / 300);
		boolean bounced = false;
		
		for(int fi = 0; fi < fielders.length; fi++) {
			boolean wasAnimating = fielders[fi].animating;
			fielders[fi].animating = false;
			moveFielder(fi);
			// Animation start time is set only on the frame a fielder begins moving, so the cycle
			// starts fresh.
			if(wasAnimating == false && fielders[fi].animating) 
				fielders[fi].startTime = System.currentTimeMillis();
		}

		for(int fi = 0; fi < boundaryFielders.length; fi++) {
			if(shotPending) {
				// While running, boundary fielder bounceCount%2 heads toward the far end (frame 4)
				// and the other toward the near end (frame 0), each by frameDelta * speed * 100 /
				// 1000.
				if((bounceCount%2) == fi) {
					boundaryFielders[fi].position[1] += (frameDelta * 
						((int)boundaryFielders[fi].getKmh() * 100 ) / 1000);
					boundaryFielders[fi].frame = 4;
				} else {
					boundaryFielders[fi].position[1] -= (frameDelta * 
						((int)boundaryFielders[fi].getKmh() * 100 ) / 1000);
					boundaryFielders[fi].frame = 0;
				}
				if(boundaryFielders[fi].animating==false)
					boundaryFielders[fi].startTime = System.currentTimeMillis();
				boundaryFielders[fi].animating = true;
				if(boundaryFielders[fi].position[1]
					< GameTables.boxOrigin[1]) {
					bounced = true;
					boundaryFielders[fi].position[1] = 
						GameTables.boxOrigin[1]; 
				} else if(boundaryFielders[fi].position[1] > 
					GameTables.boxOrigin[1] + 
					GameTables.boxSize[1]) {
					bounced = true;
					boundaryFielders[fi].position[1] = 
						GameTables.boxOrigin[1] + 
						GameTables.boxSize[1]; 
				}
			} else 
				boundaryFielders[fi].animating = false;
		}
		// Reaching either end finishes one run: running stops and bounceCount rises.
		if(bounced) {
			shotPending = false;
			bounceCount++;
			lastEventTime = System.currentTimeMillis();
		}
		// The computer decides again only while nobody is running and no throw is in flight.
		if(shotPending || cricketBall.state == -1) {
			
		} else {
			if(match.isCurrent() == false)
				shotPending = shouldRunChance(); 
		}

		if((cricketBall.state > -1)) {
			// When the player bats, a fielder holding the ball throws after a random wait between
			// timeLimits[0] and timeLimits[1] since the last event.
			if(match.isCurrent() && ((int)(System.currentTimeMillis() - lastEventTime)) 
					> GameTables.randomRange(
							GameTables.timeLimits[0], 
							GameTables.timeLimits[1])) {
				throwToFielder();
			}			
		}
	}
	
	/**
	 * Blocks keys until the next render and may end the round, switching to the score view.
	 */
	public final void pause() {
		repaintOnly = true;
		checkRoundEnd();
	}
	
	/**
	 * Drops the team sprites when leaving play; render and update use them in states 1, 2 and 4,
	 * which follow only after initTeams reloads them.
	 */
	private void releaseSprites() {
		bowledBall = null;
		batSprite = null;
		catcherImage = null;
		System.gc();
	}
	
	/**
	 * Starts the exit handshake and clears soft keys; resources are freed in update only after the
	 * next render.
	 */
	private void hideScreen() {
		app.screenHost.setSoftKeys(null, null);
		exitRequested = true;
		needsRedraw = true;
		repaintOnly = true;
	}

	public final void onBack() {
		hideScreen();	
	}

}
