/*
 * Holds one gladiator's fight state and advances it by arena ticks. Per-fighter tables chosen in
 * the constructor by fighter id give each animation's frame delays, drawing offsets and damage
 * frames. The arena calls tick once per arena tick. tick advances frames when their delay runs
 * out, and advanceFrame then calls checkForDamage. That check applies hits, blocks, fame changes
 * and follow-up animations to the opponent returned by arena.getFightersOpponent. startAnim and
 * stopAnim are the shared entry and exit points, and both fighters read each other's currentAnim,
 * position and futurePosition. draw paints the current frame plus blood, sparkle and net overlays.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Fighter {

	// *************************************************************************
	// CONSTANTS
	// *************************************************************************
	private static final int FIGHTER_MIN_POSITION = 1;
	/**
	 * Map positions run from FIGHTER_MIN_POSITION to FIGHTER_MAX_POSITION inclusive; movement
	 * checks refuse to step past either bound.
	 */
	private static final int FIGHTER_MAX_POSITION = 7;
	/**
	 * health starts at this value on each reset, and hits subtract from it without a lower clamp;
	 * zero or below triggers death.
	 */
	public static final int MAX_HITPOINTS = 100;
	/**
	 * Number of animation ids below (0 to 17); every per-fighter table has one row per id, in this
	 * order.
	 */
	public static final int MAX_ANIM_NUM = 18;
	/**
	 * Animation ids double as row indices into animations, animDelays, animOffsetX/Y and
	 * damageFrames.
	 */
	public static final int ANIM_IDLE = 0;
	public static final int ANIM_FORWARD = 1;
	public static final int ANIM_BACKWARD = 2;
	public static final int ANIM_CHEER = 3;
	public static final int ANIM_SHIELD_STUN = 4;
	public static final int ANIM_NORMAL_ATTACK = 5;
	public static final int ANIM_HEAVY_ATTACK = 6;
	public static final int ANIM_BLOCK = 7;
	public static final int ANIM_FIERCE_ATTACK = 8;
	public static final int ANIM_SPECIAL_ATTACK = 9;
	public static final int ANIM_COMBO_1 = 10;
	public static final int ANIM_COMBO_2 = 11;
	public static final int ANIM_STUNNED = 12;
	public static final int ANIM_DEATH = 13;
	public static final int ANIM_MOVE_BEHIND = 14;
	public static final int ANIM_CRITICAL = 15;
	public static final int ANIM_VICTORY = 16;
	public static final int ANIM_HITTED = 17;
	
	/**
	 * Timings here and below are counted in arena ticks, the same unit as arenaTick and
	 * animChanged.
	 */
	private static final int HITTED_TIME = 10;
	private static final int RECOVERY_TIME = 30;
	private static final int STUNNED_TIME = 83;
	private static final int CRIT_TIME = 15;
	/**
	 * Fame at or above 34 raises damage to 15/10, and at or above 67 to 20/10; crossing either one
	 * in setFame raises the new-level flag.
	 */
	public static final int FAME_DAMAGE_BONUS_THRESHOLD_1 = 34;
	public static final int FAME_DAMAGE_BONUS_THRESHOLD_2 = 67;
	private static final int FAME_DAMAGE_BONUS_FACTOR_1 = 15;
	private static final int FAME_DAMAGE_BONUS_FACTOR_2 = 20;
	/**
	 * When fame has not changed for more than FAME_DOWN_TIME ticks, tick lowers it by
	 * FAME_DOWN_AMOUNT. Because setFame restarts the timer, this happens once every 84 ticks
	 * rather than on every tick.
	 */
	private static final int FAME_DOWN_TIME = 83;
	private static final int FAME_DOWN_AMOUNT = 1;
	
	/**
	 * Percent chance that fighter 3's fierce attack also stuns, tested against
	 * FighterAI.random(100).
	 */
	private static final int BULL_FIERCE_STUN_PROB = 50;
	
	/*
	 * Per fighter id: strength, agility, constitution, charisma
	 * 0 Mace 1 Amazon 2 Juba 3 Bull 4 Trident 5 Hagen 6 Tiger 7 Maximus 8 Commodus
	 */
	public static final int[][] CHAR_ATTRIBUTES = {
			{ 4, 1, 3, 2 }, { 2, 3, 2, 2 }, { 3, 4, 2, 2 },
			{ 3, 2, 3, 2 }, { 3, 3, 2, 2 }, { 4, 1, 3, 2 },
			{ 4, 1, 3, 4 }, { 3, 3, 2, 4 }, { 2, 4, 2, 3 } };

	// This array contains the base damage to which a bonus depending on the
	// strength attribute is added to calculate the final attack damage.
	//   0        1          2       3      4      5       6       7
	// Normal Combo Combo Fierce Heavy Shield Special Snd Weap
	public static final int[] BASIC_DAMAGES = { 3, 3, 4, 5, 10, 1, 7, 3 };
	// The strength is used at half rate to calculate the attack damage
	public static final int[] BASIC_BONUSES = {1, 1, 1, 1, 2, 1, 1, 1};
	// A failed special attack is aborted when the current frame is one past
	// this value.
	public static final int[] SPECIAL_ATTACK_STOP_FRAMES = { 1, 1, 2, 2, 1, 1,
															 3, 3, 0 };

	// A positive number defines a frame on which damage is done.
	// -1 defines that no damage is done while animation.
	public static final int[][] MAXIMUS_DAMAGE_FRAMES = { { -1 }, { -1 },
			{ -1 }, { -1 }, { 1 }, { 1 }, { 2 }, { -1 }, { 3 }, { 2, 6 }, { 1 },
			{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	/**
	 * Rows are animation ids and entries are frame indices. checkForDamage compares them with
	 * currentFrame just after it is incremented, so frame 0 never deals damage, and -1 never
	 * matches.
	 */
	public static final int[][] AMAZON_DAMAGE_FRAMES = { { -1 }, { -1 },
		{ -1 }, { -1 }, { 1 }, { 1 }, { 2 }, { -1 }, { 3 }, { 1, 4 }, { 1 },
		{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	public static final int[][] HAGEN_DAMAGE_FRAMES = { { -1 },
			{ -1 }, { -1 }, { -1 }, { 1 }, { 1 }, { 2,4,6,8 }, { -1 }, { 3 },
			{ 2, 6 }, { 1 },
			{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	public static final int[][] COMMODUS_DAMAGE_FRAMES = { { -1 }, { -1 },
			{ -1 }, { -1 }, { 1 }, { 1 }, { 2 }, { -1 }, { 3 }, { 1, 3 }, { 1 },
			{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	public static final int[][] TIGER_DAMAGE_FRAMES = { { -1 }, { -1 },
			{ -1 }, { -1 }, { 1 }, { 1 }, { 2 }, { -1 }, { 3 }, { 3, 7 }, { 1 },
			{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	public static final int[][] TRIDENT_DAMAGE_FRAMES = { { -1 }, { -1 },
			{ -1 }, { -1 }, { 1 }, { 1 }, { 2 }, { -1 }, { 3 }, { 4, 6 }, { 1 },
			{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	public static final int[][] JUBA_DAMAGE_FRAMES = { { -1 }, { -1 },
			{ -1 }, { -1 }, { 1 }, { 1 }, { 2 }, { -1 }, { 3 }, { 4, 8 }, { 1 },
			{ 1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };
	
	public static final int[][] MACE_DAMAGE_FRAMES = { { -1 }, { -1 },
			{ -1 }, { -1 }, { 1 }, { 1 }, { 2,6,10 }, { -1 }, { 3 }, { 2, 6 }, { 1 },
			{ 2 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 } };

	// This array defines for every character the delay values for all animation
	// frames.
	public static final int[][] MAXIMUS_ANIM_DELAYS = {
			{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 3, 15, 3, 3 }, { 6, 3 },
			{ 3, 6 }, { 40, 3, 3, 3 }, { 0 }, { 3, 3, 3, 3, 3 },
			{ 3, 999, 3, 3, 3, 999, 3, 6, 3 }, { 5, 5 }, { 5, 5, 5 },
			{ 83 }, { 5, 5, 5, 5 }, { 3, 3, 3, 3, 3 }, { 15 },
			{ 3, 0 }, { 10 } };
	/**
	 * Horizontal offsets per animation frame, parallel to the delay table. The constructor copies
	 * them per instance, and draw does not read them.
	 */
	public static final int[][] MAXIMUS_ANIM_OFFSET_X = {
			{ 0, -1 }, { 20, 40 }, { -20, -40 }, { 0, 0, 0, 0 }, { 30, 15 },
			{ -20, 20 }, { 0, 30, 15, 5 }, { 0 }, { 20, 40, 60, 80, 85 },
			{ 20, 40, 60, 80, 80, 60, 80, 80, 80 }, { 0, 0 }, { 0, 0, 0 },
			{ 0 }, { 0, 0, 0, 0 }, { 20, 40, 60, 80, 100 }, { 0 },
			{ 0, 0 }, { 0 } };
	/**
	 * Vertical offsets per frame. draw subtracts them from the baseline, so a positive value lifts
	 * the sprite: 30 draws it 30 pixels higher.
	 */
	public static final int[][] MAXIMUS_ANIM_OFFSET_Y = {
			{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0, 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0, 0, 0 }, { 0 }, { 14, 30, 16, 8, 3 },
			{ 14, 30, 16, 8, 3, 0, 0, 0, 0 }, { 0, 0 }, { 0, 0, 0 },
			{ 0 }, { 0, 0, 0, -5 }, { 0, 0, 0, 0, 0 }, { 0 },
			{ 0, 0 }, { 0 } };
		
	/**
	 * Delays are ticks per frame: a frame with delay d starting at tick t is left at tick t + d +
	 * 1. A 999 delay marks the frame where the special bar opens, and 9999 holds the last death
	 * frame.
	 */
	public static final int[][] BULL_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3 }, { 15 }, { 3, 3, 6 },
		{ 3, 6 }, { 33, 3, 6, 3, 3 }, { 0 }, { 3, 3, 3 }, { 3, 999, 3, 3, 3, 999, 3, 6, 3 },
		{ 6, 3 }, { 3, 6, 3, 6, 3 }, { 83 }, { 3, 6, 3, 3, 9999 }, { 3, 3, 3, 3 }, { 15 },
		{ 0 }, { 10 } };
	public static final int[][] BULL_ANIM_OFFSET_X = {
		{ 0, 0 }, { 9, 30 }, { -32 }, { -9 }, { -27, 9, 27 },
		{ -35, 14 }, { -15, -5, 12, 32, -9 }, { -14 }, { 5, 59, 100 }, { 23, 39, 79, 86, 67, 67, 67, 67, 67 },
		{ -15, 14 }, { -15, -15, -15, 5, 5 }, { 0 }, { 6, 9, 6, 18, 1 }, { 14, 35, 67, 95 }, { 0 },
		{ -9 }, { -14 } };
	public static final int[][] BULL_ANIM_OFFSET_Y = {
		{ 0, -1 }, { 0, 0 }, { 0 }, { 0 }, { 0, 0, 0 },
		{ 0, 0 }, { 0, 0, 0, 0, 0 }, { 0 }, { 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0 }, { 0, 0, 0, 0, 0 }, { 0 }, { 0, 0, 0, -5, -5 }, { 0, 0, 0, 0 }, { 0 },
		{ 0 }, { 0 } };
	
	public static final int[][] AMAZON_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 3, 6, 3 }, { 3, 6, 3 },
		{ 3, 6 }, { 36, 6, 3 }, { 15 }, { 6, 3, 6 }, { 999, 3, 3, 999, 6 },
		{ 3, 3 }, { 6, 3 }, { 83 }, { 3, 6, 9, 9999 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	public static final int[][] AMAZON_ANIM_OFFSET_X = {
		{ 0, 0 }, { 13, 36 }, { -31, -51 }, { -10, -8, -12 }, { 13, 18, 13 },
		{ -35, 11 }, { -12, 12, 18 }, { -10 }, { 0, 0, 0 }, { 20, 69, 55, 52, 78 },
		{ 0, 11 }, { 0, 11 }, { 0 }, { 6, 0, 30, 30 }, { 13, 36, 60, 91, 111 }, { 0 },
		{ -10,-8 }, { -10 } };
	public static final int[][] AMAZON_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 0, 0 }, { 0, 3 }, { 0, 0, 0 }, { 0, 0, 0 },
		{ 0, 0 }, { 0, 0, 0 }, { 0 }, { 0, 0, 0 }, { 25, 0, 0, 0, 0 },
		{ 0, 0 }, { 0, 0 }, { 0 }, { 0, 0, -1, -1 }, { 0, 0, 0, 0, 0 }, { 0 },
		{ 0, 0 }, { 0 } };
	
	public static final int[][] COMMODUS_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 3, 6, 3 }, { 3, 3, 3 },
		{ 3, 6 }, { 40, 3, 3, 3, 3 }, { 0 }, { 3, 3, 3, 6 }, { 999, 3, 999, 3, 3 },
		{ 6, 6 }, { 6, 6 }, { 83 }, { 6, 3, 6, 15 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	public static final int[][] COMMODUS_ANIM_OFFSET_X = {
		{ 0, 0 }, { 25, 41 }, { -3, -33 }, { 0, 0, 0 }, { 17, 43, 24 },
		{ -32, 24 }, { -12, 10, 16, 22, 8 }, { -6 }, { 12, 60, 80, 80 }, { 29, 60, 45, 60, 60 },
		{ 0, 21 }, { 10, 21 }, { 0 }, { -1, -7, 8, 8 }, { 25, 41, 60, 85, 101 }, { 0 },
		{ 0, 0 }, { -6 } };
	public static final int[][] COMMODUS_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 0, 0 }, { 2, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
		{ 0, 0 }, { 0, 0, 0, 0, 0 }, { 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 },
		{ 0, 0 }, { 0, 0 }, { 0 }, { 0, 0, -1, -3 }, { 0, 0, 0, 0, 0 }, { 0 },
		{ 0, 0 }, { 0 } };
	
	public static final int[][] HAGEN_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 3, 6, 3 }, { 3, 3, 3 },
		{ 3, 6 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 0 }, { 3, 3, 3, 3 }, { 3, 999, 3, 999, 3, 3 },
		{ 6, 6 }, { 3, 3, 3, 3 }, { 83 }, { 6, 15, 6, 3, 3, 15 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	public static final int[][] HAGEN_ANIM_OFFSET_X = {
		{ 0, 0 }, { 33, 40 }, { -37, -51 }, { 0, -1, 0 }, { -30, 6, 14 },
		{ -26, 29 }, { 10, -42, 30, -42, 30, -42, 30, -42, 30, 15 }, { -19 }, { 1, -8, 38, 11 }, { 0, 29, 75, 42, 100, 100 },
		{ -5, 29 }, { -26, 20, 40, 20 }, { 0 }, { 0, 0, 0, 0, -26, -15 }, { 33, 40, 60, 93, 100 }, { 0 },
		{ 0, 0 }, { -19 } };
	public static final int[][] HAGEN_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
		{ 0, 1 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0 }, { 0, 0, 0, 0 }, { 0, 21, 0, 0, 0, 0 },
		{ 0, 1 }, { 0, 0, 0, 0 }, { 0 }, { -1, -6, -1, -6, -2, -4 }, { 0, 0, 0, 0, 0 }, { 0 },
		{ 0, 0 }, { 0 } };
	
	public static final int[][] JUBA_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 3, 6, 3 }, { 3, 3, 3, 3, 3, 3 },
		{ 3, 6 }, { 33, 3, 3, 6 }, { 0 }, { 3, 3, 3, 3, 6, 3, 3 }, { 3, 3, 999, 3, 6, 3, 999, 3, 6 },
		{ 6, 6 }, { 6, 6 }, { 83 }, { 6, 12, 12, 3, 0, 15 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	public static final int[][] JUBA_ANIM_OFFSET_X = {
		{ 0, 0 }, { 19, 42 }, { -28, -52 }, { 18, 19, 18 }, { 10, 20, 35, 40, 20, 10 },
		{ -16, 20 }, { 0, 0, 0, 0 }, { -18 }, { 2, 8, 54, 74, 112, 42, 19 }, { -5, 20, 30, 50, 60, 60, 60, 60, 60 },
		{ 15, 15 }, { -15, 20 }, { 0 }, { 11, 14, 11, 14, 27, 26 }, { 19, 42, 60, 79, 102 }, { 0 },
		{ 0, 0 }, { -18 } };
	public static final int[][] JUBA_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0, 0 }, { 0, 0, 1, 0, 0, 0 },
		{ 0, 1 }, { 0, 0, 0, 0 }, { 0 }, { 0, 2, 0, 0, 0, 0, 0 }, { 0, 29, 44, 0, 0, 0, 0, 0, 0 },
		{ 0, 0 }, { 0, 0 }, { 0 }, { -1, -1, -1, -1, -1, -3 }, { 0, 0, 0, 0, 0 }, { 0 },
		{ 0, 0 }, { 0 } };
	
	public static final int[][] MACE_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 6, 6, 6 }, { 3, 3, 3 },
		{ 3, 6 }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 0 }, { 3, 3, 3, 6 }, { 3, 999, 3, 6, 3, 999, 6, 3 },
		{ 6, 6 }, { 6, 6, 6 }, { 83 }, { 3, 3, 6, 6, 9999 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	public static final int[][] MACE_ANIM_OFFSET_X = {
		{ 0, 0 }, { 32, 40 }, { -13, -39 }, { -9, -9, -9 }, { -16, 9, 45 },
		{ -13, 32 }, { 0, 1, 2, 2, 0, 1, 2, 2, 0, 1, 2 }, { -3 }, { 16, 48, 89, 99 }, { -8, 30, 80, 70, 70, 70, 70, 70 },
		{ 0, 32 }, { 0, -20, 0 }, { 0 }, { -8, -12, 18, 18, 18 }, { 32, 40, 60, 92, 100 }, { 0 },
		{ 0, 0 }, { -3 } };
	public static final int[][] MACE_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
		{ 0, 0 }, { 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0 }, { 0 }, { 0, 0, 0, 0 }, { 0, 8, 0, 0, 0, 0, 0, 0 },
		{ 0, 0 }, { 0, 0, 0 }, { 0 }, { 0, 0, -2, -2, -2 }, { 0, 0, 0, 0, 0 }, { 0 },
		{ 0, 0 }, { 0 } };
	
	public static final int[][] TIGER_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 6, 6, 6 }, { 3, 6, 3 },
		{ 3, 3, 3 }, { 40, 6, 3 }, { 0 }, { 3, 3, 3, 3, 3, 3 }, { 3, 3, 999, 3, 3, 999, 3, 3, 3 },
		{ 6, 6 }, { 6, 6, 3 }, { 83 }, { 3, 3, 15 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	public static final int[][] TIGER_ANIM_OFFSET_X = {
		{ 0, 0 }, { 30, 60 }, { -8, -40 }, { 0, -1, 0 }, { 35, 15, 35 },
		{ 0, 23, 10 }, { -33, 33, 43 }, { -15 }, { 31, 30, 35, 60, 55, 70 }, { -16, 41, 60, 74, 103, 70, 70, 70, 70 },
		{ 23, -10 }, { 15, 10, 0 }, { 0 }, { -11, -27, -61 }, { 37, 41, 60, 97, 101 }, { 0 },
		{ 0, 0 }, { -15 } };
	public static final int[][] TIGER_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
		{ 0, 0, 0 }, { 0, 0, 0 }, { 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 3, 41, 4, 0, 0, 0, 0, 0 },
		{ 0, 0 }, { 0, 0, 0 }, { 0 }, { 0, -4, -4 }, { 0, 0, 0, 0, 0 }, { 0 },
		{ 0, 0 }, { 0 } };
	
	public static final int[][] TRIDENT_ANIM_DELAYS = {
		{ 9, 9 }, { 3, 3 }, { 3, 3 }, { 6, 15, 3 }, { 3, 6, 3 },
		{ 3, 6, 3 }, { 3, 33, 3, 6 }, { 0 }, { 3, 3, 3, 3, 3, 6, 3, 3 }, { 3, 999, 6, 3, 3, 999, 3 },
		{ 6 }, { 6, 6 }, { 83 }, { 12, 6, 15 }, { 3, 3, 3, 3, 3 }, { 15 },
		{ 3, 0 }, { 10 } };
	/**
	 * Where the net sprite trident_net[1] is drawn during frame 1 of fighter 4's special: 99
	 * pixels above the baseline, moved 95 pixels in the facing direction.
	 */
	public static final int TRIDENT_NET_OFFSET_X = 95;
	public static final int TRIDENT_NET_OFFSET_Y = 99 ;
	public static final int[][] TRIDENT_ANIM_OFFSET_X = {
		{ 0, 0 }, { 22, 55 }, { -13, -26 }, { -1, -3, -1 }, { 22, 33, 22 },
		{ 13, 30, 13 }, { 12, 29, 19, 27 }, { -21 }, { -3, 40, -11, 30, 70, 18, -10, 20 }, { 0, 0, 0, 60, 84, 60, 84 },
		{ 45 }, { 20, 35 }, { 0 }, { -1, 32, 36 }, { 22, 55, 60, 82, 115 }, { 0 },
		{ 0, 0 }, { -21 } };
	public static final int[][] TRIDENT_ANIM_OFFSET_Y = {
		{ 0, 0 }, { 1, 0 }, { 0, 0 }, { 0, 0, 0 }, { 2, 0, 2 },
		{ 2, 0, 2 }, { 1, 0, 0, 0 }, { 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 0, -3, 25, -3, -3, -3 },
		{ 0 }, { 0, 0 }, { -7 }, { -7, 0, -3 }, { 0, 0, 0, 0, 0 }, { -7 },
		{ 0, 0 }, { 0 } };
	
	

	// Screen width of one map position
	public static final int MAP_UNIT_WIDTH = 60;

	
	
	// *************************************************************************
	// MEMBERS
	// *************************************************************************
	public Image charName;
	/**
	 * Source of arenaTick, status, the opponent lookup and the tutorial flags; every timing in
	 * this class is measured against its tick.
	 */
	private Arena arena;
	/**
	 * Indexed [animation][frame]. The number of frames in each row ends the animation in tick and
	 * bounds currentFrame for draw, so it must match the delay and offset rows.
	 */
	public Sprite[][] animations;
	/**
	 * Shared reference to a static table, not a copy, so writing to it changes every fighter using
	 * that table.
	 */
	public int[][] animDelays;
	/**
	 * Per-instance copies made by copyMatrix, so changes here stay with this fighter.
	 */
	public int[][] animOffsetX;
	private int[][] animOffsetY;
	/**
	 * Shared static damage-frame table for this fighter id; fighters 3 and 7 both point at
	 * MAXIMUS_DAMAGE_FRAMES.
	 */
	private int[][] damageFrames;
	/**
	 * Frame index from SPECIAL_ATTACK_STOP_FRAMES; a special that has not succeeded is cut off
	 * once the frame after this one has run out its delay.
	 */
	private int specialStopFrame;
	/**
	 * Index 1 is drawn over this fighter during frame 1 of its special attack, and index 0 is
	 * drawn over the opponent from frame 2 on.
	 */
	public Sprite[] trident_net;
	
	/**
	 * Map position this fighter will hold when the current animation ends. Range checks compare
	 * the future positions of both fighters, so moves that are still running already count.
	 */
	private int futurePosition;

	// current animation
	public int currentAnim;
	// current frame of animation
	public int currentFrame;
	// arena tick at which the current frame started
	public long animChanged;
	// position on map
	public int position;
	// on the left side of arena?
	public boolean isOnLeft;
	// facing left side of arena?
	public boolean isFacingLeft;
	// unique number which defines the fighter
	public int fighterId;
	// this is the arena tick when the fighter can start a new move after its
	// attack was blocked.
	public long recoveryTime;
	/**
	 * Reduced directly by the opponent's checkForDamage; can go below zero.
	 */
	public int health;
	/**
	 * Health before the latest hit; tick keeps it for HIT_DISPLAY_TIME ticks after the hit and
	 * then copies health into it.
	 */
	public int oldhealth;

	/**
	 * Kept within 0 to 100 by setFame; it scales damage and drops slowly over time.
	 */
	public int fame;
	/**
	 * resetFighter does not clear this, so wins add up across rounds.
	 */
	public int roundWons;

	public int strength;
	public int agility;
	public int constitution;
	public int charisma;

	/**
	 * Queued combo requests; tick only uses them when a normal attack or combo 1 finishes and the
	 * opponent is adjacent, facing and not blocking.
	 */
	public boolean doCombo1;
	public boolean doCombo2;

	/**
	 * True while the special bar runs; advanceFrame freezes both fighters except for the one in
	 * the special-attack animation.
	 */
	public boolean isPerformingSpecial;
	public boolean isSpecialSuccess;
	/**
	 * Set to SPECIAL_FAILED each time the bar opens. Only GOOD and OK lower the special's damage,
	 * by 2 and 3 points.
	 */
	public int specialResult;
	
	public static final int SPECIAL_FAILED = -1;
	public static final int SPECIAL_GOOD = 0;
	public static final int SPECIAL_OK = 1;
	public static final int SPECIAL_PERFECT = 2;

	/**
	 * animStartPosX is reset to position * MAP_UNIT_WIDTH at every animation change, for example
	 * position 3 gives 180.
	 */
	public int animStartPosX;
	public int animStartPosY;

	/**
	 * Horizontal travel of fighter 1's thrown weapon: set to 0 when its fierce attack starts, then
	 * moved AMAZON_THROW_SPEED pixels per tick toward the facing side while the throw is active.
	 */
	public int amazonThrowPositionX;
	public boolean isAmazonThrowActive;

	/**
	 * Blood and sparkle overlays last BLEED_TIME or SPARKLE_TIME ticks from their start tick; tick
	 * clears the flags and draw only paints while they are set.
	 */
	private boolean isBleeding;
	private long bleedStarted;
	private int bloodOffset;
	private static final int BLEED_TIME = 5;
	private boolean isSparkling;
	private long sparkleStarted;
	private static final int SPARKLE_TIME = 5;
	
	/**
	 * Counts down once per tick from NEW_FAME_LEVEL_TIME after a fame threshold is crossed; the
	 * flag drops when it runs below zero.
	 */
	private boolean new_fame_level;
	private int new_fame_level_time;
	private static final int NEW_FAME_LEVEL_TIME = 100;
	
	/**
	 * True when the last setFame raised fame. A cheer only adds fame while this is still true.
	 */
	public boolean highlight_fame;
	private long fameStartTime;
	/**
	 * The last fame gain not caused by cheering; a finished cheer adds twice this amount.
	 */
	private int last_added_fame;
	
	private static final int HIT_DISPLAY_TIME = 13;
	private long hit_display_start_time;
	
	public static final int AMAZON_THROW_SPEED = 10;
	public static final int AMAZON_THROW_Y = 180;
	public static final int AMAZON_THROW_WIDTH = 15;
	
	/**
	 * Static, so it is shared by every Fighter, and cleanUp on any instance clears it for all of
	 * them.
	 */
	public static Sprite knife;
	// *************************************************************************
	// METHODS
	// *************************************************************************
	
	private static int[][] copyMatrix(int[][] src)
	{
		// Deep copy with new row arrays, so later writes to the result never reach the static
		// source table.
		int[][] dst = new int[ src.length ][ ];
		
		for( int i = 0; i < src.length; i++ )
		{
			dst[ i ] = new int[ src[i].length];
			for( int j = 0; j < src[i].length; j++ )
			{
				dst[ i ][ j ] = src[i][j];
			}
		}
		
		return dst;
	}
	
	/**
	 * _fighterId must be 0 to 8: it picks a case below and indexes CHAR_ATTRIBUTES, which has nine
	 * rows. Any other id leaves animDelays null, and resetFighter fails on it.
	 */
	public Fighter(Arena _arena, int _fighterId, boolean _isOnLeft) {
		arena = _arena;
		isOnLeft = _isOnLeft;
		fighterId = _fighterId;
		switch( _fighterId )
		{
		case 0:
			damageFrames = MACE_DAMAGE_FRAMES;
			animDelays = MACE_ANIM_DELAYS;
			animOffsetX = copyMatrix( MACE_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( MACE_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 0 ];
			break;
		case 1:
			damageFrames = AMAZON_DAMAGE_FRAMES;
			animDelays = AMAZON_ANIM_DELAYS;
			animOffsetX = copyMatrix( AMAZON_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( AMAZON_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 1 ];
			break;
		case 2:
			damageFrames = JUBA_DAMAGE_FRAMES;
			animDelays = JUBA_ANIM_DELAYS;
			animOffsetX = copyMatrix( JUBA_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( JUBA_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 2 ];
			break;
		// Fighter 3 takes its delays and offsets from the BULL tables but its damage frames from
		// MAXIMUS_DAMAGE_FRAMES.
		case 3:
			damageFrames = MAXIMUS_DAMAGE_FRAMES;
			animDelays = BULL_ANIM_DELAYS;
			animOffsetX = copyMatrix( BULL_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( BULL_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 3 ];
			break;
		case 4:
			damageFrames = TRIDENT_DAMAGE_FRAMES;
			animDelays = TRIDENT_ANIM_DELAYS;
			animOffsetX = copyMatrix( TRIDENT_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( TRIDENT_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 4 ];
			break;
		case 5:
			damageFrames = HAGEN_DAMAGE_FRAMES;
			animDelays = HAGEN_ANIM_DELAYS;
			animOffsetX = copyMatrix( HAGEN_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( HAGEN_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 5 ];
			break;
		case 6:
			damageFrames = TIGER_DAMAGE_FRAMES;
			animDelays = TIGER_ANIM_DELAYS;
			animOffsetX = copyMatrix( TIGER_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( TIGER_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 6 ];
			break;
		case 7:
			damageFrames = MAXIMUS_DAMAGE_FRAMES;
			animDelays = MAXIMUS_ANIM_DELAYS;
			animOffsetX = copyMatrix( MAXIMUS_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( MAXIMUS_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 7 ];
			break;			
		case 8:
			damageFrames = COMMODUS_DAMAGE_FRAMES;
			animDelays = COMMODUS_ANIM_DELAYS;
			animOffsetX = copyMatrix( COMMODUS_ANIM_OFFSET_X );
			animOffsetY = copyMatrix( COMMODUS_ANIM_OFFSET_Y );
			specialStopFrame = SPECIAL_ATTACK_STOP_FRAMES[ 8 ];
			break;
		}
		
		// Columns are strength, agility, constitution and charisma. Strength scales damage,
		// opponent constitution reduces it, and charisma scales the fame earned per hit.
		strength = CHAR_ATTRIBUTES[fighterId][0];
		agility = CHAR_ATTRIBUTES[fighterId][1];
		constitution = CHAR_ATTRIBUTES[fighterId][2];
		charisma = CHAR_ATTRIBUTES[fighterId][3];

		// Must run after the tables are set, because it reads animDelays for the random idle
		// phase.
		resetFighter(isOnLeft);
		setPosition(position);
		
	}

	/**
	 * Restores round-start state: full health, zero fame, idle, with nothing pending. roundWons is
	 * kept.
	 */
	public void resetFighter(boolean _isOnLeft) {
		specialResult = SPECIAL_FAILED;
		recoveryTime = -1;
		isBleeding = false;
		isSparkling = false;
		sparkleStarted = 0;
		bleedStarted = 0;
		fameStartTime = 0;
		hit_display_start_time = 0;
		currentAnim = ANIM_IDLE;
		new_fame_level = false;
		new_fame_level_time = 0;
		currentFrame = 0;
		isAmazonThrowActive = false;
		isPerformingSpecial = false;
		doCombo2 = false;
		doCombo1 = false;
		isSpecialSuccess = false;
		isOnLeft = _isOnLeft;
		fame = 0;
		last_added_fame = 0;
		// Gives a random idle phase: with a first idle delay of 9, |nextInt() % 9| is 0 to 8, so
		// the two fighters' idle loops do not tick in step.
		animChanged = Math.abs( Gladiator2D.rnd.nextInt() % animDelays[ANIM_IDLE][0] );
		// The left fighter starts at 3 facing right and the right one at 5 facing left, two
		// positions apart, so neither starts in close range.
		if (_isOnLeft) {
			position = FIGHTER_MIN_POSITION + 2;
			futurePosition = FIGHTER_MIN_POSITION + 2;
			isFacingLeft = false;
		} else {
			position = FIGHTER_MIN_POSITION + 4;
			futurePosition = FIGHTER_MIN_POSITION + 4;
			isFacingLeft = true;
		}

		setPosition(position);
		health = MAX_HITPOINTS;
	}

	/**
	 * Drops sprite and table references for garbage collection; tick and draw must not be called
	 * afterwards because they index these arrays.
	 */
	public void cleanUp() {
		for( int i = 0; i < animations.length; i++ )
		{
			for( int j = 0; j < animations[i].length; j++ )
			{
				animations[i][j] = null;
			}
		}
		
		animOffsetX = null;
		animOffsetY = null;
		animDelays = null;
		animations = null;
		charName = null;
		trident_net = null;
		knife = null;
	}

	/**
	 * Request to switch animation. Each guard below can quietly refuse it, and callers such as
	 * checkForDamage rely on that. It needs an idle or hit fighter, or a blocking one going back
	 * to idle, inside a fight or lesson state. While this fighter recovers from a blocked attack,
	 * only critical, stunned, hit and death are accepted.
	 */
	public void startAnim(int newAnim) {
		// During recovery after a blocked attack, only critical, stunned, hitted and death can interrupt.
		if (recoveryTime > arena.arenaTick && newAnim != ANIM_CRITICAL && newAnim != ANIM_STUNNED && newAnim != ANIM_HITTED && newAnim != ANIM_DEATH) {
			return;
		}
		
		// Nothing can start while the opponent is moving behind this fighter.
		if( arena.getFightersOpponent( this ).currentAnim == ANIM_MOVE_BEHIND )
			return;
		
		// While the opponent runs its special, only idle, critical and hit can start. The attacker
		// therefore stops its own special before a killing blow, so the death animation is
		// accepted.
		if( arena.getFightersOpponent( this ).currentAnim == ANIM_SPECIAL_ATTACK && newAnim != ANIM_IDLE && newAnim != ANIM_CRITICAL && newAnim != ANIM_HITTED )
			return;
		
		switch (newAnim) {
		// Moving behind requires the opponent to be adjacent in future positions and in front. It
		// is also refused when the landing spot two positions away would leave the map: opponent
		// at 7 and this fighter at 6 would land at 8.
		case ANIM_MOVE_BEHIND:	
			// In game mode 4 the player may only move behind in rounds 1 and 8; in round 1 it also
			// sets the tutorial flag and turns the opponent around.
			if( arena.getPlayer() == this && DataStore.g_game_mode == 4 )						
			{
				if( arena.round != 8 && arena.round != 1  )
				{
					return;
				}
				else if( arena.round == 1 )
				{
					arena.tutorial1behindmove = true;
					arena.getOpponent().turnAround();
				}
			}
			
			if (!opponentWillBeInCloseRange() || !facesOpponent()) {
				return;
			}
			else if( arena.getFightersOpponent(this).position == FIGHTER_MAX_POSITION && position == FIGHTER_MAX_POSITION-1 )
				return;
			else if( arena.getFightersOpponent(this).position == FIGHTER_MIN_POSITION && position == FIGHTER_MIN_POSITION+1 )
				return;
		}

		// this is the only circumstance where you can change animation
		if (arena.status != Arena.STATE_FIGHT
				&& arena.status != Arena.STATE_LESSON_DEMO && arena.status != Arena.STATE_LESSON)
			return;
		// Only idle or hit fighters start new animations, except that a block may drop back to
		// idle; a running attack or move cannot be replaced here.
		if (currentAnim != ANIM_IDLE && currentAnim != ANIM_HITTED && !(currentAnim == ANIM_BLOCK && newAnim == ANIM_IDLE))
			return;

		// Fighter 1's fierce attack starts its thrown weapon at the same moment as the animation.
		if( newAnim == ANIM_FIERCE_ATTACK && fighterId == 1 )
			initAmazonThrow();
		currentAnim = newAnim;
		currentFrame = 0;
		animChanged = arena.arenaTick;
		animStartPosX = position * Fighter.MAP_UNIT_WIDTH;
		// Opens the special bar at once if frame 0 of the special already carries the 999 marker,
		// as in fighter 1's special table.
		checkSpecialAttackInit();
		// Must come after currentAnim is set, because the target position depends on the new
		// animation.
		calculateFuturePosition();
	}

	/**
	 * Ends the current animation and returns to idle at the current position. It does not apply
	 * futurePosition, so callers that finish a move call setPosition first.
	 */
	public void stopAnim() {
		switch( currentAnim )
		{
		// A forward move that ended past the opponent turns this fighter back toward it.
		case ANIM_FORWARD:
			if (!facesOpponent())
				turnAround();
			break;
		case ANIM_SPECIAL_ATTACK:
			isPerformingSpecial = false;
			break;
		}
		
		// In game mode 4, the opponent ending a normal attack also sends the player back to idle.
		if( arena.getOpponent() == this && DataStore.g_game_mode == 4 )
		{
			switch( currentAnim )
			{
			case ANIM_NORMAL_ATTACK:
				arena.getPlayer().stopAnim();
				break;
			}
		}
		// In game mode 4, finished player moves set the arena's tutorial flags; normal and heavy
		// attacks only count while the opponent is adjacent.
		if( arena.getPlayer() == this && DataStore.g_game_mode == 4 )
		{
			switch( currentAnim )
			{
				case ANIM_NORMAL_ATTACK:
					if( opponentInCloseRange() )
						arena.tutorial2normalattack = true;
					break;
				case ANIM_COMBO_2:
					arena.tutorial3combo = true;
					break;
				case ANIM_HEAVY_ATTACK:
					if( opponentInCloseRange() )
						arena.tutorial4heavyattack = true;
					break;
				case ANIM_FIERCE_ATTACK:
					arena.tutorial5fierce = true;
					break;
				case ANIM_FORWARD:
					arena.tutorial1forwardmove = true;
					break;
				case ANIM_BACKWARD:
					arena.tutorial1backmove = true;
					break;
				case ANIM_SHIELD_STUN:
					if( arena.getOpponent().currentAnim == ANIM_STUNNED )
						arena.tutorial8stun = true;
					break;
			}
		}
		
		currentAnim = ANIM_IDLE;
		currentFrame = 0;
		animChanged = arena.arenaTick;
		animStartPosX = position * Fighter.MAP_UNIT_WIDTH;
	}

	/**
	 * Sets both the current and future position, which cancels any pending move target.
	 */
	public void setPosition(int _position) {
		position = _position;
	    futurePosition = _position;
		animStartPosX = position * Fighter.MAP_UNIT_WIDTH;
	}

	/**
	 * Starts the blood overlay at a random height within the top quarter of the current frame's
	 * sprite; draw adds bloodOffset under that quarter-height line.
	 */
	public void bleed() {
		isBleeding = true;
		Arena.blood.setFrame(FighterAI.random(2));
		bleedStarted = arena.arenaTick;
		// Reads the sprite for the current frame, so animations must already be loaded.
		bloodOffset = FighterAI.random(animations[currentAnim][currentFrame]
				.getHeight() / 4);
	}
	
	public void sparkle()
	{
		isSparkling = true;
		sparkleStarted = arena.arenaTick;
	}
	
	/**
	 * A special frame with delay 999 starts the special bar and clears the earlier result. It is
	 * called both when the animation starts and after each frame advance.
	 */
	private void checkSpecialAttackInit()
	{
		if( currentAnim == ANIM_SPECIAL_ATTACK && currentFrame < animDelays[ANIM_SPECIAL_ATTACK].length && animDelays[currentAnim][currentFrame] == 999 )
		{
			arena.initSpecialBar();
			isPerformingSpecial = true;
			specialResult = SPECIAL_FAILED;
		}
	}
	
	// Maps an animation to its index in BASIC_DAMAGES / BASIC_BONUSES
	public static int getAttackFromAnim( int anim )
	{
		// Maps an attack animation to its column in BASIC_DAMAGES and BASIC_BONUSES. Animations
		// that are not attacks return -1; checkForDamage only reaches this for animations with
		// damage frames.
		switch( anim )
		{
		case Fighter.ANIM_SHIELD_STUN:
			return 5;
		case Fighter.ANIM_COMBO_1:
			return 1;
		case Fighter.ANIM_COMBO_2:
			return 2;
		case Fighter.ANIM_FIERCE_ATTACK:
			return 3;
		case Fighter.ANIM_HEAVY_ATTACK:
			return 4;
		case Fighter.ANIM_NORMAL_ATTACK:
			return 0;
		case Fighter.ANIM_SPECIAL_ATTACK:
			return 6;
		}
		
		return -1;
	}
	
	/**
	 * True while recoveryTime, set 30 ticks ahead when an attack is blocked, has not yet passed.
	 */
	public boolean isRecovering()
	{
		return (recoveryTime > arena.arenaTick);
	}
	
	/**
	 * Knocks this fighter into the hit animation. Death, stun, critical, hit, move-behind, forward
	 * and backward are left running. Resetting futurePosition drops any step the broken animation
	 * would have made, for example a fierce attack's advance.
	 */
	public void abortAnim()
	{
		if( currentAnim == ANIM_DEATH )
			return;
		if( currentAnim == ANIM_STUNNED )
			return;
		if( currentAnim == ANIM_CRITICAL )
			return;
		if( currentAnim == ANIM_HITTED )
			return;
		if( currentAnim == ANIM_MOVE_BEHIND )
			return;
		// Forward and backward moves are not interrupted, so a hit fighter still completes its
		// step.
		if( currentAnim == ANIM_FORWARD || currentAnim == ANIM_BACKWARD )
			return;
		
		currentAnim = ANIM_HITTED;
		currentFrame = 0;
		animChanged = arena.arenaTick;
		animStartPosX = position * Fighter.MAP_UNIT_WIDTH;
		futurePosition = position;
	}
	
	/**
	 * Runs after each frame advance. If currentFrame is listed in damageFrames for the current
	 * animation, it resolves one hit against the opponent: block, damage, fame, and the animation
	 * forced on the opponent.
	 */
	private void checkForDamage() {
		// A special only hurts once the bar has succeeded, and the opponent cannot be hit while
		// moving behind or in a critical state.
		if( currentAnim == ANIM_SPECIAL_ATTACK && !isSpecialSuccess )
			return;
		Fighter opponent = arena.getFightersOpponent(this);
		if( opponent.currentAnim == ANIM_MOVE_BEHIND || opponent.currentAnim == ANIM_CRITICAL )
			return;
		// A row may list several frames, such as fighter 5's heavy attack with 2, 4, 6 and 8, so
		// one animation can hit several times.
		for (int i = 0; i < damageFrames[currentAnim].length; i++) {
			if (damageFrames[currentAnim][i] == currentFrame) {
				// only some fierce attacks reach an opponent who is not close
				if (!opponentWillBeInCloseRange()) {
					// Fierce attacks of fighters 1, 2, 4 and 5 hit at any distance; every other
					// attack needs the opponent adjacent in future positions.
					if( !((fighterId == 5 && currentAnim == ANIM_FIERCE_ATTACK) ||
						(fighterId == 4 && currentAnim == ANIM_FIERCE_ATTACK) ||
						(fighterId == 2 && currentAnim == ANIM_FIERCE_ATTACK) ||
						(fighterId == 1 && currentAnim == ANIM_FIERCE_ATTACK)) )
						return;
				}
				// The heavy attack of fighters 0 and 5 hits even when this fighter faces away;
				// every other attack must face the opponent.
				if( !(currentAnim == ANIM_HEAVY_ATTACK && (fighterId == 5 || fighterId == 0)) && !facesOpponent() )
					return;
				
				// the loftier the fame, the higher the attack impact is
				int fameFactor = 10;
				if (fame >= FAME_DAMAGE_BONUS_THRESHOLD_1)
					fameFactor = (fame >= FAME_DAMAGE_BONUS_THRESHOLD_2) ? FAME_DAMAGE_BONUS_FACTOR_2 : FAME_DAMAGE_BONUS_FACTOR_1;
				
				// specialPenalty is subtracted. A GOOD special deals 2 less and an OK special 3
				// less, while PERFECT and any other result subtract nothing.
				int specialPenalty = 0;
				if( currentAnim == ANIM_SPECIAL_ATTACK )
				{
					switch( specialResult )
					{
					case SPECIAL_GOOD:
						specialPenalty = 2;
						break;
					case SPECIAL_OK:
						specialPenalty = 3;
						break;
					}					
				}
				
				// Damage is (base + bonus * strength / 2) * fame factor / 10 - opponent
				// constitution / 2 - specialPenalty, in integer division from left to right. For
				// fighter 0's normal attack (strength 4) against constitution 2: (3 + 4 / 2) * 10
				// / 10 - 1 = 4. At fame 67 or more it is 5 * 20 / 10 - 1 = 9. The heavy attack of
				// fighters 0 and 5 uses index 7 instead of 4.
				int damage;
				if( currentAnim == ANIM_HEAVY_ATTACK && (fighterId == 5 || fighterId == 0) )
					damage = (BASIC_DAMAGES[7] + BASIC_BONUSES[7] * strength / 2) * fameFactor / 10 - opponent.constitution / 2 - specialPenalty;
				else
					damage = (BASIC_DAMAGES[getAttackFromAnim( currentAnim )] + BASIC_BONUSES[getAttackFromAnim( currentAnim )] * strength / 2) * fameFactor / 10 - opponent.constitution / 2 - specialPenalty;
				
				boolean wasBlocked = false;
				
				// A block counts only if the opponent blocks while facing this fighter. The heavy
				// attacks of fighters other than 0 and 5 are never treated as blocked.
				switch( currentAnim )
				{
					case ANIM_HEAVY_ATTACK:
						if( fighterId == 5 || fighterId == 0 )
						{
							if (opponent.currentAnim == ANIM_BLOCK && opponent.facesOpponent() ) {
								wasBlocked = true;
							}
						}
						break;
					default:
						if (opponent.currentAnim == ANIM_BLOCK && opponent.facesOpponent() ) {
							wasBlocked = true;
						}
						break;
				}		
				
				if( opponent.currentAnim == ANIM_MOVE_BEHIND )			
				{
					wasBlocked = false;
				}
					
				// A blocked hit deals no damage, puts the attacker into recovery for 30 ticks, and
				// shows a sparkle on the defender.
				if (wasBlocked) {					
					recoveryTime = arena.arenaTick + RECOVERY_TIME;
					opponent.sparkle();
				} else {
					// Only hits on the player make the device vibrate.
					if( opponent == arena.getPlayer() )
						Gladiator2D.getInstance().vibrate();

					opponent.oldhealth = opponent.health;
					opponent.health -= damage;
					
					// remove fame if hitted
					opponent.highlight_fame = false;
					// Each unblocked hit costs the defender 2 fame and clears its highlight, so it
					// cannot cheer that hit's fame back.
					opponent.setFame(opponent.fame-2,false);	
					
					// Fame gain is base damage plus base * charisma / 4, and normal attacks and
					// combo 1 earn two thirds of it. A normal attack with charisma 2 gives (3 + 6
					// / 4) * 2 / 3 = 4 * 2 / 3 = 2, and a heavy attack with charisma 2 gives 10 +
					// 20 / 4 = 15.
					int fame_bonus = 0;
					if( currentAnim == ANIM_HEAVY_ATTACK && (fighterId == 5 || fighterId == 0) )
						fame_bonus = BASIC_DAMAGES[7] + BASIC_DAMAGES[7] * charisma / 4;
					else
						fame_bonus = BASIC_DAMAGES[getAttackFromAnim( currentAnim )] + BASIC_DAMAGES[getAttackFromAnim( currentAnim )] * charisma / 4;
					if( currentAnim == ANIM_NORMAL_ATTACK || currentAnim == ANIM_COMBO_1 )
						fame_bonus = fame_bonus * 2 / 3;
					setFame( fame + fame_bonus,false );
					
					opponent.hit_display_start_time = arena.arenaTick;
					
					opponent.bleed();
					// Puts the defender into the hit state; startAnim accepts a new animation from
					// that state, so the critical hit of combo 2 below can start.
					opponent.abortAnim();
					
					if( currentAnim == ANIM_COMBO_2 )
						opponent.startAnim(ANIM_CRITICAL);					
				}
				// opponentStartAnim begins as the opponent's current animation and is changed only
				// for a follow-up effect. A shield stun needs the opponent adjacent, facing the
				// same side of the arena it stands on, and not already stunned.
				int opponentStartAnim = opponent.currentAnim;
		
				
				// stun the opponent if shield is banged (equipment bang or crush)
				if( currentAnim == ANIM_SHIELD_STUN &&
				    opponent.isFacingLeft == opponent.isOnLeft &&
				    opponentInCloseRange() &&
				    opponent.currentAnim != ANIM_STUNNED )
					opponentStartAnim = ANIM_STUNNED;
				
				// define special attacks outcomes
				if( currentAnim == ANIM_HEAVY_ATTACK && facesOpponent() && opponentInCloseRange() )
				{
					// Only when the attacker faces an adjacent opponent, and never for fighters 0
					// and 5.
					if( fighterId != 5 && fighterId != 0 )
					{
						// heavy attacks without a second weapon always cause a critical hit
						opponentStartAnim = ANIM_CRITICAL;
					}
				}
				if( fighterId == 3 && currentAnim == ANIM_FIERCE_ATTACK && FighterAI.random( 100 ) < BULL_FIERCE_STUN_PROB )
					opponentStartAnim = ANIM_STUNNED;
				
				// opponent dies if health is gone
				if( opponent.health <= 0 && opponent.currentAnim != ANIM_DEATH )
				{
					opponentStartAnim = ANIM_DEATH;
					// A killing special is ended first and its step applied, because startAnim
					// refuses the opponent's death animation while this fighter's special is
					// running.
					if( currentAnim == ANIM_SPECIAL_ATTACK )
					{
						stopAnim();
						setPosition( futurePosition );
					}
				}
				
				// Goes through stopAnim and startAnim, so startAnim's guards still apply; a dead
				// opponent is never restarted.
				if( opponentStartAnim != opponent.currentAnim && opponent.currentAnim != ANIM_DEATH )					
				{
					opponent.stopAnim();					
					opponent.startAnim(opponentStartAnim);
				}
			}
		}
	}

	/**
	 * Moves to the next frame and checks it for damage. The last death frame is held, and only the
	 * special attacker advances while the special bar runs.
	 */
	public void advanceFrame() {
		if (currentAnim == ANIM_DEATH
				&& currentFrame == animations[ANIM_DEATH].length - 1)
			return;
		
		if( (isPerformingSpecial || arena.getFightersOpponent( this ).isPerformingSpecial) && currentAnim != ANIM_SPECIAL_ATTACK )
			return;
		
		currentFrame++;
		animChanged = arena.arenaTick;
		
		checkForDamage();
	}
	
	/**
	 * Sets where the current animation will leave this fighter. The direction follows
	 * isFacingLeft, so a backward step while facing left goes from 4 to 5. Moving behind jumps two
	 * positions.
	 */
	public void calculateFuturePosition() {
		switch( currentAnim )
		{
			case ANIM_MOVE_BEHIND:
				if (isFacingLeft)
					futurePosition = position - 2;
				else
					futurePosition = position + 2;
				break;
			case ANIM_BACKWARD:
				if (isFacingLeft)
					futurePosition = position + 1;
				else
					futurePosition = position - 1;
				break;
			// The fierce attacks of fighters 1, 2, 4 and 5 do not move; for any other fighter this
			// case falls through and moves one step forward.
			case ANIM_FIERCE_ATTACK:
				if( fighterId == 4 || fighterId == 2 || fighterId == 1 || fighterId == 5 )
					break;
			case ANIM_FORWARD:
				if (isFacingLeft)
					futurePosition = position - 1;
				else
					futurePosition = position + 1;
				break;
			case ANIM_SPECIAL_ATTACK:
				if(isFacingLeft)
					futurePosition = position - 1;
				else
					futurePosition = position + 1;
				break;
		}
	}

	/**
	 * One arena tick: moves the thrown weapon, lowers fame when idle too long, expires overlays,
	 * starts the victory animation, and advances frames once their delay has passed. It also runs
	 * the end-of-animation step for whatever just finished.
	 */
	public void tick() {
		
		if( isAmazonThrowActive )
		{
			if( isFacingLeft )
				amazonThrowPositionX -= AMAZON_THROW_SPEED;
			else
				amazonThrowPositionX += AMAZON_THROW_SPEED;
		}
		Fighter opponent = arena.getFightersOpponent(this);
		// Fame only decays during a fight, and not while the fighter is celebrating or dead.
		if( fameStartTime + FAME_DOWN_TIME < arena.arenaTick &&
		     currentAnim != ANIM_VICTORY && currentAnim != ANIM_DEATH && arena.status == Arena.STATE_FIGHT ) {
			setFame(fame - FAME_DOWN_AMOUNT,false);
		}
		
		// oldhealth lags behind health for HIT_DISPLAY_TIME ticks after a hit, then catches up.
		if( hit_display_start_time + HIT_DISPLAY_TIME < arena.arenaTick && oldhealth != health )		
			oldhealth = health;
		
		// handle cyclic events
		new_fame_level_time--;
		// Runs every tick, so the new-fame-level flag stays up for 100 ticks after a threshold is
		// crossed.
		if( new_fame_level_time < 0 )
		{
			new_fame_level_time = 0;
			new_fame_level = false;
		}
		if( isBleeding && bleedStarted + BLEED_TIME < arena.arenaTick )
			isBleeding = false;
		if( isSparkling && sparkleStarted + SPARKLE_TIME < arena.arenaTick )
			isSparkling = false;

		// keep the last frame once the victory animation is finished
		if (currentAnim == ANIM_VICTORY
				&& currentFrame == animations[ANIM_VICTORY].length - 1)
			return;

		// An idle fighter whose opponent is dead takes the victory. startAnim must come before
		// setState, because it refuses new animations outside the fight and lesson states.
		if (currentAnim == ANIM_IDLE
				&& arena.getFightersOpponent(this).currentAnim == ANIM_DEATH) {
			startAnim(ANIM_VICTORY);
			roundWons++;
			if (arena.status == Arena.STATE_FIGHT) {
				arena.setState(Arena.STATE_POST_FIGHT);
				return;
			}
		}

		// A block never advances, so it lasts until something calls stopAnim or
		// startAnim(ANIM_IDLE). For example, a frame with delay 3 entered at tick 10 advances at
		// tick 14.
		if (currentAnim != ANIM_BLOCK
				&& animChanged
						+ animDelays[currentAnim][currentFrame] < arena.arenaTick ) {
			
			// A special that has not succeeded ends when the frame after specialStopFrame expires.
			// The fighter still steps one position inward, and the opponent sparkles and takes the
			// hit state.
			if( currentAnim == ANIM_SPECIAL_ATTACK && currentFrame - 1 == specialStopFrame && !isSpecialSuccess )
			{
				if( isOnLeft )
					setPosition( ++position );
				else
					setPosition( --position );
				stopAnim();
				opponent.sparkle();
				opponent.abortAnim();
				
				return;
			}
			else if( currentAnim == ANIM_IDLE && arena.getFightersOpponent( this ).currentAnim == ANIM_SPECIAL_ATTACK )
				return;
			
			// checkSpecialAttackInit runs after the advance so that a 999-marked frame reached
			// here opens the special bar.
			advanceFrame();
			checkSpecialAttackInit();
					
			// start new animation, when the ended one was final
			if (currentFrame > animations[currentAnim].length - 1) {
				// Runs when currentFrame has moved past the last sprite of the animation.
				switch ( currentAnim ) {
					// After moving behind, both fighters swap sides, unless the opponent is dead.
					// The case then falls through to apply the two-step futurePosition.
					case ANIM_MOVE_BEHIND:
						isOnLeft = !isOnLeft;
						if( arena.getFightersOpponent( this ).currentAnim != ANIM_DEATH )
							arena.getFightersOpponent( this ).isOnLeft = !arena.getFightersOpponent( this ).isOnLeft;
					case ANIM_FORWARD:
					case ANIM_BACKWARD:
					case ANIM_FIERCE_ATTACK:
						setPosition(futurePosition);
						break;
					// Cheering right after a hit, while the highlight is still set, doubles the
					// last gain: a hit worth 4 fame then adds 8. Otherwise the cheer adds nothing.
					case ANIM_CHEER:
						if (!highlight_fame)
							last_added_fame = 0;
						setFame(fame + 2 * last_added_fame,true);
						break;
					// A special that ends with the opponent adjacent stuns it critically on
					// success and knocks it into the hit state on failure. In both cases this
					// fighter then steps to its future position.
					case ANIM_SPECIAL_ATTACK:
						if( opponentWillBeInCloseRange() )
						{
							if( isSpecialSuccess )
								{
									opponent.startAnim(ANIM_CRITICAL);
									if( arena.getPlayer() == this && DataStore.g_game_mode == 4 )
										arena.tutorial6special = true;
								}
								else
								{
									opponent.sparkle();
									opponent.abortAnim();
								}				
						}
						setPosition( futurePosition );
						break;	
						
				// stopAnim returns to idle before startAnim, because startAnim only starts from
				// idle. A queued combo then starts only if the opponent is adjacent, in front, not
				// blocking and not in a critical state.
				case ANIM_NORMAL_ATTACK:
					stopAnim();
					if( doCombo1 && !( opponent.currentAnim == ANIM_BLOCK ) && opponentWillBeInCloseRange() && facesOpponent() && opponent.currentAnim != ANIM_CRITICAL )
					{
						doCombo1 = false;
						startAnim( ANIM_COMBO_1 );
					}
					break;
				case ANIM_COMBO_1:
					stopAnim();
					if( doCombo2 && !( opponent.currentAnim == ANIM_BLOCK ) && opponentWillBeInCloseRange() && facesOpponent() && opponent.currentAnim != ANIM_CRITICAL )
					{
						doCombo2 = false;
						startAnim( ANIM_COMBO_2 );
					}
					break;				
				case ANIM_COMBO_2:
					stopAnim();
					break;
				}
				
				// Combo cases already called stopAnim. If a combo just started, currentAnim is now
				// that combo and must not be stopped again. Every other finished animation returns
				// to idle here.
				if( currentAnim != ANIM_NORMAL_ATTACK &&
					currentAnim != ANIM_COMBO_1 &&
					currentAnim != ANIM_COMBO_2 )
					stopAnim();
			}
		}
	}
	
	/**
	 * Sets fame, clamped to 0 to 100, and restarts the decay timer. Any non-cheer gain is kept in
	 * last_added_fame, and a cheer clears it.
	 */
	public void setFame( int new_fame, boolean cheering )
	{
		// In game mode 4 a cheering fame gain by the player sets the cheer tutorial flag.
		if (new_fame > fame)
			if( !cheering )
				last_added_fame = new_fame - fame;
			else
			{
				last_added_fame = 0;
				if( arena.getPlayer() == this && DataStore.g_game_mode == 4 )
					arena.tutorial9cheer = true;
			}
		fameStartTime = arena.arenaTick;
		// Compares the unclamped new value with the old one. A rise from 30 to 36 crosses 34, so
		// fameMultiplierChanged reports true and getDamageUpTime starts at 100.
		if ((fame < FAME_DAMAGE_BONUS_THRESHOLD_1 && new_fame >= FAME_DAMAGE_BONUS_THRESHOLD_1) ||
			(fame < FAME_DAMAGE_BONUS_THRESHOLD_2 && new_fame >= FAME_DAMAGE_BONUS_THRESHOLD_2)) {
			new_fame_level = true;
			new_fame_level_time = NEW_FAME_LEVEL_TIME;
		}

		// Any change that does not raise fame turns the highlight off, which stops a later cheer
		// from adding fame.
		highlight_fame = new_fame > fame;
		fame = new_fame;
		if (fame > 100) {
			fame = 100;
		} else if (fame < 0) {
			fame = 0;
		}
	}
	
	public void setHighlightFame( boolean highlight )
	{
		highlight_fame = highlight;
	}

	/**
	 * Only idle or forward-moving fighters turn, and never while the opponent is moving behind.
	 */
	public void turnAround() {
		if (arena.getFightersOpponent(this).currentAnim != ANIM_MOVE_BEHIND
				&& (currentAnim == ANIM_IDLE || currentAnim == ANIM_FORWARD))
			isFacingLeft = !isFacingLeft;
	}

	/**
	 * False at the map edge in the facing direction. When facing the opponent, forward is allowed
	 * only if the two are not adjacent in future positions. When facing away, it is allowed only
	 * if they are adjacent.
	 */
	public boolean moveForwardPossible() {
		if (isFacingLeft) {
			if (position == FIGHTER_MIN_POSITION)
				return false;
			else if(facesOpponent())
			{
				if( opponentWillBeInCloseRange() )
					return false;
				else
					return true;
			}
			else
			{
				if( opponentWillBeInCloseRange() )
					return true;
				else
					return false;
			}				
			
		} else {
			if (position == FIGHTER_MAX_POSITION)
				return false;
			else if( facesOpponent() )
			{
				if( opponentWillBeInCloseRange() )
					return false;
				else
					return true;
			}
			else
			{
				if( opponentWillBeInCloseRange() )
					return true;
				else
					return false;
			}				
			
		}
	}

	/**
	 * False at the map edge behind this fighter. When facing the opponent, backward is allowed
	 * only if adjacent in future positions; when facing away, only if not adjacent.
	 */
	public boolean moveBackwardsPossible() {
		if (isFacingLeft) {
			if (position == FIGHTER_MAX_POSITION)
				return false;
			else if( facesOpponent() )
			{
				if( opponentWillBeInCloseRange() )
					return true;
				else
					return false;
			}
			else if( opponentWillBeInCloseRange() )
				return false;
			else
				return true;
		} else {
			if (position == FIGHTER_MIN_POSITION)
				return false;
			else if( facesOpponent() )
			{
				return opponentWillBeInCloseRange();
			}
			 else if( opponentWillBeInCloseRange() )
				return false;
			else
				return true;
		}
	}

	/**
	 * Uses future positions, so a fighter that will step next to the opponent already counts as
	 * close, for example a fighter at 3 stepping toward an opponent at 5.
	 */
	public boolean opponentWillBeInCloseRange() {
		Fighter opponent = arena.getFightersOpponent(this);
		if (Math.abs(opponent.futurePosition - futurePosition) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Compares current positions with the facing direction; it is always false while the opponent
	 * is moving behind.
	 */
	public boolean facesOpponent() {
		Fighter opponent = arena.getFightersOpponent(this);
		if( opponent.currentAnim == ANIM_MOVE_BEHIND )
			return false;
		if (isFacingLeft) {
			if (opponent.position < position)
				return true;
		} else {
			if (opponent.position > position)
				return true;
		}
		return false;
	}

	/**
	 * Uses the arena's distance between the fighters rather than future positions, so it only sees
	 * where they stand now.
	 */
	public boolean opponentInCloseRange() {
		return (arena.getOpponentsDistance() == 1);
	}
	
	/**
	 * Ticks left in the 100-tick new-fame-level display; getMaxDamageUpTime gives the full length
	 * for scaling a bar.
	 */
	public int getDamageUpTime()
	{
		return new_fame_level_time;
	}
	
	public int getMaxDamageUpTime()
	{
		return NEW_FAME_LEVEL_TIME;
	}
	
	public boolean fameMultiplierChanged()
	{
		return new_fame_level;
	}
	
	/**
	 * Only starts the throw; tick moves it while isAmazonThrowActive is set.
	 */
	private void initAmazonThrow() {
		isAmazonThrowActive = true;
		amazonThrowPositionX = 0;

	}

	// Draws the current frame of the fighter on the screen.
	public void draw(Graphics g, int offset, int height) {
		// Sprites face right by default and are mirrored when facing left.
		if (!isFacingLeft)
			animations[currentAnim][currentFrame].setTransform(Sprite.TRANS_NONE);
		else
			animations[currentAnim][currentFrame]
					.setTransform(Sprite.TRANS_MIRROR);

		// Sets the sprite's bottom edge at height + animStartPosY - animOffsetY. For example,
		// height 200, start 0, offset 14 and sprite height 60 gives y 126 with the bottom at 186.
		// The x position is the offset passed in.
		animations[currentAnim][currentFrame].setPosition(offset, height + animStartPosY - animOffsetY[currentAnim][currentFrame]
		                                                   - animations[currentAnim][currentFrame].getHeight());
		animations[currentAnim][currentFrame].paint(g);

		if( this.fighterId == 4 && this.currentAnim == Fighter.ANIM_SPECIAL_ATTACK )
		{
			if (!this.isFacingLeft)
				this.trident_net[1].setTransform(Sprite.TRANS_NONE);
			else
				this.trident_net[1].setTransform(Sprite.TRANS_MIRROR);
			
			// The net sprite index 1 only appears on frame 1 of the special; when mirrored, the
			// sprite's width is added back so it stays on the facing side.
			if( this.currentFrame == 1 )
			{
				this.trident_net[1].setPosition( offset, height - TRIDENT_NET_OFFSET_Y );
				if (!this.isFacingLeft)	this.trident_net[1].move( TRIDENT_NET_OFFSET_X, 0 );
				else this.trident_net[1].move( -TRIDENT_NET_OFFSET_X + this.trident_net[1].getWidth(), 0 );
				this.trident_net[1].paint(g);			
			}
			
		}
		
		Fighter opponent = arena.getFightersOpponent( this );
		// The opponent's net index 0 is drawn over this fighter, from frame 2 of the opponent's
		// special onward.
		if( opponent.fighterId == 4 && opponent.currentAnim == Fighter.ANIM_SPECIAL_ATTACK  )
		{
			if( !opponent.isFacingLeft )
			{
				opponent.trident_net[0].setTransform( Sprite.TRANS_NONE );
				opponent.trident_net[0].setPosition( offset - opponent.trident_net[0].getWidth() / 3 , height - opponent.trident_net[0].getHeight() );
			}
			else			
			{
				opponent.trident_net[0].setTransform( Sprite.TRANS_MIRROR );
				opponent.trident_net[0].setPosition( offset , height - opponent.trident_net[0].getHeight() );
			}
			
			if( opponent.currentFrame > 1 )
				opponent.trident_net[0].paint(g);
		}

		// Blood is placed from the top of the sprite, moved down by a quarter of its height plus
		// bloodOffset, and raised by its own height. A fighter on the left also moves it right by
		// its width.
		if (isBleeding && currentAnim != ANIM_DEATH) {
			if (isOnLeft) {
				Arena.blood.setTransform(Sprite.TRANS_NONE);
				Arena.blood.setPosition(offset,
						height + animStartPosY - animOffsetY[currentAnim][currentFrame]
								- animations[currentAnim][currentFrame].getHeight());
				Arena.blood.move(
						Arena.blood.getWidth(),
						(animations[currentAnim][currentFrame].getHeight() / 4)
								+ bloodOffset - Arena.blood.getHeight());
			} else {
				Arena.blood.setTransform(Sprite.TRANS_MIRROR);
				Arena.blood.setPosition(offset,
						height + animStartPosY - animOffsetY[currentAnim][currentFrame]
								- animations[currentAnim][currentFrame].getHeight());
				Arena.blood.move(0, (animations[currentAnim][currentFrame]
						.getHeight() / 4) + bloodOffset
						- Arena.blood.getHeight());
			}
			Arena.blood.paint(g);
		}
		// The sparkle sits at sprite top level and is moved by its width: right for a fighter on
		// the left, left for one on the right.
		if( isSparkling )
		{
			if( !isOnLeft )
			{
				Arena.sparkle.setTransform(Sprite.TRANS_MIRROR);
				Arena.sparkle.setPosition(offset,
						height + animStartPosY - animOffsetY[currentAnim][currentFrame]
									- animations[currentAnim][currentFrame].getHeight());
				Arena.sparkle.move(-Arena.sparkle.getWidth(), 0 );								
			} else {
				Arena.sparkle.setTransform(Sprite.TRANS_NONE);
				Arena.sparkle.setPosition(offset,
						height + animStartPosY - animOffsetY[currentAnim][currentFrame]
								- animations[currentAnim][currentFrame].getHeight());
				Arena.sparkle.move(Arena.sparkle.getWidth(), 0 );
			}
			Arena.sparkle.paint(g);
		
		}
	}

}
