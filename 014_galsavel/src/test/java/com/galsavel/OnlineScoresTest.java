/*
 * Starts a separate hi-score server process, stores two table-0 scores, and sends them from the
 * Hi-scores menu. It checks that the table in memory and the stored "hiscore" record now match
 * what the server returned. Then it stops the server and sends again, expecting the failure
 * message and a return to screen 8.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;

import com.galsavel.testkit.Emulator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * Job: sending the scores online. The stand-in server (stubs/HiscoreServer.java, at the
 * HiscoreURL the build sets) takes your best, the tables become the server's, and with the server
 * gone the game says it could not send.
 */
public class OnlineScoresTest {

    @Test
    public void sendToTheServerThenFailWithoutIt() throws Exception {
        // The server runs in its own JVM from java.home, on the class and port given by the
        // hiscore.server and hiscore.port properties. Stderr is merged so the first line read is
        // its output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", System.getProperty("hiscore.server"), System.getProperty("hiscore.port"))
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // readLine blocks until the server prints its ready line, so the game cannot try to
            // connect before the server listens.
            assertEquals(true, out.readLine().startsWith("hi-score stand-in listening"));
            Kit.options(false);
            Hiscore.instance.clear();
            // "A N" comes back as "A_N" from the server, which the assertion below relies on.
            Hiscore.instance.record(0, "A N", 300, 10); // key 0 gives a space
            Hiscore.instance.record(0, "BOB", 200, 10);
            Hiscore.instance.save(null);
            Kit.start();
            Kit.pick(1, 1);
            Kit.pick(8, 3);
            assertEquals("SEND YOUR SCORES ONLINE?", Kit.dialog());
            Kit.answer(true);
            assertEquals("YOUR SCORES WERE SENT.", Kit.dialog());
            Kit.answer(true);
            assertEquals("the name with its space reached the server", "1. A_N 300/10", Hiscore.instance.getNames(0)[0]);
            assertEquals("only your best was sent, so the server's table has no BOB", "2. ..... 0/0",
                    Hiscore.instance.getNames(0)[1]);
            DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Emulator.records("hiscore")[0]));
            // This skips the first entry: a 2-byte UTF length, the 3 bytes of "A_N" and two 4-byte
            // ints. The next read is then the second entry's name.
            saved.skipBytes(2 + 3 + 8);
            assertEquals("the server's table is stored", ".....", saved.readUTF());
        } finally {
            // Stopping and waiting in finally ends the server even when an assertion fails. It
            // also ensures the second send really finds no server.
            server.destroy();
            server.waitFor();
        }
        Kit.pick(8, 3);
        Kit.answer(true);
        assertEquals("THE SCORES COULD NOT BE SENT.", Kit.dialog());
        Kit.answer(true);
        assertEquals(8, Kit.state());
    }
}
