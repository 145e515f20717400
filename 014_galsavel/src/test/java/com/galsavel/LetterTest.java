/*
 * Drives Letter through presses, ticks and backspaces on a five-place name. It checks the text and
 * the cursor after each step. A press of the same key within a second steps the letter, while a
 * one-second tick or a different key keeps it. Backspace first drops the letter being typed.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Multi-tap name entry: repeated presses step through a key's letters, a pause or another key keeps one. */
public class LetterTest {

    @Test
    public void tapsPausesAndBackspace() {
        Letter name = new Letter(5);
        name.press(Letter.KEYPAD_2);
        name.press(Letter.KEYPAD_2);
        assertEquals("B", name.getText());
        assertEquals(0, name.getCursor());
        // After 600 ms the next press of key 2 is still under the second, so it steps B on to C
        // instead of starting a new letter.
        name.tick(600);
        name.press(Letter.KEYPAD_2);
        assertEquals("still within a second: C", "C", name.getText());
        name.tick(1000);
        assertEquals("the pause kept it", 1, name.getCursor());
        name.press(Letter.KEYPAD_7);
        name.press(Letter.KEYPAD_8);
        assertEquals("another key keeps the letter before", "CPT", name.getText());
        assertEquals(2, name.getCursor());
        // The first backspace removes T, which was still being typed, and leaves the cursor at 2.
        // The second removes the kept P and moves the cursor back to 1.
        name.backspace();
        assertEquals("the letter being typed goes first", "CP", name.getText());
        assertEquals(2, name.getCursor());
        name.backspace();
        assertEquals("C", name.getText());
        assertEquals(1, name.getCursor());

        // Each 9 is followed by a full-second tick, so four W's are kept in places 1 to 4. That
        // fills all five places and the cursor stops at 4.
        for (int i = 0; i < 4; i++) {
            name.press(Letter.KEYPAD_9);
            name.tick(1000);
        }
        assertEquals("CWWWW", name.getText());
        name.press(Letter.KEYPAD_3);
        assertEquals("the last place is typed over", "CWWWD", name.getText());
        assertEquals(4, name.getCursor());
    }
}
