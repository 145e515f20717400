/*
 * Holds the game's shared static tables and small integer math helpers. The constants are fixed
 * arrays: layout positions, sprite source rectangles in {x, y, width, height} form, sound file
 * names and three-entry tuning tables, several of them derived from one another when the class is
 * initialised. The helpers give random integers from one lazily created Random, percentage rolls
 * built on them, an integer square root, and whole-degree sine and cosine read from sinTable,
 * where 90 degrees gives 10000.
 */
package com.galsavel;

import java.util.Random;

public final class GameConfig{

	/* [COLORS IDs]*/
	public static final int idPairs[][]={{3,101},{4,102},{1,103},{2,104},{6,105},{7,106},{5,107},{11,108},{52,101},{54,102},{50,103},{56,104},{53,107}};
	public static final int colors[] = {0xd500,0xaB00,0x7400};


	public static final int panelSize[]={3620,22560};
	public static final int fieldSize[]={90000,150000};
	/**
	 * Centres the panel in the field: (45000 - 1810, 75000 - 11280) = (43190, 63720).
	 */
	public static final int panelOrigin[]={fieldSize[0]/2-panelSize[0]/2,fieldSize[1]/2-panelSize[1]/2};
	/**
	 * Centred horizontally, 2440 above the panel's bottom edge: (45000, 83840).
	 */
	public static final int panelAnchor[]={fieldSize[0]/2,fieldSize[1]/2+panelSize[1]/2-2440};
	/**
	 * Left, right, top and bottom limits inset from the panel come out as 44000, 46000, 82840 and
	 * 83840, so the bottom limit equals panelAnchor's y.
	 */
	public static final int marginBounds[]={panelOrigin[0]+510+300,panelOrigin[0]+panelSize[0]-510-300,panelOrigin[1]+panelSize[1]-2440-1000,panelOrigin[1]+panelSize[1]-2440};
	/**
	 * Integer division gives 45.
	 */
	public static final int leftIconPos[]={fieldSize[0]/2/1000,13};
	public static final int rightIconPos[]={fieldSize[0]/2/1000,137};
	public static final int leftButtonPos[]={2,170};
	/**
	 * Mirrors the left button across a 240-wide span: (238, 170).
	 */
	public static final int rightButtonPos[]={240-leftButtonPos[0],leftButtonPos[1]};
	public static final int buttonSize[]={34,60};
	public static final int mirrorPos[]={240-buttonSize[0],buttonSize[1]};
	public static final int gapX=buttonSize[0]-leftButtonPos[0];
	public static final int gapY=leftButtonPos[1]-buttonSize[1];
	public static final int spanX=rightButtonPos[0]-leftButtonPos[0];
	/**
	 * Evaluated left to right in integer steps with gapX 32, gapY 110 and spanX 236: 11000 / 32 =
	 * 343, times 118 = 40474, divided by 100 gives 404.
	 */
	public static final int scaleFactor=100*gapY/gapX*(spanX/2)/100;

	public static final String[] soundFiles={"odpal.wav","swist.wav","menu.mid","win.mid","loose.mid"};
	public static final int[] soundLoops={1,1,0};
	
	public static final int[] soundFlags={0,1,1,1,0};
	public static final int overs[]={2,3,4};
	public static final int spawnRates[]={60,80,90};
	public static final int delays[]={0,30,50};
	public static final int maxValues[]={100,100,100};
	public static final int minValues[]={90,100,100};
	public static final int speeds[]={70,70,80};
	public static final int pressureSpreads[]={30,20,10};
	public static final int aiHitChances[]={65,65,80};
	public static final int aiHitPressureChances[]={25,30,20};
	public static final int aiSwingJitters[]={35,35,30};
	public static final int timers[]={40,50,60};
	public static final int offsetsA[]={20,10,00};
	public static final int rangesA[]={95,100,105};
	public static final int rangesB[]={55,60,65};
	public static final int rangesC[]={95,100,105};
	public static final int rangesD[]={55,60,65};
	public static final int bonusA[]={15,10,10};
	public static final int bonusB[]={10,10,5};
	public static final int weightsA[]={20,25,35};
	public static final int weightsB[]={40,43,46};
	public static final int weightsC[]={40,55,70};
	public static final int limitsA[]={30,40,50};
	public static final int limitsB[]={50,50,45};
	public static final int throwPowers[]={75, 80, 90};
	public static final int throwDelays[]={200,500};
	public static final int releaseMissRanges[]={6,4,2};

	/* [SPRITES IDs]*/
	public static final int digitFrames[][]={{0,0,56,60},{56,0,50,60},{107,0,32,60},{140,0,4,60},{144,0,33,60},{177,0,50,60},{228,0,56,60},{284,0,50,60},{335,0,32,60},{368,0,4,60},{372,0,33,60},{405,0,50,60}};
	public static final int buttonFrames[][]={{0,0,46,32},{47,0,46,32},{94,0,44,32},{138,0,42,32},{181,0,42,32},{223,0,44,32},{267,0,46,32}};
	public static final int leftFrames[][]={{0,0,27,64},{27,0,25,64},{52,0,21,64},{73,0,22,64},{95,0,28,64},{123,0,38,64},{161,0,28,64},{189,0,37,64},{226,0,34,64},{260,0,32,64},{292,0,28,64},{320,0,27,64}};
	public static final int rightFrames[][]={{0,0,27,64},{27,0,25,64},{52,0,21,64},{73,0,22,64},{347,0,18,64},{365,0,20,64},{390,0,25,64},{411,0,21,64},{161,0,28,64},{189,0,37,64},{226,0,34,64},{260,0,32,64},{292,0,28,64},{320,0,27,64}};
	public static final int backFrames[][]={{0,0,27,64},{470,0,33,64},{27,0,25,64},{52,0,21,64},{73,0,22,64},{95,0,28,64},{123,0,38,64},{161,0,28,64},{189,0,37,64},{226,0,34,64},{260,0,32,64},{292,0,28,64},{320,0,27,64}};
	public static final int playerFrames[][]={{129,0,41,90},{170,0,48,90},{218,0,45,90},{263,0,38,90},{301,0,28,90},{329,0,31,90},{360,0,42,90},{402,0,42,90},{444,0,41,90}};
	public static final int enemyFrames[][]={{0,0,35,90},{35,0,32,90},{67,0,32,90},{99,0,30,90}};
	public static final int coinFrames[][]={{0,0,16,48},{16,0,26,48},{42,0,39,48},{81,0,48,48}};
	/**
	 * Six-value rows carry the optional dx, dy offsets in the layout that AnimatedSprite's
	 * frame-rect mode reads.
	 */
	public static final int pieceFrames[][]={{0,0,18,33,0,0},{18,0,19,33,0,0},{37,0,16,33,1,0},{53,0,15,33,2,0}};
	public static final int animFrames[][][]={ // x,y,w,h per cell
		{{0,10,7,7},{0,0,6,9},{0,10,7,7},{0,18,6,10}},
		{{7,10,6,7},{6,0,8,9},{7,10,6,7},{6,18,10,10}},
		{{13,10,5,7},{15,0,9,9},{13,10,5,7},{16,18,8,10}},
		{{18,10,6,7},{24,0,9,9},{18,10,6,7},{24,18,8,10}},
		{{24,10,7,7},{33,0,6,9},{24,10,7,7},{33,18,7,10}}, 
		{{31,10,6,7},{39,0,9,9},{31,10,6,7},{40,18,9,10}}, 
		{{37,10,5,7},{48,0,8,9},{37,10,5,7},{49,18,9,10}}, 
		{{42,10,6,7},{57,0,9,9},{42,10,6,7},{58,18,8,10}} 
	};
	public final static int COLORS_fone[] = {0x0000F0,0xFF0000,0x5FFF5F,0xB60A0A,0x5FFF5F,0x98D9EF,0xEDFA21,0xB60A0A,0x5FFF5F};
	
	public static final String colorNames[]={"dblue",null,"green","dred","green","lblue","yel","dred","green"};
	public static final int contactFrames[]={5,6,6};
	public static final int [][][] speedTable={
		{{65000,45000},{60000,72000},{45000,100000},{45000,30000},{29000,50000},{24000,78000},{59000,40000},{35000,85000},{59000,82000}}
		};
	
	/**
	 * randomRange(1,101) returns 1..100, so this is true about percent times in 100.
	 */
	public static final boolean rollPercent(int percent) {
		// randomRange(1,101) never goes below 1 or above 100, so percent 0 always gives false and
		// 100 or more always gives true.
		if(randomRange(1,101)<=percent){
			return true;
		}else{
			return false;
		}
	}
	
	private static Random random;
	
	public static final int randomRange(int startRange, int endRange) {
		// An empty or reversed range returns 0 instead of throwing.
		if(startRange>=endRange){
			return 0;
		}
		// Seeds from the clock on the first call; later calls continue that one sequence.
		if (random == null){
			random = new Random(System.currentTimeMillis());
		}
		// Shifts the signed int into 0..4294967295 so it can act as an unsigned fraction of the
		// range.
		long x = (long) random.nextInt() + 2147483648L;
		// Clamping the top value keeps x * range / 4294967295 below range, so the result stays
		// under endRange: randomRange(1,101) gives 1..100.
		x = ((x == 4294967295L) ? x - 1 : x);
		return startRange + (int)((x * (endRange - startRange))/ 4294967295L);
	}	
	
	// Integer square root, computed two bits per step
	public static final int isqrt(long num) {
	    int res = 0;
	    // Builds the root one bit per pass, starting from the highest even shift: each pass
	    // doubles res and keeps the new bit if num still covers (2*res+1) shifted left,
	    // subtracting it. For 10, only shifts 2 and 0 succeed, with trials 4 and then 5, giving 3
	    // with 1 left over.
	    for (int shift = 30; shift >= 0; shift -= 2) {
	        res += res;
	        int trial = (res + res + 1) << shift;
	        if (num >= trial) {
	            res++;
	            num -= trial;
	        }
	    }
	    return res;
	}	
	
	protected static int []sinTable={0,175,349,523,697,871,1045,1219,1392,1564,1736,1908,2079,2249,2419,2588,2756,2923,3090,3256,3420,3583,3746,3907,4067,4226,4383,4540,4694,4848,5000,5150,5299,5446,5592,5736,5878,6018,6157,6293,6428,6560,6691,6820,6946,7071,7193,7313,7431,7547,7660,7771,7880,7986,8090,8191,8290,8387,8480,8572,8660,8746,8829,8910,8988,9063,9135,9205,9272,9336,9397,9455,9510,9563,9613,9659,9703,9744,9781,9816,9848,9877,9903,9925,9945,9962,9976,9986,9994,9998,10000};
	
	public static int decayTable[]={10000,7000,5267,3950,2802,1730,695,440,120,0};
	public static int decayTable2[]={9000,6600,4700,3200,2300,1600,900,500,200,0};
	
	public static final int sinDegrees(int degrees) {
		int result=0;
		// Folds each quadrant onto the 0..90 table: 150 reads entry 30 (5000) and 210 gives minus
		// entry 30; angles outside 0..359 return 0.
		if(0<=degrees && degrees<=90){
			result= sinTable[degrees];	
		}else if(90<degrees && degrees<180){
			result= sinTable[180-degrees];	
		}else if(180<=degrees && degrees<270){
			result= -sinTable[degrees-180];
		}else if(270<=degrees && degrees<360){
			result= -sinTable[360-degrees];
		}
		return result;
	}	

	/**
	 * idx must be within 0..9, the length of the table.
	 */
	public static final int lookupDecay(int idx){
		return decayTable[idx];
	}

	public static final int normalizeAngle(int degrees){
		// Adding 360 before taking the remainder brings inputs from -360 upward into 0..359: -30
		// gives 330.
		degrees+=360;
		return degrees%360;
	}
	
	public static final int cosDegrees(int degrees) {
		// Uses cos(d) = sin(90 - d): 0 gives 10000, and 180 maps to 270, giving -10000.
		int a=normalizeAngle(90-degrees);
		return sinDegrees(a);
	}	
	
	
	
	public static int thresholds[]={500,1500,3500,6000,10000};
	
	
}
