/*
 * Shows a five-frame loading animation while a background thread loads images and sprites for one
 * of five tasks: menu resources, game start-up, a fight, the intro, or a language change. A caller
 * sets the task with loadResources, which saves the request in fields and starts a thread that
 * runs run(). That thread fills static image fields on MainMenu, Arena, SharedGraphics and
 * IntroScreen, and fills each Fighter's animation matrix. When the work succeeds it sends a
 * completion event to the Gladiator2D instance. Meanwhile tick() advances the spinner frame at
 * most once per 150 ms and drawScreen() paints it with a centred caption.
 */
package com.galsavel.utils;

import com.galsavel.Arena;
import com.galsavel.DataStore;
import com.galsavel.Fighter;
import com.galsavel.Gladiator2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One object does two jobs: it is a screen with tick, drawScreen and input hooks, and it is the
 * Runnable that does the loading. The load-request fields are written by loadResources on the
 * caller's thread and read by run() on the new thread.
 */
public class ResourceLoader extends GScreen implements Runnable {

    /**
     * Values for loadType. run() switches on them, so each one picks which resources are loaded
     * and which completion event is sent.
     */
    public static final int LOAD_MENU_RES = 0;
    public static final int INIT_GAME = 1;
    public static final int LOAD_FIGHT = 2;
    public static final int LOAD_INTRO = 3;
    public static final int CHANGE_LANGUAGE = 4;
    /**
     * Spinner frames loaded once in the constructor; tick() wraps activeFrame against this array's
     * length (5), and drawScreen indexes it directly.
     */
    private Image[] loadingAnim;
    private int activeFrame;
    /**
     * Time in milliseconds of the last frame change; run() resets it to 0 so the next tick()
     * advances the spinner at once.
     */
    private long lastAnimated;
    /**
     * One of the five load constants, set by loadResources before the worker thread starts.
     */
    private int loadType;
    /**
     * Argument for the task: an int[] of two fighter ids for LOAD_FIGHT, and the MainMenu to
     * refresh for CHANGE_LANGUAGE; other tasks ignore it.
     */
    private Object loadData;
    /**
     * Second argument, used only by LOAD_FIGHT, where it is cast to Arena to reach the player and
     * opponent fighters.
     */
    private Object loadData2;
    private String debugInfo = "";
    /**
     * Holds the exception text when loading fighter animations fails in LOAD_FIGHT.
     */
    private String debugInfo2 = "";

    /**
     * Loads the spinner frames up front, so the loading screen has something to draw before any
     * task has run.
     */
    public ResourceLoader() {
        activeFrame = 0;
        lastAnimated = 0;
        try {
            loadingAnim = new Image[5];
            for (int i = 0; i < loadingAnim.length; ++i) {
                // Builds the paths "/gladius0000.png" through "/gladius0004.png" for i = 0..4. If
                // any createImage call throws, the exception is swallowed and the loop stops, so
                // later slots keep their default null.
                loadingAnim[i] = Image.createImage("/gladius000" + i + ".png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the thread started by loadResources and does the work chosen by loadType. Every
     * branch that succeeds ends by calling handleEvent with its own event. LOAD_MENU_RES,
     * INIT_GAME and LOAD_FIGHT return early on an exception, so their event is never sent.
     * LOAD_INTRO swallows its exception and reaches break. CHANGE_LANGUAGE has no try block.
     */
    public void run() {
        // Music is stopped before loading starts; the null check covers a sound object that does
        // not exist yet.
        if (Gladiator2D.sound != null && Gladiator2D.sound.isMusicPlaying()) {
            Gladiator2D.sound.stop();
        }
        // Zeroing the timestamp makes the first tick() after a new load change frame at once
        // instead of waiting up to 150 ms.
        lastAnimated = 0;
        switch (loadType) {
            // Frees the fight screen and the intro first, then reloads every menu image. The inner
            // catch covers image loading, and the outer catch also covers the cleanup calls and
            // MainMenu construction.
            case LOAD_MENU_RES:

                try {
                    Gladiator2D.fightScreen.cleanUp();
                    if (Gladiator2D.intro != null) {
                        Gladiator2D.intro.cleanUp();
                        // Clearing the reference drops the intro screen once it has been cleaned
                        // up.
                        Gladiator2D.intro = null;
                    }
                    try {
                        // One icon per entry in DataStore.FIGHTER_NAMES. getCharacterIcon returns
                        // the maximus icon for ids it does not know, and null if the image fails
                        // to load.
                        MainMenu.char_icons = new Image[DataStore.FIGHTER_NAMES.length];
                        for (int i = 0; i < MainMenu.char_icons.length; ++i) {
                            MainMenu.char_icons[i] = getCharacterIcon(i);
                        }
                        MainMenu.menu_meander = Image.createImage("/menu_meander.png");
                        MainMenu.gladiator_logo = Image.createImage("/gladiator_logo.png");
                        MainMenu.menu_eagle = Image.createImage("/menu_eagle.png");
                        MainMenu.disable = Image.createImage("/disable_grey.png");
                        MainMenu.border = Image.createImage("/border_vs.png");
                        MainMenu.border_selected = Image.createImage("/border_selected.png");
                        MainMenu.attributeBar = Image.createImage("/attr_bar.png");
                        MainMenu.attributeJewel = Image.createImage("/attr_jewel.png");
                        MainMenu.versus = Image.createImage("/menu_vs.png");
                        MainMenu.arrow_vs = Image.createImage("/arrow_vs.png");
                        MainMenu.cross = Image.createImage("/cross.png");
                        MainMenu.awards = new Image[3];
                        MainMenu.awards[0] = Image.createImage("/vict_bronze.png");
                        MainMenu.awards[1] = Image.createImage("/vict_silver.png");
                        MainMenu.awards[2] = Image.createImage("/vict_gold.png");
                        // menu_bg and menu_border are skipped when already set, because the
                        // LOAD_INTRO branch loads the same two images.
                        if (MainMenu.menu_bg == null) {
                            MainMenu.menu_bg = Image.createImage("/menu_bgr.png");
                        }
                        if (MainMenu.menu_border == null) {
                            MainMenu.menu_border = Image.createImage("/menu_border.png");
                        }
                        MainMenu.gradient = Image.createImage("/gradient.png");
                        MainMenu.bg = Image.createImage("/bg.png");
                        MainMenu.shadow = Image.createImage("/shadow.png");
                        // Two idle frames per fighter, from getPngPath(i, 0, 0) and getPngPath(i,
                        // 0, 1); for fighter 0 these are "/mace/mac_idle_1.png" and
                        // "/mace/mac_idle_2.png".
                        MainMenu.charIdles = new Sprite[DataStore.FIGHTER_NAMES.length][2];
                        for (int i = 0; i < MainMenu.charIdles.length; ++i) {
                            MainMenu.charIdles[i][0] = new Sprite(Image.createImage(getPngPath(i, 0, 0)));
                            MainMenu.charIdles[i][1] = new Sprite(Image.createImage(getPngPath(i, 0, 1)));
                        }
                    } catch (Exception e) {
                        // Any failed image ends the thread here: the main menu is not built and
                        // EVENT_LOAD_TO_MENU is not sent.
                        return;
                    }
                    // The menu object is created and built only the first time; later returns to
                    // the menu reuse it with the freshly loaded images.
                    if (Gladiator2D.mainMenu == null) {
                        Gladiator2D.mainMenu = new MainMenu();
                        Gladiator2D.mainMenu.buildUpMenu();
                    }

                } catch (Exception e) {
                    return;
                }
                // Sent only after every image above loaded and the menu exists.
                Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOAD_TO_MENU, null);
                break;
            case INIT_GAME:
                // Stored settings are loaded before the language is applied, so the text language
                // matches the saved value.
                DataStore.load();
                Gladiator2D.TEXT.setLanguage(DataStore.language);
                try {
                    // Graphics shared by several screens; if any fails to load, the thread returns
                    // without sending EVENT_INIT_GAME_DONE.
                    SharedGraphics.selectionWing = new Sprite(Image.createImage("/selected_wing.png"));
                    SharedGraphics.imgPattern = Image.createImage("/filter.png");
                    SharedGraphics.imgArrows = Image.createImage("/soft_arrows.png");
                } catch (Exception e) {
                    return;
                }

                Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_INIT_GAME_DONE, null);
                break;
            case LOAD_FIGHT:
                // Menu and arena resources are released before the fight images load, so both sets
                // are not held at once. This branch assumes mainMenu and fightScreen already
                // exist.
                Gladiator2D.mainMenu.cleanUp();
                Gladiator2D.fightScreen.arena.cleanUp();

                try {
                    // A 200 ms pause after the cleanup; an interruption only cuts the pause short.
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                try {
                    // Six foreground and six top images. Index i maps to file number i + 1, so i =
                    // 0 gives "/arena/arena_1.png", or "/colosseum/col_1.png" when the condition
                    // below holds.
                    Arena.arenaImage = new Image[6];
                    for (int i = 0; i < Arena.arenaImage.length; ++i) {
                        // The colosseum set is used only when g_current_fight is 4 and g_game_mode
                        // is 0; every other combination uses the arena set.
                        if (DataStore.g_current_fight == 4 && DataStore.g_game_mode == 0) {
                            Arena.arenaImage[i] = Image.createImage("/colosseum/col_" + (i + 1) + ".png");
                        } else {
                            Arena.arenaImage[i] = Image.createImage("/arena/arena_" + (i + 1) + ".png");
                        }
                    }
                    Arena.arenaBackground = new Image[6];
                    for (int i = 0; i < Arena.arenaBackground.length; ++i) {
                        if (DataStore.g_current_fight == 4 && DataStore.g_game_mode == 0) {
                            Arena.arenaBackground[i] = Image.createImage("/colosseum/ctop_" + (i + 1) + ".png");
                        } else {
                            Arena.arenaBackground[i] = Image.createImage("/arena/atop_" + (i + 1) + ".png");
                        }
                    }
                    Arena.clouds = Image.createImage("/arena/sky.png");
                    Arena.shadow = Image.createImage("/shadow.png");
                    Arena.corner_box = new Sprite(Image.createImage("/corner_box.png"));
                    Arena.noend = Image.createImage("/noend.png");
                    Arena.ground = Image.createImage("/arena/sand.png");
                    Arena.footerBorder = Image.createImage("/menu_border.png");

                    Arena.special_bar = Image.createImage("/spec_bar.png");
                    Arena.special_adjust = Image.createImage("/spec_adjust.png");
                    Arena.special_mark = Image.createImage("/spec_mark.png");
                    Arena.special_overlay = Image.createImage("/attack_grey.png");
                    Arena.menu_eagle = Image.createImage("/menu_eagle.png");
                    Arena.sparkle = new Sprite(Image.createImage("/arena/sparkle.png"));
                    Image blood = Image.createImage("/arena/blood.png");
                    // The blood strip is split into frames half the image width wide and the full
                    // height, so a 64-pixel-wide image gives two 32-pixel frames.
                    Arena.blood = new Sprite(blood, (blood.getWidth() >> 1), blood.getHeight());
                    Arena.jewel = Image.createImage("/attr_jewel.png");
                    Arena.defeat = Image.createImage("/def_blood.png");
                    Image img = Image.createImage("/numbers.png");
                    // The numbers strip is cut into ten equal-width frames; a 100-pixel-wide image
                    // gives frames 10 pixels wide.
                    Arena.numbers = new Sprite(img, img.getWidth() / 10, img.getHeight());
                    Arena.damage_up = new Image[2];
                    Arena.damage_up[0] = Image.createImage("/fame_blue.png");
                    Arena.damage_up[1] = Image.createImage("/fame_red.png");
                    img = Image.createImage("/border_arrow.png");
                    Arena.border_arrow = new Sprite(img);
                    // Game mode 4 loads the images with "tut_" names; every other mode loads the
                    // hand and award images in their place.
                    if (DataStore.g_game_mode == 4) {
                        Arena.proximo = Image.createImage("/tut_proximo.png");
                        Arena.tut_dpad = Image.createImage("/tut_dpad.png");
                        Arena.tut_press = Image.createImage("/tut_press.png");
                        Arena.tut_hold = Image.createImage("/tut_hold.png");
                        Arena.tut_num1 = Image.createImage("/tut_num1.png");
                        Arena.tut_num2 = Image.createImage("/tut_num2.png");
                        Arena.tut_num3 = Image.createImage("/tut_num3.png");
                        Arena.tut_button_hold = Image.createImage("/tut_but_hold.png");
                        Arena.tut_button_press = Image.createImage("/tut_but_press.png");
                        Arena.tut_arrow_hold = new Sprite(Image.createImage("/tut_arrow_hold.png"));
                        Arena.tut_arrow_press = new Sprite(Image.createImage("/tut_arrow_press.png"));
                        Arena.tut_hash = Image.createImage("/tut_hash.png");
                        Arena.tut_hash_press = Image.createImage("/tut_hash_press.png");
                        Arena.tut_hash_hold = Image.createImage("/tut_hash_hold.png");
                        Arena.tut_star = Image.createImage("/tut_star.png");
                        Arena.tut_star_press = Image.createImage("/tut_star_press.png");
                        Arena.tut_star_hold = Image.createImage("/tut_star_hold.png");
                    } else {
                        Arena.hands = new Image[3];
                        Arena.hands[0] = Image.createImage("/h1.png");
                        Arena.hands[1] = Image.createImage("/h2.png");
                        Arena.hands[2] = Image.createImage("/h3.png");
                        Arena.awards = new Image[3];
                        Arena.awards[0] = Image.createImage("/vict_bronze.png");
                        Arena.awards[1] = Image.createImage("/vict_silver.png");
                        Arena.awards[2] = Image.createImage("/vict_gold.png");

                    }
                } catch (Exception e) {
                    return;
                }
                try {
                    // whichFighters[0] is the player's id and whichFighters[1] the opponent's. The
                    // same ids also select the delay table and loader below, and they are expected
                    // to be in 0..8.
                    int[] whichFighters = (int[]) loadData;
                    // The fighters are created on the fight screen's arena, but the loop below
                    // reads them from the Arena passed as loadData2.
                    Gladiator2D.fightScreen.arena.createFighters(whichFighters[0], whichFighters[1]);
                    // Index 0 is the player and every later index the opponent, so each side gets
                    // its own name image, animation matrix and sprites.
                    for (int i = 0; i < whichFighters.length; ++i) {
                        Fighter currentFighter;
                        if (i == 0) {
                            currentFighter = ((Arena) loadData2).getPlayer();
                        } else {
                            currentFighter = ((Arena) loadData2).getOpponent();
                        }
                        // The name image is chosen from the fighter's own fighterId; getPngPath
                        // also uses fighterId, while the two switches below use whichFighters[i].
                        currentFighter.charName = getCharacterName(currentFighter.fighterId);
                        int[][] animFrames = null;
                        // Picks the per-fighter delay table. Only the row lengths matter here:
                        // they fix how many frames each animation slot holds. An id outside 0..8
                        // leaves animFrames null, which fails in buildUpAnimationMatrix and lands
                        // in the catch below.
                        switch (whichFighters[i]) {
                            case 0:
                                animFrames = Fighter.MACE_ANIM_DELAYS;
                                break;
                            case 1:
                                animFrames = Fighter.AMAZON_ANIM_DELAYS;
                                break;
                            case 2:
                                animFrames = Fighter.JUBA_ANIM_DELAYS;
                                break;
                            case 3:
                                animFrames = Fighter.BULL_ANIM_DELAYS;
                                break;
                            case 4:
                                animFrames = Fighter.TRIDENT_ANIM_DELAYS;
                                break;
                            case 5:
                                animFrames = Fighter.HAGEN_ANIM_DELAYS;
                                break;
                            case 6:
                                animFrames = Fighter.TIGER_ANIM_DELAYS;
                                break;
                            case 7:
                                animFrames = Fighter.MAXIMUS_ANIM_DELAYS;
                                break;
                            case 8:
                                animFrames = Fighter.COMMODUS_ANIM_DELAYS;
                                break;
                        }
                        // Allocates 18 empty slots sized from the delay table; the loader called
                        // below fills them with sprites.
                        currentFighter.animations = buildUpAnimationMatrix(18, animFrames);
                        // Because i == 1 comes after the player's pass, the player's matrix is
                        // already complete, including slot 17. Assigning the reference makes both
                        // fighters use the same array object, so a change to one side's frames
                        // shows on the other. The matrix just built for the opponent is dropped
                        // without being used.
                        if (i == 1 && whichFighters[0] == whichFighters[1]) {
                            // Same gladiator on both sides: the opponent shares the player's frames
                            Gladiator2D.fightScreen.arena.getOpponent().animations = Gladiator2D.fightScreen.arena.getPlayer().animations;
                            Gladiator2D.fightScreen.arena.getOpponent().trident_net = Gladiator2D.fightScreen.arena.getPlayer().trident_net;
                            Gladiator2D.fightScreen.arena.getOpponent().knife = Gladiator2D.fightScreen.arena.getPlayer().knife;
                        } else {
                            // Each loader fills this fighter's slots by file or by reusing frames
                            // already loaded, so the whole set is read from resources only once
                            // per side.
                            switch (whichFighters[i]) {
                                case 0:
                                    loadMaceSpecificAnim(currentFighter);
                                    break;
                                case 1:
                                    loadAmazonSpecificAnim(currentFighter);
                                    break;
                                case 2:
                                    loadJubaSpecificAnim(currentFighter);
                                    break;
                                case 3:
                                    loadBullSpecificAnim(currentFighter);
                                    break;
                                case 4:
                                    loadTridentSpecificAnim(currentFighter);
                                    break;
                                case 5:
                                    loadHagenSpecificAnim(currentFighter);
                                    break;
                                case 6:
                                    loadTigerSpecificAnim(currentFighter);
                                    break;
                                case 7:
                                    loadMaximusSpecificAnim(currentFighter);
                                    break;
                                case 8:
                                    loadCommodusSpecificAnim(currentFighter);
                                    break;
                            }
                            // Slot 17 reuses the first frame of slot 7 for every fighter; this
                            // must run after the loader, or it would copy null.
                            currentFighter.animations[17][0] = currentFighter.animations[7][0];
                        }
                    }
                } catch (Exception e) {
                    // Any failure (missing image, too-short slot, null delay table) is stored as
                    // text and ends the thread without initFight or EVENT_FIGHT_LOADED.
                    debugInfo2 = e.toString();
                    return;
                }
                // Fight and fight-menu set-up happen only after both fighters have complete
                // animation matrices.
                Gladiator2D.fightScreen.arena.initFight();
                Gladiator2D.fightScreen.arena.initMenu();

                Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_FIGHT_LOADED, null);
                break;
            // Loads the splash and intro images plus the menu border and background, then
            // initialises the intro. Gladiator2D.intro must already exist. Any exception is
            // swallowed, and the branch still reaches break without sending EVENT_SHOW_INTRO.
            case LOAD_INTRO:
                try {
                    IntroScreen.splash = new Image[3];
                    IntroScreen.splash[0] = Image.createImage("/logo_fishlabs.png");
                    IntroScreen.splash[1] = Image.createImage("/logo_dreamworks.png");
                    IntroScreen.splash[2] = Image.createImage("/logo_universal.png");
                    IntroScreen.intro1 = Image.createImage("/intro_1.png");
                    IntroScreen.intro2 = Image.createImage("/intro_2.png");
                    // These two menu images are loaded here unconditionally, which is why
                    // LOAD_MENU_RES checks them for null before reloading.
                    MainMenu.menu_border = Image.createImage("/menu_border.png");
                    MainMenu.menu_bg = Image.createImage("/menu_bgr.png");
                    Gladiator2D.intro.onInitialize();
                    Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_SHOW_INTRO, null);
                } catch (Exception e) {
                }
                break;
            case CHANGE_LANGUAGE:
                Gladiator2D.TEXT.setLanguage(DataStore.language);
                // The caller must pass the MainMenu as loadData; this branch has no catch, so a
                // wrong type or a null ends the thread with an uncaught exception.
                MainMenu mainScr = (MainMenu) loadData;
                // The header text is reset before the menu is rebuilt, so both use the language
                // just selected.
                mainScr.animHeader.setText(Gladiator2D.TEXT.getText(19));
                mainScr.buildUpMenu();
                // After the rebuild, the cursor is put back on the language menu at the entry
                // matching DataStore.language.
                mainScr.menu.setCurrentMenu(MainMenu.MENU_LANGUAGE, DataStore.language);
                // The new language is persisted before the completion event is sent.
                DataStore.save();
                Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LANGUAGE_CHANGED, null);
                break;
        }
    }

    /**
     * Allocates only the outer array and one inner array per slot, each with the length of
     * animFrames[j]. Every element stays null until a loader assigns it. animFrames must have at
     * least animCount rows: with 18 slots, a 17-row table throws ArrayIndexOutOfBoundsException.
     */
    private static Sprite[][] buildUpAnimationMatrix(int animCount, int[][] animFrames) {
        Sprite[][] output = new Sprite[animCount][];
        for (int j = 0; j < animCount; ++j) {
            output[j] = new Sprite[animFrames[j].length];
        }
        return output;
    }

    /**
     * Builds a resource path from a folder prefix for the fighter, a name for the animation, and a
     * one-based frame number. For example, getPngPath(4, 9, 2) gives
     * "/trident/tri_attack_spec_3.png".
     */
    private static String getPngPath(int fighterId, int animation, int seqNum) {
        String output = null;
        switch (fighterId) {
            case 0:
                output = "/mace/mac_";
                break;
            case 1:
                output = "/amazon/ama_";
                break;
            case 2:
                output = "/juba/jub_";
                break;
            case 3:
                output = "/bul/bul_";
                break;
            case 4:
                output = "/trident/tri_";
                break;
            case 5:
                output = "/hagen/hag_";
                break;
            case 6:
                output = "/tiger/tig_";
                break;
            case 7:
                output = "/maximus/max_";
                break;
            case 8:
                output = "/commodus/com_";
                break;
        }
        // Slots 14, 16 and 17 have no name here, so only "_" and the number are appended, as in
        // "/mace/mac__1.png"; the loaders fill those slots by reusing other frames instead.
        switch (animation) {
            case 0:
                output += "idle";
                break;
            case 1:
                output += "forward";
                break;
            case 2:
                output += "backward";
                break;
            case 3:
                output += "cheer";
                break;
            case 4:
                output += "attack_stun";
                break;
            case 5:
                output += "attacks";
                break;
            case 6:
                output += "attack_heavy";
                break;
            case 7:
                output += "block";
                break;
            case 8:
                output += "attack_fierce";
                break;
            case 9:
                output += "attack_spec";
                break;
            case 10:
            // Slots 10 and 11 share the "combo" files, and slots 12 and 15 share "critical"; which
            // frame is which comes from seqNum.
            case 11:
                output += "combo";
                break;
            case 12:
            case 15:
                output += "critical";
                break;
            case 13:
                output += "death";
                break;
        }
        // seqNum is zero-based, but file numbers start at 1, so seqNum 0 becomes "_1".
        output += "_" + (seqNum + 1);
        output += ".png";
        return output;
    }

    /**
     * Fills every frame of one slot in order, frame j from file j + 1. So there must be exactly as
     * many files as the delay table gives frames: a slot of length 4 reads files _1 to _4, and a
     * missing file throws to run()'s catch.
     */
    private static void loadAnimSeq(Fighter currentFighter, int animId) throws Exception {
        for (int j = 0; j < currentFighter.animations[animId].length; ++j) {
            currentFighter.animations[animId][j] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, animId, j)));
        }
    }

    /**
     * Fills all 18 slots except 17 (done by run()) for this fighter. Several slots are built by
     * reusing frames already loaded, so every line that copies a frame must come after the line
     * that loads it. Fixed indices such as [6][9] need the delay table to give those slots at
     * least that many frames.
     */
    private static void loadHagenSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        currentFighter.animations[13][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 0)));
        currentFighter.animations[13][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 1)));
        // Frames 2 and 3 of slot 13 repeat frames 0 and 1, so the sequence plays the first two
        // images twice from only four files.
        currentFighter.animations[13][2] = currentFighter.animations[13][0];
        currentFighter.animations[13][3] = currentFighter.animations[13][1];
        currentFighter.animations[13][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 2)));
        currentFighter.animations[13][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 3)));
        loadAnimSeq(currentFighter, 7);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        currentFighter.animations[9][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 0)));
        currentFighter.animations[9][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 1)));
        currentFighter.animations[9][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 2)));
        currentFighter.animations[9][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 3)));
        // Files are loaded out of order: frame 4 comes from attack_spec_6 and frame 5 from
        // attack_spec_5.
        currentFighter.animations[9][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 5)));
        currentFighter.animations[9][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 4)));
        loadAnimSeq(currentFighter, 5);
        loadAnimSeq(currentFighter, 4);
        loadAnimSeq(currentFighter, 8);
        // Slot 6 has ten frames from four files. Frames 3 to 8 alternate between frames 1 and 2,
        // and frame 9 is heavy file 4.
        currentFighter.animations[6][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 0)));
        currentFighter.animations[6][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 1)));
        currentFighter.animations[6][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 2)));
        currentFighter.animations[6][3] = currentFighter.animations[6][1];
        currentFighter.animations[6][4] = currentFighter.animations[6][2];
        currentFighter.animations[6][5] = currentFighter.animations[6][1];
        currentFighter.animations[6][6] = currentFighter.animations[6][2];
        currentFighter.animations[6][7] = currentFighter.animations[6][1];
        currentFighter.animations[6][8] = currentFighter.animations[6][2];
        currentFighter.animations[6][9] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 3)));
        // Slots 12 and 15 reuse death frame 1 instead of loading critical files. This line depends
        // on the explicit load of [13][1] above.
        currentFighter.animations[12][0] = currentFighter.animations[13][1];
        currentFighter.animations[15][0] = currentFighter.animations[13][1];
        // Slot 14 has no files of its own (getPngPath has no name for 14), so it is built from
        // forward frames 0 and 1, idle frame 0, then forward again.
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[1][0];
        currentFighter.animations[14][4] = currentFighter.animations[1][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
        // Only frame 0 of slot 10 comes from a combo file; frame 1 reuses attacks frame 1, which
        // must already be loaded by loadAnimSeq(…, 5).
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 0)));
        currentFighter.animations[10][1] = currentFighter.animations[5][1];
        // Slot 11 is built only from attacks and attack_fierce frames loaded earlier.
        currentFighter.animations[11][0] = currentFighter.animations[5][0];
        currentFighter.animations[11][1] = currentFighter.animations[8][3];
        currentFighter.animations[11][2] = currentFighter.animations[8][2];
        currentFighter.animations[11][3] = currentFighter.animations[8][3];
    }

    /**
     * Fills this fighter's slots with the same death, cheer and slot-14/16 layout as
     * loadHagenSpecificAnim, but with its own stun, fierce and combo layouts. Any reused frame
     * must already be loaded when it is copied.
     */
    private static void loadJubaSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        currentFighter.animations[13][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 0)));
        currentFighter.animations[13][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 1)));
        currentFighter.animations[13][2] = currentFighter.animations[13][0];
        currentFighter.animations[13][3] = currentFighter.animations[13][1];
        currentFighter.animations[13][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 2)));
        currentFighter.animations[13][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 3)));
        loadAnimSeq(currentFighter, 7);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        loadAnimSeq(currentFighter, 9);
        loadAnimSeq(currentFighter, 5);
        // Stun frames 0-1 reuse forward frames and frames 4-5 reuse backward frames, so only two
        // stun files are read, for frames 2 and 3.
        currentFighter.animations[4][0] = currentFighter.animations[1][0];
        currentFighter.animations[4][1] = currentFighter.animations[1][1];
        currentFighter.animations[4][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 0)));
        currentFighter.animations[4][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 1)));
        currentFighter.animations[4][4] = currentFighter.animations[2][0];
        currentFighter.animations[4][5] = currentFighter.animations[2][1];
        loadAnimSeq(currentFighter, 6);
        // Fierce frame 0 reuses heavy frame 0, frames 1-4 are fierce files 1-4, and frames 5-6
        // reuse forward frames, so slot 8 needs at least seven frames.
        currentFighter.animations[8][0] = currentFighter.animations[6][0];
        currentFighter.animations[8][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 0)));
        currentFighter.animations[8][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 1)));
        currentFighter.animations[8][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 2)));
        currentFighter.animations[8][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 3)));
        currentFighter.animations[8][5] = currentFighter.animations[1][0];
        currentFighter.animations[8][6] = currentFighter.animations[1][1];
        currentFighter.animations[12][0] = currentFighter.animations[13][1];
        currentFighter.animations[15][0] = currentFighter.animations[13][1];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[1][0];
        currentFighter.animations[14][4] = currentFighter.animations[1][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 0)));
        currentFighter.animations[10][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 1)));
        // Slot 11 reuses special-attack frames 7 and 8, so slot 9 must hold at least nine frames,
        // and all of them are filled by loadAnimSeq(…, 9) above.
        currentFighter.animations[11][0] = currentFighter.animations[9][7];
        currentFighter.animations[11][1] = currentFighter.animations[9][8];
    }

    /**
     * Loads most slots whole with loadAnimSeq and builds the rest by hand. Slots 12 and 15 reuse a
     * death frame, and slot 14 reuses forward and idle frames, so those loads must come first.
     */
    private static void loadMaceSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        loadAnimSeq(currentFighter, 13);
        loadAnimSeq(currentFighter, 7);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        loadAnimSeq(currentFighter, 9);
        loadAnimSeq(currentFighter, 5);
        loadAnimSeq(currentFighter, 4);
        loadAnimSeq(currentFighter, 8);
        // Heavy slot 6 has eleven frames from four files: frames 4-10 repeat frames 0-3 in order,
        // ending on frame 2.
        currentFighter.animations[6][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 0)));
        currentFighter.animations[6][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 1)));
        currentFighter.animations[6][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 2)));
        currentFighter.animations[6][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 3)));
        currentFighter.animations[6][4] = currentFighter.animations[6][0];
        currentFighter.animations[6][5] = currentFighter.animations[6][1];
        currentFighter.animations[6][6] = currentFighter.animations[6][2];
        currentFighter.animations[6][7] = currentFighter.animations[6][3];
        currentFighter.animations[6][8] = currentFighter.animations[6][0];
        currentFighter.animations[6][9] = currentFighter.animations[6][1];
        currentFighter.animations[6][10] = currentFighter.animations[6][2];
        // Both critical slots use death frame 2 from the loadAnimSeq(…, 13) call, so slot 13 must
        // hold at least three frames.
        currentFighter.animations[12][0] = currentFighter.animations[13][2];
        currentFighter.animations[15][0] = currentFighter.animations[13][2];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[1][0];
        currentFighter.animations[14][4] = currentFighter.animations[1][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 0)));
        currentFighter.animations[10][1] = currentFighter.animations[5][1];
        // Combo slot 11 starts with idle frame 0 and then loads combo files _2 and _3; file _1 is
        // not read for slot 11.
        currentFighter.animations[11][0] = currentFighter.animations[0][0];
        currentFighter.animations[11][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 1)));
        currentFighter.animations[11][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 2)));
    }

    /**
     * Unlike the other loaders, this one loads no backward files. It loads the critical and combo
     * frames from their own files and reuses loaded frames elsewhere.
     */
    private static void loadTigerSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        // Backward slot 2 is forward's two frames in reverse order, so no backward files are read.
        currentFighter.animations[2][0] = currentFighter.animations[1][1];
        currentFighter.animations[2][1] = currentFighter.animations[1][0];
        loadAnimSeq(currentFighter, 13);
        loadAnimSeq(currentFighter, 7);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        loadAnimSeq(currentFighter, 9);
        currentFighter.animations[5][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 5, 0)));
        currentFighter.animations[5][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 5, 1)));
        currentFighter.animations[5][2] = currentFighter.animations[5][0];
        currentFighter.animations[4][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 0)));
        currentFighter.animations[4][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 1)));
        currentFighter.animations[4][2] = currentFighter.animations[4][0];
        loadAnimSeq(currentFighter, 8);
        loadAnimSeq(currentFighter, 6);
        // One critical file serves slot 12, and slot 15 points at the same sprite.
        currentFighter.animations[12][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 12, 0)));
        currentFighter.animations[15][0] = currentFighter.animations[12][0];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[1][0];
        currentFighter.animations[14][4] = currentFighter.animations[1][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
        // Combo frame 10[0] comes from an attacks file (attacks_3), and combo slot 11 starts with
        // combo_2, so the combo files are spread over both slots. 11[1] reuses 10[0].
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 5, 2)));
        currentFighter.animations[10][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 0)));
        currentFighter.animations[11][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 1)));
        currentFighter.animations[11][1] = currentFighter.animations[10][0];
        currentFighter.animations[11][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 2)));

    }

    /**
     * Besides the animation slots, this loader creates the two net sprites on the fighter, which
     * run() copies to the opponent when both sides pick the same id.
     */
    private static void loadTridentSpecificAnim(Fighter currentFighter) throws Exception {
        // The net sprites come from fixed paths rather than getPngPath, because getPngPath has no
        // name for them.
        currentFighter.trident_net = new Sprite[2];
        currentFighter.trident_net[0] = new Sprite(Image.createImage("/trident/tri_net_1.png"));
        currentFighter.trident_net[1] = new Sprite(Image.createImage("/trident/tri_net_2.png"));
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        loadAnimSeq(currentFighter, 13);
        loadAnimSeq(currentFighter, 7);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        currentFighter.animations[9][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 0)));
        currentFighter.animations[9][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 1)));
        currentFighter.animations[9][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 2)));
        currentFighter.animations[9][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 3)));
        currentFighter.animations[9][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 4)));
        currentFighter.animations[9][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 5)));
        // Special slot 9 has seven frames from six files; frame 6 repeats frame 4.
        currentFighter.animations[9][6] = currentFighter.animations[9][4];
        currentFighter.animations[5][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 5, 0)));
        currentFighter.animations[5][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 5, 1)));
        currentFighter.animations[5][2] = currentFighter.animations[5][0];
        currentFighter.animations[4][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 0)));
        currentFighter.animations[4][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 1)));
        currentFighter.animations[4][2] = currentFighter.animations[4][0];
        // Fierce frames 0-1 reuse forward frames, 2-5 are fierce files 1-4, and 6-7 step back
        // through frames 2 and 1, so slot 8 must hold eight frames.
        currentFighter.animations[8][0] = currentFighter.animations[1][0];
        currentFighter.animations[8][1] = currentFighter.animations[1][1];
        currentFighter.animations[8][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 0)));
        currentFighter.animations[8][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 1)));
        currentFighter.animations[8][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 2)));
        currentFighter.animations[8][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 3)));
        currentFighter.animations[8][6] = currentFighter.animations[8][2];
        currentFighter.animations[8][7] = currentFighter.animations[8][1];
        // Heavy frame 0 is forward frame 0, and heavy files 1-3 fill frames 1-3.
        currentFighter.animations[6][0] = currentFighter.animations[1][0];
        currentFighter.animations[6][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 0)));
        currentFighter.animations[6][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 1)));
        currentFighter.animations[6][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 2)));
        currentFighter.animations[12][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 12, 0)));
        currentFighter.animations[15][0] = currentFighter.animations[12][0];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[1][0];
        currentFighter.animations[14][4] = currentFighter.animations[1][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
        // Combo slot 10 is a single reused stun frame, so no combo file is read for it; slot 11
        // loads combo files _1 and _2.
        currentFighter.animations[10][0] = currentFighter.animations[4][1];
        currentFighter.animations[11][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 0)));
        currentFighter.animations[11][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 1)));
    }

    /**
     * Mostly whole-slot loads plus hand-built heavy, special and combo slots. Several frames reuse
     * attacks frame 1, so loadAnimSeq(…, 5) must run before them.
     */
    private static void loadCommodusSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        loadAnimSeq(currentFighter, 13);
        loadAnimSeq(currentFighter, 7);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        loadAnimSeq(currentFighter, 5);
        loadAnimSeq(currentFighter, 4);
        loadAnimSeq(currentFighter, 8);
        currentFighter.animations[6][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 0)));
        currentFighter.animations[6][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 1)));
        // Heavy frame 2 is attacks frame 1 placed between heavy files 2 and 3.
        currentFighter.animations[6][2] = currentFighter.animations[5][1];
        currentFighter.animations[6][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 2)));
        currentFighter.animations[6][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 6, 3)));
        currentFighter.animations[9][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 0)));
        currentFighter.animations[9][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 1)));
        currentFighter.animations[9][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 2)));
        // Special frames 3 and 4 repeat special frame 1 and heavy frame 1; only three special
        // files are read.
        currentFighter.animations[9][3] = currentFighter.animations[9][1];
        currentFighter.animations[9][4] = currentFighter.animations[6][1];
        currentFighter.animations[12][0] = currentFighter.animations[13][2];
        currentFighter.animations[15][0] = currentFighter.animations[13][2];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[1][0];
        currentFighter.animations[14][4] = currentFighter.animations[1][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 10, 0)));
        currentFighter.animations[10][1] = currentFighter.animations[5][1];
        currentFighter.animations[11][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 1)));
        currentFighter.animations[11][1] = currentFighter.animations[5][1];
    }

    /**
     * This loader fills the cheer slot whole and gives slot 14 four frames instead of five, and it
     * never sets 16[1]. The delay table decides how many frames each of these slots has.
     */
    private static void loadBullSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        loadAnimSeq(currentFighter, 5);
        loadAnimSeq(currentFighter, 4);
        loadAnimSeq(currentFighter, 6);
        loadAnimSeq(currentFighter, 7);
        loadAnimSeq(currentFighter, 3);
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 8);
        // Death slot 13 has five frames from four files; frame 2 repeats frame 0.
        currentFighter.animations[13][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 0)));
        currentFighter.animations[13][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 1)));
        currentFighter.animations[13][2] = currentFighter.animations[13][0];
        currentFighter.animations[13][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 2)));
        currentFighter.animations[13][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 13, 3)));
        currentFighter.animations[12][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 12, 0)));
        currentFighter.animations[15][0] = currentFighter.animations[12][0];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        // Slot 14's last frame is backward frame 0.
        currentFighter.animations[14][3] = currentFighter.animations[2][0];
        currentFighter.animations[9][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 0)));
        currentFighter.animations[9][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 1)));
        // Special slot 9 mixes files in the order 1, 2, 4, 5, 3, 6 with attacks frame 1 at
        // positions 2 and 7; the last frame repeats frame 6, so the slot needs nine frames.
        currentFighter.animations[9][2] = currentFighter.animations[5][1];
        currentFighter.animations[9][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 3)));
        currentFighter.animations[9][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 4)));
        currentFighter.animations[9][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 2)));
        currentFighter.animations[9][6] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 5)));
        currentFighter.animations[9][7] = currentFighter.animations[5][1];
        currentFighter.animations[9][8] = currentFighter.animations[9][6];
        // Combo slot 11 takes combo files in the order 2, 1, 2, 3, and then special frame 4.
        currentFighter.animations[11][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 1)));
        currentFighter.animations[11][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 0)));
        currentFighter.animations[11][2] = currentFighter.animations[11][0];
        currentFighter.animations[11][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 2)));
        currentFighter.animations[11][4] = currentFighter.animations[9][4];
        // Combo slot 10 starts with combo file _4, which is loaded only here, followed by attacks
        // frame 1.
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 3)));
        currentFighter.animations[10][1] = currentFighter.animations[5][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
    }

    /**
     * Loads most slots whole, then builds critical, slot-14, stun and combo frames from what is
     * already loaded. The knife sprite is loaded first, on the Fighter class rather than on this
     * fighter.
     */
    private static void loadAmazonSpecificAnim(Fighter currentFighter) throws Exception {
        // Written through the class name, knife is a static field of Fighter, so one sprite is
        // shared by every Fighter.
        Fighter.knife = new Sprite(Image.createImage("/amazon/knife.png"));
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        loadAnimSeq(currentFighter, 5);
        loadAnimSeq(currentFighter, 6);
        loadAnimSeq(currentFighter, 7);
        loadAnimSeq(currentFighter, 3);
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 9);
        loadAnimSeq(currentFighter, 8);
        loadAnimSeq(currentFighter, 13);
        // Critical slot 12 is death frame 2, and slot 15 points at the same sprite, so death must
        // be loaded first.
        currentFighter.animations[12][0] = currentFighter.animations[13][2];
        currentFighter.animations[15][0] = currentFighter.animations[12][0];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[2][0];
        currentFighter.animations[14][4] = currentFighter.animations[2][1];
        currentFighter.animations[4][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 0)));
        currentFighter.animations[4][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 4, 1)));
        currentFighter.animations[4][2] = currentFighter.animations[4][0];
        // Combo slot 10 starts with combo file _1; combo slot 11 starts with combo file _2; both
        // end on attacks frame 1.
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 0)));
        currentFighter.animations[10][1] = currentFighter.animations[5][1];
        currentFighter.animations[11][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 11, 1)));
        currentFighter.animations[11][1] = currentFighter.animations[5][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
    }

    /**
     * Builds fierce, combo and special slots mostly from special-attack files. Special slot 9 is
     * assembled last from frames already placed in slots 8, 10 and 11, so its lines must stay
     * after those slots are filled.
     */
    private static void loadMaximusSpecificAnim(Fighter currentFighter) throws Exception {
        loadAnimSeq(currentFighter, 13);
        loadAnimSeq(currentFighter, 5);
        loadAnimSeq(currentFighter, 4);
        loadAnimSeq(currentFighter, 6);
        loadAnimSeq(currentFighter, 7);
        loadAnimSeq(currentFighter, 0);
        loadAnimSeq(currentFighter, 1);
        loadAnimSeq(currentFighter, 2);
        currentFighter.animations[3][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        currentFighter.animations[3][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 1)));
        currentFighter.animations[3][2] = currentFighter.animations[3][0];
        // Cheer frame 3 loads cheer file _1 again as its own Sprite instead of reusing frame 0.
        currentFighter.animations[3][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 3, 0)));
        // Fierce slot 8 is built from special files 1, 1, 2, 3 and fierce file 1; frame 1 shares
        // frame 0's sprite.
        currentFighter.animations[8][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 0)));
        currentFighter.animations[8][1] = currentFighter.animations[8][0];
        currentFighter.animations[8][2] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 1)));
        currentFighter.animations[8][3] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 2)));
        currentFighter.animations[8][4] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 8, 0)));
        // Combo frames come from special files 4, 6 and 7, and combo 11[2] repeats 11[0].
        currentFighter.animations[10][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 3)));
        currentFighter.animations[10][1] = currentFighter.animations[5][1];
        currentFighter.animations[11][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 5)));
        currentFighter.animations[11][1] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 6)));
        currentFighter.animations[11][2] = currentFighter.animations[11][0];
        currentFighter.animations[12][0] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 12, 0)));
        currentFighter.animations[15][0] = currentFighter.animations[12][0];
        // Special slot 9 has nine frames. Only frame 5 (special file 5) is loaded here; the rest
        // point at sprites already in slots 8, 10 and 11, and the last frame repeats frame 6.
        currentFighter.animations[9][0] = currentFighter.animations[8][0];
        currentFighter.animations[9][1] = currentFighter.animations[8][0];
        currentFighter.animations[9][2] = currentFighter.animations[8][2];
        currentFighter.animations[9][3] = currentFighter.animations[8][3];
        currentFighter.animations[9][4] = currentFighter.animations[10][0];
        currentFighter.animations[9][5] = new Sprite(Image.createImage(getPngPath(currentFighter.fighterId, 9, 4)));
        currentFighter.animations[9][6] = currentFighter.animations[11][0];
        currentFighter.animations[9][7] = currentFighter.animations[11][1];
        currentFighter.animations[9][8] = currentFighter.animations[9][6];
        currentFighter.animations[14][0] = currentFighter.animations[1][0];
        currentFighter.animations[14][1] = currentFighter.animations[1][1];
        currentFighter.animations[14][2] = currentFighter.animations[0][0];
        currentFighter.animations[14][3] = currentFighter.animations[2][0];
        currentFighter.animations[14][4] = currentFighter.animations[2][1];
        currentFighter.animations[16][0] = currentFighter.animations[3][0];
        currentFighter.animations[16][1] = currentFighter.animations[3][1];
    }

    /**
     * Returns the in-game name image for fighter ids 0-8 and the maximus image for any other id.
     * On a load failure it logs to stderr and returns null, which becomes the fighter's charName.
     */
    private static Image getCharacterName(int id) {
        try {
            switch (id) {
                case 0:
                    return Image.createImage("/ingame_mac.png");
                case 1:
                    return Image.createImage("/ingame_ama.png");
                case 2:
                    return Image.createImage("/ingame_jub.png");
                case 3:
                    return Image.createImage("/ingame_bull.png");
                case 4:
                    return Image.createImage("/ingame_trid.png");
                case 5:
                    return Image.createImage("/ingame_hag.png");
                case 6:
                    return Image.createImage("/ingame_tig.png");
                case 7:
                    return Image.createImage("/ingame_max.png");
                case 8:
                    return Image.createImage("/ingame_com.png");
                default:
                    return Image.createImage("/ingame_max.png");
            }
        } catch (Exception e) {
            System.err.println("Failed to load charactername.");
            return null;
        }
    }

    /**
     * Returns the menu icon for fighter ids 0-8, with the maximus icon as fallback for any other
     * id. A failed load prints to stderr and yields null in that icon slot.
     */
    private static final Image getCharacterIcon(int id) {
        try {
            switch (id) {
                case 0:
                    return Image.createImage("/icon_mace.png");
                case 1:
                    return Image.createImage("/icon_amazon.png");
                case 2:
                    return Image.createImage("/icon_juba.png");
                case 3:
                    return Image.createImage("/icon_bovinus.png");
                case 4:
                    return Image.createImage("/icon_trident.png");
                case 5:
                    return Image.createImage("/icon_hagen.png");
                case 6:
                    return Image.createImage("/icon_tiger.png");
                case 7:
                    return Image.createImage("/icon_maximus.png");
                case 8:
                    return Image.createImage("/icon_commodus.png");
                default:
                    return Image.createImage("/icon_maximus.png");

            }
        } catch (Exception e) {
            System.err.println("Failed to load charactericon.");
            return null;
        }
    }

    /**
     * The request is stored in fields and a new thread is started for each call. The fields hold
     * only the most recent request, so the fields must not change while a previous load is still
     * reading them.
     */
    public void loadResources(int type, Object data, Object data2) {
        loadType = type;
        loadData = data;
        loadData2 = data2;
        // Thread.start makes the three field values visible to the new thread when run() begins.
        new Thread(this).start();
    }

    /**
     * Moves to the next spinner frame when more than 150 ms have passed since the last change.
     * With five frames it wraps 4 → 0, so a full cycle takes at least 750 ms.
     */
    public void tick() {
        if (lastAnimated + 150 < System.currentTimeMillis()) {
            lastAnimated = System.currentTimeMillis();
            activeFrame++;
            if (activeFrame >= loadingAnim.length) {
                activeFrame = 0;
            }
        }
    }

    /**
     * Releases the spinner frames and asks for garbage collection; after this, tick and drawScreen
     * have no frames to use.
     */
    public void cleanUp() {
        loadingAnim = null;
        System.gc();
    }

    private void debug(String text) {
        debugInfo = text;
    }

    /**
     * Input is ignored while loading; both key hooks do nothing.
     */
    public void keyEvent(int keyCode, boolean pressed) {
    }

    public void softKeyEvent(int keyCode, boolean pressed) {
    }

    /**
     * Paints a fixed 240×300 area: a solid fill, the current spinner frame centred at (120, 150),
     * and a caption just below it.
     */
    public void drawScreen(Graphics g) {
        g.setClip(0, 0, 240, 300);
        g.setColor(921102);
        g.fillRect(0, 0, 240, 300);
        // Anchor 3 is HCENTER | VCENTER (1 | 2), so the frame's centre sits on (120, 150).
        g.drawImage(loadingAnim[activeFrame], 120, 150, 3);
        GladFont.setFont(0);
        GladFont.setGraphics(g);
        // Uses the literal "Loading..." when text 182 is missing, otherwise that text plus "...".
        // Either way the caption's y is the frame's bottom edge, and x is 120 minus half its
        // width; an 80-pixel caption starts at x = 80.
        if (Gladiator2D.TEXT.getText(182) == null) {
            GladFont.drawString("Loading...", 120 - (GladFont.getStringWidth("Loading...") / 2), (150 + (loadingAnim[activeFrame].getHeight() >> 1)));
        } else {
            GladFont.drawString(Gladiator2D.TEXT.getText(182) + "...", 120
                    - (GladFont.getStringWidth(Gladiator2D.TEXT.getText(182) + "...") / 2), (150 + (loadingAnim[activeFrame].getHeight() >> 1)));
        }
    }
}
