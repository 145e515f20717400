/*
 * Fixed layout tables of three entries each, shared as interface constants.
 */
package com.galsavel;

interface LayoutConstants {
    int[] lineSpacing = { 2, 2, 2 };
    int[][] flags = {
        {1, 0},
        {1, 0},
        {1, 0},
    };
    int[] offsets = { 7, 2, 13 };
    int[] gaps = { 3, 3, 3 };
    int[] paddingA = { 5, 7, 5 };
    int[] paddingB = { 5, 6, 5 };
    /**
     * Each entry is twice paddingB plus paddingA, giving 15, 19 and 15.
     */
    int[] combinedPadding = {
            paddingB[0] + paddingB[0] + paddingA[0],
            paddingB[1] + paddingB[1] + paddingA[1],
            paddingB[2] + paddingB[2] + paddingA[2], };
    int doubleInset = paddingA[0] * 2;
}
