/*
 * Turns raw key presses and releases into fighter actions and menu choices for an Arena, and
 * drives that Arena on every tick. keyEvent first maps most key codes to game actions, then
 * dispatches on arena.status. Fight and lesson states go to handleFightKeyPress and
 * handleFightKeyRelease, the pause state goes to handlePauseMenuKeyPress, and the other states
 * step through messages, fame counting and continue prompts inline. The fight handlers share a few
 * timed flags with tick, which clears them or acts on them once a set number of arena ticks has
 * passed. Two-key moves, such as star or pound followed by a direction or fire, therefore only
 * work while those flags are still live. Sound and vibration choices made in the pause menu are
 * written into DataStore by optionsToggle.
 */
package com.galsavel.utils;

import com.galsavel.Arena;
import com.galsavel.DataStore;
import com.galsavel.Fighter;
import com.galsavel.Gladiator2D;
import com.galsavel.Sound;

import javax.microedition.lcdui.Graphics;

public class FightScreen extends GScreen {
	/**
	 * The one Arena this screen owns: every handler reads and changes its status and flags, tick
	 * advances it, drawScreen paints it and cleanUp releases it.
	 */
	public Arena arena = new Arena();
	
    /**
     * Number of arena ticks the back direction must stay held, counted from backPressStarted,
     * before tick starts animation 7. For example, with the press at tick 40, animation 7 starts
     * on the first tick where arenaTick exceeds 46.
     */
    private static final int		BLOCK_PRESS_TIME					= 6;
    /**
     * Window, in arena ticks, after a DOWN press made with star or pound live, during which a
     * back-direction press starts animation 9. tick clears specialFirstKeyPressed once arenaTick
     * passes specialFirstKeyPressTime plus this value.
     */
    private static final int		SPECIAL_ATTACK_DELAY				= 15;
    /**
     * Set by DOWN while isSquarePressed is set, and read only by the back-direction branches of
     * handleFightKeyPress.
     */
    private boolean						specialFirstKeyPressed;
    private long						specialFirstKeyPressTime;
    /**
     * True after star or pound. While it is set, a toward-opponent press starts animation 8, fire
     * starts animation 6 and DOWN arms the special window. tick clears it once arenaTick passes
     * squarePressTime plus SQUARE_PRESS_TIMEOUT.
     */
    private boolean						isSquarePressed;
    /**
     * Set when fire (or 5, 7, 9) is pressed with isSquarePressed set, so a later star or pound
     * press also starts animation 6; releasing those keys clears it.
     */
    private boolean						isCirclePressed;
    /**
     * Set when the back direction is pressed from the idle animation. It stays set until the
     * release handler clears it, and tick starts animation 7 on every tick after BLOCK_PRESS_TIME
     * while it is set.
     */
    private boolean						isBackPressed;
    private long						backPressStarted;
    private long						squarePressTime;
    private static final int		SQUARE_PRESS_TIMEOUT				= 20;

	/**
	 * Clears only the three held-key flags. specialFirstKeyPressed and the stored tick values are
	 * left alone, so they still expire through tick.
	 */
	public void resetKeys() {
    	isSquarePressed = false;
		isCirclePressed = false;
		isBackPressed = false;
	}

	@Override
	public void cleanUp() {
		arena.cleanUp();
	}

	@Override
	public void keyEvent(int keyCode, boolean pushed) {
        // key starts as the raw code and is replaced by a game action below, unless the code is
        // one this screen reads directly.
        int key = keyCode;
        Fighter activePlayer = arena.getPlayer();
        
        // 测试用，用来立即结束战斗
        if (DataStore.cheat_fight
                && arena.status == Arena.STATE_FIGHT
                && ((activePlayer.currentAnim != 13 && activePlayer.currentAnim != 16)
                        && !activePlayer.isPerformingSpecial
                        && (arena.getOpponent().currentAnim != 13 && arena.getOpponent().currentAnim != 16)
                        && !arena.getOpponent().isPerformingSpecial)) {
            // This block only runs when DataStore.cheat_fight is on, during a fight, with neither
            // fighter in animation 13 or 16 or in a special. In that case the raw 1 key drops the
            // player to 1 health and 3 drops the opponent, each keeping the prior value in
            // oldhealth.
            switch (keyCode) {
                case GCanvas.KEY_NUM1:
                    activePlayer.oldhealth = activePlayer.health;
                    activePlayer.health = 1;
                    break;
                case GCanvas.KEY_NUM3:
                    arena.getOpponent().oldhealth = arena.getOpponent().health;
                    arena.getOpponent().health = 1;
                    break;
            }
        }

        // keys not handled directly are mapped to game actions
        if (keyCode != GCanvas.RIGHT_SOFTKEY && keyCode != GCanvas.LEFT_SOFTKEY && keyCode != GCanvas.KEY_STAR
                && keyCode != GCanvas.KEY_POUND && keyCode != GCanvas.KEY_NUM7 && keyCode != GCanvas.KEY_NUM9
                && keyCode != GCanvas.KEY_NUM4 && keyCode != GCanvas.KEY_NUM6 && keyCode != GCanvas.KEY_NUM5
                && keyCode != GCanvas.KEY_NUM2 && keyCode != GCanvas.KEY_NUM8) {
            // Soft keys, star, pound and the number keys 2 and 4 to 9 keep their raw codes, so the
            // handlers below accept both directions and digits. Any other code, including 1 and 3,
            // becomes a game action such as UP or FIRE; if getGameAction throws for the code, the
            // whole event is dropped.
            try {
                key = GCanvas.getInstance().getGameAction(keyCode);
            } catch (Exception ex) {
                return;
            }
        }

        // Presses are dispatched per arena state. Releases only matter in STATE_FIGHT and
        // STATE_LESSON, where they end holds and cut animations short.
        if (pushed) { // key pressed
            switch (arena.status) {
                case Arena.STATE_FIGHT:
                    handleFightKeyPress(key);
                    break;
                // Before the fight starts, only the right soft key does anything: it moves the
                // arena to STATE_PAUSE.
                case Arena.STATE_PRE_FIGHT:
                    switch (key) {
                        case GCanvas.RIGHT_SOFTKEY:
                            arena.setState(Arena.STATE_PAUSE);
                            break;
                    }
                    break;
                case Arena.STATE_PAUSE: // pause menu
                    handlePauseMenuKeyPress(key);
                    break;
                case Arena.STATE_HINT:
                case Arena.STATE_LESSON_HINT:
                case Arena.STATE_LESSON:
                    // While a hint message is shown, every key is swallowed. Confirm restarts the
                    // lesson if the opponent's health is 20 or below; otherwise it dismisses the
                    // message and resumes STATE_LESSON. Keys reach the fight controls only when no
                    // message is shown.
                    if (arena.showMsg) {
                        if (key == GCanvas.LEFT_SOFTKEY
                                || key == GCanvas.FIRE) {
                            if (arena.getOpponent().health <= 20) {
                                arena.restartTutorialLesson();
                            } else {
                                arena.showMsg = false;
                                arena.setState(Arena.STATE_LESSON);
                            }
                        }
                        return;
                    }
                    handleFightKeyPress(key);
                    break;
                case Arena.STATE_LESSON_COMMENT:
                    switch (key) {
                        case GCanvas.RIGHT_SOFTKEY:
                            arena.setState(Arena.STATE_PAUSE);
                            break;
                        case GCanvas.LEFT_SOFTKEY:
                        case GCanvas.FIRE:
                            // speed up the text until its last line is shown, then go on
                            if (arena.output != null
                                    && !arena.output[arena.output.length - 1]
                                            .equals(arena.tutorial_text[arena.tutorial_text_line + arena.output.length - 1])) {
                                arena.text_display_time += 10000;
                                break;
                            }
                            arena.lessonTextNext();
                            return;
                    }
                    break;
                case Arena.STATE_LESSON_OVER:
                    switch (key) {
                        case GCanvas.UP:
                            arena.choiceWindow.up();
                            break;
                        case GCanvas.DOWN:
                            arena.choiceWindow.down();
                            break;
                        case GCanvas.LEFT_SOFTKEY:
                        case GCanvas.FIRE:
                            // fire() on the choice window decides between replaying the current
                            // lesson and moving on to the next one.
                            if (arena.choiceWindow.fire()) {
                                arena.restartTutorialLesson();
                            } else {
                                arena.nextTutorialLesson();
                            }
                            break;
                    }
                    break;
                case Arena.STATE_SURVIVAL_OVER:
                	switch (key) {
                	case GCanvas.FIRE:
                	case GCanvas.LEFT_SOFTKEY:
                		arena.handleExit();
                		break;
                	default:
                		break;
                	}
                    break;
                case Arena.STATE_CONTINUE_QUESTION:
                    switch (key) {
                        case GCanvas.RIGHT_SOFTKEY:
                            // Declining to continue calls DataStore.deleteLastGame(0) and moves
                            // straight to the arcade game-over state.
                            DataStore.deleteLastGame(0);
                            arena.setState(Arena.STATE_ARCADE_GAME_OVER);
                            break;
                        case GCanvas.FIRE:
                        case GCanvas.LEFT_SOFTKEY:
                            arena.setState(Arena.STATE_CONTINUE_DECISION);
                            break;
                    }
                    break;
                case Arena.STATE_CONTINUE_DECISION:
                    // Each confirm press performs one step: displayed_fame is paid out of
                    // g_total_fame first, and only then does the run end or continue. For example,
                    // displayed 30 and total 100 give total 70 and displayed 0, so the next press
                    // calls handleContinuedArcade. Displayed 150 and total 100 give displayed 50
                    // and total 0, so the next press deletes the game and shows game over.
                    if (key == GCanvas.FIRE
                            || key == GCanvas.LEFT_SOFTKEY) {
                        if (arena.displayed_fame > 0 && DataStore.g_total_fame > 0) {
                            if (arena.displayed_fame > DataStore.g_total_fame) {
                                arena.displayed_fame -= DataStore.g_total_fame;
                                DataStore.g_total_fame = 0;
                            } else {
                                DataStore.g_total_fame -= arena.displayed_fame;
                                arena.displayed_fame = 0;
                            }
                        } else if(DataStore.g_total_fame <= 0) {
                        	DataStore.deleteLastGame(0);
                            arena.setState(Arena.STATE_ARCADE_GAME_OVER);
                        } else {
                            arena.handleContinuedArcade();
                        }
                    }
                    break;
                case Arena.STATE_ADD_FAME:
                    if (key == GCanvas.FIRE
                            || key == GCanvas.LEFT_SOFTKEY) {
                        // The first confirm moves the player's fame into displayed_fame. Once that
                        // fame is zero, the next confirm leaves by game mode: 0 finishes the
                        // arcade fight, 1 posts EVENT_LOADUP_FIGHT, and any other mode does
                        // nothing.
                        if (activePlayer.fame > 0) {
                            arena.displayed_fame += activePlayer.fame;
                            activePlayer.fame = 0;
                        } else {
                            switch (DataStore.g_game_mode) {
                                case 0:
                                    arena.handleArcadeFightOver();
                                    break;
                                case 1:
                                    Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
                                    break;
                            }
                        }
                    }
                    break;
                case Arena.STATE_ARCADE_OUTRO_SEQUENCE:
                    if (key == GCanvas.FIRE
                            || key == GCanvas.LEFT_SOFTKEY) {
                        arena.handleArcadeSkipText();
                    }
                    break;
                // During a lesson demo, pausing is the only input handled.
                case Arena.STATE_LESSON_DEMO:
                    switch (key) {
                        case GCanvas.RIGHT_SOFTKEY:
                            arena.setState(Arena.STATE_PAUSE);
                            break;
                    }
                    break;
            }
        } else { // key released
            switch (arena.status) {
                case Arena.STATE_FIGHT:
                case Arena.STATE_LESSON:
                    handleFightKeyRelease(key);
                    break;
            }
        }
		
	}

	@Override
	public void softKeyEvent(int keyCode, boolean pushed) {
		// Soft keys go through the same state switch as every other key.
		keyEvent(keyCode, pushed);
	}

    /**
     * Release handling for the fight and lesson states, working with handleFightKeyPress through
     * the shared key flags.
     */
    private void handleFightKeyRelease(int key) {
        Fighter activePlayer = arena.getPlayer();
        boolean allowStopAnim = false;
        switch (key) {
            case GCanvas.FIRE:
            case GCanvas.KEY_NUM5:
            case GCanvas.KEY_NUM7:
            case GCanvas.KEY_NUM9:
            	isCirclePressed = false;
            	// A fire release can cancel animation 6 only on its first frame, or on its second
            	// frame for fighterId 4. A quick tap therefore aborts it, while a longer hold lets
            	// it play on.
            	if (activePlayer.currentAnim == 6) {
            		if (activePlayer.currentFrame == 0) {
            			allowStopAnim = true;
            		}
            		// fighter 4 may also abort on the second frame
            		if (activePlayer.currentFrame == 1 && activePlayer.fighterId == 4) {
            			allowStopAnim = true;
            		}
            	}
            	if (allowStopAnim) {
            		activePlayer.stopAnim();
            	}
                break;
            case GCanvas.KEY_POUND:
            case GCanvas.KEY_STAR:
            	isSquarePressed = true;
            	squarePressTime = arena.arenaTick;
                break;
            case GCanvas.LEFT:
            case GCanvas.KEY_NUM4:
            	// LEFT is handled here only for a fighter on the left side; for a fighter on the
            	// right, this release is ignored.
            	if (!activePlayer.isOnLeft) {
            		return;
            	}
        		isBackPressed = false;
            	// Releasing the back direction ends animation 7 by starting animation 0. If the
            	// hold was shorter than BLOCK_PRESS_TIME, animation 7 never started, so the tap
            	// instead starts animation 2, provided stepping back is possible and the fighter
            	// faces the opponent.
            	if (activePlayer.currentAnim == 7) {
            		activePlayer.startAnim(0);
            	} else {
            		if (activePlayer.moveBackwardsPossible() && activePlayer.facesOpponent()) {
            			activePlayer.startAnim(2);
            		}
            	}
                break;
            case GCanvas.RIGHT:
            case GCanvas.KEY_NUM6:
            	// Mirror of the LEFT case, for a fighter on the right side.
            	if (activePlayer.isOnLeft) {
            		return;
            	}
        		isBackPressed = false;
            	if (activePlayer.currentAnim == 7) {
            		activePlayer.startAnim(0);
            	} else {
            		if (activePlayer.moveBackwardsPossible() && activePlayer.facesOpponent()) {
            			activePlayer.startAnim(2);
            		}
            	}
                break;
        }
    }
    
	/**
	 * Press handling for the fight and lesson states. What a direction does depends on isOnLeft
	 * and facesOpponent, so LEFT and RIGHT each act as either forward or back.
	 */
	private void handleFightKeyPress(int key) {
        Fighter activePlayer = arena.getPlayer();
        switch (key) {
        	case GCanvas.RIGHT_SOFTKEY:
        		arena.setState(Arena.STATE_PAUSE);
        		break;
            case GCanvas.UP:
            case GCanvas.KEY_NUM2:
                // Up starts animation 3 whatever the other flags hold.
                activePlayer.startAnim(3);
                break;
            case GCanvas.LEFT:
            case GCanvas.KEY_NUM4:
                // When facing away, the key pointing the way the fighter faces walks forward and
                // the other key turns it round. The method returns here, so none of the branches
                // below run.
                if (!activePlayer.facesOpponent()) {
                    if (activePlayer.isOnLeft) {
                        if (activePlayer.moveForwardPossible()) {
                            activePlayer.startAnim(1);
                        }
                    } else {
                        activePlayer.turnAround();
                    }
                    return;
                }
                // For a fighter on the left, LEFT points away from the opponent. Within the
                // special window it starts animation 9 unless the opponent would be in close
                // range; otherwise, from idle, it starts timing a back hold for tick.
                if (activePlayer.isOnLeft) {
                    if (specialFirstKeyPressed
                            && !activePlayer.opponentWillBeInCloseRange()
                            && activePlayer.facesOpponent()) {
                        activePlayer.startAnim(9);
                    } else if (activePlayer.currentAnim == 0
                            && !isBackPressed) {
                        isBackPressed = true;
                        backPressStarted = arena.arenaTick;
                    }
                } else if (arena.getOpponentsDistance() == 1) {
                    //close range
                    activePlayer.startAnim(4);
                } else if (isSquarePressed) {
                    // Toward the opponent with star or pound still live, animation 8 starts only
                    // if the opponent would not be in close range. At distance 1, animation 4 has
                    // already taken precedence.
                    if (!activePlayer.opponentWillBeInCloseRange()
                            && activePlayer.facesOpponent()) {
                        activePlayer.startAnim(8);
                    }
                } else if (activePlayer.moveForwardPossible()) {
                    activePlayer.startAnim(1);
                }
                break;
            case GCanvas.RIGHT:
            case GCanvas.KEY_NUM6:
                if (!activePlayer.facesOpponent()) {
                    if (activePlayer.isOnLeft) {
                        activePlayer.turnAround();
                    } else {
                        if (activePlayer.moveForwardPossible()) {
                            activePlayer.startAnim(1);
                        }
                    }
                    return;
                }
                // Same rules as LEFT with the sides swapped: RIGHT points toward the opponent for
                // a fighter on the left and away for a fighter on the right.
                if (activePlayer.isOnLeft) {
                    if (arena.getOpponentsDistance() == 1) {
                        //close range
                        activePlayer.startAnim(4);
                    } else if (isSquarePressed) {
                        if (!activePlayer.opponentWillBeInCloseRange() && activePlayer.facesOpponent()) {
                            activePlayer.startAnim(8);
                        }
                    } else if (activePlayer.moveForwardPossible()) {
                        activePlayer.startAnim(1);
                    }
                } else if (specialFirstKeyPressed
                        && !activePlayer.opponentWillBeInCloseRange()
                        && activePlayer.facesOpponent()) {
                    activePlayer.startAnim(9);
                } else if (activePlayer.currentAnim == 0
                        && !isBackPressed) {
                    isBackPressed = true;
                    backPressStarted = arena.arenaTick;
                }
                break;
            case GCanvas.DOWN:
            case GCanvas.KEY_NUM8:
                // After star or pound, DOWN arms the special window instead of acting, so the next
                // back-direction press within SPECIAL_ATTACK_DELAY ticks starts animation 9.
                if (isSquarePressed) {
                    specialFirstKeyPressed = true;
                    specialFirstKeyPressTime = arena.arenaTick;
                    break;
                }
                // Without star or pound live, DOWN starts animation 14 only when facing an
                // opponent who would be in close range.
                if (activePlayer.facesOpponent() && activePlayer.opponentWillBeInCloseRange()) {
                    activePlayer.startAnim(14);
                }
                break;
            case GCanvas.FIRE:
            case GCanvas.KEY_NUM5:
            case GCanvas.KEY_NUM7:
            case GCanvas.KEY_NUM9: {
            	// A press during the player's special stops the special bar once; isSpecStopped
            	// keeps later presses from calling stopSpecBar again.
            	if(activePlayer.isPerformingSpecial && !arena.isSpecStopped) {
            		arena.stopSpecBar();
            	}
                // Fire after star or pound starts animation 6 and records the circle press, so a
                // release can abort it. Star or pound after fire reaches animation 6 from the
                // other order.
                if (isSquarePressed) {
                	isCirclePressed = true;
                    activePlayer.startAnim(6);
                    break;
                }
                // Otherwise fire chains on the current animation: idle starts animation 5, and a
                // press during 5 or 10 sets doCombo1 or doCombo2 on the fighter. Any other
                // animation ignores the press.
                switch (activePlayer.currentAnim) {
                    case 0:
                        activePlayer.startAnim(5);
                        break;
                    case 5:
                        activePlayer.doCombo1 = true;
                        break;
                    case 10:
                        activePlayer.doCombo2 = true;
                        break;
                }
                break;
            }
            case GCanvas.KEY_POUND:
            case GCanvas.KEY_STAR: {
                isSquarePressed = true;
                if (isCirclePressed) {
                    activePlayer.startAnim(6);
                }
                break;
            }
        }
	}
	
	/**
	 * Pause menu input. While showBox is set, the text box scrolls and the right soft key closes
	 * it. Otherwise, confirm keys act on the current item, and quit, skip lesson, restart lesson
	 * and lesson select each take two presses: the first opens a yes/no choiceWindow and sets
	 * showMsg, and the second hides it and acts only if fire() reports yes.
	 */
	private void handlePauseMenuKeyPress(int key) {
        if (!arena.showBox) {
            switch (key) {
                case GCanvas.LEFT_SOFTKEY:
                case GCanvas.FIRE:
                case GCanvas.KEY_NUM5:
                    if (arena.ingame_menu.getCurrentMenu() == Arena.INGAME_PAUSE_MENU) {
                        switch (arena.ingame_menu.getCurrentItem()) {
                            case Arena.PAUSE_RESUME:
                                arena.setState(Arena.STATE_PAUSE);
                                return;
                            case Arena.PAUSE_SOUND:
                            case Arena.PAUSE_VIBRATION:
                                // The sound and vibration items advance their toggle, apply it at
                                // once through optionsToggle, and return before select().
                                arena.ingame_menu.right();
                                optionsToggle(
                                        0,
                                        arena.ingame_menu.getCurrentItem(),
                                        arena.ingame_menu.getItemAt(arena.ingame_menu.getCurrentItem()).getToggleIndex());
                                return;
                            case Arena.PAUSE_CONTROLS:
                                // Opens the controls text box; the break then falls through to
                                // ingame_menu.select(), like the other items that do not return.
                                arena.initTextBox(arena.box, Gladiator2D.TEXT.getText(22),
                                        Gladiator2D.TEXT.getText(45));
                                break;
                            default:
                                if (arena.ingame_menu.getCurrentItem() == Arena.PAUSE_QUIT) { // quit
                                    if (!arena.showMsg) {
	                                    // Modes 0 and 1 show text 49 and save the game before
	                                    // exiting; other modes show text 48 and exit without
	                                    // saving.
	                                    if (DataStore.g_game_mode == 0
	                                    		|| DataStore.g_game_mode == 1) {
	                                        arena.choiceWindow.set(Gladiator2D.TEXT.getText(49), true);
	                                    } else {
	                                        arena.choiceWindow.set(Gladiator2D.TEXT.getText(48), true);
	                                    }
	                                    arena.showMsg = true;
								} else {
                                        arena.showMsg = false;
										if(arena.choiceWindow.fire()) {
											if(DataStore.g_game_mode == 0
													|| DataStore.g_game_mode == 1) {
	                                        arena.saveGame();
                                    }
                                            arena.handleExit();
										}
                                    }
                                    return;
                                } else if (arena.ingame_menu.getCurrentItem() == Arena.PAUSE_SKIP_LESSON) {
                                    if (!arena.showMsg) {
                                        arena.choiceWindow.set(Gladiator2D.TEXT.getText(180), true);
                                        arena.showMsg = true;
                                    } else {
                                        arena.showMsg = false;
                                        if (arena.choiceWindow.fire()) {
                                            //if yes
                                            arena.nextTutorialLesson();
                                            return;
                                        } else {
                                            arena.ingame_menu.back(0);
                                        }
                                    }
                                } else if (arena.ingame_menu.getCurrentItem() == Arena.PAUSE_RESTART_LESSON) {
                                    if (!arena.showMsg) {
                                        arena.choiceWindow.set(Gladiator2D.TEXT.getText(179), true);
                                        arena.showMsg = true;
                                    } else {
                                        arena.showMsg = false;
                                        if (arena.choiceWindow.fire()) {
                                            //if yes
                                            arena.restartTutorialLesson();
                                            return;
                                        } else {
                                            arena.ingame_menu.back(0);
                                        }
                                    }
                                }
                                break;
                        }
                    } else if (arena.ingame_menu.getCurrentMenu() == Arena.INGAME_PAUSE_MENU_LESSON_SELECT) {
                        if (arena.showMsg) {
                            arena.showMsg = false;
                            if (arena.choiceWindow.fire()) {
                                 // arena.round is set to the selected item plus one before the
                                 // restart, so item 2 restarts with round 3.
                                 arena.round= arena.ingame_menu.getCurrentItem() + 1;
                                arena.restartTutorialLesson();
                                arena.ingame_menu.back(0);
                                return;
                            }
                        } else {
                            arena.choiceWindow.set(Gladiator2D.TEXT.getText(181), true);
                            arena.showMsg = true;
                        }
                    }
                    // Reached by every confirm press that did not return, including a first press
                    // that only opened a confirmation.
                    arena.ingame_menu.select();
                    break;
                case GCanvas.RIGHT_SOFTKEY:
                    // The right soft key first closes an open confirmation. Only when none is open
                    // does it leave the pause state or back out of the lesson-select submenu.
                    if (arena.showMsg) {
                        arena.showMsg = false;
                    } else {
                        if (arena.ingame_menu.getCurrentMenu() == Arena.INGAME_PAUSE_MENU) {
                            arena.setState(Arena.STATE_PAUSE);
                        } else {
                            arena.ingame_menu.back(Arena.PAUSE_SELECT_LESSON);
                        }
                    }
                    break;
                case GCanvas.UP:
                case GCanvas.KEY_NUM2:
                    // Up and down move the yes/no choice while a confirmation is open, and the
                    // menu cursor otherwise.
                    if (arena.showMsg) {
                        arena.choiceWindow.up();
                    } else {
                        arena.ingame_menu.up();
                    }
                    break;
                case GCanvas.DOWN:
                case GCanvas.KEY_NUM8:
                    if (arena.showMsg) {
                        arena.choiceWindow.down();
                    } else {
                        arena.ingame_menu.down();
                    }
                    break;
                case GCanvas.LEFT:
                case GCanvas.RIGHT:
                case GCanvas.KEY_NUM4:
                case GCanvas.KEY_NUM6:
                    if (arena.ingame_menu.getCurrentMenu() == Arena.INGAME_PAUSE_MENU) {
                        switch (arena.ingame_menu.getCurrentItem()) {
                            case Arena.PAUSE_SOUND:
                            case Arena.PAUSE_VIBRATION:
                                // Vibration ignores LEFT and RIGHT. Sound steps with left()
                                // whichever direction is pressed.
                                if (arena.ingame_menu.getCurrentItem() == Arena.PAUSE_VIBRATION) {
                                    return;
                                }
                                arena.ingame_menu.left();
                                optionsToggle(
                                        0, arena.ingame_menu.getCurrentItem(),
                                        arena.ingame_menu.getItemAt(arena.ingame_menu.getCurrentItem()).getToggleIndex());
                                break;
                        }
                    }
                    break;
            }
        } else {
            switch (key) {
                case GCanvas.RIGHT_SOFTKEY:
                    arena.showBox = false;
                    break;
                case GCanvas.UP:
                case GCanvas.KEY_NUM2:
                    arena.box.up();
                    break;
                case GCanvas.DOWN:
                case GCanvas.KEY_NUM8:
                    arena.box.down();
                    break;
            }
        }
	}

	/**
	 * Runs once per frame and expires the timed input flags against arena.arenaTick before
	 * advancing the arena itself.
	 */
	public void tick() {
		if (specialFirstKeyPressed
                && (specialFirstKeyPressTime + SPECIAL_ATTACK_DELAY < arena.arenaTick)) {
            specialFirstKeyPressed = false;
        }
        // Unlike the other two checks, this one does not clear its flag, so startAnim(7) is called
        // on every tick until the release handler clears isBackPressed.
        if (isBackPressed && (backPressStarted + BLOCK_PRESS_TIME < arena.arenaTick)) {
            arena.getPlayer().startAnim(7);
        }

        if (isSquarePressed && (squarePressTime + SQUARE_PRESS_TIMEOUT < arena.arenaTick)) {
        	isSquarePressed = false;
        }
        
        arena.tick();
	}
	
	/**
	 * Applies a pause-menu toggle index to DataStore and to the sound or vibration system.
	 */
	private void optionsToggle(int menuId, int current, int toggleId) {
        switch (current) {
            case Arena.PAUSE_SOUND:
                // toggleId becomes the volume index, wrapping to 0 at Sound.volumes.length; for
                // example, with four volumes, index 4 stores 0 and stops the sound. Index 1 calls
                // playMusic(16), and setVolume runs in every case.
                DataStore.opt_soundVolume = toggleId;
                if (DataStore.opt_soundVolume >= Sound.volumes.length) {
                    DataStore.opt_soundVolume = 0;
                }
                if (DataStore.opt_soundVolume == 0) {
                    Gladiator2D.sound.stop();
                } else if (toggleId == 1) {
                    Gladiator2D.sound.playMusic(16);
                }
                Gladiator2D.sound.setVolume(DataStore.opt_soundVolume);
                break;
            case Arena.PAUSE_VIBRATION:
                // Toggle index 0 means vibration is on, and switching it on calls vibrate once.
                DataStore.opt_vibration = (toggleId == 0);
                if (DataStore.opt_vibration) {
                    Gladiator2D.getInstance().vibrate();
                }
                break;
        }
    }

	@Override
	public void drawScreen(Graphics g) {
		arena.draw(g);
	}

}
