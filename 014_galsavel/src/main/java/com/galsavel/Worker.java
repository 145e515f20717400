package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * The game itself, for GameScreen: the board, the shared queue of next pieces, pushes, gravity,
 * removals and the CPU player, which thinks on this thread.
 *
 * Boards are [x][y] with y counted from the bottom row, 0 for an empty cell. Pieces: mode 0 kinds
 * 1..7; mode 1 the colour of the player whose turn it is, 1 for the first player and 2 for the
 * second; mode 2 cards, suit * 16 + rank + 1 (rank 0 ace .. 12 king), JOKER for the joker.
 * Slots run round the U: 0..h-1 the left side from the bottom up, h..h+w-1 the top from the
 * left, then the right side from the top down. In mode 1 a slot is a column.
 *
 * Commands (request): -1 stop the thread; 2 new game (mode, CPU strength 0..2); 8 data =
 * byte[queue + 1], [0] the piece to push now, [1..] the pieces after it; 7 data = a copy of the
 * board; 3 push the piece at a slot, data = Vector of ComboGroup in removal order; 4 the CPU
 * chooses a slot for the piece: busy until target holds it.
 */
public final class Worker extends Thread implements LevelConfig {

    // Values of the runs, lines and poker hands; GameScreen names each hand by its value.
    public static final int PAIR = 10;
    public static final int TWO_PAIRS = 20;
    public static final int THREE_OF_A_KIND = 40;
    public static final int STRAIGHT = 70;
    public static final int FLUSH = 100;
    public static final int FULL_HOUSE = 150;
    public static final int FOUR_OF_A_KIND = 200;
    public static final int STRAIGHT_FLUSH = 250;
    public static final int ROYAL_FLUSH = 300;
    public static final int FIVE_OF_A_KIND = 500;

    public static final byte JOKER = 64;

    public volatile boolean busy = false;
    public volatile int target = 0;
    public Object data = null;

    private int mode = 0;
    private int level = 0;
    private byte[][] board;
    private byte[] queue;
    private int dealt = 0;
    private final Random random = new Random();

    private boolean running = true;
    private boolean thinking = false;
    private byte[][] thinkBoard;
    private byte[] thinkQueue;

    public final void request(int command) {
        request(command, 0, 0);
    }

    public final void request(int command, int arg) {
        request(command, arg, 0);
    }

    public final synchronized void request(int command, int arg1, int arg2) {
        switch (command) {
            case -1:
                this.running = false;
                notifyAll();
                break;
            case 2:
                newGame(arg1, arg2);
                break;
            case 3:
                this.data = push(arg1);
                break;
            case 4:
                // busy is set before returning, so the caller never reads an old target.
                this.busy = true;
                this.thinkBoard = copy(this.board);
                this.thinkQueue = copy(this.queue);
                this.thinking = true;
                notifyAll();
                break;
            case 7:
                this.data = copy(this.board);
                break;
            case 8:
                this.data = copy(this.queue);
                break;
            default:
                break;
        }
    }

    public final void run() {
        while (true) {
            byte[][] b;
            byte[] q;
            synchronized (this) {
                while (this.running && !this.thinking) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!this.running) {
                    return;
                }
                this.thinking = false;
                b = this.thinkBoard;
                q = this.thinkQueue;
            }
            int slot = choose(b, q);
            synchronized (this) {
                this.target = slot;
                this.busy = false;
            }
        }
    }

    public final synchronized void save(DataOutputStream out) throws IOException {
        out.writeInt(this.mode);
        out.writeInt(this.level);
        out.writeInt(this.dealt);
        out.write(this.queue);
        for (int x = 0; x < this.board.length; x++) {
            out.write(this.board[x]);
        }
    }

    public final synchronized void restore(DataInputStream in) throws IOException {
        this.mode = in.readInt();
        this.level = in.readInt();
        this.dealt = in.readInt();
        this.queue = new byte[queueLength[this.mode] + 1];
        in.readFully(this.queue);
        this.board = new byte[gridWidth[this.mode]][gridHeight[this.mode]];
        for (int x = 0; x < this.board.length; x++) {
            in.readFully(this.board[x]);
        }
    }

    // ========== Game ==========

    private void newGame(int mode, int level) {
        this.mode = mode;
        this.level = level;
        this.dealt = 0;
        this.board = new byte[gridWidth[mode]][gridHeight[mode]];
        this.queue = new byte[queueLength[mode] + 1];
        int w = gridWidth[mode];
        switch (mode) {
            case 0:
                // Three rows of kinds, with no run of three to start with.
                for (int y = 0; y < 3; y++) {
                    for (int x = 0; x < w; x++) {
                        byte v;
                        do {
                            v = (byte) (1 + rnd(cardRows[0]));
                        } while (x >= 2 && this.board[x - 1][y] == v && this.board[x - 2][y] == v
                                || y >= 2 && this.board[x][y - 1] == v && this.board[x][y - 2] == v);
                        this.board[x][y] = v;
                    }
                }
                break;
            case 2:
                // Two rows of cards, neither of them a poker hand.
                for (int y = 0; y < 2; y++) {
                    byte[] row = new byte[w];
                    do {
                        for (int x = 0; x < w; x++) {
                            this.board[x][y] = 0;
                        }
                        for (int x = 0; x < w; x++) {
                            this.board[x][y] = freshCard();
                            row[x] = this.board[x][y];
                        }
                    } while (evaluate(row)[0] > 0);
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < this.queue.length; i++) {
            this.queue[i] = deal();
        }
    }

    /** Pushes the first queued piece in at the slot and moves the queue on. */
    private Vector push(int slot) {
        insert(this.board, this.mode, slot, this.queue[0]);
        for (int i = 0; i < this.queue.length - 1; i++) {
            this.queue[i] = this.queue[i + 1];
        }
        this.queue[this.queue.length - 1] = deal();
        return resolve(this.board, this.mode);
    }

    private byte deal() {
        int turn = this.dealt++;
        switch (this.mode) {
            case 1:
                return (byte) (turn % 2 + 1);
            case 2:
                return freshCard();
            default:
                return (byte) (1 + rnd(cardRows[0]));
        }
    }

    /** A card of the 52 and the joker that is neither on the board nor in the queue. */
    private byte freshCard() {
        boolean[] used = new boolean[JOKER + 1];
        for (int x = 0; x < this.board.length; x++) {
            for (int y = 0; y < this.board[x].length; y++) {
                used[this.board[x][y]] = true;
            }
        }
        for (int i = 0; i < this.queue.length; i++) {
            used[this.queue[i]] = true;
        }
        int free = 0;
        for (int v = 1; v <= JOKER; v++) {
            if (isCard(v) && !used[v]) {
                free++;
            }
        }
        int pick = rnd(free);
        for (int v = 1; v <= JOKER; v++) {
            if (isCard(v) && !used[v] && pick-- == 0) {
                return (byte) v;
            }
        }
        return JOKER;
    }

    private static boolean isCard(int v) {
        return v == JOKER || v < JOKER && ((v - 1) & 15) < 13;
    }

    private int rnd(int n) {
        return (this.random.nextInt() >>> 1) % n;
    }

    // ========== Board rules (used for the game and for the CPU's trials) ==========

    /**
     * Pushes a piece in at a slot: the line slides along, a piece pushed off the far edge is
     * lost, then every piece falls as far as it can.
     */
    static void insert(byte[][] b, int mode, int slot, byte piece) {
        int w = b.length;
        int h = b[0].length;
        if (mode == 1) {
            slot += h;
        }
        if (slot < h) {
            int y = slot;
            int run = 0;
            while (run < w && b[run][y] != 0) {
                run++;
            }
            for (int x = run == w ? w - 1 : run; x > 0; x--) {
                b[x][y] = b[x - 1][y];
            }
            b[0][y] = piece;
        } else if (slot < h + w) {
            int x = slot - h;
            int run = 0;
            while (run < h && b[x][h - 1 - run] != 0) {
                run++;
            }
            for (int y = run == h ? 0 : h - 1 - run; y < h - 1; y++) {
                b[x][y] = b[x][y + 1];
            }
            b[x][h - 1] = piece;
        } else {
            int y = h - 1 - (slot - h - w);
            int run = 0;
            while (run < w && b[w - 1 - run][y] != 0) {
                run++;
            }
            for (int x = run == w ? 0 : w - 1 - run; x < w - 1; x++) {
                b[x][y] = b[x + 1][y];
            }
            b[w - 1][y] = piece;
        }
        fall(b);
    }

    /** Gravity: each column's pieces settle on the bottom, in their order. */
    static void fall(byte[][] b) {
        for (int x = 0; x < b.length; x++) {
            int to = 0;
            for (int y = 0; y < b[x].length; y++) {
                if (b[x][y] != 0) {
                    byte v = b[x][y];
                    b[x][y] = 0;
                    b[x][to++] = v;
                }
            }
        }
    }

    /**
     * Takes the matches off the board, one group at a time with gravity after each, and returns
     * them in that order. Mode 0: runs of 3 to 5 equal kinds in a row or column, the longest
     * first. Mode 2: full rows and columns holding a poker hand, the best first; the cards of the
     * hand go. Mode 1: four or more of one colour in a line clear the whole board, and so does a
     * full board without a line (a group with no cells).
     */
    static Vector resolve(byte[][] b, int mode) {
        Vector groups = new Vector();
        if (mode == 1) {
            Vector lines = lines(b, 4, true);
            if (!lines.isEmpty()) {
                for (int k = 0; k < lines.size(); k++) {
                    int[] found = (int[]) lines.elementAt(k);
                    groups.addElement(new ComboGroup(cellsOf(found), found[0], found[0], k + 1, lines.size()));
                }
                clear(b);
            } else if (isFull(b)) {
                groups.addElement(new ComboGroup(new int[0], 0, 0, 1, 1));
                clear(b);
            }
            return groups;
        }
        for (int chain = 1; ; chain++) {
            Vector all = mode == 0 ? lines(b, 3, false) : hands(b);
            if (all.isEmpty()) {
                return groups;
            }
            int[] best = (int[]) all.elementAt(0);
            for (int k = 1; k < all.size(); k++) {
                int[] found = (int[]) all.elementAt(k);
                if (mode == 0 ? found.length > best.length : found[0] > best[0]) {
                    best = found;
                }
            }
            int[] cells = cellsOf(best);
            groups.addElement(new ComboGroup(cells, best[0], best[0], chain, all.size()));
            for (int i = 0; i < cells.length; i++) {
                b[cells[i] >> 8][cells[i] & 0xff] = 0;
            }
            fall(b);
        }
    }

    /** What a push's groups add to the score, as GameScreen counts it. */
    static int gain(Vector groups, int mode) {
        int sum = 0;
        for (int i = 0; i < groups.size(); i++) {
            ComboGroup g = (ComboGroup) groups.elementAt(i);
            sum += Math.max(0, (mode == 1 ? g.bonus : g.points) * g.factor * g.unit);
        }
        return sum;
    }

    /** Value of a run or line of n equal pieces, named like the poker hands. */
    static int kindValue(int n) {
        return n >= 5 ? FIVE_OF_A_KIND : n == 4 ? FOUR_OF_A_KIND : THREE_OF_A_KIND;
    }

    /**
     * Maximal runs of one non-empty value, at least min long, along rows and columns (and both
     * diagonals when asked). Each is {value, cell, cell, ...}.
     */
    private static Vector lines(byte[][] b, int min, boolean diagonals) {
        int[][] dirs = diagonals ? new int[][] { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } }
                : new int[][] { { 1, 0 }, { 0, 1 } };
        int w = b.length;
        int h = b[0].length;
        Vector found = new Vector();
        for (int d = 0; d < dirs.length; d++) {
            int dx = dirs[d][0];
            int dy = dirs[d][1];
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    byte v = b[x][y];
                    int px = x - dx;
                    int py = y - dy;
                    // Only the first cell of a run starts one.
                    if (v == 0 || px >= 0 && py >= 0 && py < h && b[px][py] == v) {
                        continue;
                    }
                    int n = 0;
                    while (x + n * dx < w && y + n * dy >= 0 && y + n * dy < h && b[x + n * dx][y + n * dy] == v) {
                        n++;
                    }
                    if (n >= min) {
                        int[] run = new int[n + 1];
                        run[0] = kindValue(n);
                        for (int i = 0; i < n; i++) {
                            run[i + 1] = (x + i * dx) << 8 | (y + i * dy);
                        }
                        found.addElement(run);
                    }
                }
            }
        }
        return found;
    }

    /** Full rows, then full columns, that hold a hand. Each is {value, cell, cell, ...}. */
    private static Vector hands(byte[][] b) {
        int w = b.length;
        int h = b[0].length;
        Vector found = new Vector();
        for (int line = 0; line < h + w; line++) {
            boolean row = line < h;
            int n = row ? w : h;
            byte[] cards = new byte[n];
            boolean full = true;
            for (int i = 0; i < n; i++) {
                cards[i] = row ? b[i][line] : b[line - h][i];
                full &= cards[i] != 0;
            }
            if (!full) {
                continue;
            }
            int[] hand = evaluate(cards);
            if (hand[0] == 0) {
                continue;
            }
            int count = 0;
            for (int i = 0; i < n; i++) {
                count += hand[1] >> i & 1;
            }
            int[] group = new int[count + 1];
            group[0] = hand[0];
            for (int i = 0, k = 1; i < n; i++) {
                if ((hand[1] >> i & 1) != 0) {
                    group[k++] = row ? i << 8 | line : (line - h) << 8 | i;
                }
            }
            found.addElement(group);
        }
        return found;
    }

    /**
     * The best poker hand of five cards: {value, mask of the cards that make it}; value 0 when
     * there is none. The joker stands for whichever card gives the best hand.
     */
    static int[] evaluate(byte[] cards) {
        int joker = -1;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == JOKER) {
                joker = i;
            }
        }
        if (joker < 0) {
            return rank(cards);
        }
        int[] best = { 0, 0 };
        for (int v = 1; v < JOKER; v++) {
            if (isCard(v)) {
                cards[joker] = (byte) v;
                int[] hand = rank(cards);
                if (hand[0] > best[0]) {
                    best = hand;
                }
            }
        }
        cards[joker] = JOKER;
        return best;
    }

    private static int[] rank(byte[] cards) {
        int n = cards.length;
        int[] count = new int[13];
        boolean flush = true;
        int low = 13;
        int high = -1;
        for (int i = 0; i < n; i++) {
            int r = (cards[i] - 1) & 15;
            count[r]++;
            low = Math.min(low, r);
            high = Math.max(high, r);
            flush &= (cards[i] - 1) >> 4 == (cards[0] - 1) >> 4;
        }
        int pairs = 0;
        int three = -1;
        int four = -1;
        int distinct = 0;
        for (int r = 0; r < 13; r++) {
            if (count[r] > 0) {
                distinct++;
            }
            if (count[r] == 2) {
                pairs++;
            } else if (count[r] == 3) {
                three = r;
            } else if (count[r] >= 4) {
                four = r;
            }
        }
        // Ace is rank 0 and counts low (A-2-3-4-5) or high (10-J-Q-K-A).
        boolean broadway = distinct == n && count[0] == 1 && count[9] == 1 && count[10] == 1 && count[11] == 1
                && count[12] == 1;
        boolean straight = distinct == n && (high - low == n - 1 || broadway);
        int all = (1 << n) - 1;
        if (four >= 0 && count[four] == 5) {
            return new int[] { FIVE_OF_A_KIND, all };
        }
        if (straight && flush) {
            return new int[] { broadway ? ROYAL_FLUSH : STRAIGHT_FLUSH, all };
        }
        if (four >= 0) {
            return new int[] { FOUR_OF_A_KIND, mask(cards, count, 4) };
        }
        if (three >= 0 && pairs > 0) {
            return new int[] { FULL_HOUSE, all };
        }
        if (flush) {
            return new int[] { FLUSH, all };
        }
        if (straight) {
            return new int[] { STRAIGHT, all };
        }
        if (three >= 0) {
            return new int[] { THREE_OF_A_KIND, mask(cards, count, 3) };
        }
        if (pairs >= 2) {
            return new int[] { TWO_PAIRS, mask(cards, count, 2) };
        }
        if (pairs == 1) {
            return new int[] { PAIR, mask(cards, count, 2) };
        }
        return new int[] { 0, 0 };
    }

    /** Mask of the cards whose rank occurs exactly n times. */
    private static int mask(byte[] cards, int[] count, int n) {
        int m = 0;
        for (int i = 0; i < cards.length; i++) {
            if (count[(cards[i] - 1) & 15] == n) {
                m |= 1 << i;
            }
        }
        return m;
    }

    private static int[] cellsOf(int[] found) {
        int[] cells = new int[found.length - 1];
        System.arraycopy(found, 1, cells, 0, cells.length);
        return cells;
    }

    private static boolean isFull(byte[][] b) {
        for (int x = 0; x < b.length; x++) {
            if (b[x][b[x].length - 1] == 0) {
                return false;
            }
        }
        return true;
    }

    private static void clear(byte[][] b) {
        for (int x = 0; x < b.length; x++) {
            for (int y = 0; y < b[x].length; y++) {
                b[x][y] = 0;
            }
        }
    }

    // ========== CPU player ==========

    /** The slots a piece may go in: every slot, or in mode 1 the columns that are not full. */
    static int[] slots(byte[][] b, int mode) {
        if (mode != 1) {
            int[] all = new int[slotCount[mode]];
            for (int i = 0; i < all.length; i++) {
                all[i] = i;
            }
            return all;
        }
        int n = 0;
        for (int x = 0; x < b.length; x++) {
            if (b[x][b[x].length - 1] == 0) {
                n++;
            }
        }
        int[] open = new int[n];
        for (int x = 0, k = 0; x < b.length; x++) {
            if (b[x][b[x].length - 1] == 0) {
                open[k++] = x;
            }
        }
        return open;
    }

    /**
     * Strength 0 picks any slot. Strength 1 takes the slot that scores most now. Strength 2 also
     * takes off the most the other player can score next with the following piece. Ties are
     * broken at random.
     */
    private int choose(byte[][] b, byte[] q) {
        int[] open = slots(b, this.mode);
        if (this.level <= 0) {
            return open[rnd(open.length)];
        }
        int best = Integer.MIN_VALUE;
        int ties = 0;
        int pick = open[0];
        for (int i = 0; i < open.length; i++) {
            byte[][] trial = copy(b);
            insert(trial, this.mode, open[i], q[0]);
            int value = gain(resolve(trial, this.mode), this.mode);
            if (this.level >= 2) {
                int[] replies = slots(trial, this.mode);
                int reply = 0;
                for (int j = 0; j < replies.length; j++) {
                    byte[][] next = copy(trial);
                    insert(next, this.mode, replies[j], q[1]);
                    reply = Math.max(reply, gain(resolve(next, this.mode), this.mode));
                }
                value -= reply;
            }
            if (value > best) {
                best = value;
                ties = 1;
                pick = open[i];
            } else if (value == best && rnd(++ties) == 0) {
                pick = open[i];
            }
        }
        return pick;
    }

    private static byte[][] copy(byte[][] b) {
        byte[][] c = new byte[b.length][];
        for (int x = 0; x < b.length; x++) {
            c[x] = copy(b[x]);
        }
        return c;
    }

    private static byte[] copy(byte[] q) {
        byte[] c = new byte[q.length];
        System.arraycopy(q, 0, c, 0, q.length);
        return c;
    }
}
