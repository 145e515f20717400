/*
 * Tests Worker's board games by restoring it from a hand-written state stream and then driving it
 * only through numbered requests. The stream holds mode, CPU strength, a third int written as 0,
 * one byte per queue entry, then the board column by column from the bottom row up. Request 7
 * returns the board, 8 the queue, 3 drops a piece into a slot and returns the groups it scored, 2
 * starts a new game, and 4 sets the CPU thinking, seen through busy and target. Modes 0, 1 and 2
 * are tested as a matching board, four in a row on 6x7, and poker hands on 5x5.
 */
package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** The rules of the game in Worker that the game tests don't reach: longer runs, four in a row, hands, the queue, the CPU's strengths. */
public class WorkerTest {

    /** A worker restored with the board (rows from the top) and the queue. */
    private static Worker worker(int mode, int cpu, int[][] rows, int[] queue) throws Exception {
        // The stream must follow the layout restore reads, field by field, because restore has no
        // other way to tell where the queue ends and the board begins.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(mode);
        out.writeInt(cpu);
        out.writeInt(0);
        // The queue goes before the board, so the queue's length here decides where the board
        // bytes start in the stream.
        for (int i = 0; i < queue.length; i++) {
            out.writeByte(queue[i]);
        }
        // Rows are given top-first, so each column is written from rows[rows.length - 1] upward;
        // for the 5x5 boards the first board byte is rows[4][0].
        for (int x = 0; x < rows[0].length; x++) {
            for (int y = rows.length - 1; y >= 0; y--) {
                out.writeByte(rows[y][x]);
            }
        }
        Worker w = new Worker();
        w.restore(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return w;
    }

    /**
     * Request 7 leaves a byte[][] indexed [x][y] with y counting from the bottom; this turns it
     * back into top-first rows so results compare directly with the arrays given to worker.
     */
    private static int[][] board(Worker w) {
        w.request(7);
        byte[][] b = (byte[][]) w.data;
        int[][] rows = new int[b[0].length][b.length];
        for (int x = 0; x < b.length; x++) {
            for (int y = 0; y < b[0].length; y++) {
                // With a height of 6, b[x][0] lands in rows[5][x], the bottom row.
                rows[b[0].length - 1 - y][x] = b[x][y];
            }
        }
        return rows;
    }

    private static Vector push(Worker w, int slot) {
        w.request(3, slot);
        return (Vector) w.data;
    }

    private static ComboGroup group(Vector groups, int i) {
        return (ComboGroup) groups.elementAt(i);
    }

    @Test
    public void runsOfFourAndFiveAndTheLongerOfTwoRunsGoes() throws Exception {
        // Slot 7, written as 5 + 2, is the slot the assertions below expect to complete the row of
        // 3s, which also leaves a column of three.
        Worker w = worker(0, -1, new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 3, 3, 0, 3, 0 },
                { 1, 2, 3, 5, 6 },
                { 2, 1, 3, 6, 5 } }, new int[] { 3, 1, 1, 1 });
        Vector groups = push(w, 5 + 2);
        assertEquals("a row of four and a column of three at once: the longer goes, breaking the other", 1,
                groups.size());
        assertEquals(Worker.FOUR_OF_A_KIND, group(groups, 0).points);
        assertEquals(2, group(groups, 0).unit);
        // The gain is expected to be 400, written as 200 times the group's unit of 2.
        assertEquals(200 * 2, Worker.gain(groups, 0));

        // The bottom row holds four 4s after an empty cell, and the queue head is another 4, so
        // slot 0 gives a run of five.
        w = worker(0, -1, new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 4, 4, 4, 4 } }, new int[] { 4, 1, 1, 1 });
        assertEquals("five in a row", Worker.FIVE_OF_A_KIND, group(push(w, 0), 0).points);
    }

    @Test
    public void fourInARowDropsFromTheTopAndALineOrAFullBoardClearsIt() throws Exception {
        int[][] empty = new int[6][7];
        Worker w = worker(1, -1, empty, new int[] { 1, 2, 1, 2 });
        // A single piece on an empty board scores nothing.
        assertTrue(push(w, 3).isEmpty());
        assertEquals("the piece fell to the bottom", 1, board(w)[5][3]);
        // After one push the queue reads 2, 1, 2, 1: the head was used and another entry was added
        // at the end.
        w.request(8);
        assertArrayEquals("the colours go on alternating", new byte[] { 2, 1, 2, 1 }, (byte[]) w.data);

        w = worker(1, -1, new int[][] {
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 1, 2, 0, 0 },
                { 0, 0, 1, 2, 2, 0, 0 },
                { 0, 1, 2, 2, 1, 0, 0 } }, new int[] { 1, 2, 1, 2 });
        // Column 4 is filled up to the fourth row from the bottom, so the 1 lands there and
        // completes the diagonal through the 1s at columns 1, 2 and 3.
        Vector groups = push(w, 4);
        assertEquals("a diagonal of four", 1, groups.size());
        // In mode 1 the kind of line is reported in bonus, while mode 0 reports it in points.
        assertEquals(Worker.FOUR_OF_A_KIND, group(groups, 0).bonus);
        assertEquals(4, group(groups, 0).cells.length);
        // The whole board is emptied, not only the four cells of the line.
        assertArrayEquals("the board is cleared", new int[6][7], board(w));

        // The gap at column 2 of the bottom row is flanked by two 2s on each side, so the head 2
        // makes five in a row.
        w = worker(1, -1, new int[][] {
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 2, 2, 0, 2, 2, 1, 1 } }, new int[] { 2, 1, 2, 1 });
        assertEquals("five of a kind", Worker.FIVE_OF_A_KIND, group(push(w, 2), 0).bonus);

        // (x / 2 + y) % 2 + 1 fills columns in pairs that switch colour from row to row, e.g. the
        // top row is 1 1 2 2 1 1 2 and the next 2 2 1 1 2 2 1. Rows and columns never hold more
        // than two alike, and each diagonal step flips the colour at least every other cell, so
        // the full board has no line of four.
        int[][] full = new int[6][7];
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 7; x++) {
                full[y][x] = (x / 2 + y) % 2 + 1;
            }
        }
        // Only the top cell of column 6 is left open.
        full[0][6] = 0;
        w = worker(1, -1, full, new int[] { 1, 2, 1, 2 });
        assertArrayEquals("only the open column can take a piece", new int[] { 6 }, Worker.slots(full(w), 1));
        // Filling the last cell leaves a full board with no line.
        groups = push(w, 6);
        assertEquals(1, groups.size());
        assertEquals("a full board without a line: cleared, no cells, no points", 0, group(groups, 0).cells.length);
        assertEquals(0, Worker.gain(groups, 1));
        assertArrayEquals(new int[6][7], board(w));
    }

    private static byte[][] full(Worker w) {
        w.request(7);
        return (byte[][]) w.data;
    }

    /**
     * A card is suit * 16 plus the rank's place in "A23456789TJQK" plus 1; for example "Ks" is 0 *
     * 16 + 12 + 1 = 13, and "2c" is 3 * 16 + 1 + 1 = 50.
     */
    private static byte card(int suit, String rank) {
        return (byte) (suit * 16 + "A23456789TJQK".indexOf(rank) + 1);
    }

    private static byte[] hand(String cards) {
        // "Ks Kh 2c ..": rank then suit (s h d c), "**" the joker
        String[] c = cards.split(" ");
        byte[] h = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            h[i] = c[i].equals("**") ? Worker.JOKER : card("shdc".indexOf(c[i].charAt(1)), c[i].substring(0, 1));
        }
        return h;
    }

    /**
     * evaluate returns an array whose first entry is the kind of hand; the second is a bit mask of
     * the cards that make it.
     */
    private static int value(String cards) {
        return Worker.evaluate(hand(cards))[0];
    }

    @Test
    public void pokerHandsAndTheJoker() throws Exception {
        assertEquals(0, value("Ks Qh 2c 5d 9s"));
        assertEquals(Worker.PAIR, value("Ks Kh 2c 5d 9s"));
        assertEquals(Worker.TWO_PAIRS, value("Ks Kh 2c 2d 9s"));
        assertEquals(Worker.THREE_OF_A_KIND, value("Ks Kh Kc 2d 9s"));
        assertEquals(Worker.STRAIGHT, value("As 2h 3c 4d 5s"));
        assertEquals("ace high", Worker.STRAIGHT, value("Ts Jh Qc Kd As"));
        assertEquals("no wrap round", 0, value("Qs Kh Ac 2d 3s"));
        assertEquals(Worker.FLUSH, value("As 3s 7s 9s Js"));
        assertEquals(Worker.FULL_HOUSE, value("Ks Kh Kc 2d 2s"));
        assertEquals(Worker.FOUR_OF_A_KIND, value("Ks Kh Kc Kd 2s"));
        assertEquals(Worker.STRAIGHT_FLUSH, value("5h 6h 7h 8h 9h"));
        assertEquals(Worker.ROYAL_FLUSH, value("Th Jh Qh Kh Ah"));
        assertEquals("the joker pairs up at least", Worker.PAIR, value("Ks Qh 2c 5d **"));
        assertEquals("the joker completes a royal flush", Worker.ROYAL_FLUSH, value("Th Jh ** Kh Ah"));
        assertEquals("four and the joker", Worker.FIVE_OF_A_KIND, value("Ks Kh Kc Kd **"));
        // Bits 0 and 3 mark the two kings at those positions in the hand.
        assertEquals("the cards of a pair", 1 << 0 | 1 << 3, Worker.evaluate(hand("Ks 2h 5c Kd 9s"))[1]);

        byte[] pair = hand("Ks 2h 5c Kd 9s");
        byte[] none = hand("Qs 3h 6c 8d Ts");
        // The fourth row lacks its first card, which push(w, 1) fills with the queue head pair[0],
        // completing a pair of kings with pair[3]. The bottom row is full but holds no hand.
        Worker w = worker(2, -1, new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, pair[1], pair[2], pair[3], pair[4] },
                { none[0], none[1], none[2], none[3], none[4] } }, new int[] { pair[0], 1, 2, 3 });
        Vector groups = push(w, 1);
        assertEquals("the full row with a pair scores, the one without does not", 1, groups.size());
        assertEquals(Worker.PAIR, group(groups, 0).points);
        // The two kings, at columns 0 and 3, are removed, and the rest of the row stays in place.
        assertArrayEquals("only the pair goes", new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, pair[1], pair[2], 0, pair[4] },
                { none[0], none[1], none[2], none[3], none[4] } }, board(w));
    }

    @Test
    public void newGamesAndTheQueue() throws Exception {
        Worker w = new Worker();
        // A new mode 0 game fills the three bottom rows with kinds 1 to 7 and leaves the top two
        // empty.
        w.request(2, 0, 1);
        int[][] b = board(w);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                assertEquals("three rows of kinds 1..7", y >= 2, b[y][x] >= 1 && b[y][x] <= 7);
            }
        }
        w.request(8);
        // The second queue entry is kept to check that it moves to the head after one push.
        byte next = ((byte[]) w.data)[1];
        assertTrue("no run to start with", push(w, 5 + 2).isEmpty());
        w.request(8);
        assertEquals("the queue moved on", next, ((byte[]) w.data)[0]);

        // A new mode 1 game starts with an empty 6x7 board and the queue 1, 2, 1, 2.
        w.request(2, 1, 0);
        assertArrayEquals(new int[6][7], board(w));
        w.request(8);
        assertArrayEquals(new byte[] { 1, 2, 1, 2 }, (byte[]) w.data);

        w.request(2, 2, 2);
        for (int turn = 0; turn < 40; turn++) {
            // Card bytes, up to the joker, index this array directly, so one card seen twice on
            // the board or in the queue fails the test.
            boolean[] seen = new boolean[Worker.JOKER + 1];
            w.request(8);
            byte[] q = (byte[]) w.data;
            int[][] cards = board(w);
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 5; x++) {
                    // Empty cells are marked too, but the check skips them, so any number of zeros
                    // passes.
                    assertFalse("each card once", cards[y][x] != 0 && seen[cards[y][x]]);
                    seen[cards[y][x]] = true;
                }
            }
            if (turn == 0) {
                // The first deal is exactly the two bottom rows, and neither is a scoring hand.
                assertEquals("two rows dealt", 10, count(cards));
                for (int y = 3; y < 5; y++) {
                    assertEquals("neither a hand", 0, Worker.evaluate(new byte[] { (byte) cards[y][0], (byte) cards[y][1],
                            (byte) cards[y][2], (byte) cards[y][3], (byte) cards[y][4] })[0]);
                }
            }
            for (int i = 0; i < q.length; i++) {
                assertFalse("each card once", seen[q[i]]);
                seen[q[i]] = true;
            }
            // Pushes cycle through slots 0 to 14, one per turn.
            push(w, turn % 15);
        }
    }

    private static int count(int[][] b) {
        int n = 0;
        for (int y = 0; y < b.length; y++) {
            for (int x = 0; x < b[y].length; x++) {
                n += b[y][x] != 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Request 4 starts the CPU's move; this polls busy every 5 ms for up to 10 seconds and fails
     * if it is still thinking, then returns the chosen column from target.
     */
    private static int think(Worker w) throws Exception {
        w.request(4);
        long end = System.currentTimeMillis() + 10000;
        while (w.busy && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertFalse(w.busy);
        return w.target;
    }

    @Test
    public void cpuStrengths() throws Exception {
        // The other player threatens three in a row at the bottom; only column 3 stops it.
        int[][] threat = {
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0 },
                { 1, 0, 0, 0, 0, 0, 1 },
                { 2, 2, 2, 0, 1, 1, 2 } };
        Worker w = worker(1, 2, threat, new int[] { 1, 2, 1, 2 });
        w.start();
        assertEquals("hard blocks the other player's line", 3, think(w));
        w.request(-1);

        // The same pattern as the full board, with only the top of column 2 open, so even the
        // weakest CPU, strength 0, has a single legal column.
        int[][] crowded = new int[6][7];
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 7; x++) {
                crowded[y][x] = (x / 2 + y) % 2 + 1;
            }
        }
        crowded[0][2] = 0;
        w = worker(1, 0, crowded, new int[] { 1, 2, 1, 2 });
        w.start();
        assertEquals("easy plays anywhere, but never in a full column", 2, think(w));
        w.request(-1);
    }
}
