/*
 * Shows and keeps a three-entry score table in the record store "IdCricketHof", with one record of
 * six ints per entry. The constructor loads the table. qualifies decides whether a result beats a
 * slot, insertEntry shifts lower slots down to make room, and saveRecords writes all three records
 * back. init loads the corner image and digit sprite and centres the table; paint then draws each
 * entry as a line of digit frames above a line of best values, scrolled in pixels by handleKey.
 * exitTo drops the art and switches screen, so init must run again before the next paint.
 */
package com.galsavel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HallOfFameScreen
    extends BaseScreen
{
    /**
     * Drawn at the bottom-right only when it loaded.
     */
    private Image cornerImage;
    /**
     * Created in init and cleared in exitTo; paint, contentHeight and scrolling all read it, so
     * they need init to have run first.
     */
    private AnimatedSprite scoreDigits;

    /**
     * Per-slot values, with index 0 at the top: runs and wickets appear as digit-sprite frames on
     * each entry's first line, and the best values appear as text below; bestBalls breaks ties in
     * qualifies.
     */
    private int runs[];

    private int wickets[];
    private int bestRuns[];
    private int bestWickets[];
    private int bestBalls[];
    private int bestExtras[];

    /**
     * Set when defaults are made for an empty store, so that saveRecords adds records instead of
     * overwriting ids 1..3.
     */
    private boolean newRecords;
    /**
     * Open only inside loadRecords and saveRecords; closeStore resets it to null.
     */
    private RecordStore hofStore;
    Font font;
    
    public HallOfFameScreen(App mainApp)
    {
    	super(mainApp);
    	
        runs = new int[3];
        wickets = new int[3];
        bestRuns = new int[3];
        bestWickets = new int[3];
        bestBalls = new int[3];
        bestExtras = new int[3];
        
        newRecords = false;
        loadRecords();
        // Uses the base {x, y, width, height} layout: the table starts 4 px below the title drawn
        // at y 36, and init recomputes x.
        bounds = new int[] { 
                4, 36 + getTitleFont().getHeight() + 4, 232, 256 - getTitleFont().getHeight() - 8 
            };
        rowGap = 2;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        drawBackground(g, true);
        
        if(cornerImage != null)
            g.drawImage(cornerImage, 240, 320, 40);

        drawHeader(g, Language.texts[2]);
        
        g.setColor(0xFFFFFF);
        g.setFont(font);
        // Starting at bounds[1] - scrollTop makes scrolling pixel-based. The clip hides rows
        // pushed outside bounds and is 1 px wider on each side for the outline.
        int scoreLineY = bounds[1] - scrollTop;
        g.setClip(bounds[0] - 1, bounds[1],  bounds[2] + 2, bounds[3]);
        for(int j = 0; j < 3; j++)
        {
            int x = bounds[0];
            // Centres the text vertically on the digit sprite's height; anchor 20 is TOP|LEFT.
            drawOutlinedText(g, (j + 1) + ".", false, x, scoreLineY + scoreDigits.getMaxHeight() / 2 - font.getHeight() / 2, 20, 0xffffff, 0);
            x += font.stringWidth((j + 1) + ".") + 4;
            // The stored value is used directly as the sprite frame index.
            scoreDigits.drawFrameAt(g, x, scoreLineY, runs[j]);
            x += scoreDigits.getMaxWidth();
            drawOutlinedText(g, "  " + Language.texts[83] + "  ", false, x, scoreLineY + scoreDigits.getMaxHeight() / 2 - font.getHeight() / 2, 20, 0xffffff, 0);
            x += font.stringWidth("  " + Language.texts[83] + "  ");
            scoreDigits.drawFrameAt(g, x, scoreLineY, wickets[j]);
            // The second line sits 2 px below the sprite. Its values are centred (anchor 17) under
            // the columns above: bestRuns under runs, "-" under the label, and bestWickets under
            // wickets.
            int bestScoreLineY = scoreLineY + scoreDigits.getMaxHeight() + 2;
            x = bounds[0];
            x += font.stringWidth((j + 1) + ".") + 4;
            drawOutlinedText(g, bestRuns[j] + "",false, x + scoreDigits.getMaxWidth() / 2, bestScoreLineY,17, 0xffffff, 0);
            x += scoreDigits.getMaxWidth();
            drawOutlinedText(g, "-", false, x + font.stringWidth("  " + Language.texts[83] + "  ") / 2, bestScoreLineY, 17, 0xffffff, 0);
            x += font.stringWidth("  " + Language.texts[83] + "  ");
            drawOutlinedText(g, bestWickets[j] + "", false, x + scoreDigits.getMaxWidth() / 2, bestScoreLineY, 17, 0xffffff, 0);
            // Each entry advances by sprite height + 2 + font height + rowGap, matching
            // contentHeight.
            scoreLineY = bestScoreLineY + (font.getHeight() + rowGap);
        }

        g.setClip(0, 0, 240, 320);
        drawButtons(g, BUTTONS_ARROWS, hasMoreAbove(), hasMoreBelow());
    }

    public final int contentHeight()
    {
        // For example, a 20 px sprite, a 16 px font and rowGap 2 give 3 * 40 = 120.
        return 3 * (scoreDigits.getMaxHeight() + 2 + font.getHeight() + rowGap);
    }

    public final int itemHeight()
    {
        // Each entry has two lines, so one scroll step is half an entry: 120 / 6 = 20 px in the
        // example above.
        return contentHeight() / 6;
    }

    public final void scrollBy(int scroll)
    {
        // Same clamping as the base class but in pixels: scrollTop stays within 0..contentHeight -
        // bounds[3].
        if(!canScroll())
        {
            return;
        }
        if(scrollTop + bounds[3] + scroll > contentHeight())
        {
            scrollTop = contentHeight() - bounds[3];
            return;
        }
        if(scrollTop + scroll < 0)
        {
            scrollTop = 0;
        } else
        {
            scrollTop += scroll;
        }
    }

    public final boolean canScroll()
    {
        if(contentHeight() > bounds[3])
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean hasMoreBelow()
    {
        // These pixel versions of the base row checks give paint the flags for the arrow frames.
        if(scrollTop + bounds[3] < contentHeight())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean hasMoreAbove()
    {
        if(scrollTop > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void handleKey(int code)
    {
        // 50 and 56 are the key codes of '2' and '8'; each press scrolls by one itemHeight.
        switch(code)
        {
        case 106: // 'j'
            exitTo(2);
            break;

        case 50: // '2'
        case 103: // 'g'
            scrollBy(-itemHeight());
            break;

        case 56: // '8'
        case 104: // 'h'
            scrollBy(itemHeight());
            break;
        }
    }

    private void resetRecords()
    {
        // Defaults: bestRuns of 15, 10 and 5 down the table with 4 balls each, and runs 0 and
        // wickets 7 on the first line.
        for(int i = 0; i < 3; i++)
        {
            runs[i] = 0;
            wickets[i] = 7;
            bestRuns[i] = (3 - i) * 10 / 2;
            bestWickets[i] = 0;
            bestBalls[i] = 4;
            bestExtras[i] = 0;
        }

        newRecords = true;
    }

    public final void loadRecords()
    {
        try
        {
            // The second argument creates the store if it is absent, so an empty store gets
            // defaults in memory only, and nothing is written until saveRecords.
            hofStore = RecordStore.openRecordStore("IdCricketHof", true);
            if(hofStore.getNumRecords() == 0)
            {
                resetRecords();
                closeStore();
            } else
            {
                for(int i = 0; i < 3; i++)
                {
                    byte data[];
                    // Record ids start at 1, so slot i reads id i + 1; a null record leaves that
                    // slot unchanged.
                    if((data = hofStore.getRecord(i + 1)) == null)
                    {
                        continue;
                    }
                    try
                    {
                        // A record shorter than six ints stops at the IOException and keeps the
                        // fields already read.
                        ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        DataInputStream dis = new DataInputStream(bis);
                        runs[i] = dis.readInt();
                        wickets[i] = dis.readInt();
                        bestRuns[i] = dis.readInt();
                        bestWickets[i] = dis.readInt();
                        bestBalls[i] = dis.readInt();
                        bestExtras[i] = dis.readInt();
                        dis.close();
                    }
                    catch(IOException e) { }
                }

                closeStore();
            }
        }
        catch(RecordStoreException e)
        {
            // A missing id among 1..3 raises InvalidRecordIDException, a RecordStoreException,
            // which skips the remaining slots.
            System.out.println("Error: Load TOP5");
            closeStore();
        }
    }

    public final void closeStore()
    {
        // Does nothing when no store is open; close errors are ignored and the field is cleared.
        if(hofStore == null)
        {
            return;
        }
        try
        {
            hofStore.closeRecordStore();
        }
        catch(RecordStoreException e) { }
        hofStore = null;
    }

    public final void saveRecords()
    {
        try
        {
            hofStore = RecordStore.openRecordStore("IdCricketHof", true);
            for(int i = 0; i < 3; i++)
            {
                byte data[];
                try
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeInt(runs[i]);
                    dos.writeInt(wickets[i]);
                    dos.writeInt(bestRuns[i]);
                    dos.writeInt(bestWickets[i]);
                    dos.writeInt(bestBalls[i]);
                    dos.writeInt(bestExtras[i]);
                    data = baos.toByteArray();
                    dos.close();
                }
                catch(IOException e)
                {
                    System.out.println("IOEXception !!");
                    // Turns the stream error into a RecordStoreException so the handler below
                    // closes the store.
                    throw new RecordStoreException();
                }
                // a freshly reset table has no records yet, so they are appended
                if(newRecords)
                {
                    // Appending to the empty store yields ids 1..3 in slot order, matching the ids
                    // used by setRecord and loadRecords.
                    hofStore.addRecord(data, 0, data.length);
                } else
                {
                    hofStore.setRecord(i + 1, data, 0, data.length);
                }
            }

            // Cleared only after all three records are written.
            newRecords = false;
            closeStore();
        }
        catch(RecordStoreException e)
        {
            System.out.println("Error: Save TOP5");
            closeStore();
        }
    }

    public final boolean qualifies(int level, int runs, int wickets, int balls, int extras)
    {
        // Compares against slot level's bestRuns and bestBalls: more runs win, and equal runs need
        // fewer balls. Against 10 runs in 4 balls, 10 runs in 3 balls qualifies but 10 in 4 does
        // not. Runs that do not exceed wickets never qualify.
        if(runs <= wickets)
        {
            return false;
        }
        if(runs > bestRuns[level])
        {
            return true;
        }
        return runs == bestRuns[level] && balls < bestBalls[level];
    }

    public final boolean qualifies(int runs, int wickets, int balls, int extras)
    {
        // Tests against the last slot, index 2, which decides whether the result enters the table
        // at all.
        return qualifies(2, runs, wickets, balls, extras);
    }

    public final void insertEntry(int runs, int wickets, int bestRuns, int bestWickets, int bestBalls, int bestExtras)
    {
        int i;
        // Walks up from slot 1, moving down one place each slot that the new best values beat.
        // With bestRuns 15, 10, 5 and a new 12, slot 1 moves to slot 2, 12 fails against 15, and
        // the entry lands in slot 1, giving 15, 12, 10. Precondition: the four-argument qualifies
        // holds, because slot 2 is replaced without being tested.
        for(i = 1; i >= 0 && qualifies(i, bestRuns, bestWickets, bestBalls, bestExtras); i--)
        {
            this.runs[i + 1] = this.runs[i];
            this.wickets[i + 1] = this.wickets[i];
            this.bestRuns[i + 1] = this.bestRuns[i];
            this.bestWickets[i + 1] = this.bestWickets[i];
            this.bestBalls[i + 1] = this.bestBalls[i];
            this.bestExtras[i + 1] = this.bestExtras[i];
        }

        if(i < 2)
        {
            this.runs[i + 1] = runs;
            this.wickets[i + 1] = wickets;
            this.bestRuns[i + 1] = bestRuns;
            this.bestWickets[i + 1] = bestWickets;
            this.bestBalls[i + 1] = bestBalls;
            this.bestExtras[i + 1] = bestExtras;
        }
    }

    public final void onShow()
    {
    }
    public final void init()
    {
        scrollTop = 0;
        cornerImage = AnimatedSprite.loadImage("hof");

        // Each loading step is followed by a 20 ms pause, with a yield first while the game is
        // paused.
        if(GameCanvas.isPaused())
           Thread.yield();
        
    	try{ 
    		Thread.sleep(20);
    	}catch(Exception ex){}
    	
        scoreDigits = new AnimatedSprite();
        if(GameCanvas.isPaused())
            Thread.yield();
         
     	try{ 
     		Thread.sleep(20);
     	}catch(Exception ex){}
        scoreDigits.setImage(AnimatedSprite.loadImage("fall"), 9);
        if(GameCanvas.isPaused())
            Thread.yield();
          
      	try{ 
      		Thread.sleep(20);
      	}catch(Exception ex){}

        // Table width: the "3." label, a 4 px gap, two digit columns and the padded label between
        // them.
        int tw = 4 + 2 * scoreDigits.getMaxWidth() + font.stringWidth("  " + Language.texts[83] + "  ") + font.stringWidth("3.");

        // center the table horizontally
        bounds[0] = 4 + (bounds[2] - tw) / 2 - font.stringWidth("3.") / 2;

        app.engine.setMessage(null, Language.texts[27]);
    }
    
    private void exitTo(int dest)
    {
        // Drops the image and sprite references, closes any open store and requests garbage
        // collection before switching to screen dest.
        cornerImage = null;
        scoreDigits = null;
        closeStore();
        System.gc();
        app.changeScreen(dest);
    }
}
