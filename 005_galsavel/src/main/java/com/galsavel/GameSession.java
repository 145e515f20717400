/*
 * Runs a turn-based match for at most two players, either locally (a demo or games with no remote
 * slots) or over a SyncSession where one side hosts and the other joins. On the host, startGame or
 * startDemo builds the player list and starts a 100 ms repeating timer. startRound builds terrain,
 * obstacles and soldiers, and each timer tick runs update, which steps the world, advances turns
 * and calls endRound to score. A client only rebuilds the host's synced objects through
 * registerObject and unregisterObject, and sends its input as M_CONTROL records. Both sides trade
 * short typed records written by writeMessage and parsed by readMessage. The state field moves
 * through the GAME_STATE constants and decides which records and updates take effect.
 */
package com.galsavel;

import com.galsavel.net.SyncObject;
import com.galsavel.net.SyncSession;
import com.galsavel.utils.IntCallback;
import com.galsavel.utils.ResourceHelper;
import com.galsavel.utils.TaskScheduler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class GameSession implements IntCallback, SessionListener
{
	/**
	 * Host states. A host waits in DISTRIBUTION for remote players, then goes to WORLD_SETUP.
	 * startRound moves it to SPAWNING when a client still has to acknowledge, or to INTRO, the
	 * only state in which update simulates. endRound returns it to WORLD_SETUP.
	 */
	public static final int GAME_STATE_IDLE = 0;
	public static final int GAME_STATE_DISTRIBUTION = 1;
	public static final int GAME_STATE_WORLD_SETUP = 2;
	public static final int GAME_STATE_SPAWNING = 3;
	public static final int GAME_STATE_INTRO = 4;

	/**
	 * Client states. joinGame enters CLIENT_DISTRIBUTE and M_GAME sets AWAITING_ROUND.
	 * M_GAME_START and M_ROUND_FINE set CLIENT_SPAWNING, and M_ROUND_DESC sets AWAITING_START.
	 * M_ROUND_START sets CLIENT_ACTIVE, the only client state in which update steps objects.
	 */
	public static final int GAME_STATE_CLIENT_DISTRIBUTE = 5;
	public static final int GAME_STATE_CLIENT_AWAITING_ROUND = 6;
	public static final int GAME_STATE_CLIENT_SPAWNING = 7;
	public static final int GAME_STATE_CLIENT_AWAITING_START = 8;
	public static final int GAME_STATE_CLIENT_ACTIVE = 9;

	/**
	 * Codes passed to app.handleEvent. Their values are not consecutive in declaration order, so
	 * refer to each one by name.
	 */
	public static final int EV_GAME_STARTED = 1000;
	public static final int EV_ROUND_STARTED = 1003;
	public static final int EV_ROUND_BEGIN = 1004;
	public static final int EV_PLAYER_LEFT = 1001;
	public static final int EV_ROUND_ENDED = 1005;
	public static final int EV_ANIMATION_ENDED = 1006;
	public static final int EV_ANIMATION_RESUMED = 1007;
	public static final int EV_GAME_SYNC = 1008;
	public static final int EV_CLIENT_DISCONNECTED = 1009;
	public static final int EV_CLIENT_LEFT_GAME = 1011;
	public static final int EV_WORLD_READY = 1010;

	/**
	 * Player kinds. Slot 0 of a hosted game is PT_HUMAN. Input methods ignore a current slot of
	 * kind PT_BOT. PT_BT_HUMAN slots are filled by remote peers through assignSlot and
	 * onSlotConnected.
	 */
	public static final int PT_HUMAN = 0;
	public static final int PT_BOT = 1;
	public static final int PT_BT_HUMAN = 2;

	/**
	 * Each id is written as the first byte of a record, followed by that id's fields. writeMessage
	 * and readMessage must agree on those fields, and one packet may carry several records back to
	 * back.
	 */
	public static final int M_GAME = 0;
	public static final int M_GAME_START = 1;
	public static final int M_ROUND_DESC = 2;
	public static final int M_ROUND_FINE = 3;
	public static final int M_SW_PLAYER_WORM = 4;
	public static final int M_CONTROL = 5;
	public static final int M_TICK = 6;
	public static final int M_ROUND_START = 7;
	public static final int M_ROUND_START_OK = 8;
	public static final int M_KICK = 9;
	public static final int M_ROUND_FINE_OK = 10;

	static
	{
		String[] playerTypeNames = {"PT_HUMAN", "PT_BOT", "PT_BT_HUMAN"};
		String[] messageNames = {"M_GAME", "M_GAME_START", "M_ROUND_DESC", "M_ROUND_FINE", "M_SW_PLAYER_WORM", "M_CONTROL",
				"M_TICK", "M_ROUND_START", "M_ROUND_START_OK", "M_KICK", "M_ROUND_FINE_OK"};
	}

	/**
	 * Set by the constructor. startRound and createObstacles reach the connection through it when
	 * attaching new objects.
	 */
	public static GameSession instance;
	public App app;
	/**
	 * One of the GAME_STATE constants. Host states use 1 to 4, client states use 5 to 9, and both
	 * sides use 0 for idle.
	 */
	public int state;
	/**
	 * On the host, true once every PT_BT_HUMAN slot is connected, or when there are none. update
	 * simulates only while it is true, and assignSlot refuses new peers once it is set.
	 */
	public boolean readyToSend;
	/**
	 * Milliseconds left in the current turn. It is reset to 50000 for each turn and sent to
	 * clients as M_TICK whenever its whole-second value changes.
	 */
	public int turnTimeLeft;
	public int round;
	/**
	 * paused is the local request made by suspend and resume. suspended says whether the
	 * simulation is actually halted. It is set directly when there is no connection, and otherwise
	 * follows onSuspend and onResume.
	 */
	public boolean paused;
	public boolean suspended;
	/**
	 * Aim and power passed to the active soldier's think on each host tick. A client sends its
	 * values in M_CONTROL, and the host overwrites its own copy from the message of the current
	 * slot's owner.
	 */
	protected int aimX;
	protected int aimY;
	protected int aimPower;
	/**
	 * One-shot client requests that ride in the next M_CONTROL and are cleared once it is sent.
	 * stateDirty marks that something changed since the last send.
	 */
	protected boolean pendingJump;
	protected boolean pendingSwitch;
	protected boolean pendingFire;
	protected boolean stateDirty;
	/**
	 * Aim last sent by this client. setAim compares against it so that unchanged input does not
	 * mark the state dirty.
	 */
	protected int lastAimX;
	protected int lastAimY;
	protected int lastAimPower;
	public PlayerEntry[] players;
	/**
	 * Index of the player who won the last round, or -1 when no player survived it.
	 */
	public int roundWinner;
	public int lastRound;
	public int maxRounds;
	public boolean demoMode;
	public boolean isHost;
	/**
	 * Becomes true when the final round ends. After that, endpoint disconnections are no longer
	 * reported to the app.
	 */
	public boolean roundOver;
	/**
	 * 0 on a host that opened a server; on a client, the id handed to onSlotConnected.
	 */
	public int localPeerId;
	public int turnId;
	/**
	 * startRound puts slot s's soldiers at indexes s*2 and s*2+1. selectWorm and switchToNextWorm
	 * find the current player's soldiers by matching unitType against currentSlot.
	 */
	protected Soldier[] worms;
	public int currentSlot;
	public int currentWorm;
	public Soldier activeWorm;
	protected Vector obstacles;
	protected Projectile shot;
	public BackdropScene terrain;
	public int roundLength;
	public int lastLabelY;
	public int tickCount;
	public long lastTickTime;
	/**
	 * Null in local play, so network steps check it before sending.
	 */
	public SyncSession connection;
	public GameSession(App app)
	{
		// The newest session replaces any earlier one as the shared instance.
		instance = this;
		this.app = app;
		state = GAME_STATE_IDLE;
	}
	/**
	 * Gives each player a random team index into GameConfig.teamColors that no earlier slot holds,
	 * drawing again on a clash. There must be at least as many colours as players, or the redraw
	 * loop cannot finish.
	 */
	protected final void assignUniqueTeams() {
		int k;
		for (k = 0; k < players.length; k++) {
			int candidate;
			do {
				candidate = ResourceHelper.nextRandom(GameConfig.teamColors.length);
				for (int j = 0; j < k; j++) {
					if (players[j].team == candidate) {
						// -1 marks a clash so that the do-while draws again.
						candidate = -1;
						break;
					}
				}
			} while (candidate < 0);
			players[k].team = candidate;
		}
	}
	/**
	 * Returns a random index in the range 0 to the length of the given animation's frame row,
	 * exclusive.
	 */
	public final int randomOffset(int animId) {
		int idx = ResourceHelper.nextRandom(Soldier.frameTable[animId].length);
		return idx;
	}
	/**
	 * Sets up a one-round game between two bots with roundLength 4 and no network, then starts the
	 * round at once. closeConnection runs before isHost is changed, so any earlier link is closed
	 * according to the role it had. If the round cannot start, reset clears the whole session.
	 */
	public final boolean startDemo()
	{
		demoMode = true;
		maxRounds = 1;
		roundLength = 4;
		closeConnection();
		isHost = true;
		players = new PlayerEntry[2];
		players[0] = new PlayerEntry(0, PT_BOT);
		players[0].team = 0;
		players[1] = new PlayerEntry(1, PT_BOT);
		players[1].team = 1;
		round = 0;
		lastRound = 0;
		roundWinner = -1;
		tickCount = 0;
		state = GAME_STATE_WORLD_SETUP;
		readyToSend = true;
		roundOver = false;
		// Starts the 100 ms repeating timer with id 0 that drives onTimer. closeConnection and
		// disconnect cancel this same id.
		TaskScheduler.scheduleTask(this, 0, 100L, true);
		if (!startRound())
		{
			reset();
			return false;
		}
		else
		{
			return true;
		}
	}
	/**
	 * Host setup. Slot 0 is the local human, and each entry of types fills the next slot, so at
	 * most one type is accepted (1 + types.length must be at most 2). Remote-human slots start
	 * disabled and inactive until a peer claims them. If any exist, a server session is opened,
	 * every entry is attached so it syncs, and the host waits in DISTRIBUTION. Otherwise it goes
	 * straight to WORLD_SETUP. On any failure the connection is closed and false is returned.
	 * Unlike startDemo, this does not start a round.
	 */
	public final boolean startGame(int[] types, int rounds, int roundMinutes)
	{
		demoMode = false;
		int needed = 1 + types.length;
		if (needed > 2)
		{
			return false;
		}
		else
		{
			maxRounds = rounds;
			roundLength = roundMinutes;
			closeConnection();
			isHost = true;
			int humanSlots = 0;
			
			try
			{
				players = new PlayerEntry[1 + types.length];
				players[0] = new PlayerEntry(0, PT_HUMAN);
				for (int i = 1; i < players.length; i++)
				{
					players[i] = new PlayerEntry(i, types[i - 1]);
					// registerObject on the client uses index to place each received entry in its
					// slot.
					players[i].index = i;
					switch (players[i].kind)
					{
					case PT_BT_HUMAN:
						players[i].enabled = false;
						players[i].active = false;
						humanSlots++;
						break;
					default:
						players[i].enabled = true;
						players[i].active = true;
					}
				}
				assignUniqueTeams();
				if (humanSlots != 0)
				{
					localPeerId = 0;
					state = GAME_STATE_DISTRIBUTION;
					readyToSend = false;
					connection = new SyncSession();
					if (!connection.startServer("aadeec63af97473bab5db3a2c0588780", humanSlots, this))
					{
						// Thrown only to reach the shared cleanup in the catch below.
						throw new Exception("Distributor server init error");
					}
					for (int i = 0; i < players.length; i++)
					{
						players[i].attach(connection);
					}
				}
				else
				{
					state = GAME_STATE_WORLD_SETUP;
					readyToSend = true;
				}
				round = 0;
				lastRound = 0;
				roundWinner = -1;
				tickCount = 0;
				roundOver = false;
				TaskScheduler.scheduleTask(this, 0, 100L, true);
				return true;
			}
			catch (Exception ex)
			{
				closeConnection();
				return false;
			}
		}
	}
	/**
	 * Once every remote slot is connected during DISTRIBUTION, sends M_GAME_START with target -1,
	 * the target used throughout for messages not aimed at one peer. It then moves to WORLD_SETUP
	 * so that startRound can run.
	 */
	public final boolean confirmClient()
	{
		if (connection != null && state == GAME_STATE_DISTRIBUTION && readyToSend)
		{
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(payload);
			if (!writeMessage(writer, M_GAME_START, null))
			{
				return false;
			}
			else if (!connection.sendPacket(payload.toByteArray(), -1))
			{
				return false;
			}
			else
			{
				state = GAME_STATE_WORLD_SETUP;
				return true;
			}
		}
		return false;
	}
	/**
	 * Removes the peer in slot index. The M_KICK is sent to that peer before removePeer drops it,
	 * then the slot is emptied and marked dirty so the change syncs. readyToSend turns false
	 * because a remote slot is open again.
	 */
	public final boolean rejectClient(int index)
	{
		if (connection != null && isHost && state == GAME_STATE_DISTRIBUTION)
		{
			if (index < players.length && players[index].active)
			{
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				DataOutputStream writer = new DataOutputStream(payload);
				if (!writeMessage(writer, M_KICK, null))
				{
					return false;
				}
				else
				{
					connection.sendPacket(payload.toByteArray(), players[index].peerId);
					readyToSend = false;
					connection.removePeer(players[index].peerId, false);
					players[index].peerId = 0;
					players[index].active = false;
					players[index].markDirty();
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Client side. Connects to host and waits in CLIENT_DISTRIBUTE. Players, rounds and world
	 * objects arrive later through readMessage and registerObject. Any failure closes the
	 * connection and returns false.
	 */
	public final boolean joinGame(String host)
	{
		demoMode = false;
		closeConnection();
		isHost = false;
		
		try
		{
			connection = new SyncSession();
			if (!connection.connect(host, this, "", ""))
			{
				throw new Exception("Distributor client init error");
			}
			else
			{
				tickCount = 0;
				state = GAME_STATE_CLIENT_DISTRIBUTE;
				roundOver = false;
				TaskScheduler.scheduleTask(this, 0, 100L, true);
				return true;
			}
		}
		catch (Exception ex)
		{
			closeConnection();
			return false;
		}
	}
	/**
	 * Does the same shutdown as closeConnection and also clears every player's leading flag. It
	 * keeps the player list.
	 */
	public final void disconnect()
	{
		state = GAME_STATE_IDLE;
		if (connection != null)
		{
			if (isHost)
			{
				connection.close();
			}
			else
			{
				connection.disconnect();
			}
			connection = null;
		}
		TaskScheduler.cancelTask(this, 0);
		if (players != null)
		{
			for (int i = 0; i < players.length; i++)
			{
				players[i].leading = false;
			}
		}
	}
	/**
	 * Closes the link and drops every world object and the player list. startDemo uses it when its
	 * round cannot start.
	 */
	public final void reset()
	{
		closeConnection();
		shot = null;
		obstacles = null;
		worms = null;
		terrain = null;
		players = null;
	}
	/**
	 * A host closes its whole server session, while a client only drops its own link. In both
	 * cases the timer stops and state returns to IDLE. With no connection, only the state and the
	 * timer are reset.
	 */
	public final void closeConnection()
	{
		state = GAME_STATE_IDLE;
		if (connection != null)
		{
			if (isHost)
			{
				connection.close();
			}
			else
			{
				connection.disconnect();
			}
			connection = null;
		}
		TaskScheduler.cancelTask(this, 0);
	}
	/**
	 * On the host, if still within maxRounds, resets each player to two living soldiers and zero
	 * round score, then builds and attaches new terrain, obstacles and soldiers. Without a
	 * connection the round enters INTRO at once. With one, it sends M_ROUND_DESC and adds the turn
	 * and M_ROUND_START only if every remote player has already acknowledged; otherwise it waits
	 * in SPAWNING for M_ROUND_START_OK. On a client it only acknowledges and clears the last-sent
	 * aim. Both sides then zero the aim.
	 */
	public final synchronized boolean startRound()
	{
		if (isHost)
		{
			if (state != GAME_STATE_WORLD_SETUP)
			{
				return false;
			}
			else
			{
				// round grows before the limit check, so a call past the last round still moves
				// it. For example, with maxRounds 3 and round 3, round becomes 4 and the method
				// returns false.
				round++;
				if (round > maxRounds)
				{
					return false;
				}
				else
				{
					for (int i = 0; i < players.length; i++)
					{
						players[i].molesAlive = 2;
						players[i].score = 0;
						players[i].markDirty();
					}
					terrain = new BackdropScene();
					terrain.attach(connection);
					terrain.initialize();
					createObstacles();
					worms = new Soldier[players.length * 2];
					// One column per soldier. With width 480 and two players, spacing is 120 and x
					// goes 60, 180, 300, 420. Soldiers 0 and 2 (slots 0 and 1) take the first two
					// columns and soldiers 1 and 3 the last two, so the players' soldiers
					// alternate across the terrain.
					int spacing = terrain.width / (2 * players.length);
					// the spawn position keeps advancing across both passes
					int x = spacing / 2;
					// Each candidate box spans hc on either side of x and vc above py, sized from
					// the columns and rows of app.images[0].
					int hc = app.images[0].columns >> 1;
					int vc = app.images[0].rows;
					for (int i = 0; i < 2; i++)
					{
						int slot = 0;
						while (slot < players.length)
						{
							int py = 0;
							// Picks one of three heights. Mode 0 is the top of the band; mode 1 is
							// the middle plus up to a quarter of the band; mode 2 is anywhere in
							// the upper three quarters. For example, with topY 40 and bottomY 200,
							// mode 1 gives 120 to 159 and mode 2 gives 40 to 159.
							int mode = ResourceHelper.nextRandom(3);
							switch (mode)
							{
							case 0:
								py = terrain.topY;
								break;
							case 1:
								py = terrain.topY + (terrain.bottomY - terrain.topY) / 2;
								py += ResourceHelper.nextRandom((terrain.bottomY - terrain.topY) / 4);
								break;
							case 2:
								py = terrain.topY + ResourceHelper.nextRandom(3 * (terrain.bottomY - terrain.topY) / 4);
								break;
							default:
								break;
							}
							boolean crowd;
							int retry = x;
							int attempts = 0;
							
							// Moves the soldier while its box overlaps any obstacle. The first
							// five attempts jitter within a third of spacing around the column,
							// and later attempts pick any x in the right two thirds of the
							// terrain. Because retry can change partway through the obstacle scan,
							// the whole scan repeats. After 15 attempts the last position is used
							// even if it still overlaps.
							do
							{
								crowd = false;
								for (int j = 0; j < obstacles.size(); j++)
								{
									Bomb obstacle = (Bomb)obstacles.elementAt(j);
									if (obstacle.overlapsRect(retry - hc, py - vc, retry + hc, py))
									{
										crowd = true;
										if (attempts < 5)
										{
											retry = x - spacing / 3 + ResourceHelper.nextRandom(2 * spacing / 3);
										}
										else
										{
											retry = terrain.width / 3 + ResourceHelper.nextRandom(2 * terrain.width / 3);
										}
									}
								}
								attempts++;
							} while (crowd && attempts < 15);
							
							worms[slot * 2 + i] = new Soldier(slot, slot * 2 + i, retry, py);
							worms[slot * 2 + i].attach(instance.connection);
							x += spacing;
							slot++;
						}
					}
					// The starting player rotates each round. With two players, round 1 starts
					// slot 0, round 2 slot 1 and round 3 slot 0 again, each with that slot's first
					// soldier.
					currentSlot = (round - 1) % players.length;
					currentWorm = currentSlot * 2;
					activeWorm = worms[currentWorm];
					activeWorm.hitTimer = 20;
					turnTimeLeft = 50000;
					// Restarts the tick clock so the first INTRO tick does not count setup time.
					lastTickTime = System.currentTimeMillis();
					suspended = false;
					paused = false;
					if (connection == null)
					{
						state = GameSession.GAME_STATE_INTRO;
					}
					else
					{
						state = GameSession.GAME_STATE_SPAWNING;
						ByteArrayOutputStream payload = new ByteArrayOutputStream();
						DataOutputStream writer = new DataOutputStream(payload);
						writeMessage(writer, M_ROUND_DESC, null);
						// Slot 0 is the host itself, so only slots from 1 upward count as
						// acknowledgements. If all of them are in, the round starts in this same
						// packet.
						int ready = 0;
						
						for (int i = 1; i < players.length; i++)
						{
							if (players[i].roundReady)
							{
								ready++;
							}
						}
						if (ready == players.length - 1)
						{
							state = GameSession.GAME_STATE_INTRO;
							writeMessage(writer, M_SW_PLAYER_WORM, null);
							writeMessage(writer, M_ROUND_START, null);
						}
						connection.sendPacket(payload.toByteArray(), -1);
					}
				}
			}
		}
		else
		{
			// Client side. Tells the host its round is ready and moves from CLIENT_SPAWNING to
			// AWAITING_START.
			paused = false;
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(payload);
			writeMessage(writer, M_ROUND_START_OK, null);
			connection.sendPacket(payload.toByteArray(), -1);
			if (state == GameSession.GAME_STATE_CLIENT_SPAWNING)
			{
				state = GameSession.GAME_STATE_CLIENT_AWAITING_START;
			}
			lastAimX = 0;
			lastAimY = 0;
			lastAimPower = 0;
		}
		aimX = 0;
		aimY = 0;
		aimPower = 0;
		return true;
	}
	/**
	 * Ignored when the current slot is a bot or disabled. The host switches soldiers at once,
	 * while a client queues the request for its next M_CONTROL.
	 */
	public final synchronized void switchWorm()
	{
		if (players[currentSlot].kind != PT_BOT && players[currentSlot].enabled)
		{
			if (isHost)
			{
				switchToNextWorm();
			}
			else
			{
				pendingSwitch = true;
				stateDirty = true;
			}
		}
	}
	/**
	 * Same gating as switchWorm. On the host it calls the active soldier's nextFrame; a client's
	 * pendingFire leads the host to make that same call in readMessage.
	 */
	public final synchronized void fireWeapon()
	{
		if (players[currentSlot].kind != PT_BOT && players[currentSlot].enabled)
		{
			if (isHost)
			{
				activeWorm.nextFrame();
			}
			else
			{
				pendingFire = true;
				stateDirty = true;
			}
		}
	}
	/**
	 * Same gating as switchWorm. On the host it calls fireShot on the active soldier; a client's
	 * pendingJump makes the host call fireShot when the message arrives.
	 */
	public final synchronized void jumpWorm()
	{
		if (players[currentSlot].kind != PT_BOT && players[currentSlot].enabled)
		{
			if (isHost)
			{
				activeWorm.fireShot();
			}
			else
			{
				pendingJump = true;
				stateDirty = true;
			}
		}
	}
	/**
	 * The host reports its own flag. A client asks the session whether any side is paused, so it
	 * needs a live connection.
	 */
	public final boolean isSuspended()
	{
		return isHost ? suspended : connection.isAnyPaused();
	}
	/**
	 * Acts only once until resume is called. In local play and on the host the halt takes effect
	 * at once. A client only asks the session to pause, and its suspended flag follows through
	 * onSuspend.
	 */
	public final void suspend()
	{
		if (!paused)
		{
			paused = true;
			if (connection == null)
			{
				suspended = true;
			}
			else
			{
				if (isHost)
				{
					suspended = true;
				}
				connection.pause();
			}
		}
	}
	/**
	 * With a connection, suspended is not cleared here, even on the host; it waits for onResume
	 * from the session.
	 */
	public final void resume()
	{
		if (paused)
		{
			paused = false;
			if (connection == null)
			{
				suspended = false;
			}
			else
			{
				connection.resume();
			}
		}
	}
	public final void onSuspend()
	{
		suspended = true;
		app.handleEvent(EV_ANIMATION_ENDED, this, null);
	}
	/**
	 * Restarts the tick clock so the first tick after a pause measures from now. The 100 ms cap in
	 * update would also limit that tick.
	 */
	public final void onResume()
	{
		lastTickTime = System.currentTimeMillis();
		suspended = false;
		app.handleEvent(EV_ANIMATION_RESUMED, this, null);
	}
	/**
	 * Stores the aim for the current turn when its slot is enabled. Only values that differ from
	 * the last ones sent mark the state dirty, so a client does not send the same input twice.
	 */
	public final void setAim(int x, int y, int power)
	{
		if (players != null && players[currentSlot].enabled)
		{
			if (x != lastAimX || y != lastAimY || power != lastAimPower)
			{
				stateDirty = true;
			}
			aimX = x;
			aimY = y;
			aimPower = power;
		}
	}
	/**
	 * Timer callback. Any exception from update is caught and discarded here.
	 */
	public final void onTimer(int id)
	{
		try
		{
			update();
		}
		catch (Exception ex)
		{
			;
		}
	}
	/**
	 * Holds the session lock, like startRound and the input methods, so a tick never runs at the
	 * same time as a round change or an input. It polls the connection before stepping.
	 */
	protected final synchronized void update()
	{
		if (state == GAME_STATE_IDLE)
		{
			return;
		}
		if (connection != null)
		{
			connection.poll();
		}
		if (isHost)
		{
			if (!suspended && state == GameSession.GAME_STATE_INTRO)
			{
				if (readyToSend)
				{
					long now = System.currentTimeMillis();
					// Caps elapsed time at 100 ms per tick, so a 2 s stall takes only 100 ms off
					// the turn clock.
					int elapsed = (int)(now - lastTickTime);
					if (elapsed > 100)
					{
						elapsed = 100;
					}
					lastTickTime = now;
					tickCount++;
					// The whole-second value detects a change. 50000 to 49900 goes from 50 to 49
					// and sends M_TICK; 49900 to 49800 stays at 49 and sends nothing.
					int prevSeconds = turnTimeLeft / 1000;
					turnTimeLeft -= elapsed;
					if (turnTimeLeft < 0)
					{
						turnTimeLeft = 0;
					}
					boolean secondChanged = false;
					if (prevSeconds != turnTimeLeft / 1000)
					{
						secondChanged = true;
					}
					terrain.update();
					// Captured before the updates, so a shot cleared during this tick (by
					// releaseShot or unregisterObject) ends the turn below.
					boolean hadShot = shot != null;
					for (int i = 0; i < worms.length; i++)
					{
						worms[i].update();
					}
					for (int i = 0; i < obstacles.size(); i++)
					{
						((Bomb)obstacles.elementAt(i)).update();
					}
					if (shot != null)
					{
						shot.update();
					}
					// endRound returns true once the round has ended, and nothing more happens
					// this tick. If the round goes on but state has left INTRO during the step,
					// the tick stops.
					if (!endRound())
					{
						if (state != GameSession.GAME_STATE_INTRO)
						{
							return;
						}
						// A turn ends when a shot has just finished, the clock has reached zero,
						// or the active soldier is dead, but never while a projectile is still in
						// flight.
						if (shot == null && (hadShot || turnTimeLeft == 0 || activeWorm != null && activeWorm.dead))
						{
							nextTurn();
						}
						if (activeWorm != null && !activeWorm.dead)
						{
							activeWorm.think(aimX, aimY, aimPower);
						}
						if (connection != null && secondChanged)
						{
							ByteArrayOutputStream payload = new ByteArrayOutputStream();
							DataOutputStream writer = new DataOutputStream(payload);
							writeMessage(writer, M_TICK, null);
							connection.sendPacket(payload.toByteArray(), -1);
						}
					}
					return;
				}
			}
		}
		else
		{
			// A client steps its copies of the synced objects locally between host updates. Every
			// container is null-checked because registerObject fills them piece by piece.
			if (paused)
			{
				return;
			}
			if (state == GameSession.GAME_STATE_CLIENT_ACTIVE)
			{
				tickCount++;
				if (terrain != null)
				{
					terrain.update();
					if (worms != null)
					{
						for (int i = 0; i < instance.worms.length; i++)
						{
							if (worms[i] != null)
							{
								worms[i].update();
							}
						}
					}
					if (obstacles != null)
					{
						for (int i = 0; i < obstacles.size(); i++)
						{
							((Bomb)instance.obstacles.elementAt(i)).update();
						}
					}
					if (shot != null)
					{
						shot.update();
					}
					// Sends only when the current slot is enabled and something changed. The host
					// discards M_CONTROL from any peer other than the current slot's owner.
					if (players[currentSlot].enabled && stateDirty)
					{
						ByteArrayOutputStream payload = new ByteArrayOutputStream();
						DataOutputStream writer = new DataOutputStream(payload);
						writeMessage(writer, M_CONTROL, null);
						connection.sendPacket(payload.toByteArray(), -1);
						// Remembers what was sent and clears the one-shot requests, so each jump,
						// switch or fire goes out only once.
						lastAimX = aimX;
						lastAimY = aimY;
						lastAimPower = aimPower;
						pendingJump = false;
						pendingSwitch = false;
						pendingFire = false;
						stateDirty = false;
					}
				}
			}
		}
	}
	/**
	 * Ends the round when at most one player has living soldiers, and returns false otherwise. The
	 * survivor, if any, gains a round win. Each player's round score is then added to its total.
	 * leading is set on every player tied for the most round wins and, among those, the highest
	 * total. For example, A with 2 wins and 30 points against B with 2 wins and 50 points makes
	 * only B lead, while 50 against 50 makes both lead.
	 */
	protected final boolean endRound()
	{
		if (state != GameSession.GAME_STATE_INTRO)
		{
			return false;
		}
		int aliveCount = 0;
		int lastAlive = -1;
		for (int i = 0; i < players.length; i++)
		{
			if (players[i].molesAlive > 0)
			{
				aliveCount++;
				lastAlive = i;
			}
		}
		if (aliveCount > 1)
		{
			return false;
		}
		else
		{
			if (aliveCount == 1)
			{
				players[lastAlive].roundsWon++;
				players[lastAlive].markDirty();
				roundWinner = lastAlive;
			}
			else
			{
				roundWinner = -1;
			}
			int bestWins = 0;
			int bestTotal = 0;
			for (int i = 0; i < players.length; i++)
			{
				players[i].totalScore += players[i].score;
				if (players[i].roundsWon > bestWins)
				{
					bestWins = players[i].roundsWon;
					bestTotal = players[i].totalScore;
				}
				else if (players[i].roundsWon == bestWins && players[i].totalScore > bestTotal)
				{
					bestTotal = players[i].totalScore;
				}
			}
			for (int i = 0; i < players.length; i++)
			{
				if (players[i].roundsWon == bestWins && players[i].totalScore == bestTotal)
				{
					players[i].leading = true;
				}
				else
				{
					players[i].leading = false;
				}
				// Cleared so every client must send M_ROUND_START_OK again before the next round
				// begins.
				players[i].roundReady = false;
				players[i].markDirty();
			}
			// Returning to WORLD_SETUP lets startRound run the next round. roundOver is set after
			// the last one.
			state = GameSession.GAME_STATE_WORLD_SETUP;
			lastRound = round;
			if (round >= maxRounds)
			{
				roundOver = true;
			}
			if (connection != null)
			{
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				DataOutputStream writer = new DataOutputStream(payload);
				writeMessage(writer, M_GAME, null);
				writeMessage(writer, M_ROUND_FINE, null);
				// the round's last changes go first: after the last round the client's ack closes the link
				connection.broadcastObjects();
				connection.sendPacket(payload.toByteArray(), -1);
				// Detaches the synced world objects after the packet is sent; the local references
				// are dropped just below.
				clearObjects();
			}
			app.handleEvent(EV_ROUND_ENDED, this, null);
			shot = null;
			obstacles = null;
			worms = null;
			terrain = null;
			return true;
		}
	}
	/**
	 * Resets the clock even when advanceTurn finds no other player, so that slot's turn simply
	 * restarts.
	 */
	public final void nextTurn()
	{
		advanceTurn();
		turnTimeLeft = 50000;
	}
	/**
	 * Steps round-robin to the next slot with living soldiers, wrapping at players.length, and
	 * returns false if it comes back to the starting slot. It then picks that slot's soldier,
	 * resets the clock, aim and pending requests, and announces the turn with M_SW_PLAYER_WORM.
	 */
	private boolean advanceTurn()
	{
		int startSlot = currentSlot;
		
		do
		{
			if (++currentSlot == players.length)
			{
				currentSlot = 0;
			}
		} while (players[currentSlot].molesAlive <= 0 && startSlot != currentSlot);
		
		if (startSlot == currentSlot)
		{
			return false;
		}
		else if (!selectWorm())
		{
			return false;
		}
		else
		{
			turnTimeLeft = 50000;
			if (connection != null)
			{
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				DataOutputStream writer = new DataOutputStream(payload);
				writeMessage(writer, M_SW_PLAYER_WORM, null);
				connection.sendPacket(payload.toByteArray(), -1);
			}
			aimX = 0;
			aimY = 0;
			aimPower = 0;
			pendingJump = false;
			pendingSwitch = false;
			pendingFire = false;
			return true;
		}
	}
	/**
	 * Chooses the current slot's living soldier with the lowest shotCount; on a tie, the lowest
	 * index wins. For example, counts of 3 and 2 pick the second soldier. Returns false when the
	 * slot has no living soldier.
	 */
	private boolean selectWorm()
	{
		int count = Integer.MAX_VALUE;
		int bestIndex = -1;
		for (int i = 0; i < worms.length; i++)
		{
			if (worms[i].unitType == currentSlot && !worms[i].dead && worms[i].shotCount < count)
			{
				count = worms[i].shotCount;
				bestIndex = i;
			}
		}
		if (bestIndex == -1)
		{
			return false;
		}
		else
		{
			currentWorm = bestIndex;
			activeWorm = worms[currentWorm];
			activeWorm.hitTimer = 20;
			return true;
		}
	}
	/**
	 * Refused while a projectile is in flight. Walks forward from the current index, wrapping
	 * around, to the next living soldier whose unitType is the current slot. For example, slot 1
	 * at index 2 moves to index 3. Returns false if no other soldier qualifies.
	 */
	protected final boolean switchToNextWorm()
	{
		if (shot != null)
		{
			return false;
		}
		else
		{
			int startWorm = currentWorm;
			
			do
			{
				currentWorm++;
				if (currentWorm == worms.length)
				{
					currentWorm = 0;
				}
			} while ((worms[currentWorm].unitType != currentSlot || worms[currentWorm].dead) && startWorm != currentWorm);
			
			if (startWorm == currentWorm)
			{
				return false;
			}
			else
			{
				activeWorm = worms[currentWorm];
				activeWorm.hitTimer = 20;
				if (connection != null)
				{
					ByteArrayOutputStream payload = new ByteArrayOutputStream();
					DataOutputStream writer = new DataOutputStream(payload);
					writeMessage(writer, M_SW_PLAYER_WORM, null);
					connection.sendPacket(payload.toByteArray(), -1);
				}
				return true;
			}
		}
	}
	/**
	 * Returns the session's address for the slot's peer, or null when there is no connection or no
	 * player list.
	 */
	public final String getPlayerName(int index)
	{
		return connection != null && players != null ? connection.getAddress(players[index].peerId) : null;
	}
	/**
	 * On the host, gives a connecting peer the first remote-human slot that is not yet active. It
	 * refuses when there is no connection or once every slot is connected. The slot stays inactive
	 * here until onSlotConnected marks it active.
	 */
	public final boolean assignSlot(int peerId, String address, String deviceName)
	{
		if (connection == null)
		{
			return false;
		}
		else if (readyToSend)
		{
			return false;
		}
		else
		{
			boolean assigned = false;
			int slot = 1;
			
			// Scans from slot 1. The first free remote-human slot is taken and the method returns
			// right away; running off the end returns false.
			while (true)
			{
				if (slot < players.length)
				{
					if (players[slot].kind != PT_BT_HUMAN || players[slot].active)
					{
						++slot;
						continue;
					}
					
					players[slot].peerId = peerId;
					players[slot].active = false;
					players[slot].markDirty();
					assigned = true;
				}
				
				return assigned;
			}
		}
	}
	/**
	 * On the host, marks the peer's slot active, and clears its roundReady while a round is being
	 * set up so it must acknowledge. It then recomputes readyToSend and sends the newcomer a
	 * catch-up packet. M_GAME is always included, M_ROUND_DESC is added during SPAWNING or INTRO,
	 * and the turn and M_ROUND_START are added during INTRO. EV_GAME_STARTED fires only when the
	 * host goes from not ready to all connected. On a client it only records its peer id.
	 */
	public final void onSlotConnected(int peerId, String address)
	{
		if (connection == null)
		{
			return;
		}
		boolean wasReady = readyToSend;
		boolean allConnected = true;
		if (isHost)
		{
			for (int i = 1; i < players.length; i++)
			{
				PlayerEntry entry = players[i];
				if (entry.kind != PT_BT_HUMAN || entry.peerId != peerId)
				{
					continue;
				}
				entry.active = true;
				if (state == GameSession.GAME_STATE_WORLD_SETUP || GameSession.GAME_STATE_SPAWNING == state)
				{
					entry.roundReady = false;
				}
				break;
			}
			
			for (int i = 1; i < players.length; i++)
			{
				PlayerEntry entry = players[i];
				if (entry.kind == PT_BT_HUMAN && !entry.active)
				{
					allConnected = false;
					break;
				}
			}
			
			readyToSend = allConnected;
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(payload);
			writeMessage(writer, M_GAME, null);
			if (state == GameSession.GAME_STATE_INTRO || GameSession.GAME_STATE_SPAWNING == state)
			{
				writeMessage(writer, M_ROUND_DESC, null);
			}
			
			if (state == GameSession.GAME_STATE_INTRO)
			{
				writeMessage(writer, M_SW_PLAYER_WORM, null);
				writeMessage(writer, M_ROUND_START, null);
			}
			
			connection.sendPacket(payload.toByteArray(), peerId);
			if (!wasReady && readyToSend)
			{
				app.handleEvent(EV_GAME_STARTED, this, null);
			}
		}
		else
		{
			localPeerId = peerId;
		}
	}
	/**
	 * On the host, the departing peer's slot goes inactive and readyToSend turns false, which
	 * halts update until all slots are filled again. On a client with notify, it drops the synced
	 * world and returns to CLIENT_DISTRIBUTE; without notify, it goes IDLE. Once roundOver is set,
	 * no event is raised.
	 */
	public final void onConnectionClosed(int peerId, boolean notify)
	{
		if (connection == null)
		{
			return;
		}
		if (isHost)
		{
			for (int i = 0; i < players.length; i++)
			{
				PlayerEntry entry = players[i];
				if (entry.kind == PT_BT_HUMAN && entry.peerId == peerId)
				{
					entry.active = false;
					readyToSend = false;
					if (!roundOver)
					{
						app.handleEvent(EV_PLAYER_LEFT, this, new Integer(i));
						return;
					}
					return;
				}
			}
			return;
		}
		if (notify)
		{
			clearObjects();
			shot = null;
			obstacles = null;
			worms = null;
			terrain = null;
			state = GameSession.GAME_STATE_CLIENT_DISTRIBUTE;
			if (!roundOver)
			{
				app.handleEvent(EV_CLIENT_LEFT_GAME, this, null);
			}
			return;
		}
		if (!roundOver)
		{
			app.handleEvent(EV_CLIENT_DISCONNECTED, this, null);
		}
		state = GameSession.GAME_STATE_IDLE;
	}
	/**
	 * Appends one record, the id byte followed by its fields in the order readMessage reads them
	 * back. Ids without fields write only the byte. For example, M_CONTROL takes 1 + 12 + 3 = 16
	 * bytes and M_GAME takes 22.
	 */
	public final boolean writeMessage(DataOutputStream writer, int messageId, Object payload) {
		try {
			writer.writeByte(messageId);
			switch (messageId) {
				case M_GAME:
					writer.writeInt(players.length);
					writer.writeInt(maxRounds);
					writer.writeInt(round);
					writer.writeInt(lastRound);
					writer.writeInt(state);
					writer.writeBoolean(suspended);
					break;
				case M_ROUND_DESC:
					writer.writeInt(round);
					break;
				case M_ROUND_FINE:
					writer.writeInt(roundWinner);
					writer.writeBoolean(roundOver);
					break;
				case M_SW_PLAYER_WORM:
					writer.writeInt(currentSlot);
					writer.writeInt(currentWorm);
					break;
				case M_CONTROL:
					writer.writeInt(aimX);
					writer.writeInt(aimY);
					writer.writeInt(aimPower);
					writer.writeBoolean(pendingJump);
					writer.writeBoolean(pendingSwitch);
					writer.writeBoolean(pendingFire);
					break;
				case M_TICK:
					writer.writeInt(turnTimeLeft);
					break;
				case M_GAME_START:
				case M_ROUND_START_OK:
				case M_ROUND_FINE_OK:
				case M_ROUND_START:
				case M_KICK:
					break;
				default:
					throw new Exception("Unknown message");
			}
		} catch (Exception ex) {
		}
		return true;
	}
	/**
	 * Reads a packet as a chain of records until the stream ends. disconnectOnExit is true only
	 * between reading an id and finishing its record. An EOF right after a whole record therefore
	 * ends normally, while an EOF in the middle of a record, like any other exception, drops the
	 * sender (host) or the link (client) and calls onConnectionClosed with notify true.
	 */
	public final void readMessage(int senderId, byte[] payload) {
		boolean disconnectOnExit = false;
		if (connection == null) {
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(payload);
		DataInputStream reader = new DataInputStream(bais);
		try {
			while (true) {
				byte messageId = reader.readByte();
				disconnectOnExit = true;
				switch (messageId) {
					case M_GAME:
						int playerCount = reader.readInt();
						// Same two-player limit as startGame. The array is created only when none
						// exists, so a later M_GAME keeps the existing slots.
						if (playerCount < 0 || playerCount > 2) {
							throw new IOException("Invalid player count");
						}
						if (players == null) {
							players = new PlayerEntry[playerCount];
						}
						maxRounds = reader.readInt();
						round = reader.readInt();
						lastRound = reader.readInt();
						int reportedState = reader.readInt();
						suspended = reader.readBoolean();
						// The host's state goes to the app as the event payload, while the client
						// itself waits in AWAITING_ROUND.
						state = GAME_STATE_CLIENT_AWAITING_ROUND;
						app.handleEvent(EV_GAME_SYNC, this, new Integer(reportedState));
						break;
					case M_ROUND_DESC:
						round = reader.readInt();
						shot = null;
						obstacles = null;
						worms = null;
						terrain = null;
						// Fresh containers sized two soldiers per player. registerObject fills
						// them as the host's objects arrive.
						worms = new Soldier[players.length * 2];
						obstacles = new Vector();
						state = GAME_STATE_CLIENT_AWAITING_START;
						break;
					case M_SW_PLAYER_WORM:
						currentSlot = reader.readInt();
						currentWorm = reader.readInt();
						// currentWorm comes from the network, so it is bounds-checked before use.
						if (worms != null && currentWorm >= 0 && currentWorm < worms.length) {
							activeWorm = worms[currentWorm];
							if (activeWorm != null) {
								activeWorm.hitTimer = 20;
							}
						}
						break;
					case M_CONTROL:
						// Accepted only from the peer that owns the current slot. Fields from any
						// other sender are read and thrown away so the next record still lines up.
						int turnPeerId = players[currentSlot].peerId;
						if (turnPeerId != senderId) {
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readBoolean();
							reader.readBoolean();
							reader.readBoolean();
							break;
						}
						aimX = reader.readInt();
						aimY = reader.readInt();
						aimPower = reader.readInt();
						boolean jumpRequested = reader.readBoolean();
						if (jumpRequested) {
							// The requests apply in the order jump, switch, fire, so a fire sent
							// with a switch acts on the newly selected soldier.
							activeWorm.fireShot();
						}
						boolean switchRequested = reader.readBoolean();
						if (switchRequested) {
							switchToNextWorm();
						}
						boolean fireRequested = reader.readBoolean();
						if (fireRequested) {
							activeWorm.nextFrame();
						}
						break;
					case M_TICK:
						turnTimeLeft = reader.readInt();
						break;
					case M_ROUND_START:
						state = GAME_STATE_CLIENT_ACTIVE;
						app.handleEvent(EV_ROUND_BEGIN, this, null);
						break;
					// On the host, marks the sender's slot ready. If every remote slot is ready
					// while waiting in SPAWNING, it starts the round exactly as startRound does
					// when all are already ready.
					case M_ROUND_START_OK:
						boolean allReady = true;
						for (int i = 1; i < players.length; i++) {
							if (players[i].peerId == senderId) {
								players[i].roundReady = true;
							}
							if (!players[i].roundReady) {
								allReady = false;
							}
						}
						if (allReady && state == GAME_STATE_SPAWNING) {
							state = GAME_STATE_INTRO;
							ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
							DataOutputStream responseWriter = new DataOutputStream(responseBuffer);
							writeMessage(responseWriter, M_SW_PLAYER_WORM, null);
							writeMessage(responseWriter, M_ROUND_START, null);
							connection.sendPacket(responseBuffer.toByteArray(), -1);
							app.handleEvent(EV_ROUND_BEGIN, this, null);
						}
						break;
					case M_GAME_START:
						state = GAME_STATE_CLIENT_SPAWNING;
						app.handleEvent(EV_ROUND_STARTED, this, null);
						break;
					// On a client, records the result, drops the world, and acknowledges with
					// M_ROUND_FINE_OK.
					case M_ROUND_FINE:
						roundWinner = reader.readInt();
						roundOver = reader.readBoolean();
						state = GAME_STATE_CLIENT_SPAWNING;
						lastRound = round;
						app.handleEvent(EV_ROUND_ENDED, this, null);
						shot = null;
						obstacles = null;
						worms = null;
						terrain = null;
						{
							ByteArrayOutputStream ackBuffer = new ByteArrayOutputStream();
							DataOutputStream ackWriter = new DataOutputStream(ackBuffer);
							writeMessage(ackWriter, M_ROUND_FINE_OK, null);
							connection.sendPacket(ackBuffer.toByteArray(), -1);
						}
						break;
					case M_ROUND_FINE_OK:
						if (roundOver) {
							closeConnection();
						}
						break;
					// The kicked client shuts its link and reports that it left the game.
					case M_KICK:
						disconnect();
						app.handleEvent(EV_CLIENT_LEFT_GAME, this, null);
						break;
					default:
						throw new IOException("Unknown message");
				}
				disconnectOnExit = false;
			}
		} catch (EOFException ioException) {
			if (disconnectOnExit) {
				if (isHost) {
					connection.removePeer(senderId, true);
				} else {
					connection.disconnect();
				}
				onConnectionClosed(senderId, true);
			}
		} catch (Exception ex) {
			if (isHost) {
				connection.removePeer(senderId, true);
			} else {
				connection.disconnect();
			}
			onConnectionClosed(senderId, true);
		}
	}
	/**
	 * Called as synced objects appear on this side. Player entries go to their index, and the
	 * first terrain raises EV_WORLD_READY. Bombs are appended, soldiers go to their tag index and
	 * become active when it equals currentWorm, and a projectile becomes the shot. Bombs and
	 * soldiers need the containers that M_ROUND_DESC creates.
	 */
	public final void registerObject(SyncObject obj)
	{
		if (obj instanceof PlayerEntry)
		{
			players[((PlayerEntry)obj).index] = (PlayerEntry)obj;
		}
		else if (obj instanceof BackdropScene)
		{
			BackdropScene previous = terrain;
			terrain = (BackdropScene)obj;
			if (previous == null)
			{
				app.handleEvent(EV_WORLD_READY, this, null);
				return;
			}
		}
		else
		{
			if (obj instanceof Bomb)
			{
				obstacles.addElement(obj);
				return;
			}
			if (obj instanceof Soldier)
			{
				worms[obj.tag] = (Soldier)obj;
				if (currentWorm == obj.tag)
				{
					activeWorm = (Soldier)obj;
					return;
				}
			}
			else if (obj instanceof Projectile)
			{
				shot = (Projectile)obj;
			}
		}
	}
	/**
	 * Mirrors registerObject. The null checks cover objects that leave after the round end has
	 * already dropped their containers.
	 */
	public final void unregisterObject(SyncObject obj)
	{
		if (obj instanceof BackdropScene)
		{
			terrain = null;
		}
		else if (obj instanceof Bomb)
		{
			if (obstacles != null)
			{
				obstacles.removeElement(obj);
				return;
			}
		}
		else if (obj instanceof Soldier)
		{
			if (worms != null)
			{
				worms[obj.tag] = null;
			}
		}
		else if (obj instanceof Projectile)
		{
			shot = null;
		}
	}
	/**
	 * Detaches every world object, but leaves the references for the caller to drop. activeWorm is
	 * cleared because its soldier is detached with the rest.
	 */
	public final void clearObjects()
	{
		if (shot != null)
		{
			shot.detach();
		}
		if (obstacles != null)
		{
			for (int i = 0; i < obstacles.size(); i++)
			{
				Bomb obstacle = (Bomb)obstacles.elementAt(i);
				obstacle.detach();
			}
		}
		activeWorm = null;
		if (worms != null)
		{
			for (int i = 0; i < worms.length; i++)
			{
				if (worms[i] != null)
				{
					worms[i].detach();
				}
			}
		}
		if (terrain != null)
		{
			terrain.detach();
		}
	}
	/**
	 * Creates 4 to 7 bombs, each tagged with its index. Each sits at a random x in the range 0 to
	 * width, exclusive, and a random y from topY up to, but not including, bottomY, and is
	 * attached to the session's connection.
	 */
	private void createObstacles()
	{
		int count = 4 + ResourceHelper.nextRandom(4);
		obstacles = new Vector();
		for (int i = 0; i < count; i++)
		{
			Bomb obstacle = new Bomb(i, ResourceHelper.nextRandom(terrain.width), terrain.topY + ResourceHelper.nextRandom(terrain.bottomY - terrain.topY));
			obstacle.attach(instance.connection);
			obstacles.addElement(obstacle);
		}
	}
	/**
	 * Requires a shot in flight. If it runs during a host tick after hadShot was taken, update
	 * ends the turn in that same tick.
	 */
	public final void releaseShot()
	{
		shot.detach();
		shot = null;
	}
}
