/*
 * Builds one media player per entry of ScreenLayout.SOUND_FILES at init and plays them one at a
 * time. Entries whose code in SOUND_CHANNELS is -1 get no player. playSound stops the current
 * sound, then under the shared lock walks the chosen player to the prefetched state, rewinds it
 * and starts it. stopSound clears currentPlayer under the same lock. musicEnabled gates playback,
 * while soundEnabled only gates vibration. init must run before playSound, because the players
 * array holds only nulls until then.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundManager {
	/**
	 * Indexed by the values in ScreenLayout.SOUND_CHANNELS.
	 */
	private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav", "audio/mp3", "audio/amr"};
	private static MIDlet midlet = null;
	private static boolean soundEnabled = true;
	private static boolean musicEnabled = false;
	private static Player currentPlayer = null;
	private static Player[] players;
	private static Object lock;

	public static final void init(MIDlet midletInstance) {
		midlet = midletInstance;
		int length = ScreenLayout.SOUND_FILES.length;

		for(int i = 0; i < length; ++i) {
			players[i] = createPlayer(i);
		}

	}

	/**
	 * Returns null for code -1 or when opening or creating the player fails. A failed realize is
	 * ignored, so an unrealized player can still be returned and playSound realizes it later.
	 */
	private static Player createPlayer(int soundIndex) {
		if(ScreenLayout.SOUND_CHANNELS[soundIndex] == -1) {
			return null;
		} else {
			Player player = null;
			InputStream is = null;

			try {
				is = (new Object()).getClass().getResourceAsStream("/Res/" + ScreenLayout.SOUND_FILES[soundIndex]);
				player = Manager.createPlayer(is, MIME_TYPES[ScreenLayout.SOUND_CHANNELS[soundIndex]]);

				try {
					player.realize();
				} catch (Exception ignored) {
				}
			} catch (Exception e) {
				player = null;
				if(is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}
			}

			return player;
		}
	}

	public static final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static final void vibrate2(int duration) {
		try {
			// Vibration follows the soundEnabled flag and does nothing before init has stored the
			// MIDlet.
			if (soundEnabled && midlet != null)
				Display.getDisplay(midlet).vibrate(duration);
		} catch (Exception ignored) {}
	}

	public static final void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		// Turning music off also cuts off a sound that is already playing.
		if(!musicEnabled) {
			stopSound();
		}

	}

	public static final void playSound(int soundIndex) {
		if(musicEnabled && ScreenLayout.SOUND_CHANNELS[soundIndex] != -1) {
			// Only one sound plays at a time, so the previous one is stopped before the new one is
			// chosen.
			stopSound();
			synchronized(lock) {
				try {
					currentPlayer = players[soundIndex];

					try {
						// 100 and 200 are the MMAPI states Player.UNREALIZED and Player.REALIZED,
						// so a player is realized and then prefetched as needed.
						if(currentPlayer.getState() == 100) {
							currentPlayer.realize();
						}
					} catch (Exception ignored) {
					}

					try {
						if(currentPlayer.getState() == 200) {
							currentPlayer.prefetch();
						}
					} catch (Exception ignored) {
					}

					try {
						// MMAPI clips a negative media time to zero, so this rewinds the sound to
						// its start.
						currentPlayer.setMediaTime(-1L);
					} catch (Exception ignored) {
					}

					try {
						currentPlayer.start();
					} catch (Exception e) {
						// the player is broken, so build a fresh one for next time
						try {
							currentPlayer.close();
						} catch (Exception ignored) {
						}
						// A null slot from a failed createPlayer also reaches this handler,
						// because start throws, so that slot is rebuilt on each attempt.
						players[soundIndex] = createPlayer(soundIndex);
						currentPlayer = null;
					}
				} catch (Throwable t) {
					currentPlayer = null;
				}

			}
		}
	}

	/**
	 * Stop failures are ignored and currentPlayer is always cleared, so with nothing playing this
	 * only resets the field.
	 */
	public static final void stopSound() {
		synchronized(lock) {
			if(currentPlayer != null) {
				try {
					currentPlayer.stop();
				} catch (Exception ignored) {}
			}

			currentPlayer = null;
		}
	}
	static {
		// The players array is sized to match SOUND_FILES, one slot per sound index.
		players = new Player[ScreenLayout.SOUND_FILES.length];
		lock = new Object();
	}
}
