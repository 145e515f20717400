/*
 * Boots the game once for the class, then checks how GladFont breaks text into lines within a
 * pixel width and how GameText answers after a language change. setLanguage changes the shared
 * Gladiator2D.TEXT, so the second test sets a real language again at its end.
 */
package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.utils.GameText;
import com.galsavel.utils.GladFont;

/** The texts the screens rest on: line breaking for text boxes, and the table when a language file is missing. */
public class TextRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    @Test
    public void linesBreakAtNewlinesAndAtTheWidth() throws Exception {
        // Widths depend on the current font, so one is chosen before measuring.
        GladFont.setFont(0);
        // Empty text gives one empty line, not an empty array.
        assertArrayEquals(new String[] {""}, GladFont.getLineArray("", 100));
        assertArrayEquals(new String[] {"Mace", "", "Fame: 3"}, GladFont.getLineArray("Mace\n\nFame: 3", 200));

        String text = Gladiator2D.TEXT.getText(46);
        String[] lines = GladFont.getLineArray(text, 184);
        assertTrue(lines.length > 5);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], GladFont.getStringWidth(lines[i]) <= 184);
            // Rejoins with a newline beside an empty line and a space otherwise; after collapsing
            // whitespace, this proves no word was lost or added.
            joined.append(i == 0 ? "" : lines[i - 1].length() == 0 || lines[i].length() == 0 ? "\n" : " ").append(lines[i]);
        }
        assertEquals(text.replace('\n', ' ').replaceAll(" +", " "), joined.toString().replace('\n', ' ').replaceAll(" +", " "));
        // The width is one letter short of the word, so the word cannot fit and stands alone on
        // its line unsplit.
        assertArrayEquals("a word wider than the line keeps its own line", new String[] {"a", "Constitution", "b"},
                GladFont.getLineArray("a Constitution b", GladFont.getStringWidth("Constitutio")));
    }

    @Test
    public void aLanguageWithoutItsFileGivesTheErrorTextEverywhere() throws Exception {
        GameText text = Gladiator2D.TEXT;
        text.setLanguage(9);
        // Both a low and a high text id answer the same error marker.
        assertEquals("<ERROR|LANG>", text.getText(0));
        assertEquals("<ERROR|LANG>", text.getText(210));
        text.setLanguage(GameText.LANG_PT);
        assertEquals("Play", text.getText(GameText.MENU_PLAY));
        assertEquals("Gracchus", text.getText(GameText.QUOTE_NAME_GRACCHUS));
    }
}
