package com.galsavel;

interface Layout2 {
	public static final int[]   gaps      =  { 2, 2, 2 };
	public static final int[][] flags     =  { { 1, 0 },
            { 1, 0 },
            { 1, 0 }};
	public static final int[]   sizes     =  { 7, 2, 13 };
	public static final int[]   margins   =  { 3, 3, 3 };
	public static final int[]   widths    =  { 5, 7, 5 };
	public static final int[]   heights   =  { 5, 6, 5 };
  /**
   * Each entry is two heights plus the width at the same index: 5+5+5 = 15, 6+6+7 = 19, 5+5+5 =
   * 15.
   */
  public static final int[]   totalSizes = {heights[0]+heights[0]+widths[0],
                                            heights[1]+heights[1]+widths[1], heights[2]+heights[2]+widths[2]};
	/**
	 * widths[0] doubled, which is 10.
	 */
	public static final int   doubleWidth =     (widths[0] <<  1);
}
