/*
 * Drives a MIDP game as a state machine over a stack of screens. setState builds a GameSession for
 * a state code in createScreen and pushes it onto game, reloadState steps back, and handleEvent
 * routes each user, lifecycle and network event, first by event code and then by the state of the
 * top screen. startApp loads saved options and builds a palette-tinted sprite sheet per worm
 * colour, then opens language selection, which leads through two splash screens to the main menu.
 * Slow work runs on a worker thread whose job is picked by the phase field. Each job ends by
 * sending event 8 back into handleEvent, which chains the next step.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.galsavel.net.DiscoveryCallback;
import com.galsavel.net.PacketConnection;
import com.galsavel.utils.ResourceLoader;
import com.galsavel.utils.Saveable;
import com.galsavel.utils.SpriteSheet;
import com.galsavel.utils.TaskScheduler;

// Main MIDlet
public class App extends MIDlet implements DiscoveryCallback, Runnable
{
	
  //
  // Constants
  //
	
  // Events
  public static final int E_DUMMY = 0x0000;
  /**
   * Only codes 0 to 7 get names here. handleEvent also reacts to the bare codes 8, sent by run()
   * when a worker job ends, and 1004 to 1007, which have no constants. E_DUMMY (0) is also what
   * initEvent sends.
   */
  public static final int E_APP_PAUSED = 0x0001;
  public static final int E_APP_RESUMED = 0x0002;
  public static final int E_CMD = 0x0003;
  public static final int E_SELECT = 0x0004;
  public static final int E_UPDATE_PLUS = 0x0005;
  public static final int E_UPDATE_MINUS = 0x0006;
  public static final int E_ITEM = 0x0007;

  // States
  public static final int S_SPLASH2 = 0x0000;
  /**
   * State codes run from 0 to 0x21. setState stores the code in each screen's state field and
   * getState reads it back for dispatch. getState returns 0, the value of S_SPLASH2, when game has
   * no top screen.
   */
  public static final int S_MAIN_MENU = 0x0001;
  public static final int S_ABOUT = 0x0002;
  public static final int S_HELP = 0x0003;
  public static final int S_EXIT_APP_Q = 0x0004;
  public static final int S_C_LOOKINGFGS = 0x0005;
  public static final int S_C_GAMESLIST = 0x0006;
  public static final int S_NEXT_ROUND = 0x0007;
  public static final int S_PLAYING = 0x0008;
  public static final int S_ROUND_STATS = 0x0009;
  public static final int S_GAME_STATS = 0x000a;
  public static final int S_PAUSE_MENU = 0x000b;
  public static final int S_QUIT_GAME_Q = 0x000c;
  public static final int S_OPTIONS = 0x000d;
  public static final int S_LOCAL_GAME = 0x000e;
  public static final int S_MULTIPLR_GAME = 0x000f;
  public static final int S_HELP_GAME = 0x0010;
  public static final int S_HELP_ROUND = 0x0011;
  public static final int S_HELP_CONTROLS = 0x0012;
  public static final int S_HELP_SCORING = 0x0013;
  public static final int S_HELP_MULTIPLR = 0x0014;
  public static final int S_C_CONNECTED = 0x0015;
  public static final int S_SBDISCONNECTED = 0x0016;
  public static final int S_S_WAITINGFCC = 0x0017;
  public static final int S_S_CLIENTOK_Q = 0x0018;
  public static final int S_NO_BT = 0x0019;
  public static final int S_WAITFOROTHERS = 0x001a;
  public static final int S_C_KICKED = 0x001b;
  public static final int S_C_CONNERR = 0x001c;
  public static final int S_REMOTEPAUSE = 0x001d;
  public static final int S_SPLASH1 = 0x001e;
  public static final int S_LOADING = 0x001f;
  public static final int S_LANG_SEL = 0x0020;
  public static final int S_JAVA_POWERED = 0x0021;

  // Misc
  public static final int NONE = -1;

  // Sequence table
  public static final int[] sequence =
  {
    1, 2, 3, 4, 5, 6, 7
  };

  // Event and state names
  static
  {
    // Listed in code order, so index i holds the name of event i. The state list below does the
    // same for all 34 state codes.
    String[] eventNames =
    {
      "E_DUMMY", "E_APP_PAUSED", "E_APP_RESUMED", "E_CMD", "E_SELECT", "E_UPDATE_PLUS", "E_UPDATE_MINUS", "E_ITEM"
    };
    String[] stateNames =
    {
      "S_SPLASH2", "S_MAIN_MENU", "S_ABOUT", "S_HELP", "S_EXIT_APP_Q", "S_C_LOOKINGFGS", "S_C_GAMESLIST", "S_NEXT_ROUND", "S_PLAYING", "S_ROUND_STATS", "S_GAME_STATS", "S_PAUSE_MENU", "S_QUIT_GAME_Q", "S_OPTIONS", "S_LOCAL_GAME", "S_MULTIPLR_GAME", "S_HELP_GAME", "S_HELP_ROUND", "S_HELP_CONTROLS", "S_HELP_SCORING", "S_HELP_MULTIPLR", "S_C_CONNECTED", "S_SBDISCONNECTED", "S_S_WAITINGFCC", "S_S_CLIENTOK_Q", "S_NO_BT", "S_WAITFOROTHERS", "S_C_KICKED", "S_C_CONNERR", "S_REMOTEPAUSE", "S_SPLASH1", "S_LOADING", "S_LANG_SEL", "S_JAVA_POWERED"
    };
  }

  // Members
  public Display display;
  /**
   * Holds the screen stack. App calls its init, pushScreen, topScreen and resume methods, and
   * reads its width and height for screen layout.
   */
  public Game game;
  public Options options;
  /**
   * Copied from the top screen's getSavedSlot whenever setState or reloadState changes the top
   * screen.
   */
  public int savedSlot;
  /**
   * The handlers read its online, connected, status, finished, roundsPlayed and roundCount fields
   * to choose the next screen.
   */
  public Match session;
  /**
   * Backdrop image loaded by setBackdrop. It is null exactly when backdropId is 0, because
   * setBackdrop zeroes the id whenever no image was loaded.
   */
  public Image logo;
  /**
   * Mapped id of the image in logo. setBackdrop compares against it so that it does not reload the
   * image already shown.
   */
  public int backdropId;
  /**
   * Thread running run(). It is started by startWorker, by the phase 0 follow-up and by the online
   * next-round path, and is cleared at the end of run().
   */
  public Thread worker;
  /**
   * Selects the job run() performs and, when event 8 arrives, which follow-up handleEvent takes: 0
   * and 1 load game images, 2 advances an online round, 3 prepares a round. It must be set before
   * the worker starts.
   */
  public int phase;
  /**
   * One tinted sheet per entry of Config.wormColors, built once by loadPalette at first start.
   * releaseImages leaves it in place.
   */
  SpriteSheet[] wormImages;
  /**
   * Five icons loaded by run(): 0 zzz, 1 to, 2 eye, 3 cur, 4 dead. Dropped by releaseImages.
   */
  public Image[] iconImages;
  /**
   * Five sheets loaded by run() in the order mine, weapons, disconn, objs, wind. Dropped by
   * releaseImages and loaded again before the next game.
   */
  public SpriteSheet[] sprites;

  //
  // Construction
  //
  
  // Init
  protected final void startApp()
  {
    // A null display marks the first call. Any later call follows a pause and only forwards a
    // resume event.
    if (display == null)
    {
      // First start
      // Create
      display = Display.getDisplay(this);
      options = new Options();
      // Saved options replace the constructor's defaults when the "Options" record loads;
      // otherwise the defaults are restored.
      if (!ResourceLoader.loadRecord("Options", options, 1))
      {
        options.resetDefaults();
      }
      // Sound is on only in SM_ENABLED mode. SM_VIBRATION and mode 0 both mute it.
      Sound.setEnabled(options.soundMode == Options.SM_ENABLED);
      // The resource set is picked here, before loadPalette and the screens load any images.
      ResourceLoader.setResourceSet(Config.isNokia ? Config.nokiaResources : Config.defaultResources);
      loadPalette();
      // game.init runs before the first setState, because setState pushes onto game and layout
      // reads game's width and height.
      session = new Match(this);
      game = new Game(this);
      game.init();
      // The first screen is language selection. Its E_SELECT leads to S_SPLASH1, then S_SPLASH2,
      // then the main menu.
      setState(S_LANG_SEL, true);
      Sound.init();
    }
    else
    {
      // On resume, handleEvent resumes game and, if play was on screen, opens the pause menu.
      handleEvent(App.E_APP_RESUMED, this, null);
    }
  }
  
  // Pause
  protected final void pauseApp()
  {
    // handleEvent suspends TaskScheduler tasks and pauses session.
    handleEvent(App.E_APP_PAUSED, this, null);
  }
  
  // Destroy
  protected final void destroyApp(final boolean unc)
  {
  }
  
  // Quit
  public final void quit()
  {
    notifyDestroyed();
  }
  
  // 
  // General
  //
  
  // Reload state
  public final void reloadState()
  {
    // Steps back one screen: topScreen(false) is called first, then the screen returned by
    // topScreen(true) gives back its backdrop and saved slot. Handlers call this once to close the
    // current screen, and twice to close it and the one below. With an empty stack the sync is
    // skipped.
    game.topScreen(false);
    GameSession state = game.topScreen(true);
    if (state != null)
    {
      setBackdrop(state.getBackdrop());
      savedSlot = state.getSavedSlot();
    }
  }
  
  // Get state
  public final int getState()
  {
    // A missing top screen yields 0, which routes events to the S_SPLASH2 case in handleEvent.
    GameSession state = game.topScreen(true);
    return (state == null) ? 0 : state.state;
  }
  
  // Set state
  protected final boolean setState(final int state, final boolean fastSwitch)
  {
    // When createScreen returns null, because the state is unknown or building failed, nothing is
    // pushed. Backdrop and savedSlot stay as they were, and the caller gets false.
    GameSession sNew = createScreen(state);
    if (sNew == null)
    {
      return false;
    }
    // Backdrop and slot are applied before the push. The state code is written into the screen so
    // that getState can read it back.
    setBackdrop(sNew.getBackdrop());
    savedSlot = sNew.getSavedSlot();
    sNew.state = state;
    game.pushScreen(sNew, fastSwitch);
    return true;
  }
  
  //
  // Utilities
  //
  
  // Create screen
  public synchronized final GameSession createScreen(final int state)
  {
    // Builds a screen for a state code but does not push it. Any exception, including the
    // deliberate one for an unknown state, becomes a null result.
    GameSession s = null;
    game.topScreen(true);
    try
    {
      // Create
      switch (state)
      {
        case S_SPLASH2:
          s = new MenuScreen(this, game, state, 2);
          ((MenuScreen)s).setSplash(0, true, 2000, 4000);
          break;
        case S_MAIN_MENU:
          s = new MenuScreen(this, game, state, 2);
          // Anchors the menu so its bottom sits 4 pixels above the height of bar image 2. With
          // height 320, bar 20 and menu height 140, y = 320 - 20 - 4 - 140 = 156. Seven rows are
          // reserved for six items.
          s.setPosition(10, game.height - Config.barImages[2].getHeight() - 4 - MenuScreen.heightFor(7, false));
          s.setSize(game.width - 20, MenuScreen.heightFor(7, false));
          s.setButtons(3, NONE);
          ((MenuScreen)s).setItems(null, new int[] {8, 10, 11, 12, 13, 14}, null);
          break;
        case S_ABOUT:
          s = new MenuScreen(this, game, state, 3);
          // Text pages size themselves to the screen. linesFor gives how many lines fit above the
          // bar with a 10-pixel margin, and the box is placed so its bottom edge lines up with the
          // main menu's.
          int labelCount = MenuScreen.linesFor(game.height - Config.barImages[2].getHeight() - 4 - 10, true);
          s.setPosition(10, game.height - Config.barImages[2].getHeight() - 4 - MenuScreen.heightFor(labelCount, true));
          s.setSize(game.width - 20, MenuScreen.heightFor(labelCount, true));
          s.setButtons(NONE, 2);
          ((MenuScreen)s).setText(Strings.get(13), Strings.get(25) + ((MIDlet)this).getAppProperty("MIDlet-Version") + Strings.get(26) + (Config.isNokia ? "|-nokia-" : ""));
          break;
        case S_HELP:
          s = new MenuScreen(this, game, state, 3);
          s.setPosition(10, 30);
          s.setSize(game.width - 20, MenuScreen.heightFor(5, true));
          s.setButtons(3, 2);
          ((MenuScreen)s).setItems(Strings.get(12), new int[] {15, 16, 17, 18}, null);
          break;
        case S_EXIT_APP_Q:
          s = new MenuScreen(this, game, state, 6);
          // Centred vertically as y = height / 2 - boxHeight / 2. With height 320 and a box of 60,
          // the box spans 130 to 190.
          s.setPosition(20, game.height / 2 - MenuScreen.heightFor(2, true) / 2);
          s.setSize(game.width - 40, MenuScreen.heightFor(2, true));
          s.setButtons(3, 2);
          ((MenuScreen)s).setItems(Strings.get(27), new int[] {28, 29}, null);
          break;
        case S_NEXT_ROUND:
          // GameScreen states build their content in initNextRound, initRoundStats or
          // initGameStats, with no setPosition or setSize call here.
          s = new GameScreen(this, game, state, 3);
          ((GameScreen)s).initNextRound();
          break;
        case S_PLAYING:
          // Play fills the whole display, and start() is called while the screen is being built,
          // before setState pushes it.
          s = new PlayScreen(this, game, state, 0);
          s.setPosition(0, 0);
          s.setSize(game.width, game.height);
          s.setButtons(6, NONE);
          ((PlayScreen)s).start();
          break;
        case S_ROUND_STATS:
          s = new GameScreen(this, game, state, 3);
          ((GameScreen)s).initRoundStats();
          break;
        case S_GAME_STATS:
          // Backdrop 3 is applied here as well; setState then applies the screen's own getBackdrop
          // value.
          setBackdrop(3);
          s = new GameScreen(this, game, state, 3);
          ((GameScreen)s).initGameStats();
          break;
        case S_PAUSE_MENU:
          s = new MenuScreen(this, game, state, 3);
          s.setPosition(30, 40);
          s.setSize(game.width - 60, MenuScreen.heightFor(4, true));
          s.setButtons(3, 2);
          ((MenuScreen)s).setItems(Strings.get(94), new int[] {95, 11, 12, 96}, null);
          break;
        case S_QUIT_GAME_Q:
          s = new MenuScreen(this, game, state, 3);
          s.setPosition(20, 40);
          s.setSize(game.width - 40, MenuScreen.heightFor(2, true));
          s.setButtons(3, 2);
          ((MenuScreen)s).setItems(Strings.get(97), new int[] {28, 29}, null);
          break;
        case S_OPTIONS:
          s = new MenuScreen(this, game, state, 3);
          s.setPosition(20, game.height / 2 - MenuScreen.heightFor(1, true) / 2);
          s.setSize(game.width - 40, MenuScreen.heightFor(1, true));
          s.setButtons(5, 2);
          String ssl;
          // This label must match the one the S_OPTIONS handler writes after cycling. Mode 0, and
          // any other value, falls to string 100.
          switch (options.soundMode)
          {
            case Options.SM_ENABLED:
              ssl = Strings.get(98);
              break;
            case Options.SM_VIBRATION:
              ssl = Strings.get(99);
              break;
            default:
              ssl = Strings.get(100);
              break;
          }
          ((MenuScreen)s).setItems(Strings.get(101), new String[] {ssl}, null);
          break;
        case S_LOCAL_GAME:
          s = new MenuScreen(this, game, state, 3);
          s.setPosition(20, 20);
          s.setSize(game.width - 40, MenuScreen.heightFor(4, true));
          s.setButtons(3, 2);
          ((MenuScreen)s).setItems(Strings.get(30), new String[] {Strings.get(31), Strings.get(32), Strings.get(33) + ": " + options.roundTime, Strings.get(34) + ": " + options.wormCount}, new int[] {3, 3, 5, 5});
          break;
        case S_HELP_GAME:
          s = new MenuScreen(this, game, state, 3);
          labelCount = MenuScreen.linesFor(game.height - Config.barImages[2].getHeight() - 4 - 10, true);
          s.setPosition(10, game.height - Config.barImages[2].getHeight() - 4 - MenuScreen.heightFor(labelCount, true));
          s.setSize(game.width - 20, MenuScreen.heightFor(labelCount, true));
          s.setButtons(NONE, 2);
          ((MenuScreen)s).setText(Strings.get(15), Strings.get(20));
          break;
        case S_HELP_ROUND:
          s = new MenuScreen(this, game, state, 3);
          labelCount = MenuScreen.linesFor(game.height - Config.barImages[2].getHeight() - 4 - 10, true);
          s.setPosition(10, game.height - Config.barImages[2].getHeight() - 4 - MenuScreen.heightFor(labelCount, true));
          s.setSize(game.width - 20, MenuScreen.heightFor(labelCount, true));
          s.setButtons(NONE, 2);
          ((MenuScreen)s).setText(Strings.get(16), Strings.get(21));
          break;
        case S_HELP_CONTROLS:
          s = new MenuScreen(this, game, state, 3);
          labelCount = MenuScreen.linesFor(game.height - Config.barImages[2].getHeight() - 4 - 10, true);
          s.setPosition(10, game.height - Config.barImages[2].getHeight() - 4 - MenuScreen.heightFor(labelCount, true));
          s.setSize(game.width - 20, MenuScreen.heightFor(labelCount, true));
          s.setButtons(NONE, 2);
          ((MenuScreen)s).setText(Strings.get(17), Strings.get(22));
          break;
        case S_HELP_SCORING:
          s = new MenuScreen(this, game, state, 3);
          labelCount = MenuScreen.linesFor(game.height - Config.barImages[2].getHeight() - 4 - 10, true);
          s.setPosition(10, game.height - Config.barImages[2].getHeight() - 4 - MenuScreen.heightFor(labelCount, true));
          s.setSize(game.width - 20, MenuScreen.heightFor(labelCount, true));
          s.setButtons(NONE, 2);
          ((MenuScreen)s).setText(Strings.get(18), Strings.get(23));
          break;
        case S_SPLASH1:
          s = new MenuScreen(this, game, state, 1);
          ((MenuScreen)s).setSplash(0xffffff, true, 2000, 3000);
          break;
        case S_LOADING:
          s = new MenuScreen(this, game, state, 3);
          s.setPosition(20, 40);
          s.setSize(game.width - 40, MenuScreen.heightFor(1, true));
          s.setButtons(NONE, NONE);
          ((MenuScreen)s).setText(Strings.get(102), Strings.get(103));
          break;
        case S_LANG_SEL:
          s = new MenuScreen(this, game, state, 0);
          s.setPosition(10, 10);
          // Height follows Strings.languages.length, but the item list names exactly five rows.
          // The table therefore needs at least five entries: fewer throws, which is caught below
          // and yields null.
          s.setSize(game.width - 20, MenuScreen.heightFor(Strings.languages.length, false));
          s.setButtons(3, NONE);
          ((MenuScreen)s).setItems(null, new String[] {Strings.languages[0][0], Strings.languages[1][0], Strings.languages[2][0], Strings.languages[3][0], Strings.languages[4][0]}, null);
          break;
        // Any state without a case ends here, so setState returns false for it and the stack is
        // unchanged.
        default:
          // Unknown state
          throw new Exception("Unknown state");
      }
    }
    catch (Exception ex)
    {
      s = null;
    }
    return s;
  }
  
  // Handle event
  // Implicitly ignores all events that are not explicitly handled
  public synchronized final void handleEvent(final int event, final Object source, final Object args)
  {
    // Dispatch has two levels. Lifecycle, worker and remote codes are matched first by event code;
    // everything else goes by the current state and then by event. Every exception, such as a
    // failed cast of args, is swallowed, so a bad event does nothing. The method is synchronized
    // and Java monitors are reentrant, so its own recursive calls work, while calls from the
    // worker thread wait their turn.
    try
    {
      switch (event)
      {
      
        //
        // Global app events
        //
      
        // App paused
        case E_APP_PAUSED:
        {
          // Suspend background tasks
          TaskScheduler.suspend();
          // Pause session
          session.pause();
          break;
        }
        // App resumed
        case E_APP_RESUMED:
        {
          game.resume(true);
          // Back to pause menu if playing
          if (game.topScreen(true).state == S_PLAYING)
          {
            // Re-enters handleEvent with E_CMD while in S_PLAYING. That branch pauses session and
            // pushes S_PAUSE_MENU, or ends a finished session and returns to the main menu.
            handleEvent(E_CMD, this, new Integer(6));
          }
          // Resume background tasks
          TaskScheduler.resume();
          break;
        }
        
        //
        // Worker finished
        //
        
        case 8:
          {
            // Event 8 comes from run() when a worker job ends, and phase names the job that just
            // finished. Phase 0, the image load from the main menu, chains a second job, phase 3,
            // on a new thread.
            switch (phase)
            {
              case 0:
                worker = new Thread(this);
                // phase is set before start() so that the new thread's run() takes the
                // prepareRound branch.
                phase = 3;
                worker.start();
                break;
              case 1:
                {
                  // Local game start. On failure, reloadState closes S_LOADING. On success,
                  // S_PLAYING is pushed with fastSwitch and S_NEXT_ROUND is opened over it, so
                  // closing the round intro leaves play on top.
                  if (!session.start(options.toggles, options.roundTime, options.wormCount))
                  {
                    reloadState();
                  }
                  else
                  {
                    setState(App.S_PLAYING, true);
                    setState(App.S_NEXT_ROUND, false);
                  }
                  break;
                }
              case 2:
                {
                  // Online next round done: close S_LOADING, then push S_WAITFOROTHERS when
                  // session.status is 3.
                  reloadState();
                  if (session.status == 3)
                  {
                    setState(S_WAITFOROTHERS, false);
                  }
                  break;
                }
              case 3:
                {
                  // The round was prepared after the phase 0 image load, so play opens directly.
                  setState(App.S_PLAYING, true);
                  break;
                }
            }
            break;
          }
        
        //
        // MP comm
        //
        
        // Remote pause
        case 1006:
            {
                // A remote pause interrupts only the four in-game states listed; menus and
                // questions keep their place.
                switch (getState())
                {
                    case S_NEXT_ROUND:
                    case S_PLAYING:
                    case S_ROUND_STATS:
                    case S_WAITFOROTHERS:
                        setState(S_REMOTEPAUSE, false);
                        break;
                }
                break;
            }
        // Remote unpause
        case 1007:
            {
                switch (getState())
                {
                    // Close quit question opened over remote pause
                    case S_QUIT_GAME_Q:
                        {
                            // If the quit question sits on a remote-pause screen, both are closed,
                            // leaving the screen that was under the pause.
                            GameSession cs = game.topScreen(true);
                            if (cs.previous != null && cs.previous.state == S_REMOTEPAUSE)
                            {
                                reloadState();
                                reloadState();
                            }
                            break;
                        }
                    // Unpause game
                    case S_REMOTEPAUSE:
                        {
                            reloadState();
                            break;
                        }
                }
            }
            break;
        //
        // Feature level
        //
        
        default:
          {
            // Every other event is routed by the state of the top screen. Events a state does not
            // list are ignored.
            switch (getState())
            {
              //
              // General
              //
              
              // Splash screen2
              case S_SPLASH2:
                switch (event)
                {
                  // E_DUMMY, which initEvent also sends, moves on to the main menu.
                  case E_DUMMY:
                    setState(S_MAIN_MENU, true);
                    break;
                }
                break;
              // Splash screen1
              case S_SPLASH1:
                switch (event)
                {
                  case E_DUMMY:
                    // S_SPLASH1 is closed before S_SPLASH2 is pushed, so the two splash screens
                    // never stack.
                    reloadState();
                    setState(S_SPLASH2, true);
                    Sound.play(0, -1, false);
                    break;
                }
                break;
              // Language selection
              case S_LANG_SEL:
                {
                  switch (event)
                  {
                    // The back command on the first screen ends the app. E_ITEM stores the
                    // highlighted index in Strings.language, and E_SELECT moves on with the
                    // language last stored.
                    case E_CMD:
                      quit();
                      break;
                    case E_SELECT:
                      setState(App.S_SPLASH1, true);
                      break;
                    case E_ITEM:
                      Strings.language = ((Integer)args).intValue();
                      break;
                  }
                }
                break;
              //
              // Menus
              //
              
              // MAIN_MENU
              case S_MAIN_MENU:
                switch (event)
                {
                  case E_SELECT:
                    {
                      // Index 1 is skipped: 0 stays 0, 1 becomes 2 and 5 becomes 6. Case 1 is
                      // therefore never reached from here, and the entries map to local game,
                      // image loading, options, help, about and exit.
                      int item = ((Integer)args).intValue();
                      // Entry 1 (multiplayer) is not listed
                      if (item > 0)
                      {
                        item++;
                      }
                      switch (item)
                      {
                        case 0:
                          setState(S_LOCAL_GAME, false);
                          break;
                        case 1:
                          setState(S_MULTIPLR_GAME, false);
                          break;
                        case 2:
                          // Menu sound stops before loading. Phase 0 makes run() load the images
                          // and then chain phase 3.
                          Sound.stop();
                          setState(S_LOADING, false);
                          phase = 0;
                          startWorker();
                          break;
                        case 3:
                          setState(S_OPTIONS, false);
                          break;
                        case 4:
                          setState(S_HELP, false);
                          break;
                        case 5:
                          setState(S_ABOUT, false);
                          break;
                        case 6:
                          setState(S_EXIT_APP_Q, false);
                          break;
                      }
                      break;
                    }
                }
                break;
              // ABOUT and help pages
              case S_ABOUT:
              case S_HELP_GAME:
              case S_HELP_ROUND:
              case S_HELP_CONTROLS:
              case S_HELP_SCORING:
              case S_HELP_MULTIPLR:
                // Any event reaching these text pages closes them, E_ITEM included.
                reloadState();
                break;
              // HELP
              case S_HELP:
                {
                  switch (event)
                  {
                    case E_CMD:
                      reloadState();
                      break;
                    case E_SELECT:
                      // Indices follow the four entries set in createScreen.
                      switch (((Integer)args).intValue())
                      {
                        case 0:
                          setState(S_HELP_GAME, false);
                          break;
                        case 1:
                          setState(S_HELP_ROUND, false);
                          break;
                        case 2:
                          setState(S_HELP_CONTROLS, false);
                          break;
                        case 3:
                          setState(S_HELP_SCORING, false);
                          break;
                        case 4:
                          setState(S_HELP_MULTIPLR, false);
                          break;
                      }
                      break;
                  }
                  break;
                }
              // EXIT_APP_Q
              case S_EXIT_APP_Q:
                {
                  switch (event)
                  {
                    case E_CMD:
                      reloadState();
                      break;
                    case E_SELECT:
                      switch (((Integer)args).intValue())
                      {
                        // Cancel
                        case 0:
                          reloadState();
                          break;
                        // Exit
                        case 1:
                          quit();
                          break;
                      }
                      break;
                  }
                  break;
                }
              // OPTIONS
              case S_OPTIONS:
                {
                  switch (event)
                  {
                    case E_CMD:
                      reloadState();
                      break;
                    case E_SELECT:
                    case E_UPDATE_PLUS:
                    case E_UPDATE_MINUS:
                      {
                        // For item 0, select, plus and minus all step the mode forward. With
                        // SM_COUNT 3 the cycle runs 1 to 2, 2 to 0, 0 to 1.
                        switch (((Integer)args).intValue())
                        {
                          // Sound mode
                          case 0:
                            {
                              options.soundMode++;
                              if (options.soundMode >= Options.SM_COUNT)
                              {
                                options.soundMode = 0;
                              }
                              Sound.setEnabled(options.soundMode == Options.SM_ENABLED);
                              Sound.play(0, -1, false);
                              String ssl;
                              switch (options.soundMode)
                              {
                                case Options.SM_ENABLED:
                                  ssl = Strings.get(98);
                                  break;
                                case Options.SM_VIBRATION:
                                  ssl = Strings.get(99);
                                  break;
                                default:
                                  ssl = Strings.get(100);
                                  break;
                              }
                              ((MenuScreen)source).setItem(0, ssl);
                              break;
                            }
                        }
                        // Options are saved after each of these three events, whatever the item.
                        ResourceLoader.saveRecord("Options", options, 1);
                        break;
                      }
                  }
                  break;
                }
              // LOCAL_GAME
              case S_LOCAL_GAME:
                switch (event)
                {
                  case E_CMD:
                    reloadState();
                    break;
                  case E_SELECT:
                    switch (((Integer)args).intValue())
                    {
                      case 0:
                        {
                          // Items 0 and 1 differ only in toggles[0], 1 or 0, which session.start
                          // receives through options.toggles. These two changes are not written to
                          // the record here.
                          options.introSeen = 1;
                          options.toggles[0] = 1;
                          setState(S_LOADING, false);
                          phase = 1;
                          startWorker();
                          break;
                        }
                      case 1:
                        {
                          options.introSeen = 1;
                          options.toggles[0] = 0;
                          setState(S_LOADING, false);
                          phase = 1;
                          startWorker();
                          break;
                        }
                      // Selecting a value row acts like a plus step on that row.
                      case 2:
                        handleEvent(E_UPDATE_PLUS, source, args);
                        break;
                      case 3:
                        handleEvent(E_UPDATE_PLUS, source, args);
                        break;
                    }
                    break;
                  case E_UPDATE_PLUS:
                    {
                      int item = ((Integer)args).intValue();
                      if (item == 2)
                      {
                        // Round time wraps within 1 to 10: 10 plus one gives 1.
                        options.roundTime++;
                        if (options.roundTime > 10)
                        {
                          options.roundTime = 1;
                        }
                        ((MenuScreen)source).setItem(2, Strings.get(33) + ": " + options.roundTime);
                        ResourceLoader.saveRecord("Options", options, 1);
                      }
                      else if (item == 3)
                      {
                        // Worm count wraps within 0 to 9: 9 plus one gives 0.
                        options.wormCount++;
                        if (options.wormCount > 9)
                        {
                          options.wormCount = 0;
                        }
                        ((MenuScreen)source).setItem(3, Strings.get(34) + ": " + options.wormCount);
                        ResourceLoader.saveRecord("Options", options, 1);
                      }
                      break;
                    }
                  case E_UPDATE_MINUS:
                    {
                      int item = ((Integer)args).intValue();
                      if (item == 2)
                      {
                        // Minus wraps the other way: 1 minus one gives 10.
                        options.roundTime--;
                        if (options.roundTime < 1)
                        {
                          options.roundTime = 10;
                        }
                        ((MenuScreen)source).setItem(2, Strings.get(33) + ": " + options.roundTime);
                        ResourceLoader.saveRecord("Options", options, 1);
                      }
                      else if (item == 3)
                      {
                        // 0 minus one gives 9.
                        options.wormCount--;
                        if (options.wormCount < 0)
                        {
                          options.wormCount = 9;
                        }
                        ((MenuScreen)source).setItem(3, Strings.get(34) + ": " + options.wormCount);
                        ResourceLoader.saveRecord("Options", options, 1);
                      }
                      break;
                    }
                }
                break;
              //
              // Game
              //
              // NEXT_ROUND
              case S_NEXT_ROUND:
                switch (event)
                {
                  case E_CMD:
                    {
                      // args carries a command index: 0 starts the round and 4 asks whether to
                      // quit.
                      switch (((Integer)args).intValue())
                      {
                        case 0:
                          {
                            Sound.stop();
                            // Online sessions advance on a worker (phase 2) behind S_LOADING.
                            // Offline sessions close this screen, call nextRound inline, and show
                            // S_WAITFOROTHERS when status becomes 8.
                            if (session.online)
                            {
                              reloadState();
                              setState(S_LOADING, false);
                              phase = 2;
                              worker = new Thread(this);
                              worker.start();
                            }
                            else
                            {
                              reloadState();
                              session.nextRound();
                              if (session.status == 8)
                              {
                                setState(S_WAITFOROTHERS, false);
                              }
                            }
                            break;
                          }
                        case 4:
                          setState(S_QUIT_GAME_Q, false);
                          break;
                      }
                      break;
                    }
                  // Event 1004 closes the round intro.
                  case 1004:
                    reloadState();
                    break;
                }
                break;
              // PLAYING
              case S_PLAYING:
                switch (event)
                {
                  case E_CMD:
                    {
                      // A finished session ends, game images are released and the main menu is
                      // pushed with fastSwitch; otherwise play pauses under the pause menu. The
                      // sound plays in both cases.
                      if (session.finished)
                      {
                        session.end();
                        releaseImages();
                        setState(S_MAIN_MENU, true);
                      }
                      else
                      {
                        session.pause();
                        setState(S_PAUSE_MENU, false);
                      }
                      Sound.play(0, -1, false);
                      break;
                    }
                  case 1005:
                    {
                      // Event 1005 checks the top screen again before acting. Unfinished sessions
                      // go to round stats with sound 2 instead of sound 0.
                      GameSession st = game.topScreen(true);
                      if (st != null && st.state == S_PLAYING)
                      {
                        if (session.finished)
                        {
                          session.end();
                          releaseImages();
                          setState(S_MAIN_MENU, true);
                          Sound.play(0, -1, false);
                        }
                        else
                        {
                          setState(S_ROUND_STATS, false);
                          Sound.play(2, 1, false);
                        }
                      }
                      break;
                    }
                }
                break;
              // ROUND_STATS
              case S_ROUND_STATS:
                switch (event)
                {
                  case E_CMD:
                    {
                      // Closes the stats, then compares the round counts. With roundCount 3,
                      // roundsPlayed 2 opens the next round and roundsPlayed 3 opens the game
                      // stats.
                      reloadState();
                      // Check for end of game
                      if (session.roundsPlayed >= session.roundCount)
                      {
                        setState(S_GAME_STATS, false);
                      }
                      else
                      {
                        setState(S_NEXT_ROUND, false);
                      }
                      break;
                    }
                }
                break;
              // GAME_STATS
              case S_GAME_STATS:
                switch (event)
                {
                  case E_CMD:
                    {
                      // Leaving the final stats ends the session and releases sprites and icons;
                      // wormImages stay loaded.
                      session.end();
                      releaseImages();
                      setState(S_MAIN_MENU, true);
                      Sound.play(0, -1, false);
                      break;
                    }
                }
                break;
              // PAUSE_MENU
              case S_PAUSE_MENU:
                {
                  switch (event)
                  {
                    // Resume, by back command or item 0: stop the menu sound, resume session and
                    // close the menu. Then cover play with S_SBDISCONNECTED when an online session
                    // is not connected or an offline one has status 5, or with S_REMOTEPAUSE when
                    // the session reports a remote pause.
                    case E_CMD:
                      Sound.stop();
                      session.resume();
                      reloadState();
                      if ((session.online && !session.connected) || (!session.online && session.status == 5))
                      {
                        setState(S_SBDISCONNECTED, false);
                      }
                      else if (session.isRemotePaused())
                      {
                        setState(S_REMOTEPAUSE, false);
                      }
                      break;
                    case E_SELECT:
                      switch (((Integer)args).intValue())
                      {
                        case 0:
                          Sound.stop();
                          session.resume();
                          reloadState();
                          if ((session.online && !session.connected) || (!session.online && session.status == 5))
                          {
                            setState(S_SBDISCONNECTED, false);
                          }
                          else if (session.isRemotePaused())
                          {
                            setState(S_REMOTEPAUSE, false);
                          }
                          break;
                        // Items 1 to 3 open options, help and the quit question over the pause
                        // menu, so closing them returns here.
                        case 1:
                          setState(S_OPTIONS, false);
                          break;
                        case 2:
                          setState(S_HELP, false);
                          break;
                        case 3:
                          setState(S_QUIT_GAME_Q, false);
                          break;
                      }
                      break;
                  }
                  break;
                }
              // QUIT_GAME_Q
              case S_QUIT_GAME_Q:
                {
                  switch (event)
                  {
                    case E_CMD:
                    {
                      reloadState();
                      break;
                    }
                    case E_SELECT:
                    {
                      switch (((Integer)args).intValue())
                      {
                        case 0:
                          reloadState();
                          break;
                        case 1:
                          {
                            // Quit confirmed: abort, close the question and the pause menu under
                            // it, then show the game stats.
                            session.abort();
                            reloadState();
                            reloadState();
                            setState(S_GAME_STATS, false);
                            break;
                          }
                      }
                      break;
                    }
                  }
                  break;
                }
            }
          }
      }
    }
    catch (Exception ex)
    {
    }
  }
  
  // Vibrate
  public final void vibrate(final int duration)
  {
    // Vibration happens only in SM_VIBRATION mode, so there is none while sound is enabled.
    if (options.soundMode == Options.SM_VIBRATION)
    {
      display.vibrate(duration);
    }
  }
  
  // Cycle sound mode
  public final void cycleSoundMode()
  {
    // Same cycle as the S_OPTIONS handler (1, 2, 0, 1, and so on), saved at once, but without
    // relabelling a menu or playing a sound.
    options.soundMode++;
    if (options.soundMode >= Options.SM_COUNT)
    {
      options.soundMode = 0;
    }
    Sound.setEnabled(options.soundMode == Options.SM_ENABLED);
    ResourceLoader.saveRecord("Options", options, 1);
  }
  
  // Load and translate palette
  public final boolean loadPalette()
  {
    // The palette is 8 RGB entries, 24 bytes. A shorter file leaves the remaining bytes at 0.
    int palLen = 8 * 3;
    byte[] palBytes = new byte[palLen];
    InputStream palStream = null;
    try
    {
      // getResourceAsStream returns null when the file is missing. The read that follows then
      // throws, and the method returns false.
      palStream = getClass().getResourceAsStream("/mole.plt");
      int r = 0, l = 0;
      if (Config.isNokia)
      {
        // On Nokia the stream is read one byte at a time until end of file, so a file longer than
        // 24 bytes overflows palBytes and the method returns false. Elsewhere, block reads stop at
        // 24 bytes or at end of file.
        while ((r = palStream.read()) != -1)
        {
          palBytes[l++] = (byte)r;
        }
      }
      else
      {
        while (l < palLen && (r = palStream.read(palBytes, l, (palLen - l))) != -1)
        {
          l += r;
        }
      }
      int[] palColors = new int[palLen];
      for (int c = 0; c < palColors.length; c++)
      {
        // Masking with 0xff turns the signed bytes back into values from 0 to 255.
        palColors[c] = palBytes[c] & 0xff;
      }
      int[][] wormColors = Config.wormColors;
      int r1, g1, b1;
      byte[] updatedPalBytes = new byte[palLen];
      // One sheet per worm colour. A failed load leaves later entries null and makes the method
      // return false.
      wormImages = new SpriteSheet[wormColors.length];
      for (int i = 0; i < wormImages.length; i++)
      {
        // Prepare sprite palette for current worm color
        for (int c = 0; c < palColors.length / 3; c++)
        {
          // Entries with a 254 channel are kept as they are
          if (palColors[c * 3] != 254 && 
              palColors[c * 3 + 1] != 254 &&
              palColors[c * 3 + 2] != 254)
          { 
            // Each channel is scaled by the worm colour out of 256. Entry (200, 100, 50) with
            // colour (128, 255, 0) becomes (100, 99, 0). With inputs up to 255 the result is at
            // most 254, so it fits a byte.
            r1 = palColors[c * 3] * wormColors[i][0] / 256;
            g1 = palColors[c * 3 + 1] * wormColors[i][1] / 256;
            b1 = palColors[c * 3 + 2] * wormColors[i][2] / 256;
            updatedPalBytes[c * 3] = (byte)(r1 & 0xff);
            updatedPalBytes[c * 3 + 1] = (byte)(g1 & 0xff);
            updatedPalBytes[c * 3 + 2] = (byte)(b1 & 0xff);
          }
          else
          {
            updatedPalBytes[c * 3] = (byte)(palColors[c * 3] & 0xff);
            updatedPalBytes[c * 3 + 1] = (byte)(palColors[c * 3 + 1] & 0xff);
            updatedPalBytes[c * 3 + 2] = (byte)(palColors[c * 3 + 2] & 0xff);
          }
        }
        
        // Load matrix image
        if ((wormImages[i] = SpriteSheet.load("mole", 2, 2, 0, updatedPalBytes)) == null)
        {
          throw new Exception("Can't load paletized worm image matrix");
        }
      }
    }
    catch (Exception ex)
    {
      return false;
    }
    finally
    {
      // The stream is closed on success and on failure alike; an error while closing is ignored.
      if (palStream != null)
      {
        try
        {
          palStream.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
    return true;
  }
  
  /**
   * Worker body: runs the job named by phase, then reports event 8 through handleEvent on this
   * thread. That call waits while another thread is inside handleEvent. Phases 0 and 1 load the
   * same images and differ only in what event 8 does next.
   */
  public final void run()
  {
    switch (phase)
    {
      case 1:
      case 0:
        {
          try
          {
            // Worm images are loaded by loadPalette
            sprites = new SpriteSheet[5];
            // Each load is checked, and the first failure throws, leaving the remaining slots
            // null. Event 8 is still sent afterwards.
            iconImages = new Image[5];
            // Mines
            if ((sprites[0] = SpriteSheet.load("mine", 2, 1)) == null)
            {
              throw new Exception("Can't load mines image matrix");
            }
            // Weapons
            if ((sprites[1] = SpriteSheet.load("weapons", 6, 2)) == null)
            {
              throw new Exception("Can't load weapons image matrix");
            }
            // Disconnection
            if ((sprites[2] = SpriteSheet.load("disconn", 2, 1)) == null)
            {
              throw new Exception("Can't load disconnection image matrix");
            }
            // Objs
            if ((sprites[3] = SpriteSheet.load("objs", 5, 1)) == null)
            {
              throw new Exception("Can't load objs image matrix");
            }
            // Wind
            if ((sprites[4] = SpriteSheet.load("wind", 3, 1)) == null)
            {
              throw new Exception("Can't load wind image matrix");
            }
            // Zzz
            if ((iconImages[0] = ResourceLoader.loadImage("zzz")) == null)
            {
              throw new Exception("Can't load zzz image");
            }
            // Icon slots follow the index, not the load order: eye goes to slot 2 and to goes to
            // slot 1.
            if ((iconImages[2] = ResourceLoader.loadImage("eye")) == null)
            {
              throw new Exception("Can't load eye image");
            }
            if ((iconImages[1] = ResourceLoader.loadImage("to")) == null)
            {
              throw new Exception("Can't load timeout image");
            }  
            if ((iconImages[3] = ResourceLoader.loadImage("cur")) == null)
            {
              throw new Exception("Can't load current worm mark image");
            }  
            if ((iconImages[4] = ResourceLoader.loadImage("dead")) == null)
            {
              throw new Exception("Can't load dead image");
            }  
          }
          catch (Exception ex)
          {
          }
        }
        break;
      case 2:
        {
          // The online round step runs here, off the thread that delivered the menu command.
          session.nextRound();
          break;
        }
      case 3:
        session.prepareRound();
        break;
    }
    // Sent after every phase, even when loading failed.
    handleEvent(8, this, null);
    worker = null;
  }
  
  // Start worker thread
  public final void startWorker()
  {
    // The caller must set phase first; the new thread runs this App's run().
    worker = new Thread(this);
    worker.start();
  }
  
  // Set backdrop
  public final void setBackdrop(final int id)
  {
    // Backdrops 4, 5 and 6 share image 3. For example, setBackdrop(5) loads splash2 unless
    // backdrop 3 is already shown, in which case nothing is reloaded.
    int mapId = (id == 4 || id == 5 || id == 6) ? 3 : id;
    if (mapId != backdropId)
    {
      logo = null;
      switch (mapId)
      {
        case 1:
          logo = ResourceLoader.loadImage("Logo_KC");
          break;
        case 2:
          logo = ResourceLoader.loadImage("splash");
          break;
        case 3:
          logo = ResourceLoader.loadImage("splash2");
          break;
        default:
          break;
      }
      backdropId = mapId;
      // Unknown ids or a failed load leave logo null and backdropId 0, so the next call with a
      // real id loads the image again.
      if (logo == null)
      {
        backdropId = 0;
      }
    }
  }
  
  // Release images
  public final void releaseImages()
  {
    // Dropped after each game; run() phases 0 and 1 load them again before the next one.
    sprites = null;
    iconImages = null;
  }
  
  // Callback: Packet received
  public final void onPacket(PacketConnection conn)
  {
  }
  
  // Discovery callback
  public final void initEvent(BluetoothDeviceRecord[] list)
  {
    // The device list is passed as args with E_DUMMY. Only states that handle E_DUMMY react, and
    // the splash handlers ignore args.
    handleEvent(E_DUMMY, this, list);
  }
  
  //
  // Inner classes
  //
  
  // Options
  private static class Options extends Saveable
  {
    /**
     * Sound modes: 0 mutes sound, SM_ENABLED plays it, and SM_VIBRATION mutes sound but lets
     * vibrate work. SM_COUNT is the wrap point used when cycling.
     */
    public static final int SM_ENABLED = 1;
    public static final int SM_VIBRATION = 2;
    public static final int SM_COUNT = 3;
    int soundMode;
    /**
     * Holds one toggle. toggles[0] is set by the local game entries and passed to session.start.
     */
    public int[] toggles;
    public int roundTime;
    public int wormCount;
    
    /**
     * Saved and restored with the other fields, and set to 1 whenever a local game starts.
     */
    int introSeen;
    
    //
    // Construction
    //
    
    // Init
    Options()
    {
      // Create
      toggles = new int[1];
      // toggles must exist before resetDefaults and read run, because both loop over its length.
      resetDefaults();
    }
    
    //
    // Utils
    //
    
    // Reset defaults
    public final void resetDefaults()
    {
      // Defaults are sound on, round time 3, worm count 5 and every toggle set to 1.
      soundMode = SM_ENABLED;
      introSeen = 1;
      for (int i = 0; i < toggles.length; i++)
      {
        toggles[i] = 1;
      }
      roundTime = 3;
      wormCount = 5;
    }
    
    //
    // Overrides
    //
    
    // Write
    public final void write(DataOutputStream stream) throws IOException
    {
      // Record layout is soundMode, introSeen, each toggle, roundTime and wormCount as 4-byte
      // ints, which is 20 bytes with one toggle. read must keep the same order.
      stream.writeInt(soundMode);
      stream.writeInt(introSeen);
      for (int i = 0; i < toggles.length; i++)
      {
        stream.writeInt(toggles[i]);
      }
      stream.writeInt(roundTime);
      stream.writeInt(wormCount);
    }
    
    // Read
    public final void read(DataInputStream stream) throws IOException
    {
      // Reads the fields in write's order. The number of toggles read comes from the current
      // array, not from the record.
      soundMode = stream.readInt();
      introSeen = stream.readInt();
      for (int i = 0; i < toggles.length; i++)
      {
        toggles[i] = stream.readInt();
      }
      roundTime = stream.readInt();
      wormCount = stream.readInt();
    }
  }
}
