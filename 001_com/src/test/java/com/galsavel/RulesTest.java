/*
 * Calls single parts of the game directly inside the emulator, without starting the MIDlet. It
 * covers the palette patching in ImageUtil, the Hall of Fame ranking and its record store, the
 * word wrapping in BaseScreen and how Language picks the default language. The emulator is set up
 * once for the fonts, images and record stores these parts use.
 */
package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

import Utils.ImageUtil;

/** Rules the jobs rest on, checked inside the emulator without playing a match. */
public class RulesTest {

    @BeforeClass
    public static void emulator() {
        Emulator.init("./device.xml");
    }

    @Test
    public void teamColoursArePatchedIntoThePalette() {
        // The 54 bytes make 18 RGB triples of 10, 20 and 200. The first pixel of the patched image
        // should read back as opaque 0xff0a14c8, which is those three values in hex.
        byte[] blue = new byte[54];
        for (int i = 0; i < blue.length; i += 3) {
            blue[i] = 10;
            blue[i + 1] = 20;
            blue[i + 2] = (byte) 200;
        }
        Image batter = ImageUtil.loadPaletteImage("butterfull", 0, blue);
        int[] pixel = new int[1];
        batter.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xff0a14c8, pixel[0]);
        assertNull("a palette longer than the image's is refused", ImageUtil.loadPaletteImage("butterfull", 0, new byte[60]));
        assertNull("an image without a palette is refused", ImageUtil.loadPaletteImage("pg", 0, blue));
    }

    @Test
    public void hallOfFameKeepsTheBestThreeWinsInOrder() throws Exception {
        HallOfFameScreen hof = new HallOfFameScreen(null);
        assertArrayEquals("an empty store starts from defaults", new int[] {15, 10, 5}, (int[]) Cricket.field(hof, "bestRuns"));

        // The arguments are runs, runs against, wickets and wickets against, so 40 runs against 41
        // is a loss.
        assertFalse("a loss never enters", hof.qualifies(40, 41, 0, 0));
        assertTrue(hof.qualifies(12, 8, 3, 5));
        // The first two arguments are team numbers, 1 and 2. With 12 runs the entry ranks between
        // 15 and 10, so it takes index 1, the old 5 drops out, and each array changes at index 1.
        hof.insertEntry(1, 2, 12, 8, 3, 5);
        assertArrayEquals(new int[] {15, 12, 10}, (int[]) Cricket.field(hof, "bestRuns"));
        assertArrayEquals(new int[] {0, 1, 0}, (int[]) Cricket.field(hof, "runs"));

        // level on runs with the last entry: fewer wickets lost ranks higher
        assertTrue(hof.qualifies(10, 0, 3, 0));
        assertFalse(hof.qualifies(10, 0, 4, 0));

        // saveRecords writes the table. A fresh screen built afterwards reads the same values back
        // from the record store, with the entry's 8 and 2 at index 1 of bestWickets and wickets.
        hof.saveRecords();
        HallOfFameScreen again = new HallOfFameScreen(null);
        assertArrayEquals(new int[] {15, 12, 10}, (int[]) Cricket.field(again, "bestRuns"));
        assertArrayEquals(new int[] {0, 8, 0}, (int[]) Cricket.field(again, "bestWickets"));
        assertArrayEquals(new int[] {7, 2, 7}, (int[]) Cricket.field(again, "wickets"));
    }

    @Test
    public void aWordAsWideAsTheLineIsCutOntoTwoLines() {
        // a word with no space whose last letter reaches the line width exactly
        Font f = Font.getFont(0, 1, 0);
        String word = "abcdefghijkl";
        // Using the word's own width as the line width is the edge case: the last letter ends
        // exactly at the limit, yet the word is still cut in two.
        java.util.Vector lines = BaseScreen.wrapText(word, f, f.stringWidth(word));
        assertEquals(2, lines.size());
        assertEquals("no letter is lost", word, (String) lines.elementAt(0) + lines.elementAt(1));
    }

    @Test
    public void theDefaultLanguageFollowsThePhoneLocale() {
        System.setProperty("microedition.locale", "de-DE");
        // The locale de-DE gives index 3, the entry whose code in LanguageData is de, when
        // Default, index 0, is asked for.
        assertEquals(3, Language.resolveLang(0));
        assertEquals("a chosen language stays", 4, Language.resolveLang(4));
    }
}
