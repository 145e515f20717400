/*
 * Drives a computer-controlled Fighter against an opponent. It starts animations, turns the
 * fighter and sets combo flags, and in some tutorial lessons it also animates the opponent.
 * setDifficulty tunes this instance's probability fields from difficulty and stage. setFighters
 * must follow: it binds both fighters and picks a behaviour mode from agility and intelligence.
 * Each update call thinks at most once every AI_THINK_INTERVAL ticks and walks a fixed priority
 * chain: animation 13 and specials first, then reactions to the opponent's animation, blocking and
 * turning, and last the current mode's weighted roll. updateTutorialShowMove is a separate step
 * machine that scripts the fighter for tutorial lessons.
 */
package com.galsavel;

public class FighterAI {

    /**
     * Values for the mode field, which update dispatches on in its final switch; only these four
     * are ever assigned.
     */
    private static final int MODE_RANDOM = 0;
    private static final int MODE_AGILE = 2;
    private static final int MODE_LOW_LIFE = 4;
    private static final int MODE_SLOW = 5;
    /**
     * Zero-based stage numbers. setDifficulty stores stage plus one, so any later comparison
     * against the stage field sees 1 for STAGE_1.
     */
    public static final int STAGE_1 = 0;
    public static final int STAGE_2 = 1;
    public static final int STAGE_3 = 2;
    public static final int STAGE_4 = 3;
    public static final int STAGE_5 = 4;
    /**
     * Levels returned by getIntelligence, which recomputes them from difficulty and stage on every
     * call instead of storing them.
     */
    private static final int INTELLIGENCE_LOW = 0;
    private static final int INTELLIGENCE_MEDIUM = 1;
    private static final int INTELLIGENCE_HIGH = 2;
    //ai values
    private int DODGE_CHANCE = 30;
    /**
     * These are instance fields, not constants: setDifficulty and setFighters add to or subtract
     * from them, so each FighterAI carries its own tuned copy.
     */
    private int DODGE_CHANCE_DIFF_ALTER = 15;
    private int DODGE_CHANCE_STAGE_ALTER = 5;
    private int DODGE_MOVE_BACK = 15;
    private int DODGE_MOVE_LEFT_RIGHT = 25;
    private int DODGE_BLOCK = 100;
    private int PARRY_CHANCE = 35;
    private int PARRY_CHANCE_DIFF_ALTER = 15;
    private int COMBO_CHANCE = 20;
    private int COMBO_CHANCE_DIFF_ALTER = 15;
    private int COMBO_CHANCE_TIGER_ADD = 5;
    private int SPECIAL_SUCCESS_PROBABILITY = 60;
    private int ACTION_PROBABILITY = 25;
    private int ACTION_PROBABILITY_DIFF_ALTER = 10;
    private int ACTION_PROBABILITY_STAGE_ALTER = 3;
    private int ACTION_PROBABILITY_LOW_HEALTH_THRESHOLD = 20;
    private int ACTION_PROBABILITY_LOW_HEALTH_BONUS_LOW = 15;
    private int ACTION_PROBABILITY_LOW_HEALTH_BONUS_MEDIUM = 10;
    private int ACTION_PROBABILITY_LOW_HEALTH_BONUS_HIGH = 7;
    //random mode
    private int TURN_LEFT_RIGHT_CHANCE = 10;
    /**
     * Cumulative thresholds for one random(100) roll in performRandomMove. Each is tested with <=
     * only after the lower ones fail, so a band's share is its value minus the previous one; for
     * example HEAVY_ATTACK_CHANCE covers rolls 21-30.
     */
    private int STUN_CHANCE = 20;
    private int HEAVY_ATTACK_CHANCE = 30;
    private int STEP_BACK_CHANCE = 55;
    private int ATTACK_CHANCE = 100;
    private int SPECIAL_ATTACK_CHANCE = 5;
    private int TURN_LEFT_RIGHT_CHANCE_FAR = 20;
    private int STEP_FORWARD_CHANCE = 65;
    private int RANGE_ATTACK_CHANCE = 100;
    //agile mode
    private int AGILE_MOVE_THEN_ATTACK = 10;
    private int AGILE_RANDOM_ACTION = 100;
    //slow mode
    private int SLOW_LEFT_RIGHT_CHANCE = 5;
    /**
     * Close-range slow bands for one roll: 0-5 sidestep, 6-17 step back, 18-35 animation 7, 36-40
     * animation 4, 41-85 animation 5, 86-100 animation 6.
     */
    private int SLOW_STEP_BACK_CHANCE = 17;
    private int SLOW_BLOCK_CHANCE = 35;
    private int SLOW_SHIELD_ATTACK_CHANCE = 40;
    private int SLOW_ATTACK_CHANCE = 85;
    private int SLOW_HEAVY_ATTACK_CHANCE = 100;
    private int SLOW_FAR_LEFT_RIGHT_CHANCE = 10;
    private int SLOW_FAR_MOVE_FORWARD_CHANCE = 25;
    private int SLOW_FAR_ATTACK_CHANCE = 65;
    private int SLOW_FAR_SPECIAL_ATTACK_CHANCE = 85;
    private int SLOW_FAR_HEAVY_ATTACK_CHANCE = 100;
    /**
     * setFighters subtracts this once from both slow heavy-attack ceilings on difficulty 0.
     * Lowering a final threshold from 100 to 90 leaves rolls 91-99 with no action at all.
     */
    private static final int HAGEN_MACE_HEAVY_ATTACK_EASY_SUB = 10;
    //low life mode
    private int LOW_LIFE_MOVE_BACK_CHANCE = 20;
    private int LOW_LIFE_BLOCK_CHANCE = 45;
    private int LOW_LIFE_ATTACK_CHANCE = 75;
    private int LOW_LIFE_MOVE_LEFT_RIGHT_CHANCE = 100;
    /**
     * Far-range low-life bands: 0-30 animation 8, 31-60 special, 61-80 step forward; rolls 81-99
     * do nothing.
     */
    private int LOW_LIFE_FAR_ATTACK = 30;
    private int LOW_LIFE_FAR_SPECIAL_ATTACK = 60;
    private int LOW_LIFE_FAR_MOVE_FORWARD = 80;
    private int LOW_LIFE_FAR_MOVE_LEFT_RIGHT_CHANCE = 100;
    //opponent heavy attack
    private int HEAVY_ATTACK_BACKWARD_LOW = 8;
    private int HEAVY_ATTACK_BACKWARD_MEDIUM = 30;
    private int HEAVY_ATTACK_BACKWARD_HIGH = 60;
    //ai values
    private Fighter fighter;
    private Fighter opponent;
    /**
     * Set to 0 wherever this class starts animation 6, and to -1 on each think that reaches the
     * mode switch.
     */
    private int heavy_attack_time;
    /**
     * Sums elapsed_time while the opponent stays in animation 7. Once it passes
     * OPPONENT_BLOCK_ACTION_TIME the AI reacts; any other opponent animation zeroes it.
     */
    private int opponent_block_time;
    private static final int OPPONENT_BLOCK_ACTION_TIME = 800;
    private static final int SPECIAL_DELAY = 30;
    private int difficulty;
    private int stage;
    private int mode;
    /**
     * Agile mode's pending-attack flag. A sidestep sets it, and it is cleared only once the
     * fighter faces the opponent and starts its attack.
     */
    private boolean attack;
    private boolean specialOutcomeDetermined;
    private boolean specialWillHit;
    private boolean block;
    private boolean performSpecials;
    private boolean moveBackward;
    /**
     * Added to ACTION_PROBABILITY in every roll that gates an action. A nonzero value also marks
     * that the low-health adjustment has already been applied; only setDifficulty resets it.
     */
    private int action_probability_bonus;
    private long special_wait_time;
    private long last_close_tick;
    private boolean dynamic_dodge_alter;
    /**
     * Working chances that start at the base values and decay toward them in update; they are
     * clamped so they never fall below the base.
     */
    private int dodge_chance;
    private int parry_chance;
    private long last_action_time;
    private int dodge_sub_time;
    private int last_action;
    private static final int DODGE_SUBTRACT_TIME = 400;
    private static final int DODGE_TIME_SUB = 4;
    private static final int PARRY_TIME_SUB = 4;
    private static final int DODGE_ACTION_SUB = 20;
    /**
     * Static, so whatever setDifficulty and setFighters write here is shared by every FighterAI,
     * and the last write wins.
     */
    private static int DODGE_ADD = 3;
    private static int PARRY_ADD = 3;
    private static final int AI_THINK_INTERVAL = 3;		// interval in ticks
    /**
     * Tick of the last think. It is zero after construction, restartAi and setFighters, so the
     * first think runs once currentTick reaches AI_THINK_INTERVAL.
     */
    private long aiLastThink;

    /**
     * Only tunes the probabilities. setFighters must be called before update, which dereferences
     * both fighters on every call.
     */
    public FighterAI(int difficulty, int stage) {
        setDifficulty(difficulty, stage);
    }

    /**
     * performRandomMove tests its roll, which is never negative, with rnd <=
     * SPECIAL_ATTACK_CHANCE. At -1 that random-mode special branch can no longer fire.
     */
    public void disableSpecials() {
        performSpecials = false;
        SPECIAL_ATTACK_CHANCE = -1;
    }

    /**
     * Shifts the base chances by difficulty and stage, then resets mode, the working chances and
     * the low-health bonus. The shifts apply to the current field values, so a second call on the
     * same instance compounds them.
     */
    public void setDifficulty(int difficulty, int stage) {
        this.difficulty = difficulty;
        this.stage = stage;
        // The stored stage is one-based. The rest of this method still uses the zero-based
        // parameter, while getIntelligence, setFighters and update read the stored value.
        this.stage++;
        switch (difficulty) {
            case 0:
                DODGE_CHANCE -= DODGE_CHANCE_DIFF_ALTER;
                ACTION_PROBABILITY -= ACTION_PROBABILITY_DIFF_ALTER;
                PARRY_CHANCE -= PARRY_CHANCE_DIFF_ALTER;
                COMBO_CHANCE -= COMBO_CHANCE_DIFF_ALTER;
                dynamic_dodge_alter = stage > STAGE_3;
                break;
            case 1:
                dynamic_dodge_alter = true;
                break;
            case 2:
                DODGE_CHANCE += DODGE_CHANCE_DIFF_ALTER;
                ACTION_PROBABILITY += ACTION_PROBABILITY_DIFF_ALTER;
                PARRY_CHANCE += PARRY_CHANCE_DIFF_ALTER;
                COMBO_CHANCE += COMBO_CHANCE_DIFF_ALTER;
                dynamic_dodge_alter = true;
                break;
        }
        // Uses the parameter stage, so STAGE_1 to STAGE_4 give 2 and STAGE_5 gives 3; setFighters
        // may later overwrite both with 6.
        DODGE_ADD = stage <= 3 ? 2 : 3;
        PARRY_ADD = stage <= 3 ? 2 : 3;
        // Example: difficulty 2 with STAGE_3 (2) takes DODGE_CHANCE from 30 to 45, then to 55
        // after two passes, and ACTION_PROBABILITY from 25 to 35, then to 41.
        for (int i = 0; i < stage; i++) {
            DODGE_CHANCE += DODGE_CHANCE_STAGE_ALTER;
            ACTION_PROBABILITY += ACTION_PROBABILITY_STAGE_ALTER;
        }
        // The working chances restart at the new bases; the decay in update never lets them drop
        // below these.
        dodge_chance = DODGE_CHANCE;
        parry_chance = PARRY_CHANCE;
        mode = MODE_RANDOM;
        performSpecials = true;
        action_probability_bonus = 0;
    }

    /**
     * Makes the next think run once currentTick reaches AI_THINK_INTERVAL. While the fighter is
     * never in close range, special_wait_time then equals the current tick.
     */
    public void restartAi() {
        aiLastThink = 0;
        last_close_tick = 0;
    }

    /**
     * Returns 0 to max-1. The Java remainder keeps the sign of nextInt(), so abs folds negative
     * results back: nextInt() of -7 with max 5 gives -2, then 2. A max of 0 throws
     * ArithmeticException.
     */
    public static int random(int max) {
        return Math.abs(Gladiator2D.rnd.nextInt() % max);
    }

    /**
     * Binds both fighters and resets the think timer and mode. It then picks a mode and applies
     * per-fighter tweaks; every tweak changes fields in place, so repeated calls stack.
     */
    public void setFighters(Fighter ai_fighter, Fighter opponent) {
        this.fighter = ai_fighter;
        this.opponent = opponent;
        aiLastThink = 0;
        mode = MODE_RANDOM;
        // Above low intelligence: agility 1 or less selects slow mode, agility above the
        // opponent's selects agile mode, and anything else stays random. At low intelligence only
        // the slow case changes the mode.
        if (getIntelligence() != INTELLIGENCE_LOW) {
            if (fighter.agility <= 1) {
                mode = MODE_SLOW;
                // On difficulty 0, slow close-range rolls of 91-99 now take no action.
                if (difficulty == 0) {
                    SLOW_HEAVY_ATTACK_CHANCE -= HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                    SLOW_FAR_HEAVY_ATTACK_CHANCE -= HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                }
            } else {
                if (fighter.agility > opponent.agility) {
                    mode = MODE_AGILE;
                } else {
                    mode = MODE_RANDOM;
                }
            }
        } else {
            //set slow mode for low-agility fighters
            if (fighter.agility <= 1) {
                if (stage > 3) {
                    ACTION_PROBABILITY -= (stage - 3) * ACTION_PROBABILITY_STAGE_ALTER;
                }
                mode = MODE_SLOW;
                if (difficulty == 0) {
                    SLOW_HEAVY_ATTACK_CHANCE -= HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                    SLOW_FAR_HEAVY_ATTACK_CHANCE -= HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                }
            }
        }
        // fighterId 6 gets a higher combo roll; on difficulty 1, COMBO_CHANCE goes from 20 to 25.
        if (ai_fighter.fighterId == 6) {
            COMBO_CHANCE += COMBO_CHANCE_TIGER_ADD;
        }
        // On difficulty 0, opponents with fighterId 0 to 4 turn dynamic_dodge_alter off,
        // overriding what setDifficulty set.
        if (difficulty == 0) {
            switch (opponent.fighterId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    dynamic_dodge_alter = false;
                    break;
            }
        }
        // These fields are static, so fighterIds 7 and 8 raise the values that every other
        // FighterAI sees as well.
        switch (ai_fighter.fighterId) {
            case 7:
            case 8:
                DODGE_ADD = 6;
                PARRY_ADD = 6;
                break;
        }
    }

    /**
     * Draws one roll and walks the cumulative thresholds. At close range a separate 20% roll may
     * first try a sidestep; at far range the choice is a special, stepping forward, or animation
     * 8.
     */
    private void performRandomMove() {
        int rnd = random(100);
        if (fighter.opponentWillBeInCloseRange()) {
            if (random(100) < 20) {
                moveLeftOrRight();
            }
            // Facing gates the first two bands. When the fighter faces away, rolls 0-30 fall
            // through to the step-back band, so a roll of 25 steps back instead of starting
            // animation 6.
            if (rnd <= STUN_CHANCE && fighter.facesOpponent()) {
                fighter.startAnim(4);
            } else if (rnd <= HEAVY_ATTACK_CHANCE && fighter.facesOpponent()) {
                heavy_attack_time = 0;
                fighter.startAnim(6);
            } else {
                // A blocked step back, or animation 5 while facing away, leaves the fighter idle
                // on this think.
                if (rnd <= STEP_BACK_CHANCE) {
                    if (fighter.moveBackwardsPossible()) {
                        fighter.startAnim(2);
                    }
                } else {
                    if (fighter.facesOpponent()) {
                        fighter.startAnim(5);
                    }
                }
            }
        } else {
            // Specials need more than SPECIAL_DELAY ticks since the last close-range think. A roll
            // of 3 at only 10 ticks falls through to the step-forward band.
            if (rnd <= SPECIAL_ATTACK_CHANCE && special_wait_time > SPECIAL_DELAY) {
                performSpecial();
            } else {
                if (rnd <= STEP_FORWARD_CHANCE) {
                    if (fighter.moveForwardPossible()) {
                        fighter.startAnim(1);
                    }
                } else {
                    // Rolls 66-99 also wait for SPECIAL_DELAY; before that they do nothing.
                    if (special_wait_time > SPECIAL_DELAY) {
                        fighter.startAnim(8);
                    }
                }
            }
        }
    }

    /**
     * Reads the one-based stage. Difficulty 0 gives low up to stage 3, medium at 4 and high at 5;
     * difficulty 1 gives low at stage 1 and medium after; difficulty 2 gives high for any stored
     * stage above 0.
     */
    private int getIntelligence() {
        if ((difficulty == 0 && stage <= 3) || (difficulty == 1 && stage <= 1)) {
            return INTELLIGENCE_LOW;
        }
        if ((difficulty == 0 && stage == 4) || (difficulty == 1 && stage > 1)
                || (difficulty == 2 && stage <= 0)) {
            return INTELLIGENCE_MEDIUM;
        }
        return INTELLIGENCE_HIGH;
    }

    private void performSpecial() {
        fighter.startAnim(9);
    }

    /**
     * Rolls 0-9: 0-1 step forward, or turn around if a forward step is impossible; 2-3 turn
     * around; 4-9, 60% of rolls, do nothing.
     */
    private void moveEventuallyIfNotRotatedCorrectly() {
        switch (random(10)) {
            case 0:
            case 1:
                if (fighter.moveForwardPossible()) {
                    fighter.startAnim(1);
                } else {
                    fighter.turnAround();
                }
                break;
            case 2:
            case 3:
                fighter.turnAround();
                break;
        }
    }

    /**
     * @param lesson_id (1-9)
     * @param step
     */
    //shows the player the moves of a tutorial lesson step by step
    public int updateTutorialShowMove(int lesson_id, int step) {
        switch (lesson_id) {
            case 1:
                switch (step) {
                    case 0:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(2);
                            return step + 1;
                        }
                        break;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(1);
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(14);
                            return step + 1;
                        }
                        break;
                    case 3:
                        if (fighter.currentAnim == 0) {
                            fighter.turnAround();
                            return step + 1;
                        }
                        break;
                    case 4:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(14);
                            return step + 1;
                        }
                        break;
                    case 5:
                        if (fighter.currentAnim == 0) {
                            fighter.turnAround();
                            return step + 1;
                        }
                        break;
                    case 6:
                        if (fighter.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
            // From lesson 2 on, step 0 starts its move at once without waiting for the fighter to
            // be idle.
            case 2:
                switch (step) {
                    case 0:
                        fighter.startAnim(1);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(5);
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
            case 3:
                switch (step) {
                    case 0:
                        fighter.startAnim(1);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(5);
                            // Setting both combo flags right after animation 5 starts makes the
                            // follow-ups happen without rolling COMBO_CHANCE.
                            fighter.doCombo1 = true;
                            fighter.doCombo2 = true;
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
            case 4:
                switch (step) {
                    case 0:
                        fighter.startAnim(1);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(6);
                            return step + 1;
                        }
                    case 2:
                        if (fighter.currentAnim == 0) {
                            return -1;
                        }
                }
                break;
            case 5:
                switch (step) {
                    case 0:
                        fighter.startAnim(8);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            // Lesson 5 ends early with -1 when the opponent is out of close range
                            // after animation 8.
                            if (fighter.opponentInCloseRange()) {
                                fighter.startAnim(2);
                                return step + 1;
                            }
                            return -1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
            case 6:
                switch (step) {
                    case 0:
                        fighter.startAnim(9);
                        // The success flag is forced on for this demonstration and cleared once
                        // the animation ends, so no roll in update decides it.
                        fighter.isSpecialSuccess = true;
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.isSpecialSuccess = false;
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(2);
                            return step + 1;
                        }
                        break;
                    case 3:
                        if (fighter.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
            case 7:
                switch (step) {
                    case 0:
                        fighter.startAnim(1);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(7);
                            // Both fighters animate together. Step 2 waits on the opponent
                            // instead, then stops the fighter's animation 7 itself.
                            opponent.startAnim(5);
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (opponent.currentAnim == 0) {
                            fighter.stopAnim();
                            return -1;
                        }
                        break;
                }
                break;
            case 8:
                switch (step) {
                    case 0:
                        fighter.startAnim(1);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            opponent.startAnim(5);
                            fighter.startAnim(14);
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            fighter.turnAround();
                            fighter.startAnim(4);
                            return step + 1;
                        }
                        break;
                    case 3:
                        // The last step waits until both fighters are idle, because the opponent
                        // was animated too.
                        if (fighter.currentAnim == 0
                                && opponent.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
            case 9:
                switch (step) {
                    case 0:
                        fighter.startAnim(1);
                        return step + 1;
                    case 1:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(5);
                            fighter.doCombo1 = true;
                            fighter.doCombo2 = true;
                            return step + 1;
                        }
                        break;
                    case 2:
                        if (fighter.currentAnim == 0) {
                            fighter.startAnim(3);
                            return step + 1;
                        }
                        break;
                    case 3:
                        if (fighter.currentAnim == 0
                                && opponent.currentAnim == 0) {
                            return -1;
                        }
                        break;
                }
                break;
        }
        return step;
    }

    /**
     * Starts animation 14 only when the fighter faces the opponent and the opponent is both in
     * close range now and will be; otherwise nothing happens, so callers cannot rely on it moving.
     */
    private void moveLeftOrRight() {
        if (fighter.facesOpponent() && fighter.opponentInCloseRange() && fighter.opponentWillBeInCloseRange()) {
            fighter.startAnim(14);
        }
    }

    /**
     * Each branch below returns once it has acted, so earlier checks take priority. Only the
     * animation-6 reaction and the combo flags let the chain continue to later checks.
     */
    public void update(long elapsed_time, long currentTick) {
        // While either fighter is in animation 13 the AI only releases a special held on a frame
        // with delay 999, marking it failed, and skips all other logic.
        if (opponent.currentAnim == 13 || fighter.currentAnim == 13) {
            if (fighter.currentAnim == 9) {
                if (fighter.animDelays[9][fighter.currentFrame] == 999) {
                    fighter.isSpecialSuccess = false;
                    fighter.advanceFrame();
                }
            }
            return;
        }

        // -------------------- Frame Rate Limiter --------------------
        if (currentTick < aiLastThink + AI_THINK_INTERVAL) {
            return;
        }
        aiLastThink = currentTick;
        // ------------------------------------------------------------

        /**
         * ********stand in close range mechanism*******
         */
        if (fighter.opponentInCloseRange()) {
            // In close range this stores the tick. Each think out of range turns it into
            // ticks since the last close-range think. Example: close at tick 100, out at 103,
            // gives 3, below SPECIAL_DELAY.
            special_wait_time = currentTick;
            last_close_tick = currentTick;
        } else {
            special_wait_time = (currentTick - last_close_tick);
        }

        // There is no return here, so this think continues; on later calls the check on animation
        // 13 at the top stops all logic.
        if (fighter.health <= 0) {
            fighter.startAnim(13);
        }
        // Once the sum passes DODGE_SUBTRACT_TIME, both working chances drop by 4 and the sum
        // restarts at 0. Example: dodge_chance 45 with base 40 goes to 41, then is clamped at 40.
        dodge_sub_time = (int) (dodge_sub_time + elapsed_time);
        if (dodge_sub_time > DODGE_SUBTRACT_TIME) {
            dodge_sub_time = 0;
            dodge_chance -= DODGE_TIME_SUB;
            if (dodge_chance < DODGE_CHANCE) {
                dodge_chance = DODGE_CHANCE;
            }
            parry_chance -= PARRY_TIME_SUB;
            if (parry_chance < PARRY_CHANCE) {
                parry_chance = PARRY_CHANCE;
            }
        }
        // The zero bonus test makes this run once. Low intelligence only raises the action rate,
        // while medium and high also switch to MODE_LOW_LIFE; at medium, ACTION_PROBABILITY 25
        // becomes 35.
        if (fighter.health < ACTION_PROBABILITY_LOW_HEALTH_THRESHOLD && action_probability_bonus == 0) {
            switch (getIntelligence()) {
                case INTELLIGENCE_LOW:
                    action_probability_bonus = ACTION_PROBABILITY_LOW_HEALTH_BONUS_LOW;
                    break;
                case INTELLIGENCE_MEDIUM:
                    mode = MODE_LOW_LIFE;
                    action_probability_bonus = ACTION_PROBABILITY_LOW_HEALTH_BONUS_MEDIUM;
                    break;
                case INTELLIGENCE_HIGH:
                    mode = MODE_LOW_LIFE;
                    action_probability_bonus = ACTION_PROBABILITY_LOW_HEALTH_BONUS_HIGH;
                    break;
            }
        }
        if (opponent.isPerformingSpecial) {
            return;
        } else if (fighter.isPerformingSpecial) {
            // random(100) > 15 returns on rolls 16-99, so a think goes past this point on 16 of
            // 100 rolls while the fighter's own special plays.
            if (random(100) > 15) {
                return;
            }
            if (fighter.animDelays[9][fighter.currentFrame] == 999) {
                // Frames with delay 999 are advanced only here, after the outcome is set. Success
                // takes 61 of 100 rolls; specialResult is then 1 or 0 with 25% each and 2 with
                // 50%, and a failure gives -1.
                if (random(100) <= SPECIAL_SUCCESS_PROBABILITY) //successfull
                {
                    fighter.isSpecialSuccess = true;
                    switch (random(4)) {
                        case 0:
                            fighter.specialResult = 1;
                            break;
                        case 1:
                            fighter.specialResult = 0;
                            break;
                        case 2:
                        case 3:
                            fighter.specialResult = 2;
                            break;
                    }
                } else {
                    fighter.isSpecialSuccess = false;
                    fighter.specialResult = -1;
                }
                fighter.advanceFrame();
            }
            return;
        } else if (opponent.currentAnim == 15 && getIntelligence() != INTELLIGENCE_LOW
                && fighter.currentAnim != 3) {
            if (random(3) == 0) {
                fighter.startAnim(3);
                return;
            }
        }
        if ((getIntelligence() == INTELLIGENCE_HIGH || getIntelligence() == INTELLIGENCE_MEDIUM) && fighter.currentAnim == 6) {
            // Above low intelligence, animation 6 is cancelled on its first frame if the opponent
            // will leave close range or the fighter faces away.
            if (fighter.currentFrame == 0 && (!fighter.opponentWillBeInCloseRange() || !fighter.facesOpponent())) {
                fighter.stopAnim();
            }
        }
        // Opponent animation 12: low intelligence answers with animation 5, medium with animation
        // 6, and high either steps back or uses animation 6, 50/50. A step back that is impossible
        // becomes animation 6.
        if (opponent.currentAnim == 12) {
            if (fighter.opponentWillBeInCloseRange()) {
                switch (getIntelligence()) {
                    case INTELLIGENCE_LOW:
                        fighter.startAnim(5);
                        break;
                    case INTELLIGENCE_MEDIUM:
                        heavy_attack_time = 0;
                        fighter.startAnim(6);
                        break;
                    case INTELLIGENCE_HIGH:
                        if (random(2) == 0) {
                            if (fighter.moveBackwardsPossible()) {
                                fighter.startAnim(2);
                            } else {
                                heavy_attack_time = 0;
                                fighter.startAnim(6);
                            }
                        } else {
                            heavy_attack_time = 0;
                            fighter.startAnim(6);
                        }
                        break;
                }
            } else if (special_wait_time > SPECIAL_DELAY) {
                performSpecial();
            }
            return;
        }
        else if (opponent.currentAnim == 15) {
            if (fighter.opponentWillBeInCloseRange()) {
                switch (getIntelligence()) {
                    case INTELLIGENCE_LOW:
                        if(fighter.moveBackwardsPossible())
                        {
                            fighter.startAnim(2);
                        }
                        else
                        {
                            if(opponent.facesOpponent())
                            {
                                fighter.startAnim(14);
                            }
                        }
                        break;
                    case INTELLIGENCE_MEDIUM:
                    case INTELLIGENCE_HIGH:
                        if (random(2) == 0) {
                            if (fighter.moveBackwardsPossible()) {
                                fighter.startAnim(2);
                            } else {
                                if (opponent.facesOpponent()) {
                                    fighter.startAnim(14);
                                }
                            }
                        } else {
                            fighter.startAnim(3);
                        }
                        break;
                }
            }
            return;
        }
        else if (opponent.currentAnim == 6 && fighter.opponentWillBeInCloseRange()) {
            // Low intelligence keeps the default ceiling of 8, so 9 of 100 rolls react. On a
            // reaction, one in three tries a step back, and the rest, or a blocked step, try a
            // sidestep.
            int compare = HEAVY_ATTACK_BACKWARD_LOW;
            switch (getIntelligence()) {
                case INTELLIGENCE_MEDIUM:
                    compare = HEAVY_ATTACK_BACKWARD_MEDIUM;
                    break;
                case INTELLIGENCE_HIGH:
                    compare = HEAVY_ATTACK_BACKWARD_HIGH;
                    break;
            }
            if (random(100) <= compare) {
                if (random(3) == 0) {
                    if (fighter.moveBackwardsPossible()) {
                        fighter.startAnim(2);
                    } else {
                        moveLeftOrRight();
                    }
                } else {
                    moveLeftOrRight();
                }
            }
        }
        // Reacts only when the opponent stays in animation 7 past OPPONENT_BLOCK_ACTION_TIME, and
        // returns only then. Until the threshold the think continues down the chain.
        if (opponent.currentAnim == 7) {
            opponent_block_time = (int) (opponent_block_time + elapsed_time);
            if (opponent_block_time > OPPONENT_BLOCK_ACTION_TIME) {
                switch (getIntelligence()) {
                    case INTELLIGENCE_LOW:
                        if (fighter.opponentWillBeInCloseRange()) {
                            switch (random(6)) {
                                case 0:
                                    heavy_attack_time = 0;
                                    opponent_block_time = 0;
                                    fighter.startAnim(6);
                                    break;
                                case 1:
                                case 2:
                                    moveLeftOrRight();
                                    opponent_block_time = 0;
                                    break;
                                case 3:
                                case 4:
                                    // Branches that do not zero opponent_block_time keep it above
                                    // the threshold, so the next think reacts again at once.
                                    fighter.startAnim(5);
                                    break;
                                case 5:
                                    if (fighter.moveBackwardsPossible()) {
                                        fighter.startAnim(2);
                                    }
                                    break;
                            }
                        } else {
                            if (special_wait_time > SPECIAL_DELAY) {
                                if (random(2) == 0) {
                                    opponent_block_time = 0;
                                    performSpecial();
                                }
                            }
                        }
                        break;
                    case INTELLIGENCE_MEDIUM:
                    case INTELLIGENCE_HIGH:
                        if (fighter.opponentWillBeInCloseRange()) {
                            switch (random(3)) {
                                case 0:
                                    heavy_attack_time = 0;
                                    fighter.startAnim(6);
                                    opponent_block_time = 0;
                                    break;
                                case 1:
                                    moveLeftOrRight();
                                    opponent_block_time = 0;
                                    break;
                                case 2:
                                    if (fighter.moveBackwardsPossible()) {
                                        fighter.startAnim(2);
                                    }
                                    break;
                            }
                        } else {
                            // Medium and high always try the special when SPECIAL_DELAY allows;
                            // low intelligence does so on half those thinks.
                            if (special_wait_time > SPECIAL_DELAY) {
                                opponent_block_time = 0;
                                performSpecial();
                            }
                        }
                        break;
                }
                return;
            }
        } else {
            opponent_block_time = 0;
        }
        // The fighter's own animation 7 is stopped first, so the chosen response can start.
        if (opponent.isRecovering() && opponent.opponentInCloseRange() && fighter.facesOpponent()) {
            if (fighter.currentAnim == 7) {
                fighter.stopAnim();
            }
            switch (getIntelligence()) {
                case INTELLIGENCE_LOW:
                case INTELLIGENCE_MEDIUM:
                    switch (random(3)) {
                        case 0:
                            if (fighter.moveBackwardsPossible()) {
                                fighter.startAnim(2);
                            } else {
                                fighter.startAnim(14);
                            }
                            break;
                        case 1:
                            fighter.startAnim(5);
                            break;
                        case 2:
                            // fighterIds 0 and 5 use animation 6 in this slot and all others use
                            // animation 5, which makes animation 5 two choices in three at low and
                            // medium intelligence.
                            if (fighter.fighterId == 0 || fighter.fighterId == 5) {
                                fighter.startAnim(6);
                            } else {
                                fighter.startAnim(5);
                            }
                            break;
                    }
                    break;
                case INTELLIGENCE_HIGH:
                    switch (random(4)) {
                        case 0:
                            if (fighter.moveBackwardsPossible()) {
                                fighter.startAnim(2);
                            } else {
                                fighter.startAnim(14);
                            }
                            break;
                        case 1:
                            fighter.startAnim(5);
                            break;
                        case 2:
                            fighter.startAnim(14);
                            break;
                        case 3:
                            if (fighter.fighterId == 0 || fighter.fighterId == 5) {
                                fighter.startAnim(6);
                            } else {
                                fighter.startAnim(5);
                            }
                            break;
                    }
                    break;
            }
            return;
        }
        // Only an idle fighter reacts. The chance is 50 + 8·difficulty + 3·stage percent with the
        // one-based stage: difficulty 1 at stage 3 gives 67, and difficulty 2 at stage 5 gives 81.
        if (opponent.facesOpponent() && fighter.currentAnim == 0) {
            if ((opponent.opponentInCloseRange() && (opponent.currentAnim == 5
                    || opponent.currentAnim == 4
                    || opponent.currentAnim == 10 || opponent.currentAnim == 11))
                    || (opponent.opponentWillBeInCloseRange() && opponent.currentAnim == 8)) {
                if (random(100) < 50 + (difficulty * 8) + stage * 3) {
                    fighter.startAnim(7);
                    return;
                }
            }
        }

        // While the fighter holds animation 7 the think always ends here. High intelligence drops
        // it as soon as the fighter faces away; otherwise each think stops it with the action
        // probability unless the opponent is in animation 8.
        if (fighter.currentAnim == 7) {
            if (!fighter.facesOpponent()) {
                switch (getIntelligence()) {
                    case INTELLIGENCE_LOW:
                    case INTELLIGENCE_MEDIUM:
                        if (random(100) < ACTION_PROBABILITY + action_probability_bonus) {
                            fighter.stopAnim();
                        }
                        break;
                    case INTELLIGENCE_HIGH:
                        fighter.stopAnim();
                        break;
                }
            }
            if (opponent.currentAnim != 8) {
                if (random(100) < ACTION_PROBABILITY + action_probability_bonus) {
                    fighter.stopAnim();
                }
            }

            return;
        } else if (fighter.currentAnim == 5) {
            // Rolled on each think during the animation, so the chance to set the flag grows with
            // the animation's length. On difficulty 2, COMBO_CHANCE 35 passes 35 of 100 rolls per
            // think.
            if (random(100) < COMBO_CHANCE) {
                fighter.doCombo1 = true;
            }
        } else if (fighter.currentAnim == 10) {
            if (random(100) < COMBO_CHANCE) {
                fighter.doCombo2 = true;
            }
        }
        // Below 60 health the fighter always turns back; otherwise it turns with 10 +
        // 10·difficulty percent per think. The think ends either way, so the mode logic below runs
        // only while the fighter faces the opponent.
        if (!(fighter.facesOpponent()) && fighter.currentAnim != 12) {
            if (fighter.health < 60) {
                fighter.turnAround();
            } else if (random(100) < 10 + 10 * difficulty) {
                fighter.turnAround();
            }
            return;
        }
        heavy_attack_time = -1;

        switch (mode) {
            case MODE_RANDOM:
                // The roll uses <=, so an ACTION_PROBABILITY of 25 with no bonus acts on 26 of 100
                // thinks.
                if (random(100) <= ACTION_PROBABILITY + action_probability_bonus) {
                    performRandomMove();
                }
                break;
            case MODE_AGILE:
                // With the flag armed, the fighter uses animation 4 if the opponent faces away and
                // animation 5 otherwise, then clears the flag. Facing away keeps the flag, and
                // only high intelligence retries a sidestep.
                if (attack) {
                    if (fighter.facesOpponent()) {
                        if (!opponent.facesOpponent()) {
                            fighter.startAnim(4);
                        } else {
                            fighter.startAnim(5);
                        }
                        attack = false;
                    }
                    else if (getIntelligence() == INTELLIGENCE_HIGH) {
                        moveLeftOrRight();
                    }
                    return;
                }
                if (random(100) <= ACTION_PROBABILITY + action_probability_bonus) {
                    if (!fighter.facesOpponent()) {
                        moveEventuallyIfNotRotatedCorrectly();
                    }
                    if (random(100) <= AGILE_MOVE_THEN_ATTACK) {
                        moveLeftOrRight();
                        // The flag is armed even when moveLeftOrRight starts nothing.
                        attack = true;
                    } else {
                        performRandomMove();
                    }
                }
                break;
            case MODE_LOW_LIFE:
                if (random(100) <= ACTION_PROBABILITY + action_probability_bonus) {
                    // A single roll picks the band, using the LOW_LIFE thresholds listed with the
                    // fields.
                    int rnd = random(100);
                    if (fighter.opponentWillBeInCloseRange()) {
                        if (rnd <= LOW_LIFE_MOVE_BACK_CHANCE) {
                            if (fighter.moveBackwardsPossible()) {
                                fighter.startAnim(2);
                            }
                        } else if (rnd <= LOW_LIFE_BLOCK_CHANCE) {
                            fighter.startAnim(7);
                        } else if (rnd <= LOW_LIFE_ATTACK_CHANCE) {
                            fighter.startAnim(5);
                        } else if (rnd <= LOW_LIFE_MOVE_LEFT_RIGHT_CHANCE) {
                            moveLeftOrRight();
                        }
                    } else {
                        if (rnd <= LOW_LIFE_FAR_ATTACK) {
                            fighter.startAnim(8);
                        } else if (rnd <= LOW_LIFE_FAR_SPECIAL_ATTACK && special_wait_time > SPECIAL_DELAY) {
                            performSpecial();
                        } else if (rnd <= LOW_LIFE_FAR_MOVE_FORWARD && fighter.moveForwardPossible()) {
                            fighter.startAnim(1);
                        }
                    }
                }
                break;
            case MODE_SLOW:
                if (random(100) <= ACTION_PROBABILITY + action_probability_bonus) {
                    // Like low-life mode, but with the SLOW thresholds; these may have been
                    // lowered by setFighters on difficulty 0.
                    int rnd = random(100);
                    if (fighter.opponentWillBeInCloseRange()) {
                        if (rnd <= SLOW_LEFT_RIGHT_CHANCE) {
                            moveLeftOrRight();
                        } else if (rnd <= SLOW_STEP_BACK_CHANCE) {
                            if (fighter.moveBackwardsPossible()) {
                                fighter.startAnim(2);
                            }
                        } else if (rnd <= SLOW_BLOCK_CHANCE) {
                            fighter.startAnim(7);
                        } else if (rnd <= SLOW_SHIELD_ATTACK_CHANCE) {
                            fighter.startAnim(4);
                        } else if (rnd <= SLOW_ATTACK_CHANCE) {
                            fighter.startAnim(5);
                        } else if (rnd <= SLOW_HEAVY_ATTACK_CHANCE) {
                            fighter.startAnim(6);
                        }
                    } else {
                        if (rnd <= SLOW_FAR_LEFT_RIGHT_CHANCE) {
                            moveLeftOrRight();
                        } else if (rnd <= SLOW_FAR_MOVE_FORWARD_CHANCE) {
                            if (fighter.moveForwardPossible()) {
                                fighter.startAnim(1);
                            }
                        } else if (rnd <= SLOW_FAR_ATTACK_CHANCE) {
                            fighter.startAnim(8);
                        } else if (rnd <= SLOW_FAR_SPECIAL_ATTACK_CHANCE && special_wait_time > SPECIAL_DELAY) {
                            performSpecial();
                        } else if (rnd <= SLOW_FAR_HEAVY_ATTACK_CHANCE) {
                            fighter.startAnim(6);
                        }
                    }
                }
                break;
        }
    }
}
