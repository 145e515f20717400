/*
 * Opens Help, checks that its text box has icon rows, and checks that the text contains the push
 * line. It scrolls one line down and back up through scrollPos. It then returns and opens About,
 * whose first line must carry the version the build puts in the jad.MIDlet-Version property.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;

import org.junit.Test;

/** Jobs: the help text with its icon lines, and about with the version from MIDlet-Version. */
public class HelpAboutTest {

    @Test
    public void helpThenAbout() throws Exception {
        Kit.options(false);
        Kit.start();
        Kit.pick(1, 3);
        Kit.ready(13);
        Object text = Kit.get(Kit.screen(), "tb");
        assertNotNull("help icons", Kit.get(text, "rowIcons"));
        String help = Kit.join((String[]) Kit.get(text, "items"));
        assertTrue(help, help.startsWith("PUSH PIECES INTO THE BOARD"));
        // Greater than 0 rather than -1 also proves the push line comes after the opening text.
        assertTrue(help, help.indexOf(" #01PUSH: FIRE OR 5") > 0);
        Emulator.key(Kit.DOWN);
        assertEquals("down scrolls the text on", 1, Kit.getInt(text, "scrollPos"));
        Emulator.key(Kit.UP);
        assertEquals(0, Kit.getInt(text, "scrollPos"));

        Emulator.key(Kit.SOFT_RIGHT);
        Kit.pick(1, 4);
        Kit.ready(14);
        String about = Kit.join((String[]) Kit.get(Kit.get(Kit.screen(), "tb"), "items"));
        // The version is read from a system property, so this assertion holds only when the test
        // run sets jad.MIDlet-Version.
        assertTrue(about, about.startsWith("LLAMA PUZZLE V. " + System.getProperty("jad.MIDlet-Version") + "  A PUSH"));
        Emulator.key(Kit.SOFT_RIGHT);
        Kit.ready(1);
        assertEquals(1, Kit.state());
    }
}
