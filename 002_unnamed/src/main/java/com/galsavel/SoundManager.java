/*
 * Plays AMR sound effects and MIDI music through the Mobile Media API. The constructor prefetches
 * one Player per effect from the first sixteen resourcePaths entries, while the last four are MIDI
 * tracks that playMusic opens on demand. playSound keeps one current effect and uses soundPriority
 * to decide whether a new request interrupts it or is dropped. Only the music player has this
 * instance as listener; playerUpdate starts it again at end of media, so a track repeats until
 * stopMusic removes the listener and closes it.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {

	public static final int[] volumeSteps = new int[]{
		0, 
		100
	};
	private Player musicPlayer;

	private Player[] soundPlayers;

	/**
	 * Set when the open music player reports deviceUnavailable and cleared on the next
	 * deviceAvailable event.
	 */
	private boolean deviceUnavailable = false;

	private int currentMusic;
	/**
	 * Indices 0 to 15 are effects, matched one to one with soundPlayers; 16 to 19 are music
	 * tracks, which playSound rejects because they are not below soundPlayers.length.
	 */
	private static final String[] resourcePaths = new String[]{
			"/block04.amr",	
			"/cut04.amr", 
			"/cut09.amr", 
			"/kleng03.amr", 
			"/special03.amr", 
			"/kling19.amr", 
			"/kling20.amr", 
			"/kling23.amr", 
			"/klong01.amr", 
			"/klong02.amr", 
			"/punch07.amr",	
			"/punch03.amr",	
			"/swosh01.amr", 
			"/swosh02.amr", 
			"/crowdya14.amr",
			"/criticalhit.amr",
			"/music/gl_justdark.mid",
			"/music/gl_theme.mid",
			"/music/gl_justdrums.mid",
			"/music/gl_finalvictory.mid"
	};
					
	private int currentSound = 0;

	public SoundManager() {
		soundPlayers = new Player[16];

        int i;
            for (i = 0; i < soundPlayers.length; i++) {
				// Each slot loads in its own try, so a missing or unreadable resource leaves only
				// that slot null, which playSound then skips.
				try {
					InputStream in = this.getClass().getResourceAsStream(
							resourcePaths[i]);
					soundPlayers[i] = Manager.createPlayer(in, "audio/amr");
					soundPlayers[i].setLoopCount(1);
					soundPlayers[i].prefetch();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Sound(): (" + i + ") " + e.toString());
				}
		} 
	}
	public final int getCurrentMusic() {
		return currentMusic;
	}

	public final void playMusic(int index) {
		// One track at a time: while the player is STARTED the request is ignored, so switching
		// tracks needs stopMusic first.
		if (!isMusicPlaying()){
			try {
				System.out.println("trying to play " + index);
				InputStream in = this.getClass().getResourceAsStream(
						resourcePaths[index]);
				currentMusic = index;
				// A finished or stopped player is still open here; its listener is removed before
				// closing so it sends nothing more to playerUpdate.
				if (musicPlayer != null) {
					musicPlayer.removePlayerListener(this);
					musicPlayer.close();
					musicPlayer = null;
				}
				musicPlayer = Manager.createPlayer(in, "audio/midi");
				// The listener must be attached before start so endOfMedia reaches playerUpdate.
				musicPlayer.addPlayerListener(this);
				musicPlayer.setLoopCount(1);
				musicPlayer.realize();
				musicPlayer.prefetch();
				musicPlayer.start();

			} catch (Exception e) {
				// A failure leaves musicPlayer null, so isMusicPlaying reports false and a later
				// call can retry.
				System.out.println("Music(): (" + index + ") " + e.toString());
				if (musicPlayer != null) {
					musicPlayer.deallocate();
					musicPlayer.close();
					
				}
				musicPlayer = null;
				e.printStackTrace();
			}
		}else 
			System.out.println("music is already playing");	
	}

	/**
	 * An exception from getState counts as not playing.
	 */
	public final boolean isMusicPlaying() {
		try {
			if (musicPlayer == null)
				return false;
			else if (musicPlayer.getState() != Player.STARTED)
				return false;
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public final void stopMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.removePlayerListener(this);
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
				System.gc();
			}
			
			// Once closed, this slot holds a closed player; the next playSound of that index fails
			// on start and its catch block rebuilds the player from the resource.
			if (soundPlayers != null && (soundPlayers[currentSound]) != null) {
					if (soundPlayers[currentSound].getState() == Player.STARTED) {
						soundPlayers[currentSound].stop();
						soundPlayers[currentSound].deallocate();
						soundPlayers[currentSound].close();
					}
			}
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
			musicPlayer = null;
		}
		System.out.println("Music stopped");
	}

	/**
	 * While 14 plays, a request for 10 or 15 is dropped (1 >= 0, 1 >= 1), but a request for 4
	 * stops and rewinds 14 and starts 4. While 4 plays, any request that reaches the priority
	 * check stops and rewinds 4 and then plays.
	 */
	public final void playSound(int index) {
		boolean isPlaying = true;
		try {
			//skip if index is out of range
			if (index >= soundPlayers.length)
				return;

			if (!(soundPlayers[index] != null)) 
				return;
			else if (App.soundEnabled == 0) 
				return;
			
			//if something else is playing
			if (soundPlayers[currentSound] != null && soundPlayers[currentSound].getState() == Player.STARTED) {
					// if the new sound does not have a higher priority,
					//we wont play it
					boolean samePriority = (soundPriority(currentSound) >= soundPriority(index));
                    if (samePriority) {
                        //except sound 4, which is restarted
                        if (currentSound == 4) {
							soundPlayers[currentSound].stop();
							soundPlayers[currentSound]
									.setMediaTime(0L);
                        } else 
                            isPlaying = false;
                    } else {
                        //we stop the previous sound so the new one can be played
						soundPlayers[currentSound].stop();
						soundPlayers[currentSound].setMediaTime(0L);
                    }
			}
			if (isPlaying) {
				// currentSound is set before start so that, if start throws, the catch block
				// rebuilds the newly requested effect.
				currentSound = index;
				soundPlayers[currentSound].start();
				System.out.println("playing sound");
			}
		} catch (Exception e) {
			// The failed player is deallocated and closed, then recreated from its resource,
			// prefetched and started once more; failures at either stage are only logged.
			if (isPlaying) {
				try {
					System.out.println("playSound1(): (" + currentSound + ") " + e.toString());
					soundPlayers[currentSound].deallocate();
					soundPlayers[currentSound].close();
				} catch (Exception err) {
					System.out.println("playSound2(): (" + currentSound + ") " + err.toString());
				}

				try {
					
					InputStream in = this.getClass()
							.getResourceAsStream(
									resourcePaths[currentSound]);
					soundPlayers[currentSound] = Manager
							.createPlayer(in, "audio/amr");
					soundPlayers[currentSound].setLoopCount(1);
					soundPlayers[currentSound].prefetch();
					soundPlayers[currentSound].start();
				} catch (Exception err) {
					System.out.println("playSound3(): (" + currentSound + ") " + err.toString());

				}

			}
					
		}
		
	}

	public final void playerUpdate(Player player, String event, Object data) {
		if (event.compareTo("endOfMedia") == 0)
			try {
				musicPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
            }

		if (event.compareTo("deviceUnavailable") == 0 && musicPlayer != null
				&& musicPlayer.getState() != Player.CLOSED)
			deviceUnavailable = true;

        if (event.compareTo("deviceAvailable") != 0 || !deviceUnavailable)
            return;
		
			deviceUnavailable = false;
		
		
	}

	/**
	 * Index 4 gives 2, 14 and 15 give 1, every other index 0.
	 */
	private static int soundPriority(int index) {
		switch (index) {
		//high priority sounds
		case 4:
			return 2;
		//medium priority sounds
		case 14:
		case 15:
			return 1;
		}
		return 0;
	}
}
