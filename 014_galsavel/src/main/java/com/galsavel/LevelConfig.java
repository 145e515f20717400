/*
 * Parallel per-layout constant tables, each indexed 0 to 2.
 */
package com.galsavel;

interface LevelConfig {
	public static final int[]   scoreSlots =  { 2, 2, 2 };
	public static final int[][] turnOrders =  { { 1, 0 },
            { 1, 0 },
            { 1, 0 }};
	public static final int[]   cardRows  =  { 7, 2, 13 };
	public static final int[]   queueLength = { 3, 3, 3 };
	public static final int[]   gridWidth =  { 5, 7, 5 };
	public static final int[]   gridHeight =  { 5, 6, 5 };
  /**
   * Two grid heights plus the width: 5+5+5 = 15, 6+6+7 = 19 and 5+5+5 = 15.
   */
  public static final int[]   slotCount = {gridHeight[0]+gridHeight[0]+gridWidth[0],
                                            gridHeight[1]+gridHeight[1]+gridWidth[1], gridHeight[2]+gridHeight[2]+gridWidth[2]};
	/**
	 * gridWidth[0] doubled, which is 10.
	 */
	public static final int   animFrames =     (gridWidth[0] <<  1);
}
