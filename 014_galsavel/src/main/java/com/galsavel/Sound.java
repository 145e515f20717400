/*
 * Plays game sounds through the Mobile Media API, holding one Player at a time. playSound checks
 * that sound is on and looks at the sound's type, then either plays a tone or loads and starts a
 * new Player after stopping the old one. Turning sound off stops playback, and vibration needs a
 * MIDlet registered through setMidlet first.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Sound {

	/**
	 * Matches extensions by type index; for example, type 2 gives audio/mpeg and ".mp3".
	 */
	private static final String[] mimeTypes = { "audio/midi", "audio/x-wav",
			"audio/mpeg", "audio/amr" };
	private static final String[] extensions = { ".mid", ".wav", ".mp3",
			".amr" };
	private static MIDlet midlet = null;
	/**
	 * The Player most recently started, replaced on each startSound.
	 */
	private static Player player;

	private static boolean soundEnabled = false;
	private static boolean vibrateEnabled = false;

	/**
	 * Id of the sound playing, or -1 when none is.
	 */
	public static int currentSound = -1;

	public static final void setMidlet(MIDlet midlet) {
		Sound.midlet = midlet;
	}

	public static final void vibrate(int millis) {
		try {
			// Does nothing when vibration is off or no MIDlet is set, and swallows any exception
			// from the device.
			if (vibrateEnabled && midlet != null) {
				Display.getDisplay(midlet).vibrate(millis);
				System.out.println(" V I B R R R R R . . .");
			}
		} catch (Exception e) {
		}
	}

	public static final void setSoundEnabled(boolean enabled) {
		System.out
				.println(new StringBuffer()
				.append(" Enable Sounds to ")
				.append(enabled).toString());

		soundEnabled = enabled;
		if (!soundEnabled) {
			stopAll();
		}
	}

	public static final void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	public static final Player loadSound(int id) {
		// A negative id returns null. Otherwise the stream is read from "/Res/" plus the file
		// name, which already ends in its extension. The Player is realized and prefetched before
		// being returned, so start only has to begin playback.
		if (id < 0) {
			return null;
		}

		Object parent = null;
		Player player = null;
		InputStream stream = null;

		try {
			System.out.println(new StringBuffer().append(" Load Sound ")
					.append(Layout.soundFiles[id])
					.append(extensions[Layout.soundTypes[id]]).append(", ")
					.append(mimeTypes[Layout.soundTypes[id]]).toString());

			parent = new Object();

			stream = parent.getClass().getResourceAsStream("/Res/" + Layout.soundFiles[id]);
			player = Manager.createPlayer(stream, mimeTypes[Layout.soundTypes[id]]);

			player.realize();
			player.prefetch();
			return player;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" >>> SoundMgr.load(")
					.append(id).append(") E:").append(e).toString());

			// On failure the Player is closed if one was made; otherwise the stream is closed, so
			// the resource is not left open.
			if (player != null) {
				player.close();
			} else if (stream != null) {
				try {
					stream.close();
				} catch (Exception e2) {
				}
			}
			return null;
		}
	}

	public static final void playSound(int id) {
		if (id < 0) {
			return;
		}
		if (!soundEnabled) {
			return;

		}

		System.out.println(new StringBuffer()
				.append(" PLAY ID = ")
				.append(id)
				.append(" sound = ")
				.append(player)
				.append("; actual = ")
				.append(currentSound).toString());

		System.out.println("PLAY play");

		// Type 5 is silent, type 4 plays a short tone, and every other type plays its file.
		if (Layout.soundTypes[id] == 5) {
			return;
		}

		if (Layout.soundTypes[id] == 4) {
			playTone();
		} else {
			startSound(id);
		}
	}

	private static void playTone() {
		try {
			System.out.println(" -- puk --");
			stop();
			// Manager.playTone takes note 63, a duration of 33 ms and volume 100.
			Manager.playTone(63, 33, 100);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" >>> playpuk E: ")
					.append(e).toString());
		}
	}

	private static void startSound(int id) {
		System.out.println(new StringBuffer().append("play before stop")
				.append(id).toString());

		// The previous sound is stopped first so that only one Player is held.
		stop();
		player = loadSound(id);
		if (player == null) {
			return;
		}
		// If start fails, the Player is closed and the state reset to no sound, so the next stop
		// returns early.
		try {
			currentSound = id;
			player.start();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" >>> Sound play E: ")
					.append(e).toString());
			player.close();
			player = null;
			currentSound = -1;
		}
	}

	public static final void stopAll() {
		stop();
	}

	public static final void stop() {
		// Returns at once when nothing is loaded. Each Player call has its own try, so a failing
		// step does not skip the later ones.
		if ((currentSound == -1) && (player == null)) {
			return;
		}
		System.out.println(new StringBuffer()
				.append(" Stop sounds, actual = ")
				.append(currentSound).toString());
		try {
			player.stop();
		} catch (Exception e) {
		}
		try {
			player.deallocate();
		} catch (Exception e) {
		}
		try {
			player.close();
		} catch (Exception e) {
		}
		currentSound = -1;
	}
}
