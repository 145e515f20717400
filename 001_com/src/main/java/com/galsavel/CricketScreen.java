/*
 * Runs one cricket match screen: aiming and bowling, timing the bat swing, then a scrolling field
 * view where fielders chase the ball and the batters run. A numeric state machine ties it
 * together. handleKey reacts to key codes for the current state, onShow advances the game by one
 * tick, and paint draws whatever the state and subState need. Ball, aim point and runners keep
 * positions in large field units, with index 0 along the pitch, 1 height and 2 across.
 * stateStartTime is the clock that trajectories are timed from, so any method that resets it
 * restarts the ball's flight curve. Results reach the shared scoreboard through showMessage, which
 * also counts balls.
 */
package com.galsavel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * loadAssets must run before anything else: paint, handleKey and onShow all return early until it
 * sets ready, and most drawing assumes the sprites it loads are non-null.
 */
public final class CricketScreen implements Screen {
  // Bitmaps
  private Image fielderSheet;
  /**
   * Sprite sheets for the bowling and batting sides, loaded only when state 20 is entered and
   * handed to every Runner built there.
   */
  private Image batterSheet;
  /**
   * Wicket animation, drawn by wicketTime while the result message of a bowled ball shows,
   * otherwise frozen on frame 0.
   */
  private AnimatedSprite wicketSprite;
  private Image wicket2Image;
  private Image listImage;
  private Image meterImage;
  private Image fieldTile;
  private Image fieldMessImage;
  private Image pitchImage;
  private Image gameBatsImage;
  private Image pitchsImage;
  private Image backgroundImage;
  private Image logoImage;
  private Image catcherImage;

  /**
   * Ball position captured at swing or contact time, indexed like ball.current; index 0 drives the
   * struck ball's angle, spin and speed in onShow and computeBallSpeed.
   */
  private int[] savedPos;
  /**
   * The runner arrays are null until setState(20) builds them, so paint for states 10 and 20,
   * clearFlags and updateInPlay need that state to have been entered first.
   */
  private Runner[] fielders;
  private Runner[] keepers;
  private Runner[] batters;
  /**
   * Four random crowd-image offsets, x in 0..139 and y in 0..159, drawn relative to the scrolling
   * field offset.
   */
  private int[][] crowdPositions;
  private AnimatedSprite batterSprite;
  private AnimatedSprite ballerSprite;

  private String message;
  private Font font;
  /**
   * Main state: 1 and 10 show a result message, 2 is the delivery, 3 the innings summary, 4 aiming
   * and bowling, 5 is set while leaving, 20 the field view.
   */
  private int state;
  /**
   * Step inside state 4: -1 aiming, 0 starting the run-up, 1 running in, 3 and 4 the release
   * animation; -2 and 2 are releases outside the window.
   */
  private int subState;
  /**
   * Height on screen at which the computer bowler releases; the run-up y minus 6 is compared
   * against it.
   */
  private int phase;
  private long stateStartTime;
  /**
   * Zero makes the batter animate by the current clock; any other value freezes the swing timing
   * at that start time.
   */
  private long animStart;
  private boolean ballFlying;
  private long wicketTime;
  private long ballTime;
  /**
   * Ticks since a result message appeared; onShow counts it from 2 up to 9 and drawMessageBar uses
   * it to slide the bar in.
   */
  private int timer;
  private int catcherX;
  /**
   * Set whenever the screen changes state; handleKey ignores keys until paint clears it, so a key
   * cannot act on a frame not yet shown.
   */
  private boolean dirty;

  /**
   * Selected cell of the 3 by 2 aim grid, 0..5: column is fieldPosition % 3 and row is
   * fieldPosition / 3.
   */
  private int fieldPosition;

  private int flashPhase;
  /**
   * Aim jitter step and tick counter; moveCounter starts above 10 so the first aiming tick rolls a
   * fresh jitter.
   */
  private int moveX, moveY, moveCounter;
  /**
   * In the field view, true while the batters run; it is set by key or by shouldReleaseBall and
   * cleared when a run completes, and a keeper catch while it is true is a run out.
   */
  private boolean swingPressed;
  /**
   * Runs completed on this ball; its parity also picks which batter runs toward which end.
   */
  private int runs;
  private int closestFielder;
  private long lastHitTime;
  private long roundStart;
  /**
   * Runner animation frame 0..9, cycling every 300 ms from roundStart.
   */
  private int ballFrame;
  /**
   * Swing progress in state 2: 0 waiting for the computer batter, 1 swing started, 2 contact just
   * made, 3 struck ball in flight.
   */
  private int ballMode;
  /**
   * Legal batting column minus one (0..2), used for the arrow and the hit test.
   */
  private int arrowSide;
  /**
   * Release quality 0..100 from the last delivery; it raises the computer's hit chance and feeds
   * computeBallSpeed.
   */
  private int pressure;

  /**
   * Whether the computer batter's roll allows a hit on this ball; without it the hit test is
   * skipped.
   */
  private boolean expectHit;
  private boolean ready;
  private long blinkStart;
  /**
   * Set by a release outside the window; while true, balls are not counted and results score one
   * extra.
   */
  private boolean bonusMode;
  /**
   * Clock time at which the computer batter starts its swing, from computePitchTime.
   */
  private long nextPitchTime;
  private int bonusType;
  private CoinTrajectory ball;
  /**
   * Only its origin is used: the point on the pitch the delivery is aimed at.
   */
  private CoinTrajectory aimBall;
  /**
   * Whether the batter may also meet the ball from the column to the left or right, because the
   * aim lies within 200 units of a column edge.
   */
  private boolean canMoveLeft;
  private boolean canMoveRight;
  private App app;
  private Scoreboard scoreboard;
  /**
   * Forces the next paint in state 4 to redraw the whole scene instead of only the bowler's area.
   */
  private boolean fullRedraw;
  /**
   * Length of the last throw to a keeper; shorter throws raise the keeper's catch chance in
   * checkWicketHit.
   */
  private int lastHitDist;
  public boolean active = false;
  /**
   * When true, checkInningsEnd ends the innings at its next call regardless of the counts.
   */
  boolean pending = false;
  private long lastFrameTime = 0;
  /**
   * Milliseconds since the previous field-view tick; every runner step is scaled by it.
   */
  private int frameDelta = 0;
  /**
   * Rolled at each delivery; only when true can an unhit ball break the wicket in onShow.
   */
  private boolean bonusTry = false;
  /**
   * Exit is two-step: finish sets exitRequested, paint then sets exitReady, and onShow performs
   * the switch, so one more frame is drawn first.
   */
  private boolean exitRequested = false;
  private boolean exitReady = false;

  /**
   * Sets every field to its pre-load value; images and sprites stay null until loadAssets runs.
   */
  public CricketScreen(App a) {
    dirty = true;
    ball = null;
    aimBall = null;
    savedPos = new int[]{0, 0, 0};
    fielders = null;
    keepers = null;
    batters = null;
    crowdPositions = new int[4][2];
    wicketSprite = null;
    wicket2Image = null;
    listImage = null;
    meterImage = null;
    fieldTile = null;
    fieldMessImage = null;
    pitchImage = null;
    gameBatsImage = null;
    pitchsImage = null;
    backgroundImage = null;
    logoImage = null;
    catcherImage = null;
    batterSprite = null;
    ballerSprite = null;

    message = "";
    subState = -1;
    phase = 0;
    animStart = 0;
    ballFlying = false;
    wicketTime = 0;
    timer = 0;
    // 115 is the catcher's resting x; onShow keeps it within 88..152 while following the ball.
    catcherX = 115;
    fieldPosition = 1;
    moveCounter = 1000;
    swingPressed = false;
    runs = 0;
    closestFielder = 0;
    lastHitTime = 0;
    roundStart = 0;
    ballFrame = 0;
    ballMode = 0;

    ready = false;
    blinkStart = 0;
    bonusMode = false;
    bonusType = 0;
    nextPitchTime = 0;
    canMoveLeft = false;
    canMoveRight = false;
    app = a;
    scoreboard = app.scoreboard;
    pressure = 0;
    lastHitDist = 0;

    Random cma;
    int _count;
    // Seeded from the clock, so crowd placement differs per match; Math.abs of a remainder keeps
    // each value in 0..139 or 0..159.
    cma = new Random(System.currentTimeMillis());
    for (_count = 0; _count < crowdPositions.length; _count++) {
      crowdPositions[_count][0] = Math.abs(cma.nextInt() % 140);
      crowdPositions[_count][1] = Math.abs(cma.nextInt() % 160);
    }
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  }

  // ------------------------------------------------------------
  // Initialization
  // ------------------------------------------------------------
  public final void loadAssets() {
    // Team sprites load first because resetRound, called at the end, needs batterSprite and
    // ballerSprite.
    loadTeams();

    try {
      // Each pause check and 20 ms sleep between image loads yields the thread while the game is
      // paused.
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
      backgroundImage = Image.createImage("/Res/pg.png");
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
      wicketSprite = new AnimatedSprite();
      wicketSprite.setImageFrames(( AnimatedSprite.loadImage("wicket")), GameConfig.pieceFrames);
      wicketSprite.duration = 600;
      wicketSprite.setPosition(120 - wicketSprite.getMaxWidth() / 2, 122 - wicketSprite.getMaxHeight());
      wicket2Image = Image.createImage("/Res/wicket2.png");
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
      listImage = Image.createImage("/Res/lista.png");
      meterImage = Image.createImage("/Res/metr.png");
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
      gameBatsImage = Image.createImage("/Res/gamebats.png");
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
    }catch(Exception xxx){}
    try {
      fieldTile = Image.createImage("/Res/field.png");
      fieldMessImage = Image.createImage("/Res/fieldmess.png");
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
      pitchImage = Image.createImage("/Res/pitch.png");
      pitchsImage = Image.createImage("/Res/pitchs.png");
      logoImage = ( AnimatedSprite.loadImage("logop"));
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
    } catch (Exception e) {
    }
    // resetRound already enters state 4; stateStartTime and state are then set again, and ready is
    // set last so input and painting start only once all loading is done.
    resetRound();
    stateStartTime = System.currentTimeMillis();
    setState(4);
    ready = true;
  }

  /**
   * Builds the batter, bowler and catcher graphics in the colours of the sides for the current
   * innings, using the default images when a team has no colour name.
   */
  private void loadTeams() {
    System.gc();
    batterSprite = null;
    ballerSprite = null;
    catcherImage = null;

    if(GameCanvas.isPaused()) Thread.yield();
    try{Thread.sleep(20);}
    catch(Exception xxx){}
    InputStream is;
    byte[] bArr;
    String nameColorBaler;
    String nameColor = null;
    try {
      // In innings 0 teams[0] bats and teams[1] bowls; in any later innings the roles swap.
      int ii = scoreboard.innings;
      if(ii == 0) {
        nameColor = GameConfig.colorNames[scoreboard.teams[0]];
        nameColorBaler = GameConfig.colorNames[scoreboard.teams[1]];
      } else {
        nameColor = GameConfig.colorNames[scoreboard.teams[1]];
        nameColorBaler = GameConfig.colorNames[scoreboard.teams[0]];
      }

      batterSprite = new AnimatedSprite();

      if(nameColor != null) {
        // recolour the batter with the team palette
        is = getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(nameColor).append(".plt").toString());
        // Palette files are read as fixed blocks of 54, 60 and 96 bytes for batter, bowler and
        // catcher; a short read leaves the rest of the block zero.
        bArr = new byte[54];
        is.read(bArr, 0, 54);
        is.close();
        Image palImg = Utils.ImageUtil.loadPaletteImage("butterfull", 0, bArr);
        batterSprite.setImageFrames(palImg, GameConfig.rightFrames);
      } else {
        Image batterImage = ( AnimatedSprite.loadImage("butterfull"));
        batterSprite.setImageFrames(batterImage, GameConfig.rightFrames);
      }
      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}

      ballerSprite = new AnimatedSprite();
      if(nameColorBaler != null) {
        is = getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(nameColorBaler).append("b.plt").toString());
        bArr = new byte[60];
        is.read(bArr, 0, 60);
        is.close();
        Image batterImage = Utils.ImageUtil.loadPaletteImage("baller", 0, bArr);

        ballerSprite.setImageFrames(batterImage, GameConfig.enemyFrames);

        is = getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(nameColorBaler).append("cat.plt").toString());
        bArr = new byte[96];
        is.read(bArr, 0, 96);
        is.close();

        catcherImage = Utils.ImageUtil.loadPaletteImage("catcher", 0, bArr);
      } else {
        Image batterImage = ( AnimatedSprite.loadImage("baller"));

        ballerSprite.setImageFrames(batterImage, GameConfig.enemyFrames);
        catcherImage = Image.createImage("/Res/catcher.png");
      }

      if(GameCanvas.isPaused()) Thread.yield();
      try{Thread.sleep(20);}
      catch(Exception xxx){}
      batterSprite.duration = 1166;
      // The batter stands at x 120 with its feet at y 132; the bowler's run-up starts at (46,
      // 274), bottom-left anchored.
      batterSprite.setPosition(120, 132 - batterSprite.getMaxHeight());

      ballerSprite.duration = 400;
      ballerSprite.looping = true;
      ballerSprite.visible = false;
      ballerSprite.setPosition(46, 274);
      ballerSprite.anchor = Graphics.BOTTOM | Graphics.LEFT;

    } catch (Exception e) {
    }

    System.gc();
  }

  /**
   * Values -2 and 2 mean a release outside the window. bonusMode is set before showMessage so that
   * ball is not counted, and the result shows in state 1 without the field view.
   */
  private void setSubState(int state) {
    subState = state;
    if(subState == -2 || subState == 2) {
      bonusType = subState;
      bonusMode = true;
      showMessage(Language.texts[65], false);
    }
  }

  // ------------------------------------------------------------
  // Input handling
  // ------------------------------------------------------------
  public final void handleKey(int key) {
    // Nothing happens before loading finishes or before the last state change has been painted.
    if(!ready||dirty) {
      return;
    }
    // Key codes 106 and 108 leave the game from any state except the summary.
    if ((key == 106 || key == 108) && state != 3)
      exitGame();
    switch (state) {
    case 1:
      switch (key) {
      case 105:
      case 107:
        // In bonus mode the next delivery restarts at the release animation (subState 3) with the
        // existing aim instead of a full round reset.
        if(bonusMode) {
          setSubState(3);
          setState(4);
          message = "";
        } else {
          resetRound();
        }
        timer = 0;
        break;
      }
      return;
    case 2:
      // Shot keys act only when the player's side bats. Each picks a shot kind for selectShot, and
      // selectShot ignores further presses once a shot has started.
      if(scoreboard.isSelectedTeam()) {
        switch (key) {
        case 101:
          selectShot(1);
          ballMode = 1;
          break;
        case 102:
          selectShot(3);
          ballMode = 1;
          break;
        case 103:
          selectShot(2);
          ballMode = 1;
          break;
        }
        return;
      }
      break;
    case 3:
      switch (key) {
      case 105:
        // After innings 1 the match ends through finish. After innings 0 the sides swap, so teams
        // reload under pause before the next round.
        if(app.scoreboard.innings == 1) {
          app.scoreboard.innings = 2;
          setState(5);
          app.scoreboard.releaseImages();
          finish(2);
        } else {
          if(app.scoreboard.innings == 0) {
            app.scoreboard.innings = 1;
            GameCanvas.setPaused(true);
            setState(5);
            app.scoreboard.releaseImages();
            loadTeams();
            resetRound();
            GameCanvas.setPaused(false);
          }
        }
      }
      return;
    case 4:
      // While the player's side bats, the bowler is computer-driven and keys are ignored here.
      if(scoreboard.isSelectedTeam()) {
        return;
      }

      switch (subState) {
      case -1:
        switch (key) {
        case 53:
        case 107: {
          setSubState(0);
          break;
        }
        case 101: {
          // Moves within the 3 by 2 grid without wrapping. For example from cell 4 (row 1, column
          // 1), 101 gives 3, 102 gives 5, 103 gives 1, and 104 leaves 4.
          if(fieldPosition % 3 != 0) {
            fieldPosition--;
          }
          break;
        }
        case 102: {
          if((fieldPosition + 1) % 3 != 0) {
            fieldPosition++;
          }
          break;
        }
        case 103: {
          if(fieldPosition / 3 == 1) {
            fieldPosition = fieldPosition - 3;
          }
          break;
        }
        case 104: {
          if(fieldPosition / 3 == 0) {
            fieldPosition = fieldPosition + 3;
          }
          break;
        }
        }
        break;
      case 1:
        switch (key) {
        case 53:
        case 107:
        {
          // The bowler's y minus 6 must lie in 224..244 for a legal release (subState 3). Later
          // means -2 and earlier means 2, both counted as bonus balls.
          int[] ballPos = ballerSprite.getPosition();
          ballPos[1] -= 6;
          if(ballPos[1] > 244) {
            setSubState(-2);
          } else if(ballPos[1] < 224) {
            setSubState(2);
          } else {
            setSubState(3);
          }
          break;
        }
        }
        break;
      }
      return;
    case 10:
      switch (key) {
      case 105:
      case 107:
        timer = 0;
        resetRound();
        break;
      }
      return;
    case 20:
      switch (key) {
      case 107:
        if(scoreboard.isSelectedTeam()) {
          swingPressed = true;
          return;
        } else {
          // When fielding, the key makes the fielder holding the ball (ball.state is that
          // fielder's index) throw to a keeper.
          if(ball.state > -1) {
            throwToKeeper();
          }
          return;
        }
      }
      return;
    }
  }

  public final void onKey(int key) {
  }

  // ------------------------------------------------------------
  // Rendering
  // ------------------------------------------------------------
  private void drawWicketArea(Graphics g) {
    // The bowler is hidden between rounds, so nothing is drawn until the run-up starts.
    if(!ballerSprite.visible) {
      return;
    }
    // During the run-up the position comes from elapsed time: after 1000 ms x is 46 + 6 = 52 and y
    // is 280 - 40 = 240, so y - 6 = 234 sits inside the release window.
    if(state == 4 && subState == 1) {
      int deltaStart = (int) (System.currentTimeMillis() - stateStartTime);
      ballerSprite.setPosition(46 + deltaStart / 150, 274 - deltaStart / 25 + 6);
    }
    int[] mm = ballerSprite.getPosition();
    g.setColor(0x868686);
    // The shadow shifts 14 px right during the release animation.
    if(subState == 4) {
      g.fillArc(mm[0] + 7 * 2, mm[1] - 8, 2 * 15, 8, 0, 360);
    } else {
      g.fillArc(mm[0], mm[1] - 8, 2 * 15, 8, 0, 360);
    }
    // A result message freezes the bowler on its current frame.
    if(state == 1) {
      ballerSprite.drawFrame(g, ballerSprite.getCurrentFrame());
    } else {
      ballerSprite.drawByTime(g, ballTime);
    }
  }

  private void drawMessageBar(Graphics g) {
    // The bar's x moves by lookupDecay(timer) scaled by 220/10000, so the image and the centred
    // text slide together.
    g.drawImage(gameBatsImage, 20 + 220 * GameConfig.lookupDecay(timer) / 10000, 160, Graphics.VCENTER | Graphics.LEFT);
    g.setColor(0xffffff);
    BaseScreen.drawOutlinedText(g, message, false, 120 + 220 * GameConfig.lookupDecay(timer) / 10000, 160 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
  }

  private void drawArrows(Graphics g) {
    // Drawn only while the player's side bats and settings[2] is 1.
    if(scoreboard.isSelectedTeam() && app.settings[2] == 1) {
      int vert = 0;
      int xS2 = 0;
      g.setColor(0xffff00);

      // 14 steps per 1400 ms cycle, moving back after step 7
      int frm = (int) ((System.currentTimeMillis() - blinkStart) % 1400L * 14L) / 1400;
      int horiz = frm;
      if(frm > 7) {
        horiz = 7 - frm % (7 * 2) / 2;
      }
      switch (arrowSide) {
      case 0:
        // left triangle
        g.fillTriangle(216 - horiz, 256, 198 - horiz, 266, 216 - horiz, 276);
        break;
      case 1:
        // centre triangle
        g.fillTriangle(198, 276 + horiz, 216, 276 + horiz, 207, 256 + horiz);
        return;
      case 2:
        // right triangle
        g.fillTriangle(198 + horiz, 256, 216 + horiz, 266, 198 + horiz, 276);
        return;
      }
    }
  }

  public final void drawFieldMap(Graphics g) {
    // Picks the mini-map corner by the ball's direction: spin in (0,90] bottom-left, (90,180]
    // bottom-right, (180,270] top-right, anything else top-left at (5,5).
    int pos[] = {0, 0};
    pos[0] = 5;
    pos[1] = 5;
    int w = pitchsImage.getWidth();
    int h = pitchsImage.getHeight();
    if(ball.spin > 0 && ball.spin <= 90) {
      pos = new int[]{5, 292 - h - 5};
    } else {
      if(ball.spin > 90 && ball.spin <= 180) {
        pos = new int[]{240 - w - 5, 292 - h - 5};
      } else {
        if(ball.spin > 180 && ball.spin <= 270) {
          pos = new int[]{240 - w - 5, 5};
        }
      }
    }
    g.setColor(0xffffff);
    g.drawRect(pos[0] - 1, pos[1] - 1, w + 1, h + 1);
    g.drawImage(pitchsImage, pos[0], pos[1], Graphics.TOP | Graphics.LEFT);

    // Batters are drawn on the map's right and left edges, and their pitch position is scaled into
    // the map height: one at panelOrigin[1] appears at pos[1] + 2, one at the far end at pos[1] +
    // h - 2.
    batters[0].drawRunner(g, false,
        pos[0]+w-6,
        pos[1]+2+(batters[0].position[1]-GameConfig.panelOrigin[1])*(h-4)/GameConfig.panelSize[1],ballFrame);
    batters[1].drawRunner(g, false
        , pos[0],
        pos[1]+2+(batters[1].position[1]-GameConfig.panelOrigin[1])*(h-4)/GameConfig.panelSize[1],ballFrame);
  }

  // ------------------------------------------------------------
  // State handling
  // ------------------------------------------------------------
  public final void setState(int newState) {
    // Every case sets the two engine message texts. The new state is stored only at the end, so
    // code inside a case still sees the previous state.
    switch (newState) {
    case 1:
      app.engine.setMessage(Language.texts[29], Language.texts[28]);
      break;
    case 2:
      app.engine.setMessage(null, Language.texts[28]);
      blinkStart = System.currentTimeMillis();
      break;
    case 3:
      // Sprites are dropped on entering the summary; they are only rebuilt by loadTeams.
      release();
      if(scoreboard.innings != 0) {
        scoreboard.loadNews(false);
      } else {
        scoreboard.loadNews(true);
      }
      app.engine.setMessage(Language.texts[29], null);
      break;
    case 4:
      // If the innings is over, the nested setState(3) has already stored state 3, so returning
      // keeps it from being overwritten with 4.
      if(checkInningsEnd()) {
        return;
      }
      fullRedraw = true;
      app.engine.setMessage(null, Language.texts[28]);
      break;
    case 5:
      app.engine.setMessage(null, null);
      break;
    case 10:
      app.engine.setMessage(Language.texts[29], Language.texts[28]);
      break;
    case 20: {
      long tm = System.currentTimeMillis();
      runs = 0;
      fielders = null;
      keepers = null;
      batters = null;
      fielderSheet = null;
      batterSheet = null;
      String nameColor;
      String nameColorBaler;
      if(scoreboard.innings == 0) {
        nameColor = GameConfig.colorNames[scoreboard.teams[0]];
        nameColorBaler = GameConfig.colorNames[scoreboard.teams[1]];
      } else {
        nameColor = GameConfig.colorNames[scoreboard.teams[1]];
        nameColorBaler = GameConfig.colorNames[scoreboard.teams[0]];
      }
      // A team without a colour name falls back to the plain "pl" sheet.
      if(nameColor == null) {
        nameColor = "";
      }
      if(nameColorBaler == null) {
        nameColorBaler = "";
      }
      fielderSheet = ( AnimatedSprite.loadImage(new StringBuffer().append("pl").append(nameColorBaler).toString()));
      batterSheet = ( AnimatedSprite.loadImage(new StringBuffer().append("pl").append(nameColor).toString()));
      // The two batters start at opposite ends of the pitch panel, facing opposite ways through
      // animation rows 4 and 0.
      batters = new Runner[]{
          new Runner(GameConfig.panelOrigin[0], GameConfig.panelOrigin[1], 100, GameConfig.weightsB[scoreboard.getDifficulty()], 0, 1, batterSheet)
          , new Runner(GameConfig.panelOrigin[0] + GameConfig.panelSize[0], GameConfig.panelOrigin[1] + GameConfig.panelSize[1], 100, GameConfig.weightsB[scoreboard.getDifficulty()], 0, 1, batterSheet)
      };
      batters[0].animationRow = 4;
      batters[1].animationRow = 0;
      runs = 0;
      closestFielder = 0;
      // The starting coordinates given here are replaced by resetFielders at the end of this case.
      fielders = new Runner[]{
          new Runner(75000, 50000,
              GameConfig.throwPowers[scoreboard.getDifficulty()], 35, 1, 0, fielderSheet)
          , new Runner(65000, 70000, GameConfig.throwPowers[scoreboard.getDifficulty()], 28, 1, 0, fielderSheet)
          , new
          Runner(76000, 90000, GameConfig.throwPowers[scoreboard.getDifficulty()], 31, 1, 0, fielderSheet)
          , new
          Runner(45000, 20000, GameConfig.throwPowers[scoreboard.getDifficulty()], 25, 1, 0, fielderSheet)
          , new Runner(25000, 54000, GameConfig.throwPowers[scoreboard.getDifficulty()], 40, 1, 0, fielderSheet)
          , new
          Runner(20000, 72000, GameConfig.throwPowers[scoreboard.getDifficulty()], 30, 1, 0, fielderSheet)
          , new
          Runner(49000, 30000, GameConfig.throwPowers[scoreboard.getDifficulty()], 29, 1, 0, fielderSheet)
          , new
          Runner(35000, 100000, GameConfig.throwPowers[scoreboard.getDifficulty()], 34, 1, 0, fielderSheet)
          , new
          Runner(51000, 98000, GameConfig.throwPowers[scoreboard.getDifficulty()], 25, 1, 0, fielderSheet)
      };
      keepers = new Runner[]{
          new
          Runner(46000, 65000, GameConfig.throwPowers[scoreboard.getDifficulty()], 30, 1, 1, fielderSheet)
          , new
          Runner(45000, 87000, GameConfig.throwPowers[scoreboard.getDifficulty()], 30, 1, 1, fielderSheet)
      };
      // Fielder positions come from speedTable, so that table needs an entry for each of the nine
      // fielders.
      resetFielders();
      // leave the loading time out of the flight time
      stateStartTime += System.currentTimeMillis() - tm;
      lastFrameTime = System.currentTimeMillis();
      // Runner animation frames count from here.
      roundStart = System.currentTimeMillis();
      app.engine.setMessage(null, Language.texts[28]);
    }
    }
    state = newState;
  }

  /**
   * Draws the current state and ends by clearing dirty, which re-enables handleKey.
   */
  public final void paint(Graphics g0) {
    if(!ready) {
      return;
    }
    g0.setFont(font);
    // The screen is 240 by 320; the clip is restored after each partial redraw.
    g0.setClip(0, 0, 240, 320);
    switch (state) {
    case 1:
      // The result scene appears only once onShow has advanced timer past 1.
      if(timer > 1) {
        drawScene(g0, true, true, true);
        drawWicketArea(g0);
        drawMessageBar(g0);
      }
      dirty = false;
      break;
    case 2:
      drawScene(g0, true, true, true);
      // The ball is drawn with along-pitch and across coordinates made relative to the panel
      // origin.
      ball.draw(g0, ball.current[0] - GameConfig.panelOrigin[1], ball.current[1], (ball.current[2] - GameConfig.panelOrigin[0]));

      g0.setClip(0, 0, 240, 320);
      drawWicketArea(g0);
      drawArrows(g0);
      scoreboard.drawScoreboard(g0);
      break;
    case 3:
      g0.drawImage(backgroundImage, 0, 0,Graphics.TOP | Graphics.LEFT);
      scoreboard.drawSummary(g0);
      dirty = false;
      break;
    case 4:
      switch (subState) {
      case 4:
      case 1:
      case 2:
      case -2: {
        if(fullRedraw) {
          drawScene(g0, true, true, true);
          scoreboard.drawScoreboard(g0);
          fullRedraw = false;
        } else {
          // redraw only the area around the bowler
          int pos[] = ballerSprite.getPosition();
          int fh = ballerSprite.getFrameHeight(ballerSprite.getCurrentFrame());
          int fw = ballerSprite.getFrameWidth(ballerSprite.getCurrentFrame());
          // Partial redraw: the clip covers the bowler's frame plus a 2 px margin and 8 px below
          // for the shadow. drawScene then skips the catcher and batter, which lie outside that
          // area.
          g0.setClip(pos[0] - 2, (pos[1] - 2) - fh, fw + 4, fh + 4 + 8);

          drawScene(g0, true, false, true);

        }
        g0.setClip(0, 0, 240, 320);
        drawWicketArea(g0);
        drawMeter(g0, false);
        break;
      }
      case -1: {
        if(fullRedraw) {
          drawScene(g0, true, true, true);
          drawMeter(g0, true);
          scoreboard.drawScoreboard(g0);
          fullRedraw = false;
        }
        drawAimGrid(g0);

        break;
      }
      }
      break;
    case 10: // after out
    case 20: { // field view
      // The camera centres the ball on screen at (120, 160) with field y pointing up. For example,
      // a ball at across 50000 gives xOffset 120 - 100 = 20.
      int xOffset = -ball.current[2] * 2 / 1000 + 120;
      int yOffset = ball.current[0] * 2 / 1000 - GameConfig.fieldSize[1] * 2 / 1000 + 160;
      drawField(g0, xOffset, yOffset);
      int ii;

      for (ii = 0; ii < fielders.length; ii++) {
        int xd = xOffset + (fielders[ii].position[0] * 2) / 1000;
        int yd = yOffset + (GameConfig.fieldSize[1] * 2) / 1000 - (fielders[ii].position[1] * 2) / 1000;
        fielders[ii].drawRunner(g0, true, xd, yd, ballFrame);
      }

      for (ii = 0; ii < keepers.length; ii++) {
        int xd = xOffset + (keepers[ii].position[0] * 2) / 1000;
        int yd = yOffset + (GameConfig.fieldSize[1] * 2) / 1000 - (keepers[ii].position[1] * 2) / 1000;

        keepers[ii].drawRunner(g0, true, xd, yd, ballFrame);
      }
      for (ii = 0; ii < batters.length; ii++) {
        int xd = xOffset + (batters[ii].position[0] * 2) / 1000;
        int yd = yOffset + (GameConfig.fieldSize[1] * 2) / 1000 - (batters[ii].position[1] * 2) / 1000;

        batters[ii].drawRunner(g0, true, xd, yd, ballFrame);
      }
      ball.drawShadow(g0);
      drawFieldMap(g0);
      if(state == 10) {
        drawMessageBar(g0);
      }
      dirty = false;
    }
    break;
    }
    if(state != 5) {
      g0.drawImage(listImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
    }
    // exitReady is set only by a paint, so onShow completes an exit after at least one frame has
    // been drawn since finish.
    if(exitRequested) {
      exitReady = true;
    }
    dirty = false;

  }

  /**
   * Power meter: its fill rises with the bowler's run-up, 2 px of bar for each pixel the bowler
   * has moved up from y 280, capped at the 120 px bar height.
   */
  private void drawMeter(Graphics g, boolean initPass) {
    int w = 0;
    int h = 0;
    int barW = meterImage.getWidth() * 2;
    int barX = 4;
    int bp = 274 - ballerSprite.getPosition()[1] + 6;
    // For example, a bowler at y 240 gives bp 40 and crop 80, so the lower 80 px of the meter
    // image show.
    int crop = (bp * 120) / 60;
    if(crop > 120) {
      crop = 120;
    }

    g.setColor(0x000000);
    g.fillRect(barX, 86, barW, 120);
    g.setColor(0xffffff);
    // left border
    g.drawLine(barX - 1, 86, barX - 1, 206);
    // right border
    g.drawLine(barX + barW, 86, barX + barW, 206);
    // top border
    g.drawLine(barX - 1, 85, barW + barX, 85);
    // bottom border
    g.drawLine(barX, 206, barW + barX, 206);

    // The labels are drawn only on full redraws, since the bar below them is not cleared by
    // partial ones.
    if(initPass) {
      g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
      BaseScreen.drawOutlinedText(g, Language.texts[26], false, 16, 106 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
      BaseScreen.drawOutlinedText(g, Language.texts[25], false, 16, 146 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
      g.setFont(font);
    }
    if(subState != -1) {
      g.setClip(barX, 206 - crop, barW, crop);
      g.drawImage(meterImage, barX, 206, Graphics.BOTTOM | Graphics.LEFT);
      g.drawImage(meterImage, barX + meterImage.getWidth(), 206, Graphics.BOTTOM | Graphics.LEFT);
      g.setClip(0, 0, 240, 320);
    }
    // The red marks at y 145 and 105 are where the fill top sits when the bowler's y is about 250
    // and 230, the edges of the release window.
    g.setColor(255, 0, 0);
    g.fillRect(barX, 145, barW, 2);
    g.fillRect(barX, 105, barW, 2);
  }

  /**
   * Draws a 4 by 3 lattice of points in perspective and outlines the selected cell, pulsing red.
   */
  private void drawAimGrid(Graphics g) {
    int[][][] dots;
    int nDots = 4;
    dots = new int[][][]{new int[nDots][3], new int[nDots][3]};
    int st;
    st = 0;
    int i, q;
    // dots[0] holds x and dots[1] holds y. Row 2 is built first with inset 0, giving x 81, 107,
    // 133, 159 at y 152. Row 0, inset 6, narrows to 87, 109, 131, 153 at y 136.
    for (q = 2; q >= 0; q--) {
      for (i = 0; i < nDots; i++) {
        dots[0][i][q] = 81 + st + (i * ((78 - (2 * st)) / (nDots - 1)));
        dots[1][i][q] = 136 + q * 8;
      }
      st += 3;
    }

    // Draw area
    g.setColor(0xffff00);
    for (i = 0; i < nDots; i++) {
      for (q = 0; q < 2; q++) {
        g.drawLine(dots[0][i][q], dots[1][i][q], dots[0][i][q + 1], dots[1][i][q + 1]);
      }
    }
    for (q = 0; q < 3; q++) {
      for (i = 0; i < nDots - 1; i++) {
        g.drawLine(dots[0][i][q], dots[1][i][q], dots[0][i + 1][q], dots[1][i + 1][q]);
      }
    }
    // pulsing red frame around the selected cell
    if(((flashPhase) / 256) % 2 == 0) {
      g.setColor(Math.abs(flashPhase % 256), 0, 0);
    } else {
      g.setColor(255 - Math.abs(flashPhase % 256), 0, 0);
    }

    flashPhase += 20;

    // The cell's corners are columns fieldPosition % 3 and +1 and rows fieldPosition / 3 and +1.
    // The four lines are its near edge, far edge, left side and right side.
    g.drawLine(dots[0][fieldPosition % 3][fieldPosition / 3], dots[1][fieldPosition % 3][fieldPosition / 3],
        dots[0][(fieldPosition % 3) + 1][fieldPosition / 3], dots[1][(fieldPosition % 3) + 1][fieldPosition / 3]);
    g.drawLine(dots[0][fieldPosition % 3][(fieldPosition / 3) + 1], dots[1][fieldPosition % 3][(fieldPosition / 3) + 1],
        dots[0][(fieldPosition % 3) + 1][(fieldPosition / 3) + 1], dots[1][(fieldPosition % 3) + 1][(fieldPosition / 3) + 1]);

    g.drawLine(dots[0][fieldPosition % 3][fieldPosition / 3], dots[1][fieldPosition % 3][fieldPosition / 3],
        dots[0][fieldPosition % 3][(fieldPosition / 3) + 1], dots[1][fieldPosition % 3][(fieldPosition / 3) + 1]);
    g.drawLine(dots[0][(fieldPosition % 3) + 1][fieldPosition / 3], dots[1][(fieldPosition % 3) + 1][fieldPosition / 3],
        dots[0][(fieldPosition % 3) + 1][(fieldPosition / 3) + 1], dots[1][(fieldPosition % 3) + 1][(fieldPosition / 3) + 1]);
  }

  /**
   * Starts a new ball: clears per-ball flags, hides the bowler at its start point, replaces both
   * trajectories and ends by entering state 4, which may show the summary instead.
   */
  private void resetRound() {
    ballFlying = false;
    message = "";
    swingPressed = false;
    runs = 0;
    ballerSprite.visible = false;
    ballerSprite.setPosition(46, 280);
    ballMode = 0;
    bonusMode = false;
    subState = -1;

    animStart = 0;
    batterSprite.reset();
    batterSprite.offset = 0;
    ball = null;
    aimBall = null;
    // New trajectory objects each ball, so no bounce or flight data carries over.
    ball = new CoinTrajectory(GameConfig.panelOrigin[1], 2000, GameConfig.panelOrigin[0] + 1200, 130, 2, 83);
    aimBall = new CoinTrajectory(GameConfig.panelAnchor[1] - 1000, 5000, GameConfig.panelAnchor[0], 0, 0, 0);
    savedPos[0] = 0;
    savedPos[1] = 0;
    savedPos[2] = 0;
    catcherX = 115;
    stateStartTime = System.currentTimeMillis();
    ballTime = 0;
    setState(4);

  }

  // ------------------------------------------------------------
  // Game loop
  // ------------------------------------------------------------
  private void drawScene(Graphics g, boolean initPass, boolean initCatcher, boolean initWicket) {
    // The three flags pick layers: background, then catcher, wicket and batter with shadows, then
    // the front wicket.
    if(initPass) {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    if(initCatcher) {
      g.setColor(0x868686);
      g.fillArc(catcherX - 15, (82 + catcherImage.getHeight() - 5) - 4, 30, 10, 0, 360);
      g.drawImage(catcherImage, catcherX, 82, Graphics.TOP | Graphics.HCENTER);
      if((state == 1) && ballFlying) {
        wicketSprite.drawByTime(g, wicketTime);
      } else {
        wicketSprite.drawFrame(g, 0);
      }
      g.setColor(0x868686);
      g.fillArc(120 + batterSprite.getMaxWidth() / 2 - 13, 124, 26, 8, 0, 360);

      // With animStart fixed, the swing frame depends only on how long ago the swing began.
      batterSprite.drawByTime(g, (animStart == 0) ? System.currentTimeMillis() : animStart);
    }
    if(initWicket) {
      g.drawImage(wicket2Image, 120, 244, Graphics.BOTTOM | Graphics.HCENTER);

    }
  }

  /**
   * Turns the aim point into the delivery's spin and angle as sinTable indices and restarts the
   * flight clock. The aim point must differ from the ball's origin, since both squared distances
   * are used as divisors.
   */
  private void aimBallAtTarget() {
    int q = GameConfig.isqrt((long) ((aimBall.origin[0] - ball.origin[0]) * (aimBall.origin[0] - ball.origin[0]) + (aimBall.origin[2] - ball.origin[2]) * (aimBall.origin[2] - ball.origin[2])));

    // spin starts as the sine of the direction scaled by 10000, and angle as height over
    // along-pitch distance. The loop then replaces each with the sinTable index it matches or
    // falls between.
    ball.spin = (10000 * (aimBall.origin[0] - ball.origin[0])) / q;

    int q2 = GameConfig.isqrt((long) ((aimBall.origin[0] - ball.origin[0]) * (aimBall.origin[0] - ball.origin[0]) + (ball.origin[1] * ball.origin[1])));

    ball.angle = (10000 * (ball.origin[1])) / q2;

    // convert the sines to degrees
    int iii;
    for (iii = 1; iii < GameConfig.sinTable.length; iii++) {
      if((ball.spin > GameConfig.sinTable[iii - 1]) && (ball.spin < GameConfig.sinTable[iii])) {
        ball.spin = iii;
      }
      if((ball.angle > GameConfig.sinTable[iii - 1]) && (ball.angle < GameConfig.sinTable[iii])) {
        ball.angle = iii;
      }
      if(ball.spin == GameConfig.sinTable[iii]) {
        ball.spin = iii;
      }
      if(ball.angle == GameConfig.sinTable[iii]) {
        ball.angle = iii;
      }
    }
    // An aim point across toward smaller values mirrors the direction to 180 - spin.
    if(aimBall.origin[2] < ball.origin[2]) {
      ball.spin = 180 - ball.spin;
    }
    int corner = 7;
    // corner depends on power. At 120 it is 4 + 1 = 5, at 150 it is 3, at 70 it is 10, and at
    // exactly 90 the later test wins with 9 - 3 = 6.
    if(ball.power >= 120) {
      corner = 4 + (100 - 200 * (ball.power - 120) / 30) / 100;
    }
    if((ball.power >= 90) && (ball.power <= 100)) {
      corner = 9;
    }
    if((ball.power >= 70) && (ball.power <= 90)) {
      corner = 9 + (100 - 400 * (ball.power - 70) / 20) / 100;
    }
    // The angle becomes 360 - angle + corner, wrapped into range. For example, angle 3 with corner
    // 7 gives 364, stored as 4.
    if(360 - ball.angle + corner >= 360) {
      ball.angle = -ball.angle + corner;
    } else {
      ball.angle = 360 - ball.angle + corner;
    }
    stateStartTime = System.currentTimeMillis();
    if(app.settings[1] == 1) {
      SoundPlayer.playSound(1);
    }
  }

  private void selectShot(int kind) {
    // A shot starts only when none is active (offset 0); the computer batter may start one at any
    // time.
    if(batterSprite.offset == 0 || !scoreboard.isSelectedTeam()) {
      if(scoreboard.isSelectedTeam()) {
        animStart = System.currentTimeMillis();
      }
      // offset doubles as shot kind and column, 1..3, and indexes contactFrames as offset - 1.
      batterSprite.offset = kind;

      if(kind == 1) {
        batterSprite.setFrames(GameConfig.leftFrames);
        batterSprite.duration = 1000;
      }
      if(kind == 2) {
        batterSprite.setFrames(GameConfig.rightFrames);
        batterSprite.duration = 1166;
      }
      if(kind == 3) {
        batterSprite.setFrames(GameConfig.backFrames);
        batterSprite.duration = 1250;
      }

      // For the computer batter animStart is nextPitchTime, so the ball is sampled where it will
      // be when the swing starts.
      ball.updatePosition((int) (animStart - stateStartTime));

      if(!scoreboard.isSelectedTeam()) {
        savedPos[0] = ball.current[0];
      }

      if(ball.current[1] < 0) {
        ball.current[1] += GameConfig.randomRange(100, 300);
      } else {
        ball.current[1] = ball.current[1];
      }
      if(scoreboard.isSelectedTeam()) {
        savedPos[1] = ball.current[1];
        savedPos[2] = ball.current[2];
      }
    }

  }

  /**
   * The ball is dead if it stopped or passed the far end of the pitch before being struck
   * (ballMode 0 or 1). In bonus mode this scores one extra instead of a plain result.
   */
  private boolean checkOut() {
    boolean playerOut = false;
    if(ball.power == 0) {
      playerOut = true;
    }
    if(
        (ball.current[0] > GameConfig.panelOrigin[1] + GameConfig.panelSize[1])
    &&((ballMode == 1) || (ballMode == 0))
        ) {
      playerOut = true;
    }
    if(playerOut) {
      if(!bonusMode) {
        showMessage(Language.texts[66], false);
      } else {
        showMessage(new StringBuffer().append("1 ").append(Language.texts[67]).toString(), false);
        scoreboard.extras[scoreboard.innings]++;
        scoreboard.runs[scoreboard.innings]++;
        bonusMode = false;
      }
      return true;
    }
    return false;
  }

  private void updateBallFlight() {

    // A negative height is a bounce. Struck balls keep two thirds of their angle and others gain
    // 20. Power loses a third each bounce, so 30 becomes 20, 14, 10, 7, 5, 4 and then 0.
    if(ball.current[1] < 0) {
      // bounce
      ball.angle = ball.segmentAt((int) (System.currentTimeMillis() - stateStartTime));
      if((ballMode == 2) || (ballMode == 3)) {
        ball.angle = ball.angle - (ball.angle / 3);
      } else {
        ball.angle = ball.angle + 20;
      }
      ball.power = ball.power - (ball.power / 3);
      if(ball.power < 5) {
        ball.power = 0;
      }
      ball.landed = true;
      // The curve restarts from the bounce point on the ground, so later positions are timed from
      // this bounce.
      stateStartTime = System.currentTimeMillis();
      ball.origin[0] = ball.current[0];
      ball.origin[1] = 0;
      ball.origin[2] = ball.current[2];
    }
    ball.updatePosition((int) (System.currentTimeMillis() - stateStartTime));
  }

  /**
   * Prepares the computer batter: picks its column and returns the clock time at which it should
   * start swinging.
   */
  private long computePitchTime() {
    int pitchDist = distance(new int[]{aimBall.origin[2], GameConfig.panelAnchor[1] - 1500}, ball.origin);
    savedPos[0] = 0;
    int[] ptr = computeLegalPositions();
    int legalSide = ptr[0];
    batterSprite.offset = legalSide;
    arrowSide = batterSprite.offset - 1;
    canMoveLeft = (ptr[1] == 1);
    canMoveRight = (ptr[2] == 1);
    // Travel time is pitch distance times 10 over speed. Bat timing is the time into the swing at
    // which the contact frame shows, so hitTime is the start that makes them meet. For example,
    // 2000 ms of travel minus 583 ms to the contact frame starts the swing 1417 ms from now.
    long travelTime = pitchDist * 10 / ball.speed();
    long batTiming = GameConfig.contactFrames[batterSprite.offset - 1] * batterSprite.duration / batterSprite.getFrameCount();
    long hitTime = System.currentTimeMillis() + travelTime - batTiming;
    long pcatime;
    // A successful roll times the swing close to hitTime, within plus or minus aiSwingJitters
    // ms. A failed roll swings 350 ms early or 300 ms late, so the bat misses.
    if(GameConfig.rollPercent(GameConfig.aiHitChances[scoreboard.getDifficulty()] + ((GameConfig.aiHitPressureChances[scoreboard.getDifficulty()] * pressure) / 100))) {
      pcatime = hitTime + GameConfig.randomRange(-GameConfig.aiSwingJitters[scoreboard.getDifficulty()], GameConfig.aiSwingJitters[scoreboard.getDifficulty()]);

      // On a successful roll the batter sometimes steps one column aside when the aim lies near
      // that edge.
      if(GameConfig.randomRange(0, 2) == 0) {
        if((GameConfig.randomRange(0, 5) == 0) && (canMoveLeft)) {
          batterSprite.offset--;
        }
      } else {
        if((GameConfig.randomRange(0, 5) == 0) && (canMoveRight)) {
          batterSprite.offset++;
        }

      }
      expectHit = true;
    } else {
      expectHit = false;
      if(GameConfig.randomRange(0, 2) == 0) {
        pcatime = hitTime - 350L;
      } else {
        pcatime = hitTime + 300L;
      }
    }

    return pcatime;
  }

  /**
   * Splits the pitch across into three columns of width (panelSize[0] - 1020) / 3 starting 600 in
   * from panelOrigin[0]. Returns the aim's column and whether it lies within 200 of the left or
   * right edge.
   */
  private int[] computeLegalPositions() {
    int posD;
    int legalSide = 1;
    int leftTol = 0;
    int rightTol = 0;
    // Counting down, the last match is the lowest column whose right edge lies beyond the aim. For
    // example, an aim 100 past the first edge gives column 2 with the left flag set. An aim beyond
    // the third edge leaves column 1.
    for (posD = 3; posD > 0; posD--) {
      if(aimBall.origin[2] < GameConfig.panelOrigin[0] + 600 + posD * (GameConfig.panelSize[0] - 1020) / 3) {
        leftTol = 0;
        rightTol = 0;
        legalSide = posD;

        if(posD > 1 && aimBall.origin[2] - 200 < GameConfig.panelOrigin[0] + 600 + (posD - 1) * (GameConfig.panelSize[0] - 1020) / 3) {
          leftTol = 1;
        }
        if(posD < 3 && aimBall.origin[2] + 200 >= GameConfig.panelOrigin[0] + 600 + posD * (GameConfig.panelSize[0] - 1020) / 3) {
          rightTol = 1;
        }
      }
    }
    return new int[]{legalSide, leftTol, rightTol};
  }

  /**
   * Play goes on while balls remain, fewer than 10 wickets are down, nothing is pending and the
   * second side's runs do not exceed the first's. Otherwise the summary is shown.
   */
  private boolean checkInningsEnd() {
    if((scoreboard.balls[scoreboard.innings] < scoreboard.getMaxBalls())
        && (scoreboard.wickets[scoreboard.innings] < 10)
        && !pending
        && (scoreboard.runs[1] <= scoreboard.runs[0])) {
      return false;
    }
    pending = false;
    dirty = true;
    setState(3); // summary
    return true;
  }

  private void drawField(Graphics g, int xOffset, int yOffset) {
    int xa, ya;

    // Tiles start one half-screen left of and above the field offset and run past the screen edge,
    // so scrolling never exposes a gap.
    for (xa = xOffset - 120; xa < 240 + fieldTile.getWidth(); xa += fieldTile.getWidth()) {
      for (ya = yOffset - 160; ya < 320 + fieldTile.getHeight(); ya += fieldTile.getHeight()) {
        g.drawImage(fieldTile, xa, ya, Graphics.TOP | Graphics.LEFT);
      }
    }
    int mm;

    for (mm = 0; mm < crowdPositions.length; mm++) {
      g.drawImage(fieldMessImage,
          xOffset + crowdPositions[mm][0]
              , yOffset + crowdPositions[mm][1]
                  , Graphics.TOP | Graphics.LEFT);
    }

    // Field units map to pixels as 2/1000, so dividing by 2000 places the pitch image at the field
    // centre and the logo a quarter of the way across.
    g.drawImage(pitchImage, xOffset + GameConfig.fieldSize[0] * 2 / 2000 + 0,
        yOffset + GameConfig.fieldSize[1] * 2 / 2000 - 1, Graphics.VCENTER | Graphics.HCENTER);
    // logo
    g.drawImage(logoImage, xOffset + GameConfig.fieldSize[0] * 2 / 4000,
        yOffset + GameConfig.fieldSize[1] * 2 / 2000,
        Graphics.VCENTER | Graphics.HCENTER);
    // boundary
    g.setColor(0xffffff);
    g.drawArc(xOffset, yOffset,
        (GameConfig.fieldSize[0] * 2) / 1000,
        (GameConfig.fieldSize[1] * 2) / 1000
        , 0, 360);
  }

  /**
   * app.savedState is forced to 0 before indexing, so fielders always start from the first
   * speedTable layout.
   */
  public final void resetFielders() {
    int _count;
    app.savedState = 0;
    for (_count = 0; _count < fielders.length; _count++) {
      fielders[_count].position[0] = GameConfig.speedTable[app.savedState][_count][0];
      fielders[_count].position[1] = GameConfig.speedTable[app.savedState][_count][1];
    }
  }

  /**
   * Moves a ball in the field view. Each bounce cuts angle and power by a third, and once power
   * reaches 0 the ball stays put until a throw gives it power again.
   */
  private void updateBallDrop() {
    if(ball.power == 0) {
      return;
    }
    if(ball.current[1] < 0) {
      ball.angle = ball.segmentAt((int) (System.currentTimeMillis() - stateStartTime));
      ball.angle = ball.angle - (ball.angle / 3);
      ball.power = ball.power - (ball.power / 3);
      if(ball.power < 5) {
        ball.power = 0;
      }
      ball.landed = true;
      stateStartTime = System.currentTimeMillis();
      ball.origin[0] = ball.current[0];
      ball.origin[1] = 0;
      ball.origin[2] = ball.current[2];
    }
    ball.updatePosition((int) (System.currentTimeMillis() - stateStartTime));
  }

  private void throwToKeeper() {
    // Nothing happens once the ball has reached a keeper's end.
    if(ball.state != -2) {
      // throw the ball to the nearer keeper
      int[] goalPos = new int[]{0, 0};
      // The keeper for the half of the field the ball is in receives the throw. Stamina -1 marks
      // it for findFreeKeeper and the animation row turns it toward play.
      if(ball.current[0] < GameConfig.fieldSize[1] / 2) {
        goalPos[0] = keepers[0].position[0];
        goalPos[1] = keepers[0].position[1];
        keepers[0].stamina = -1;
        keepers[0].animationRow = 0;
      } else {
        goalPos[0] = keepers[1].position[0];
        goalPos[1] = keepers[1].position[1];
        keepers[1].animationRow = 4;
        keepers[1].stamina = -1;

      }
      int xDiff = ball.current[2] - goalPos[0];
      int yDiff = ball.current[0] - goalPos[1];
      int dist = distance(goalPos, ball.current);
      // The throw direction is found by matching the across share of the distance against sinTable
      // and taking the nearer of the two neighbouring entries. The signs of the two offsets then
      // place it in a quadrant of 0..360.
      int lsin = (Math.abs(xDiff) * 10000) / dist;
      int _ix;
      int lspin = 0;
      for (_ix = 0; _ix < GameConfig.sinTable.length; _ix++) {
        if(GameConfig.sinTable[_ix] < lsin) {
          continue;
        }
        break;
      }
      if(_ix > 0) {
        if(_ix < 91) {
          if(GameConfig.sinTable[_ix] - lsin > lsin - GameConfig.sinTable[_ix - 1]) {
            _ix--;
          }
        }
      }

      if(xDiff < 0) {
        if(yDiff < 0) {
          lspin = (90 - (_ix));
        } else {
          lspin = (270 + _ix);
        }
      } else {
        if(yDiff < 0) {
          lspin = (90 + (_ix));
        } else {
          lspin = (270 - (_ix));
        }
      }
      ball.spin = lspin;
      // The throw angle grows with distance, 45 degrees per 120000 units, capped at 45. A 60000
      // throw therefore gets 22.
      ball.angle = (45 * dist) / 120000;
      if(ball.angle > 45) {
        ball.angle = 45;
      }
      lastHitDist = dist;
      // Read the holding fielder's throw power before ball.state is overwritten below, because
      // ball.state is the index that selects the fielder.
      ball.power = fielders[ball.state].throwPower;
      ball.state = -1;
      stateStartTime = System.currentTimeMillis();

      if(app.settings[1] == 1) {
        SoundPlayer.playSound(1);
      }
    }
  }

  /**
   * Planar distance between a point given as {across, along} and a point in ball layout {along,
   * height, across}; height is ignored. Longs keep the squares from overflowing, since 100000
   * squared exceeds the int range.
   */
  private int distance(int[] pos1, int[] pos2) {
    long[] p1 = new long[]{0, 0};
    long[] p2 = new long[]{0, 0, 0};
    p1[0] = pos1[0];
    p1[1] = pos1[1];
    p2[0] = pos2[0];
    p2[2] = pos2[2];
    long dist = GameConfig.isqrt(((p1[0] - p2[2]) * (p1[0] - p2[2])) + ((p1[1] - p2[0]) * (p1[1] - p2[0])));
    return (int) dist;
  }

  private void checkCatchZone() {
    if(ball.power == 0) {
      return;
    }
    // Positions are scaled down by 1000 and the distances to two fixed points are summed. The ball
    // is outside the boundary when the sum exceeds the constant on the next line, which traces an
    // ellipse.
    long dist2 =
        GameConfig.isqrt(
            (long) ((ball.current[0] / 1000 - GameConfig.leftIconPos[1]) * (ball.current[0] / 1000 - GameConfig.leftIconPos[1])
                +
                (ball.current[2] / 1000 - GameConfig.leftIconPos[0]) * (ball.current[2] / 1000 - GameConfig.leftIconPos[0]))
        )
        +
        GameConfig.isqrt(
            (long) ((ball.current[0] / 1000 - GameConfig.rightIconPos[1]) * (ball.current[0] / 1000 - GameConfig.rightIconPos[1])
                +
                (ball.current[2] / 1000 - GameConfig.rightIconPos[0]) * (ball.current[2] / 1000 - GameConfig.rightIconPos[0]))
        );
    if(dist2 > GameConfig.leftIconPos[1] + GameConfig.rightIconPos[1]) {
      // ball crossed the boundary
      ball.power = 0;
      // Crossing after a bounce scores 4, on the full 6, plus one extra in bonus mode.
      scoreboard.runs[scoreboard.innings] += (ball.landed ? 4 : 6);
      if(bonusMode) {
        scoreboard.extras[scoreboard.innings]++;
        scoreboard.runs[scoreboard.innings]++;
      }
      showMessage(ball.landed ? Language.texts[61] : Language.texts[60], true);
      bonusMode = false;
    }
  }

  /**
   * While a throw is in flight (state -1), checks whether it has reached the marked keeper. If it
   * has, the catch is rolled; a dropped ball stays in state -2, which sends fielders chasing it
   * again.
   */
  private void checkWicketHit() {
    if(ball.state == -1) {
      // throwToKeeper marks a keeper before setting state -1, so the search finds one here.
      int keeper = findFreeKeeper();

      // Each quarter of the throw direction tests the coordinate the ball moves along. The ball
      // has arrived once it is within 1000 of the keeper on that axis, coming from the thrower's
      // side.
      if((ball.spin > 360 - 45) || (ball.spin <= 45)) {
        if(keepers[keeper].position[0] - 1000 < ball.current[2]) {
          ball.state = -2;
        }
      }

      if((ball.spin > 45) && (ball.spin <= 135)) {
        if(keepers[keeper].position[1] - 1000 < ball.current[0]) {
          ball.state = -2;
        }
      }

      if((ball.spin > 135) && (ball.spin <= 225)) {
        if(keepers[keeper].position[0] + 1000 > ball.current[2]) {
          ball.state = -2;
        }
      }

      if((ball.spin > 225) && (ball.spin <= 315)) {
        if(keepers[keeper].position[1] + 1000 > ball.current[0]) {
          ball.state = -2;
        }
      }

      if(ball.state == -2) {
        keepers[keeper].stamina = 0;
      }
      // Catch chance is limitsA plus a share of limitsB that grows as the throw gets shorter. A
      // zero-length throw adds all of limitsB and a throw as long as fieldSize[0] adds none.
      if(ball.state == -2
          && GameConfig.rollPercent(GameConfig.limitsA[scoreboard.getDifficulty()] + ((GameConfig.fieldSize[0] - lastHitDist) * GameConfig.limitsB[scoreboard.getDifficulty()] / GameConfig.fieldSize[0]))) {
        // keeper caught the throw
        ball.power = 0;
        ball.current[0] = keepers[keeper].position[1];
        ball.current[2] = keepers[keeper].position[0];

        // A catch while the batters are still running is a run out; completed runs still count.
        if(swingPressed) {
          // run out
          scoreboard.wickets[scoreboard.innings]++;
          scoreboard.runs[scoreboard.innings] += runs;

          if(bonusMode) {
            scoreboard.runs[scoreboard.innings]++;
            scoreboard.extras[scoreboard.innings]++;
          }
          showMessage(Language.texts[62], true);
          bonusMode = false;
          return;
        }

        scoreboard.runs[scoreboard.innings] += runs;

        if(bonusMode) {
          scoreboard.runs[scoreboard.innings]++;
          scoreboard.extras[scoreboard.innings]++;
          if(runs < 1) {
            showMessage(new StringBuffer().append("1 ").append(Language.texts[67]).toString(), true);
          } else {
            showMessage(new StringBuffer().append(runs).append(" ").append(Language.texts[59]).toString(), true);
          }
          bonusMode = false;
          return;
        }
        showMessage(new StringBuffer().append(runs).append(" ").append(Language.texts[59]).toString(), true);
      }
    }
  }

  /**
   * Returns the first keeper marked with stamina -1 by throwToKeeper, or keepers.length when
   * none is marked.
   */
  private int findFreeKeeper() {
    int _ia;
    for (_ia = 0; _ia < keepers.length; _ia++)
    {
      if(keepers[_ia].stamina != -1) {
        continue;
      }
      else
        return _ia;
    }
    return _ia;
  }

  /**
   * Moves one fielder one step toward a loose ball (state -2) and picks it up when close enough.
   * Fielders after the first use closestFielder as updated by those before them in the same tick.
   */
  private void updateFielder(int id) {
    if(ball.state != -2) {
      return;
    }
    int iBallZ = ball.current[1];

    int dist = distance(fielders[id].position, ball.current);
    int startY = fielders[id].position[1];
    int startX = fielders[id].position[0];
    fielders[id].ballDistance = dist;

    // ballDistance holds this frame's distance to the ball, so closestFielder keeps the nearest
    // fielder seen so far.
    if(fielders[closestFielder].ballDistance > dist) {
      closestFielder = id;
    }

    // distant balls are chased by the closest fielder only
    if((dist > 25000) && (id != closestFielder)) {
      return;
    }
    int[] fieldOfs = new int[]{0, 0, 0};
    fieldOfs[0] = ball.current[0];
    fieldOfs[1] = ball.current[1];
    fieldOfs[2] = ball.current[2];

    int moveDist = frameDelta * fielders[id].getSpeedKmh() / 10;
    // Pick-up needs the ball within this step plus 2000 and lower than 3000. The ball then stops
    // at height 1000 and its state becomes this fielder's index.
    if(moveDist + 2000 >= dist && ball.current[1] < 3000) {
      // fielder takes the ball
      fielders[id].position[1] = ball.current[0];
      fielders[id].position[0] = ball.current[2];
      ball.power = 0;
      ball.current[1] = 1000;
      ball.origin[0] = ball.current[0];
      ball.origin[1] = ball.current[1];
      ball.origin[2] = ball.current[2];
      ball.state = id;

      lastHitTime = System.currentTimeMillis();
      // A successful weightsC roll marks the ball as landed, so the pick-up is not a catch.
      // Otherwise a catch takes a wicket unless it is a bonus ball.
      if(GameConfig.rollPercent(GameConfig.weightsC[scoreboard.getDifficulty()])) {
        ball.landed = true;
      }
      if(!ball.landed) {
        if(!bonusMode) {
          app.scoreboard.wickets[app.scoreboard.innings]++;
          showMessage(Language.texts[64], true);
        }
      }
      return;
    }
    // For a high ball the fielder heads for where the ball will be 900 ms ahead. updatePosition
    // overwrites ball.current, which is why the height and then the whole position are restored
    // afterwards.
    if(ball.current[1] - 3000 > 0) {
      // high ball: run towards where it will be shortly
      ball.updatePosition((int) (System.currentTimeMillis() + 900 - stateStartTime));

      dist = distance(fielders[id].position, ball.current);
    }

    ball.current[1] = (iBallZ);

    int xDiff = ball.current[2] - fielders[id].position[0];
    int yDiff = ball.current[0] - fielders[id].position[1];
    // The step is split along the direction to the ball, so the fielder covers moveDist per tick.
    // For example, with dist 10000 and xDiff 6000, moveDist 500 gives moveX 300.
    int moveX = (xDiff * (moveDist)) / dist;
    int moveY = (yDiff * (moveDist)) / dist;

    int repeat = 0;
    int animationRow = -2;
    int tng = 0;
    // tng is the minor axis over the major as a percentage. Below 50 the fielder faces straight
    // (rows 0, 4, 2, 6 by sign); otherwise one of the diagonal rows 1, 3, 5 or 7 is chosen from
    // the signs.
    if(Math.abs(moveX) < Math.abs(moveY)) {
      tng = ((100 * moveX) / moveY);
      if(Math.abs(tng) < 50) {
        if(moveY > 0) {
          animationRow = 0;
        } else {
          animationRow = 4;
        }
      } else {
        repeat = 1;
      }
    } else {
      tng = ((100 * moveY) / moveX);
      if(Math.abs(tng) < 50) {
        if(moveX > 0) {
          animationRow = 2;
        } else {
          animationRow = 6;
        }
      } else {
        repeat = 1;
      }
    }

    // diagonal directions
    if(repeat == 1) {
      if(moveX < 0 && moveY < 0) {
        animationRow = 5;
      }
      if(moveX > 0 && moveY > 0) {
        animationRow = 3;
      }
      if(moveX > 0 && moveY < 0) {
        animationRow = 1;
      }
      if(moveX < 0 && moveY > 0) {
        animationRow = 7;
      }
    }

    fielders[id].animationRow = animationRow;
    int method = 0;
    if(Math.abs(moveX) < Math.abs(moveY)) {
      method = tng;
    } else {
      method = tng;
    }
    if(method > 0) {
      if(method < 50) {
        if(
            Math.abs(moveY) > Math.abs(moveX)) {
          fielders[id].stamina = 1;
        } else {
          fielders[id].stamina = 0;
        }
      } else {
        fielders[id].stamina = 0;
      }
    } else {
      if(Math.abs(method) < 50) {
        if(Math.abs(moveX) > Math.abs(moveY)) {
          fielders[id].stamina = 0;
        } else {
          fielders[id].stamina = 1;
        }
      } else {
        fielders[id].stamina = 1;
      }
    }
    if(Math.abs(method) > 50) {
      fielders[id].stamina += 4;
    }

    fielders[id].position[0] += moveX;
    fielders[id].position[1] += moveY;

    int diffY = startY - fielders[id].position[1];
    int diffX = startX - fielders[id].position[0];
    // A move of at most one unit on both axes counts as standing still.
    if(((Math.abs(diffX) <= 1) && (Math.abs(diffY) <= 1))) {
      fielders[id].running = false;
    } else {
      fielders[id].running = true;
    }

    ball.current[0] = fieldOfs[0];
    ball.current[1] = fieldOfs[1];
    ball.current[2] = fieldOfs[2];
  }

  /**
   * Decides whether the computer batters start a run in the field view.
   */
  public final boolean shouldReleaseBall() {
    int dist = 0;

    // A ball more than 15000 from the nearest fielder, with no result message set, is always run
    // on.
    if(fielders[closestFielder].ballDistance > 15000) {
      if(message == "") {
        return true;
      }
    }

    // No run starts within 290 ms of the last hit or completed run.
    if(System.currentTimeMillis() - lastHitTime < 290) {
      return false;
    }

    int range = 1;
    if(ball.state > -1) {
      range = 2;
    }

    // Slow, low balls (power under 60 and angle under 15) are never run on, while fast, high ones
    // always are. Anything else is run on when the nearer keeper is at least 25000 away, or 50000
    // while a fielder holds the ball.
    if((ball.power < 60) && (ball.angle < 15)) {
      return false;
    }
    if((ball.power >= 60) && (ball.angle >= 15)) {
      return true;
    }
    if(ball.current[0] < GameConfig.fieldSize[1] / 2) {
      dist = distance(keepers[0].position, ball.current);
    } else {
      dist = distance(keepers[1].position, ball.current);
    }
    if(dist >= 25000 * range) {
      return true;
    }

    return false;
  }

  /**
   * Counts the ball unless in bonus mode, shows the result and enters state 10 (field view) or 1
   * (batting view). Settings are saved after each result.
   */
  private void showMessage(String msg, boolean show) {
    if(!bonusMode) {
      scoreboard.balls[scoreboard.innings]++;
    }
    message = msg;
    dirty = true;
    if(show) {
      setState(10);
    } else {
      setState(1);
    }
    app.saveSettings();

    stateStartTime = System.currentTimeMillis();
  }

  /**
   * Speed of the struck ball. q is how far into the 3000-unit window before panelAnchor[1] contact
   * was made: 100 at the anchor, 0 at 3000 before it.
   */
  private int computeBallSpeed() {
    int q = 100 * ((3000 - (GameConfig.panelAnchor[1] - savedPos[0]))) / 3000;
    // pct blends q, lower pressure and the offsetsA base. A bonus term grows as the angle moves
    // from 45 toward 35 or 55 and is zero at exactly 45.
    int q2 = ((q * (100 - GameConfig.offsetsA[scoreboard.getDifficulty()] - GameConfig.timers[scoreboard.getDifficulty()])) / 100) + (((100 - pressure) * GameConfig.timers[scoreboard.getDifficulty()]) / 100);
    int pct = q2
        + GameConfig.offsetsA[scoreboard.getDifficulty()] +
        (ball.angle >= 35 && ball.angle <= 55 ? (GameConfig.bonusA[scoreboard.getDifficulty()] * Math.abs(45 - ball.angle) / 10)
            : 0);
    int weighOff = 0;
    int weighOff2 = 0;
    if(scoreboard.isSelectedTeam()) {
      weighOff = GameConfig.rangesB[scoreboard.getDifficulty()];
      weighOff2 = GameConfig.rangesA[scoreboard.getDifficulty()];
    } else {
      weighOff = GameConfig.rangesD[scoreboard.getDifficulty()];
      weighOff2 = GameConfig.rangesC[scoreboard.getDifficulty()];
    }

    // The final speed interpolates between two limits chosen by who bats. For example, pct 50
    // between 40 and 120 gives 80.
    int speed = weighOff + (weighOff2 - weighOff) * pct / 100;
    return speed;
  }

  // ------------------------------------------------------------
  // Navigation and lifecycle callbacks
  // ------------------------------------------------------------
  public final void onShow() {
    // Advances the game one tick for the current state.
    if(!ready) {
      return;
    }
    // Completes an exit requested by finish once a frame has been painted: drops graphics, saves
    // and changes screen.
    if(exitRequested && exitReady) {
      setState(5);
      fielderSheet = null;
      batterSheet = null;
      wicketSprite = null;
      wicket2Image = null;
      listImage = null;
      meterImage = null;
      fieldTile = null;
      fieldMessImage = null;
      pitchImage = null;
      gameBatsImage = null;
      pitchsImage = null;
      backgroundImage = null;
      logoImage = null;
      catcherImage = null;
      ballerSprite = null;
      exitRequested = false;
      exitReady = false;

      System.gc();
      app.saveSettings();
      app.changeScreen(2);
      return;
    }
    switch (state) {
    case 10:
      // Falls through so state 10 also runs the timer; timer stops at 9, where the result waits
      // for a key.
      clearFlags();
    case 1:
      if(timer == 0) {
        timer = 2;
      }
      if(timer < 9) {
        timer++;
        return;
      }
      break;
    case 2: {
      // catcher follows the ball
      if(ball.screenPos[0] > catcherX &&
          (ball.spin < 90)) {
        if(ball.spin < 90) {
          catcherX = catcherX + Math.min(3, ball.screenPos[0] - catcherX);
          if(catcherX > 152) {
            catcherX = 152;
          }
        }
      } else {
        if(ball.screenPos[0] < catcherX) {
          if((ball.spin >= 90) && (ball.spin < 180)) {
            catcherX = catcherX - Math.min(3, catcherX - ball.screenPos[0]);
            if(catcherX < 88) {
              catcherX = 88;
            }
          }
        }
      }
      // The labelled block runs the swing logic. Breaking out of the block skips the hit test and
      // goes straight to checkOut and the flight update.
      checkHit: {
        switch (ballMode) {
        case 0:
          // computer batter starts the swing
          if((System.currentTimeMillis() >= nextPitchTime) && (!scoreboard.isSelectedTeam())) {
            animStart = nextPitchTime;
            selectShot(batterSprite.offset);
            ballMode = 1;
            break;
          }
          break checkHit;

        case 1:
          break;
        case 2: {
          ball.landed = false;
          // Earlier contact launches higher. Contact 1500 before the anchor gives q 50, angle 10 +
          // 35 = 45 and spin 90 past the column's base. Column 2 with that q gives 180 + 90 = 270.
          ball.angle = 10 + ((100 * (GameConfig.panelAnchor[1] - savedPos[0]) / 3000) * (100 - 30) / 100);
          ball.power = computeBallSpeed();
          int startingPoint = 0;
          switch (batterSprite.offset) {
          case 1:
            startingPoint = 120;
            break;
          case 2:
            startingPoint = 180;
            break;
          case 3:
            startingPoint = 240;
            break;
          }

          ball.spin = startingPoint + (100 * ((GameConfig.panelAnchor[1] - savedPos[0])) / 3000) * 180 / 100;
          if(ball.spin > 360) {
            ball.spin = ball.spin - 360;
          }
          // Balls sent with spin up to 180 lose a third of their power.
          if(ball.spin <= 180) {
            ball.power = ball.power - ball.power / 3;
          }
          stateStartTime = System.currentTimeMillis();
          ball.origin[0] = ball.current[0];
          ball.origin[1] = ball.current[1];
          ball.origin[2] = ball.current[2];
          if(app.settings[1] == 1) {
            SoundPlayer.playSound(0);
          }
          ballMode = 3;
          break checkHit;
        }
        // The field view starts once the struck ball leaves 10000 along or 3000 across from the
        // anchor.
        case 3:
          if((ball.current[0] >= GameConfig.panelAnchor[1] - 10000)
              && (ball.current[0] <= GameConfig.panelAnchor[1] + 10000)
              && (ball.current[2] >= GameConfig.panelAnchor[0] - 3000)
              && (ball.current[2] <= GameConfig.panelAnchor[0] + 3000)) {
            break checkHit;
          }
          // ball left the pitch area: switch to the field view
          batterSprite.offset = -1;
          setState(20);
          return;
        default:
          break checkHit;
        }

        // does the swing meet the ball
        int hit = 0;
        boolean hActualFrame = false;
        boolean bHActual = false;
        // The batter's column must match the legal column, or be its neighbour when the aim lies
        // within tolerance of that edge.
        if((arrowSide + 1 == batterSprite.offset)
            ||
            (
                (arrowSide == batterSprite.offset) && (canMoveLeft)
            )
            ||
            (
                (arrowSide + 2 == batterSprite.offset) && (canMoveRight)
            )
        ) {
          if(
              ((!scoreboard.isSelectedTeam())
                  &&
                  (expectHit)
              )
                  ||
                  (scoreboard.isSelectedTeam())
          ) {
            // Contact counts only at swing frames contactFrames and contactFrames+1, and only while
            // the ball is within 3000 units before the anchor.
            if((batterSprite.getCurrentFrame() >= GameConfig.contactFrames[batterSprite.offset - 1] - 1)
                && (batterSprite.getCurrentFrame() < GameConfig.contactFrames[batterSprite.offset - 1] + 2)) {
              hActualFrame = true;
            }
            if((ball.current[0] < GameConfig.panelAnchor[1])
                && (ball.current[0] > GameConfig.panelAnchor[1] - 3000)) {
              bHActual = true;
            }

            // hActualFrame allows one frame before contact, but a hit also needs the frame at or
            // past contactFrames, so only contact and contact + 1 score.
            if(hActualFrame && bHActual) {
              if(scoreboard.isSelectedTeam()) {
                if(batterSprite.getCurrentFrame() >= GameConfig.contactFrames[batterSprite.offset - 1]) {
                  hit = 1;
                }
              } else {
                if(batterSprite.getCurrentFrame() >= GameConfig.contactFrames[batterSprite.offset - 1]) {
                  hit = 1;
                }
              }
            }
            if(hit == 1) {
              savedPos[0] = ball.current[0];
              savedPos[1] = ball.current[1];
              savedPos[2] = ball.current[2];
              ballMode = 2;
            }
          }
        }
      }
      if(!checkOut()) {
        updateBallFlight();
        // An unhit ball that passes the anchor within 375 of the panel centre breaks the wicket
        // when bonusTry was rolled. The wicket animation starts 20 ms later.
        if(
            (bonusTry) &&
            (ball.current[0] > GameConfig.panelAnchor[1]) &&
            (ball.current[2] > GameConfig.panelOrigin[0] + (GameConfig.panelSize[0] / 2) - 375)
            && (ball.current[2] <
                GameConfig.panelOrigin[0] + (GameConfig.panelSize[0] / 2) + 375)) {
          // ball hits the wicket
          if(!bonusMode) {
            scoreboard.wickets[scoreboard.innings]++;
            showMessage(Language.texts[63], false);
          }
          ballFlying = true;
          wicketTime = System.currentTimeMillis() + 20;
          return;
        }
      }
      break;
    }
    case 4: {
      switch (subState) {
      case -1: {
        int spLX = GameConfig.marginBounds[1] - GameConfig.marginBounds[0];
        int spLY = GameConfig.marginBounds[3] - GameConfig.marginBounds[2];

        // Unless the player's side bats, the aim follows the chosen grid cell: column
        // fieldPosition % 3 is centred across, and row fieldPosition / 3 aims at an edge along the
        // pitch (row 0 at marginBounds[3], row 1 at marginBounds[2]).
        if(!scoreboard.isSelectedTeam()) {
          int spLX2 = spLX / 3;

          aimBall.origin[0] = GameConfig.marginBounds[3] - (fieldPosition / 3) * spLY;
          aimBall.origin[2] = GameConfig.marginBounds[0] + (spLX2 / 2) + ((fieldPosition % 3) * spLX2);

        }
        // jitter the aim point
        if(moveCounter > 10) {
          moveX = GameConfig.randomRange(-50, 50);
          if(moveX < 0) {
            moveX = moveX - 200;
          } else {
            moveX = moveX + 200;
          }
          moveY = GameConfig.randomRange(-50, 50);
          if(moveY < 0) {
            moveY = moveY - 200;
          } else {
            moveY = moveY + 200;
          }
          moveCounter = 0;
        } else {
          moveX = (moveX + 20) * -1;
          moveY = (moveY + 20) * -1;
          moveCounter++;
        }

        aimBall.origin[0] += moveX;
        aimBall.origin[2] += moveY;

        if(aimBall.origin[0] < GameConfig.marginBounds[2]) {
          aimBall.origin[0] = GameConfig.marginBounds[2];
        }
        if(aimBall.origin[0] > GameConfig.marginBounds[3]) {
          aimBall.origin[0] = GameConfig.marginBounds[3];
        }

        if(aimBall.origin[2] < GameConfig.marginBounds[0]) {
          aimBall.origin[2] = GameConfig.marginBounds[0];
        }
        if(aimBall.origin[2] > GameConfig.marginBounds[1]) {
          aimBall.origin[2] = GameConfig.marginBounds[1];
        }

        // While the player bats, the grid cell follows the jittering aim: the column from the
        // across position and the row from the parity of the along position.
        if(scoreboard.isSelectedTeam()) {
          for (int posD = 3; posD > 0; posD--) {
            if(aimBall.origin[2] < GameConfig.panelOrigin[0] + 600 + posD * (GameConfig.panelSize[0] - 1020) / 3) {
              fieldPosition = posD - 1;
            }
          }
          if(aimBall.origin[0] % 2 == 0) {
            fieldPosition = (fieldPosition % 3) + 3;
          }

        }
        // While the player bats, the run-up starts by itself after 2000 ms of aiming.
        if((scoreboard.isSelectedTeam()) && (System.currentTimeMillis() - stateStartTime > 2000)) {
          if(!bonusMode) {
            subState = 0;
          }
        }
      }
      break;
      case 0: {
        // Starts the looping run-up and then falls into subState 1 on the same tick.
        ballerSprite.reset();
        ballerSprite.setFrames(GameConfig.enemyFrames);
        ballerSprite.duration = 400;
        ballerSprite.looping = true;
        ballerSprite.visible = true;
        ballTime = System.currentTimeMillis();
        stateStartTime = ballTime;
        fullRedraw = true;
        // On a successful roll the computer release point lands inside 224..244. For example,
        // chanceLevel 100 gives 224 + 10 = 234. A failed roll puts it below 224 or above 244.
        boolean chances = GameConfig.rollPercent(GameConfig.spawnRates[scoreboard.getDifficulty()]);
        // release point of the delivery
        if(chances) {
          int chanceLevel = GameConfig.randomRange(1, 101) + GameConfig.randomRange(GameConfig.delays[scoreboard.getDifficulty()], GameConfig.maxValues[scoreboard.getDifficulty()]);
          phase = 224 + (chanceLevel / 2) * 20 / 100;
        } else {
          if(GameConfig.randomRange(0, 2) == 0) {
            phase = GameConfig.randomRange(224 - GameConfig.releaseMissRanges[scoreboard.getDifficulty()], 223);
          }
          else {
            phase = GameConfig.randomRange(245, 244 + GameConfig.releaseMissRanges[scoreboard.getDifficulty()]);
          }
        }

        subState = 1;
      }
      case 1: {
        // Running up to y - 6 of 214 without a release counts as an early release.
        if((214 >= ballerSprite.getPosition()[1] - 6)) {
          setSubState(2);
        }
        // While the player bats, the computer bowler releases once it reaches phase.
        if(scoreboard.isSelectedTeam()) {
          if(phase >= ballerSprite.getPosition()[1] - 6) {
            if(ballerSprite.getPosition()[1] - 6 > 244) {
              setSubState(-2);
            } else {
              if(ballerSprite.getPosition()[1] - 6 < 224) {
                setSubState(2);
              } else {
                setSubState(3);
              }
            }
          }
        }
      }
      break;
      case 3: {
        // Switches to the non-looping release animation and falls into subState 4.
        ballerSprite.reset();
        ballerSprite.setFrames(GameConfig.playerFrames);
        ballerSprite.duration = 600;
        ballerSprite.looping = false;
        stateStartTime = System.currentTimeMillis();
        ballTime = stateStartTime;
        fullRedraw = true;
        subState = 4;
      }
      case 4: {
        // The ball leaves the hand at animation frame 6.
        if(ballerSprite.getCurrentFrame() < 6) {
          break;
        }
        int span = 0;
        int startOffY = ballerSprite.getPosition()[1] - 6;

        if(bonusMode) {
          if(bonusType == -2) {
            startOffY = 224;
          } else {
            startOffY = 224;
          }
        }

        // span maps the release point to 0..100, 244 giving 0 and 224 giving 100; bonus releases
        // count as 224. Clamped so the random spread stays in range. For example, spread 20 at 234
        // gives 50, then 40..60.
        span = 244 - startOffY;
        span = (span * 100) / (244 - 224);
        if(span + GameConfig.pressureSpreads[scoreboard.getDifficulty()] / 2 > 100) {
          span = 100 - GameConfig.pressureSpreads[scoreboard.getDifficulty()] / 2;
        } else if(span - GameConfig.pressureSpreads[scoreboard.getDifficulty()] / 2 < 0) {
          span = GameConfig.pressureSpreads[scoreboard.getDifficulty()] / 2;
        }
        span = span - GameConfig.pressureSpreads[scoreboard.getDifficulty()] / 2 + GameConfig.randomRange(0, GameConfig.pressureSpreads[scoreboard.getDifficulty()]);
        pressure = span;

        // Delivery power interpolates from speeds at span 0 to minValues at span 100.
        ball.power = GameConfig.speeds[scoreboard.getDifficulty()] + ((span * (GameConfig.minValues[scoreboard.getDifficulty()] - GameConfig.speeds[scoreboard.getDifficulty()])) / 100);

        batterSprite.offset = 0;
        batterSprite.reset();
        aimBallAtTarget();
        if(scoreboard.isSelectedTeam()) {
          int ptr[] = computeLegalPositions();
          int legalSide = ptr[0];
          canMoveLeft = (ptr[1] == 1);
          canMoveRight = (ptr[2] == 1);
          arrowSide = legalSide - 1;
        } else {
          nextPitchTime = computePitchTime();
        }

        bonusTry = GameConfig.rollPercent(GameConfig.bonusB[scoreboard.getDifficulty()] + (span * GameConfig.weightsA[scoreboard.getDifficulty()] / 100));
        setState(2);

      }
      }
      return;
    }
    case 20: {
      // frameDelta is measured between field-view ticks, so runners move by elapsed time rather
      // than per tick.
      frameDelta = (int) (System.currentTimeMillis() - lastFrameTime);
      lastFrameTime = System.currentTimeMillis();
      updateInPlay();
    }
    break;
    }
  }

  public final void clearFlags() {
    for (int _count = 0; _count < fielders.length; _count++) {
      fielders[_count].running = false;
    }
    for (int _count = 0; _count < batters.length; _count++) {
      batters[_count].running = false;
    }
    for (int _count = 0; _count < keepers.length; _count++) {
      keepers[_count].running = false;
    }
  }

  /**
   * One field-view tick: ball motion and the boundary and keeper checks run first, then fielders
   * and batters move.
   */
  private void updateInPlay() {
    updateBallDrop();
    checkCatchZone();
    checkWicketHit();
    ballFrame = (int) (((System.currentTimeMillis() - roundStart) % 300) * 10) / 300;
    int batSide = 0;
    int _count;

    boolean lastDone = false;

    for (_count = 0; _count < fielders.length; _count++) {
      // A fielder's startTime is reset only when it goes from standing to running, keeping its run
      // animation continuous.
      lastDone = fielders[_count].running;
      fielders[_count].running = false;
      updateFielder(_count);
      if(!lastDone && fielders[_count].running) {
        fielders[_count].startTime = System.currentTimeMillis();
      }
    }
    for (_count = 0; _count < batters.length; _count++) {
      if(!swingPressed) {
        batters[_count].running = false;
        continue;
      }
      // With an even run count batter 0 runs toward the larger end and batter 1 the other way;
      // each completed run swaps directions.
      if((runs % 2) == _count) {
        batters[_count].position[1] += (frameDelta * batters[_count].getSpeedKmh()) * 100 / 1000;
        batters[_count].animationRow = 4;
      } else {
        batters[_count].position[1] -= (frameDelta * batters[_count].getSpeedKmh()) * 100 / 1000;
        batters[_count].animationRow = 0;
      }

      if(!batters[_count].running) {
        batters[_count].startTime = System.currentTimeMillis();
      }

      batters[_count].running = true;
      // A batter clamped at either end completes the run, and running stops until the next start.
      if(batters[_count].position[1] < GameConfig.panelOrigin[1]) {
        batSide = 1;
        batters[_count].position[1] = GameConfig.panelOrigin[1];
      } else {
        if(batters[_count].position[1] > GameConfig.panelOrigin[1] + GameConfig.panelSize[1]) {
          batSide = 1;
          batters[_count].position[1] = GameConfig.panelOrigin[1] + GameConfig.panelSize[1];
        }
      }
    }
    // a run is completed when a batter reaches the crease
    if(batSide != 0) {
      swingPressed = false;
      runs++;
      lastHitTime = System.currentTimeMillis();
    }
    if(
    !swingPressed && (ball.state != -1)
    &&
    !scoreboard.isSelectedTeam()
    ) {
      swingPressed = shouldReleaseBall();
    }
    // With the player batting, a fielder holding the ball throws after a random delay between
    // throwDelays[0] and throwDelays[1] ms.
    if(((ball.state > -1)
        && scoreboard.isSelectedTeam()
    ) && ((int) (System.currentTimeMillis() - lastHitTime) >

    GameConfig.randomRange(GameConfig.throwDelays[0], GameConfig.throwDelays[1]))) {
      throwToKeeper();
    }
  }

  /**
   * Resets the paint gate and shows the summary at once if the innings is already over.
   */
  public final void init() {
    dirty = true;
    checkInningsEnd();
  }

  /**
   * Drops the team sprites; loadTeams rebuilds them.
   */
  public final void release() {
    ballerSprite=null;
    batterSprite=null;
    catcherImage=null;
    System.gc();
  }

  /**
   * nextId is not read; the switch always goes to screen 2 in onShow.
   */
  public final void finish(int nextId) {
    app.engine.setMessage(null, null);
    // the actual switch happens in onShow after the next paint
    exitRequested = true;
    fullRedraw = true;
    dirty=true;
  }

  public final void exitGame() {
    finish(2);
  }

}
