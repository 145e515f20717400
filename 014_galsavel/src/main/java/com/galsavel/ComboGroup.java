package com.galsavel;

/**
 * One removal reported by Worker after a push: the cells it takes off the board (x and y, y
 * counted from the bottom row), what it is worth, and its chain multipliers. GameScreen adds
 * points (bonus in mode 1) times factor times unit to the player's score.
 */
public final class ComboGroup {

    /** Packed cells, x in the high byte, y in the low byte. Empty for a cleared full board. */
    public final int[] cells;
    /** Value of the run, line or poker hand. */
    public final int points;
    /** What the group earns in mode 1; the same as points there, 0 for a full board. */
    public final int bonus;
    /** 1 for the first removal of a turn, 2 for the next one, and so on. */
    public final int factor;
    /** Number of groups on the board together when this one was found. */
    public final int unit;

    public ComboGroup(int[] cells, int points, int bonus, int factor, int unit) {
        this.cells = cells;
        this.points = points;
        this.bonus = bonus;
        this.factor = factor;
        this.unit = unit;
    }

    /** Column (x) of cell i. */
    public final int xAt(int i) {
        return this.cells[i] >> 8;
    }

    /** Row (y from the bottom) of cell i. */
    public final int yAt(int i) {
        return this.cells[i] & 0xff;
    }
}
