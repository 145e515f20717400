/*
 * Runs the MIDlet lifecycle, keeps settings and an in-progress match in two record stores, and
 * routes screen changes. startApp builds the scorecard and reads both stores at once. It then
 * finishes setup (splash, sound, hall of fame, language, scorecard labels) on a background thread.
 * switchScreen builds light screens directly and hands heavy ones to requestScreen, which pauses
 * the canvas; applyPendingScreen then builds them on a worker thread and unpauses after at least
 * one second. saveState writes the same int layout that loadSettings reads, and runs from
 * destroyApp and after a match is reset.
 */
package com.galsavel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class App extends MIDlet{

    /**
     * Tells the first startApp call, which does full setup, apart from later calls after a pause,
     * which only resume the canvas.
     */
    private boolean firstRun = true;    
    /**
     * Shared game images, filled by loadImages and cleared by unloadImages; imagesLoaded uses
     * cloudsImage as its marker.
     */
    public Image cloudsImage,
            grassImage,
            bat0Image,
            batNImage,
            ballImage,
            arrowsImage;


    public Sprite scrollSprite;
    public Image[] cricketFrames;
    /**
     * Lets the anonymous Thread subclasses below reach this MIDlet, since inside them this refers
     * to the thread.
     */
    public final App self = this;
    /**
     * switchScreen nulls every one of these screen references except loadingScreen before building
     * the next screen, so the hall of fame object survives screen changes while the others can be
     * collected.
     */
    private SplashScreen splashScreen;
    CricketScreen gameScreen;
    private MainMenuScreen menuScreen;
    private OptionsScreen optionsScreen;
    private MenuScreen popupScreen;
    private HallOfFame loadingScreen;
    private MainMenu creditsScreen;
    private GameplayScreen levelScreen;
    private RecordStore recordStore;
    /**
     * True when record 1 already exists in the matching store, so saveState overwrites it with
     * setRecord; false makes saveState call addRecord and then set the flag.
     */
    private boolean settingsLoaded = true,
            continueLoaded = true;
    public Display display;
    /**
     * Settings as ints indexed by position: 0 goes to Strings.setLanguage, 1 turns sound on when
     * it is 1, 3 indexes GameTables.steps and 4 is passed to Scorecard. The field refers to the
     * GameTables.flags array itself, so loadSettings and the option toggles write into that shared
     * array.
     */
    public int settings[] = GameTables.flags;
    public Scorecard gameState ;
    private TextScreen dialogScreen;
    /**
     * Carried through the continue record, written and read right after the extras fields.
     */
    public int savedScore = 0;
    /**
     * adShown lets Sound.play(2) run once until starting a match, exiting or turning sound off
     * resets it; loading stays true until the startup thread has finished.
     */
    public boolean adShown = false, loading =true;
    MainCanvas screenHost;

    public App() {
        display = Display.getDisplay(this);
    }

    /**
     * On the first call the scorecard and settings are set up synchronously, and everything that
     * loads resources runs on a thread so startApp returns quickly; any exception ends startApp
     * silently.
     */
    protected final void startApp() {
        MainCanvas.overlay = new DebugOverlay();
        try {
            if (firstRun) {
                firstRun = false;
        // The scorecard must exist before loadSettings, because restoring the continue record
        // writes straight into it. It is built here from settings[3] (overs) and settings[4] (rules)
        // before the stored settings are read.
        gameState = new Scorecard(-1, GameTables.steps[settings[3]], settings[4]);
        loadSettings();
        // The title is picked from the language code just loaded, so this must follow
        // loadSettings.
        MainCanvas.title = Strings.titles[Strings.indexOf(self.settings[0]) ];
                screenHost = new MainCanvas(this);
                new Thread() {

                    public final void run() {

            // The splash is shown before Sound.init and the hall of fame load, so something is on
            // screen while they run.
            setSplashScreen(new SplashScreen(self));
            getSplashScreen().start();
            screenHost.setScreen(getSplashScreen(), -1);
            Sound.init();
             setLoadingScreen(new HallOfFame(self));
             
        // Any value of settings[1] other than 1 leaves sound disabled.
        if(settings[1] == 1)  Sound.setEnabled(true);
        else Sound.setEnabled(false);
                        Strings.setLanguage(settings[0]);
                        // Nine labels from texts 68 to 76; resetGameState builds the same list for
                        // every new scorecard.
                        gameState.labels = new String[]{ Strings.texts[68],
                                    Strings.texts[69],
                                    Strings.texts[70],
                                    Strings.texts[71],
                                    Strings.texts[72],
                                    Strings.texts[73],
                                    Strings.texts[74],
                                    Strings.texts[75],
                                    Strings.texts[76]}; 
                                    // Cleared only after the language and labels are in place.
                                    loading = false;
                    }
                }.start();

            } else {
              // Later calls, after pauseApp, only resume the canvas that pauseApp paused.
              screenHost.resume();
        }
            }catch (Exception exception) { return;}
    }

    protected final void pauseApp() {
            screenHost.pause();
    }

    /**
     * Saves settings and the match, then yields and sleeps 150 ms before notifyDestroyed to let
     * other threads run; an interrupted sleep is ignored.
     */
    protected final void destroyApp(boolean aflag) throws MIDletStateChangeException {
           saveState();
              Thread.yield();
            try {
                Thread.sleep(150);
            } catch (Exception exc) {
             }
            notifyDestroyed();
    }

    /**
     * Loads the images one at a time with a 20 ms sleep before each step, yielding first whenever
     * the canvas is paused, so loading leaves time for the UI thread. imagesLoaded tests
     * cloudsImage, the first field assigned here.
     */
    public final void loadImages() {
        if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
        cloudsImage = Sprite.loadImage("mraky01");
         if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }

        grassImage = Sprite.loadImage("mGrass");
        if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
        if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }

        bat0Image = Sprite.loadImage("mB0");
                if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
        batNImage = Sprite.loadImage("mBn");
                if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }

        ballImage = Sprite.loadImage("mBall");
                if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
        arrowsImage = Sprite.loadImage("arrows");
                if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
        scrollSprite = new Sprite();
                if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
         scrollSprite.setSheet(Sprite.loadImage("scroll"), 2);
                 if (MainCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception exc) {
        }
            // Frames are named cricket1 and cricket2, built from i+1.
            cricketFrames = new Image[2];
        for (int i = 0; i < cricketFrames.length; i++) {
            cricketFrames[i] = Sprite.loadImage("cricket"+(i+1));
        }
    }

    /**
     * True from the moment cloudsImage is set until unloadImages clears it; switchScreen and the
     * worker's case 22 use it to decide whether loadImages must run.
     */
    public final boolean imagesLoaded() {
            return cloudsImage != null;
    }

    /**
     * Drops every shared image and the scroll sprite, then calls System.gc; applyPendingScreen
     * runs this before building CricketScreen.
     */
    public final void unloadImages() {

        cloudsImage =null;
        grassImage = null;
        bat0Image = null;
        batNImage = null;
        ballImage = null;
        arrowsImage = null;
        scrollSprite = null;
        cricketFrames = null;
        System.gc();
    }

   /**
    * Ids 1, 6, 7, 11, 13 and 20 are built here at once; 3, 5, 10 and 12 always go through
    * requestScreen, and 2 does too when images are missing; 0 sets exitRequested. Before that, a
    * scorecard with index 2 is checked for the hall of fame, and otherwise reset and saved.
    */
   public final void switchScreen(int screen) {
       
        // Every screen reference except loadingScreen is cleared and System.gc is called before
        // the next screen is built.
        splashScreen = null;
        popupScreen = null;
        levelScreen = null;
        gameScreen = null;
        menuScreen = null;
        creditsScreen = null;
        optionsScreen = null;
        recordStore = null;
        dialogScreen = null;
        if (gameState != null) {
            gameState.clearNews();}
        System.gc();
        // a finished match may enter the hall of fame
        if (gameState.index == 2) {
            // Reset to -1 first, so this check does not run again for the same match.
            gameState.index =-1;
            // Compares runs and wickets of team and otherTeam with the hall of fame. A qualifying
            // result is inserted with both order values and saved, and the requested screen is
            // dropped in favour of 22, which shows the hall of fame.
            if (loadingScreen.qualifies(gameState.getRuns(gameState.team),gameState.getRuns(gameState.otherTeam),gameState.getWickets(gameState.team),gameState.getWickets(gameState.otherTeam))) {
                loadingScreen.insertRecord(gameState.order[gameState.team],gameState.order[gameState.otherTeam],gameState.getRuns(gameState.team),gameState.getRuns(gameState.otherTeam),gameState.getWickets(gameState.team),gameState.getWickets(gameState.otherTeam) );
                loadingScreen.saveRecords();
                if (settings[1] == 1 && !adShown && !MainCanvas.pendingPause) {
                    Sound.play(2);
                    adShown = true;
                }
            requestScreen(22);
            return;
            }

            // Non-qualifying finished match: a fresh scorecard is built and saved, so the continue
            // record holds the new state rather than the finished one.
            resetGameState();
            saveState();
        }
       switch (screen) {

            // Stops sound and sets MainCanvas.exitRequested; no screen is built.
            case 0:
                Sound.stopAll();
                adShown = false;
                MainCanvas.exitRequested = true;
                break;

            case 1:

                levelScreen = new GameplayScreen(this);
                screenHost.setScreen(levelScreen, screen);
                break;

            case 2:
                // Sound.play(2) runs only when sound is on, it has not played since the last
                // reset, and no pause is pending.
                if (settings[1] == 1 && !adShown && !MainCanvas.pendingPause) {
                    Sound.play(2);
                    adShown = true;
                }
               // Without images the menu is built on the worker thread, whose case 2 runs
               // loadImages first.
               if (!imagesLoaded()) {
                    requestScreen(screen);
                    break;
                }
                // The continue entry appears only when gameState.index is not -1.
                menuScreen = new MainMenuScreen(this, gameState.index != -1);
                screenHost.setScreen(menuScreen, screen);
                break;

            case 3:
                // Sound is stopped at once, while the heavy match loading is deferred to the
                // worker.
                Sound.stopAll();
                requestScreen(screen);
                break;

            case 5:
                requestScreen(screen);
                break;

            case 6:
                optionsScreen = new OptionsScreen(this);
                screenHost.setScreen(optionsScreen, screen);
                break;

            case 7:
                creditsScreen = new MainMenu(this);
                screenHost.setScreen(creditsScreen, screen);
                break;

            case 10:
                requestScreen(screen);
                break;

            case 11:
                dialogScreen = new TextScreen(this, Strings.texts[38], Strings.texts[42],new String[]{Strings.texts[31],Strings.texts[27]});
                screenHost.setScreen(dialogScreen, screen);
                break;

            case 12:
                requestScreen(screen);
                break;

            case 13:
                // The text includes the MIDlet-Version attribute from the application descriptor.
                dialogScreen = new TextScreen(this, Strings.texts[40],  Strings.texts[35] +  getAppProperty("MIDlet-Version") + Strings.texts[36],new String[]{Strings.texts[31],Strings.texts[27]});
                screenHost.setScreen(dialogScreen, screen);
                break;

           case 20:
                popupScreen = new MenuScreen(this);
                screenHost.setScreen(popupScreen, screen);
                break;
        }
    }
 
   /**
    * Hand-off between requestScreen and applyPendingScreen: the screen id to build (-1 when none)
    * and whether a build is waiting.
    */
   private static int pendingScreen = -1;
   private static boolean screenPending = false;
/**
 * Only records the request: sets MainCanvas.animStep to 8, clears the soft-key messages and pauses
 * the canvas; applyPendingScreen does the building later.
 */
public final void requestScreen(int screen) {
           MainCanvas.animStep = 8;
                pendingScreen = screen;
                screenPending = true;                
        screenHost.setMessages(null, null);
             MainCanvas.setPaused(true);     
    }

/**
 * Does nothing unless a request is waiting, and clears the flag at once so later calls start no
 * second worker for the same request. The worker builds the requested screen, waits until at least
 * 1000 ms have passed since it started, then clears pendingScreen and unpauses the canvas.
 */
public final void applyPendingScreen() {
        if (screenPending) {
            screenPending = false;

            new Thread() {
                public final void run() {
                long time = System.currentTimeMillis();

                   
                // Yields and sleeps 100 ms before building the screen.
                Thread.yield();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                int screen;
                switch (screen = pendingScreen) {
            case 10:

                 setDialogScreen( new TextScreen(self, Strings.texts[37], Strings.texts[41],new String[]{Strings.texts[31],Strings.texts[27]}) );
                 screenHost.setScreen(getDialogScreen(), screen);
                break;

            case 2:
                  // Images must be loaded before MainMenuScreen, because its paint draws ballImage
                  // and cricketFrames.
                  loadImages();
                menuScreen = new MainMenuScreen(self, gameState.index != -1);
                screenHost.setScreen(getMenuScreen() , screen);
                break;


            case 3:
                // Clears the screen, frees the shared images and the sound, then builds
                // CricketScreen and loads its resources, with a 20 ms pause between steps.
                screenHost.clearScreen();
            if (MainCanvas.isPaused()) Thread.yield();
            try {
                Thread.sleep(20);
            } catch (Exception exc) {
            }  
                unloadImages();
                if (MainCanvas.isPaused()) Thread.yield();
                try {
                    Thread.sleep(20);
                } catch (Exception exc) {
                }  
                           Sound.release();
                         // Reset so that sound 2 can play again on the next menu visit.
                         adShown = false;
            if (MainCanvas.isPaused()) Thread.yield();
            try {
                Thread.sleep(20);
            } catch (Exception exc) {
            }

            
             gameScreen = new CricketScreen(self);
                   if (MainCanvas.isPaused()) Thread.yield();
            try {
                Thread.sleep(20);
            } catch (Exception exc) {
            }

            gameScreen.loadResources();
            screenHost.setScreen(gameScreen, screen);
                break;

            case 12:

                 setDialogScreen( new TextScreen(self, Strings.texts[39], Strings.texts[43],new String[]{Strings.texts[31],Strings.texts[27]}) );
                 screenHost.setScreen(getDialogScreen(), screen);
                break;

            case 5:
              screenHost.setScreen(getLoadingScreen(), screen);
                break;
                // Follows a hall of fame entry: a fresh scorecard is built, images are reloaded if
                // missing, and the hall of fame is shown under id 5.
                case 22:
                    resetGameState();
                     if (!imagesLoaded()) loadImages();
                  screenHost.setScreen(getLoadingScreen(), 5);
                    break;

        }
                // Keeps the canvas paused for at least one second in total; for example, a build
                // taking 300 ms is followed by about 700 ms of 20 ms sleeps.
                while ((System.currentTimeMillis() - time) < 1000L) {
                Thread.yield();
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                }
                pendingScreen = -1;
                                    MainCanvas.setPaused(false);
                }
            }.start(); 
        }
    }
    
   /**
    * Calls destroyApp directly, so state is saved before notifyDestroyed; its declared exception
    * is ignored.
    */
   public final void quit() {
   try {
        destroyApp(true);
   } catch (MIDletStateChangeException ex) {}
   }
 
   /**
    * Drops the old scorecard, collects it, and builds a new one from settings[3] and settings[4]
    * with index -1, so the next MainMenuScreen shows no continue entry; the labels are set again
    * as in startApp.
    */
   public final void resetGameState() {
gameState = null;
        System.gc();
           gameState = new Scorecard(-1, GameTables.steps[settings[3]], settings[4]);
                        gameState.labels = new String[]{ Strings.texts[68],
                                    Strings.texts[69],
                                    Strings.texts[70],
                                    Strings.texts[71],
                                    Strings.texts[72],
                                    Strings.texts[73],
                                    Strings.texts[74],
                                    Strings.texts[75],
                                    Strings.texts[76]};
   }
   
   /**
    * Reads both stores. Record 1 of IdCricketSettings is read as settings.length ints in saveState
    * order; an empty store or a read error clears settingsLoaded, so saveState adds the record
    * instead of overwriting it. Record 1 of IdCricketContinue fills the scorecard; the store is
    * then deleted and continueLoaded cleared, so the next saveState recreates it. Any
    * RecordStoreException clears both flags.
    */
   public final void loadSettings() {
   byte[] b;
        try {
            // Passing true creates the store when it is missing.
            recordStore = RecordStore.openRecordStore("IdCricketSettings", true);
            if (recordStore.getNumRecords() != 0) {
                if ((b = recordStore.getRecord(1)) != null) { 
                try { DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(b));                        
                        for (int i = 0; i < settings.length; i++) {
                            settings[i] = dataInputStream.readInt();
                        }              
                        dataInputStream.close();
                } catch (IOException e) {
                    settingsLoaded = false;
                }
                }
            }
            else settingsLoaded = false;
        recordStore.closeRecordStore();
        recordStore = null;


       recordStore = RecordStore.openRecordStore("IdCricketContinue", true);
       new StringBuffer().append("store.getNumRecords()").append(recordStore.getNumRecords()).toString();

       if (recordStore.getNumRecords() != 0) {
            if ((b = recordStore.getRecord(1)) != null) {
                try { DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(b));
                        // Order must match saveState exactly: 17 ints, namely current, index,
                        // overs, balls, two order values, then runs, wickets, balls and extras per
                        // side, savedScore, otherTeam and team.
                        gameState.setCurrent( dataInputStream.readInt());
                        gameState.index = dataInputStream.readInt();
                        gameState.overs = dataInputStream.readInt();
                        gameState.setBalls(dataInputStream.readInt());
                        gameState.order[0] = dataInputStream.readInt();
                        gameState.order[1] = dataInputStream.readInt();
                        gameState.runs[0] = dataInputStream.readInt();
                        gameState.runs[1] = dataInputStream.readInt();
                        gameState.wickets[0] = dataInputStream.readInt();
                        gameState.wickets[1] = dataInputStream.readInt();
                        gameState.balls[0] = dataInputStream.readInt();
                        gameState.balls[1] = dataInputStream.readInt();
                        gameState.extras[0] = dataInputStream.readInt();
                        gameState.extras[1] = dataInputStream.readInt();
                        savedScore = dataInputStream.readInt();
                        gameState.otherTeam = dataInputStream.readInt();
                        gameState.team = dataInputStream.readInt();
                        dataInputStream.close();
                } catch (Exception e) {
                    continueLoaded = false;
                    new StringBuffer().append(e).append("").toString();
            }
            }
       }
        else continueLoaded = false;
      recordStore.closeRecordStore();
      recordStore = null;

      // From here on the continue data lives only in gameState, until saveState writes it back.
      RecordStore.deleteRecordStore("IdCricketContinue");
      continueLoaded = false;
        } catch (RecordStoreException ex) {
        settingsLoaded = false;
        continueLoaded = false;
        }
   }
 
 /**
  * Writes settings, then the match, each as a byte array of big-endian ints from DataOutputStream,
  * into record 1 of its store. It uses setRecord when the flag says the record exists and
  * addRecord otherwise. A stream error becomes a RecordStoreException, which ends the save
  * silently; a failure in the settings part also skips the match part.
  */
 public final void saveState() {
   byte[] b,c;
        try {
            recordStore = RecordStore.openRecordStore("IdCricketSettings", true);
            try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(s);
            for (int i = 0; i < settings.length; i++) {
                dataOutputStream.writeInt(settings[i]);
            }
            b = s.toByteArray();
            dataOutputStream.close();
            } catch (IOException ex) {throw new RecordStoreException();}
            if (settingsLoaded)   recordStore.setRecord(1, b, 0, b.length);
            else   {
                    recordStore.addRecord(b, 0, b.length);
                       settingsLoaded = true;
            }
   recordStore.closeRecordStore();
   recordStore = null;

            recordStore = RecordStore.openRecordStore("IdCricketContinue", true);
            try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(s);
                        // This layout is read back by loadSettings, so a new field must be added
                        // to both methods in the same position.
                        stream.writeInt(gameState.getCurrent());
                        stream.writeInt(gameState.index);
                        stream.writeInt(gameState.overs);
                        stream.writeInt(gameState.getBalls());
                        stream.writeInt(gameState.order[0]);
                        stream.writeInt(gameState.order[1]);
                        stream.writeInt(gameState.runs[0]);
                        stream.writeInt(gameState.runs[1]);
                        stream.writeInt(gameState.wickets[0]);
                        stream.writeInt(gameState.wickets[1]);
                        stream.writeInt(gameState.balls[0]);
                        stream.writeInt(gameState.balls[1]);
                        stream.writeInt(gameState.extras[0]);
                        stream.writeInt(gameState.extras[1]);
                        stream.writeInt(savedScore);
                        stream.writeInt(gameState.otherTeam);
                        stream.writeInt(gameState.team);
                        c = s.toByteArray();
                        stream.close();


            } catch (Exception ex) {throw new RecordStoreException();}
            if (continueLoaded)   recordStore.setRecord(1, c, 0, c.length);
            else   {
                    recordStore.addRecord(c, 0, c.length);
                       continueLoaded = true;
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (RecordStoreException exc) { }
   }

    private SplashScreen setSplashScreen(SplashScreen _splashScreen) {
        return splashScreen = _splashScreen;
    }

    private SplashScreen getSplashScreen() {
        return splashScreen;
    }

    private HallOfFame setLoadingScreen(HallOfFame _LoadingScreen) {
        return loadingScreen = _LoadingScreen;
    }

    private MainMenuScreen getMenuScreen() {
        return menuScreen;
    }

    private HallOfFame getLoadingScreen() {
        return loadingScreen;
    }

    private TextScreen setDialogScreen(TextScreen _dialogScreen) {
        return dialogScreen = _dialogScreen;
    }

    private TextScreen getDialogScreen() {
        return dialogScreen;
    }
}
