/*
 * Runs the screen shown before a match as a state machine. setState moves through seven states:
 * mode settings (0), picking two of nine flags (1), choosing a coin side (2), the coin flight (3),
 * the timed result (4), the won or lost heads/tails screens (5, 6) and the hand-off to the game
 * (7). handleKey changes state on key codes, tick moves the timed states forward, and paint draws
 * whatever the current state holds. Picks, guess, difficulty and speed stay in fields between
 * states, so going back reopens earlier choices. State 7 copies them into app.menu and
 * app.settings before exitTo shows another screen.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

    /**
     * setState sets this to -1 on entry and stores the new value only after its switch has
     * prepared the fields.
     */
    private int state;

	// Messages
	private String message = " ";
	/**
	 * Drawn at y 172 on every paint under the header message; states reset both to a single space
	 * to clear them.
	 */
	private String subtitle = " ";

	// Coin sprite
	private DigitSprites coin;

	// Frame the spinning coin stops at
	private int limit;

	// Current coin frame
	private int frame;

	// Time when animation started
	private long startMillis;
	/**
	 * Time base passed to coin.paint while the coin flies; paint moves it forward one
	 * coin.duration at a time.
	 */
	private long lastMillis;

	// Time when result shown
	private long resultMillis;

	// Animation time
	private int flightTime;

	// Cursor position
	private int cursor;

	// Heads&Tails images
	private Image headsImage;
	/**
	 * Both images are loaded once in the constructor and dropped by exitTo; states 5 and 6 draw
	 * headsImage when cursor is 0 and tailsImage otherwise.
	 */
	private Image tailsImage;

	// Flags sprites
	private DigitSprites[] sprites = null;

	// Time when the flag choice was opened
	private long now = 0;

	// Chosen flags
	private int firstPick = -1;
	/**
	 * Each holds a label index from 0 to 8, or -1 when unset; the cursor skips firstPick, and
	 * state 7 assigns them to the player's and opponent's sides.
	 */
	private int secondPick = -1;

	// What is chosen side
	private int guess = 0;

	// Whether the guess was right
	private boolean guessHeads = false;

	// Target coin animation frame
	private int targetFrame = 0;

	/**
	 * Side handed to app.menu.setTossResult in state 7: either the player's toggle in state 5 or a
	 * random value set in state 6.
	 */
	private int savedChoice = 0;
	/**
	 * Index into the three difficulty texts and into settings[4]; handleKey wraps it within 0..2.
	 */
	private int difficulty = 0;
	/**
	 * Index into Constants.speeds and into settings[3]; it wraps within 0..2 like difficulty.
	 */
	private int speedSetting = 0;

	// Lines for the menu items
	private Vector[] rowLines;

	// Flags names
	private String[] labels;

	// Show coin or not
	private boolean showCoin = true; 

	Font font;

	/**
	 * Loads the side images, takes the nine flag names from Messages.texts 68 to 76 and the saved
	 * speed and difficulty from app.settings, then builds rowLines before entering state 0, whose
	 * paint reads it.
	 */
	public GameScreen(App app) {

		super(app);

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		this.headsImage = DigitSprites.loadImage("bt");
		this.tailsImage = DigitSprites.loadImage("bl");

		this.startMillis = 0;

		this.cursor = 0;

		// Labels
		this.labels = new String[] {
			Messages.texts[68], Messages.texts[69],
			Messages.texts[70], Messages.texts[71], Messages.texts[72], Messages.texts[73],
			Messages.texts[74], Messages.texts[75], Messages.texts[76]
		};

		this.difficulty = this.app.settings[4];
		this.speedSetting = this.app.settings[3];

		this.buildMenuText();
		this.setState(0);
	}


	public final void setState(int state2) {

		// cursor is cleared first, so each state starts on item 0 unless its case sets it.
		this.cursor = 0;
		this.state = -1;

        switch(state2) {
			// Mode choice
			case 0:
		        app.canvas.setHints(Messages.texts[29], Messages.texts[27]);
		        break;

			// Flag choice
			case 1:
				this.coin = null;
				this.message = " ";
				this.subtitle = " ";

				this.now = System.currentTimeMillis();
				this.sprites = new DigitSprites[2];

				// Flag selector position
				this.cursor = 0;

				// View already chosen flags, and don't forget to skip same flag
				if(this.secondPick >= 0) {
					// Returning from the coin choice: the first flag's sprite is rebuilt from
					// firstPick, and the cursor is left on secondPick so refreshSprites below
					// rebuilds the second sprite.
					this.cursor = this.firstPick;
					this.createSprite(0);
					this.cursor = this.secondPick;

				} else if(this.firstPick >= 0) {
					// Only the first flag had been picked: the choice restarts with the cursor on
					// it and both picks cleared.
					this.cursor = this.firstPick;
					this.firstPick = -1;
					this.secondPick = -1;
				}

				this.refreshSprites();
		        app.canvas.setHints(Messages.texts[29], Messages.texts[27]);
		        break;

			// Coin flipping
			case 2:
				this.sprites = null;
				this.limit = 0;
				this.frame = 0;
				this.cursor = 0;

				this.createCoin();

				this.message = Messages.texts[49];
				this.subtitle = Messages.texts[51];

		        app.canvas.setHints(Messages.texts[29], Messages.texts[27]);
		        break;

			// Coin flying
			case 3:
				// guessHeads records whether the random side matched the guess, not which side
				// came up.
				this.guessHeads = (Constants.random(0, 2) == this.guess);

				this.startMillis = System.currentTimeMillis();
				this.lastMillis  = this.startMillis;

				if(this.guessHeads) {
					// A right guess ends on frame 6 * guess, so a guess of 1 ends on frame 6 and a
					// guess of 0 on frame 0.
					this.targetFrame = 6 * this.guess;

					// 3 flips
					this.flightTime = 3 * this.coin.duration;
				} else {
					// A wrong guess ends on the other side's frame; with coin.duration 1200 it
					// flies 2 * 1200 + 600 = 3000 ms, against 3600 ms for a right guess.
					this.targetFrame = 6 * Math.abs(this.guess - 1);

					// 2.5 flips
					this.flightTime = 2 * this.coin.duration + this.coin.duration / 2;
				}

		        app.canvas.setHints(null, null);
				break;

		    // Coin result
		    case 4:
				// tick measures from this to leave the result up for 3000 ms.
				this.resultMillis = System.currentTimeMillis();

				if(this.guessHeads) {
				    this.message = Messages.texts[46];

				} else {
				    this.message = Messages.texts[47];
				}

		        app.canvas.setHints(null, null);
                break;

		    // Victory screen
		    case 5:
				// The flight state's paint turned showCoin off; the win screen shows the coin icon
				// again.
				this.showCoin = true;
				this.message = Messages.texts[85];

				app.canvas.setHints(Messages.texts[29], Messages.texts[27]);
                break;

		    // Lose screen
		    case 6:
				this.showCoin = false;
				this.message = Messages.texts[53];

		        // On a loss the side is drawn at random and stays fixed, since handleKey toggles
		        // cursor only in state 5.
		        this.savedChoice = this.cursor = Constants.random(0, 2);
		        app.canvas.setHints(Messages.texts[29], Messages.texts[27]);
                break;

			// Exit to menu and save settings
			case 7:
				app.canvas.setHints(null, null);
				// Builds the game and passes it the toss result, the sides, the flags and the
				// speed value; the player's flag goes to index 0 when isPlayerFirst, otherwise to
				// index 1.
				app.createGame();
				app.menu.setTossResult(this.savedChoice);

				app.menu.focusOffset = 0;

				app.menu.playerSide = app.menu.isPlayerFirst() ? 0 : 1;
				app.menu.opponentSide = app.menu.isPlayerFirst() ? 1 : 0;

				app.menu.choices[app.menu.playerSide] = this.firstPick;
				app.menu.choices[app.menu.opponentSide] = this.secondPick;
				app.menu.itemGap = Constants.speeds[this.speedSetting];

				app.menu.onKey(this.difficulty);

				// Writing the values back lets the next constructor start from the same speed and
				// difficulty.
				app.settings[4] = this.difficulty;
		 		app.settings[3] = this.speedSetting;

				// exitTo sets changed, so any later key on this screen is ignored.
				this.exitTo(3);
				break;

		}

		// Debug
		String msg = new StringBuffer().append("stateSeted:").append(state2).toString();

        this.state = state2;
    }


	/**
	 * Rebuilds the two rows of state 0. Row 0 is the speed text plus
	 * Constants.speeds[speedSetting], and row 1 is the difficulty text plus one of Messages.texts
	 * 16 to 18. The i + 3 mapping matches selected + 3 in handleKey. Each row is wrapped to 310
	 * pixels and may span several lines.
	 */
	public final void buildMenuText() {

		this.rowLines = new Vector[2];

		for(int i = 0; i < 2; i++) {
			String itemText = "";

			switch(i + 3) {
				case 3:
					itemText = new StringBuffer().append(Messages.texts[23]).append(" ").append(Constants.speeds[this.speedSetting]).toString();
					break;

				case 4:
					itemText = new StringBuffer().append(Messages.texts[24]).append(" ").toString();

					switch(this.difficulty) {

						case 0:
							itemText = new StringBuffer().append(itemText).append(Messages.texts[16]).toString();
							break;

						case 1:
							itemText = new StringBuffer().append(itemText).append(Messages.texts[17]).toString();
							break;

						case 2:
							itemText = new StringBuffer().append(itemText).append(Messages.texts[18]).toString();
							break;

						default:
							break;
					}
					break;

				default:
					break;
			}
			this.rowLines[i] = BaseScreen.wrapText(itemText, this.font, 310);
		}
    }


    // Render
    public final void paint(Graphics g) {

        // Background
        this.drawBackground(g, false);
		BaseScreen.drawTimedLogo(g, app.logo, null, app.logoFrames[app.logoFrames.length - 1], 0L);

		g.setFont(this.font);

        // Based on state
        switch(this.state) {

			// Mode choice
			case 0:

				// Render heading message
				int y = 82;
				// The title sits one font line plus 4 pixels below y 82, and menu lines follow
				// with the same 4-pixel gap; the row whose index equals selected is highlighted.
				int menuY = y + (this.font.getHeight() + 4);

				g.setFont(this.getTitleFont());
				BaseScreen.drawOutlinedText(g, Messages.texts[6], false, 160, menuY, 17, 0xF4BD46, 0x00);

				menuY += this.getTitleFont().getHeight() + 4;
				g.setFont(this.font);

				// Render menu
				for(int i = 0; i < this.rowLines.length; i++) {

					for(int j = 0; j < this.rowLines[i].size(); j++) {
						BaseScreen.drawOutlinedTextPlain(g, (String) this.rowLines[i].elementAt(j), (this.selected == i), 160, menuY, Graphics.HCENTER | Graphics.TOP);
						menuY += this.font.getHeight() + 4;
					}

				}
				break;

			// Flag chosing
			case 1:

				// Any exception while drawing the flags is caught and ignored, so the header and
				// subtitle below are still drawn.
				try {

		            BaseScreen.drawOutlinedTextPlain(g, Messages.texts[44], false, 100, 82, Graphics.LEFT | Graphics.TOP);

		            int mark;

		            // Before the first pick the top label follows the cursor; after it, the top
		            // label stays on firstPick while the cursor names the second flag.
		            if (firstPick == -1) {
						mark = this.cursor;
		            } else {
						mark = this.firstPick;
					}

					if(this.sprites[0] != null) {

						this.sprites[0].paint(g, now);

						int[] ycoord0 = this.sprites[0].getPosition();
			            BaseScreen.drawOutlinedTextPlain(g, labels[mark], false, ycoord0[0] + this.sprites[0].getWidth() + 20, ycoord0[1] - g.getFont().getHeight() / 2, Graphics.LEFT | Graphics.TOP);
					}

					if(this.firstPick != -1) {

						if(this.sprites[1] != null) {
				            BaseScreen.drawOutlinedTextPlain(g, Messages.texts[45], false, 100, 142, Graphics.LEFT | Graphics.TOP);
							this.sprites[1].paint(g, now);

							int[] ycoord1 = this.sprites[1].getPosition();
				            BaseScreen.drawOutlinedTextPlain(g, labels[this.cursor], false, ycoord1[0] + this.sprites[1].getWidth() + 20, ycoord1[1] - g.getFont().getHeight() / 2, Graphics.LEFT | Graphics.TOP);
						}
					}
				} catch(Exception exps) {
				}
	            break;

			// Coin flipping
			case 2:
				if(this.coin != null) {
					this.coin.paint(g, this.frame);
				}
	            break;

			// Coin flying
			case 3:
				g.setFont(Font.getFont(0, 0, 0));

				// The coin icon stays hidden from here until the win screen turns it back on.
				this.showCoin = false;

				// Within flightTime the coin spins on the time base; after it, the fixed
				// targetFrame shows until tick switches to state 4.
				if(this.flightTime >= System.currentTimeMillis() - this.startMillis) {

					this.subtitle = Messages.texts[50];

					if(this.coin.duration <= System.currentTimeMillis() - this.lastMillis) {
						// Once a full duration has passed, lastMillis moves ahead by one duration
						// and keeps any overshoot. For example, lastMillis 1000, duration 1200 and
						// now 2300 give 2300 - 100 = 2200.
						this.lastMillis = System.currentTimeMillis() - (System.currentTimeMillis() - this.lastMillis - this.coin.duration);
					}

					this.coin.paint(g, this.lastMillis);

				} else {
					this.coin.paint(g, this.targetFrame);
				}
	            break;

			// Coin result
			case 4:
				this.coin.paint(g, this.targetFrame);
	            break;

			// Won or lost
			case 5:
			case 6:
				// Here cursor is the shown side: 0 pairs headsImage with text 54, and anything
				// else pairs tailsImage with text 55.
				if(this.cursor == 0) {
					this.subtitle = Messages.texts[54];
				} else {
					this.subtitle = Messages.texts[55];
				}

		        if(this.cursor == 0) {
		            g.drawImage(this.headsImage, 160, 136, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(this.tailsImage, 160, 136, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;

			default:
				break;
        }

		// Render header message
		g.setFont(Font.getFont(0, 0, 0));
        BaseScreen.drawOutlinedTextPlain(g, this.message, false, 160, 82, Graphics.HCENTER | Graphics.TOP);

		// Render messages
        BaseScreen.drawOutlinedTextPlain(g, this.subtitle, false, 160, 172, Graphics.HCENTER | Graphics.TOP);

		// Render coin icon
		if(this.showCoin) {
            g.drawImage(app.coinIcon, 160, 228, Graphics.HCENTER | Graphics.VCENTER);
		}
    }


    // Keys
    public final void handleKey(int key) {

		// Once exitTo has set changed, keys are ignored.
		if(this.changed) {
			return;
		}

        switch(this.state) {

			// Mode choice
			case 0:

				switch(key) {
					// Update setting
					case 101:
						// selected + 3 maps row 0 to speed and row 1 to difficulty; key 101 steps
						// down and wraps from 0 to 2.
						switch(this.selected + 3) {

							// Speed
							case 3: {
								this.speedSetting--;

								if(this.speedSetting < 0) {
									this.speedSetting = 2;
								}
								break;
							}

							// Difficulty
							case 4: {
								this.difficulty--;

								if(this.difficulty < 0) {
									this.difficulty = 2;
								}
								break;
							}

						}
                        // Rows are rebuilt after each change so paint shows the new value.
                        this.buildMenuText();
						break;

					// Update setting
					case 102:
						switch(this.selected + 3) {

							// Speed
							case 3: {
								this.speedSetting++;

								if(this.speedSetting > 2) {
									this.speedSetting = 0;
								}
								break;
							}

							// Difficulty
							case 4: {
								this.difficulty++;

								if(this.difficulty > 2) {
									this.difficulty = 0;
								}
								break;
							}

						}
                        this.buildMenuText();
						break;

					// Select mode
					case 103:
					case 104:
						// With two rows, keys 103 and 104 both flip selected between 0 and 1.
						this.selected = Math.abs(this.selected - 1);
                        break;

					// Go to flag choice
					case 105:
					case 107:
					    this.setState(1);
                        break;

					// Leave the screen
					case 106:
                        this.exitTo(2);
                        break;

					default:
				}
            break;


			// Flags choice
			case 1:
				switch (key) {

					// Cursor left
					case 101:
						// Moving left skips firstPick. From cursor 4 with firstPick 3, the first
						// test steps to 3 and the decrement to 2. From 0 it wraps to 8, and if 8
						// is firstPick the last test lowers it to 7.
						if(this.firstPick == this.cursor - 1) {
							this.cursor--;
						}

						if((this.cursor) <= 0) {
							this.cursor = 8;
						} else {
							this.cursor--;
						}

						if(this.firstPick == this.cursor) {
							this.cursor--;
						}

						this.refreshSprites();
						break;

					// Cursor right
					case 102:
						// Moving right mirrors this: from 8 it wraps to 0, then moves to 1 if
						// firstPick is 0.
						if(this.firstPick == (this.cursor + 1)) {
							this.cursor++;
						}

						if((this.cursor) >= 8) {
							this.cursor = 0;
						} else {
							this.cursor++;
						}

						if(this.firstPick == this.cursor) {
							this.cursor++;
						}

						this.refreshSprites();
						break;

					// Flag choice
					case 105:
					case 107:
						// The first confirm stores firstPick and moves the cursor to 0, or to 1
						// when 0 was taken, so the cursor starts on a free flag; the second
						// confirm stores secondPick and opens the coin choice.
						if(this.firstPick == -1) {
							this.firstPick = this.cursor;

							if(this.firstPick != 0) {
								this.cursor = 0;
							} else {
								this.cursor = 1;
							}

							this.refreshSprites();

						} else {
							this.secondPick = this.cursor;
							this.setState(2);
						}
						break;

					// Previous menu
					case 106:

						// Back before any pick returns to mode choice; back after the first pick
						// undoes it and puts the cursor on that flag.
						if(this.firstPick == -1) {
							this.setState(0);
							break;
						}

						this.cursor = this.firstPick;
						this.firstPick = -1;
						this.secondPick = -1;
						this.refreshSprites();
						break;

					default:
				}
			    break;

			// Heads/Tails choice
			case 5:
			    switch (key) {
					case 101:
					case 102:
						// In state 5, left and right toggle the shown side and store it in
						// savedChoice; with no break, the state 6 keys below are also handled.
						if(this.cursor == 0) {
							this.cursor = 1;
						} else {
							this.cursor = 0;
						}
						this.savedChoice = this.cursor;
						break;

					default:
				}
				// fall through to the next screen keys

			case 6:
				// Next screen
				switch(key) {
					// Key 106 leaves for screen 2, while confirm goes to state 7, which starts the
					// game.
					case 106:
						this.exitTo(2);
                        break;

					case 105:
					case 107:
					    this.setState(7);
                        break;

                    default:
				}
                break;

			// Heads/Tails choice
			case 2:
			    switch (key) {
					case 101:
					case 102:
						// Toggling sets the frame that tick spins toward: half the frame count for
						// cursor 1 and frame 0 for cursor 0.
						if(this.cursor == 0) {
							this.cursor = 1;
							this.limit  = this.coin.getFrameCount() / 2;

							this.subtitle = Messages.texts[52];
						} else {
							this.cursor = 0;
							this.limit  = 0;

							this.subtitle = Messages.texts[51];
						}
						this.startMillis = System.currentTimeMillis();
						break;

					case 105:
					case 107:
						// The confirmed side becomes guess, which state 3 compares against a
						// random side.
						this.guess = this.cursor;
						this.setState(3 /* FLYING_COIN */);
						break;

					case 106:
						this.setState(1 /* PICKING_FLAG */);
                        break;

					default:
				}
                break;

			// Coin flying, not process keys
			case 3:
				break;

			// Coin result, not process keys
			case 4:
				break;

			default:
		}
    }

    // Tick
    public final void tick() {

        switch(this.state) {

			// Coin flipping
			case 2:
				// Spins one frame per tick until frame equals limit, wrapping past the last frame;
				// from frame 0 with limit 6 this takes six ticks.
				if(this.limit == this.frame) {
					break;
				}

				this.frame++;
				if(this.frame >= this.coin.getFrameCount()) {
					this.frame = 0;
				}
				break;

			// Coin flying
			case 3:
				// The flight ends once elapsed time exceeds flightTime, the same test under which
				// paint stops spinning the coin.
				if(this.flightTime < System.currentTimeMillis() - this.startMillis) {
					this.setState(4 /* RESULT */);
				}
				break;

			// Coin result
			case 4:
				// After 3000 ms of result, a right guess goes to the win screen and a wrong one to
				// the lose screen.
				if(System.currentTimeMillis() - this.resultMillis > 3000L) {

					if(this.guessHeads) {
						this.setState(5);
					} else {
						this.setState(6);
					}
				}
				break;

			default:
		}
    }

    // onShow
    public final void onShow() {
    }


	// Reset sprites
	private void refreshSprites() {

		// Rebuilds the sprite for the flag under the cursor, in slot 0 before the first pick and
		// in slot 1 after it.
		int selectedIndex = 0;

		if (this.firstPick != -1) {
			selectedIndex = 1;
		}

		this.createSprite(selectedIndex);
	}


	// Create sprites
	private void createSprite(int index) {

		this.sprites[index] = new DigitSprites();

		// The image name is "f" plus the cursor, so the cursor must hold a flag index when this is
		// called; slot 1 sits 60 pixels below slot 0.
		this.sprites[index].setImage(DigitSprites.loadImage(new StringBuffer().append("f").append(String.valueOf(this.cursor)).toString()), Constants.flagFrames);
		this.sprites[index].duration = 1000;
		this.sprites[index].loop  = true;
		this.sprites[index].setPosition(100, 117 + (index * 60));
		this.sprites[index].anchor = Graphics.LEFT | Graphics.VCENTER;
	}


	// Create coin sprite
	private void createCoin() {

        this.coin = new DigitSprites();

        this.coin.setImage(DigitSprites.loadImage("coin"), Constants.coinFrames);
        // This duration sets the flight times chosen in setState; the coin is centred at 160,136,
        // the same point where states 5 and 6 draw the side images.
        this.coin.duration = 1200;
		this.coin.setPosition(160, 136);
		this.coin.anchor = Graphics.VCENTER | Graphics.HCENTER;
	}


	// Exit with state
	private void exitTo(int state) {

		// changed blocks handleKey before the next screen appears; sprites and images are dropped
		// and System.gc is requested before app.showScreen.
		this.changed = true;

		this.coin = null;
		this.tailsImage = null;
		this.headsImage = null;
		this.sprites = null;

		app.canvas.setHints(null, null);

		System.gc();

		app.showScreen(state);
	}
}
