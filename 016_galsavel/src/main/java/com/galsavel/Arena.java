/*
 * Runs one fight screen as a state machine over status. tick advances both fighters, the opponent
 * AI and the timers of the current state. setState does the entry work of a state, and draw paints
 * the scrolling arena, the HUD and an overlay chosen by status. Around single rounds it applies
 * the mode rules and reads and writes shared DataStore fields: arcade opponents and continues,
 * survival health and records, a plain win count for mode 2, and the nine tutorial lessons.
 * createFighters must fill both fighter slots before the round set-up methods, tick or draw run,
 * and initMenu must build the pause menu before the game is paused.
 */
package com.galsavel;

import com.galsavel.utils.ChoiceWindow;
import com.galsavel.utils.GladFont;
import com.galsavel.utils.MainMenu;
import com.galsavel.utils.MenuItem;
import com.galsavel.utils.ScrollTextBox;
import com.galsavel.utils.SharedGraphics;
import com.galsavel.utils.SimpleMenu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Contains all that is needed to run the gameplay.
 * This includes the fighters, their ai, drawing of the arena and
 * interface.
 */
public class Arena {


/**
 * Values of status. tick and draw switch on them, and setState runs the entry work for several of
 * them. STATE_PAUSE is a toggle: it remembers the interrupted state in lastArenaState and restores
 * it on the second call.
 */
public static final int STATE_FIGHT = 0;
public static final int STATE_PRE_FIGHT = 1;
public static final int STATE_POST_FIGHT = 2;
public static final int STATE_ADD_FAME = 3;
public static final int STATE_SURVIVAL_OVER = 4;
public static final int STATE_CONTINUE_QUESTION = 5;
public static final int STATE_CONTINUE_DECISION = 6;
public static final int STATE_ARCADE_OUTRO_SEQUENCE = 7;
public static final int STATE_PAUSE = 8;
public static final int STATE_HINT = 9;
public static final int STATE_LESSON_HINT = 10;
public static final int STATE_LESSON = 11;
public static final int STATE_LESSON_COMMENT = 12;
public static final int STATE_LESSON_OVER = 13;
public static final int STATE_LESSON_DEMO = 14;
public static final int STATE_ARCADE_GAME_OVER = 15;

/**
 * Pixel offsets for the fight HUD. The draw methods mix them with literal coordinates that assume
 * a 240-pixel-wide screen, whose centre is x 120.
 */
private static final int EAGLE_OFFSET_Y = 0;
private static final int FIGHT_INTERFACE_X = 2;
private static final int FIGHT_INTERFACE_Y = 6;
private static final int FIGHT_INTERFACE_HEIGHT = 21;
private static final int TIME_INTERFACE_Y = 5;
private static final int TIME_INTERFACE_WIDTH = 50;
private static final int TIME_INTERFACE_HEIGHT = 26;
private static final int BOX_NAME_OFFSET = 3;
private static final int NAME_X = 2;
private static final int NAME_JEWEL_OFFSET = 2;
private static final int JEWEL_X = 5;
private static final int JEWEL_SPACE_X = 4;
private static final int LIFE_X_OFFSET = 3;
private static final int LIFE_Y_OFFSET = 2;
private static final int LIFE_HEIGHT = 5;
private static final int FAME_HEIGHT = 3;
private static final int SPECIAL_BAR_HEIGHT = 6;
public static final int SPECIAL_BOX_HEIGHT = 16;
private static final int SPECIAL_BAR_OFFSET_X = 5;
private static final int SPECIAL_BAR_OFFSET_Y = 2;
private static final int FAME_Y_OFFSET = 2;
private static final int FAME_THIRD_X_OFFSET = 2;
private static final int SCROLL_ARROW_OFFSET = 6;
private static final int SELECTION_WING_OFFSET = -2;
private static final int MARGIN = 6;
private static final int TEXT_OFFSET = 1;
private static final int NUMBERS_OFFSET = 2;



/**
 * Parallax layers drawn by renderFight. The clouds scroll by cloudPosX on their own, and
 * arenaBackground follows backgroundCamerax, which moves somewhat less than the border camera.
 */
public static Image clouds;
public static Image[] arenaBackground;


/**
 * Tick counts for the round intro and outro. intro_time and outro_time are set to these and
 * counted down in STATE_PRE_FIGHT and STATE_POST_FIGHT.
 */
private static final int INTRO_TIME = 100;
private static final int OUTRO_TIME = 100;

/**
 * Fame that setState charges for a continue, chosen by DataStore.difficulty 0, 1 or 2. Any other
 * difficulty keeps whatever required_fame held before.
 */
private static final int CONTINUE_COST_EASY = 150;
private static final int CONTINUE_COST_NORMAL = 150;
private static final int CONTINUE_COST_HARD = 200;

	public static final int INGAME_PAUSE_MENU = 0;
	public static final int INGAME_PAUSE_MENU_LESSON_SELECT = 1;
	
	/**
	 * Item indices in the root pause menu. The last four are static and not final because initMenu
	 * reassigns them each time it rebuilds the menu. -1 marks an item that the current menu does
	 * not have.
	 */
	public static final int PAUSE_RESUME = 0;
	public static final int PAUSE_SOUND = 1;
	public static final int PAUSE_VIBRATION = 2;
	public static final int PAUSE_CONTROLS = 3;
	public static int PAUSE_QUIT = 4;
	public static int PAUSE_SKIP_LESSON = -1;
	public static int PAUSE_RESTART_LESSON = -1;
	public static int PAUSE_SELECT_LESSON = -1;

/**
 * Border tiles of the arena. Their combined width sets the camera range in
 * calculateCameraPosition, and every tile is assumed to be as wide as the first.
 */
public static Image[] arenaImage;
public static Image ground;
public static Image noend;
public static Image shadow;
public static Image footerBorder;

public static Sprite corner_box;
public static Sprite blood;
public static Sprite sparkle;
public static Sprite numbers;

public static Image special_bar;
public static Image special_mark;
public static Image special_adjust;
public static Image special_overlay;

public static Image menu_eagle;
public static Image jewel;
public static Image defeat;
public static Image[] damage_up;
public static Image[] awards;
public static Image proximo;
public static Image[] hands;

public static Sprite border_arrow;

public static Image tut_dpad;
public static Sprite tut_arrow_hold;
public static Sprite tut_arrow_press;

public static Image tut_button_hold;
public static Image tut_button_press;

public static Image tut_hash;
public static Image tut_hash_press;
public static Image tut_hash_hold;

public static Image tut_star;
public static Image tut_star_press;
public static Image tut_star_hold;

public static Image tut_press;
public static Image tut_hold;

public static Image tut_num1;
public static Image tut_num2;
public static Image tut_num3;

private static final int TEXT_SPEED = 2;
/**
 * Lines per page of the arcade outro text. It is static and set to 4 when the outro state is
 * entered.
 */
private static int NBR_OF_LINES;
/**
 * Index of the first outro line on the current page. handleArcadeSkipText advances it one page at
 * a time.
 */
private int top_line_index;
private String[] lines;
public String[] output;
private String outro_text;
/**
 * Outro screen in use: 0 pages through the ending text, 1 shows the final fame and any record, 2
 * shows the reputation award.
 */
private int outro_step;
/**
 * Set by draw once the last line of the current page is fully revealed. A skip before that only
 * finishes the reveal; it does not turn the page.
 */
private boolean text_fully_displayed;
private boolean new_record;
/**
 * Reputation 1 to 3, taken from the final fame thresholds in setState. It selects the text and
 * awards[reputation - 1] on the last outro screen.
 */
private int reputation;

private static final int TUTORIAL_NUMBER_OF_LINES = 3;
private static final int TUTORIAL_NUMBER_OF_LESSONS = 9;
private static final int TUTORIAL_LESSON_TIME = 1000;
private long aiDemoLastShow;
/**
 * Which lesson text tutorial_text holds. -1 is the opening text, 0 to 2 are the lesson's own texts
 * at id 126 + lesson_step + (round - 1) * 3, and 3 is the closing text after the last lesson.
 * lessonTextNext advances it and switches status.
 */
public int lesson_step;
/**
 * Step value handed to ai.updateTutorialShowMove and taken back from it. A returned -1 ends the
 * demo.
 */
public int demo_step;
/**
 * Ticks spent in the current lesson. When it reaches TUTORIAL_LESSON_TIME a hint opens, and the
 * counter is then set to -66, so the next hint needs 1066 more ticks.
 */
public int tutorial_time;
public String[] tutorial_text;
public int tutorial_text_line;
/**
 * Ticks since the current lesson text page appeared. drawLessonComment reveals one character per
 * two ticks of it.
 */
public int text_display_time;
public long[][] tutorial_bit_masks = {{3932160L, 0L}, {8L, 65536L}, {256L, 0L}, {2048L, 0L}, {16777216L, 0L},
		{1073741824L, 0L}, {4096L, 0L}, {0L, 67108864L}, {2L, 0L}};

/**
 * Completion flags of the nine lessons. tick tests the flags of the lesson whose number equals
 * round, and lesson 1 needs all three of its flags. Of these, tick itself sets only
 * tutorial7blockedattack, and resetTutorialPresses clears them all.
 */
public boolean tutorial1backmove;
public boolean tutorial1forwardmove;
public boolean tutorial1behindmove;
public boolean tutorial2normalattack;
public boolean tutorial3combo;
public boolean tutorial4heavyattack;
public boolean tutorial5fierce;
public boolean tutorial6special;
public boolean tutorial7blockedattack;
public boolean tutorial8stun;
public boolean tutorial9cheer;

public static final int TUT_BUTTON_HOLD = 0;
public static final int TUT_BUTTON_PRESS = 1;
public static final int TUT_BUTTON_HOLD_BLINK = 2;
public static final int TUT_BUTTON_PRESS_BLINK = 3;

public static final int TUT_BUTTON_UP = 0;
public static final int TUT_BUTTON_LEFT = 1;
public static final int TUT_BUTTON_DOWN = 2;
public static final int TUT_BUTTON_RIGHT = 3;
public static final int TUT_BUTTON_FIRE = 4;
public static final int TUT_BUTTON_STAR = 5;

// pairs of {hold/press, button} per lesson
private static final int[][] tutorial_button_highlights = {{1, 1, 1, 3, 1, 2}, {1, 4}, {1, 4}, {0, 4, 1, 5},
		{1, 5, 1, 3}, {1, 5, 1, 2, 1, 1}, {0, 1}, {1, 3, 1, 2}, {1, 0}};
/**
 * Frame counter for the keypad blink animation. It is static, so it is shared by all Arena
 * instances, and only nextTutorialLesson resets it.
 */
private static long tut_display_time;
/**
 * Calls to drawTutorialDPad per animation step. The blink cycle has 12 steps, so with the value 6
 * one cycle takes 72 calls.
 */
public static int TICK = 6;


private Fighter[] players;
private FighterAI ai;

/**
 * Ticks since the round started, frozen while paused. The special bar, the demo pacing and the
 * game-over fade compare stored copies of it with its current value.
 */
public long arenaTick;

public boolean isSpecialBarVisible;
public boolean isSpecStopped;
/**
 * specPercent rises by SPECIAL_SPEED per tick in hundredths of a percent of the meter. 10000 lands
 * the marker on the mark at two thirds of the bar, and 15000 is the end of the bar.
 */
public int specPercent;
public int specTimeout;
public long specDrawStartTime;
public long specStopTime;

private static final int SPECIAL_SPEED = 1000;
/**
 * Ticks that a stopped bar and its result text stay on screen before hideSpecBar.
 */
public static final int SPECIAL_SHOW_DELAY = 30;
/**
 * State that was active when the pause started. setState(STATE_PAUSE) returns to it when called
 * while paused.
 */
public int lastArenaState = -1;


private static final int FAME_DECRASE_SIZE = 1;
/**
 * 300 ticks for the continue prompt. draw shows continue_time / 33, so the countdown starts at 09.
 */
private static final int CONTINUE_TIME = 300;

private int intro_time;
private int outro_time;

public int round;
private int margin_left = 30;
/**
 * Round wins that end a match: 2 in modes 0 and 2 and in the default case, 1 in mode 1. The
 * tutorial leaves the value unchanged.
 */
private int needed_wins;
	
/**
 * Fame number on screen. STATE_ADD_FAME counts it up from the saved total, while
 * STATE_CONTINUE_DECISION counts it down from the continue cost.
 */
public int displayed_fame;
private int continue_time;
private int required_fame;
	
/**
 * Ticks left in the round, taken from DataStore.round_time. The value -1, which the tutorial sets,
 * turns the countdown off.
 */
private int roundTime;
	
public SimpleMenu ingame_menu;
public boolean showMsg;
public ChoiceWindow choiceWindow = new ChoiceWindow();
public boolean showBox;
public ScrollTextBox box = new ScrollTextBox("");
/**
 * Horizontal bob of the pause menu selection wings. It swings between 0 and 4 pixels, one pixel
 * per tick.
 */
private int selection_mark_offset;
private int selection_mark_direction;

/**
 * World x of the screen centre for the arena border. backgroundCamerax is the same for the
 * background layer, shifted by up to MAX_BACKGROUND_CAMERA_OFFSET pixels for parallax.
 */
private int camerax;
private int backgroundCamerax;

public int status;

private boolean display_quote = false;
private String[] quote_text;
private String quote_character;
/**
 * arenaTick when the game-over state began. tick leaves the screen GAME_OVER_TIME ticks later.
 */
private long gameOverStartTime;
	
	private static final long GAME_OVER_TIME = 150;
private static final int MASK_SIZE = 32;
/**
 * A 32 by 32 ARGB tile whose pixels all carry fadeAlpha as alpha and black as colour. drawMask
 * stamps it over the screen during the game-over fade.
 */
private int[] mask;
private int fadeAlpha;

/**
 * Cloud scroll in hundredths of a pixel. tick subtracts CLOUDSPEED, so the clouds move 0.3 pixels
 * per tick.
 */
private int cloudPosX = 0;
	
	private static final int ARENA_BOTTOM_Y = 212;
	private static final int CLOUDPOS_Y = 0;
	private static final int FIGHTER_POS_Y = 246;
	private static final int ARENA_BACKGROUND_Y = 120;
	private static final int CAMERA_SPEED = 3;
	private static final int CLOUDSPEED = 30;
	private static final int MAX_BACKGROUND_CAMERA_OFFSET = 20;
	
	

/**
 * Creates the two empty fighter slots. createFighters must fill them before tick, draw or any
 * round set-up reads players.
 */
public Arena() {	
	players = new Fighter[2];
	mask = new int[1024];
	
	for (int i=0; i<mask.length; i++) {
		mask[i] = 0;
	}
}

/**
 * Loads title and text into the given box, starts its fade-in from the top of the scroll range,
 * and sets showBox so that drawPauseMenu paints it with its own footer.
 */
public void initTextBox(ScrollTextBox box, String title, String text) {
	
	box.setText(text);
	box.setTitle(title);
	
	box.fadeIn();
	box.resetScrollBar();	

	showBox = true;
}
	
/**
 * Advances the game one step. Both fighters tick and arenaTick grows unless the game is paused,
 * the choice window ticks while it is shown, and status decides the rest.
 */
public void tick() {
	
	//UPDATE CHARS /////////////////////
	if (status != STATE_PAUSE) {
		players[0].tick();
		players[1].tick();
		arenaTick++;
	}
	
	if (showMsg) choiceWindow.tick();
			
	switch (status) {
		
		case STATE_LESSON: {
			// The tick is counted first and undone while a message is open, so time spent reading
			// does not count toward the hint.
			tutorial_time++;
			
			if (showMsg) {
				tutorial_time--;
				return;
			}
			
			// Opponent health at or below 20 halts the lesson with a message. The return keeps
			// this tick from also checking completion or the time limit.
			if (players[1].health <= 20) {
				showMsg = true;

				GladFont.setFont(0);
				choiceWindow.set(Gladiator2D.TEXT.getText(155), false);
				
				return;
			}
			
			boolean isCompletedTutorial = false;
			
			// round is the lesson number here, and each case checks the flags of that lesson.
			switch (round) {
			
			case 1:
				if (tutorial1forwardmove && tutorial1backmove && tutorial1behindmove)
				    isCompletedTutorial = true;
			break;
			case 2:
				if (tutorial2normalattack)
					isCompletedTutorial = true;
			break;
			case 3:
				if (tutorial3combo)
				    isCompletedTutorial = true;
			break;
			case 4:
				if (tutorial4heavyattack)
				    isCompletedTutorial = true;
			break;
			case 5:
				if (tutorial5fierce)
				    isCompletedTutorial = true;
			break;
			case 6:
				if (tutorial6special)
				    isCompletedTutorial = true;
				// During lesson 6 the opponent's animation 7 is stopped on every tick.
				if (players[1].currentAnim == 7) {
					players[1].stopAnim();
				}
			break;
			case 7:
				if (tutorial7blockedattack)
				    isCompletedTutorial = true;
			break;
			case 8:
				if (tutorial8stun)
				    isCompletedTutorial = true;
			break;
			case 9:
				if (tutorial9cheer)
				    isCompletedTutorial = true;
			break;
			default:
			break;
			}
				
			if (isCompletedTutorial) {
				setState(Arena.STATE_LESSON_COMMENT);
				return;
			}
			
			// Once the player blocks, the opponent attacks and lesson 7 is marked done. The
			// completion check above picks it up on the next tick.
			if (round == 7 && players[0].currentAnim == 7) {
				players[1].startAnim(5);
				tutorial7blockedattack = true;
				
			}
			

	        // Opens the hint only when no message is shown, the time limit is reached and the
	        // player is in animation 0. Switching status stops the lesson update until the hint is
	        // dismissed.
	        if (!showMsg && tutorial_time >= TUTORIAL_LESSON_TIME && players[0].currentAnim == 0) {
	        	status = STATE_LESSON_HINT;
	        	showMsg = true;
	        	
				GladFont.setFont(0);
				choiceWindow.set(Gladiator2D.TEXT.getText(160 + round - 1), false);
	        	
				tutorial_time = -66;
	        }
		}
		// the lesson continues with the regular fight update
		
		case STATE_FIGHT:
			//UPDATE TIME //////////////////////
			if (roundTime != -1 && --roundTime <= 0) {
				if (players[0].health > players[1].health) players[0].roundWons++;
				else if (players[1].health > players[0].health) players[1].roundWons++;
				
				setState(STATE_POST_FIGHT);
				
				break;
			}
			
			// The bar appears only after the random delay from initSpecialBar has passed since
			// specDrawStartTime.
			if (players[0].isPerformingSpecial && !isSpecialBarVisible
					&& specDrawStartTime + specTimeout < arenaTick) {
				isSpecialBarVisible = true;
			}
			
			if (isSpecialBarVisible && !isSpecStopped) {
				
				// Example: 15 ticks without a stop reach 15000 and stop the bar here, which
				// stopSpecBar scores as a miss because the value is above 10000.
				specPercent += SPECIAL_SPEED;
				if (specPercent >= 15000) {
					stopSpecBar();
				}
			}
			
			// Once the result has been on screen for SPECIAL_SHOW_DELAY ticks after the stop, the
			// meter is hidden.
			if (isSpecialBarVisible && isSpecStopped && specStopTime + SPECIAL_SHOW_DELAY < arenaTick) {
				hideSpecBar();
			}
				
			// The AI acts only in STATE_FIGHT, so a lesson that falls through to this code never
			// runs it. It also waits while the player performs a special.
			if (status == STATE_FIGHT && !getPlayer().isPerformingSpecial) {
				ai.update(0, arenaTick);
			}
			
			cloudPosX -= CLOUDSPEED;
			// Wraps after one full cloud image width, so the first cloud tile in renderFight
			// starts within one image width left of the screen edge.
			if (cloudPosX + 100*clouds.getWidth() <= 0) {
				cloudPosX += 100*clouds.getWidth();
			}
			
		break;
			
		case STATE_PRE_FIGHT:
			// When the intro ends in the tutorial, the lesson comment starts. Only lesson 1 begins
			// at lesson_step -1 with the opening text; later lessons keep the 0 set by
			// nextTutorialLesson.
			if (--intro_time <= 0) {
				status = STATE_FIGHT;
				
				if (DataStore.g_game_mode == 4) {
					if (round == 1) {
						lesson_step = -1; 
					}					
					initLessonComment();
				}
			}
			
		break;
		
		case STATE_POST_FIGHT:
		
			if (--outro_time <= 0) {
		
				switch (DataStore.g_game_mode) {
		
				case 0:
					
					// Mode 0: animation 16 on the player leads to fame counting, two opponent
					// round wins lead to the continue prompt, and anything else starts the next
					// round.
					if (players[0].currentAnim == 16) {						
						displayed_fame = DataStore.g_total_fame;
						status = STATE_ADD_FAME;
					}
					else if (players[1].roundWons == 2) {
						
						setState(STATE_CONTINUE_QUESTION);
					}
					else {
		
						round++;
		
						restartFight();
		
					}
					
				break;
		
				case 1:
		
					// Picks the next survival opponent. At the end of the list it wraps to index 0
					// and raises difficulty 1 to 2. The loop repeats while the entry equals the
					// player's own character.
					do {
						
						DataStore.g_current_fight++;
						
						if (DataStore.g_current_fight == DataStore.survival_opponents.length) {
							if (DataStore.difficulty == 1) {
								DataStore.difficulty = 2;
							}
							else if (DataStore.difficulty == 2) {
							}
							DataStore.g_current_fight = 0;
						}

						DataStore.opponentChar = DataStore.survival_opponents[DataStore.g_current_fight];
						
					} while (DataStore.playerChar == DataStore.opponentChar);

					
					// The next opponent is chosen before this check, so it is already stored even
					// when animation 13 ends the survival run.
					if (players[0].currentAnim == 13) {
						setState(STATE_SURVIVAL_OVER);
					}
					else {
						round++;
					    
						// Example: survival_hp 100, health 40 and fame 90 give a bonus of 30,
						// which equals the cap (100 - 40) / 2, so the next fight starts at 70
						// health. Fame 99 would also be capped to 30.
						int health_bonus = players[0].fame / 3;
						
						if (health_bonus > (DataStore.survival_hp - players[0].health)/2) {
							health_bonus = (DataStore.survival_hp - players[0].health)/2;
						}

						DataStore.survival_hp = players[0].health + health_bonus;
						
						displayed_fame = DataStore.g_total_fame;
						status = STATE_ADD_FAME;
						
					}
				
				break;

				case 2:
					// Mode 2 returns to the menu once either side has needed_wins round wins.
					// Otherwise it restarts, and the round is incremented after restartFight.
					if (players[0].roundWons >= needed_wins || players[1].roundWons >= needed_wins) {
						Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_MENU, null);
						handleExit();
					}
					else {
						restartFight();
						round++;
					}
				
				break;

				default:
				break;
				}
			}
		
		break;
			
		case STATE_ARCADE_OUTRO_SEQUENCE:

			// Counts up instead of down, to reveal the outro text at one character per two ticks.
			outro_time++;

		break;		


		case STATE_ADD_FAME:
			// Moves the player's fame into displayed_fame one point per tick and mirrors it into
			// the global total. Example: fame 3 takes three ticks, and the last one goes through
			// the else branch.
			if (players[0].fame > 0) {
				
				if (players[0].fame > FAME_DECRASE_SIZE) {
					players[0].fame -= FAME_DECRASE_SIZE;
					displayed_fame += FAME_DECRASE_SIZE;
				}
				else {
					displayed_fame += players[0].fame;
					players[0].fame = 0;
				}
				
			}


			DataStore.g_total_fame = displayed_fame;

		break;

		case STATE_CONTINUE_QUESTION:
			

			// When the prompt runs out, save slot 0 is deleted and the game-over fade begins.
			if (--continue_time <= 0) {
				
				DataStore.deleteLastGame(0);
				setState(STATE_ARCADE_GAME_OVER);
			}


		break;
		
		case STATE_CONTINUE_DECISION:

			// Pays the continue cost one point per tick from both counters until one of them is
			// used up. Example: total 100 and cost 150. After 99 ticks the total is 1 and
			// displayed_fame is 51; the middle branch then leaves displayed_fame 50 and total 0,
			// which draw shows as defeat.
			if (displayed_fame > 0 || DataStore.g_total_fame > 0) {
				if (displayed_fame > FAME_DECRASE_SIZE && DataStore.g_total_fame > FAME_DECRASE_SIZE) {
					displayed_fame -= FAME_DECRASE_SIZE;
				    DataStore.g_total_fame -= FAME_DECRASE_SIZE;
			    }
				else if (displayed_fame > DataStore.g_total_fame) {	
		
					displayed_fame -= DataStore.g_total_fame;
					DataStore.g_total_fame = 0;
				}
				else {
					DataStore.g_total_fame -= displayed_fame;
					displayed_fame = 0;
				}
			}
		
		break;
		
		case STATE_PAUSE:
			box.tick();
			
			// The selection wings bob only while no message or text box covers the menu.
			if (!showMsg && !showBox) {
				if (selection_mark_direction == 0) {
					selection_mark_offset++;
					
					if (selection_mark_offset > 3) selection_mark_direction = 1;
				}
				else {
					selection_mark_offset--;
					
					if (selection_mark_offset < 1) selection_mark_direction = 0;
				}
			}
		
		break;

		case Arena.STATE_HINT:
			// The hint states keep counting tutorial_time while the hint is open.
			tutorial_time++;
		break;
		
		case Arena.STATE_LESSON_HINT:
			tutorial_time++;
		break;
		
		case STATE_LESSON_COMMENT:
			text_display_time++;
		break;
		case STATE_LESSON_DEMO:
			// One demo step runs every 30 ticks. If the opponent is held in animation 9 on a frame
			// whose delay is 999, the frame is advanced by hand instead of asking the AI for the
			// next move.
			if (aiDemoLastShow + 30 < arenaTick) {
				aiDemoLastShow = arenaTick;
				
				if (getOpponent().currentAnim == 9 &&
						getOpponent().animDelays[9][getOpponent().currentFrame] == 999) {

					getOpponent().advanceFrame();
				}
				else {
					demo_step = ai.updateTutorialShowMove(round, demo_step);
				}
				
			}

		    if (demo_step == -1) {
		    	setState(STATE_LESSON_COMMENT);
		    }
		break;
		case STATE_ARCADE_GAME_OVER:

			// The mask gains 4 alpha per tick and reaches the 255 cap after 64 ticks. Once 150
			// ticks have passed since setState stored gameOverStartTime, handleExit returns to the
			// menu.
			if (gameOverStartTime + GAME_OVER_TIME < arenaTick) {
				handleExit();
			}
			else {
				fadeAlpha += 4;
				if (fadeAlpha > 255) fadeAlpha = 255;
				
				for (int i=0; i<mask.length; i++) {
					mask[i] = fadeAlpha << 24;
				}
			}


		break;	
		default:
		break;
		}

}

public Fighter getPlayer() {
	return players[0];
}
public Fighter getOpponent() {
	return players[1];
}
/**
 * Any argument other than players[0], null included, yields players[0].
 */
public Fighter getFightersOpponent(Fighter player) {
	if (player == players[0]) return players[1];
	return players[0];

}

/**
 * Builds a fresh AI for the current difficulty and fight index, creates the player in slot 0 and
 * the opponent in slot 1, and passes the opponent first and the player second to the AI. The
 * camera then jumps straight to the fighters and any message or box is closed.
 */
public void createFighters(int playerid, int opponentid) {
	ai = null;
	ai = new FighterAI(DataStore.difficulty, DataStore.g_current_fight);
	players[0] = new Fighter(this, playerid, true);
	players[1] = new Fighter(this, opponentid, false);

	ai.setFighters(players[1], players[0]);

	calculateCameraPosition(true);
	showBox = false;
	showMsg = false;
}

/**
 * Resets for another round of the same match: AI, keys, round timer, special bar and both
 * fighters. round and the round wins are kept. In the tutorial, status is left for the caller to
 * set.
 */
public void restartFight() {
	ai.restartAi();
	Gladiator2D.fightScreen.resetKeys();
	
	if (DataStore.g_game_mode != 4) status = STATE_PRE_FIGHT;
	
	intro_time = INTRO_TIME;

	arenaTick = 0;

	roundTime = DataStore.round_time[DataStore.g_timeLimit];

	isSpecialBarVisible = false;

	players[0].resetFighter(true);
	
	players[1].resetFighter(false);
	
	// The first lesson starts the opponent at position 4.
	if (DataStore.g_game_mode == 4 && round == 1) {
		players[1].setPosition(4);
	}
	
	calculateCameraPosition(true);
	
	
}

/**
 * Sets up a match. Unlike restartFight it also applies the AI difficulty and the mode's win count
 * and round. Tutorial mode leaves status and roundTime to the tutorial code, so its roundTime of
 * -1 stays.
 */
public void initFight() {
	ai.restartAi();
	ai.setDifficulty(DataStore.difficulty, DataStore.g_current_fight);
	Gladiator2D.fightScreen.resetKeys();
	
	if (DataStore.g_game_mode != 4) {
		status = STATE_PRE_FIGHT;

		roundTime = DataStore.round_time[DataStore.g_timeLimit];
	}

	intro_time = INTRO_TIME;

	arenaTick = 0;

	isSpecialBarVisible = false;

	switch (DataStore.g_game_mode) {
	case 0:

		needed_wins = 2;
		round = 1;


	break;

	case 1:
		needed_wins = 1;

		// Survival carries health from fight to fight through DataStore.survival_hp.
		players[0].health = DataStore.survival_hp;

	break;
	
	case 4:
		if (round == 1) {
			players[1].setPosition(4);
		}
	break;
	
	default:
		needed_wins = 2;
		round = 1;
		
	break;
	}

	// A pending resume is applied once: the flag is cleared, and the stored timer, round, health,
	// fame and wins overwrite the fresh values. Modes 2 and 4 ignore it.
	if (DataStore.resume_last_game && 
			DataStore.g_game_mode != 2 &&
			DataStore.g_game_mode != 4) {
		
		DataStore.resume_last_game = false;
		loadSpecificFightData();
	}

	calculateCameraPosition(true);
	

}

/**
 * Starts survival at difficulty 0 with 100 survival health and no fame. For character 0 the first
 * opponent index is 1 instead of 0.
 */
public void initSurvivalMode() {
	round = 1;
	DataStore.survival_hp = 100;
	DataStore.difficulty = 0;
	DataStore.g_total_fame = 0;
	
	if (DataStore.playerChar == 0) {
		DataStore.g_current_fight = 1;
	}
	else {
		DataStore.g_current_fight = 0;
	}


	DataStore.opponentChar = DataStore.survival_opponents[DataStore.g_current_fight];
}

/**
 * Starts arcade with no fame at fight 0, taking the first opponent from the player's row of
 * arcade_opponents.
 */
public void initArcadeMode() {
	round = 1;
	DataStore.g_total_fame = 0;
	DataStore.g_current_fight = 0;

	DataStore.opponentChar = DataStore.arcade_opponents[DataStore.playerChar][0];
}

/**
 * Enters mode 4 with fixed characters 0 and 4, lesson 1 and an endless round. The introduction
 * runs through STATE_PRE_FIGHT, whose end starts the lesson comment in tick.
 */
public void initTutorial() {
	DataStore.g_game_mode = 4;
	
	resetTutorialPresses();

	lesson_step = -1;
	demo_step = 0;
	tutorial_time = 0;
	round = 1;
	aiDemoLastShow = 0;
	text_display_time = 0;
	
	roundTime = -1;

	DataStore.playerChar = 0;
	DataStore.opponentChar = 4;
	
	//Initiate introduction
	setState(STATE_PRE_FIGHT);
}

/**
 * With animation 16 on the player and two or more round wins, the next opponent follows, or the outro
 * after the last one. With two opponent wins, save slot 0 is deleted and the game returns to the
 * menu. Otherwise the next round starts.
 */
public synchronized void handleArcadeFightOver() {

	if (players[0].currentAnim == 16) {

		if (players[0].roundWons >= 2) {
			DataStore.g_current_fight++;

			// Past the last opponent in the player's row the outro starts; otherwise the next
			// opponent is stored and the menu is loaded with round reset to 1.
			if (DataStore.g_current_fight >=
				DataStore.arcade_opponents[DataStore.playerChar].length) {
				setState(STATE_ARCADE_OUTRO_SEQUENCE);
			}
			else {
		
				DataStore.opponentChar = DataStore.arcade_opponents[DataStore.playerChar][DataStore.g_current_fight];
				round = 1;

				Gladiator2D.mainMenu.noQuitConfirmMessage = false;
				Gladiator2D.mainMenu.setState(3);

				Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_MENU, null);

			}
		}
		else {
			round++;
			restartFight();
		}
	}
	else if (players[1].roundWons >= 2) {

		DataStore.deleteLastGame(0);
		Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_MENU, null);
		Gladiator2D.mainMenu.goBackToMenu();

	}
	else {
		round++;
		restartFight();		
	}
}

/**
 * Sets the main menu to menu 0, item 0, and state 0, then loads the menu.
 */
public void handleExit() {

	Gladiator2D.mainMenu.menu.setCurrentMenu(0, 0);
	Gladiator2D.mainMenu.setState(0);
	Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_MENU, null);
}

/**
 * After a paid continue, the match restarts from round 1 with both win counts cleared. Fame is
 * left as the continue decision reduced it.
 */
public void handleContinuedArcade() {
	round = 1;
	players[0].roundWons = 0;
	players[1].roundWons = 0;
	
	restartFight();
}

/**
 * On the text screen, a skip first completes the page by moving outro_time 32000 ticks ahead. The
 * next skip turns the page and restarts the reveal, or on the last page moves to step 1. Steps 1
 * and 2 take one skip each, and a skip on step 2 exits.
 */
public void handleArcadeSkipText() {

	if (outro_step == 0) {
		if (top_line_index + NBR_OF_LINES < lines.length) {
			if (!text_fully_displayed) {
				outro_time += 32000;
			}
			else {
				text_fully_displayed = false;
				top_line_index += NBR_OF_LINES;
				outro_time = 0;
			}
		}
		else {
			if (!text_fully_displayed) {
				outro_time += 32000;
			}
			else {
				outro_step++;
			}
		}
	}
	else if (outro_step == 1) {
		outro_step++;
	} 
	else {
		handleExit();
	}

}

/**
 * Restarts the whole match from round 1 with no wins, through initFight, which also reapplies any
 * pending resume.
 */
public void resetFight() {
	round = 1;

	players[1].roundWons = 0;
	players[0].roundWons = 0;

	initFight();
	
}
	
/**
 * Prepares a special attempt. The meter stays hidden for a random delay of 0 to 59 ticks after the
 * current arenaTick, and an opponent in animation 7 is sent back to animation 0.
 */
public void initSpecialBar() {
	
	getPlayer().isSpecialSuccess = false;
	
	if (getOpponent().currentAnim == 7) {
		getOpponent().startAnim(0);
	}

	
	isSpecialBarVisible = false;
	isSpecStopped = false;
	specPercent = 0;
	specDrawStartTime = arenaTick;
	specTimeout = Math.abs(Gladiator2D.rnd.nextInt() % 60);

}
	
/**
 * Scores where the bar stopped: 0 or above 10000 is a miss with result -1, 6600 and up gives 2,
 * 3300 to 6599 gives 0, and anything lower gives 1. Example: a stop after 7 ticks at 7000 gives
 * result 2. The player's frame then advances so that the special goes on.
 */
public void stopSpecBar() {
	isSpecStopped = true;
	specStopTime = arenaTick;
	

	if (specPercent == 0 || specPercent > 10000) {
		getPlayer().specialResult = -1;
		getPlayer().isSpecialSuccess = false;
		// A miss also makes the meter visible, so the miss text shows until hideSpecBar.
		isSpecialBarVisible = true;
		
	}
	else {
		getPlayer().isSpecialSuccess = true;
		
		if (specPercent >= 6600) {
			players[0].specialResult = 2;
		}
		else if (specPercent >= 3300) {
			players[0].specialResult = 0;
		}
		else {
			players[0].specialResult = 1;
		}
	}
	
	getPlayer().advanceFrame();
	
}

public void hideSpecBar() {
	isSpecialBarVisible = false;
}


	
/**
 * Runs the entry work of the new state, then stores it in status. The pause case is the exception:
 * while already paused it switches back to lastArenaState and returns early.
 */
public void setState(int state) {

	switch (state) {
	
		case STATE_POST_FIGHT:
			outro_time = OUTRO_TIME;
		break;
		
		case STATE_SURVIVAL_OVER:
		
			DataStore.deleteLastGame(1);
		

			// Fights survived are round - 1. A longer run replaces the record together with its
			// fame, an equal run replaces only a lower fame, and either change is saved at once.
			if ((round - 1) > DataStore.survival_records[DataStore.playerChar][0]) {
				DataStore.survival_records[DataStore.playerChar][0] = round - 1;
				DataStore.survival_records[DataStore.playerChar][1] = DataStore.g_total_fame;
				DataStore.saveRecords();
			}
			else if ((round - 1) == DataStore.survival_records[DataStore.playerChar][0] &&
					DataStore.survival_records[DataStore.playerChar][1] < DataStore.g_total_fame) {
				
				DataStore.survival_records[DataStore.playerChar][1] = DataStore.g_total_fame;
				DataStore.saveRecords();
			}
			
		break;
	
		case STATE_CONTINUE_QUESTION:
	
			continue_time = CONTINUE_TIME;
			
		break;
			
		case STATE_CONTINUE_DECISION:
			
			// The continue cost depends on difficulty, and displayed_fame starts at that cost for
			// the countdown in tick.
			switch (DataStore.difficulty) {
			
			case 0:
				required_fame = CONTINUE_COST_EASY;
			break;
			
			case 1:
				required_fame = CONTINUE_COST_NORMAL;
			break;
			
			case 2:
				required_fame = CONTINUE_COST_HARD;
			break;
			
			default:
			break;
			}
	
			displayed_fame = required_fame;
		
		break;
	
		case STATE_ARCADE_OUTRO_SEQUENCE:

	        outro_step = 0;
	        
	        try {

				DataStore.deleteLastGame(0);
				
				boolean save = false;
				
				// Each character's row in arcade_records holds, for difficulty d, the best fame at
				// index 2d and the best reputation 1 to 3 at index 2d + 1.
				if (DataStore.g_total_fame > DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2]) {
					
					DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2] = DataStore.g_total_fame;
					save = true;
					new_record = true;
				}
				else {
					new_record = false;
				}
				
				// Entry 1 is still 0 until a difficulty-0 reputation is stored, as on a first
				// difficulty-0 completion, because the reputation is written further down. The
				// character unlock count then rises, up to FIGHTER_NAMES.length - 3, and
				// unlock_hint is set if it could not rise and is below 7.
				if (DataStore.arcade_records[DataStore.playerChar][1] == 0) {
					int last_unlocks = DataStore.unlocked_character;
					
					if (DataStore.unlocked_character < DataStore.FIGHTER_NAMES.length - 3) {
						DataStore.unlocked_character++;
					}
										
					if (last_unlocks == DataStore.unlocked_character && DataStore.unlocked_character < 7) {
						DataStore.unlock_hint = true;
					}
				}
				
				// On difficulty 1, when this character has no difficulty-1 reputation yet,
				// unlocked_character becomes 7 if every other character among the first
				// FIGHTER_NAMES.length - 3 has one. If it is already 7 and the player is character
				// 7, it rises past 7.
				if (DataStore.difficulty == 1 && DataStore.arcade_records[DataStore.playerChar][3] == 0) {
					
					boolean unlock_maximus = true;
					
					if (DataStore.unlocked_character < 7) {
						for (int i=0; i < DataStore.FIGHTER_NAMES.length - 3; i++) {
							if (i != DataStore.playerChar) {
								unlock_maximus = unlock_maximus && DataStore.arcade_records[i][3] != 0;
							}
							
						}
						if (unlock_maximus) {
							DataStore.unlocked_character = 7;
						}
					}
					else if (DataStore.unlocked_character == 7 && DataStore.playerChar == 7) {
						DataStore.unlocked_character++;
					}
				}	
				
				// Example: 600 fame gives reputation 2. It is stored only when it beats the value
				// kept for this difficulty, while reputation itself is always set for the award
				// screen.
				if (DataStore.g_total_fame >= 0) {					
					if (DataStore.g_total_fame < 500) {
						if (DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2 + 1] < 1) {
							DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2 + 1] = 1;
							save = true;
						}
						reputation = 1;
					}
					else if (DataStore.g_total_fame < 750) {
						if (DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2 + 1] < 2) {
							DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2 + 1] = 2;
							save = true;
						}
						reputation = 2;
					}
					else {
						if (DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2 + 1] < 3) {
							DataStore.arcade_records[DataStore.playerChar][DataStore.difficulty*2 + 1] = 3;
							save = true;
						}
						reputation = 3;						
					}					
				}
				 
				
				// Difficulty 1 unlocks when all characters except the last two have a difficulty-0
				// reputation, and difficulty 2 when every character has a difficulty-1 reputation.
				// Each loop stops at the first gap.
				if (DataStore.unlocked_difficulty == 0) {
					
					boolean unlock = true;
					
					for (int i=0; unlock && i < DataStore.FIGHTER_NAMES.length - 2; i++) {						
						if (DataStore.arcade_records[i][1] == 0) {
							unlock = false;
						}
					}
					
					if (unlock)	{
						DataStore.unlock_hint = false;
						DataStore.unlocked_difficulty = 1;
						save = true;
					}
				}
				else if (DataStore.unlocked_difficulty < 2) {
					
					boolean unlock = true;
					
					for (int i=0; unlock && i < DataStore.FIGHTER_NAMES.length; i++) {						
						if (DataStore.arcade_records[i][3] == 0) {
							unlock = false;
						}
					}
					
					if (unlock)	{
						DataStore.unlocked_difficulty = 2;
						save = true;
					}
				}
				
				if (save) {
					DataStore.saveRecords();
				}
				
				// Rebuilds the main menu so that new unlocks show up there.
				Gladiator2D.mainMenu.buildUpMenu();

	        } catch (Exception e) {}
	        
	        
			// The outro is text 184 in upper case, a blank line, and then a text chosen by the
			// player's character.
			switch (DataStore.playerChar) {

			case 0:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
						Gladiator2D.TEXT.getText(80);
			break;
			
			case 1:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(77);
			break;
			
			case 2:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(78);
			break;
			
			case 3:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(79);
			break;
			
			case 4:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(81);
			break;
			
			case 5:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(82);
			break;
			
			case 6:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(76);
			break;
			
			case 7:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(74);
			break;
			
			case 8:
				outro_text = Gladiator2D.TEXT.getText(184).toUpperCase() + "\n\n" + 
					Gladiator2D.TEXT.getText(75);
			break;
			
			default:
			break;
			}

			GladFont.setFont(0);
			// Wrapped to 216 pixels in font 0 and paged 4 lines at a time from the top, with the
			// reveal restarted.
			lines = GladFont.getLineArray(outro_text, 216);
			NBR_OF_LINES = 4;

			outro_time = 0;
			top_line_index = 0;
			text_fully_displayed = false;

		break;
		
		case Arena.STATE_PAUSE:
			if (status == STATE_PAUSE) {
				status = lastArenaState;
				
				return;
			}

			lastArenaState = status;

			// Syncs the toggles with the current options. Vibration index 0 means on, matching
			// initMenu.
			ingame_menu.getItemAt(PAUSE_SOUND).setToggleIndex(DataStore.opt_soundVolume);
			ingame_menu.getItemAt(PAUSE_VIBRATION).setToggleIndex(DataStore.opt_vibration ? 0 : 1);

		break;
		case Arena.STATE_ARCADE_GAME_OVER:

			fadeAlpha = 0;
			// The fade starts fully transparent, and tick raises fadeAlpha from here.
			for (int i=0; i<mask.length; i++) {
				mask[i] = fadeAlpha << 24;
			}
			display_quote = false;

			gameOverStartTime = arenaTick;

			// Picks one of six quotes, ids 198 to 203. Quotes 3 and 5 have their own attribution
			// text, and the rest share text 208.
			int rnd = Math.abs(Gladiator2D.rnd.nextInt() % 6);

			quote_text = GladFont.getLineArray(Gladiator2D.TEXT.getText(198 + rnd), 216);

			switch (rnd) {
			case 3:
				quote_character = "-" + Gladiator2D.TEXT.getText(207) + "-";
			break;
			case 5:
				quote_character = "-" + Gladiator2D.TEXT.getText(209) + "-";
			break;
			default:
				quote_character = "-" + Gladiator2D.TEXT.getText(208) + "-";
			break;
			}
			
			state = STATE_ARCADE_GAME_OVER;
		break;
		
		default:
		break;
	}

	status = state;

}

public void resetTutorialPresses() {
	tutorial1backmove = false;
	tutorial1forwardmove = false;
	tutorial1behindmove = false;
	tutorial2normalattack = false;
	tutorial3combo = false;
	tutorial4heavyattack = false;
	tutorial5fierce = false;
	tutorial6special = false;
	tutorial7blockedattack = false;
	tutorial8stun = false;
	tutorial9cheer = false;
}
	
/**
 * Moves on to the next lesson. round is incremented after initFight, so initFight still sees the
 * old lesson number. The pause menu is rebuilt for the new round, and round 10 leaves the
 * tutorial.
 */
public void nextTutorialLesson() {
	resetTutorialPresses();
	
	players[0].resetFighter(true);
	
	players[1].resetFighter(false);
	
	initFight();
	
	aiDemoLastShow = 0;
	
	showMsg = false;
		
	lesson_step = 0;
	tutorial_time = 0;
	text_display_time = 0;
	tut_display_time = 0;


	round++;
	
	if (round == 1) {
		players[1].setPosition(4);
	}
	else {
		players[1].setPosition(5);
	}
	
	initMenu();
	
	setState(STATE_PRE_FIGHT);

	if (round == 10) {
		handleExit();        	
    }
}

/**
 * Replays the current lesson by stepping round back one, so that nextTutorialLesson lands on it
 * again.
 */
public void restartTutorialLesson() {
	round--;	
	nextTutorialLesson();
}

/**
 * Drops the references to the shared static images and sprites and to both fighters, then asks the
 * VM to collect garbage. The images have to be assigned again, and createFighters called, before
 * the arena is drawn again.
 */
public void cleanUp() {

	clouds = null;
	
	arenaBackground = null;
	
	if (arenaImage != null) {
		for (int i=0; i<arenaImage.length; i++) {
			arenaImage[i] = null;
		}
		arenaImage = null;
	}
	
	if (players[0] != null) {
		players[0].cleanUp();
		players[0] = null;
	}
	
	if (players[1] != null) {
		players[1].cleanUp();
		players[1] = null;
	}
	
	corner_box = null;
	noend = null;
	ground = null;
	shadow = null;
	footerBorder = null;

	menu_eagle = null;
	jewel = null;
	defeat = null;
	numbers = null;
	damage_up = null;
	awards = null;
	
	ingame_menu = null;

	proximo = null;

	border_arrow = null;

	tut_dpad = null;
	
	tut_arrow_hold = null;
	tut_arrow_press = null;
	
	tut_button_hold = null;
	tut_button_press = null;
	
	tut_hash = null;
	tut_hash_press = null;
	tut_hash_hold = null;
	
	tut_star = null;
	tut_star_press = null;
	tut_star_hold = null;
	
	tut_press = null;
	tut_hold = null;
	
	tut_num1 = null;
	tut_num2 = null;
	tut_num3 = null;
	
	if (hands != null) {
		for (int i=0; i<hands.length; i++) {
			hands[i] = null;
		}
		hands = null;
	}
	
	
	System.gc();
}

	
public int getOpponentsDistance() {
	return Math.abs(players[0].position - players[1].position);
}

/**
 * Draws a 5-row bar between x1 and x2, in either order. The outer rows are darkest, the next pair
 * lighter and the middle row brightest. Red tones are used for the old-health layer, dim greens
 * for the empty background, and bright greens otherwise.
 */
private static void drawLife(Graphics g, int x1, int x2, int y, boolean old_hitpoints, boolean disable) {
	int i;
	
	if (old_hitpoints) g.setColor(0xBB0706);
	else if (disable) g.setColor(0x1F5205);
	else g.setColor(0x3D9203);
	g.drawLine(x1, y, x2, y);
	g.drawLine(x1, y+LIFE_HEIGHT-1, x2, y+LIFE_HEIGHT-1);

	
	if (old_hitpoints) g.setColor(0xE9090A);
	else if (disable) g.setColor(0x195701);
	else g.setColor(0x3AB205);
	g.drawLine(x1, y+1, x2, y+1);
	g.drawLine(x1, y+LIFE_HEIGHT-2, x2, y+LIFE_HEIGHT-2);
	
	if (old_hitpoints) g.setColor(0xFF8E01);
	else if (disable) g.setColor(0x257D02);
	else g.setColor(0x50FF04);
	for (i=0; i<(LIFE_HEIGHT-4); i++) {
		g.drawLine(x1, y+2+i, x2, y+2+i);
	}
	
}


/**
 * Draws both life bars, 82 pixels wide: the player's grows right from x 9 and the opponent's grows
 * left from x 231. Life is treated as a percentage and clamped at 0. Example: life 50 gives 41
 * pixels, so the player's bar spans x 9 to 50.
 */
public static void drawHitPoints(Graphics g, int player_life, int opponent_life, boolean old_hitpoints) {
	int percent;

	int y = 2 * LIFE_Y_OFFSET + 8;
	int x1 = 2 * LIFE_X_OFFSET + 3;
	int width = 82;

	percent = Math.max(100 * player_life / 100, 0);
	int x2 = x1 + width*percent/100;
	// Any positive life still shows at least one pixel.
	if (player_life > 0 && x2 <= x1) x2 = x1 + 1;

	// In the old-health pass the full-width dim background is drawn first and the red bar to the
	// old value on top. The current-health call from renderFight then paints the green bar over
	// both.
	if (old_hitpoints) drawLife(g, x1, x1 + width, y, false, true);

	if (x2 > x1 && player_life > 0) drawLife(g, x1, x2, y, old_hitpoints, false);
	
	

	percent = Math.max(100 * opponent_life / 100, 0);

	x1 = 231;
	x2 = x1 - width*percent/100 - 1;
	if (opponent_life > 0 && x2 >= x1) x2 = x1 - 1;



	if (old_hitpoints) drawLife(g, x1, x1 - width - 1, y, false, true);

	if (x2 < x1 && opponent_life > 0) drawLife(g, x1, x2, y, old_hitpoints, false);
}

/**
 * Draws the HUD frame across the top and the smaller timer box with corners and eagle at the
 * centre. Below them come the fighter name images, the player's at the left and the opponent's
 * right-aligned.
 */
public void drawFightInterface(Graphics g) {
	//Background
	drawFightBox(g, FIGHT_INTERFACE_X, FIGHT_INTERFACE_Y, 236,
			FIGHT_INTERFACE_HEIGHT, 0x470101, false, false);

	drawFightBox(g, 120 - TIME_INTERFACE_WIDTH/2,
			TIME_INTERFACE_Y, TIME_INTERFACE_WIDTH, TIME_INTERFACE_HEIGHT, 0x0E0E0E, true, true);
			

	g.drawImage(players[0].charName, NAME_X, 
			FIGHT_INTERFACE_Y + FIGHT_INTERFACE_HEIGHT + BOX_NAME_OFFSET,
			0);

	g.drawImage(players[1].charName, 
			240 - NAME_X - players[1].charName.getWidth(),
			FIGHT_INTERFACE_Y + FIGHT_INTERFACE_HEIGHT + BOX_NAME_OFFSET,
			0);
	

}
	
/**
 * Fills the box with color and frames it with four nested one-pixel outlines. The optional corner
 * sprite is one image rotated for each corner and set one pixel outside the box, and the eagle is
 * centred on the bottom edge.
 */
public static void drawFightBox(Graphics g, int x, int y, int width, int height, int color, boolean draw_corners, boolean draw_eagle) {

		
	g.setColor(color);
	g.fillRect(x, y, width, height);
	
	g.setColor(0x000000);
	g.drawLine(x, y, x + width, y);
	g.drawLine(x + width, y, x + width, y + height);
	g.drawLine(x, y + height, x + width, y + height);
	g.drawLine(x, y, x, y + height);	
	
	g.setColor(0x352818);
	g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
	g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
	g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
	g.drawLine(x + 1, y + 1, x + 1, y + height - 1);

	g.setColor(0x9C663A);
	g.drawLine(x + 2, y + 2, x + width - 2, y + 2);
	g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
	g.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2);
	g.drawLine(x + 2, y + 2, x + 2, y + height - 2);

	g.setColor(0x000000);
	g.drawLine(x + 3, y + 3, x + width - 3, y + 3);
	g.drawLine(x + width - 3, y + 3, x + width - 3, y + height - 3);
	g.drawLine(x + 3, y + height - 3, x + width - 3, y + height - 3);
	g.drawLine(x + 3, y + 3, x + 3, y + height - 3);
		
	
	
	if (draw_corners) {

		corner_box.setTransform(Sprite.TRANS_ROT270);
		corner_box.setPosition(x - 1, y - 1);
		corner_box.paint(g);

		corner_box.setTransform(Sprite.TRANS_NONE);
		corner_box.setPosition(x + width + 2 - corner_box.getWidth(), 
								y - 1);
		corner_box.paint(g);

		corner_box.setTransform(Sprite.TRANS_ROT90);
		corner_box.setPosition(x + width + 2 - corner_box.getWidth(), 
								y + height + 2 - corner_box.getHeight());
		corner_box.paint(g);

		corner_box.setTransform(Sprite.TRANS_ROT180);
		corner_box.setPosition(x - 1, 
								y + height + 2 - corner_box.getHeight());
		corner_box.paint(g);

	}
	
	if (draw_eagle) {

		g.drawImage(menu_eagle, x + width / 2 - menu_eagle.getWidth() / 2, 
				y + height - 4 - EAGLE_OFFSET_Y, 
				0);
		
	}
	
}

/**
 * With a time limit in modes 0, 1 and 2, round_time is drawn as two digit frames that meet at the
 * screen centre; otherwise the noend image is shown. Example: round_time 47 gives frames 4 and 7.
 */
public static void drawTime(Graphics g, int round_time) {

	if (DataStore.g_timeLimit != DataStore.TIME_OFF && (DataStore.g_game_mode == 1 || 
			DataStore.g_game_mode == 0 || DataStore.g_game_mode == 2)) {
		numbers.setFrame(Math.max(0, round_time / 10));

		numbers.setPosition(120 - numbers.getWidth(), 
				TIME_INTERFACE_Y + TIME_INTERFACE_HEIGHT / 2 - numbers.getHeight() / 2 - 1);
		
		numbers.paint(g);

		numbers.setFrame(Math.max(0, round_time % 10));
		numbers.setPosition(120, 
				TIME_INTERFACE_Y + TIME_INTERFACE_HEIGHT / 2 - numbers.getHeight() / 2 - 1);
		numbers.paint(g);
	}
	else {	
		g.drawImage(noend, 120 - noend.getWidth()/2, 
				TIME_INTERFACE_Y + TIME_INTERFACE_HEIGHT / 2 - noend.getHeight() / 2 - 1, 
				0);
		
		
	}	
}

/**
 * Maps the midpoint of the fighters from the range 90 to 390 onto the camera range, 120 to the
 * total border width minus 120. Unless isInstant, camerax then moves toward that target by
 * CAMERA_SPEED, with a dead zone of 3 pixels. The result is clamped to the range.
 */
private void calculateCameraPosition(boolean isInstant) {

	int i;
	int[] playerpos = new int[2];
	
	for (i=0; i<playerpos.length; i++) {
		
		playerpos[i] = players[i].animStartPosX;
		// For these animations the frame's x offset is added in the facing direction, so the
		// camera tracks where the frame places the fighter. Offsets above 60 count as 60, except
		// in animation 14.
		if (players[i].currentAnim == 2 || 
			players[i].currentAnim == 1 ||
			(players[i].currentAnim == 8 &&
			 players[i].fighterId != 5  &&
			 players[i].fighterId != 4) ||
			 players[i].currentAnim == 9 || 
			 players[i].currentAnim == 14) {
			
			if (!players[i].isFacingLeft) {
				if (players[i].currentAnim != 14 && 
					players[i].animOffsetX[players[i].currentAnim][players[i].currentFrame] > 60) {

					playerpos[i] += 60;
				}
				else {
					playerpos[i] += players[i].animOffsetX[players[i].currentAnim][players[i].currentFrame];
				}
			}
			else {		
				if (players[i].currentAnim != 14 && 
					players[i].animOffsetX[players[i].currentAnim][players[i].currentFrame] > 60) {
					
					playerpos[i] -= 60;
				}
				else {
					
					playerpos[i] += - players[i].animOffsetX[players[i].currentAnim][players[i].currentFrame];
				}
			}
		}
	}
	
	// Example: a midpoint of 240 gives (240 - 90) * 100 / 300 = 50 percent. With three 160-pixel
	// border tiles the camera range is 120 to 360, so the target is 240.
	int gamePos = (playerpos[0] + playerpos[1]) / 2;
	
    int minPos = 90;
    int maxPos = 390;
	
	gamePos -= minPos;
	maxPos -= minPos;

	// (10) Berechnet die relative Position der beiden Kämpfer in Prozent;
	int gamePositionPercent = 100*gamePos/maxPos;


	int maxCamPos = arenaImage[0].getWidth() * arenaImage.length - 120;
	int minCamPos = 120;
	int camMoveWidth = maxCamPos -minCamPos;
	
	int currentCamPos = (gamePositionPercent*camMoveWidth)/100;

	currentCamPos += minCamPos;

	
	if (isInstant) {
		camerax = currentCamPos;
	}
	else {
		if (camerax < currentCamPos - CAMERA_SPEED) {
			camerax += CAMERA_SPEED;
		}
		else if (camerax > currentCamPos + CAMERA_SPEED) {
			camerax -= CAMERA_SPEED;
		}
	}
	
	if (camerax < minCamPos) {
		camerax = minCamPos;
	}
	else if (camerax > maxCamPos) {
		camerax = maxCamPos;
	}
	
	
	// (15) Berechnet die Position des Hintergrundes
	int maxCamPosOffset = arenaImage.length*arenaImage[0].getWidth()/2 - 90;
	// Example with the same tiles: maxCamPosOffset is 240 - 90 = 150. camerax 360 lies 120 right
	// of the centre 240, which gives 80 percent and 16 pixels, negated because it is right of
	// centre, so backgroundCamerax is 344 and the background moves less than the border.
	int percent = 100*Math.abs(arenaImage.length*arenaImage[0].getWidth()/2 - camerax)/maxCamPosOffset;

	backgroundCamerax = MAX_BACKGROUND_CAMERA_OFFSET*percent/100;
	if (camerax > arenaImage.length*arenaImage[0].getWidth()/2) {
		backgroundCamerax *= -1;
	}
	backgroundCamerax += camerax;

	
}

/**
 * Covers the screen with special_overlay tiles down to y 280. renderFight calls it while either
 * fighter is in animation 9.
 */
private void drawSpecialLayer(Graphics g) {
	int x, y;
	
	x = 0;
	y = 0;
	
	do {
		y = 0;
		do {
			g.drawImage(special_overlay, x, y, Graphics.TOP | Graphics.LEFT);
			y += special_overlay.getHeight();
		}
		while (y < 280);	
		x += special_overlay.getHeight();
	}
	while (x < 240);
	
}

/**
 * Draws the meter box at y 244 with the bar and its mark at two thirds of the bar width. percent
 * 100 puts the moving marker on the mark, and the marker never passes the bar width. From 100 up
 * the marker gets 2 extra pixels.
 */
private static void drawSpecialMeter(Graphics g, int percent) {

	int y = 244;
	int x = 6;
	int w = special_bar.getWidth() + 12;
	int h = special_mark.getHeight();
	int offset_y = (special_mark.getHeight() - special_bar.getHeight()) / 2;
	int offset_x = (special_adjust.getWidth() - special_mark.getWidth()) / 2;
	
	drawFightBox(g, x, y, w, h, 0x470101, true, false);
	g.drawImage(special_bar, 
			x + 6, 
			y + offset_y, 
			0);
	
	g.drawImage(special_mark, 
			x + 6 + special_bar.getWidth() * 2 / 3, 
			y, 
			0);
	
	if (percent >= 100) {
		g.drawImage(special_adjust, x + 6 - offset_x +
				Math.min(special_bar.getWidth(), percent * special_bar.getWidth() * 2 / 3 / 100 + 2),
				y, 
				0);
	}
	else {
		g.drawImage(special_adjust, x + 6 - offset_x +
				Math.min(special_bar.getWidth(), percent * special_bar.getWidth() * 2 / 3 / 100),
				y, 
				0);
	}
	
}

/**
 * Draws one jewel per round won below each name: the player's from the left and the opponent's
 * mirrored from the right edge.
 */
private static void drawWins(Graphics g, Fighter player, Fighter opponent) {

	int i, medal_w = jewel.getWidth();

	for (i = 0; i < player.roundWons; i++) {

		g.drawImage(jewel, JEWEL_X + i * (medal_w + JEWEL_SPACE_X), 
				30 + player.charName.getHeight() + NAME_JEWEL_OFFSET, 
				0);
	}



	for (i = 0; i < opponent.roundWons; i++) {

		g.drawImage(jewel, 240 - medal_w - JEWEL_X + 
				i * (-medal_w - JEWEL_SPACE_X), 
				30 + opponent.charName.getHeight() + NAME_JEWEL_OFFSET, 0);
	}

}

/**
 * Splits fame, capped at 100, into three 18-pixel segments of 33 points each, with 2-pixel gaps.
 * Example: fame 50 fills segment 0 with 18 pixels and segment 1 with 17 * 18 / 33 = 9 pixels, and
 * leaves segment 2 empty. highlight_fame switches to brighter blues.
 */
public static void drawFame(Graphics g, Fighter player, Fighter opponent) {

	int x1, third_width = 18;
	
	int y = 19;
	
	int percent;
	
	percent = Math.min(player.fame, 100);

	for (int i=0; i<3; i++) {
		if (i > 0) percent -= 33;
		
		x1 = 9 + i * (third_width + 2);
		g.setColor(0x040F21);
		g.drawLine(x1, y, x1 + 33 * third_width / 33 - 1, y);
		for (int j=0; j<1; j++) {

			g.setColor(0x161F46);
			g.drawLine(x1, y + 1 + j, x1 + 33 * third_width / 33 - 1, y + 1 + j);
		}
		g.setColor(0x040F21);
		g.drawLine(x1, y+3-1, x1 + 33 * third_width / 33 - 1, y+3-1);		
		
		if (Math.max(Math.min(33, percent), 0) * third_width / 33 > 0) {
			
			g.setColor(player.highlight_fame ? 0x0B9EF2 : 0x0C50B5);
			g.drawLine(x1, y, x1 + Math.max(Math.min(33, percent), 0) * third_width / 33 - 1, y);
			
			for (int j=0; j<1; j++) {

				g.setColor(player.highlight_fame ? 0x5FE6F2 : 0x6FA9FD);
				g.drawLine(x1, y + 1 + j, x1 + Math.max(Math.min(33, percent), 0) * third_width / 33 - 1, y + 1 + j);
			}
			g.setColor(player.highlight_fame ? 0x0B9EF2 : 0x0C50B5);
			g.drawLine(x1, y+3-1, x1 + Math.max(Math.min(33, percent), 0) * third_width / 33 - 1, y+3-1);
		}
	}
	
	// Black backdrop for the opponent's three segments, which are then drawn leftward from x 231.
	x1 = 232;
	for (int i=0; i<3; i++) {
		g.setColor(0x000000);
		g.fillRect(x1-i*(third_width + 2)-third_width, y, third_width, FAME_HEIGHT);
	}
	percent = Math.min(opponent.fame, 100);

	for (int i=0; i<3; i++) {
		if (i > 0) percent -= 33;
		
		x1 = 231 - i * (third_width + 2);
		g.setColor(0x040F21);
		g.drawLine(x1, y, x1 - 33 * third_width / 33 + 1, y);
		for (int j=0; j<1; j++) {

			g.setColor(0x161F46);
			g.drawLine(x1, y + 1 + j, x1 - 33 * third_width / 33 + 1, y + 1 + j);
		}
		g.setColor(0x040F21);
		g.drawLine(x1, y+3-1, x1  - 33 * third_width / 33 + 1, y+3-1);		
		
		if (Math.max(Math.min(33, percent), 0) * third_width / 33 > 0) {
			
			g.setColor(opponent.highlight_fame ? 0x0B9EF2 : 0x0C50B5);
			g.drawLine(x1, y, x1 - Math.max(Math.min(33, percent), 0) * third_width / 33 + 1, y);
			g.setColor(opponent.highlight_fame ? 0x5FE6F2 : 0x6FA9FD);
			for (int j=0; j<1; j++) {

				g.drawLine(x1, y + 1 + j, x1 - Math.max(Math.min(33, percent), 0) * third_width / 33 + 1, y + 1 + j);
			}
			g.setColor(opponent.highlight_fame ? 0x0B9EF2 : 0x0C50B5);
			g.drawLine(x1, y+3-1, x1 - Math.max(Math.min(33, percent), 0) * third_width / 33 + 1, y+3-1);
		}
	}

}

/**
 * Counts the digits, then paints each digit as a frame of the numbers sprite from the highest
 * power of ten down. Example: 305 has 3 digits and gives frames 3, 0, 5 at x, x + w and x + 2w.
 */
public static void drawNumbers(Graphics g, int number_in, int x, int y) {
	int i, j;
	int digits = 1;
	int fact;
	
	int number = number_in;
	 
	while (number / 10 != 0) {
		number /= 10;
		digits++;
	}

	number = number_in;
	
	for (j=0; j<digits; j++) {
		fact = 1;
		
		for (i=0; i<digits-j-1; i++)
			fact *= 10;

		numbers.setFrame(number/fact);
		numbers.setPosition(x + j * numbers.getWidth(), y);

		numbers.paint(g);
		
		number = number % fact;
		
	}
	
}

/**
 * Shows a fame banner for a fighter whose multiplier changed and whose fame is at least 34, using
 * damage_up[1] from 67 up. The player's banner slides in and out during the first and last eighth
 * of its time. Example: max 80 and time 5 give add_x = -2w + 2w * 5 / 10 = -w.
 */
public void drawDamageUps(Graphics g, Fighter player, Fighter opponent) {
	
	int x, color = 0;
	
	int add_x = 0;	
	
	x = 5;
	
	if (player.fameMultiplierChanged() && player.fame >= 34) {

		if (player.fame >= 67) 
			color = 1;

		if (player.getDamageUpTime() < player.getMaxDamageUpTime() / 8) {
			add_x = - 2 * damage_up[color].getWidth() + 
							  2 * damage_up[color].getWidth() * player.getDamageUpTime() / 
							  	  (player.getMaxDamageUpTime() / 8);
		}
		else if (player.getDamageUpTime() > player.getMaxDamageUpTime() * 7 / 8) {
			add_x = - 2 * damage_up[color].getWidth() + 
					  2 * damage_up[color].getWidth() * 
					  	  (player.getMaxDamageUpTime() - player.getDamageUpTime()) / 
					  	  (player.getMaxDamageUpTime() / 8);
		}

		
		g.drawImage(damage_up[color], x + add_x, 30 + 
				players[0].charName.getHeight() + NAME_JEWEL_OFFSET + jewel.getHeight() + NAME_JEWEL_OFFSET, 
				0);
	}
	
	color = 0;
	
	add_x = 0;
	
	x = 240 - JEWEL_X - damage_up[0].getWidth();
	
	if (opponent.fameMultiplierChanged() && opponent.fame >= 34) {

		if (opponent.fame >= 67) 
			color = 1;
		
		// The opponent's banner slides during quarters instead of eighths, and its offset is
		// subtracted, so it moves off to the right.
		if (opponent.getDamageUpTime() < opponent.getMaxDamageUpTime() / 4) {
			add_x = - 2 * damage_up[color].getWidth() + 
					  2 * damage_up[color].getWidth() * opponent.getDamageUpTime() / 
					  	  (opponent.getMaxDamageUpTime() / 4);
		}
		else if (opponent.getDamageUpTime() > opponent.getMaxDamageUpTime() * 3 / 4) {
			add_x = - 2 * damage_up[color].getWidth() + 
					  2 * damage_up[color].getWidth() * 
					  	  (opponent.getMaxDamageUpTime() - opponent.getDamageUpTime()) / 
					  	  (opponent.getMaxDamageUpTime() / 4);
		}

		
		g.drawImage(damage_up[color], x - add_x, 30 + 
				players[0].charName.getHeight() + NAME_JEWEL_OFFSET + jewel.getHeight() + NAME_JEWEL_OFFSET, 
				0);
	}
	
}

/**
 * Shows an arrow at the left edge when either fighter stands at position 1, and one at the right
 * edge for position 7.
 */
public void drawBorderHint(Graphics g) {
	if (players[0].position == 1 || players[1].position == 1) {
		border_arrow.setTransform(Sprite.TRANS_ROT180);
		border_arrow.setPosition(5, 
				150 - border_arrow.getHeight()/2);
		border_arrow.paint(g);
	}
	
	if (players[0].position == 7 || players[1].position == 7) {
		border_arrow.setTransform(Sprite.TRANS_NONE);
		border_arrow.setPosition(240 - border_arrow.getWidth() - 5, 
				150 - border_arrow.getHeight()/2);
		border_arrow.paint(g);
	}
}

/**
 * Draws the world back to front: ground, clouds, background and border, each tiled from its own
 * scroll value, then shadows, fighters, the special overlay and the footer. The HUD comes last
 * unless the state hides it. The camera eases once per frame here.
 */
private void renderFight(Graphics g) {
	int i, fromImage, x, gameCenter;
		
		
	calculateCameraPosition(false);

	g.setClip(0, 0, 240, 300);

	int[] playerpos = new int[2];
		
	for (i=0; i<playerpos.length; i++) {
		
		playerpos[i] = players[i].animStartPosX;
			
		if (players[i].currentAnim == 2 || 
			players[i].currentAnim == 1 ||
			(players[i].currentAnim == 8 &&
			 players[i].fighterId != 5 &&
			 players[i].fighterId != 4) ||
			 players[i].currentAnim == 9 || 
			 players[i].currentAnim == 14) {
			
			if (!players[i].isFacingLeft) {
				if (players[i].currentAnim != 14 && 
						players[i].
						animOffsetX[players[i].currentAnim][players[i].currentFrame] > 60) {
					playerpos[i] += 60;
				}
				else {
					playerpos[i] += players[i].
										animOffsetX[players[i].currentAnim][players[i].currentFrame];
				}
			}
			else {		
				if (players[i].currentAnim != 14 && 
						players[i].
						animOffsetX[players[i].currentAnim][players[i].currentFrame] > 60) {
					playerpos[i] -= 60;
				}
				else {
					playerpos[i] += - players[i].
										animOffsetX[players[i].currentAnim][players[i].currentFrame];
				}
			}
		}
	}

	// Fighters and ground are placed relative to this midpoint, which ends up at screen x 120.
	gameCenter = (playerpos[0] + playerpos[1]) / 2;

	// The ground shifts with the midpoint, wrapped to one tile width, so for a non-negative
	// midpoint the first tile starts at or left of x 0.
	x = -gameCenter % ground.getWidth();
	do {

			int y = ARENA_BOTTOM_Y;
			do {
				g.drawImage(ground, x, y, Graphics.TOP | Graphics.LEFT);
				y += ground.getHeight();
			}
			while (y < 280);
		x += ground.getWidth();
	}
	while (x < 240);

	x = cloudPosX / 100;	
	do {
		g.drawImage(clouds, x, CLOUDPOS_Y, Graphics.TOP | Graphics.LEFT);
		x += clouds.getWidth();
	}
	while (x < 240);

	
	//Arena Background
	fromImage = (backgroundCamerax - 120)/arenaBackground[0].getWidth();

	
	// fromImage is the tile under the left screen edge, which is the camera value minus half the
	// screen, and x is where that tile starts on screen. Example: with 160-pixel tiles and
	// backgroundCamerax 200 the edge is at 80, tile 0 starts at -80 and tile 1 at 80, and then x
	// 240 ends the loop.
	x = arenaBackground[0].getWidth() * fromImage - (backgroundCamerax - 120);
	
	do {
		if (fromImage < arenaBackground.length) {
			g.drawImage(arenaBackground[fromImage], x, ARENA_BACKGROUND_Y, 
					Graphics.BOTTOM | Graphics.LEFT);
		}
		fromImage++;
		
		x += arenaBackground[0].getWidth();
		
	}
	while (x < 240);
	

	//Arena Border
	fromImage = (camerax - 120)/arenaImage[0].getWidth();

	
	x = arenaImage[0].getWidth() * fromImage - (camerax - 120);
	
	do {
		if (fromImage < arenaImage.length) {
			g.drawImage(arenaImage[fromImage], x, ARENA_BOTTOM_Y, 
					Graphics.BOTTOM | Graphics.LEFT);
		}
		fromImage++;
		
		x += arenaImage[0].getWidth();
		
	}
	while (x < 240);
	
	
	// Shadow positions use a separate set of animations whose x offset is added without the
	// 60-pixel cap. Fighter 4 in animation 8, frames 1 to 6, uses a fixed 30. The positions are
	// then turned into screen x around 120.
	playerpos = new int[2];

	for (i=players.length-1; i>=0; i--) {
		
		playerpos[i] = players[i].animStartPosX;
			
		if (players[i].currentAnim == 8 &&
			 players[i].fighterId == 4 &&
			 players[i].currentFrame > 0 && players[i].currentFrame < 7) {
			
			if (!players[i].isFacingLeft) {
				playerpos[i] += 30;
			}
			else {		
				playerpos[i] -= 30;
			}
			
		}
		else if (players[i].currentAnim == 2 || 
			players[i].currentAnim == 1 ||
			players[i].currentAnim == 4 ||
			(players[i].currentAnim == 6 && players[i].fighterId != 5) ||
			players[i].currentAnim == 7 ||
			(players[i].currentAnim == 8 && players[i].fighterId != 5) ||
			players[i].currentAnim == 9 ||
			players[i].currentAnim == 14 ||
			(players[i].currentAnim == 13 && players[i].fighterId == 6)) {
			
			if (!players[i].isFacingLeft) {
				playerpos[i] += players[i].
										animOffsetX[players[i].currentAnim][players[i].currentFrame];
			}
			else {
				playerpos[i] += - players[i].
										animOffsetX[players[i].currentAnim][players[i].currentFrame];
			}
			
		}
		
		playerpos[i] -= gameCenter;
		playerpos[i] += 120;
	}
	
	g.drawImage(shadow, playerpos[1], FIGHTER_POS_Y, 
			Graphics.VCENTER | Graphics.HCENTER);
	
	g.drawImage(shadow, playerpos[0], FIGHTER_POS_Y, 
			Graphics.VCENTER | Graphics.HCENTER);

	/////////////////////
	//DRAW CHARACTERS////
	/////////////////////
	for (i=players.length-1; i>=0; i--) {
		

		if (!players[i].isFacingLeft) {
			// Left edge of the current frame: start position plus the facing-signed offset, minus
			// half the frame width, then moved into screen space around gameCenter.
			playerpos[i] = players[i].animStartPosX +
				players[i].animOffsetX[players[i].currentAnim][players[i].currentFrame] -
					players[i].animations[players[i].currentAnim][players[i].currentFrame].getWidth() / 2;
		}
		else {
			try {
			playerpos[i] = players[i].animStartPosX -
				players[i].animOffsetX[players[i].currentAnim][players[i].currentFrame] -
					players[i].animations[players[i].currentAnim][players[i].currentFrame].getWidth() / 2;
			} catch (Exception e) {
				System.out.println(players[i].fighterId);
			}
		}

		
		playerpos[i] -= gameCenter;
		playerpos[i] += 120;
		

		// The knife is drawn from the thrower's frame centre at amazonThrowPositionX and mirrored
		// by facing. The throw ends once it is more than 120 pixels away.
		if (players[i].isAmazonThrowActive) {
			
			int from = playerpos[i] + players[i].animations[players[i].currentAnim][players[i].currentFrame]. getWidth() / 2;

			if (players[i].isFacingLeft) {
				Fighter.knife.setTransform(Sprite.TRANS_NONE);
			}
			else {
				Fighter.knife.setTransform(Sprite.TRANS_MIRROR);
			}

			Fighter.knife.setPosition(from + players[i].amazonThrowPositionX, 180);
				Fighter.knife.paint(g);

			if (Math.abs(players[i].amazonThrowPositionX) > 120) {
				players[i].isAmazonThrowActive = false;
			}
		}
	}
	
	// The opponent is drawn first, so the player overlaps the opponent.
	players[1].draw(g, playerpos[1], FIGHTER_POS_Y);
	
	players[0].draw(g, playerpos[0], FIGHTER_POS_Y);
	

	if (players[0].currentAnim == 9 || players[1].currentAnim == 9) {
		
		drawSpecialLayer(g);
		
		if (isSpecialBarVisible) {
			drawSpecialMeter(g, specPercent / 100);
			// After the stop the result text is chosen by specialResult, and the default text
			// remains for the miss value -1.
			if (isSpecStopped) {
				String str = Gladiator2D.TEXT.getText(100);
				
				switch (players[0].specialResult) {
				case 0: str = Gladiator2D.TEXT.getText(102); break;
				case 1: str = Gladiator2D.TEXT.getText(101); break;
				case 2: str = Gladiator2D.TEXT.getText(103); break;
				default: break;
				}
				
				GladFont.setFont(1);
				GladFont.drawString(str, 6,
							242 - GladFont.getRowHeight(), 
							0);
			}
		}
	}

	
	//Arena Footer
	SharedGraphics.drawFooter(g, null, null, "Menu");

	x = 0;
	do {
		g.drawImage(footerBorder, x, 280, 
				Graphics.BOTTOM | Graphics.LEFT);
		x += footerBorder.getWidth();
	}
	while (x < 240);
	

	// The HUD is hidden during the outro, the continue decision and the pause menu. The two life
	// calls layer the old health under the current health.
	if (status != STATE_ARCADE_OUTRO_SEQUENCE && status != STATE_CONTINUE_DECISION &&
			status != STATE_PAUSE) {
		drawFightInterface(g);
		drawHitPoints(g, players[0].oldhealth, 
			players[1].oldhealth, true);
		drawHitPoints(g, players[0].health, 
			players[1].health, false);
		drawFame(g, players[0], players[1]);

		// roundTime divided by 33 is the number shown in the timer.
		drawTime(g, roundTime / 33);
		drawWins(g, players[0], players[1]);
		
		drawBorderHint(g);
	}

	
	
	if (status != STATE_ADD_FAME && (players[0].fame != 0 || players[1].fame != 0))
		drawDamageUps(g, players[0], players[1]);
}

	/**
	 * Builds the pause menu for the current mode and round and reassigns the static item indices
	 * to match. Outside the tutorial there are 5 items with quit at 4. In the tutorial restart
	 * sits at 4, followed by skip, select and quit at 5, 6 and 7 before lesson 9, or select and
	 * quit at 5 and 6 from lesson 9 on. The tutorial also gets a nine-lesson submenu under the
	 * select item.
	 */
	public void initMenu() {
		ingame_menu = new SimpleMenu();
		int menu_len = 5;
		
		if (DataStore.g_game_mode == 4) {
			menu_len = 8;
			if (round >= 9) {
				menu_len = 7;
			}
		}
		MenuItem[] root_menu = new MenuItem[menu_len];

		root_menu[PAUSE_RESUME] = new MenuItem(Gladiator2D.TEXT.getText(20), null);
		
		root_menu[PAUSE_SOUND] = new MenuItem(Gladiator2D.TEXT.getText(26),
				new String[] {Gladiator2D.TEXT.getText(27), Gladiator2D.TEXT.getText(28)});
		
		root_menu[PAUSE_VIBRATION] = new MenuItem(Gladiator2D.TEXT.getText(29),
				new String[] {Gladiator2D.TEXT.getText(28), Gladiator2D.TEXT.getText(27)});

		// Toggle index 0 is on, since the vibration labels are listed in the reverse order of the
		// sound labels.
		if (DataStore.opt_vibration) root_menu[PAUSE_VIBRATION].setToggleIndex(0);
		else root_menu[PAUSE_VIBRATION].setToggleIndex(1);

		root_menu[PAUSE_SOUND].setToggleIndex(DataStore.opt_soundVolume);
		
		root_menu[PAUSE_CONTROLS] = new MenuItem(Gladiator2D.TEXT.getText(22), null);
		
		if (DataStore.g_game_mode == 4) {
		
	    	PAUSE_RESTART_LESSON = 4;
	    	
	    	if (round < 9) {
				PAUSE_SKIP_LESSON = 5;
				PAUSE_SELECT_LESSON = 6;
	    	}
	    	else {
				PAUSE_SKIP_LESSON = -1;
				PAUSE_SELECT_LESSON = 5;
	    	}
	    	
	    	PAUSE_QUIT = PAUSE_SELECT_LESSON + 1;
	    	
	    	root_menu[PAUSE_RESTART_LESSON] = new MenuItem(Gladiator2D.TEXT.getText(119), null);
	    	
	    	if (PAUSE_SKIP_LESSON != -1) {
		    	root_menu[PAUSE_SKIP_LESSON] = new MenuItem(Gladiator2D.TEXT.getText(120), null);
	    	}
	    	
	    	root_menu[PAUSE_SELECT_LESSON] = new MenuItem(Gladiator2D.TEXT.getText(121), null);
			
		}
		else {
	    	PAUSE_QUIT = PAUSE_CONTROLS + 1;
		}
		
		root_menu[PAUSE_QUIT] = new MenuItem(Gladiator2D.TEXT.getText(117), null);
		
		ingame_menu.addMenu(INGAME_PAUSE_MENU, null, root_menu);
		
		if (DataStore.g_game_mode == 4) {
			MenuItem[] lesson_menu = new MenuItem[9];
			for (int i=0; i<lesson_menu.length; i++) {
				lesson_menu[i] = new MenuItem(Gladiator2D.TEXT.getText(169 + i), null);
			}
			
			ingame_menu.addMenu(INGAME_PAUSE_MENU_LESSON_SELECT, new int[]{PAUSE_SELECT_LESSON}, lesson_menu);
		}
	}

	/**
	 * Rows are 13 pixels apart and centred around y 150, inside a box sized symmetrically about
	 * the screen middle. The selected row gets wings outside its text width, bobbing with
	 * selection_mark_offset. A message window or text box is drawn over the menu with its own
	 * footer.
	 */
	private void drawPauseMenu(Graphics g) {
		int i, menu_top;
		
		if (!showMsg) SharedGraphics.drawTransparentPattern(g);

		GladFont.setFont(0);
	
		if (!ingame_menu.currentMenuIsEmpty()) {
			menu_top = 150 - ingame_menu.getCurrentLength()*13/2;
			
			MainMenu.drawBox(g, margin_left, menu_top - 12, 
					240 - 2*margin_left, 
					300 - 2*(menu_top - 12) - 4);
			
			for (i=0; i<ingame_menu.getCurrentLength(); i++) {
					
				String t = ingame_menu.getItemAt(i).getText();
					
				if (i == ingame_menu.getCurrentItem()) {
					SharedGraphics.drawSelectionWing(g,
							true,
							-selection_mark_offset + 120 - 
								GladFont.getStringWidth(t) / 2,
							menu_top + ingame_menu.getCurrentItem() * 13);
					
					GladFont.drawString(t, 120, menu_top + i * 13 - GladFont.getRowHeight()/2, 4);
					
					SharedGraphics.drawSelectionWing(g,
							false,
							selection_mark_offset + 120 + 
								GladFont.getStringWidth(t) / 2,
							menu_top + ingame_menu.getCurrentItem() * 13);
				}
				else {
					GladFont.drawString(t, 120, menu_top + i * 13 - GladFont.getRowHeight()/2, 4);
				}
			}
		}


		// The sound and vibration items show a different left footer label from the other items.
		if (ingame_menu.getCurrentMenu() == INGAME_PAUSE_MENU && 
				(ingame_menu.getCurrentItem() == PAUSE_SOUND || ingame_menu.getCurrentItem() == PAUSE_VIBRATION))  {
			
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(44), "drawArrows()", Gladiator2D.TEXT.getText(6));	
		}
		else {
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), "drawArrows()", Gladiator2D.TEXT.getText(6));
		}
		
		if (showMsg) {
			
	        SharedGraphics.drawTransparentPattern(g);
	        choiceWindow.draw(g);
	        
	        SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), "drawArrows()", Gladiator2D.TEXT.getText(6));
		}

		if (showBox) {
			if (box != null) box.draw(g);
			
			SharedGraphics.drawFooter(g, null, "drawArrows()", Gladiator2D.TEXT.getText(6));
		}

	}

/**
 * Gives the width drawNumbers uses for the same value: the digit count times one frame width.
 * Example: 305 gives three frame widths.
 */
public static int getNumberWidth(int number) {

	int digits = 1;
	int number_i = number;
	 
	while (number_i / 10 != 0) {
		number_i /= 10;
		digits++;
	}

	return digits * numbers.getWidth();
}

/**
 * Title line placed 12 pixels below the player's name image, which starts at y 30.
 */
public int getLessonTitleY() {
	return 30 + 
	players[0].charName.getHeight() + 12;
}

/**
 * Draws title text 169 + round - 1, centred at getLessonTitleY. Wider text wraps to 240 pixels,
 * and the rows start half a row higher so the block stays near the same line.
 */
private void drawLessonTitle() {
	GladFont.setFont(1);
	
	if (GladFont.getStringWidth(Gladiator2D.TEXT.getText(169 + round - 1)) <= 240) {
		
		GladFont.drawString(Gladiator2D.TEXT.getText(169 + round - 1), 
				120 - 
				GladFont.getStringWidth(
						Gladiator2D.TEXT.getText(169 + round - 1))/2, 
				getLessonTitleY());
	}
	else {
		String[] out = GladFont.getLineArray(Gladiator2D.TEXT.getText(169 + round - 1), 240);
		
		for (int i=0; i<out.length; i++) {
			GladFont.drawString(out[i], 
					120 - 
					GladFont.getStringWidth(out[i])/2, 
					getLessonTitleY() - GladFont.getRowHeight()/2 + i*GladFont.getRowHeight());
		}
		out = null;
	}
}

/**
 * Draws the lesson's keypad picture: a legend box pairing the press and hold icons with texts 158
 * and 159, the d-pad with star and hash, and the highlights listed for lesson_id. If the legend is
 * too wide, its second text wraps, and the keypad moves right by offset_x when the box would reach
 * the star key.
 */
public static void drawTutorialDPad(Graphics g, int lesson_id) {
	int i, box_left, box_top, text_width, text_y_offset, but_y_offset;
	int dpad_left, dpad_top, dpad_center_y;
	boolean force;
	
	tut_display_time++;
	
	int tick = (int)(tut_display_time / TICK);
	
	// tick runs from 0 to 11. With TICK 6, tut_display_time 72 gives tick 12, so 66 is taken off
	// and the step shows as 0.
	if (tick > 11) {
		tut_display_time -= 11 * TICK;
		tick = 0;
	}
	
	GladFont.setFont(0);
	
	text_width = Math.max(GladFont.getStringWidth(Gladiator2D.TEXT.getText(158)), 
			GladFont.getStringWidth(Gladiator2D.TEXT.getText(159)));
	box_left = 6;
	
	box_top = 256 - 2*tut_press.getHeight();

	text_y_offset = 6;
	but_y_offset = 0;
	
	int offset_x = 0;
	
	force = false;
	
	// The compact legend is used when its widest text ends left of the d-pad; otherwise the
	// wrapped layout below is used.
	if (box_left + text_width <= 120 - tut_dpad.getWidth() / 2 - 1 && !force) {
		
		MainMenu.drawBox(g, box_left, box_top, 
				text_width + 
				tut_button_hold.getWidth() + 18, 
				Math.max(tut_button_hold.getHeight() * 2, GladFont.getRowHeight() * 2) + 18);
		
		GladFont.drawString(Gladiator2D.TEXT.getText(158), 
				box_left + 12 + tut_press.getWidth(), 
				box_top + 6);
	
		GladFont.drawString(Gladiator2D.TEXT.getText(159), 
				box_left + 12 + tut_press.getWidth(), 
				box_top + 12 + 
				tut_press.getHeight());		
	
	}
	else {

		// Wraps text 159 to the room left of the d-pad plus 5 pixels, then sizes the box by the
		// widest resulting row.
		text_width = 120 - tut_dpad.getWidth() / 2 - 1 - box_left;
		
		String[] temp = GladFont.getLineArray(
				Gladiator2D.TEXT.getText(159), (text_width + 5));
		
		text_width = 0;
		
		for (i=0; i<temp.length; i++) {
			if (GladFont.getStringWidth(temp[i]) > text_width) {
				text_width = GladFont.getStringWidth(temp[i]);
			}
		}
		
		// If the legend box would reach the star key, offset_x shifts the whole keypad right by
		// the overlap.
		if (120 - tut_star.getWidth() - tut_star.getWidth()/2 < 
			text_width + 
			tut_button_hold.getWidth() + 24) {
			
			offset_x = 10 + text_width + 
			tut_button_hold.getWidth() + 18 - (120 - tut_star.getWidth() - tut_star.getWidth()/2);
		}
		
		MainMenu.drawBox(g, box_left, box_top, (text_width + tut_button_hold.getWidth() + 18), 
				Math.max(tut_button_hold.getHeight() * 2, GladFont.getRowHeight() * 2) + 18 + GladFont.getRowHeight());
		
		GladFont.drawString(Gladiator2D.TEXT.getText(158), 
				box_left + 12 + tut_press.getWidth(), box_top + text_y_offset);
		
		for (i=0; i<temp.length; i++) {
			if (temp[i].charAt(0) == ' ') {
				temp[i] = temp[i].substring(1);
			}
			GladFont.drawString(temp[i], 
					box_left + 12 + tut_press.getWidth(), 
					box_top + text_y_offset*2 + tut_press.getHeight() + 
					i*GladFont.getRowHeight());
		}
		
		temp = null;
	}
	
	g.drawImage(tut_press, box_left + 6, box_top + 6 + but_y_offset, 0);
	g.drawImage(tut_hold, box_left + 6, 
			box_top + 12 + tut_press.getHeight() + but_y_offset, 
			0);
	
	
	dpad_top = 274 - tut_dpad.getHeight();
	dpad_left = 120 - tut_dpad.getWidth() / 2;
	dpad_center_y = dpad_top + tut_dpad.getHeight() / 2;
	
	g.drawImage(tut_dpad, offset_x + dpad_left, dpad_top, 0);
	
	g.drawImage(tut_star, offset_x + 120 - tut_star.getWidth() - tut_star.getWidth()/2, 294 - tut_star.getHeight(), 
			0);

	g.drawImage(tut_hash, offset_x + 120 + tut_star.getWidth()/2, 294 - tut_star.getHeight(), 
			0);
	
	
	
	// Press highlights of lessons that teach a sequence blink in separate windows of the 12-step
	// cycle, so the order can be read. Lesson 0 shows down in steps 3 and 4, left in 6 and 7, and
	// right in 9 and 10. The tut_num images mark the keys of lessons 3, 4 and 5.
	for (i=0; i<tutorial_button_highlights[lesson_id].length; i+=2) {
		
		switch (tutorial_button_highlights[lesson_id][i+1]) {
		case TUT_BUTTON_UP:
			if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD) {
				tut_arrow_hold.setTransform(Sprite.TRANS_NONE);
				tut_arrow_hold.setPosition(offset_x + 120 - tut_arrow_hold.getWidth() / 2, dpad_top);
				
				tut_arrow_hold.paint(g);
			}
			else {
				if ((lesson_id == 0 && tick < 2) || lesson_id != 0) {

					tut_arrow_press.setTransform(Sprite.TRANS_NONE);
					tut_arrow_press.setPosition(offset_x + 120 - tut_arrow_press.getWidth() / 2, dpad_top);
					
					tut_arrow_press.paint(g);
				}
			}
			
		break;
		
		
		case TUT_BUTTON_LEFT:
				
				if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD) {
					tut_arrow_hold.setTransform(Sprite.TRANS_MIRROR_ROT270);
					tut_arrow_hold.setPosition(offset_x + dpad_left, dpad_center_y - tut_arrow_hold.getHeight() / 2);
					
					tut_arrow_hold.paint(g);
				}
				else {
					tut_arrow_press.setTransform(Sprite.TRANS_MIRROR_ROT270);
					tut_arrow_press.setPosition(offset_x + dpad_left, dpad_center_y - tut_arrow_press.getHeight() / 2);
					
					if (((lesson_id == 0) && (tick >= 6 && tick <= 7)) ||
						(lesson_id == 5 && (tick > 3 && tick < 6)) ||
						(lesson_id != 0 && lesson_id != 5))
					tut_arrow_press.paint(g);
					
					if (lesson_id == 5) {

						tut_arrow_press.setTransform(Sprite.TRANS_MIRROR_ROT270);
						g.drawImage(tut_num3, offset_x + dpad_left, 
								dpad_center_y - tut_arrow_press.getHeight() / 2, 
								Graphics.VCENTER | Graphics.HCENTER);
					}
				}
				
				
		break;
		case TUT_BUTTON_DOWN:

			if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD) {
				tut_arrow_hold.setTransform(Sprite.TRANS_MIRROR_ROT180);
				tut_arrow_hold.setPosition(offset_x + 120 - tut_arrow_hold.getWidth() / 2, 
						dpad_top + tut_dpad.getHeight() - tut_arrow_hold.getHeight());
				
				tut_arrow_hold.paint(g);
			}
			else {
				tut_arrow_press.setTransform(Sprite.TRANS_MIRROR_ROT180);
				tut_arrow_press.setPosition(offset_x + 120 - tut_arrow_press.getWidth() / 2,
						dpad_top + tut_dpad.getHeight() - tut_arrow_press.getHeight());
				
				if (((lesson_id == 0) && (tick >= 3 && tick <= 4)) ||
					(lesson_id == 5 && (tick > 1 && tick < 4)) ||
					(lesson_id == 7 && (tick < 4)) ||
					(lesson_id != 0 && lesson_id != 5 && lesson_id != 7))
				tut_arrow_press.paint(g);
					
				if (lesson_id == 5) {
					tut_arrow_press.setTransform(Sprite.TRANS_MIRROR_ROT180);
					g.drawImage(tut_num2, offset_x + 120 - tut_arrow_press.getWidth() / 2, 
							dpad_top + tut_dpad.getHeight() - tut_arrow_press.getHeight(), 
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			

		break;
		case TUT_BUTTON_RIGHT:
			if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD) {
				tut_arrow_hold.setTransform(Sprite.TRANS_ROT90);
				tut_arrow_hold.setPosition(offset_x + dpad_left + tut_dpad.getWidth() - tut_arrow_hold.getWidth(), 
						dpad_center_y - tut_arrow_hold.getHeight() / 2);
				
				tut_arrow_hold.paint(g);
			}
			else {
				if (((lesson_id == 0) && (tick >= 9 && tick <= 10)) ||
					(lesson_id == 7 && (tick > 6 && tick < 10)) ||
					(lesson_id == 4 && (tick > 3 && tick < 6)) ||
					(lesson_id != 0 && lesson_id != 7 && lesson_id != 4)) {
				tut_arrow_press.setTransform(Sprite.TRANS_ROT90);
				tut_arrow_press.setPosition(offset_x + dpad_left + tut_dpad.getWidth() - tut_arrow_press.getWidth(),
						dpad_center_y - tut_arrow_press.getHeight() / 2);
				
					tut_arrow_press.paint(g);
				}
				
				if (lesson_id == 4) {
					tut_arrow_press.setTransform(Sprite.TRANS_ROT90);
					g.drawImage(tut_num2, offset_x + dpad_left + tut_dpad.getWidth() - tut_arrow_press.getWidth(), 
							dpad_center_y - tut_arrow_press.getHeight() / 2, 
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}

		break;
		case TUT_BUTTON_FIRE:
			if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD) {
				// In lesson 3 the held fire key shows in steps 3 to 7, after the star press in
				// steps 0 to 2.
				if ((lesson_id == 3 && (tick > 2 && tick < 8)) || lesson_id != 3)
				g.drawImage(tut_button_hold, offset_x + 120 - tut_button_press.getWidth()/2, 
						dpad_center_y - tut_button_press.getHeight()/2, 0);
				
				if (lesson_id == 3) {
					g.drawImage(tut_num2, offset_x + 120 - tut_button_press.getWidth()/2, 
							dpad_center_y - tut_button_press.getHeight()/2, 
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			else {
				// In lesson 2 the fire press blinks three times, in steps 1, 3 and 5.
				if ((lesson_id == 2 && (tick == 1 || tick == 3 || tick == 5)) || lesson_id != 2)
				g.drawImage(tut_button_press, offset_x + 120 - tut_button_press.getWidth()/2, 
						dpad_center_y - tut_button_press.getHeight()/2, 0);
			}
		break;
		case TUT_BUTTON_STAR:
			if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD) {
				
				g.drawImage(tut_star_hold, offset_x + 120 - tut_star.getWidth() - tut_star.getWidth()/2, 294 - tut_star.getHeight(), 
						0);
			}
			else {
				if ((lesson_id == 3 && tick <= 2) || (lesson_id == 4 && tick <= 2) || (lesson_id == 5 && tick < 2) ||
					(lesson_id != 3 && lesson_id != 4 && lesson_id != 5))
				g.drawImage(tut_star_press, offset_x + 120 - tut_star.getWidth() - tut_star.getWidth()/2, 
						294 - tut_star.getHeight(), 
						0);
				
				if (lesson_id == 3 || lesson_id == 4 || lesson_id == 5) {
					g.drawImage(tut_num1, offset_x + 120 - tut_star.getWidth() - tut_star.getWidth()/2, 
							294 - tut_star.getHeight(), 
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		break;
		default:
		break;
		}
	}
	
	
}

/**
 * Covers 256 by 320 pixels with 8 by 10 copies of the 32-pixel mask tile. With alpha processing
 * the fade darkens what renderFight drew.
 */
private void drawMask(Graphics g) {

	for (int i=0; i<8; i++) {
		for (int j=0; j<10; j++) {
			g.drawRGB(mask, 0, MASK_SIZE, i*MASK_SIZE, j*MASK_SIZE, 
					MASK_SIZE, MASK_SIZE, true);
		}
	}

}
	
/**
 * Renders arena and HUD, then the overlay for the current status. The lesson case falls through on
 * purpose: first the keypad hint, then the lesson title shared with STATE_LESSON_OVER, then any
 * message window shared with STATE_FIGHT.
 */
public void draw(Graphics g) {
	renderFight(g);
	
	GladFont.setFont(1);

	switch (status) {
		case STATE_LESSON:
		
			if (!players[0].isPerformingSpecial &&
					!players[0].isPerformingSpecial) 
				drawTutorialDPad(g, round - 1);

		case STATE_LESSON_OVER:
			drawLessonTitle();
		case STATE_FIGHT:
			if (showMsg) {
				SharedGraphics.drawTransparentPattern(g);

				if (choiceWindow != null) {
					choiceWindow.draw(g);
				}

			}
		break;
		
		case STATE_PRE_FIGHT:
			// intro_time counts down from 100. The round caption shows above 66, nothing shows
			// from 66 to 51, and text 113 shows from 50 down except in the tutorial.
			if (intro_time > 66) {
				drawFightBox(g, margin_left, 150 - 
						GladFont.getRowHeight()/2 - 6, 
						240 - 2 * margin_left, 
						GladFont.getRowHeight() + 12, 0x470101, true, true);
				
				if (DataStore.g_game_mode == 1) {
					GladFont.drawString(Gladiator2D.TEXT.getText(112) + " " + round, 
							120 - GladFont.getStringWidth(Gladiator2D.TEXT.getText(112) + " " + round)/2, 
							150 - GladFont.getRowHeight()/2);
				}
				else if (DataStore.g_game_mode == 4) {
					GladFont.drawString(Gladiator2D.TEXT.getText(178) + " " + round, 
							120 - GladFont.getStringWidth(Gladiator2D.TEXT.getText(178) + " " + round)/2, 
							150 - GladFont.getRowHeight()/2);
				}
				else {
					GladFont.drawString(Gladiator2D.TEXT.getText(116) + " " + round, 
							120 - GladFont.getStringWidth(Gladiator2D.TEXT.getText(116) + " " + round)/2, 
							150 - GladFont.getRowHeight()/2);
				}
			}
			else if (intro_time <= 50 && DataStore.g_game_mode != 4) {
				drawFightBox(g, margin_left, 150 - 
						GladFont.getRowHeight()/2 - 6, 
						240 - 2 * margin_left, 
						GladFont.getRowHeight() + 12, 0x470101, true, true);
				
				GladFont.drawString(Gladiator2D.TEXT.getText(113), 
						120 - GladFont.getStringWidth(Gladiator2D.TEXT.getText(113))/2, 
						150 - GladFont.getRowHeight()/2);
			}
		break;
		
		case STATE_POST_FIGHT: {

			String text="";
			
			// Caption order: equal health first, then a won match, then a lost match with the
			// defeat image, then no caption when either fighter is in animation 13, and otherwise
			// text 115.
			if (players[0].health == players[1].health) {
				drawFightBox(g, margin_left, 150 - 
						GladFont.getRowHeight()/2 - 6, 
						240 - 2 * margin_left, 
						GladFont.getRowHeight() + 12, 0x470101, true, true);

				text = Gladiator2D.TEXT.getText(114);
				
			}
			else if (players[0].roundWons >= needed_wins) {
				drawFightBox(g, margin_left, 150 - 
						GladFont.getRowHeight()/2 - 6, 
						240 - 2 * margin_left, 
						GladFont.getRowHeight() + 12, 0x470101, true, true);
				
				text = Gladiator2D.TEXT.getText(110);
				
			}
			else if (players[1].roundWons >= needed_wins) {

				g.drawImage(defeat, 120 - defeat.getWidth() / 2, 
						150 - defeat.getHeight() / 2 - 1, 
						0);
				
				text = Gladiator2D.TEXT.getText(111);
				
			}
			else if (players[0].currentAnim == 13 || 
					players[1].currentAnim == 13) {
				
				text = "";
			}
			else {
				drawFightBox(g, margin_left, 150 - 
						GladFont.getRowHeight()/2 - 6, 
						240 - 2 * margin_left, 
						GladFont.getRowHeight() + 12, 0x470101, true, true);
				
				text = Gladiator2D.TEXT.getText(115);
			}
			
			GladFont.drawString(text, 120 - 
					GladFont.getStringWidth(text)/2, 
					150 - GladFont.getRowHeight()/2);
		
			
		break;	
		}
		
		case STATE_ADD_FAME: {
			GladFont.setFont(0);
			
			drawFightBox(g, margin_left, 150 - 
					GladFont.getRowHeight()/2 - 6, 
					240 - 2 * margin_left, 
					GladFont.getRowHeight() + 12, 
					0x470101, true, true);

			// Label and number are centred as a pair on x 120, with the digits starting where the
			// centred label ends.
			String str = Gladiator2D.TEXT.getText(104) + ": ";
			
			GladFont.drawString(str, 120 - 
					GladFont.getStringWidth(Gladiator2D.TEXT.getText(104) + ": ")/2, 
					150 - GladFont.getRowHeight()/2 - 1);
			
			drawNumbers(g, displayed_fame, 120 + 
					GladFont.getStringWidth(Gladiator2D.TEXT.getText(104) + ": ")/2, 
					150 - GladFont.getRowHeight()/2 - 1 + NUMBERS_OFFSET);

			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5),
					null, null);

		break;
		}
		
		case STATE_SURVIVAL_OVER:
			
			drawFightBox(g, margin_left, 150 - 
					2 * GladFont.getRowHeight()/2 - 6, 
					240 - 2 * margin_left, 
					2 * GladFont.getRowHeight() + 12, 
					0x470101, true, true);
		
			GladFont.drawString(Gladiator2D.TEXT.getText(106), 
					120 - 
					GladFont.getStringWidth(Gladiator2D.TEXT.getText(106))/2, 
					150 - GladFont.getRowHeight());
			
			GladFont.setFont(0);
			
			// The survived count is round - 1, the same value setState records.
			GladFont.drawString(Gladiator2D.TEXT.getText(108) + ": " + (round - 1), 
					120 -
					GladFont.getStringWidth(Gladiator2D.TEXT.getText(108) + ": " + (round - 1))/2, 
					150);
			
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5),
					null, null);
			
		break;
		
		case STATE_CONTINUE_QUESTION:
			
			drawFightBox(g, margin_left, 150 - 
					2 * GladFont.getRowHeight()/2 - 6, 
					240 - 2 * margin_left, 
					2 * GladFont.getRowHeight() + 12, 
					0x470101, true, true);
		
			GladFont.drawString(Gladiator2D.TEXT.getText(109), 
					120 - 
					GladFont.getStringWidth(Gladiator2D.TEXT.getText(109))/2, 
					150 - GladFont.getRowHeight());
			
			// Example: continue_time 300 shows "09", and 32 shows "00".
			GladFont.drawString("0" + continue_time/33, 120 - 
					GladFont.getStringWidth("0" + continue_time/33)/2, 
					150);
			
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(39), null, Gladiator2D.TEXT.getText(40));

		break;
		
		case STATE_CONTINUE_DECISION: {
			GladFont.setFont(0);
		
			drawFightBox(g, margin_left, 6, 
					240 - 2 * margin_left, 
					2 * GladFont.getRowHeight() + 12, 
					0x470101, true, true);
			
			// The top box shows the remaining total fame and the remaining cost while tick moves
			// points between them, and the outcome below is read from the two counters.
			String str1 = Gladiator2D.TEXT.getText(104) + ": ";
			
			GladFont.drawString(str1, 120 -
					GladFont.getStringWidth(str1)/2, 
					11);
			
			drawNumbers(g, DataStore.g_total_fame, 120 + 
					GladFont.getStringWidth(str1)/2, 
					14);
			
			
			GladFont.drawString(Gladiator2D.TEXT.getText(105) + ": ", 
					120 -
					GladFont.getStringWidth(
							Gladiator2D.TEXT.getText(105) + ": ")/2, 
					12 + GladFont.getRowHeight() - 1);
			
			drawNumbers(g, displayed_fame, 120 + 
					GladFont.getStringWidth(Gladiator2D.TEXT.getText(105) + ": ")/2, 
					12 + GladFont.getRowHeight() + NUMBERS_OFFSET);
			
			// A total used up means defeat with hands[1]. A cost paid in full means the continue
			// text in its own box with hands[0]. While both are still counting, hands[2] is shown.
			if (DataStore.g_total_fame <= 0) {
				
				g.drawImage(defeat, 120 - defeat.getWidth() / 2, 
						150 - defeat.getHeight() / 2 - 1 - 75, 
						0);

				
				GladFont.setFont(1);
				GladFont.drawString(Gladiator2D.TEXT.getText(106), 
						120 - 
						GladFont.getStringWidth(Gladiator2D.TEXT.getText(106))/2, 
						150 - GladFont.getRowHeight()/2 - 75);


				g.drawImage(hands[1], 0, 250,
						Graphics.BOTTOM | Graphics.LEFT);
				
			}
			else if (displayed_fame == 0) {
				
				GladFont.setFont(1);

				drawFightBox(g, margin_left, 150 - 
						GladFont.getRowHeight()/2 - 6 - 75, 
						240 - 2 * margin_left, 
						GladFont.getRowHeight() + 12, 
						0x470101, true, true);

				GladFont.drawString(Gladiator2D.TEXT.getText(107), 
						120 - 
						GladFont.getStringWidth(
								Gladiator2D.TEXT.getText(107))/2, 
						150 - GladFont.getRowHeight()/2 - 75);

				g.drawImage(hands[0], 0, 250,
						Graphics.BOTTOM | Graphics.LEFT);
				
			}
			else {
				g.drawImage(hands[2], 0, 250,
						Graphics.BOTTOM | Graphics.LEFT);
				
			}
			
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, null);	
		
		break;
		}
		
		case STATE_ARCADE_OUTRO_SEQUENCE: {
			GladFont.setFont(0);

			int add = 0, len_diff = 0;
			int i;
					
			// Copies the lines and cuts them so that only outro_time / 2 characters, counted from
			// the top of the current page, show. Example: page lines of 4 and 2 characters with
			// outro_time 10 give 5 characters, so the first line is whole and the second shows one
			// character.
			output = new String[lines.length];
				
			for (i=0; i<lines.length; i++) {
				output[i] = lines[i];
			}

			int noOfChars = outro_time/2;
			int charStartIndex = 0;

			for (i=top_line_index; i<output.length; i++) {

				if (noOfChars < output[i].length() + charStartIndex) {
					output[i] = output[i].substring(0, noOfChars - charStartIndex);
				}
				charStartIndex += output[i].length();
			}


			if (outro_step == 0) {
			
				drawFightBox(g, 6, 6, 
						228, 
						GladFont.getRowHeight() * (NBR_OF_LINES + 1) + 6, 
						0x2F040C, true, true);
			
				add = 0;
				
				for (i=top_line_index; i<output.length && i<top_line_index+NBR_OF_LINES; i++) {
					
					add = 0;
					
					// A last page with fewer than NBR_OF_LINES lines is pushed down half a row per
					// missing line. Example: 2 missing lines give add 100, which is one full row.
					if (top_line_index + NBR_OF_LINES > output.length) {
						add = 100*(top_line_index + NBR_OF_LINES - output.length)/2;
					}					
					
					// x is taken from the full line width, so the text does not shift sideways
					// while it is revealed.
					GladFont.drawString(output[i], 
							120 - 
							GladFont.getStringWidth(lines[i])/2, 
							12 + GladFont.getRowHeight()*(i-top_line_index) + 
							GladFont.getRowHeight()*add/100);
					
					
					// The page counts as revealed when its last visible line matches the full
					// line.
					if (!text_fully_displayed && (i == output.length - 1 || i == top_line_index+NBR_OF_LINES - 1) 
							&& output[i].equals(lines[i])) {
						text_fully_displayed = true;
					}
				}
				
			}
			else if (outro_step == 1) {
				drawFightBox(g, 6, 6, 
						228, 
						GladFont.getRowHeight() * (NBR_OF_LINES + 1) + 6, 
						0x2F040C, true, true);

				GladFont.drawString(Gladiator2D.TEXT.getText(185) + ": ", 
						120 - 
						GladFont.getStringWidth(
								Gladiator2D.TEXT.getText(185) + ": ")/2 - 
								getNumberWidth(DataStore.g_total_fame)/2, 
						12 + GladFont.getRowHeight());
				
				drawNumbers(g, DataStore.g_total_fame, 120 + 
						GladFont.getStringWidth(
								Gladiator2D.TEXT.getText(185) + ": ")/2 + 
								getNumberWidth(DataStore.g_total_fame)/2 - 
								getNumberWidth(DataStore.g_total_fame), 
						14 + GladFont.getRowHeight());

				
				// "New record" blinks, shown during alternate 500-millisecond intervals of the
				// system clock.
				if (new_record && System.currentTimeMillis() / 500 % 2 == 0) {
					GladFont.drawString(
							Gladiator2D.TEXT.getText(186).toUpperCase(),
							120 - 
							GladFont.getStringWidth(
									Gladiator2D.TEXT.getText(186).toUpperCase())/2,
							12 + 5*GladFont.getRowHeight()/2);
					
				}
					
			}
			else {
				
				drawFightBox(g, 6, 6, 
						228, 
						GladFont.getRowHeight() * (NBR_OF_LINES + 1) + 6, 
						0x2F040C, true, true);
				
				
				String rep = Gladiator2D.TEXT.getText(92);
				
				if (reputation == 2) {
					rep = Gladiator2D.TEXT.getText(93);
				}
				else if (reputation == 3) {
					rep = Gladiator2D.TEXT.getText(94);
				}
				
				rep = rep.toUpperCase();
				
				// str_len is half the wider of the label and the reputation text. The narrower one
				// is moved right by half the difference so the two sit centred on each other, left
				// of the award image.
				int str_len = Math.max(
						GladFont.getStringWidth(
										Gladiator2D.TEXT.getText(187) + ": ")/2,
						GladFont.getStringWidth(rep)/2);
				
				len_diff = 0;
				
				if (GladFont.getStringWidth(Gladiator2D.TEXT.getText(187) + ": ") < GladFont.getStringWidth(rep)) {
					
					len_diff = GladFont.getStringWidth(rep) - GladFont.getStringWidth(Gladiator2D.TEXT.getText(187) + ": ");
					
					GladFont.drawString(Gladiator2D.TEXT.getText(187) + ": ", 
						120 - str_len - awards[0].getWidth()/2 - 3 + len_diff/2, 
						12 + GladFont.getRowHeight());
					
					GladFont.drawString(rep, 120 - str_len - awards[0].getWidth()/2,
							12 + 2 * GladFont.getRowHeight() + 2);
				}
				else {
					
					len_diff = GladFont.getStringWidth(Gladiator2D.TEXT.getText(187) + ": ") -
						GladFont.getStringWidth(rep);
					
					GladFont.drawString(Gladiator2D.TEXT.getText(187) + ": ", 120 - 
						str_len - awards[0].getWidth()/2 - 3, 
						12 + GladFont.getRowHeight());
					
					GladFont.drawString(rep, 120 - str_len - awards[0].getWidth()/2 + len_diff/2,
							12 + 2 * GladFont.getRowHeight() + 2);
				}

				// reputation is 1 to 3 here, as set in the outro entry, so the index stays within
				// the three awards.
				g.drawImage(awards[reputation - 1], 
						120 + str_len + awards[0].getWidth()/2 + 6 - awards[0].getWidth(),
							12 + GladFont.getRowHeight(), 0);
						
			}

			output = null;
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, null);

		break;
		}
		
		case Arena.STATE_HINT:
		case Arena.STATE_LESSON_HINT:
			
			if (showMsg) {
				SharedGraphics.drawTransparentPattern(g);
				GladFont.setFont(0);
				if (choiceWindow != null) choiceWindow.draw(g);
			}

			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, null);
		break;
		
		case Arena.STATE_PAUSE:

			drawPauseMenu(g);
			
		break;

		case Arena.STATE_LESSON_COMMENT:
			
			drawLessonComment(g);
			
			drawLessonTitle();
			
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, Gladiator2D.TEXT.getText(118));
		break;

		case Arena.STATE_LESSON_DEMO:
			
			drawLessonTitle();
			
		break;
			
		case Arena.STATE_ARCADE_GAME_OVER: {
        	GladFont.setFont(0);

			int x = 24;
			
			drawMask(g);
			
			if (fadeAlpha >= 250) {

				// A one-line quote is centred with its attribution indented by one space from the
				// quote's left edge. Longer quotes are drawn left-aligned at x 24 with the
				// attribution one row below.
				if (quote_text.length == 1) {
					GladFont.drawLines(quote_text, 120, 
							150 - GladFont.getRowHeight()/2*quote_text.length, 
							4);
					
					GladFont.drawString(quote_character, 120 - 
							GladFont.getStringWidth(quote_text[0])/2 + GladFont.getStringWidth(" "), 
							150 + GladFont.getRowHeight()/2*(quote_text.length + 1));
				}
				else {

					GladFont.drawLines(quote_text, x, 
							150 - GladFont.getRowHeight()/2*quote_text.length);
					
					GladFont.drawString(" " + quote_character, x, 
							150 + GladFont.getRowHeight()/2*(quote_text.length + 1));
				}
			}
			
		break;
		}
		
		default:
		break;
	}
}

					
/**
 * Copies the round's timer, round, health, fame, wins, mode, fight index, characters, total fame
 * and difficulty into the resume fields, then saves them in the slot of the current mode.
 */
public void saveGame() {

	DataStore.resume_time = roundTime;
	DataStore.resume_round = round;
	DataStore.resume_char_health = players[0].health;
	DataStore.resume_opponent_health = players[1].health;
	DataStore.resume_char_fame = players[0].fame;
	DataStore.resume_opponent_fame = players[1].fame;
	DataStore.resume_char_wins = players[0].roundWons;
	DataStore.resume_opponent_wins = players[1].roundWons;
	DataStore.resume_game_mode = DataStore.g_game_mode;
	DataStore.resume_current_fight = DataStore.g_current_fight;
	DataStore.resume_char_id = DataStore.playerChar;
	DataStore.resume_opponent_id = DataStore.opponentChar;
	DataStore.resume_total_fame = DataStore.g_total_fame;
	DataStore.resume_difficulty = DataStore.difficulty;

	DataStore.saveLastGame(DataStore.g_game_mode);
	
}

/**
 * A stored -1 means the value was not saved, and the fresh value is kept. The timer is also capped
 * at the current time limit so it cannot exceed a shorter setting.
 */
private void loadSpecificFightData() {
	
	if (DataStore.resume_time != -1) roundTime = DataStore.resume_time;
	if (roundTime > DataStore.round_time[DataStore.g_timeLimit]) roundTime = DataStore.round_time[DataStore.g_timeLimit];
	if (DataStore.resume_round != -1) round = DataStore.resume_round;

	if (DataStore.resume_char_health != -1) players[0].health = DataStore.resume_char_health;
	if (DataStore.resume_opponent_health != -1)players[1].health = DataStore.resume_opponent_health;

	if (DataStore.resume_char_fame != -1) players[0].setFame(DataStore.resume_char_fame, false);
	if (DataStore.resume_opponent_fame != -1) players[1].setFame(DataStore.resume_opponent_fame, false);


	if (DataStore.resume_char_wins != -1) players[0].roundWons = DataStore.resume_char_wins;
	if (DataStore.resume_opponent_wins != -1) players[1].roundWons = DataStore.resume_opponent_wins;

}

/**
 * Loads the text of lesson_step into tutorial_text, wrapped to the width left beside the proximo
 * image. It shows from the first page and sets STATE_LESSON_COMMENT; callers that need another
 * state set status afterwards.
 */
private void initLessonComment() {
	GladFont.setFont(0);
	tutorial_text_line = 0;
	
	status = STATE_LESSON_COMMENT;

	int width = 240 - margin_left - proximo.getWidth() - 6;
	
	if (lesson_step == -1) {
		tutorial_text = GladFont.getLineArray(
				Gladiator2D.TEXT.getText(125), 
				width);
	}
	else if (lesson_step == TUTORIAL_NUMBER_OF_LINES) {
		tutorial_text = GladFont.getLineArray(
				Gladiator2D.TEXT.getText(153), 
				width);
	}
	else {
		tutorial_text = GladFont.getLineArray(
				Gladiator2D.TEXT.getText(126 + 
						lesson_step + (round - 1) * TUTORIAL_NUMBER_OF_LINES),
				width);
	}
}

/**
 * Pages through three lines per call, then moves on by lesson_step. From -1 the text is shown as a
 * comment, from 0 the demo runs, and from 1 practice starts, with the text of the next step
 * already loaded for when that phase ends. Step 2 ends the lesson, except in lesson 9, where step
 * 3 follows.
 */
public void lessonTextNext() {
	text_display_time = 0;

	
	if (tutorial_text_line + 3 < tutorial_text.length) {
		tutorial_text_line += 3;
	}
	else if ((lesson_step == 2 && round < 9)|| lesson_step == 3) {
		status = STATE_LESSON_OVER;
		choiceWindow.set(Gladiator2D.TEXT.getText(157), true);
		showMsg = true;
	}
	else if (lesson_step == -1) {
		lesson_step++;
		initLessonComment();
	}
	else if (lesson_step == 0) {
		lesson_step++;
		initLessonComment();

		demo_step = 0;
		aiDemoLastShow = arenaTick;
		status = STATE_LESSON_DEMO;
	}
	else if (lesson_step == 1) {
		lesson_step++;
		initLessonComment();
		status = STATE_LESSON;
	}
	else if (lesson_step == 2) {
		lesson_step++;
		initLessonComment();
	}
	
	

}

/**
 * Shows up to three lines of the current page beside the proximo image. The lines are revealed at
 * one character per two ticks of text_display_time, in the same way as the outro text.
 */
private void drawLessonComment(Graphics g) {
	int i;
	int menu_top;
	GladFont.setFont(0);
	
	menu_top = 256 - 3 * GladFont.getRowHeight();
	
	MainMenu.drawBox(g, margin_left, menu_top, 
			240 - 2*margin_left, 3 * GladFont.getRowHeight() + 6 + 6);
	
	int len = Math.min(3, tutorial_text.length - tutorial_text_line);
	
	output = new String[len];
	
	for (i=0; i<output.length; i++) {
		output[i] = tutorial_text[tutorial_text_line + i];
	}
	
	int noOfChars = text_display_time/2;
	int charStartIndex = 0;
	
	for (i=0; i<output.length; i++) {
		if (noOfChars < output[i].length() + charStartIndex) {
			output[i] = output[i].substring(0, noOfChars - charStartIndex);
		}
		charStartIndex += output[i].length();
	}
	
	for (i=0; i<output.length; i++) {
		
		GladFont.drawString(output[i], proximo.getWidth(), 
				menu_top + MARGIN + i * GladFont.getRowHeight() - TEXT_OFFSET);
	}
	
	g.drawImage(proximo, 0, 280 - proximo.getHeight() - 
			footerBorder.getHeight(), 
			0);
	
}
	


}
