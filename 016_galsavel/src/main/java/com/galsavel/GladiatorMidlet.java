/*
 * Passes MIDlet lifecycle calls to the one Gladiator2D instance: pause stops music and the loop
 * and pauses a running fight, start resumes both, and destroy closes the game.
 */
package com.galsavel;

import javax.microedition.midlet.MIDlet;

public class GladiatorMidlet extends MIDlet {
	private Gladiator2D glad;

	private boolean paused;
	public static GladiatorMidlet instance;

	public GladiatorMidlet () {
		instance = this;
		paused = false;
		glad = Gladiator2D.getInstance(this);
	}


	public void destroyApp (boolean sure) {
		glad.close();
	}

	public synchronized void pauseApp () {
		if (!paused) {
			paused = true;
			Gladiator2D.handleSoundPause ();
			glad.stopThread();
			if (glad.getScreen () == Gladiator2D.fightScreen && Gladiator2D.fightScreen.arena.status != Arena.STATE_PAUSE) {
				Gladiator2D.fightScreen.arena.setState(Arena.STATE_PAUSE);
			}
		}
	}

	public synchronized void startApp () {
		// Acts only after pauseApp; the initial start finds paused false, since the constructor
		// already started the loop.
		if (paused) {
			if (paused) {
				Gladiator2D.handleSoundResume ();
			}
			paused = false;
			glad.startThread ();
		}
	}
}
