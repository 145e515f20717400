/*
 * Runs the game: a single instance builds the shared sound, text, font, canvas and screens, then
 * drives a loop thread that ticks and repaints the canvas. The loop adapts its sleep time and
 * repaint skipping to the measured frame rate. Screen changes go through handleEvent: most events
 * show the resource loader with a load request, others switch to the menu, intro or fight screen
 * and start music when volume is nonzero. The MIDlet wrapper calls stopThread, startThread and the
 * sound pause and resume hooks; close saves game and data, waits for the loop to end, then
 * destroys the MIDlet.
 */
package com.galsavel;

import com.galsavel.utils.FightScreen;
import com.galsavel.utils.GCanvas;
import com.galsavel.utils.GScreen;
import com.galsavel.utils.GameText;
import com.galsavel.utils.GladFont;
import com.galsavel.utils.IntroScreen;
import com.galsavel.utils.MainMenu;
import com.galsavel.utils.ResourceLoader;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gladiator2D implements Runnable {

	// - Events -
	public final static int EVENT_LOAD_TO_MENU = 0;
	public final static int EVENT_LOADUP_MENU = 1;
	public final static int EVENT_INIT_GAME_DONE = 2;
	public final static int EVENT_INIT_GAME = 3;
	public final static int EVENT_FIGHT_LOADED = 4;
	public final static int EVENT_LOADUP_FIGHT = 5;
	public final static int EVENT_SHOW_INTRO = 7;
	public final static int EVENT_LOADUP_INTRO = 8;
	public final static int EVENT_LANGUAGE_CHANGED = 9;
	public final static int EVENT_CHANGE_LANGUAGE = 10;
	public final static int EVENT_SHOW_MENU = 11;
	
	/**
	 * Both the vibration length in milliseconds and the minimum gap between two vibrations.
	 */
	private static final int VIBRA_TIME = 300;
	
//	--------------------------
	private static Gladiator2D instance = null;
	private boolean active = true;
	public Thread thread = null;

	public final static int MILLIS_PER_TICK = 30;
	private static long lastVibrated = 0l;
//	--------------------------
	
	private static GCanvas canvas;
	public static Display display;
	public static MIDlet midlet;
	private static ResourceLoader loader;

	public static MainMenu mainMenu;
	public static FightScreen fightScreen;
	public static IntroScreen intro;
	public static Sound sound;
	public static GameText TEXT;
	public static Random rnd;
	public static int tick;

	private Gladiator2D (MIDlet midlet) {
		sound = new Sound ();
		tick = 0;
		lastVibrated = 0l;
		rnd = new Random(System.currentTimeMillis());
		
		// Set before the rest is built, so getInstance() works from here on while construction
		// continues.
		instance = this;
		TEXT = new GameText();
		TEXT.setLanguage(0);
		
		Gladiator2D.midlet = midlet;
		display = Display.getDisplay (midlet);
		canvas = GCanvas.getInstance();
		display.setCurrent(canvas);
		loader = new ResourceLoader();
		GladFont.loadFont();
		GladFont.setFont(0);
		
		fightScreen = new FightScreen();
		intro = new IntroScreen ();
		// The loop thread starts before the first event is handled, so it is already ticking the
		// canvas when the loader screen is set.
		startThread();
		WatchDog.startThread();
		
		handleEvent (EVENT_INIT_GAME, null);
	}

	public static Gladiator2D getInstance (MIDlet midlet) {
		if (instance == null) {
			// The constructor stores itself in instance, so the new object needs no assignment
			// here; later calls ignore the midlet argument.
			new Gladiator2D(midlet);
		}
		return instance;
	}

	public static Gladiator2D getInstance () {
		if (instance == null) {
			throw new RuntimeException ("No Gladiator2D instance created yet.");
		}
		return instance;
	}
	
	//****************************************
	//************* EVENT LISTENER *************
	//****************************************

	public void vibrate () {
		// Throttled: with lastVibrated at 1000, a call at 1200 is skipped and one at 1301
		// vibrates, since 1000 + 300 must be below the current time.
		if (DataStore.opt_vibration && (lastVibrated + VIBRA_TIME < System.currentTimeMillis ())) {
			display.vibrate (VIBRA_TIME);
			lastVibrated = System.currentTimeMillis ();
		}
	}		
	
	/**
	 * Each case either makes the loader current and hands it a load request, or switches to a
	 * ready screen; EVENT_INIT_GAME_DONE only chains on to EVENT_LOADUP_INTRO.
	 */
	public void handleEvent (int event, Object eventData) {
		switch (event) {
			case EVENT_LOAD_TO_MENU: {
				// Stamps the activation time before the menu becomes the current screen.
				mainMenu.menuActivationTime = System.currentTimeMillis();
				setScreen(mainMenu);
				if (DataStore.opt_soundVolume != 0) {
					sound.playMusic(17);
				}
			} break;
			case EVENT_LOADUP_MENU: {
				setScreen(loader);
				loader.loadResources (ResourceLoader.LOAD_MENU_RES, null, null);
			} break;
			case EVENT_INIT_GAME_DONE: {
				// Game init done
				handleEvent(EVENT_LOADUP_INTRO, null);
			} break;
			case EVENT_INIT_GAME: {
				setScreen(loader);
				loader.loadResources (ResourceLoader.INIT_GAME, null, null);
			} break;
			case EVENT_LANGUAGE_CHANGED: {
				/** Menu Screen **/
				if (DataStore.opt_soundVolume != 0) {
					sound.playMusic(17);
				}
				setScreen(mainMenu);
			} break;
			case EVENT_CHANGE_LANGUAGE: {
				setScreen(loader);
				loader.loadResources (ResourceLoader.CHANGE_LANGUAGE, eventData, null);
			} break;
			case EVENT_LOADUP_INTRO: {
				/** Center screen - INTRO SCREEN **/				
				setScreen(loader);
				loader.loadResources (ResourceLoader.LOAD_INTRO, null, null);
			} break;
			case EVENT_SHOW_MENU: {
				mainMenu.menuActivationTime = System.currentTimeMillis();
				setScreen(mainMenu);
				if (DataStore.opt_soundVolume != 0) {
					sound.playMusic (17);
				}
			} break;
			case EVENT_SHOW_INTRO: {
				setScreen(intro);
			} break;
			case EVENT_LOADUP_FIGHT: {
				/** Fight screen - arena screen **/
				setScreen (loader);
				// Player and opponent ids go to the loader as a two-element array, together with
				// the fight screen's arena.
				int [] chars = new int [] {
										DataStore.playerChar,
										DataStore.opponentChar
									   };
				loader.loadResources (ResourceLoader.LOAD_FIGHT, chars, fightScreen.arena);				
			} break;
			case EVENT_FIGHT_LOADED: {
				if (DataStore.opt_soundVolume != 0) {
					sound.playMusic (16);
				}
				setScreen(fightScreen);
			} break;
		}
	}

	private void setScreen (GScreen screen) {
		// Skips canvas.setScreen when the screen is already current, so repeated events for the
		// same screen make no canvas call.
		if (canvas.getScreen() != screen) {
			canvas.setScreen(screen);
		}
	}

	public GScreen getScreen () {
		return canvas.getScreen();
	}	
	
	//****************************************
	//*********** GAME LOOP ************
	//****************************************
	private static long resumesleepTime = -1;
	/**
	 * Keep the adapted sleep time and frame drop across stop and start, so a new loop thread
	 * carries on where the last one left off; -1 means no loop has finished yet.
	 */
	private static int resumeframeDrop = -1;

	public final void run () {
		long sleepTime;
		int frameDrop;

		// Values for FPS calulation
		long localTicks = 0;
		long lastFpsTime = 0;
		int cycles = 0;

		if (resumesleepTime == -1) {
			// Initial sleep time and frame drop
			sleepTime = 20;
			frameDrop = 6;
		}
		else {
			// Resume from a previous pause
			sleepTime = resumesleepTime;
			frameDrop = resumeframeDrop;
		}

		do {
			canvas.tick ();

			// frameDrop starts at 6, so every frame is painted until the fight-screen rule below
			// lowers it.
			if (frameDrop >= 6) {
				// repaint always
				canvas.repaint ();
				canvas.serviceRepaints ();
			}
			else {
				// skip the repaint on every frameDrop'th frame
				if (localTicks % frameDrop > 0) {
					// Skips frames where localTicks is a multiple of frameDrop: with frameDrop 4,
					// ticks 0, 4 and 8 are not painted, so three of every four frames are.
					canvas.repaint ();
					canvas.serviceRepaints ();
				}
			}

			try {
				Thread.sleep (sleepTime);
			} catch (Exception e) {}

			// Calculate frame rate
			cycles++;
			// Measures over half-second windows, so the count is doubled to get frames per second.
			// The first pass runs at once, since lastFpsTime starts at 0; with one cycle counted,
			// it gives 2 fps and takes sleepTime from 20 to 19.
			if (lastFpsTime + 500 < System.currentTimeMillis ()) {
				lastFpsTime = System.currentTimeMillis ();

				// frames per second
				cycles = (cycles * 2);

				// Adjust frame drop and sleep time depending on frame rate

				if (cycles <= 30) {
					// At 30 fps or less the sleep shrinks by 1 ms per window; above that it grows
					// by 4 ms. So 45 cycles in a window (90 fps) takes a 20 ms sleep to 24, and
					// both results are clamped to 0 to MILLIS_PER_TICK.
					sleepTime--;
				} else {
					sleepTime = sleepTime + 4;
				}

				if (sleepTime < 0) {
					sleepTime = 0;
				}
				if (sleepTime > MILLIS_PER_TICK) {
					sleepTime = MILLIS_PER_TICK;
				}
				// Repaint skipping only grows on the fight screen once sleeping is already down to
				// zero. frameDrop never goes below 2, where every other frame is painted.
				if (sleepTime == 0 && frameDrop > 2 && canvas.getScreen() == fightScreen) {
					frameDrop--;
				}

				cycles = 0;
			}

			localTicks++;
			tick ++;
		} while (active && thread == Thread.currentThread ());

		// Save current sleepTime and frameDrop to be able to resume later
		resumesleepTime = sleepTime;
		resumeframeDrop = frameDrop;

		// Clears thread only if no newer loop has replaced it, so a thread started by startThread
		// in the meantime stays recorded.
		synchronized (this) {
			if (thread == Thread.currentThread ()) {
				thread = null;
			}
		}
	}

	//****************************************
	//********************  SOUND ******************************
	//****************************************
	public static synchronized void handleSoundPause () {
		if (sound != null && sound.isMusicPlaying()) {
			sound.stop();
		}
	}

	public static synchronized void handleSoundResume () {
		// Music is stopped first, then restarted only when volume is nonzero: track 16 on the
		// fight screen, 17 in menu state 0, and 18 in other menu states or on any other screen.
		sound.stop();
		if (DataStore.opt_soundVolume != 0) {
			if (Gladiator2D.getInstance().getScreen() == Gladiator2D.fightScreen) {
				sound.playMusic(16);
			}
			else if (Gladiator2D.getInstance ().getScreen() == Gladiator2D.mainMenu) {
				switch (mainMenu.state) {
					case 0: {
						sound.playMusic(17);
					} break;
					default: {
						sound.playMusic(18);
					} break;
				}
			}
			else {
				sound.playMusic(18);
			}
		}
	}

	//****************************************
	//********************  THREAD FUNCTIONS ******************************
	//****************************************

	public final synchronized void stopThread () {
		// Only clears the flag; the loop exits after finishing its current tick and sleep.
		active = false;
	}

	public final synchronized void startThread () {
		// Cleared just before the check, so every call creates and starts a new loop thread;
		// any previous loop sees it is no longer the current thread and exits.
		thread = null;
		if (thread == null) {
			active = true;
			thread = new Thread (this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start ();
		}
	}

	//****************************************
	//********************  CLOSE GAME ******************************
	//****************************************
	public final void close () {
		// An ongoing fight, or the menu in state 3, saves its resume data before DataStore.save
		// writes settings and records.
		if (canvas.getScreen() == fightScreen) {
			fightScreen.arena.saveGame();
		}
		else if (canvas.getScreen () == mainMenu && mainMenu.state == 3) {
			mainMenu.saveGameDuringVersusScreen ();
		}

		DataStore.save ();

		active = false;
		WatchDog.stopThread();
		long startTime = System.currentTimeMillis ();
		// wait up to 1.5 s for the game loop to finish
		while (startTime + 1500 > System.currentTimeMillis () && thread != null) {
			// run nulls thread on exit, which ends this poll early.
			try {
				Thread.sleep (10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		if (sound != null && sound.isMusicPlaying()) {
			sound.stop ();
		}

		midlet.notifyDestroyed ();		
	}

}
