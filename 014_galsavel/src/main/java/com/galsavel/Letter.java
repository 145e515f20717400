package com.galsavel;

/**
 * Multi-tap name entry on the phone keypad. Pressing a key again within TIMEOUT ms steps through
 * its characters; another key, or the timeout, keeps the character and moves to the next place.
 * At the last place a new character replaces the kept one.
 */
public final class Letter {

    public static final int KEYPAD_0 = 0;
    public static final int KEYPAD_1 = 1;
    public static final int KEYPAD_2 = 2;
    public static final int KEYPAD_3 = 3;
    public static final int KEYPAD_4 = 4;
    public static final int KEYPAD_5 = 5;
    public static final int KEYPAD_6 = 6;
    public static final int KEYPAD_7 = 7;
    public static final int KEYPAD_8 = 8;
    public static final int KEYPAD_9 = 9;

    public static final int TIMEOUT = 1000;

    private static final String[] KEYS = { " 0", ".-!?1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6",
            "PQRS7", "TUV8", "WXYZ9" };

    private final char[] chars;
    private int cursor = 0;
    private int key = -1;
    private int tap = 0;
    private int idle = 0;
    private boolean pending = false;

    public Letter(int length) {
        this.chars = new char[length];
        for (int i = 0; i < length; i++) {
            this.chars[i] = ' ';
        }
    }

    public final void press(int k) {
        if (this.pending && k == this.key) {
            this.tap = (this.tap + 1) % KEYS[k].length();
        } else {
            if (this.pending) {
                commit();
            }
            this.key = k;
            this.tap = 0;
            this.pending = true;
        }
        this.chars[this.cursor] = KEYS[k].charAt(this.tap);
        this.idle = 0;
    }

    public final void backspace() {
        if (this.pending || this.chars[this.cursor] != ' ') {
            this.chars[this.cursor] = ' ';
        } else if (this.cursor > 0) {
            this.cursor--;
            this.chars[this.cursor] = ' ';
        }
        this.pending = false;
    }

    public final void tick(int elapsed) {
        if (this.pending) {
            this.idle += elapsed;
            if (this.idle >= TIMEOUT) {
                commit();
            }
        }
    }

    public final char[] getChars() {
        return this.chars;
    }

    public final int getCursor() {
        return this.cursor;
    }

    /** The name as entered, without trailing blanks. */
    public final String getText() {
        int end = this.chars.length;
        while (end > 0 && this.chars[end - 1] == ' ') {
            end--;
        }
        return new String(this.chars, 0, end);
    }

    private void commit() {
        this.pending = false;
        if (this.cursor < this.chars.length - 1) {
            this.cursor++;
        }
    }
}
