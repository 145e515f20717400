/*
 * Stores three scores in tables 0 and 2 and saves them. It then opens Hi-scores and reads the text
 * lines and the "top" field for type 0 on screen 9, then for type 2 on screen 11. Empty places
 * show as "....." with 0/0.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;

import com.galsavel.testkit.Emulator;

import org.junit.Test;

/** Job: the hi-score tables of the three game types, each with your best and its rank below. */
public class HiscoresTest {

    @Test
    public void tablesPerGameTypeWithYourBest() throws Exception {
        Kit.options(false);
        Hiscore.instance.clear();
        Hiscore.instance.record(0, "ANN", 300, 10);
        Hiscore.instance.record(0, "BOB", 400, 20);
        Hiscore.instance.record(2, "CY", 50, 5);
        Hiscore.instance.save(null);
        Kit.start();
        Kit.pick(1, 1);
        Kit.pick(8, 0);
        Kit.ready(9);
        String[] lines = (String[]) Kit.get(Kit.get(Kit.screen(), "tb"), "items");
        assertEquals(10, lines.length);
        assertEquals("1. ANN 300/10", lines[0]);
        // BOB scores more, but ANN's 300/10 is 30 points per move against BOB's 400/20 at 20, so
        // ANN ranks first.
        assertEquals("ordered by score per move", "2. BOB 400/20", lines[1]);
        // Ten lines come back although only two were recorded, so the rest of the table is filled
        // with placeholder entries.
        assertEquals("3. ..... 0/0", lines[2]);
        assertEquals("your best and its rank", "1. ANN 300/10", Kit.get(Kit.screen(), "top"));

        Emulator.key(Kit.SOFT_RIGHT);
        Kit.pick(8, 2);
        Kit.ready(11);
        lines = (String[]) Kit.get(Kit.get(Kit.screen(), "tb"), "items");
        assertEquals("1. CY 50/5", lines[0]);
        assertEquals("1. CY 50/5", Kit.get(Kit.screen(), "top"));
    }
}
