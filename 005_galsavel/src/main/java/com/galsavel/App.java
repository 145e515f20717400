/*
 * Runs a phone game as a stack of screens driven by one event handler. On first start, startApp
 * loads the saved options, builds team-tinted sprite sheets, creates the game session and the
 * canvas that holds the screen stack, and then shows either language selection or the first splash
 * screen. Key presses, network and discovery callbacks, and finished worker threads all post
 * events into the synchronized handleEvent. It dispatches first on a few global event ids and then
 * on the id of the screen on top: switchState pushes a screen built by createState, and
 * refreshState pops one. Slow loading runs on a worker thread in run(). The shared phase field
 * picks that job and later picks the follow-up screen.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.galsavel.net.BtCallback;
import com.galsavel.net.BtDiscoverer;
import com.galsavel.net.PacketLink;
import com.galsavel.utils.ResourceHelper;
import com.galsavel.utils.StreamPersistable;
import com.galsavel.utils.TaskScheduler;
import com.galsavel.utils.TileSheet;

/**
 * Acts at once as the MIDlet entry point, the Runnable behind every worker thread and the receiver
 * of discovery callbacks, so all three paths end in handleEvent.
 */
public class App extends MIDlet implements Runnable, BtCallback {

	// Persistent user options, stored in the "Options" record
	final class Settings implements StreamPersistable {
		/**
		 * Holds SND_OFF, SND_ON or SND_VIBRA; every change in this class steps it 0, 1, 2 and back
		 * to 0.
		 */
		int soundMode;
		/**
		 * Every assignment in this class sets it to 1; it is persisted alongside the other
		 * options.
		 */
		int playMode;
		/**
		 * Holds one entry, passed to gameLogic.startGame: 1 or 0 for the two local game choices
		 * and 2 when hosting a multiplayer game.
		 */
		public int[] selections = new int[1];
		/**
		 * The menu handlers keep this in 1..10 by wrapping at both ends.
		 */
		public int rounds;
		/**
		 * The menu handlers keep this in 0..9 by wrapping at both ends.
		 */
		public int wormsPerTeam;

		Settings() {
			initDefaults();
		}

		/**
		 * Called by the constructor and again when loading the stored record reports failure, so a
		 * failed load always ends with these values.
		 */
		public final void initDefaults() {
			soundMode = 1;
			playMode = 1;
			for (int i = 0; i<selections.length; ++i)
				selections[i] = 1;
			rounds = 3;
			wormsPerTeam = 5;
		}

		/**
		 * The write order is the record layout: with one selection it is five ints, or 20 bytes.
		 * readFrom must read the same fields in the same order, and any added, removed or
		 * reordered field makes records saved earlier load into the wrong fields.
		 */
		public final void writeTo(DataOutputStream stream) throws IOException {
			stream.writeInt(soundMode);
			stream.writeInt(playMode);
			for (int i = 0; i<selections.length; ++i)
				stream.writeInt(selections[i]);
			stream.writeInt(rounds);
			stream.writeInt(wormsPerTeam);
		}

		/**
		 * Mirrors writeTo field for field. A record shorter than the layout makes DataInputStream
		 * throw EOFException before all fields are read.
		 */
		public final void readFrom(DataInputStream stream) throws IOException {
			soundMode = stream.readInt();
			playMode = stream.readInt();
			for (int i = 0; i<selections.length; ++i)
				selections[i] = stream.readInt();
			rounds = stream.readInt();
			wormsPerTeam = stream.readInt();
		}
	}

	/**
	 * Record name used by the single load in startApp and by every save after an option changes.
	 */
	static final String OPTS_NAME = "Options";

	/**
	 * Screen and thread events, 0 to 8. E_THREAD_FINE is posted by run() when a worker finishes,
	 * and E_DUMMY is also posted by onServicesFound.
	 */
	static final int E_DUMMY = 0;
	static final int E_APP_PAUSED = 1;
	static final int E_APP_RESUMED = 2;
	static final int E_CMD = 3;
	static final int E_SELECT = 4;
	static final int E_UPDATE_PLUS = 5;
	static final int E_UPDATE_MINUS = 6;
	static final int E_ITEM = 7;
	static final int E_THREAD_FINE = 8;

	/**
	 * Game events start at 1000 so they can share handleEvent's single id switch with the E_
	 * values without clashing.
	 */
	static final int GE_ALLCONNECTED = 1000;
	static final int GE_SBDISCONNECTED = 1001;
	static final int GE_SERVERSLIST = 1002;
	static final int GE_GAMESTARTED = 1003;
	static final int GE_ROUNDSTARTED = 1004;
	static final int GE_ROUNDFINE = 1005;
	static final int GE_GAMEPAUSED = 1006;
	static final int GE_GAMERESUMED = 1007;
	static final int GE_SERVERSTATE = 1008;
	static final int GE_GAMESTOPPED = 1009;
	static final int GE_LANDLOADED = 1010;
	static final int GE_DISCONNECTED = 1011;

	/**
	 * These values are stored in Settings.soundMode; only SND_ON enables SoundPlayer, and only
	 * SND_VIBRA lets startTimer vibrate.
	 */
	static final int SND_OFF = 0;
	static final int SND_ON = 1;
	static final int SND_VIBRA = 2;

	/**
	 * Screen ids, stored in each pushed screen's id field and read back by currentState() to
	 * choose the handler branch.
	 */
	static final int S_SPLASH2 = 0;
	static final int S_MAIN_MENU = 1;
	static final int S_ABOUT = 2;
	static final int S_HELP = 3;
	static final int S_EXIT_APP_Q = 4;
	static final int S_C_LOOKINGFGS = 5;
	static final int S_C_GAMESLIST = 6;
	static final int S_NEXT_ROUND = 7;
	static final int S_PLAYING = 8;
	static final int S_ROUND_STATS = 9;
	static final int S_GAME_STATS = 10;
	static final int S_PAUSE_MENU = 11;
	static final int S_QUIT_GAME_Q = 12;
	static final int S_OPTIONS = 13;
	static final int S_LOCAL_GAME = 14;
	static final int S_MULTIPLR_GAME = 15;
	static final int S_HELP_GAME = 16;
	static final int S_HELP_ROUND = 17;
	static final int S_HELP_CONTROLS = 18;
	static final int S_HELP_SCORING = 19;
	static final int S_HELP_MULTIPLR = 20;
	static final int S_C_CONNECTED = 21;
	static final int S_SBDISCONNECTED = 22;
	static final int S_S_WAITINGFCC = 23;
	static final int S_S_CLIENTOK_Q = 24;
	static final int S_NO_BT = 25;
	static final int S_WAITFOROTHERS = 26;
	static final int S_C_KICKED = 27;
	static final int S_C_CONNERR = 28;
	static final int S_REMOTEPAUSE = 29;
	static final int S_SPLASH1 = 30;
	static final int S_LOADING = 31;
	static final int S_LANG_SEL = 32;
	static final int S_JAVA_POWERED = 33;
	static final int S_DOWNLOADMORE = 34;

	public static final int[] indexTable = { 1, 2, 3, 4, 5, 6, 7, -1, -1 };

	static {
		String[] eventNames = { "E_DUMMY", "E_APP_PAUSED", "E_APP_RESUMED", "E_CMD", "E_SELECT", "E_UPDATE_PLUS",
				"E_UPDATE_MINUS", "E_ITEM", "E_THREAD_FINE" };
		String[] gameEventNames = { "GE_ALLCONNECTED", "GE_SBDISCONNECTED", "GE_SERVERSLIST", "GE_GAMESTARTED", "GE_ROUNDSTARTED",
				"GE_ROUNDFINE", "GE_GAMEPAUSED", "GE_GAMERESUMED", "GE_SERVERSTATE", "GE_GAMESTOPPED", "GE_LANDLOADED",
				"GE_DISCONNECTED" };
		String[] stateNames = { "S_SPLASH2", "S_MAIN_MENU", "S_ABOUT", "S_HELP", "S_EXIT_APP_Q", "S_C_LOOKINGFGS",
				"S_C_GAMESLIST", "S_NEXT_ROUND", "S_PLAYING", "S_ROUND_STATS", "S_GAME_STATS", "S_PAUSE_MENU",
				"S_QUIT_GAME_Q", "S_OPTIONS", "S_LOCAL_GAME", "S_MULTIPLR_GAME", "S_HELP_GAME", "S_HELP_ROUND",
				"S_HELP_CONTROLS", "S_HELP_SCORING", "S_HELP_MULTIPLR", "S_C_CONNECTED", "S_SBDISCONNECTED",
				"S_S_WAITINGFCC", "S_S_CLIENTOK_Q", "S_NO_BT", "S_WAITFOROTHERS", "S_C_KICKED", "S_C_CONNERR",
				"S_REMOTEPAUSE", "S_SPLASH1", "S_LOADING", "S_LANG_SEL", "S_JAVA_POWERED", "S_DOWNLOADMORE" };
	}

	/*P
	=  Fields
	====================================================================================
	*/
	public Settings options;
	/**
	 * Tag of the screen that last became current, set by switchState on push and by refreshState
	 * on pop.
	 */
	public int returnCode;
	/**
	 * Id of the image held in splashImage, or 0 when none is loaded; loadLogo reloads only when
	 * the requested id differs.
	 */
	public int logoId;
	/**
	 * Index into players of the game the user chose; the S_C_CONNECTED screen reads
	 * players[selectedIndex].
	 */
	public int selectedIndex;
	/**
	 * Worker job selector read by run() and again by the E_THREAD_FINE handler: 0 loads a hosted
	 * round, 1 starts the demo, 2 only creates sound players, 3 loads startup resources. It must
	 * be set before the thread starts.
	 */
	public int phase;
	/**
	 * True when PacketLink reports itself available; adds the multiplayer entries to the main menu
	 * and help menu and selects the longer help text.
	 */
	public boolean extendedMenus;
	public Display display;
	public Image splashImage;
	/**
	 * Screen stack: refreshState removes the top with popScreen(false), and the code reads the
	 * current top with popScreen(true).
	 */
	public GameCanvas stateManager;
	public GameSession gameLogic;
	/**
	 * Five icons loaded in phase 3; note the slot order: zzz in 0, to in 1, eye in 2, cur in 3,
	 * dead in 4.
	 */
	public Image[] icons;
	/**
	 * One tinted sheet per row of GameConfig.teamColors, built by loadPaletteImages.
	 */
	TileSheet[] paletteImages;
	/**
	 * Five sheets loaded in phase 3, in the order mines, weapons, disconn, objs, wind.
	 */
	public TileSheet[] images;
	/**
	 * Services from the most recent discovery, or null before any; the games list shows one row
	 * per entry plus a final search-again row.
	 */
	public ServiceInfo[] players;
	/**
	 * Holds the url of the chosen service, used to join and to rejoin after GE_DISCONNECTED.
	 */
	public String selectedName;
	/**
	 * The running worker thread, cleared by run() once it has posted E_THREAD_FINE.
	 */
	public Thread worker;

	/*P
	=  MIDlet/Thread methods
	====================================================================================
	*/

	public App() {}

	protected final void startApp() {
		// The MIDlet lifecycle calls startApp again after pauseApp, so a display that is already
		// set marks a resume and sends E_APP_RESUMED instead of rebuilding everything.
		if (display == null) {
			display = Display.getDisplay(this);
			extendedMenus = PacketLink.isAvailable();

			// Only a case-insensitive "true" sets GameConfig.paused. When it is set, later screen
			// changes call SoundPlayer.stop2 instead of releaseAll.
			String prop = getAppProperty("UseAllSounds");
			if (prop != null && prop.toLowerCase().equals("true"))
				GameConfig.paused = true;

			TaskScheduler.setMode(1);

			options = new Settings();
			// Options must be loaded before sound is enabled below and before any screen reads
			// rounds or wormsPerTeam.
			if (!ResourceHelper.loadStreamRecord(OPTS_NAME, options, 1))
				options.initDefaults();
			// Vibra mode keeps sound off, and startTimer() uses that mode instead.
			SoundPlayer.setEnabled(options.soundMode == SND_ON);
			// Chooses keyMapHalf when GameConfig.fullCanvas is set and keyMapFull otherwise.
			ResourceHelper.setIndexTable(GameConfig.fullCanvas ? GameConfig.keyMapHalf : GameConfig.keyMapFull);

			// The tinted sheets are built before the session and canvas are created, and a false
			// result is not checked here.
			loadPaletteImages();

			gameLogic = new GameSession(this);
			stateManager = new GameCanvas(this);
			stateManager.show();

			// With fewer than two languages there is nothing to choose, so startup goes straight
			// to the splash and the phase 3 load. This is the same path S_LANG_SEL takes on
			// E_SELECT.
			if (LocalizedText.languageNames.length < 2) {
				switchState(S_SPLASH1, true);
				phase = 3;
				startWorker();
			} else
				switchState(S_LANG_SEL, true);
		} else
			handleEvent(E_APP_RESUMED, this, null);
	}

	protected final void destroyApp(boolean arg0) {
	}

	/**
	 * Routed through handleEvent so the pause runs under the same lock as every other event.
	 */
	protected final void pauseApp() {
		handleEvent(E_APP_PAUSED, this, null);
	}

	public final void exitApp() { // same as MIDlet.notifyDestroyed()
		notifyDestroyed();
	}

	/*P
	=  General state handling logic
	====================================================================================
	*/

	public final void refreshState() {
		// Pops the top screen, then takes the logo and tag of the screen now exposed. On an empty
		// stack it leaves logoId and returnCode as they were. Calling it twice closes a question
		// together with the overlay under it.
		stateManager.popScreen(false);
		BaseScreen currentState;
		if ((currentState = stateManager.popScreen(true)) != null) { 
			loadLogo(currentState.getType());
			returnCode = currentState.getTag();
		}
	}

	/**
	 * Returns 0 when the stack is empty; 0 is also S_SPLASH2, so handleEvent then dispatches as if
	 * the first splash were showing.
	 */
	public final int currentState() {
		BaseScreen currentState;
		if ((currentState = stateManager.popScreen(true)) == null)
			return 0;
		else
			return currentState.id;
	}

	/**
	 * Returns false and pushes nothing when createState yields null, leaving logoId and returnCode
	 * unchanged. The flag is forwarded to pushScreen as given.
	 */
	protected final boolean switchState(int stateId, boolean preserveCtxt) {
		BaseScreen newState;
		if ((newState = createState(stateId)) == null)
			return false;
		loadLogo(newState.getType());
		returnCode = newState.getTag();
		newState.id = stateId;
		stateManager.pushScreen(newState, preserveCtxt);
		return true;
	}

	/*P
	=  Recreate screens
	====================================================================================
	*/

	public final synchronized BaseScreen createState(int stateId) {
		BaseScreen newState = null;
		stateManager.popScreen(true);
		
		try {
			switch (stateId) { 
			case S_SPLASH2:
				newState = new MenuList(this, stateManager, stateId, 2);
				((MenuList) newState).startTimed(0, true, 2000, 4000);
				break;
			case S_MAIN_MENU:
				newState = new MenuList(this, stateManager, stateId, 2);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - MenuList.rowY(7, false));
				newState.setSize(stateManager.width - 20, MenuList.rowY(7, false));
				newState.setSoftKeys(3, -1);
				// The six-row menu drops id 9, which is why the S_MAIN_MENU handler shifts every
				// row above 0 up by one.
				if (extendedMenus)
					((MenuList) newState).setItemIds(null, new int[] { 8, 9, 10, 11, 12, 13, 14 }, null);
				else
					((MenuList) newState).setItemIds(null, new int[] { 8, 10, 11, 12, 13, 14 }, null);
				break;
			case S_ABOUT:
				newState = new MenuList(this, stateManager, stateId, 3);
				// The text area is as many rows as fit in the height less the soft-key font, 4 and
				// 10 pixels. The y below makes the box end 4 pixels above the soft-key strip, and
				// the extra 10 pixels stay free above it. The help text screens repeat this
				// layout.
				int rows = MenuList.rowCount(stateManager.height - GameConfig.fonts[2].getHeight() - 4 - 10, true);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - 4 - MenuList.rowY(rows, true));
				newState.setSize(stateManager.width - 20, MenuList.rowY(rows, true));
				newState.setSoftKeys(-1, 2);
				((MenuList) newState).setText(LocalizedText.getString(13), LocalizedText.getString(25) + getAppProperty("MIDlet-Version") + LocalizedText.getString(26) + (GameConfig.fullCanvas ? "|-nokia-" : ""));
				break;
			case S_HELP:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 30);
				newState.setSize(stateManager.width - 20, MenuList.rowY(5, true));
				newState.setSoftKeys(3, 2);
				// The fifth row, which leads to S_HELP_MULTIPLR, exists only with extendedMenus,
				// so selection index 4 can arrive only then.
				if (extendedMenus)
					((MenuList) newState).setItemIds(LocalizedText.getString(12), new int[] { 15, 16, 17, 18, 19 }, null);
				else
					((MenuList) newState).setItemIds(LocalizedText.getString(12), new int[] { 15, 16, 17, 18 }, null);
				break;
			case S_EXIT_APP_Q:
				newState = new MenuList(this, stateManager, stateId, 6);
				// Centred vertically: y is half the height minus half of the two-row box height.
				newState.setPosition(20, stateManager.height / 2 - MenuList.rowY(2, true) / 2);
				newState.setSize(stateManager.width - 40, MenuList.rowY(2, true));
				newState.setSoftKeys(3, 2);
				((MenuList) newState).setItemIds(LocalizedText.getString(27), new int[] { 28, 29 }, null);
				break;
			case S_C_LOOKINGFGS:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(4, true));
				newState.setSoftKeys(-1, 4);
				((MenuList) newState).setText(LocalizedText.getString(75), LocalizedText.getString(76));
				break;
			case S_C_GAMESLIST:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(4, true));
				newState.setSoftKeys(3, 2);
				// One row per discovered service plus a final row; with players null that final
				// row is the only one and uses string 77 instead of 78.
				String[] items = new String[(players != null ? players.length : 0) + 1];
				for (int i = 0; i < items.length - 1; i++)
					items[i] = players[i].name;
				// last entry searches again for games
				items[items.length - 1] = LocalizedText.getString(items.length == 1 ? 77 : 78);
				((MenuList) newState).setItems(LocalizedText.getString(79), items, null);
				break;
			case S_NEXT_ROUND:
				newState = new StatsScreen(this, stateManager, stateId, 3);
				((StatsScreen) newState).showIntro();
				break;
			case S_PLAYING:
				// Full-screen map view; it is pushed under S_NEXT_ROUND in most game starts, so
				// closing the intro reveals play.
				newState = new MapView(this, stateManager, stateId, 0);
				newState.setPosition(0, 0);
				newState.setSize(stateManager.width, stateManager.height);
				newState.setSoftKeys(6, -1);
				((MapView) newState).initView();
				break;
			case S_ROUND_STATS:
				newState = new StatsScreen(this, stateManager, stateId, 3);
				((StatsScreen) newState).showRoundStats();
				break;
			case S_GAME_STATS:
				loadLogo(3);
				newState = new StatsScreen(this, stateManager, stateId, 3);
				((StatsScreen) newState).showResult();
				break;
			case S_PAUSE_MENU:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(20, 40);
				newState.setSize(stateManager.width - 40, MenuList.rowY(4, true));
				newState.setSoftKeys(3, 2);
				((MenuList) newState).setItemIds(LocalizedText.getString(94), new int[] { 95, 11, 12, 96 }, null);
				break;
			case S_QUIT_GAME_Q:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(20, 40);
				newState.setSize(stateManager.width - 40, MenuList.rowY(2, true));
				newState.setSoftKeys(3, 2);
				((MenuList) newState).setItemIds(LocalizedText.getString(97), new int[] { 28, 29 }, null);
				break;
			case S_OPTIONS:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(20, stateManager.height / 2 - MenuList.rowY(1, true) / 2);
				newState.setSize(stateManager.width - 40, MenuList.rowY(1, true));
				newState.setSoftKeys(5, 2);
				String snd_mode;
				// Same mapping from soundMode to label as in the S_OPTIONS handler; the two must
				// change together.
				switch (options.soundMode) {
				case SND_ON:
					snd_mode = LocalizedText.getString(98);
					break;
				case SND_VIBRA:
					snd_mode = LocalizedText.getString(99);
					break;
				default:
					snd_mode = LocalizedText.getString(100);
					break;
				}
				((MenuList) newState).setItems(LocalizedText.getString(101), new String[] { snd_mode }, null);
				break;
			case S_LOCAL_GAME:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(20, 20);
				newState.setSize(stateManager.width - 40, MenuList.rowY(4, true));
				newState.setSoftKeys(3, 2);
				((MenuList) newState).setItems(LocalizedText.getString(30),
						new String[] { LocalizedText.getString(31), LocalizedText.getString(32),
								LocalizedText.getString(33) + ": " + options.rounds,
								LocalizedText.getString(34) + ": " + options.wormsPerTeam },
						new int[] { 3, 3, 5, 5 });
				break;
			case S_MULTIPLR_GAME:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(20, 20);
				newState.setSize(stateManager.width - 40, MenuList.rowY(4, true));
				newState.setSoftKeys(3, 2);
				((MenuList) newState).setItems(LocalizedText.getString(35),
						new String[] { LocalizedText.getString(36), LocalizedText.getString(37),
								LocalizedText.getString(33) + ": " + options.rounds },
						new int[] { 3, 3, 5 });
				break;
			case S_HELP_GAME:
				newState = new MenuList(this, stateManager, stateId, 3);
				rows = MenuList.rowCount(stateManager.height - GameConfig.fonts[2].getHeight() - 4 - 10, true);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - 4 - MenuList.rowY(rows, true));
				newState.setSize(stateManager.width - 20, MenuList.rowY(rows, true));
				newState.setSoftKeys(-1, 2);
				if (extendedMenus)
					((MenuList) newState).setText(LocalizedText.getString(15), LocalizedText.getString(20));
				else
					((MenuList) newState).setText(LocalizedText.getString(15), LocalizedText.getString(104));
				break;
			case S_HELP_ROUND:
				newState = new MenuList(this, stateManager, stateId, 3);
				rows = MenuList.rowCount(stateManager.height - GameConfig.fonts[2].getHeight() - 4 - 10, true);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - 4 - MenuList.rowY(rows, true));
				newState.setSize(stateManager.width - 20, MenuList.rowY(rows, true));
				newState.setSoftKeys(-1, 2);
				((MenuList) newState).setText(LocalizedText.getString(16), LocalizedText.getString(21));
				break;
			case S_HELP_CONTROLS:
				newState = new MenuList(this, stateManager, stateId, 3);
				rows = MenuList.rowCount(stateManager.height - GameConfig.fonts[2].getHeight() - 4 - 10, true);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - 4 - MenuList.rowY(rows, true));
				newState.setSize(stateManager.width - 20, MenuList.rowY(rows, true));
				newState.setSoftKeys(-1, 2);
				((MenuList) newState).setText(LocalizedText.getString(17), LocalizedText.getString(22));
				break;
			case S_HELP_SCORING:
				newState = new MenuList(this, stateManager, stateId, 3);
				rows = MenuList.rowCount(stateManager.height - GameConfig.fonts[2].getHeight() - 4 - 10, true);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - 4 - MenuList.rowY(rows, true));
				newState.setSize(stateManager.width - 20, MenuList.rowY(rows, true));
				newState.setSoftKeys(-1, 2);
				((MenuList) newState).setText(LocalizedText.getString(18), LocalizedText.getString(23));
				break;
			case S_HELP_MULTIPLR:
				newState = new MenuList(this, stateManager, stateId, 3);
				rows = MenuList.rowCount(stateManager.height - GameConfig.fonts[2].getHeight() - 4 - 10, true);
				newState.setPosition(10, stateManager.height - GameConfig.fonts[2].getHeight() - 4 - MenuList.rowY(rows, true));
				newState.setSize(stateManager.width - 20, MenuList.rowY(rows, true));
				newState.setSoftKeys(-1, 2);
				((MenuList) newState).setText(LocalizedText.getString(19), LocalizedText.getString(24));
				break;
			case S_C_CONNECTED:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(6, true));
				newState.setSoftKeys(-1, 4);
				((MenuList) newState).setText(LocalizedText.getString(82), LocalizedText.getString(83) + players[selectedIndex].name + LocalizedText.getString(84));
				break;
			case S_SBDISCONNECTED:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(6, true));
				newState.setSoftKeys(-1, 4);
				((MenuList) newState).setText(LocalizedText.getString(87), LocalizedText.getString(gameLogic.isHost ? 88 : 89));
				break;
			case S_S_WAITINGFCC:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(4, true));
				newState.setSoftKeys(-1, 4);
				((MenuList) newState).setText(LocalizedText.getString(38), LocalizedText.getString(39));
				break;
			case S_S_CLIENTOK_Q:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(6, true));
				newState.setSoftKeys(0, 4);
				((MenuList) newState).setText(LocalizedText.getString(72), LocalizedText.getString(73) + gameLogic.getPlayerName(1) + LocalizedText.getString(74));
				break;
			case S_WAITFOROTHERS:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(4, true));
				newState.setSoftKeys(-1, 4);
				((MenuList) newState).setText(LocalizedText.getString(85), LocalizedText.getString(86));
				break;
			case S_C_KICKED:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(6, true));
				newState.setSoftKeys(0, -1);
				((MenuList) newState).setText(LocalizedText.getString(90), LocalizedText.getString(91));
				break;
			case S_C_CONNERR:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(4, true));
				newState.setSoftKeys(0, -1);
				((MenuList) newState).setText(LocalizedText.getString(80), LocalizedText.getString(81));
				break;
			case S_REMOTEPAUSE:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(10, 10);
				newState.setSize(stateManager.width - 20, MenuList.rowY(4, true));
				newState.setSoftKeys(6, 4);
				((MenuList) newState).setText(LocalizedText.getString(92), LocalizedText.getString(93));
				break;
			case S_SPLASH1:
				newState = new MenuList(this, stateManager, stateId, 1);
				((MenuList) newState).startTimed(0xFFFFFF, true, 2000, 3000);
				break;
			case S_LOADING:
				newState = new MenuList(this, stateManager, stateId, 3);
				newState.setPosition(20, 40);
				newState.setSize(stateManager.width - 40, MenuList.rowY(1, true));
				newState.setSoftKeys(-1, -1);
				((MenuList) newState).setText(LocalizedText.getString(102), LocalizedText.getString(103));
				break;
			case S_LANG_SEL:
				newState = new MenuList(this, stateManager, stateId, 0);
				newState.setPosition(10, 10);
				// Height is sized so every language name gets a row.
				newState.setSize(stateManager.width - 20, MenuList.rowY(LocalizedText.languageNames.length, false));
				newState.setSoftKeys(3, -1);
				((MenuList) newState).setItems(null, LocalizedText.languageNames, null);
				break;
			default:
				// Caught just below, so an unknown id reaches the caller only as a null screen.
				throw new Exception("Unknown state");
			}
		} catch (Exception e) {
			newState = null;
		}
		return newState;
	}

	/*P
	=  General event handler
	====================================================================================
	*/

	public final synchronized void handleEvent(int eventId, Object source, Object arg) {
		try {
			switch (eventId) {
			case E_APP_PAUSED:
				// Both the scheduler and the session are stopped; E_APP_RESUMED restarts only the
				// scheduler, leaving the session to the pause menu.
				TaskScheduler.pause();
				gameLogic.suspend();
				break;
			case E_APP_RESUMED:
				stateManager.requestRepaint(true);
				// Resuming into play injects E_CMD 6, which goes through the S_PLAYING branch
				// below. That branch opens the pause menu, or in demoMode goes back to the main
				// menu.
				if (stateManager.popScreen(true).id == S_PLAYING)
					handleEvent(E_CMD, this, new Integer(6));
				TaskScheduler.resume();
				break;
			case E_THREAD_FINE:
				// Picks the follow-up screen for the job that just ended. Phase 0 closes the
				// loading screen and shows the waiting screen when the session state is 3. Phase 1
				// shows the demo map. Phase 3 swaps the startup splash for the second splash and
				// starts sound. Phase 2 needs no screen change.
				switch (phase) {
				case 0:
					refreshState();
					if (gameLogic.state == 3)
						switchState(S_WAITFOROTHERS, false);
					break;
				case 1:
					switchState(S_PLAYING, true);
					break;
				case 3:
					refreshState();
					switchState(S_SPLASH2, true);
					SoundPlayer.play(0, -1, true);
					break;
				default:
					break;
				}
				break;

			// Handled before the per-screen dispatch. The quit question is closed together with
			// the screen under it, a disconnection notice is closed, and a host that is waiting
			// for a client is asked to confirm it.
			case GE_ALLCONNECTED:
				switch (currentState()) {
				case S_QUIT_GAME_Q:
					refreshState();
					refreshState();
					break;
				case S_SBDISCONNECTED:
					refreshState();
					break;
				case S_S_WAITINGFCC:
					switchState(S_S_CLIENTOK_Q, true);
					break;
				}
				break;

			// During play, the round screens and the waiting screen get the notice pushed on top,
			// and an open pause menu is closed first. A connected client that lost the host is
			// reset and told it was dropped. A host that was confirming a client goes back to
			// waiting.
			case GE_SBDISCONNECTED:
				switch (currentState()) {
				case S_NEXT_ROUND:
				case S_PLAYING:
				case S_ROUND_STATS:
				case S_WAITFOROTHERS:
					switchState(S_SBDISCONNECTED, false);
					break;
				case S_PAUSE_MENU:
					refreshState();
					switchState(S_SBDISCONNECTED, false);
					break;
				case S_C_CONNECTED:
					gameLogic.reset();
					switchState(S_C_KICKED, true);
					break;
				case S_S_CLIENTOK_Q:
					switchState(S_S_WAITINGFCC, true);
					break;
				}
				break;

			case GE_GAMEPAUSED:
				switch (currentState()) {
				case S_PLAYING:
					switchState(S_REMOTEPAUSE, false);
					break;
				}
				break;

			case GE_GAMERESUMED:
				switch (currentState()) {
				// Only when the quit question was opened from the remote pause screen are both
				// closed; a quit question over anything else stays open.
				case S_QUIT_GAME_Q: {
						BaseScreen currentState = stateManager.popScreen(true);
						// close the quit question together with the remote pause screen under it
						if (currentState.previous != null && currentState.previous.id == S_REMOTEPAUSE) {
							refreshState();
							refreshState();
						}
					}
					break;
				case S_REMOTEPAUSE:
					refreshState();
					break;
				}
				break;

			// Every case resets the session and shows S_C_KICKED; the cases differ only in the
			// screens that trigger it.
			case GE_GAMESTOPPED:
				switch (currentState()) {
				case S_NEXT_ROUND:
				case S_PLAYING:
				case S_WAITFOROTHERS:
					gameLogic.reset();
					switchState(S_C_KICKED, true);
					break;
				case S_C_CONNECTED:
					gameLogic.reset();
					switchState(S_C_KICKED, true);
					break;
				}
				break;

			// A client that loses its link first tries to rejoin the same url in selectedName. In
			// the round screens a successful rejoin leaves the screen unchanged, and a failure
			// pushes the connection error.
			case GE_DISCONNECTED:
				switch (currentState()) {
				case S_NEXT_ROUND:
				case S_PLAYING:
				case S_ROUND_STATS:
					if (gameLogic.joinGame(selectedName))
						break;
					switchState(S_C_CONNERR, true);
					break;
				case S_PAUSE_MENU:
					// Replaces the pause menu with the disconnection notice, then stacks the
					// rejoin outcome on top of that notice.
					refreshState();
					switchState(S_SBDISCONNECTED, false);
					if (gameLogic.joinGame(selectedName))
						switchState(S_C_CONNECTED, true);
					else
						switchState(S_C_CONNERR, true);
					break;
				case S_C_CONNECTED:
					gameLogic.reset();
					switchState(S_C_KICKED, true);
					break;
				case S_WAITFOROTHERS:
					// On success the waiting screen is replaced by the next-round intro.
					if (gameLogic.joinGame(selectedName)) {
						refreshState();
						switchState(S_NEXT_ROUND, false);
					} else
						switchState(S_C_CONNERR, true);
					break;
				}
				break;

			// All remaining ids, including GE ids with no global case such as GE_ROUNDSTARTED,
			// GE_ROUNDFINE and GE_SERVERSTATE, are handled here by current screen.
			default:
				switch (currentState()) {
				case S_SPLASH2:
					switch (eventId) {
					case E_CMD:
					case E_DUMMY:
						switchState(S_MAIN_MENU, true);
						break;
					}
					break;

				case S_MAIN_MENU:
					switch (eventId) {
					case E_SELECT: {
							int index = ((Integer) arg).intValue();
							// the multiplayer entry is missing when it is not available
							if (!extendedMenus && index > 0)
								index++;
							// Example: without extendedMenus, row 1 arrives as 2 and row 5 as 6,
							// so the cases below always use the seven-row numbering.
							switch (index) {
							case 0:
								switchState(S_LOCAL_GAME, false);
								break;
							case 1:
								switchState(S_MULTIPLR_GAME, false);
								break;
							// Sound handling follows the same pattern throughout: all players are
							// released unless GameConfig.paused is set, in which case only stop2
							// is called. Phase 1 then runs startDemo on the worker, and
							// E_THREAD_FINE moves on to S_PLAYING.
							case 2:
								if (!GameConfig.paused)
									SoundPlayer.releaseAll();
								else
									SoundPlayer.stop2();
								switchState(S_LOADING, false);
								// phase has to be written before start(), because run() reads it
								// as its first step.
								phase = 1;
								worker = new Thread(this);
								worker.start();
								break;
							case 3:
								switchState(S_OPTIONS, false);
								break;
							case 4:
								switchState(S_HELP, false);
								break;
							case 5:
								switchState(S_ABOUT, false);
								break;
							case 6:
								switchState(S_EXIT_APP_Q, false);
								break;
							}
						}
						break;
					}
					break;

				// These text screens close on any event that reaches them.
				case S_ABOUT:
				case S_HELP_GAME:
				case S_HELP_ROUND:
				case S_HELP_CONTROLS:
				case S_HELP_SCORING:
				case S_HELP_MULTIPLR:
					refreshState();
					break;

				case S_HELP:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT:
						switch (((Integer) arg).intValue()) {
						case 0:
							switchState(S_HELP_GAME, false);
							break;
						case 1:
							switchState(S_HELP_ROUND, false);
							break;
						case 2:
							switchState(S_HELP_CONTROLS, false);
							break;
						case 3:
							switchState(S_HELP_SCORING, false);
							break;
						case 4:
							switchState(S_HELP_MULTIPLR, false);
							break;
						}
						break;
					}
					break;

				case S_EXIT_APP_Q:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT:
						switch (((Integer) arg).intValue()) {
						case 0:
							refreshState();
							break;
						case 1:
							exitApp();
							break;
						}
						break;
					}
					break;

				case S_C_LOOKINGFGS:
					switch (eventId) {
					// onServicesFound posts E_DUMMY after storing the results, so the list built
					// here shows the fresh players.
					case E_DUMMY:
						refreshState();
						switchState(S_C_GAMESLIST, false);
						break;
					case E_CMD:
						// Cancelling stops discovery before the search screen is closed.
						BtDiscoverer.release();
						refreshState();
						break;
					}
					break;

				case S_C_GAMESLIST:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT: {
							int index = ((Integer) arg).intValue();
							// The final row is the search-again entry; it replaces the list with
							// the search screen and restarts discovery with the same service id
							// string.
							if (index == players.length) {
								refreshState();
								switchState(S_C_LOOKINGFGS, false);
								BtDiscoverer.start(this, "aadeec63af97473bab5db3a2c0588780");
								break;
							}
							selectedIndex = index;
							// The url is kept so later disconnect handlers can rejoin without the
							// list.
							selectedName = players[selectedIndex].url;
							if (gameLogic.joinGame(selectedName))
								switchState(S_C_CONNECTED, true);
							else
								switchState(S_C_CONNERR, true);
						}
						break;
					}
					break;

				case S_NEXT_ROUND:
					switch (eventId) {
					case E_CMD:
						switch (((Integer) arg).intValue()) {
						// The host loads the round on a phase 0 worker behind the loading screen.
						// A client only creates sound players on a phase 2 worker and starts its
						// round here, and it waits on S_WAITFOROTHERS while the session still has
						// no terrain.
						case 0:
							if (!GameConfig.paused)
								SoundPlayer.releaseAll();
							else
								SoundPlayer.stop2();
							if (gameLogic.isHost) {
								refreshState();
								switchState(S_LOADING, false);
								phase = 0;
								worker = new Thread(this);
								worker.start();
								break;
							}
							refreshState();
							phase = 2;
							worker = new Thread(this);
							worker.start();
							gameLogic.startRound();
							if (gameLogic.terrain == null)
								switchState(S_WAITFOROTHERS, false);
							break;
						case 4:
							switchState(S_QUIT_GAME_Q, false);
							break;
						}
						break;
					// The intro closes once the round reports it has started.
					case GE_ROUNDSTARTED:
						refreshState();
						break;
					}
					break;

				case S_PLAYING:
					switch (eventId) {
					case E_CMD:
						// In the demo any command ends it and returns to the main menu. In a real
						// game the session is suspended before the pause menu opens.
						if (gameLogic.demoMode) {
							gameLogic.reset();
							switchState(S_MAIN_MENU, true);
							if (!GameConfig.paused)
								SoundPlayer.releaseAll();
							SoundPlayer.play(0, -1, false);
							break;
						}
						gameLogic.suspend();
						switchState(S_PAUSE_MENU, false);
						break;
					case GE_ROUNDFINE: {
							BaseScreen currentState;
							// Rechecks that the map is still on top before leaving it.
							if ((currentState = stateManager.popScreen(true)) != null && currentState.id == S_PLAYING) {
								if (!GameConfig.paused)
									SoundPlayer.releaseAll();
								if (gameLogic.demoMode) {
									gameLogic.reset();
									switchState(S_MAIN_MENU, true);
									SoundPlayer.play(0, -1, false);
								} else {
									switchState(S_ROUND_STATS, false);
									SoundPlayer.play(1, 1, false);
								}
							}
						}
						break;
					}
					break;

				case S_ROUND_STATS:
					switch (eventId) {
					case E_CMD:
						// After the last round the final results are pushed on top; otherwise the
						// round results are replaced by the next intro. For example, with round 3
						// and maxRounds 3 this shows S_GAME_STATS.
						if (gameLogic.round >= gameLogic.maxRounds) {
							switchState(S_GAME_STATS, true);
							break;
						}
						refreshState();
						switchState(S_NEXT_ROUND, false);
						break;
					}
					break;

				case S_GAME_STATS:
					switch (eventId) {
					case E_CMD:
						gameLogic.reset();
						switchState(S_MAIN_MENU, true);
						if (!GameConfig.paused)
							SoundPlayer.releaseAll();
						SoundPlayer.play(0, -1, false);
						break;
					}
					break;

				case S_PAUSE_MENU:
					switch (eventId) {
					case E_CMD:
						// The session resumes first, and the pause menu closes. If the link is
						// down, the disconnection notice opens: for the host that means not
						// readyToSend, and for a client session state 5. If the session stays
						// suspended because the other side paused, the remote pause screen opens.
						// Row 0 below repeats this logic and must be kept in step.
						gameLogic.resume();
						refreshState();
						if (gameLogic.isHost && !gameLogic.readyToSend || !gameLogic.isHost && gameLogic.state == 5)
							switchState(S_SBDISCONNECTED, false);
						else if (gameLogic.isSuspended())
							switchState(S_REMOTEPAUSE, false);
						break;
					case E_SELECT:
						switch (((Integer) arg).intValue()) {
						case 0:
							gameLogic.resume();
							refreshState();
							if (gameLogic.isHost && !gameLogic.readyToSend || !gameLogic.isHost && gameLogic.state == 5)
								switchState(S_SBDISCONNECTED, false);
							else if (gameLogic.isSuspended())
								switchState(S_REMOTEPAUSE, false);
							break;
						case 1:
							switchState(S_OPTIONS, false);
							break;
						case 2:
							switchState(S_HELP, false);
							break;
						case 3:
							switchState(S_QUIT_GAME_Q, false);
							break;
						}
						break;
					}
					break;

				case S_QUIT_GAME_Q:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT:
						switch (((Integer) arg).intValue()) {
						case 0: {
								refreshState();
								// After the question closes, a pause menu exposed beneath it while
								// not readyToSend is replaced by the disconnection notice.
								BaseScreen currentState = stateManager.popScreen(true);
								if (!gameLogic.readyToSend && currentState.id == S_PAUSE_MENU) {
									refreshState();
									switchState(S_SBDISCONNECTED, false);
								}
							}
							break;
						case 1:
							// Quitting disconnects and still shows the final results screen before
							// returning to the menu.
							gameLogic.disconnect();
							switchState(S_GAME_STATS, true);
							if (!GameConfig.paused)
								SoundPlayer.releaseAll();
							SoundPlayer.play(0, -1, false);
							break;
						}
						break;
					}
					break;

				case S_OPTIONS:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT:
					case E_UPDATE_PLUS:
					case E_UPDATE_MINUS:
						switch (((Integer) arg).intValue()) {
						case 0: {
								// Steps through off, on and vibra as cycleSoundMode does, but also
								// relabels row 0. It plays a sample only while no terrain is
								// loaded, that is, outside a round. For example, soundMode 2
								// becomes 3 and wraps to SND_OFF.
								options.soundMode++;
								if (options.soundMode >= 3)
									options.soundMode = SND_OFF;
								SoundPlayer.setEnabled(options.soundMode == SND_ON);
								if (gameLogic.terrain == null)
									SoundPlayer.play(0, -1, false);
								String snd_mode;
								switch (options.soundMode) {
								case SND_ON:
									snd_mode = LocalizedText.getString(98);
									break;
								case SND_VIBRA:
									snd_mode = LocalizedText.getString(99);
									break;
								default:
									snd_mode = LocalizedText.getString(100);
									break;
								}
								((MenuList) source).setItemText(0, snd_mode);
							}
							break;
						}
						// Saves after any of these three events, whichever row was acted on.
						ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
						break;
					}
					break;

				case S_LOCAL_GAME:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT:
						switch (((Integer) arg).intValue()) {
						case 0:
							options.playMode = 1;
							options.selections[0] = 1;
							// A false result from startGame leaves the menu open; otherwise the
							// map is pushed with the intro on top.
							if (!gameLogic.startGame(options.selections, options.rounds, options.wormsPerTeam))
								break;
							switchState(S_PLAYING, true);
							switchState(S_NEXT_ROUND, false);
							break;
						case 1:
							options.playMode = 1;
							options.selections[0] = 0;
							if (!gameLogic.startGame(options.selections, options.rounds, options.wormsPerTeam))
								break;
							switchState(S_PLAYING, true);
							switchState(S_NEXT_ROUND, false);
							break;
						case 2:
							// Selecting a value row acts like pressing plus on it, by re-entering
							// handleEvent with the same source and index.
							handleEvent(E_UPDATE_PLUS, source, arg);
							break;
						case 3:
							handleEvent(E_UPDATE_PLUS, source, arg);
							break;
						}
						break;
					case E_UPDATE_PLUS: {
							int index = ((Integer) arg).intValue();
							if (index == 2) {
								// Wraps at the top: rounds 10 plus one becomes 1, and in the minus
								// case 1 minus one becomes 10. Each change is shown and saved at
								// once.
								options.rounds++;
								if (options.rounds > 10)
									options.rounds = 1;
								((MenuList) source).setItemText(2, LocalizedText.getString(33) + ": " + options.rounds);
								ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
								break;
							}
							if (index == 3) {
								// Wraps over 0..9: 9 plus one becomes 0, and 0 minus one becomes
								// 9.
								options.wormsPerTeam++;
								if (options.wormsPerTeam > 9)
									options.wormsPerTeam = 0;
								((MenuList) source).setItemText(3, LocalizedText.getString(34) + ": " + options.wormsPerTeam);
								ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
							}
						}
						break;
					case E_UPDATE_MINUS: {
							int index = ((Integer) arg).intValue();
							if (index == 2) {
								options.rounds--;
								if (options.rounds < 1)
									options.rounds = 10;
								((MenuList) source).setItemText(2, LocalizedText.getString(33) + ": " + options.rounds);
								ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
								break;
							}
							if (index == 3) {
								options.wormsPerTeam--;
								if (options.wormsPerTeam < 0)
									options.wormsPerTeam = 9;
								((MenuList) source).setItemText(3, LocalizedText.getString(34) + ": " + options.wormsPerTeam);
								ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
							}
						}
						break;
					}
					break;

				case S_MULTIPLR_GAME:
					switch (eventId) {
					case E_CMD:
						refreshState();
						break;
					case E_SELECT:
						switch (((Integer) arg).intValue()) {
						case 0:
							options.playMode = 1;
							// Hosting uses selection 2 and waits for a client on S_S_WAITINGFCC
							// once the game is set up.
							options.selections[0] = 2;
							if (!gameLogic.startGame(options.selections, options.rounds, options.wormsPerTeam))
								break;
							switchState(S_S_WAITINGFCC, true);
							break;
						case 1:
							switchState(S_C_LOOKINGFGS, false);
							BtDiscoverer.start(this, "aadeec63af97473bab5db3a2c0588780");
							break;
						case 2:
							handleEvent(E_UPDATE_PLUS, source, arg);
							break;
						}
						break;
					case E_UPDATE_PLUS: {
							if (((Integer) arg).intValue() == 2) {
								options.rounds++;
								if (options.rounds > 10)
									options.rounds = 1;
								((MenuList) source).setItemText(2, LocalizedText.getString(33) + ": " + options.rounds);
								ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
							}
						}
						break;
					case E_UPDATE_MINUS: {
							if (((Integer) arg).intValue() == 2) {
								options.rounds--;
								if (options.rounds < 1)
									options.rounds = 10;
								((MenuList) source).setItemText(2, LocalizedText.getString(33) + ": " + options.rounds);
								ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
							}
						}
						break;
					}
					break;

				case S_C_CONNECTED:
					switch (eventId) {
					case E_CMD:
						// Leaving a joined game rebuilds the menu path as the main menu with the
						// multiplayer menu on top.
						gameLogic.disconnect();
						switchState(S_MAIN_MENU, true);
						switchState(S_MULTIPLR_GAME, false);
						break;
					// Once the host starts the game, the map is pushed with the intro on top.
					case GE_GAMESTARTED:
						switchState(S_PLAYING, true);
						switchState(S_NEXT_ROUND, false);
						break;
					case GE_SERVERSTATE:
						// The argument is the host's reported state. State 2 shows round results
						// when past round 1 and the intro otherwise, 3 shows the intro, and 4
						// joins play directly after starting the sound worker.
						switch (((Integer) arg).intValue()) {
						case 2:
							switchState(S_PLAYING, true);
							if (gameLogic.round > 1) {
								switchState(S_ROUND_STATS, false);
								break;
							}
							switchState(S_NEXT_ROUND, false);
							break;
						case 3:
							switchState(S_PLAYING, true);
							switchState(S_NEXT_ROUND, false);
							break;
						case 4:
							if (!GameConfig.paused)
								SoundPlayer.releaseAll();
							else
								SoundPlayer.stop2();
							phase = 2;
							worker = new Thread(this);
							worker.start();
							switchState(S_PLAYING, true);
							break;
						}
						break;
					}
					break;

				case S_SBDISCONNECTED:
					switch (eventId) {
					case E_CMD:
						switchState(S_QUIT_GAME_Q, false);
						break;
					}
					break;

				case S_S_WAITINGFCC:
					switch (eventId) {
					case E_CMD:
						gameLogic.reset();
						switchState(S_MAIN_MENU, true);
						switchState(S_MULTIPLR_GAME, false);
						break;
					case GE_ALLCONNECTED:
						switchState(S_S_CLIENTOK_Q, true);
						break;
					}
					break;

				case S_S_CLIENTOK_Q:
					switch (eventId) {
					case E_CMD:
						switch (((Integer) arg).intValue()) {
						case 0:
							// Accepting confirms the client, closes the question and pushes the
							// map with the intro over it; rejecting client 1 goes back to waiting.
							gameLogic.confirmClient();
							refreshState();
							switchState(S_PLAYING, true);
							switchState(S_NEXT_ROUND, false);
							break;
						case 4:
							gameLogic.rejectClient(1);
							switchState(S_S_WAITINGFCC, true);
							break;
						}
						break;
					}
					break;

				case S_WAITFOROTHERS:
					switch (eventId) {
					case E_CMD:
						switchState(S_QUIT_GAME_Q, false);
						break;
					// The waiting screen closes on whichever arrives, round start or terrain
					// loaded.
					case GE_ROUNDSTARTED:
					case GE_LANDLOADED:
						refreshState();
						break;
					}
					break;

				case S_C_KICKED:
					switch (eventId) {
					case E_CMD:
						switchState(S_MAIN_MENU, true);
						switchState(S_MULTIPLR_GAME, false);
						break;
					}
					break;

				case S_C_CONNERR:
					switch (eventId) {
					case E_CMD:
						switchState(S_MAIN_MENU, true);
						switchState(S_MULTIPLR_GAME, false);
						if (!GameConfig.paused)
							SoundPlayer.releaseAll();
						SoundPlayer.play(0, -1, false);
						break;
					}
					break;

				case S_REMOTEPAUSE:
					switch (eventId) {
					case E_CMD:
						// Command 4 asks to quit; command 6 suspends the local session too and
						// swaps this screen for the pause menu.
						switch (((Integer) arg).intValue()) {
						case 4:
							switchState(S_QUIT_GAME_Q, false);
							break;
						case 6:
							gameLogic.suspend();
							refreshState();
							switchState(S_PAUSE_MENU, false);
							break;
						}
						break;
					}
					break;

				case S_LANG_SEL:
					switch (eventId) {
					case E_SELECT:
						switchState(S_SPLASH1, true);
						phase = 3;
						startWorker();
						break;
					// The language index follows the highlighted row, so the strings used by every
					// screen built after E_SELECT come from that language.
					case E_ITEM:
						LocalizedText.languageIndex = ((Integer) arg).intValue();
						break;
					}
					break;

				default:
					break;
				}
				break;
			}
		} catch (Exception e) {}
	}

	/**
	 * Vibrates for the given time only in vibra mode; in the other modes it does nothing.
	 */
	public final void startTimer(int duration) {
		if (options.soundMode == SND_VIBRA)
			display.vibrate(duration);
	}

	/**
	 * Same cycle as the options screen, 0, 1, 2 and back to 0, but without relabelling. The new
	 * mode is saved at once.
	 */
	public final void cycleSoundMode() {
		options.soundMode++;
		if (options.soundMode >= 3)
			options.soundMode = SND_OFF;
		SoundPlayer.setEnabled(options.soundMode == SND_ON);
		ResourceHelper.saveStreamRecord(OPTS_NAME, options, 1);
	}

	/*P
	=  Preloading logic
	====================================================================================
	*/

	public final boolean loadPaletteImages() {
		// Room for eight RGB palette entries of three bytes each.
		byte[] ba = new byte[8 * 3];
		InputStream is = null;
		try {

			is = getClass().getResourceAsStream("/mole.plt");
			int n = 0;
			int j;
			// The byte-by-byte path stores every byte until end of stream into the 24-byte buffer,
			// and more bytes throw, so the method returns false. The other path stops after 24
			// bytes or at end of stream.
			if (GameConfig.fullCanvas) {
				while ((j = is.read()) != -1)
					ba[n++] = (byte) j;
			} else {
				for (; n < ba.length && (j = is.read(ba, n, ba.length - n)) != -1; n += j) {}
			}

			int[] buff = new int[ba.length];
			for (int k = 0; k < buff.length; k++)
				buff[k] = (int) (ba[k] & 0xFF);
			// The byte buffer is reused as output; every entry is rewritten for each team, so
			// nothing carries over between teams.
			ba = new byte[buff.length];
			paletteImages = new TileSheet[GameConfig.teamColors.length];

			for (int i = 0; i < paletteImages.length; i++) {
				for (int k = 0; k < 8; k++) {
					// 0xFE components mark colours that are not tinted
					if ((buff[k * 3] != 0xFE) && (buff[k * 3 + 1] != 0xFE) && (buff[k * 3 + 2] != 0xFE)) {
						// Each channel is scaled by the team colour over 256. For example, a
						// component of 200 with a team value of 128 gives 200 * 128 / 256 = 100.
						int r = buff[k * 3] * GameConfig.teamColors[i][0] / 0x100;
						int g = buff[k * 3 + 1] * GameConfig.teamColors[i][1] / 0x100;
						int b = buff[k * 3 + 2] * GameConfig.teamColors[i][2] / 0x100;
						ba[k * 3] = (byte) (r & 0x000000FF);
						ba[k * 3 + 1] = (byte) (g & 0x000000FF);
						ba[k * 3 + 2] = (byte) (b & 0x000000FF);
					} else {
						ba[k * 3] = (byte) (buff[k * 3] & 0x000000FF);
						ba[k * 3 + 1] = (byte) (buff[k * 3 + 1] & 0x000000FF);
						ba[k * 3 + 2] = (byte) (buff[k * 3 + 2] & 0x000000FF);
					}
				}
				if ((paletteImages[i] = TileSheet.loadWithPalette("mole", 2, 2, 0, ba)) == null) throw new Exception("Can't load paletized worm image matrix");
			}
			return true;
		} catch (Exception e) {
			// Any read or load failure, including a missing resource, ends with false; a sheet
			// built before the failure is kept.
			return false;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {}
		}
	}

	/**
	 * Runs the job chosen by phase, then always posts E_THREAD_FINE so handleEvent can choose the
	 * next screen, and finally clears worker.
	 */
	public final void run() {
		switch (phase) {
		case 0:
			SoundPlayer.createPlayers(new int[] { 2, 3 });
			gameLogic.startRound();
			break;
		case 1:
			SoundPlayer.createPlayers(new int[] { 2, 3 });
			gameLogic.startDemo();
			break;

		case 2:
			SoundPlayer.createPlayers(new int[] { 2, 3 });
			break;

		case 3: {
				long t0 = System.currentTimeMillis(), tn;
				try {
					// The first missing resource throws and skips every later load, leaving those
					// slots null. Sounds are still loaded and the minimum display time still
					// applies.
					images = new TileSheet[5];
					icons = new Image[5];
					if ((images[0] = TileSheet.load("mine", 2, 1)) == null) throw new Exception("Can't load mines image matrix");
					if ((images[1] = TileSheet.load("weapons", 6, 2)) == null) throw new Exception("Can't load weapons image matrix");
					if ((images[2] = TileSheet.load("disconn", 2, 1)) == null) throw new Exception("Can't load disconnection image matrix");
					if ((images[3] = TileSheet.load("objs", 5, 1)) == null) throw new Exception("Can't load objs image matrix");
					if ((images[4] = TileSheet.load("wind", 3, 1)) == null) throw new Exception("Can't load wind image matrix");

					if ((icons[0] = ResourceHelper.loadImage("zzz")) == null) throw new Exception("Can't load zzz image");
					if ((icons[2] = ResourceHelper.loadImage("eye")) == null) throw new Exception("Can't load eye image");
					if ((icons[1] = ResourceHelper.loadImage("to")) == null) throw new Exception("Can't load timeout image");
					if ((icons[3] = ResourceHelper.loadImage("cur")) == null) throw new Exception("Can't load current worm mark image");
					if ((icons[4] = ResourceHelper.loadImage("dead")) == null) throw new Exception("Can't load dead image");
				} catch (Exception e) {
				}
				SoundPlayer.loadAll();
				// keep the loading screen up for at least three seconds
				if ((tn = System.currentTimeMillis()) - t0 < 3000) try {
					Thread.sleep(3000 - (tn - t0));
				} catch (Exception e) {}
			}
			break;
		default:
		}
		handleEvent(E_THREAD_FINE, this, null);
		worker = null;
	}

	/**
	 * Callers set phase before calling this, as run() reads it straight away.
	 */
	public final void startWorker() {
		worker = new Thread(this);
		worker.start();
	}

	public final void loadLogo(int id) {
		// Types 4, 5 and 6 share image 3; for example, loadLogo(5) loads splash2 unless it is
		// already held.
		switch (id) {
		case 4:
		case 5:
		case 6:
			id = 3;
			break;
		default:
			break;
		}

		if (id != logoId) {
			// Any other id clears the image. A failed load also sets logoId back to 0, so the next
			// call tries again.
			splashImage = null;
			switch (id) {
			case 1:
				splashImage = ResourceHelper.loadImage("Logo_KC");
				break;
			case 2:
				splashImage = ResourceHelper.loadImage("splash");
				break;
			case 3:
				splashImage = ResourceHelper.loadImage("splash2");
				break;
			}
			logoId = id;

			if (splashImage == null)
				logoId = 0;
		}
	}

	/*P
	=  BtCallback methods
	====================================================================================
	*/

	public final void onConnection(PacketLink connection) {}

	public final void onServicesFound(ServiceInfo[] found) {
		// players is stored before the event is posted, because the S_C_LOOKINGFGS handler builds
		// the games list from it.
		players = found;
		handleEvent(E_DUMMY, this, found);
	}
}
