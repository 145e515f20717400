/*
 * Plays the sounds listed in GameUtil.soundFiles through static MMAPI players, one cached Player
 * per index, with the active one tracked by currentPlayer and currentIndex. createPlayer loads and
 * realizes a player from /Res/; play reuses an idle cached player or rebuilds one that is missing
 * or still started; stop2, closePlayer and closeAll release them. play stops the current player
 * before starting another, and setEnabled(false) stops it and makes play return at once.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{                    
    /**
     * Indexed by GameUtil.soundTypes, so a type of 0 selects MIDI and 1 selects WAV.
     */
    protected static String[] mimeTypes = { "audio/midi", "audio/x-wav" };

    public static int modeSingle = 0;
    public static int modeLoop = 1;
        
    /**
     * One slot per sound file; an entry is null until created, and again after closePlayer or a
     * failed start.
     */
    protected static Player[] players = new Player[ GameUtil.soundFiles.length];    
    protected static Player currentPlayer;

    protected static boolean enabled = true;
   
    public static int currentIndex = -1;
    
    /** 
     * Create all players
     */
    public static void realizeAll()
    {
        for ( int i = 0; i < players.length; i++ )
          createPlayer( i ); 
    }

    /**
     * @param enabled Enabled
     */
    public static void setEnabled( boolean enabled )
    {
        SoundPlayer.enabled = enabled;
        if ( !SoundPlayer.enabled )
            stop2();
    }

    /** 
     * Create new player
     * @param index 
     */
    private static boolean createPlayer( int index )
    {
        try        
        {
            // A failed creation is passed on to the outer catch. If creation or realize fails,
            // currentPlayer is cleared and false is returned.
            InputStream stream = null;
            try
            {
                // The stream is opened from the /Res/ folder of the application's resources.
                stream = new Object().getClass().getResourceAsStream( "/Res/" + GameUtil.soundFiles[ index] );
                currentPlayer = Manager.createPlayer( stream, mimeTypes[ GameUtil.soundTypes[ index]] );
                players[ index] = currentPlayer;
            } catch ( Exception ex ) {
                if ( stream != null )
                    try
                    {
                        stream.close();
                    } catch ( Exception ex2 ) {}
                throw ex;
            }
            
            currentPlayer.realize();
            
            return true;
        }
        catch ( Exception ex )
        {
            currentPlayer = null;
        }

        return false;
    }

    /**
     * Play
     * @param index 
     */
    public static void play( int index )
    {                
        if ( !enabled )
            return;

        // Select old player or create new 
        Player pl = players[ index ];
        
        // A player that is missing or still started is closed and built anew, so the same sound
        // can start again from the beginning.
        if ( pl == null || pl.getState() == Player.STARTED )
        {
            try
            {
                currentPlayer.stop();
            } catch ( Exception ex ) { }
            
            if ( pl != null )
                closePlayer( index );
            
            if ( !createPlayer( index ) )
                return;
        }
        else
        {
            try
            {
                // An idle cached player is reused; it and the previous current player are stopped
                // first, with failures ignored.
                pl.stop();
            } catch ( Exception ex ) { }
            
            try
            {
                currentPlayer.stop();
            } catch ( Exception ex ) { }
            
            currentPlayer = pl;
        }

        try
        {               
            currentIndex = index;
            
            VolumeControl vc = (VolumeControl) currentPlayer.getControl("VolumeControl");                        
            // Sets the volume to 30 on VolumeControl's 0..100 scale when the player offers that
            // control.
            if ( vc != null )
                vc.setLevel( 30 );
            
            currentPlayer.start();
        } catch ( Exception ex )
        {
            // A failed start releases the player and clears its slot, so the next play of this
            // index creates a fresh one.
            try
            {
                currentPlayer.deallocate();
            } catch ( Exception ex2 ) {}
            
            try
            {
                currentPlayer.close();
            } catch ( Exception ex2 ) {}
            
            players[ index ] = null;
            
            currentPlayer = null;
            currentIndex = -1;
        }
    }

    /**
     * Close all players
     */
    public static void closeAll()
    {
        for ( int i = 0; i < players.length; i++ )
          closePlayer( i );        
    }

    /** 
     * Close player by index
     * @param index 
     */
    private static void closePlayer( int index)
    {
        // Each release step has its own try block, so a failure in one still lets the later steps
        // and the slot reset run.
        try     
        {
            players[ index ].stop();
            players[ index ].setMediaTime( 0L );
        }
        catch ( Exception ex )
        {
        }

        try                 
        {
            players[ index ].deallocate();
        } catch ( Exception ex ) {
        }

        try             
        {
            players[ index ].close();
        }
        catch ( Exception ex )
        {
        }
        players[ index ] = null;
                
        if ( currentIndex == index )
        {      
            currentPlayer = null;
            currentIndex = -1;
        }
    }

    /**
     * Stop player
     */
    public static void stop2()
    {
        // Nothing to stop when no sound is current.
        if ( currentIndex == -1 )
            return;
            
        try
        {
            currentPlayer.stop();
            currentPlayer.setMediaTime( 0L );
        } catch ( Exception ex ) {
        }
        
        currentIndex = -1;
        currentPlayer = null;
    }
    
}        

// E.O.F //
