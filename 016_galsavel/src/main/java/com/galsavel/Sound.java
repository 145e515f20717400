package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Class must implement PlayerListener to listen for device not available error
public class Sound implements PlayerListener
{
    // Available Volume Levels
    public static final int VOL_100 = 1;
    /**
     * VOL_0 and VOL_100 are indexes into volumes, so volumes[VOL_100] is 100 and volumes[VOL_0] is
     * 0.
     */
    public static final int VOL_0 = 0;

    // Values associated with Volume Levels
    public static final int volumes[] = { 0, 100 };

    /**
     * Null whenever no music is loaded; every failure path sets it back to null.
     */
    private Player musicPlayer;

    private int volume;

    private boolean playerWasKilled;    // Flag for when the music player is killed

    private int music_id;               // Last music id passed in, necessary to restart music

    private String SoundName;           // Not used

    private static final String[] filenames =
    {
        "/block04.wav",
        "/cut04.wav",
        "/cut09.wav",
        "/kleng03.wav",
        "/special03.wav",
        "/kling19.wav",
        "/kling20.wav",
        "/kling23.wav",
        "/klong01.wav",
        "/klong02.wav",
        "/punch07.wav",
        "/punch03.wav",
        "/swosh01.wav",
        "/swosh02.wav",
        "/crowdya14.wav",
        "/criticalhit.wav",
        "/music/gl_justdark.mid",
        "/music/gl_theme.mid",
        "/music/gl_justdrums.mid",
        "/music/gl_finalvictory.mid"
    };

    private int currentID;              // Unused

    public static final int HIT_COUNT = 3;

    // Number of blocks
    public static final int BLOCK_COUNT = 5;

    public static final int MISS_COUNT = 3;

    // Indexes into the filenames array
    public static final int BLOCK_01 = 0;
    /**
     * Each index must match its position in filenames; for example MUSIC_MENU (17) selects
     * "/music/gl_theme.mid".
     */
    public static final int CUT_01 = 1;
    public static final int CUT_02 = 2;
    public static final int CHAIN_01 = 3;
    public static final int SPECIAL_01 = 4;
    public static final int KLING_01 = 5;
    public static final int KLING_02 = 6;
    public static final int KLING_03 = 7;
    public static final int KLONG_01 = 8;
    public static final int KLONG_02 = 9;
    public static final int PUNCH_01 = 10;
    public static final int PUNCH_02 = 11;
    public static final int SWOSH_01 = 12;
    public static final int SWOSH_02 = 13;
    public static final int CROWD_01 = 14;
    public static final int CRITICAL_HIT_01 = 15;
    public static final int MUSIC_DRUMS = 16;
    public static final int MUSIC_MENU = 17;
    public static final int MUSIC_CHAR_SELECT = 18;
    public static final int MUSIC_VICTORY = 19;

    public Sound()
    {
        currentID = 0;
        playerWasKilled = false;

        volume = DataStore.opt_soundVolume;
    }

    public int getLastMusic()
    {
        return music_id;
    }

    public void playMusic( int id )
    {
        _playMusic( id, false );
    }
    
    public void playMusicOnce( int id )
    {
        _playMusic( id, true );
    }
    
    /**
     * Returns at once while a player is STARTED, even for a different id, so call stop() first to
     * switch tracks. playOnce is not read here, and the loop count is always 1.
     */
    public void _playMusic( int id, boolean playOnce )
    {
        // if the music is already playing, do nothing
        if( isMusicPlaying() )
        {
            System.out.println("music is already playing");
            return;
        }
        
        try
        {
                System.out.println( "trying to play " + id );
                InputStream is = getClass().getResourceAsStream( filenames[ id ] );   

                // Stored before the player is created, so it holds the requested id even if
                // creation fails.
                music_id = id;

                if( musicPlayer != null )
                {
                    musicPlayer.removePlayerListener( this );
                    musicPlayer.close();
                }
                musicPlayer = Manager.createPlayer( is, "audio/midi" );
                musicPlayer.addPlayerListener( this );

                // Should only need to play it once
                musicPlayer.setLoopCount( 1 );

                musicPlayer.realize();

                // prefetch() only runs if realize() did not already leave the player PREFETCHED.
                if( musicPlayer.getState() != Player.PREFETCHED )
                {
                    musicPlayer.prefetch();
                }

                musicPlayer.start();
                DataStore.r_soundResume = false;
                
                // Release the stream reference
                is = null;
        }
        catch( Exception e )
        {
            System.out.println( "Music(): (" + id + ") " + e.toString() );
            // A failed start flags that music still needs resuming.
            DataStore.r_soundResume = true;
            // Null here if createPlayer threw before assigning.
            if(musicPlayer != null)
            {
                musicPlayer.deallocate();
                musicPlayer.close();
            }
            musicPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     *
     * Tells the application whether or not music is currently playing
     */
    public boolean isMusicPlaying()
    {
        try
        {
                if( musicPlayer == null )
                {
                    return false;
                }

                // Only STARTED counts, so a paused or stopped player reports false.
                if( musicPlayer.getState() != Player.STARTED)
                {
                    return false;
                }

            return true;
        }
        catch(Exception e) { return false; }

    }

    /**
     *
     * Stop and clean up any music
     */
    public void stop()
    {
        // If music is playing, stop and deallocate the player
        try
        {
                if( musicPlayer != null )
                {
                    // Removing the listener before stopping keeps later events from this player
                    // out of playerUpdate.
                    musicPlayer.removePlayerListener( this );
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                    musicPlayer.close();

                    musicPlayer = null;
                    System.gc();
                }

                // Sleeps even when there was no player to stop.
                Thread.sleep(100);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            musicPlayer = null;
        }

        System.out.println( "Music stopped" );
    }

    /**
     * Mutes before stopping. Any exception, including a null player, is ignored.
     */
    public void pause(){
        try{
            try{
                    VolumeControl vc =  (VolumeControl)musicPlayer.getControl("VolumeControl");
                    vc.setMute(true);
            } catch (Exception e) {
            }

            musicPlayer.stop();
        } catch (Exception e) {
        }
    }

    public void resume()
    {
        try{
            // Music is restarted only when the volume option is not VOL_0. On success the resume
            // flag is cleared either way.
            if (DataStore.opt_soundVolume != VOL_0 )
            {
                try{
                VolumeControl vc =  (VolumeControl)musicPlayer.getControl("VolumeControl");
                vc.setMute(false);
                AlertType.ERROR.playSound(Gladiator2D.display);
                } catch (Exception e) {
                }
                
                musicPlayer.start();
            }
            
            DataStore.r_soundResume = false;
        }
        catch (Exception e)
        {
            DataStore.r_soundResume = true;
            if( musicPlayer != null )
            {
                musicPlayer.deallocate();
                musicPlayer.close();
            }
            musicPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     *
     * Set the volume of the player
     */
    public void setVolume( int vol )
    {
        volume = vol;
    }

    /**
     *
     * Sound effects are not played
     */
    public void playSound( int id )
    {
    }

    /**
     *
     * Listener to listen for media errors
     */
    public void playerUpdate(Player player, String event, Object eventData)
    {


        // Restarts the current musicPlayer, not the event's player, so with a loop count of 1 a
        // track still repeats until stop().
        if( event.compareTo(PlayerListener.END_OF_MEDIA) == 0)
        {
            try {
            musicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if we have received the device unavailable event
        if( event.compareTo( PlayerListener.DEVICE_UNAVAILABLE ) == 0 )
        {
            // if the music player is still open when the device became
            // unavailable then we will set a flag indicating as such
            if( musicPlayer != null && musicPlayer.getState() != Player.CLOSED )
            {
                // Flagged only if the player was still open when the device was lost.
                playerWasKilled = true;
            }
        }

        // if we have received the device available message AND we killed the
        // music player at some time then we must restart music
        if( event.compareTo( PlayerListener.DEVICE_AVAILABLE ) == 0 && playerWasKilled )
        {
            // reset the music player killed flag
            playerWasKilled = false;
            // Music is not restarted here; the flag is left for the resume handling.
            DataStore.r_soundResume = true;
        }
    }

    /**
     * SPECIAL_01 gives 2, CROWD_01 and CRITICAL_HIT_01 give 1, every other id gives 0.
     */
    private int getPriority( int id )
    {
        switch( id )
        {
            case SPECIAL_01:
                return 2;

            case CROWD_01:
            case CRITICAL_HIT_01:
                return 1;
        }

        return 0;
    }
}
