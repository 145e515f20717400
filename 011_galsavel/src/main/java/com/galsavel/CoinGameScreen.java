/*
 * Runs the pre-match setup screen as a small state machine: a menu of two options, picking two of
 * nine slots, calling a coin toss, an animated flip, the result, and then a choice made by
 * whichever side won the toss. setState does each state's setup, onKey moves between states on key
 * codes, update advances the timed steps (coin frame stepping, end of the flip, result delay), and
 * paint draws what the current state needs from the shared fields. The chosen slots, option
 * indexes and final choice are written into OptionsMenu.ready and OptionsMenu.settings in
 * STATE_START, after which leaveScreen hands control back through OptionsMenu.onKey.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoinGameScreen extends BaseScreen
{     
    //******** Constants
    // game states
    private final static int STATE_MENU = 0;
    private final static int STATE_TEAMS = 1;
    private final static int STATE_COIN = 2;
    private final static int STATE_FLIP = 3;    
    private final static int STATE_RESULT = 4;    
    private final static int STATE_PLAYER_PICKS = 5;
    private final static int STATE_CPU_PICKS = 6;
    private final static int STATE_START = 7;
    
    /**
     * Drawn centred at y 72 and 162 at the end of every paint; states set them, and paint itself
     * sets bottomText in the flip and pick states.
     */
    private String topText = " ";
    private String bottomText = " ";
    
    /**
     * Current STATE_ value; setState holds it at -1 during setup, a value no switch in this class
     * handles.
     */
    private int state;
    /**
     * Time the slot sprites were set up in STATE_TEAMS, passed to their draw calls as the
     * animation start.
     */
    private long frameTime = 0;
    private Image buttonImage, buttonAltImage;
    private ImageUtil coinSprite;

    /**
     * Coin frame that STATE_COIN should settle on; update steps frameIndex toward it one frame per
     * call, wrapping at the frame count.
     */
    private int targetFrame;
    private int frameIndex;
    
    /**
     * First slot chosen, -1 until picked; it becomes the batting side's team id in STATE_START.
     */
    private int pickedSlot = -1;
    /**
     * Second slot chosen, set only on the second confirm in STATE_TEAMS; a value of 0 or more
     * tells setState(STATE_TEAMS) that the player came back from the coin step.
     */
    private int secondSlot = -1;
    
    /**
     * Coin side the player called, 0 or 1, copied from selection just before the flip is decided.
     */
    private int pickedChoice = 0;
    private boolean playerWon = false;
    /**
     * Frame the coin rests on after the flip, 0 or 6, chosen so that it shows the called side on a
     * win and the other side on a loss.
     */
    private int flipFrames = 0;
    /**
     * Start of the flip, against which resultDelay is measured; STATE_COIN also resets it on each
     * toggle.
     */
    private long stateStartTime = 0;
	
    /**
     * Start of the current loop of the flip animation; paint moves it forward by whole sprite
     * durations.
     */
    private long animStartTime;
	
    /**
     * How long the flip animation runs before update switches to STATE_RESULT, in milliseconds.
     */
    private int resultDelay;
    private long resultStartTime;

    /**
     * Choice passed to OptionsMenu.ready.setSelected in STATE_START, set by the player's toggles
     * or by the CPU's random pick.
     */
    private int lastChoice = 0;
    private ImageUtil slotSprites[] ;	
    /**
     * Cursor index reused by every state: slot 0..8 in STATE_TEAMS, side or choice 0/1 elsewhere;
     * setState resets it to 0 before any state-specific value.
     */
    private int selection = 0;
    
    /**
     * Both indexes cycle through 0..2 in the menu, start from OptionsMenu.settings[4] and [3] and
     * are written back there in STATE_START; coinIndex picks the GameUtil.oversOptions entry.
     */
    private int speedIndex = 0;
    private int coinIndex = 0;
    
    /**
     * One wrapped Vector of strings per menu option, rebuilt by buildMenu whenever an option
     * changes.
     */
    private Vector[] menuLines;
    private String[] slotLabels;
    
    /**
     * Whether paint draws OptionsMenu.hintImage; the flip and CPU pick states turn it off, the
     * player pick state back on.
     */
    private boolean showHint = true;
    Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    
    public CoinGameScreen(App parent)
    {
        super( parent );
        
        buttonImage = ImageUtil.loadImage("bt");
        buttonAltImage = ImageUtil.loadImage("bl");
        stateStartTime = 0;
        selection = 0;
        
        // Nine labels, one per slot, indexed by the same 0..8 value that names the slot's image in
        // createSlot.
        slotLabels = new String[] 
        { 
            GameText.texts[68],
            GameText.texts[69],
            GameText.texts[70],
            GameText.texts[71],
            GameText.texts[72],
            GameText.texts[73],
            GameText.texts[74],
            GameText.texts[75],
            GameText.texts[76]
        };
               
        speedIndex = OptionsMenu.settings[4];
        coinIndex = OptionsMenu.settings[3];
        
        // The menu text prints the current option values, so it is built only after both indexes
        // are loaded.
        buildMenu();
        
        setState(STATE_MENU);
    }
        
    /**
     * Change state
     * @param state
     */
    private void setState( int state )
    {
        selection = 0;
        
        // Parks state at -1 while setup runs, so paint, onKey and update match no case until the
        // new state is stored at the end.
        this.state = -1;
        switch (state)
        {
            case STATE_MENU:
                OptionsMenu.canvas.setMessages( GameText.texts[29], GameText.texts[27] );
                break;

            case STATE_TEAMS:
                coinSprite = null;
                topText = " ";
                bottomText = " ";
                frameTime = System.currentTimeMillis();
                
                // Two rows: row 0 for the first pick, row 1 for the second.
                slotSprites = new ImageUtil[ 2 ];
                
                selection = 0;
                // Back from the coin step with both picks set: createSlot loads the image for the
                // current selection, so selection is pointed at pickedSlot to rebuild row 0, then
                // at secondSlot so refreshSlots rebuilds row 1 from it.
                if ( secondSlot >= 0 )
                {
                    selection = pickedSlot;
                    createSlot( 0);
                    selection = secondSlot;
                }                
                else if ( pickedSlot >= 0)
                {
                    // A first pick without a second is undone and the cursor returns to that slot.
                    selection = pickedSlot;
                    
                    pickedSlot = -1;
                    secondSlot = -1;
                }
                
                // Builds row 1 if a first pick exists, else row 0, from the current selection.
                refreshSlots();
                                
                OptionsMenu.canvas.setMessages( GameText.texts[29], GameText.texts[27] );
                break;
   
            case STATE_COIN:
                // Drops the slot sprites; a return to STATE_TEAMS rebuilds them.
                slotSprites = null;
                
                frameIndex = 0;
                targetFrame = 0;
                selection = 0;
                
                // STATE_FLIP, STATE_RESULT and paint all use the coin sprite made here, so the
                // flip can only follow this state.
                createCoin();
                
                topText = GameText.texts[49];
                bottomText = GameText.texts[51];
                
                OptionsMenu.canvas.setMessages( GameText.texts[29], GameText.texts[27] );
                break;
        
            case STATE_FLIP:
                // The toss is won when the random value equals the called side.
                playerWon = GameUtil.random( 0, 2) == pickedChoice;

                stateStartTime = System.currentTimeMillis();
                animStartTime = stateStartTime;
                
                if ( playerWon )
                {
                    // Example: calling side 1 and winning rests the coin on frame 6; calling side
                    // 1 and losing gives 6*|1-1| = 0.
                    flipFrames = 6*pickedChoice;
                    
                    // With the 1200 ms duration set in createCoin, a win spins for 3 durations,
                    // 3600 ms, and a loss for 2.5 durations, 3000 ms.
                    resultDelay = 3*coinSprite.duration;
                }
                else
                {
                    flipFrames = 6*Math.abs(pickedChoice - 1);
                    
                    resultDelay = 2*coinSprite.duration + coinSprite.duration/2;
                }
                OptionsMenu.canvas.setMessages( null, null );
                    
                break;
   
            case STATE_RESULT:
                // Timestamp that update compares against a fixed 3000 ms before moving on to a
                // pick state.
                resultStartTime = System.currentTimeMillis();
                
                if ( playerWon )
                     topText = GameText.texts[46];
                else topText = GameText.texts[47];
                                
                OptionsMenu.canvas.setMessages( null, null );
                
                break;
                
            case STATE_PLAYER_PICKS:
                showHint = true;
                
                topText = GameText.texts[85];
                OptionsMenu.canvas.setMessages( GameText.texts[29], GameText.texts[27] );
                break;
                
            case STATE_CPU_PICKS:
                showHint = false;
                topText = GameText.texts[53];
                // The CPU's pick is random and stored straight into lastChoice; onKey offers only
                // confirm or leave in this state.
                lastChoice = selection = GameUtil.random( 0, 2);
                
                OptionsMenu.canvas.setMessages( GameText.texts[29], GameText.texts[27] );
                break;        
                                        
            case STATE_START:
                OptionsMenu.canvas.setMessages( null, null );
                // The ready fields below are filled in only after resetMatch has run.
                OptionsMenu.resetMatch();
                
                OptionsMenu.ready.setSelected( lastChoice);
                OptionsMenu.ready.innings = 0;
                // battingSide and fieldingSide are always opposite, 0/1 or 1/0, depending on
                // isCurrentInnings after the choice is applied.
                OptionsMenu.ready.battingSide = OptionsMenu.ready.isCurrentInnings() ? 0 : 1;
                OptionsMenu.ready.fieldingSide = OptionsMenu.ready.isCurrentInnings() ? 1 : 0;
                // The first pick goes to the batting side and the second to the fielding side.
                OptionsMenu.ready.teamIds[ OptionsMenu.ready.battingSide] = pickedSlot;
                OptionsMenu.ready.teamIds[ OptionsMenu.ready.fieldingSide] = secondSlot;

                OptionsMenu.ready.maxOvers = GameUtil.oversOptions[coinIndex];
                OptionsMenu.ready.setMark(speedIndex);
                
                // Stores the option indexes so the next visit starts from them.
                OptionsMenu.settings[ 4] = speedIndex;
                OptionsMenu.settings[ 3] = coinIndex;
                

                // Leaves with code 3, while the back keys elsewhere leave with code 2.
                leaveScreen( 3 );              
                break;

        }
        
        new StringBuffer().append( "stateSeted:" ).append( state ).toString();
        this.state = state;
    }

    private void buildMenu() 
    {
        menuLines = new Vector[2];
        for ( int i = 0; i < menuLines.length; i++ )
        {
            String line = "";
            switch ( i + 3 )
            {
                case 3:
                    line = GameText.texts[23] + " " + GameUtil.oversOptions[ coinIndex] ;
                    break;
                        
                case 4:
                    line = GameText.texts[24] + " ";
                    switch ( speedIndex )
                    {
                        case 0:
                            line += GameText.texts[16];
                            break;
                            
                        case 1:
                            line += GameText.texts[17];
                            break;
                            
                        case 2:
                            line += GameText.texts[18];
                            break;
                    }
                    break;
            }
            
            menuLines[i] = wrapText( line, font, 166 );
        }
    }
    
    /**
     * Draws the shared background and intro frame, then the state's own content, then topText,
     * bottomText and, when showHint is set, the hint image on top for every state.
     */
    public final void paint( Graphics g )
    {        
        drawBackground( g, false );

        drawIntroFrame( g, OptionsMenu.introImage, null, OptionsMenu.applyPending[ OptionsMenu.applyPending.length-1], 0 );
            
        g.setFont( font );
    
        switch ( state )
        {
            case STATE_MENU:
                // The menu starts one medium-font line plus 4 px below y 62, under a heading drawn
                // in the body font.
                int y = 62 + (font.getHeight() + 4 );
                
                g.setFont( getBodyFont() );
                drawHighlightText( g, GameText.texts[6], false, 88, y, Graphics.HCENTER + Graphics.TOP, 0xF4BD46, 0x0 );
                y += getBodyFont().getHeight()+4;

                g.setFont(font);
                
                for ( int i = 0; i < menuLines.length; i++ )
                {
                    for ( int j = 0; j < menuLines[i].size(); j++ )
                    {
                        // The wrapped lines of option i are highlighted when the inherited
                        // selected index equals i.
                        drawText( g, (String) menuLines[ i].elementAt( j), selected == i, 88, y, Graphics.HCENTER + Graphics.TOP);
                        y += font.getHeight()+4;
                    }
                }                
                break;

            case STATE_TEAMS:
             try
             {
                drawText( g, GameText.texts[44], false, 30, 62, Graphics.LEFT + Graphics.TOP );
                
                // Row 0's label follows the cursor until a first pick exists, then stays on
                // pickedSlot.
                int slot = pickedSlot == -1 ? selection : pickedSlot;
                if ( slotSprites[ 0] != null )
                {
                    slotSprites[ 0].draw( g, frameTime);
                    int[] pos = slotSprites[ 0].getPosition();
                    // The label sits 20 px right of the sprite and is raised half a font height to
                    // line up with the VCENTER-anchored sprite.
                    drawText( g, slotLabels[ slot], false, pos[0] + slotSprites[ 0].getWidth()+20, pos[1] - g.getFont().getHeight()/2, Graphics.LEFT + Graphics.TOP );
                }
                // Row 1 appears only after the first pick, and its label follows the cursor.
                if ( pickedSlot != -1 && slotSprites[ 1] != null )
                {
                    drawText( g, GameText.texts[45], false, 30, 122, Graphics.LEFT + Graphics.TOP );
                    slotSprites[ 1].draw( g, frameTime );
                    int[] pos = slotSprites[ 1].getPosition();
                    drawText( g, slotLabels[ selection], false, pos[0] + slotSprites[ 1].getWidth() + 20, pos[1] - g.getFont().getHeight()/2, Graphics.LEFT + Graphics.TOP );
                }
             } catch ( Exception ex ) {
             }
                break;

            case STATE_COIN:
                if ( coinSprite != null )
                    coinSprite.drawFrame( g, frameIndex );
                break;

            case STATE_FLIP:
                g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ));
                showHint = false;
                
                
                // While resultDelay has not passed the coin spins; after that it is drawn still on
                // flipFrames until update switches state.
                if ( resultDelay >= System.currentTimeMillis() - stateStartTime )
                {                
                    bottomText = GameText.texts[50];
                    if ( coinSprite.duration > System.currentTimeMillis()-animStartTime )
                        coinSprite.draw( g, animStartTime );
                    else
                    {
                        // Once a full duration has passed, animStartTime moves forward by exactly
                        // one duration: with animStartTime 0, now 1500 and duration 1200, t is 300
                        // and animStartTime becomes 1200, so the loop restarts 300 ms in.
                        long t = System.currentTimeMillis() - animStartTime - coinSprite.duration;
                        animStartTime += System.currentTimeMillis()-animStartTime-t;
                        coinSprite.draw( g, animStartTime );                        
                    }                
                }
                else
                    coinSprite.drawFrame( g, flipFrames );
                    
                break;
                
            case STATE_RESULT:
                coinSprite.drawFrame( g, flipFrames );
                break;
        
            case STATE_PLAYER_PICKS:
            case STATE_CPU_PICKS:
                // selection 0 or 1 picks both the caption and which of the two button images is
                // drawn.
                if ( selection == 0 )
                    bottomText = GameText.texts[54];
                else bottomText = GameText.texts[55];

                if ( selection == 0 )
                    g.drawImage( buttonImage, 89, 119, Graphics.VCENTER | Graphics.HCENTER );
                else 
                    g.drawImage( buttonAltImage, 89, 119, Graphics.VCENTER | Graphics.HCENTER );
                
                break;                
        }
        
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ));
        drawText( g, topText, false, 88, 72, Graphics.HCENTER + Graphics.TOP );
        drawText( g, bottomText, false, 88, 162, Graphics.HCENTER + Graphics.TOP );

        if ( showHint )
            g.drawImage( OptionsMenu.hintImage, 88, 198, Graphics.VCENTER | Graphics.HCENTER );        
    }
         
    
    /**
     * Keys handler
     * @param key Key code
     */
    public final void onKey( int key )
    {
        // Keys are ignored once leaveScreen has run, since it sets needsRedraw and releases the
        // images.
        if ( needsRedraw )
            return;
        
        switch ( state )
        {
            case STATE_MENU:
                switch ( key )
                {
                    case 103:
                    case 104:
                        // Toggles the cursor between the two options, 0 and 1.
                        selected = Math.abs( selected - 1 );
                        break;
                    case 106:
                        leaveScreen(2);
                        break;

                    case 105:
                    case 107:
                        // Confirm in the menu moves on to picking slots.
                        setState(STATE_TEAMS );           
                        break;
                
                    case 101:
                        // Key 101 steps the highlighted option down and key 102 steps it up, each
                        // wrapping within 0..2, and the text is rebuilt after either.
                        switch ( selected + 3 )
                        {
                            case 3:
                                coinIndex--;
                                if ( coinIndex < 0 )
                                    coinIndex = 2;
                                break;
                                
                            case 4:
                                speedIndex--;
                                if ( speedIndex < 0 )
                                    speedIndex = 2;
                                break;
                        }
                        buildMenu();
                        break;
                        
                    case 102:
                        switch ( selected + 3 )
                        {
                            case 3:
                                coinIndex++;
                                if ( coinIndex > 2 )
                                    coinIndex = 0;
                                break;
                                
                            case 4:
                                speedIndex++;
                                if ( speedIndex > 2 )
                                    speedIndex = 0;
                                break;
                        }
                        buildMenu();
                        break;
                }                
                break;
                
            case STATE_TEAMS:
                switch ( key )
                {
                    case 101:
                        // Moves the cursor down through 0..8 with wrap-around, skipping
                        // pickedSlot. With pickedSlot 3 and selection 4, the first check drops
                        // selection to 3 and the decrement gives 2; with pickedSlot 8 and
                        // selection 0, the wrap gives 8, which equals the pick, so it becomes 7.
                        if ( pickedSlot == selection - 1 )
                        {
                            selection -= 1;
                        }
                        
                        if ( selection <= 0 ) selection = 8;
                        else selection--;
                        if ( pickedSlot == selection )
                            selection--;
                        refreshSlots();
                        break;
                        
                    case 102:
                        // The same in the up direction: with pickedSlot 0 and selection 8, the
                        // wrap gives 0, which equals the pick, so selection becomes 1.
                        if ( pickedSlot == selection + 1 )
                        {
                            selection += 1;
                        }

                        if ( selection >= 8 ) selection = 0;
                        else selection++;
                        if ( pickedSlot == selection )
                            selection++;
                        refreshSlots();
                        break;
                
                    case 105:
                    case 107:
                        // The first confirm stores the pick and moves the cursor to another slot
                        // (1 if slot 0 was picked, else 0) before building row 1; the second
                        // stores secondSlot and starts the coin step.
                        if ( pickedSlot == -1 )
                        {
                            pickedSlot = selection;
                            
                            if ( pickedSlot == 0 ) selection = 1; else selection = 0;
                            refreshSlots();
                        }
                        else
                        {
                            secondSlot = selection;
                            
                            setState(STATE_COIN);
                        }
                        break;
                        
                    case 106:
                        // Back returns to the menu when nothing is picked, otherwise undoes the
                        // first pick and puts the cursor back on it.
                        if ( pickedSlot == -1 )
                        {
                            setState(STATE_MENU);
                        }
                        else
                        {
                            selection = pickedSlot;
                            
                            pickedSlot = -1;
                            secondSlot = -1;
                            
                            refreshSlots();
                        }
                        
                        break;
                }
                break;

            case STATE_COIN:
                switch ( key )
                {
                    case 101:
                    case 102:
                    
                        // Toggles the called side and points targetFrame at the matching coin
                        // face, half the frame count for side 1 and frame 0 for side 0; update
                        // then steps frameIndex there.
                        if ( selection == 0 )
                        {
                            selection = 1;
                            
                            targetFrame = coinSprite.getFrameCount() / 2;
                            bottomText = GameText.texts[52];
                        }
                        else
                        {
                            selection = 0;
                            
                            targetFrame = 0;
                            bottomText = GameText.texts[51];
                        }
                        
                        stateStartTime = System.currentTimeMillis();
                        break;
                        
                    case 106:
                        // Back from the coin step returns to slot picking with both picks kept,
                        // and setState(STATE_TEAMS) rebuilds both rows.
                        setState(STATE_TEAMS);
                        break;
                        
                    case 105:
                    case 107:
                        
                        // The side showing becomes the call before the flip is decided.
                        pickedChoice = selection;
                        setState(STATE_FLIP);
                        break;
                }
                break;
        
            case STATE_PLAYER_PICKS:
                switch ( key )
                {
                    case 101:
                    case 102:
                        // Toggles the choice and records it in lastChoice.
                        if ( selection == 0 )
                            selection = 1;
                        else selection = 0;
                    
                        lastChoice = selection;
                        break;
                }
            // STATE_PLAYER_PICKS has no break above, so both pick states share this switch:
            // confirm goes to STATE_START and back leaves with code 2.
            case STATE_CPU_PICKS:
                switch ( key )
                {
                    case 105:
                    case 107:
                        setState(STATE_START);
                        break;
                        
                    case 106:
                        leaveScreen(2);
                        break;
                }
                break;        
        }
    }

    /** 
     * update
     */
    public final void update()
    {
        // Called repeatedly; only the coin, flip and result states have timed work.
        switch ( state )
        {        
            case STATE_COIN:
                // One frame per call toward targetFrame, wrapping past the last frame; for example
                // with 12 frames, going from 0 to target 6 takes six calls.
                if ( targetFrame != frameIndex )
                {
                    frameIndex++;
                    if ( frameIndex >= coinSprite.getFrameCount() )
                        frameIndex = 0;
                }
                break;
                
            case STATE_FLIP:
                // Ends the flip once more than resultDelay ms have passed, the same bound paint
                // uses to stop the spin.
                if ( resultDelay < System.currentTimeMillis() - stateStartTime )
                    setState(STATE_RESULT);
                break;
                
            case STATE_RESULT:
                // After 3000 ms the toss winner makes the choice: the player on a win, the CPU
                // otherwise.
                if ( System.currentTimeMillis() - resultStartTime > 3000 )
                {
                    if ( playerWon )
                        setState(STATE_PLAYER_PICKS);
                    else 
                        setState(STATE_CPU_PICKS);
                } 
                break;
                
        }
    }
    
    public final void show()
    {
    }

    /**
     * Rebuilds the sprite of the row being chosen: row 1 once a first pick exists, else row 0.
     */
    private void refreshSlots() {
        createSlot( (( pickedSlot != -1 ) ? 1 : 0) );
    }
    
    /**
     * Builds a looping one-second sprite for row i from image "f" plus the current selection with
     * GameUtil.flagFrames, so callers must set selection to the wanted slot first; row i sits at x
     * 30, y 97 + 60*i, which is 97 or 157.
     */
    private void createSlot( int i)
    {
        slotSprites[i] = new ImageUtil();
        slotSprites[ i].setFrames( ImageUtil.loadImage("f" + selection), GameUtil.flagFrames );
        slotSprites[ i].duration = 1000;
        slotSprites[ i].loop = true;

        slotSprites[ i].setPosition( 30, 97 + i * 60 );
        slotSprites[ i].anchor = Graphics.VCENTER | Graphics.LEFT;
    }
    
    /**
     * Loads the coin sprite with a 1200 ms animation centred at 88, 122; STATE_FLIP derives its
     * delays from that duration.
     */
    private void createCoin()
    {
        coinSprite = new ImageUtil();
        coinSprite.setFrames( ImageUtil.loadImage("coin"), GameUtil.coinFrames );
        coinSprite.duration = 1200;
        coinSprite.setPosition( 88, 122 );
        coinSprite.anchor = Graphics.VCENTER + Graphics.HCENTER;
    }

    /**
     * Sets needsRedraw so onKey ignores further keys, drops the image and sprite references and
     * clears the soft-key texts, then asks for garbage collection before passing s to
     * OptionsMenu.onKey.
     */
    private void leaveScreen( int s )
    {
        needsRedraw = true;
        coinSprite = null;
        buttonImage = null;
        buttonAltImage = null;
        slotSprites = null;
        OptionsMenu.canvas.setMessages(null, null);
        
        System.gc();
        OptionsMenu.onKey(s);
    }        
}
