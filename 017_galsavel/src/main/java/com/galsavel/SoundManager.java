/*
 * Plays one sound at a time and vibrates the display, all through static state. setMidlet must be
 * called before vibrate2 does anything. playSound stops any current player, then builds a new one
 * from a resource under /Res/ using the configured file and MIME type. Exceptions from the media
 * API are caught and dropped throughout. Both the method lock and playerLock guard the shared
 * player.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundManager {
	private static final String[] mimeTypes = { "audio/midi", "audio/x-wav", "audio/mp3", "audio/amr" };
	private static boolean vibrateEnabled = true;
	private static MIDlet midlet = null;
	private static volatile boolean soundEnabled = false;
	private static Object playerLock = new Object();
	public static Player player = null;
	
	public static final void setMidlet(MIDlet owner) {
		midlet = owner;
	}
	
	private static Player createPlayer(int index) {
		// A sound type of -1 marks an entry with no player.
		if (Config.soundTypes[index] == -1)
			return null;
		Player created = null;
		InputStream stream = null;
		try {
			Object anchor = new Object();
			// The path is absolute, so the class used only supplies getResourceAsStream.
			stream = anchor.getClass().getResourceAsStream("/Res/" + Config.soundFiles[index]);
			created = Manager.createPlayer(stream, mimeTypes[Config.soundTypes[index]]);
			// Failures of realize or prefetch are ignored, and the player is returned anyway.
			try {
				created.realize();
			}
			catch (Exception e) { }
			try {
				created.prefetch();
			}
			catch (Exception e) { }
			return created;
		}
		catch (Exception e) {
			try {
				if (stream != null)
					stream.close();
			}
			catch (Exception ex) { }
		}
		return null;
	}
	
	public static final void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}
	
	public static final void vibrate2(int duration) {
		try {
			if (vibrateEnabled && midlet != null)
				Display.getDisplay(midlet).vibrate(duration);
		}
		catch (Exception e) { }
	}
	
	public static final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		if (!soundEnabled)
			stopSound();
	}
	
	public static final synchronized void playSound(int index) {
		if (!soundEnabled) return;
		// Stopping first keeps a single player open at once.
		stopSound();
		synchronized (playerLock) {
			player = createPlayer(index);
			if (player == null) return;
			try {
				// Volume is set both before and after start, and either failure is ignored.
				try {
					((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel((int) 100);
				}
				catch (Exception e) { }
				// If start throws, the player is closed and cleared so stopSound finds nothing
				// stale.
				player.start();
				try {
					((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel((int) 100);
				}
				catch (Exception e) { }
			}
			catch (Exception e) {
				try { player.close(); } catch(Exception ex) { }
				player = null;
			}
		}
	}
	
	public static final synchronized void stopSound() {
		synchronized (playerLock) {
			if (player != null) {
				try { player.stop(); } catch(Exception e) { }
				try { player.close(); } catch(Exception e) { }
			}
			player = null;
		}
	}
}
