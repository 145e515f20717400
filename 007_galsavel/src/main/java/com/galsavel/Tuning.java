package com.galsavel;

/**
 * Every array holds one value per game type, indexed 0 to 2. doubleSums follows heights and
 * widths; for type 1 it is 6 + 6 + 7 = 19.
 */
interface Tuning
{

	public static final int[] minSteps = new int[] { 2, 2, 2 };

	public static final int[][] transitions = new int[][] {
		{ 1, 0 },
		{ 1, 0 },
		{ 1, 0 } };

	public static final int[] spawnDelays = new int[] { 7, 2, 13 };

	public static final int[] stepSizes =
		new int[] { 3, 3, 3 };

	public static final int[] widths = new int[] { 5, 7, 5 };

	public static final int[] heights = new int[] { 5, 6, 5 };

	/*
	 * Twice the height plus the width, per game type.
	 */
	public static final int[] doubleSums =
		new int[] {
			heights[0] + heights[0] + widths[0],
			heights[1] + heights[1] + widths[1],
			heights[2] + heights[2] + widths[2] };

	/** Twice the width of the first game type. */
	public static final int doubleWidth = 2 * widths[0];

}
