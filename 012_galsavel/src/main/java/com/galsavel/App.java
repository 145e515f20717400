/*
 * Runs the game's MIDlet life cycle and switches between numbered screen states. It also persists
 * the settings and an unfinished match in two RMS record stores. The first startApp builds the
 * score panel, reads the stored records and creates the canvas. A background thread then shows the
 * splash screen, sets up sound and strings, and clears `loading` when done. showScreen either
 * builds a light screen at once and hands it to the canvas, or calls scheduleScreen, which pauses
 * the canvas and records a pending state. runTransition then does the heavy work on a new thread,
 * such as loading or unloading images or building the game screen, and unpauses after at least one
 * second. saveRecords writes the same fields, in the same order, that loadRecords reads back.
 */
package com.galsavel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class App extends MIDlet {

    /**
     * startApp runs again after each pause; this flag sends only the first call through setup, and
     * later calls take the resume path.
     */
    private boolean firstRun = true;

    public Image[] frames;
    public Image ballImage;
    public Image menuDownImage;
    public Image cricketImage;
    /**
     * Lets the anonymous Thread subclasses below pass the MIDlet to screens, since `this` inside
     * them is the thread.
     */
    public final App self = this;

    private SplashScreen loader;

    WicketGame playScreen;
    private MenuScreen menuScreen;
    private SettingsScreen settingsScreen;
    private MenuScreen2 infoScreen;
    private HallOfFameScreen teamScreen;
    private MainMenu aboutScreen;
    private GameScreen2 helpScreen;

    /**
     * One handle shared by loadRecords and saveRecords; each opens a store, closes it and sets
     * this to null before opening the next, and showScreen also drops it.
     */
    private RecordStore store;
    /**
     * True means record 1 already exists in the settings store, so saveRecords overwrites it with
     * setRecord; false makes the next save call addRecord and then set this back to true.
     */
    private boolean settingsStored = true;
    /**
     * Same role as settingsStored for the match store; loadRecords deletes that store and leaves
     * this false, so the first save after startup creates the store again and adds its first
     * record.
     */
    private boolean continueStored = true;
    public Display display;
    /**
     * The field gets the same array as Layout.defaultSettings, not a copy, so loadRecords
     * overwrites those defaults in place. Its length also fixes the size of the stored settings
     * record. Index 0 is the language, 1 the sound switch (1 means on), 2 a second on/off switch,
     * 3 picks the Layout.levelConfigs entry and 4 the rules.
     */
    public int[] settings = Layout.defaultSettings;

    public ScorePanel gameState;

    private TextListScreen dialog;

    /**
     * Kept only for persistence here: it is the fifteenth of the seventeen ints in the match
     * record.
     */
    public int savedTally = 0;

    /**
     * Guards SoundPlayer.play2(2) so it plays once; quitting, starting a match and switching sound
     * off in settings reset it.
     */
    public boolean soundPlayed = false;
    /**
     * Stays true until the startup thread has finished loading strings and sound.
     */
    public boolean loading = true;

    GameCanvas canvas;

    /**
     * Static hand-off between scheduleScreen and runTransition: the first holds the state to
     * build, the second says a request is waiting.
     */
    private static int pendingState = -1;
    private static boolean transitionPending = false;

    public App() {
        display = Display.getDisplay(this);
    }

    @Override
    protected final void startApp() {
        try {
            if (firstRun) {
                firstRun = false;

                // The overlay covers the full screen height but is 30 pixels narrower than the
                // screen.
                GameCanvas.overlay = new OverlayRenderer(0, 0, Layout.screenWidth - 30, Layout.screenHeight);

                // Must exist before loadRecords, which writes the saved match straight into it; it
                // is built from settings[3] and settings[4] as they are before the stored settings
                // are read.
                gameState = new ScorePanel(-1, Layout.levelConfigs[settings[3]], settings[4]);
                loadRecords();
                // Placed after loadRecords so the language comes from the stored settings[0]
                // rather than the default.
                GameCanvas.currentLanguage = Strings.languages[Strings.languageIndex(settings[0])];
                Layout.setLayout(0, 3);
                canvas = new GameCanvas(this);

                // The rest of setup runs off the MIDlet thread; the splash screen is put on the
                // canvas first so something is shown while sound, the hall of fame and strings are
                // prepared.
                new Thread() {
                    @Override
                    public final void run() {
                        loader = new SplashScreen(self);
                        loader.start();
                        canvas.setScreen(loader, -1);

                        SoundPlayer.reset(self);
                        teamScreen = new HallOfFameScreen(self);
                        // settings[1] == 1 means sound on; any other value disables it.
                        if (settings[1] == 1) {
                            SoundPlayer.setEnabled(true);
                        } else {
                            SoundPlayer.setEnabled(false);
                        }
                        Strings.setLanguage(settings[0]);
                        // The nine team names come from texts 68 to 76, so Strings.setLanguage
                        // must run first; resetGameState rebuilds the same array for each new
                        // panel.
                        gameState.teamNames = new String[]{Strings.texts[68], Strings.texts[69], Strings.texts[70], Strings.texts[71], Strings.texts[72], Strings.texts[73], Strings.texts[74], Strings.texts[75], Strings.texts[76]};

                        loading = false;
                    }
                }.start();
            } else {
                // Resume path: stops the sound that was playing and lets the canvas restore its
                // screen.
                SoundPlayer.stop2();
                canvas.onShow();
            }
        } catch (Exception ignored) {
        }
    }

    protected final void pauseApp() {
        canvas.onHide();
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Saves both stores, then yields and sleeps 150 ms before notifyDestroyed ends the MIDlet.
        saveRecords();
        Thread.yield();
        try {
            Thread.sleep(150L);
        } catch (Exception ignored) {
        }
        super.notifyDestroyed();
    }

    /**
     * Loads three images in order, with a 20 ms sleep before each, yielding first when the canvas
     * is paused; the two-slot frames array is created with both slots null.
     */
    public final void loadImages() {
        if (GameCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }

        menuDownImage = ImageFont.load("menuDown");

        if (GameCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }

        cricketImage = ImageFont.load("cricket2");

        if (GameCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }

        ballImage = ImageFont.load("mBall");

        if (GameCanvas.isPaused()) Thread.yield();
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }

        frames = new Image[2];
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = null;
        }
    }

    /**
     * Only cricketImage is tested, and unloadImages clears it together with the other images.
     */
    public final boolean imagesLoaded() {
        return (cricketImage != null);
    }

    /**
     * Drops every menu image reference and requests a garbage collection; runTransition calls this
     * before building the game screen.
     */
    public final void unloadImages() {
        menuDownImage = null;
        cricketImage = null;
        ballImage = null;
        frames = null;
        System.gc();
    }

    public final void showScreen(final int state) {
        // Every screen except the hall of fame is dropped, and the score panel is asked to collect
        // garbage, before the next screen is built.
        loader = null;
        infoScreen = null;
        helpScreen = null;
        playScreen = null;
        menuScreen = null;
        aboutScreen = null;
        settingsScreen = null;
        store = null;
        dialog = null;

        if (gameState != null) gameState.collectGarbage();
        System.gc();

        if (gameState.inningsIndex == 2) // game over
        {
            // Reset first, so the finished match is handled only once even when the hall of fame
            // is then scheduled.
            gameState.inningsIndex = -1;
            // A qualifying result is inserted and saved, and the requested state is ignored: state
            // 22 is scheduled and runTransition resets the match and shows the hall of fame.
            if (teamScreen.qualifies(gameState.getRuns(gameState.currentIndex), gameState.getRuns(gameState.opponentIndex), gameState.getWickets(gameState.currentIndex), gameState.getWickets(gameState.opponentIndex))) {
                teamScreen.insertScore(gameState.teamIndex[gameState.currentIndex], gameState.teamIndex[gameState.opponentIndex], gameState.getRuns(gameState.currentIndex), gameState.getRuns(gameState.opponentIndex), gameState.getWickets(gameState.currentIndex), gameState.getWickets(gameState.opponentIndex));
                teamScreen.saveScores();

                if (settings[1] == 1) if (!soundPlayed) if (!GameCanvas.hideRequested) {
                    SoundPlayer.play2(2);
                    soundPlayed = true;
                }
                scheduleScreen(22);
                return;
            } else {
                // A result that doesn't qualify is discarded; saving now overwrites the match
                // record with the fresh panel.
                resetGameState();
                saveRecords();
            }

        }

        // States 5, 3, 10 and 12, and state 2 without images, only schedule a transition; the rest
        // build their screen at once; any other value just clears the old screens.
        switch (state) {
            case 2: // show menu
                if (settings[1] == 1) if (!soundPlayed) if (!GameCanvas.hideRequested) {
                    SoundPlayer.play2(2);
                    soundPlayed = true;
                }
                // The menu needs the images, so without them the state is scheduled and
                // runTransition loads them before building the menu.
                if (!imagesLoaded()) {
                    scheduleScreen(state);
                    return;
                }

                // The menu offers a continue entry only when the panel holds a match, that is,
                // when inningsIndex isn't -1.
                menuScreen = new MenuScreen(this, gameState.inningsIndex != -1);
                canvas.setScreen(menuScreen, state);
                break;

            case 5: // view high scores
                scheduleScreen(state);
                break;

            case 6: // settings screen
                settingsScreen = new SettingsScreen(this);
                canvas.setScreen(settingsScreen, state);
                break;

            case 7:
                aboutScreen = new MainMenu(this);
                canvas.setScreen(aboutScreen, state);
                break;

            case 1:
                helpScreen = new GameScreen2(this);
                canvas.setScreen(helpScreen, state);
                break;

            case 3: // play game
                SoundPlayer.stop2();
                scheduleScreen(state);
                break;

            case 20:
                infoScreen = new MenuScreen2(this);
                canvas.setScreen(infoScreen, state);
                break;

            case 10:
                scheduleScreen(state);
                break;

            case 12:
                scheduleScreen(state);
                break;

            case 11:
                dialog = new TextListScreen(this, Strings.texts[38], Strings.texts[42], new String[]{Strings.texts[31], Strings.texts[27]});
                canvas.setScreen(dialog, state);
                break;

            case 13: // about screen
                // The about text wraps the MIDlet-Version application property between texts 35
                // and 36.
                dialog = new TextListScreen(this, Strings.texts[40], Strings.texts[35] + this.getAppProperty("MIDlet-Version") + Strings.texts[36], new String[]{Strings.texts[31], Strings.texts[27]});
                canvas.setScreen(dialog, state);
                break;

            case 0: // quit
                SoundPlayer.stop2();
                soundPlayed = false;
                // This only raises the canvas flag; destroyApp isn't called from here.
                GameCanvas.quit = true;
                break;
        }
    }

    /**
     * Shows progress 8, stores the state, blanks the soft keys and pauses the canvas; nothing
     * changes screen until runTransition handles the request.
     */
    public final void scheduleScreen(int screenIndex) {
        GameCanvas.progress = 8;

        pendingState = screenIndex;
        transitionPending = true;

        canvas.setSoftKeyLabels(null, null);
        GameCanvas.setPaused(true);
    }

    public final void runTransition() {
        // The flag is cleared before the thread starts, so repeated calls start one thread per
        // scheduled request.
        if (!transitionPending) return;

        transitionPending = false;

        new Thread() {
            @Override
            public final void run() {
                long startTime = System.currentTimeMillis();
                Thread.yield();
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {
                }

                // pendingState is read once, so the whole switch acts on a single value.
                int currentState = pendingState;
                switch (currentState) {
                    case 2: // menu screen
                        loadImages();
                        menuScreen = new MenuScreen(self, gameState.inningsIndex != -1);
                        canvas.setScreen(menuScreen, currentState);
                        break;

                    case 5: // view high scores
                        canvas.setScreen(teamScreen, currentState);
                        break;

                    // Shown under state 5, so the canvas treats it like the normal hall of fame
                    // view.
                    case 22: // game over, show high scores
                        resetGameState();
                        if (!imagesLoaded()) loadImages();
                        canvas.setScreen(teamScreen, 5);
                        break;
                    case 3: // play game
                        // The match is built in stages, each after a short pause: the screen is
                        // cleared, menu images freed and sound stopped before WicketGame and its
                        // resources are created.
                        canvas.clearScreen();

                        if (GameCanvas.isPaused()) Thread.yield();
                        try {
                            Thread.sleep(20);
                        } catch (Exception ignored) {
                        }
                        unloadImages();

                        if (GameCanvas.isPaused()) Thread.yield();
                        try {
                            Thread.sleep(20);
                        } catch (Exception ignored) {
                        }
                        SoundPlayer.stop2();
                        soundPlayed = false;

                        if (GameCanvas.isPaused()) Thread.yield();
                        try {
                            Thread.sleep(20);
                        } catch (Exception ignored) {
                        }
                        playScreen = new WicketGame(self);

                        if (GameCanvas.isPaused()) Thread.yield();
                        try {
                            Thread.sleep(20);
                        } catch (Exception ignored) {
                        }
                        playScreen.loadResources();
                        canvas.setScreen(playScreen, currentState);
                        break;

                    case 10:
                        dialog = new TextListScreen(self, Strings.texts[37], Strings.texts[41], new String[]{Strings.texts[31], Strings.texts[27]});
                        canvas.setScreen(dialog, currentState);
                        break;
                    case 12:
                        dialog = new TextListScreen(self, Strings.texts[39], Strings.texts[43], new String[]{Strings.texts[31], Strings.texts[27]});
                        canvas.setScreen(dialog, currentState);
                        break;
                }

                // Ensure transition has at least 1 second of presence
                while ((System.currentTimeMillis() - startTime) < 1000) {
                    Thread.yield();
                    try {
                        Thread.sleep(20);
                    } catch (Exception ignored) {
                    }
                }

                // Runs after the minimum one-second wait: the request is cleared and the canvas
                // resumes drawing.
                pendingState = -1;
                GameCanvas.setPaused(false);
            }
        }.start();
    }

    public final void quit() {
        try {
            // destroyApp saves both stores before ending the MIDlet.
            destroyApp(true);
        } catch (MIDletStateChangeException ignored) {
        }
    }

    public final void resetGameState() {
        gameState = null;
        System.gc();
        // A new panel always starts from the current level and rules settings, after the old one
        // is released for collection.
        gameState = new ScorePanel(-1, Layout.levelConfigs[settings[3]], settings[4]);
        gameState.teamNames = new String[]{Strings.texts[68], Strings.texts[69], Strings.texts[70], Strings.texts[71], Strings.texts[72], Strings.texts[73], Strings.texts[74], Strings.texts[75], Strings.texts[76]};
    }

    public final void loadRecords() {
        try {
            // The settings record, when present, is read as one int per settings entry straight
            // into the shared settings array; an empty store leaves the defaults and marks the
            // record as absent.
            store = RecordStore.openRecordStore("IdCricketSettings", true);

            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                if (data != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStream input = new DataInputStream(bais);
                        for (int i = 0; i < settings.length; ++i) {
                            settings[i] = input.readInt();
                        }
                        input.close();
                    } catch (IOException ex) {
                        // A failed read leaves settingsStored false, so the next saveRecords adds
                        // a record.
                        settingsStored = false;
                    }
                }
            } else {
                settingsStored = false;
            }
            store.closeRecordStore();
            store = null;

            store = RecordStore.openRecordStore("IdCricketContinue", true);

            ("store.getNumRecords()" + store.getNumRecords()).toString();

            // The match record holds 17 ints, read in exactly the order saveRecords writes them.
            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                if (data != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStream input = new DataInputStream(bais);
                        gameState.setActiveTeam(input.readInt());
                        gameState.inningsIndex = input.readInt();
                        gameState.maxOvers = input.readInt();
                        gameState.setBallLimit(input.readInt());
                        gameState.teamIndex[0] = input.readInt();
                        gameState.teamIndex[1] = input.readInt();
                        gameState.runs[0] = input.readInt();
                        gameState.runs[1] = input.readInt();
                        gameState.wickets[0] = input.readInt();
                        gameState.wickets[1] = input.readInt();
                        gameState.ballsBowled[0] = input.readInt();
                        gameState.ballsBowled[1] = input.readInt();
                        gameState.startRuns[0] = input.readInt();
                        gameState.startRuns[1] = input.readInt();
                        savedTally = input.readInt();
                        gameState.opponentIndex = input.readInt();
                        gameState.currentIndex = input.readInt();
                        input.close();
                    } catch (Exception ex) {
                        continueStored = false;
                        ("" + ex + "").toString();
                    }
                }
            } else {
                continueStored = false;
            }
            store.closeRecordStore();
            store = null;

            // After one read the match store is removed, so a saved match is restored only at this
            // startup unless saveRecords writes it again.
            RecordStore.deleteRecordStore("IdCricketContinue");
            continueStored = false;
        } catch (RecordStoreException ex) {
            // Any store error marks both records absent, so the next save adds fresh ones.
            settingsStored = false;
            continueStored = false;
        }
    }

    public final void saveRecords() {
        try {
            store = RecordStore.openRecordStore("IdCricketSettings", true);

            // Each setting is written as a 4-byte int, so five settings would give a 20-byte
            // record.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(baos);
            byte[] data;
            try {
                for (int i = 0; i < settings.length; ++i) {
                    output.writeInt(settings[i]);
                }
                data = baos.toByteArray();
                output.close();
            } catch (IOException ex) {
                // A serialisation failure becomes a RecordStoreException; the outer catch then
                // skips the match store as well.
                throw new RecordStoreException();
            }

            if (settingsStored) store.setRecord(1, data, 0, data.length);
            else {
                store.addRecord(data, 0, data.length);
                settingsStored = true;
            }

            store.closeRecordStore();
            store = null;

            store = RecordStore.openRecordStore("IdCricketContinue", true);

            // 17 ints give a 68-byte record; the field order must match loadRecords.
            byte[] data2;
            try {
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                DataOutputStream output2 = new DataOutputStream(baos2);
                output2.writeInt(gameState.getActiveTeam()); // active team
                output2.writeInt(gameState.inningsIndex);
                output2.writeInt(gameState.maxOvers);
                output2.writeInt(gameState.getBallLimit());
                output2.writeInt(gameState.teamIndex[0]); // team ids
                output2.writeInt(gameState.teamIndex[1]);
                output2.writeInt(gameState.runs[0]);
                output2.writeInt(gameState.runs[1]);
                output2.writeInt(gameState.wickets[0]);
                output2.writeInt(gameState.wickets[1]);
                output2.writeInt(gameState.ballsBowled[0]);
                output2.writeInt(gameState.ballsBowled[1]);
                output2.writeInt(gameState.startRuns[0]);
                output2.writeInt(gameState.startRuns[1]);
                output2.writeInt(savedTally); // saved tally

                output2.writeInt(gameState.opponentIndex);
                output2.writeInt(gameState.currentIndex);
                data2 = baos2.toByteArray();
                output2.close();
            } catch (Exception ex) {
                throw new RecordStoreException();
            }

            if (continueStored) {
                store.setRecord(1, data2, 0, data2.length);
            } else {
                store.addRecord(data2, 0, data2.length);
                continueStored = true;
            }
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Draws an arrow type into a box: type 0 is 20 by 9, types 1 and 2 are 9 by 9, and other types
     * are 10 by 10. The anchor bits shift the top-left corner; for example, type 1 with anchor 3
     * at (50, 40) starts drawing at (46, 36).
     */
    public static final void drawArrow(Graphics g, int arrowType, int x, int y, int anchor) {
        int w = 10;
        int h = 10;
        switch (arrowType) {
            case 0: {
                w = 20;
                h = 9;
                break;
            }
            case 1:
            case 2: {
                w = 9;
                h = 9;
                break;
            }
        }

        if ((anchor & 1) == 1) { // HCENTER
            x -= (w / 2);
        } else if ((anchor & 8) == 8) { // RIGHT
            x -= w;
        }

        if ((anchor & 2) == 2) { // VCENTER
            y -= (h / 2);
        } else if ((anchor & 32) == 32) { // BOTTOM
            y -= h;
        }

        // Colour and translation are restored at the end, leaving the caller's Graphics as it was;
        // each arrow is a black triangle with a smaller 0xF4BD46 triangle inside.
        int oldColor = g.getColor();
        g.translate(x, y);

        switch (arrowType) {
            case 1: { // up
                g.setColor(0x000000);
                g.fillTriangle(4, 0, 0, 8, 8, 8);
                g.setColor(0xF4BD46);
                g.fillTriangle(4, 2, 2, 7, 6, 7);
                break;
            }
            case 2: { // down
                g.setColor(0x000000);
                g.fillTriangle(4, 8, 0, 0, 8, 0);
                g.setColor(0xF4BD46);
                g.fillTriangle(4, 6, 2, 1, 6, 1);
                break;
            }
            case 0: { // left and right
                g.setColor(0x000000);
                g.fillTriangle(0, 4, 8, 0, 8, 8);
                g.fillTriangle(19, 4, 11, 0, 11, 8);
                g.setColor(0xF4BD46);
                g.fillTriangle(2, 4, 7, 2, 7, 6);
                g.fillTriangle(17, 4, 12, 2, 12, 6);
                break;
            }
            default: {
                // Fallback for unrecognized types
                g.setColor(0xFFFFFF);
                g.fillTriangle(0, 0, 0, 10, 10, 10);
                g.fillTriangle(0, 10, 10, 0, 10, 10);
                break;
            }
        }

        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}
