/*
 * MIDlet entry point that owns the shared game state (the settings array, the Scoreboard, the menu
 * images and the current screen objects) and hands screens to the GameCanvas engine. On first
 * start it builds the scoreboard, restores settings and any saved match from two record stores,
 * then loads the language and splash screen on a background thread. changeScreen builds cheap
 * screens at once. For screens that need loading it calls scheduleScreen, which pauses the canvas
 * and records pendingAction. runPendingScreen then starts a worker that builds that screen, keeps
 * the pause for at least a second and resumes. destroyApp writes settings and the current match
 * back before exiting.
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

public class App extends MIDlet
{

    /**
     * True only until the first startApp; later startApp calls just resume the engine.
     */
    private boolean started = true;
    /**
     * Picks which background resource loadImages uses, named "mB" plus this index.
     */
    private int preRenderedIndex = 0;

    public Image[] cricketImages; 
    public Image ballImage; 
    public Image arrowsImage; 
    public AnimatedSprite scrollSprite; 
    public Image cloudsImage; 
    public Image grassImage;
    public Image grass2Image;
    public Image background;
    public Image nightBackground;
    public final App self = this;
    private SplashScreen loadingScreen; 
    CricketScreen gameScreen;
    private MainMenu mainMenu;
    private MenuScreen settingsMenu;
    private PlayMenu languageMenu;
    private HallOfFameScreen hallOfFame;
    private MainMenu2 helpMenu;
    private CoinFlipScreen playState;
    private RecordStore store;
    /**
     * True when record 1 exists in the settings store, so saveSettings replaces it with setRecord;
     * false makes it add a new record instead.
     */
    private boolean settingsLoaded = true;
    /**
     * Same role as settingsLoaded for the continue store. loadSettings always ends with it false
     * because it deletes that store.
     */
    private boolean continueLoaded = true;
    public Display display;
    /**
     * Refers to the GameConfig.soundFlags array itself, so writes here change that array.
     * settings[0] selects the language, settings[1] == 1 enables sound, and
     * settings[3] indexes GameConfig.overs and settings[4] is the difficulty.
     */
    public int[] settings = GameConfig.soundFlags;
    public Scoreboard scoreboard;
    private ScrollListScreen dialog; 
    /**
     * Carried through the continue record so it survives a restart along with the scoreboard.
     */
    public int savedState = 0; 

    /**
     * Keeps playSound(2) from restarting while music already plays; cleared whenever the player is
     * released or stopped.
     */
    public boolean musicStarted = false;
    /**
     * Cleared by the startup thread once the splash screen, hall of fame, language texts and
     * scoreboard labels are set up.
     */
    public boolean loading = true;
    GameCanvas engine;
    /**
     * Static pair set by scheduleScreen. runPendingScreen consumes actionPending, and its worker
     * reads pendingAction, then resets it to -1 when done.
     */
    private static int pendingAction = -1;
    private static boolean actionPending = false;

    public App()
    {
        display = Display.getDisplay(this);
    }

    protected final void startApp()
    {


        try
        {
            if (started)
            {
                started = false;
                GameCanvas.debugOverlay = new DebugOverlay(0, 0, 210, 320); 
                // scoreboard must exist before loadSettings, which reads the continue record into it.
                scoreboard = new Scoreboard(-1, GameConfig.overs[settings[3]], settings[4]);
                loadSettings();
                // Picked from langLabels by the stored language before the language texts
                // themselves are loaded on the thread below.
                GameCanvas.messageText = Language.langLabels[Language.resolveLang(self.settings[0])]; 
                preRenderedIndex = GameConfig.randomRange(0, 3);
                


                // The engine must exist before the thread starts, because the thread hands the
                // splash screen to it.
                engine = new GameCanvas(this);
                (new Thread()
                    {

                        private final App app;

                        public final void run()
                        {
                            // The rest of startup runs off the lifecycle thread, so startApp can
                            // return. The splash screen is created, initialised and shown first,
                            // so something draws while the language loads.
                            App.setLoadingScreen(app, new SplashScreen(app.self));
                            App.getLoadingScreen(app).init();
                            app.engine.setScreen(App.getLoadingScreen(app), -1);
                            App.setHallOfFame(app, new HallOfFameScreen(app.self));
                            if (app.settings[1] == 1)
                                SoundPlayer.setEnabled(true);
                            else
                                SoundPlayer.setEnabled(false);
                            Language.loadLanguage(app.settings[0]);
                            // Labels come from Language.texts, so they can only be set after
                            // loadLanguage has run.
                            app.scoreboard.labels = (new String[] {
                                        Language.texts[68], Language.texts[69], Language.texts[70], Language.texts[71], Language.texts[72], Language.texts[73], Language.texts[74], Language.texts[75], 
                                        Language.texts[76]
                                    });
                            app.loading = false;
                        }


                        {
                            // The instance initializer captures the enclosing App before run
                            // executes.
                            app = App.this;
                        }
                    }
                ).start();
            } else
            {
                // Later startApp calls only resume the engine, because everything was built on the
                // first call.
                engine.resume();
            }
        }
        catch (Exception exception) { }
    }

    protected final void pauseApp()
    {
        engine.pause();
    }

    protected final void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
        // Settings and the current match are saved first. The yield and 150 ms sleep give other
        // threads a chance to run before notifyDestroyed ends the MIDlet.
        saveSettings();
        Thread.yield();
        try
        {
            Thread.sleep(150L);
        }
        catch (Exception exception) { }
        notifyDestroyed();
    }

    /**
     * Loads every shared menu image in turn, yielding whenever the canvas is paused and sleeping
     * 20 ms between loads so the drawing thread keeps running. cloudsImage is loaded first, and
     * areImagesLoaded tests only it, so that check turns true before the remaining images are set.
     */
    public final void loadImages()
    {
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        cloudsImage = AnimatedSprite.loadImage("mraky01"); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        grassImage = AnimatedSprite.loadImage("mGrass"); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        grass2Image = AnimatedSprite.loadImage("mGrass2"); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        // For example, preRenderedIndex 2 loads the resource "mB2".
        background = AnimatedSprite.loadImage((new StringBuffer()).append("mB").append(preRenderedIndex).toString()); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        nightBackground = AnimatedSprite.loadImage("mBn"); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        ballImage = AnimatedSprite.loadImage("mBall"); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        arrowsImage = AnimatedSprite.loadImage("arrows"); 
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        scrollSprite = new AnimatedSprite();
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        scrollSprite.setImage(AnimatedSprite.loadImage("scroll"), 2);
        if (GameCanvas.isPaused())
            Thread.yield();
        try
        {
            Thread.sleep(20L);
        }
        catch (Exception exception) { }
        // Two banner images, loaded from "cricket1" and "cricket2".
        cricketImages = new Image[2];
        for (int i = 0; i < cricketImages.length; i++)
            cricketImages[i] = AnimatedSprite.loadImage((new StringBuffer()).append("cricket").append(i + 1).toString());

    }

    public final boolean areImagesLoaded()
    {
        return cloudsImage != null;
    }

    /**
     * Drops every shared image reference and requests collection. areImagesLoaded is false
     * afterwards until loadImages runs again.
     */
    public final void releaseImages()
    {
        cloudsImage = null;
        grassImage = null;
        grass2Image = null;
        background = null;
        nightBackground = null;
        ballImage = null;
        arrowsImage = null;
        scrollSprite = null;
        cricketImages = null;
        System.gc();
    }

    /**
     * Drops every screen reference except the hall of fame, releases the scoreboard's images, and
     * then dispatches on the screen id. Ids 1, 6, 7, 11, 13 and 20 are built at once. Id 2 is also
     * built at once when images are loaded. Ids 3, 5, 10 and 12 go through scheduleScreen. Id 0
     * releases sound and sets GameCanvas.stopped.
     */
    public final void changeScreen(int i)
    {
        loadingScreen = null;
        languageMenu = null;
        playState = null;
        gameScreen = null;
        mainMenu = null;
        helpMenu = null;
        settingsMenu = null;
        store = null;
        dialog = null;
        if (scoreboard != null)
            scoreboard.releaseImages();
        System.gc();
        // innings 2 marks a finished match, and setting it to -1 makes this block run once. A
        // qualifying result is inserted and saved, and screen 22 is scheduled in place of the
        // requested one. Otherwise a fresh game is set up and saved before the normal dispatch.
        if (scoreboard.innings == 2)
        {
            scoreboard.innings = -1;
            if (hallOfFame.qualifies(scoreboard.getRuns(scoreboard.side), scoreboard.getRuns(scoreboard.otherSide), scoreboard.getWickets(scoreboard.side), scoreboard.getWickets(scoreboard.otherSide)))
            {
                hallOfFame.insertEntry(scoreboard.teams[scoreboard.side], scoreboard.teams[scoreboard.otherSide], scoreboard.getRuns(scoreboard.side), scoreboard.getRuns(scoreboard.otherSide), scoreboard.getWickets(scoreboard.side), scoreboard.getWickets(scoreboard.otherSide));
                hallOfFame.saveRecords();
                if (settings[1] == 1 && !musicStarted && !GameCanvas.pauseFlag)
                {
                    SoundPlayer.playSound(2);
                    musicStarted = true;
                }
                scheduleScreen(22);
                return;
            }
            resetGame();
            saveSettings();
        }
        switch (i)
        {
        case 1: // '\001'
            playState = new CoinFlipScreen(this);
            engine.setScreen(playState, i);
            break;

        case 2: // '\002'
            if (settings[1] == 1 && !musicStarted && !GameCanvas.pauseFlag)
            {
                SoundPlayer.playSound(2);
                musicStarted = true;
            }
            // The main menu draws the shared images. Without them the request goes through the
            // scheduled path, whose case 2 calls loadImages first.
            if (!areImagesLoaded())
            {
                scheduleScreen(i);
                return;
            }
            // innings != -1 means a match is in progress, which makes MainMenu add its extra first
            // item.
            mainMenu = new MainMenu(this, scoreboard.innings != -1);
            engine.setScreen(mainMenu, i);
            break;

        case 6: // '\006'
            settingsMenu = new MenuScreen(this);
            engine.setScreen(settingsMenu, i);
            break;

        case 7: // '\007'
            helpMenu = new MainMenu2(this);
            engine.setScreen(helpMenu, i);
            break;

        case 11: // '\013'
            dialog = new ScrollListScreen(this, Language.texts[38], Language.texts[42], new String[] {
Language.texts[31], Language.texts[27]
                    });
            engine.setScreen(dialog, i);
            break;

        case 13: // '\r'
            dialog = new ScrollListScreen(this, Language.texts[40], (new StringBuffer()).append(Language.texts[35]).append(getAppProperty("MIDlet-Version")).append(Language.texts[36]).toString(), new String[] {
Language.texts[31], Language.texts[27]
                    });
            engine.setScreen(dialog, i);
            break;

        case 20: // '\024'
            languageMenu = new PlayMenu(this);
            engine.setScreen(languageMenu, i);
            break;

        case 0: // '\0'
            SoundPlayer.releasePlayer();
            musicStarted = false;
            GameCanvas.stopped = true;
            break;

        case 3: // '\003'
            // Sound is released here, and then the case falls through to scheduling, where the
            // worker builds the game screen.
            SoundPlayer.releasePlayer();
            // fall through

        case 5: // '\005'
        case 10: // '\n'
        case 12: // '\f'
            scheduleScreen(i);
            break;
        }
    }

    /**
     * Only records the request, clears the engine message and pauses the canvas; runPendingScreen
     * does the actual work. A second call before that runs overwrites pendingAction.
     */
    public final void scheduleScreen(int i)
    {
        GameCanvas.animFrame = 8;
        pendingAction = i;
        actionPending = true;
        engine.setMessage(null, null);
        GameCanvas.setPaused(true);
    }

    /**
     * Does nothing unless scheduleScreen ran since the last call. The flag is cleared before the
     * worker starts, so repeat calls do not start a second worker.
     */
    public final void runPendingScreen()
    {
        if (actionPending)
        {
            actionPending = false;
            (new Thread()
                {

                    private final App app;

                    public final void run()
                    {
                        // Start time for the one-second minimum the pause is held, enforced after
                        // the switch.
                        long startTime = System.currentTimeMillis();
                        Thread.yield();
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch (Exception exception) { }
                        int i = App.getPendingAction();
                        switch (i)
                        {
                        case 2: // '\002'
                            app.loadImages();
                            App.setMainMenu(app, new MainMenu(app.self, app.scoreboard.innings != -1));
                            app.engine.setScreen(App.getMainMenu(app), i);
                            break;

                        case 5: // '\005'
                            app.engine.setScreen(App.getHallOfFame(app), i);
                            break;

                        case 10: // '\n'
                            App.setDialog(app, new ScrollListScreen(app.self, Language.texts[37], Language.texts[41], new String[] {
Language.texts[31], Language.texts[27]
                                    }));
                            app.engine.setScreen(App.getDialog(app), i);
                            break;

                        case 12: // '\f'
                            App.setDialog(app, new ScrollListScreen(app.self, Language.texts[39], Language.texts[43], new String[] {
Language.texts[31], Language.texts[27]
                                    }));
                            app.engine.setScreen(App.getDialog(app), i);
                            break;

                        // Result screen after a qualifying match: the game is reset, the images
                        // are ensured, and the hall of fame is shown under id 5.
                        case 22: // '\026'
                            app.resetGame();
                            if (!app.areImagesLoaded())
                                app.loadImages();
                            app.engine.setScreen(App.getHallOfFame(app), 5);
                            break;

                        case 3: // '\003'
                            // Clears the current screen, frees menu images and stops sound before
                            // CricketScreen loads its assets, so both sets are not held in memory
                            // together.
                            app.engine.clearCurrent();
                            if (GameCanvas.isPaused())
                                Thread.yield();
                            try
                            {
                                Thread.sleep(20L);
                            }
                            catch (Exception exception) { }
                            app.releaseImages();
                            if (GameCanvas.isPaused())
                                Thread.yield();
                            try
                            {
                                Thread.sleep(20L);
                            }
                            catch (Exception exception) { }
                            SoundPlayer.stopAll();
                            app.musicStarted = false;
                            if (GameCanvas.isPaused())
                                Thread.yield();
                            try
                            {
                                Thread.sleep(20L);
                            }
                            catch (Exception exception) { }
                            app.gameScreen = new CricketScreen(app.self);
                            if (GameCanvas.isPaused())
                                Thread.yield();
                            try
                            {
                                Thread.sleep(20L);
                            }
                            catch (Exception exception) { }
                            app.gameScreen.loadAssets();
                            app.engine.setScreen(app.gameScreen, i);
                            break;
                        }
                        // Keeps the canvas paused until at least 1000 ms have passed since the
                        // worker began. For example, a load taking 300 ms waits about 700 ms more.
                        while ((System.currentTimeMillis() - startTime) < 1000L)
                        {
                            Thread.yield();
                            try
                            {
                                Thread.sleep(20L);
                            }
                            catch (Exception exception) { }
                        }
                        // Reset only after the new screen is set, so the canvas resumes onto it.
                        App.setPendingAction(-1);
                        GameCanvas.setPaused(false);
                    }


                    {
                        app = App.this;
                    }
                }
            ).start();
        }
    }

    /**
     * destroyApp saves the settings and match and calls notifyDestroyed. The checked exception it
     * declares is ignored here.
     */
    public final void quit()
    {
        try
        {
            destroyApp(true);
        }
        catch (MIDletStateChangeException exception) { }
    }

    /**
     * Replaces the scoreboard with one in the no-match state (innings -1), using overs
     * GameConfig.overs[settings[3]] and difficulty settings[4]. The old reference is cleared
     * before collection to free it first. Labels are reapplied because the new object has none.
     */
    public final void resetGame()
    {
        scoreboard = null;
        System.gc();
        scoreboard = new Scoreboard(-1, GameConfig.overs[settings[3]], settings[4]);
        scoreboard.labels = (new String[] {
                Language.texts[68], Language.texts[69], Language.texts[70], Language.texts[71], Language.texts[72], Language.texts[73], Language.texts[74], Language.texts[75], 
                Language.texts[76]
            });
    }

    /**
     * Reads one int per settings slot from record 1 of the settings store into the shared array,
     * then 17 ints of the continue record into the scoreboard and savedState. Both orders must
     * match saveSettings exactly. A short record stops with an exception, leaving the slots read
     * so far overwritten and the matching flag false.
     */
    public final void loadSettings()
    {
        try
        {
            store = RecordStore.openRecordStore("IdCricketSettings", true);
            if (store.getNumRecords() != 0)
            {
                byte record[] = store.getRecord(1);
                if (record != null)
                    try
                    {
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        for (int i = 0; i < settings.length; i++)
                            settings[i] = dataStream.readInt();

                        dataStream.close();
                    }
                    catch (IOException exception)
                    {
                        settingsLoaded = false;
                    }
            } else
            {
                settingsLoaded = false;
            }
            store.closeRecordStore();
            store = null;
            store = RecordStore.openRecordStore("IdCricketContinue", true);
            (new StringBuffer()).append("store.getNumRecords()").append(store.getNumRecords()).toString();
            if (store.getNumRecords() != 0)
            {
                byte continueRecord[] = store.getRecord(1);
                if (continueRecord != null)
                    try
                    {
                        ByteArrayInputStream continueByteStream = new ByteArrayInputStream(continueRecord);
                        DataInputStream continueStream = new DataInputStream(continueByteStream);
                        scoreboard.setSelectedTeam(continueStream.readInt());
                        scoreboard.innings = continueStream.readInt();
                        scoreboard.oversLimit = continueStream.readInt();
                        scoreboard.setDifficulty(continueStream.readInt());
                        scoreboard.teams[0] = continueStream.readInt();
                        scoreboard.teams[1] = continueStream.readInt();
                        scoreboard.runs[0] = continueStream.readInt();
                        scoreboard.runs[1] = continueStream.readInt();
                        scoreboard.wickets[0] = continueStream.readInt();
                        scoreboard.wickets[1] = continueStream.readInt();
                        scoreboard.balls[0] = continueStream.readInt();
                        scoreboard.balls[1] = continueStream.readInt();
                        scoreboard.extras[0] = continueStream.readInt();
                        scoreboard.extras[1] = continueStream.readInt();
                        savedState = continueStream.readInt();
                        scoreboard.otherSide = continueStream.readInt();
                        scoreboard.side = continueStream.readInt();

                        continueStream.close();
                    }
                    catch (Exception exception)
                    {
                        continueLoaded = false;
                        (new StringBuffer()).append(exception).append("").toString();
                    }
            } else
            {
                continueLoaded = false;
            }
            store.closeRecordStore();
            store = null;
            // The continue store is deleted after every load and its flag is forced false, so a
            // saved match is restored once. saveSettings then recreates the record with addRecord.
            RecordStore.deleteRecordStore("IdCricketContinue");
            continueLoaded = false;
        }
        catch (RecordStoreException exception)
        {
            settingsLoaded = false;
            continueLoaded = false;
        }
    }

    /**
     * Writes the settings ints, then the continue record, in the same field order loadSettings
     * reads, so any change must be made in both methods. Record 1 is replaced when known to exist;
     * otherwise a record is added. IOException becomes RecordStoreException, which the outer catch
     * swallows, so a failed settings write also skips the continue write.
     */
    public final void saveSettings()
    {
        try
        {
            store = RecordStore.openRecordStore("IdCricketSettings", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            try
            {
                for (int i = 0; i < settings.length; i++)
                    dataStream.writeInt(settings[i]);

                byte data[] = byteStream.toByteArray();
                dataStream.close();
                if (settingsLoaded)
                    store.setRecord(1, data, 0, data.length);
                else
                    store.addRecord(data, 0, data.length);
                settingsLoaded = true;
                store.closeRecordStore();
                store = null;
            }
            catch (IOException exception)
            {
                throw new RecordStoreException();
            }
            store = RecordStore.openRecordStore("IdCricketContinue", true);
            try
            {
                ByteArrayOutputStream continueByteStream = new ByteArrayOutputStream();
                DataOutputStream continueStream = new DataOutputStream(continueByteStream);
                continueStream.writeInt(scoreboard.getSelectedTeam());
                continueStream.writeInt(scoreboard.innings);
                continueStream.writeInt(scoreboard.oversLimit);
                continueStream.writeInt(scoreboard.getDifficulty());
                continueStream.writeInt(scoreboard.teams[0]);
                continueStream.writeInt(scoreboard.teams[1]);
                continueStream.writeInt(scoreboard.runs[0]);
                continueStream.writeInt(scoreboard.runs[1]);
                continueStream.writeInt(scoreboard.wickets[0]);
                continueStream.writeInt(scoreboard.wickets[1]);
                continueStream.writeInt(scoreboard.balls[0]);
                continueStream.writeInt(scoreboard.balls[1]);
                continueStream.writeInt(scoreboard.extras[0]);
                continueStream.writeInt(scoreboard.extras[1]);
                continueStream.writeInt(savedState);
                continueStream.writeInt(scoreboard.otherSide);
                continueStream.writeInt(scoreboard.side);
                byte continueData[] = continueByteStream.toByteArray();
                continueStream.close();
                if (continueLoaded)
                    store.setRecord(1, continueData, 0, continueData.length);
                else
                    store.addRecord(continueData, 0, continueData.length);
                continueLoaded = true;
                store.closeRecordStore();
                store = null;
            }
            catch (IOException exception)
            {
                throw new RecordStoreException();
            }
        }
        catch (RecordStoreException exception)
        {
            return;
        }
    }

    /**
     * Static accessors used by the anonymous worker threads. The setters return the value they
     * assign.
     */
    static final SplashScreen setLoadingScreen(App app, SplashScreen screen)
    {
        return app.loadingScreen = screen;
    }

    static final SplashScreen getLoadingScreen(App app)
    {
        return app.loadingScreen;
    }

    static final HallOfFameScreen setHallOfFame(App app, HallOfFameScreen screen)
    {
        return app.hallOfFame = screen;
    }

    static final int getPendingAction()
    {
        return pendingAction;
    }

    static final MainMenu setMainMenu(App app, MainMenu menu)
    {
        return app.mainMenu = menu;
    }

    static final MainMenu getMainMenu(App app)
    {
        return app.mainMenu;
    }

    static final HallOfFameScreen getHallOfFame(App app)
    {
        return app.hallOfFame;
    }

    static final ScrollListScreen setDialog(App app, ScrollListScreen screen)
    {
        return app.dialog = screen;
    }

    static final ScrollListScreen getDialog(App app)
    {
        return app.dialog;
    }

    static final int setPendingAction(int i)
    {
        return pendingAction = i;
    }


}
