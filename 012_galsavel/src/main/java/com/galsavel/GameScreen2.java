/*
 * Runs the setup before a match as a state machine driven by setState, handleKey, update and
 * paint. The steps are a two-entry options menu, picking two of nine labels, choosing a coin side,
 * the toss, and a face choice, whose results are written into app.gameState before leaving to
 * screen 3. handleKey moves between states on key codes, update moves on elapsed time during the
 * toss and its result pause, and paint draws the current state. Fields such as selection,
 * chosenIndex, secondIndex, guess and won carry values from one state into the next.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends ListScreen
{
  /**
   * State number 0 to 7; setState holds it at -1 while a case runs and stores the new value only
   * at the end.
   */
  private int state;
  private String topText;
  private String bottomText;
  private ImageFont coin;
  /**
   * Coin frame that state 2 turns toward; update steps frame one at a time until it matches.
   */
  private int pendingFrames;
  private int frame;
  private long startTime;
  /**
   * Start of the current spin period during the toss; paint moves it forward in whole periods.
   */
  private long lastTime;
  private long pauseTime;
  private int delay;
  /**
   * Cursor shared by the states: the label index 0..8 in SELECT, the side 0 or 1 in FINGER, and
   * the face 0 or 1 in states 5 and 6. setState resets it to 0.
   */
  private int selection;
  private Image imageFirst;
  private Image imageSecond;
  private ImageFont[] sprites;
  private long startMillis;
  /**
   * First and second picked label indices, -1 while not picked; state 7 copies them into
   * app.gameState.teamIndex.
   */
  private int chosenIndex;
  private int secondIndex;
  private int guess;
  private boolean won;
  /**
   * Coin frame shown once the toss has ended.
   */
  private int steps;
  private int choice;
  private int rule;
  private int coinType;
  /**
   * Wrapped text of the two menu entries, one Vector of lines per entry.
   */
  private Vector[] menuLines;
  private String[] labels;
  private boolean showHint;

  Font font;

  final int ROLLER  = 0;
  final int SELECT  = 1;
  final int FINGER  = 2;
  final int COIN = 5;
  final int COIN2 = 6;
  
  public GameScreen2(App app)
  {
    super(app);
    topText = " ";
    bottomText = " ";
    startMillis = 0;
    chosenIndex = -1;
    secondIndex = -1;
    guess = 0;
    won = false;
    steps = 0;
    choice = 0;
    rule = 0;
    coinType = 0;
    showHint = true;
    
    imageFirst = ImageFont.load("bt");
    imageSecond = ImageFont.load("bl"); 
    startTime = 0L;
    selection = 0;
    
    font = Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    labels = new String[]{Strings.texts[68],Strings.texts[69],Strings.texts[70],Strings.texts[71],Strings.texts[72],Strings.texts[73],Strings.texts[74],Strings.texts[75],Strings.texts[76]};
    // Restores the last used rule and overs option; state 7 writes both back to the same slots.
    rule = app.settings[4];
    coinType = app.settings[3];    
    // buildMenu reads rule and coinType, so they must be set first.
    buildMenu();
    setState(ROLLER);
  }
  
  public final void setState(int newState)
  {
    selection = 0;
    // While state is -1, paint and update match no case, so nothing acts on half-set fields.
    state = -1;

    switch (newState)
    {
      case ROLLER:
        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
        break;


      case SELECT:
        coin = null;
        topText = " ";
        bottomText = " ";
        startMillis = System.currentTimeMillis();
        sprites = new ImageFont[2];
        selection = 0;
        
        // Re-entering SELECT with both picks made: rebuild sprite 0 for the first pick, then leave
        // the cursor on the second pick so flipCoin rebuilds sprite 1.
        if(secondIndex >= 0)
        {
          selection = chosenIndex;
          spawnSprite(0);
          selection = secondIndex;
        }
        else
         if (chosenIndex >= 0)
         {
            selection = chosenIndex;
            chosenIndex = -1;
            secondIndex = -1;
         }           
        
        flipCoin();

        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
        break;


      case FINGER:
        sprites = null;
        frame = 0;
        pendingFrames = 0;
        selection = 0;
        initCoin();
        topText = Strings.texts[49];
        bottomText = Strings.texts[51];
        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
        break;


      case 3:
        // A win means the random result equals the chosen side. steps is the frame showing the
        // guessed face on a win and the other face on a loss; with 10 coin frames and guess 1, a
        // win gives 5 and a loss gives 0.
        won = Globals.random(0, 2) == guess;
        startTime = System.currentTimeMillis();
        lastTime = startTime;

        if(won)
        {
          steps = (Globals.coinFrames.length / 2) * guess;
          // With the 1200 ms period from initCoin, a win spins for 3600 ms and a loss for 3000 ms.
          delay = coin.period * 3;
        }
        else
        {
          steps = (Globals.coinFrames.length / 2) * Math.abs(guess - 1);
          delay = coin.period * 2 + coin.period / 2;
        }

        app.canvas.setSoftKeyLabels(null, null);
        break;


      // update compares pauseTime against the clock to leave after 3000 ms.
      case 4:
        pauseTime = System.currentTimeMillis();

        if(won)
          topText = Strings.texts[46];
        else
          topText = Strings.texts[47];

        app.canvas.setSoftKeyLabels(null, null);
        break;

      // Reached after a win; handleKey lets the player switch the face here.
      case 5:
        showHint = true;        
        topText = Strings.texts[85];
        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
        break;
      

      // Reached after a loss; choice is drawn at random and handleKey does not let it change.
      case 6:
        showHint = false;
        topText = Strings.texts[53];
        choice = selection = Globals.random(0, 2);
        app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
        break;


      // Commits the setup. The choice from state 5 or 6 sets the active team, and isCurrentInnings
      // decides which slot is current. The first pick goes to the current slot, the second to the
      // opponent slot, and the options are saved to app.settings.
      case 7:
        app.canvas.setSoftKeyLabels(null, null);

        app.resetGameState();
        app.gameState.setActiveTeam(choice);
        app.gameState.inningsIndex = 0;
        app.gameState.currentIndex = app.gameState.isCurrentInnings() ? 0 : 1;
        app.gameState.opponentIndex = app.gameState.isCurrentInnings() ? 1 : 0;
        app.gameState.teamIndex[app.gameState.currentIndex] = chosenIndex;
        app.gameState.teamIndex[app.gameState.opponentIndex] = secondIndex;
        app.gameState.maxOvers = Globals.oversOptions[coinType];
        app.gameState.setBallLimit(rule);
        app.settings[4] = rule;
        app.settings[3] = coinType;

        leaveTo(3);
        break;
    }

    new StringBuffer().append("stateSeted:").append(newState).toString();

    state = newState;
  }

  /**
   * Entry 0 (case 3) shows the overs value for coinType, and entry 1 (case 4) appends one of three
   * texts chosen by rule. The i + 3 offset matches the selectedIndex + 3 switch in handleKey.
   */
  public final void buildMenu()
  {
    menuLines = new Vector[2];

    for(int i = 0; i < 2; i++)
    {
      String text = "";

      switch(i + 3)
      {
        case 3:
          text = new StringBuffer().append(Strings.texts[23]).append(" ").append(Globals.oversOptions[coinType]).toString();
          break;

        case 4:
          text = new StringBuffer().append(Strings.texts[24]).append(" ").toString();

          switch (rule)
          {
            case 0:
              text = new StringBuffer().append(text).append(Strings.texts[16]).toString();
              break;
            case 1:
              text = new StringBuffer().append(text).append(Strings.texts[17]).toString();
              break;
            case 2:
              text = new StringBuffer().append(text).append(Strings.texts[18]).toString();
              break;
            default:
              break;
          }
          break;

      }

      // Wrapped to screenWidth - 10 pixels, so one entry may span several lines.
      menuLines[i] = wrapText(text, font, Globals.screenWidth - 10 - 0);
    }
  }

  public final void paint(Graphics g)
  {
    drawBackground(g, false);
    g.setFont(font);


    switch (state)
    {
      case 0:
      {
        int width = 0;
        int spacing = 0;
        // The title starts one medium-font line plus 4 px below y 37, and each wrapped line then
        // adds its height plus 4.
        int y = 37 + 4 + font.getHeight();
        
        g.setFont(getTitleFont());
        drawOutlinedText(g, Strings.texts[6], false, 0 + (Globals.screenWidth - 0) / 2, y, 
            Graphics.TOP | Graphics.HCENTER, 0xF4BD46, 0);
        
        y = y + getTitleFont().getHeight() + 4;

        g.setFont(font);
        
        for (int i = 0; i < menuLines.length; i++)
        {
          for (int j = 0; j < menuLines[i].size(); j++)
          {
            // Every wrapped line of the selected entry is highlighted.
            drawOutlinedTextDefault(g, (String) menuLines[i].elementAt(j), selectedIndex == i, 0 + (Globals.screenWidth - 0) / 2, y,
                Graphics.TOP | Graphics.HCENTER);
            y = y + font.getHeight() + 4;
          }
        }
      } break;

      case 1:
        try
        {
          drawOutlinedTextDefault(g, Strings.texts[44], false, 30, 37, Graphics.TOP
              | Graphics.LEFT);

          int i;

          // Before the first pick, sprite 0 follows the cursor; after it, sprite 0 keeps the
          // picked label and sprite 1 shows the cursor.
          if(chosenIndex == -1)
            i = selection;
          else
            i = chosenIndex;

          if(sprites[0] != null)
          {
            sprites[0].draw(g, startMillis);
            final int pos[] = sprites[0].getPosition();
            drawOutlinedTextDefault(g, labels[i], false, pos[0] + sprites[0].getWidth() + 20, pos[1]
                - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
          }

          if(chosenIndex != -1 && sprites[1] != null)
          {
            // The heading at y 77 lines up with sprite 1, which spawnSprite places 40 px below
            // sprite 0.
            drawOutlinedTextDefault(g, Strings.texts[45], false, 30, 37 + 40,
                Graphics.TOP | Graphics.LEFT);
            sprites[1].draw(g, startMillis);
            final int pos[] = sprites[1].getPosition();
            drawOutlinedTextDefault(g, labels[selection], false, pos[0] + sprites[1].getWidth() + 20, pos[1]
                - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
          }
        } catch(Exception e){}
        break;


      case 2:
        if(coin != null)
          coin.drawFrame(g, frame);
        break;


      case 3:
        g.setFont(Font.getFont(0, 0, 0));
        showHint = false;
        
        // Spins until delay ms have passed since startTime, then freezes on the result frame.
        if(delay < System.currentTimeMillis() - startTime)
        {
          coin.drawFrame(g, steps);
        }
        else
        {
          bottomText = Strings.texts[50];

          // Once a full period has passed, lastTime moves forward by exactly one period, keeping
          // the phase tied to startTime rather than to the paint rate. For example, period 1200,
          // lastTime 0 and now 1250 give 1250 - 50 = 1200.
          if(coin.period <= (System.currentTimeMillis() - lastTime))
            lastTime = System.currentTimeMillis() - (System.currentTimeMillis() - lastTime - coin.period);

          coin.draw(g, lastTime);
        }
        break;


      case 4:
        coin.drawFrame(g, steps);
        break;


      case 5:
      case 6:

        if(selection == 0)
          bottomText = Strings.texts[54];
        else
          bottomText = Strings.texts[55];

        if(selection == 0)
        {
          g.drawImage(imageFirst, 0 + (Globals.screenWidth - 0) / 2,
              Globals.screenHeight / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
        }
        else
        {
          g.drawImage(imageSecond, 0 + (Globals.screenWidth - 0) / 2,
              Globals.screenHeight / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
        }
        break;
    }

    g.setFont(Font.getFont(0, 0, 0));
    drawOutlinedTextDefault(g, topText, false, 0 + (Globals.screenWidth - 0) / 2, 37 + 1, Graphics.TOP
        | Graphics.HCENTER);
        
    drawOutlinedTextDefault(g, bottomText, false, 0 + (Globals.screenWidth - 0) / 2, 100, Graphics.TOP
        | Graphics.HCENTER);
    
    if(showHint)
      App.drawArrow(g, 0, Globals.screenWidth / 2, Globals.screenHeight - 7, 3); 
  }

  public final void handleKey(int key)
  {
    // leaveTo sets wrapAround, which blocks all further input to this screen.
    if(wrapAround)
      return;

    switch(state)
    {
      default:
        break;

      case ROLLER:
        switch (key)
        {
          case 106:
            leaveTo(2);
            break;

          case 103:
          case 104:
            // Toggles between entries 0 and 1, since |0 - 1| = 1 and |1 - 1| = 0.
            selectedIndex = Math.abs(selectedIndex - 1);
            break;

          case 105:
          case 107:
            setState(1);
            break;

          case 101:
            // Steps the highlighted option down through 0..2, wrapping from 0 to 2, then rebuilds
            // its text.
            switch(selectedIndex + 3)
            {
              case 3:
                coinType--;
                if(coinType < 0)
                  coinType = 2;
                break;
              case 4:
                rule--;
                if(rule < 0)
                  rule = 2;
                break;
            }
            buildMenu();
            break;

          case 102:
            switch(selectedIndex + 3)
            {

              case 3:
                coinType++;
                if(coinType > 2)
                  coinType = 0;
                break;
              case 4:
                rule++;
                if(rule > 2)
                  rule = 0;
                break;
            }
            buildMenu();
            break;
        }
        break;


      case SELECT:
        switch (key)
        {
          //back to prev
          case 106:
            if(chosenIndex != -1)
            {
              selection = chosenIndex;
              chosenIndex = -1;
              secondIndex = -1;
              flipCoin();
            }
            else
            {
              setState(ROLLER);
            }
            break;
            
          //next select
          case 105:
          case 107:
            if(chosenIndex == -1)
            {
              // The cursor moves off the pick: to 1 if the pick was 0, otherwise to 0.
              chosenIndex = selection;
              if(chosenIndex == 0) selection = 1; else selection = 0;
              flipCoin();
            }
            else
            {          
              secondIndex = selection;
              setState(2);
            }
            break;

          case 101:
            
            // Steps down through 0..8 with wrap and skips the first pick. Pick 3 with cursor 4
            // gives 2, pick 0 with cursor 1 wraps to 8, and pick 8 with cursor 0 wraps to 8, which
            // the last check turns into 7.
            if(chosenIndex == selection - 1)
            {
              selection--;
            }
            
            if(selection <= 0)
              selection = 8;
            else
              selection--;
            
            if(chosenIndex == selection)
            {
              selection--;
            }
            flipCoin();
            break;

          case 102:
            // Mirror of the step down: pick 3 with cursor 2 gives 4, and pick 0 with cursor 8
            // wraps to 0, which the last check turns into 1.
            if(chosenIndex == selection + 1)
            {
              selection++;
            }
                        
            if(selection >= 8)
              selection = 0;
            else
              selection++;

            if(chosenIndex == selection)
            {
              selection++;
            }
            flipCoin();
            break;
        }
        break;

      case FINGER:
        switch (key)
        {
          case 106:
            setState(1);
            break;

          case 105:
          case 107:
            guess = selection;
            setState(3);
            break;

          case 101:
          case 102:
            // Side 1 aims the coin at frame frameCount / 2 and side 0 at frame 0; update then
            // turns it one frame per call.
            if(selection == 0)
            {
              selection = 1;
              pendingFrames = coin.getFrameCount() / 2;
              bottomText = Strings.texts[52];
            }
            else
            {
              selection = 0;
              pendingFrames = 0;
              bottomText = Strings.texts[51];
            }

            startTime = System.currentTimeMillis();
            break;
        }
        break;

      case COIN:
      case 6:
        // The nested test lets only state 5 change the face, so in state 6 the random choice
        // stands.
        if(state == 5)
        if((key == 101) || (key == 102))
        {
          if(selection == 0)
          {
            selection = 1;
          } else
          {
            selection = 0;
          }
          choice = selection;
        }
        
        if ((key == 105) || (key == 107)) setState(7);//go to 7
        if (key == 106) leaveTo(2);//go back
        break;
    }
  }


  public final void update()
  {
    switch (state)
    {
      case FINGER:
        // Always steps forward and wraps, so with 10 frames, going from 5 back to 0 passes through
        // 6, 7, 8 and 9.
        if (pendingFrames != frame)
        {
          frame++;

          if(frame >= coin.getFrameCount())
            frame = 0;
        }
        break;

      case 3:
        // This is the same test paint uses to freeze the coin, so the state changes once the final
        // frame is showing.
        if (delay < System.currentTimeMillis() - startTime) setState(4);
        break;

      case 4:
        if (System.currentTimeMillis() - pauseTime > 3000)
        {
          if (won)
            setState(COIN);
          else
            setState(COIN2);
        }
        break;
    }
  }

  public final void activate()
  {
  }

  /**
   * Slot 0 is rebuilt before the first pick and slot 1 after it.
   */
  private void flipCoin()
  {
    spawnSprite(chosenIndex == -1 ? 0 : 1);
  }


  /**
   * Every entry of the frame sequence is selection, so the sprite shows the current label's frame;
   * the slot index sets its y at 40 px per slot.
   */
  private void spawnSprite(int index)
  {
    sprites[index] = new ImageFont();
    sprites[index].setFrames(ImageFont.load("fall"),9, 1,
        new int[] {selection, selection, selection, selection, selection, selection, selection});
    sprites[index].period = 1000;
    sprites[index].loop = true;
    sprites[index].setPosition(30, 37 + 25 + index * 40);
    sprites[index].stepFrames = 6;
  }


  private void initCoin()
  {
    coin = new ImageFont();
    coin.setFrameSequence(ImageFont.load("coin"), Globals.coinFrames);
    coin.period = 1200;
    coin.setPosition(0 + (Globals.screenWidth - 0) / 2, 74);
    coin.stepFrames = 3;
  }
  
  /**
   * Drops the images and sprites this screen holds and requests a collection before showing the
   * target screen.
   */
  private void leaveTo(int target)
  {
    wrapAround = true;
    coin = null;
    imageSecond = null;
    imageFirst = null;
    sprites = null;
    app.canvas.setSoftKeyLabels(null, null);
    System.gc();
    app.showScreen(target);
  }

}
