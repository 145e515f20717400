package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.bluetooth.LocalDevice;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.RemoteDeviceHelper;
import com.intel.bluetooth.emu.DeviceManagerServiceImpl;
import com.intel.bluetooth.rmi.Server;

/**
 * Jobs: the Multiplayer entry between two phones over BlueCove's emulated radio. Phone A is this
 * JVM's emulator (it hosts); phone B is a second JVM (it joins). The air server runs here, on
 * loopback.
 */
public class MultiplayerTest {

    /** Room for a step on a busy machine (across the radio, the second JVM); a step that never comes still fails. */
    static final long STEP = 15000;

    static Phone a;
    static Phone b;

    @BeforeClass
    public static void twoPhonesAtTheMainMenu() throws Exception {
        // the air server's RMI registry and objects listen on loopback only
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {
            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            }

            public Socket createSocket(String host, int port) throws IOException {
                return new Socket(host, port);
            }
        });
        ServerSocket free = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String port = String.valueOf(free.getLocalPort());
        free.close();
        String[] radio = { "bluecove.stack=emulator", "bluecove.emu.rmiRegistryHost=127.0.0.1",
                "bluecove.emu.rmiRegistryPort=" + port, "java.rmi.server.hostname=127.0.0.1" };
        for (int i = 0; i < radio.length; i++) {
            System.setProperty(radio[i].substring(0, radio[i].indexOf('=')), radio[i].substring(radio[i].indexOf('=') + 1));
        }
        Server.start(port); // the air server (BlueCove's emulator), in this JVM
        b = Phone.spawn("phone-b.log", radio);
        Play.toMainMenu(0);
        a = Phone.local();
        b.awaitReady();
    }

    @After
    public void bothBackToTheMenu() throws Exception {
        b.backToMenu();
        a.backToMenu();
    }

    @AfterClass
    public static void closePhoneB() throws Exception {
        if (b != null) {
            b.close();
        }
    }

    /** Host: Multiplayer, the rounds, Create game: waiting for a friend. */
    static void createGame(int rounds) throws Exception {
        a.choose(1);
        a.waitState(App.S_MULTIPLR_GAME, STEP);
        a.key(Play.DOWN);
        a.key(Play.DOWN);
        while (a.getInt("options.rounds") != rounds) {
            a.key(Play.LEFT);
        }
        a.choose(0);
        a.waitState(App.S_S_WAITINGFCC, STEP);
    }

    /** Client: Multiplayer, Join game: the games found. */
    static void searchGames() throws Exception {
        b.choose(1);
        b.waitState(App.S_MULTIPLR_GAME, STEP);
        b.choose(1);
        assertEquals(App.S_C_LOOKINGFGS, b.state());
        b.waitState(App.S_C_GAMESLIST, 30000);
    }

    /** Both phones in the first round, the host's turn. */
    static void startPlaying(int rounds) throws Exception {
        createGame(rounds);
        searchGames();
        b.choose(0);
        a.waitState(App.S_S_CLIENTOK_Q, STEP);
        a.key(Play.SOFT_R);
        a.waitState(App.S_NEXT_ROUND, STEP);
        b.waitState(App.S_NEXT_ROUND, STEP);
        a.key(Play.SOFT_R);
        b.key(Play.SOFT_R);
        roundRunning();
    }

    /** Both phones in a running round, the client with the terrain and the mole in turn. */
    static void roundRunning() throws Exception {
        a.waitState(App.S_PLAYING, STEP);
        b.waitState(App.S_PLAYING, STEP);
        a.waitFor("gameLogic.state", "" + GameSession.GAME_STATE_INTRO, STEP);
        b.waitFor("gameLogic.state", "" + GameSession.GAME_STATE_CLIENT_ACTIVE, STEP);
        same(a, b, "gameLogic.activeWorm.x");
    }

    /**
     * The host quits from the pause menu: the friend's session is closed under its remote-pause
     * screen, which it leaves with Cancel; both reach the main menu.
     */
    static void hostQuits() throws Exception {
        a.key(Play.SOFT_R);
        a.waitState(App.S_PAUSE_MENU, STEP);
        b.waitState(App.S_REMOTEPAUSE, STEP);
        a.choose(3);
        leaveFromTheQuitQuestion(a);
        b.waitFor("gameLogic.connection.isOpen", "false", STEP);
        b.key(Play.SOFT_L);
        leaveFromTheQuitQuestion(b);
    }

    /** Yes on the quit question, then past the game stats to the main menu. */
    static void leaveFromTheQuitQuestion(Phone phone) throws Exception {
        phone.waitState(App.S_QUIT_GAME_Q, STEP);
        phone.choose(1);
        phone.waitState(App.S_GAME_STATS, STEP);
        phone.key(Play.SOFT_R);
        phone.waitState(App.S_MAIN_MENU, STEP);
    }

    static String text(Phone phone) throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0, n = phone.getInt("top.items.length"); i < n; i++) {
            text.append(phone.get("top.items." + i)).append(' ');
        }
        return text.toString();
    }

    @Test
    public void createGameShowsTheJoinerAndKicksOrAcceptsIt() throws Exception {
        String host = LocalDevice.getLocalDevice().getFriendlyName();
        createGame(1);
        searchGames();
        b.choose(0);
        b.waitState(App.S_C_CONNECTED, STEP);
        a.waitState(App.S_S_CLIENTOK_Q, STEP);
        String question = text(a);
        assertTrue(question, question.matches(".*EmuDevice0B[0-9A-F]{10}.*") && question.indexOf(host) < 0);

        // Cancel kicks the friend: the host waits again, the friend is told
        a.key(Play.SOFT_L);
        a.waitState(App.S_S_WAITINGFCC, STEP);
        b.waitState(App.S_C_KICKED, STEP);
        b.key(Play.SOFT_R);
        b.waitState(App.S_MULTIPLR_GAME, STEP);

        // the friend joins again and is accepted: the game starts on both
        b.choose(1);
        b.waitState(App.S_C_GAMESLIST, 30000);
        b.choose(0);
        a.waitState(App.S_S_CLIENTOK_Q, STEP);
        a.key(Play.SOFT_R);
        a.waitState(App.S_NEXT_ROUND, STEP);
        b.waitState(App.S_NEXT_ROUND, STEP);
        assertEquals("2", a.get("gameLogic.players.1.kind"));
        assertEquals("true", a.get("gameLogic.players.1.active"));

        // the friend leaves from the next-round screen: the host is told
        b.key(Play.SOFT_L);
        leaveFromTheQuitQuestion(b);
        a.waitState(App.S_SBDISCONNECTED, STEP);
        a.key(Play.SOFT_L);
        leaveFromTheQuitQuestion(a);
    }

    @Test
    public void joinGameListsTheGameRefreshesConnectsAndWaitsForTheTerrain() throws Exception {
        String host = LocalDevice.getLocalDevice().getFriendlyName();
        createGame(1);
        searchGames();
        b.waitFor("top.items.length", "2", STEP);
        assertEquals(host, b.get("top.items.0"));
        assertEquals("Refresh", b.get("top.items.1"));
        b.choose(1);
        assertEquals(App.S_C_LOOKINGFGS, b.state());
        b.waitState(App.S_C_GAMESLIST, 30000);
        assertEquals(host, b.get("players.0.name"));
        b.choose(0);
        b.waitState(App.S_C_CONNECTED, STEP);
        assertTrue(text(b).indexOf(host) >= 0);
        a.waitState(App.S_S_CLIENTOK_Q, STEP);
        a.key(Play.SOFT_R);
        b.waitState(App.S_NEXT_ROUND, STEP);

        // the friend is ready first and waits for the others until the terrain arrives
        b.key(Play.SOFT_R);
        b.waitState(App.S_WAITFOROTHERS, STEP);
        assertEquals("null", b.get("gameLogic.terrain"));
        a.key(Play.SOFT_R);
        // the round start may close the waiting screen a tick before the terrain is in
        b.waitState(App.S_PLAYING, STEP);
        a.waitState(App.S_PLAYING, STEP);
        b.waitFor("gameLogic.terrain.themeIndex", a.get("gameLogic.terrain.themeIndex"), STEP);
        assertEquals(a.get("gameLogic.terrain.bottomY"), b.get("gameLogic.terrain.bottomY"));
        for (int i = 0; i < 4; i++) {
            b.waitFor("gameLogic.worms." + i + ".x", a.get("gameLogic.worms." + i + ".x"), STEP);
        }
        hostQuits();
    }

    @Test
    public void roundsPlayedOverTheLinkWithRoundAndGameStatsOnBoth() throws Exception {
        startPlaying(2);
        for (int round = 1; round <= 2; round++) {
            play(round == 1 ? a : b, round == 1 ? b : a);
            play(round == 1 ? b : a, round == 1 ? a : b);
            // the host's moles knock out the friend's
            GameSession game = Play.game();
            BackdropScene terrain = game.terrain;
            int holes = terrain.persistentEvents.size();
            int dying = 0;
            for (int i = 0; i < game.worms.length; i++) {
                if (game.worms[i].unitType == 1 && game.worms[i].deathTimer == -1 && game.worms[i].y < terrain.bottomY) {
                    dying++;
                }
            }
            LocalGameTest.knockOut(game, 1, 0);
            // releasing '0' draws a frame at once, between the game's ticks
            for (long end = System.currentTimeMillis() + STEP; a.state() == App.S_PLAYING && System.currentTimeMillis() < end;) {
                a.key('0');
            }
            a.waitState(App.S_ROUND_STATS, STEP);
            // a dying mole carves the ground once on each of its 20 countdown ticks, however often it is drawn
            assertEquals(holes + 20 * dying, terrain.persistentEvents.size());
            b.waitState(App.S_ROUND_STATS, STEP);
            assertEquals("Round stats", b.get("top.title"));
            for (int p = 0; p < 2; p++) {
                b.waitFor("gameLogic.players." + p + ".score", a.get("gameLogic.players." + p + ".score"), STEP);
            }
            a.key(Play.SOFT_R);
            b.key(Play.SOFT_R);
            if (round == 1) {
                a.waitState(App.S_NEXT_ROUND, STEP);
                b.waitState(App.S_NEXT_ROUND, STEP);
                a.key(Play.SOFT_R);
                b.key(Play.SOFT_R);
                roundRunning();
            }
        }
        a.waitState(App.S_GAME_STATS, STEP);
        b.waitState(App.S_GAME_STATS, STEP);
        assertEquals("You WON", a.get("top.resultText"));
        assertEquals("You LOST", b.get("top.resultText"));
        for (int p = 0; p < 2; p++) {
            assertEquals(a.get("gameLogic.players." + p + ".roundsWon"), b.get("gameLogic.players." + p + ".roundsWon"));
            assertEquals(a.get("gameLogic.players." + p + ".totalScore"), b.get("gameLogic.players." + p + ".totalScore"));
        }
        assertEquals("2", b.get("gameLogic.players.0.roundsWon"));
        a.key(Play.SOFT_R);
        b.key(Play.SOFT_R);
        a.waitState(App.S_MAIN_MENU, STEP);
        b.waitState(App.S_MAIN_MENU, STEP);
    }

    /**
     * The player whose turn it is walks, turns the gun, changes weapon and fires; the other phone
     * shows each of these; then the turn passes to the other player.
     */
    static void play(Phone mover, Phone watcher) throws Exception {
        String mole = "gameLogic.activeWorm.";
        assertEquals(mover.get("gameLogic.currentSlot"), watcher.get("gameLogic.currentSlot"));
        if (!hold(mover, Play.LEFT, mole + "x")) {
            assertTrue("walked", hold(mover, Play.RIGHT, mole + "x"));
        }
        same(mover, watcher, mole + "x");
        assertTrue("gun turned", hold(mover, '1', mole + "angle"));
        same(mover, watcher, mole + "angle");
        // a client's presses reach the host once a tick: one weapon step at a time, round to the cannon
        for (int frame = 1; frame <= 6; frame++) {
            mover.key('*');
            watcher.waitFor(mole + "animFrame", String.valueOf(frame % 6), STEP);
        }
        String slot = mover.get("gameLogic.currentSlot");
        mover.key('5');
        watcher.waitFor("gameLogic.shot.type", "0", STEP);
        watcher.waitFor("gameLogic.shot", "null", STEP);
        mover.waitFor("gameLogic.currentSlot", String.valueOf(1 - Integer.parseInt(slot)), STEP);
        watcher.waitFor("gameLogic.currentSlot", String.valueOf(1 - Integer.parseInt(slot)), STEP);
    }

    /** Holds the key until the value at the path changes on that phone; answers whether it did. */
    static boolean hold(Phone phone, int key, String path) throws Exception {
        String before = phone.get(path);
        long end = System.currentTimeMillis() + 1500;
        boolean changed;
        phone.press(key);
        while (!(changed = !before.equals(phone.get(path))) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        phone.release(key);
        return changed;
    }

    /** Waits until both phones show the same value at the path. */
    static void same(final Phone one, final Phone other, final String path) throws Exception {
        Play.waitUntil(path + " the same on both", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(one.get(path).equals(other.get(path)));
            }
        }, STEP);
    }

    @Test
    public void pauseAndResumeAcrossTheLinkThenADroppedLinkAndTheFriendJoinsAgain() throws Exception {
        startPlaying(1);
        a.key(Play.SOFT_R);
        a.waitState(App.S_PAUSE_MENU, STEP);
        b.waitState(App.S_REMOTEPAUSE, STEP);
        assertEquals("true", b.get("gameLogic.suspended"));
        a.choose(0);
        a.waitState(App.S_PLAYING, STEP);
        b.waitState(App.S_PLAYING, STEP);

        b.key(Play.SOFT_R);
        b.waitState(App.S_PAUSE_MENU, STEP);
        a.waitState(App.S_REMOTEPAUSE, STEP);
        final int ticks = Play.game().tickCount;
        Thread.sleep(300);
        assertEquals("the host's game stands still", ticks, Play.game().tickCount);
        b.choose(0);
        b.waitState(App.S_PLAYING, STEP);
        a.waitState(App.S_PLAYING, STEP);
        Play.waitUntil("the host's game runs again", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Play.game().tickCount > ticks);
            }
        }, STEP);

        // the radio drops the friend's link: the friend joins the same game again by itself
        final String peer = b.get("gameLogic.connection.client.peerId");
        assertEquals(peer, a.get("gameLogic.players.1.peerId"));
        dropLinks(LocalDevice.getLocalDevice().getBluetoothAddress());
        Play.waitUntil("the friend is back under a new id", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String now = b.get("gameLogic.connection.client.peerId");
                return Boolean.valueOf(!peer.equals(now) && now.equals(a.get("gameLogic.players.1.peerId"))
                        && "true".equals(a.get("gameLogic.readyToSend")));
            }
        }, STEP);
        roundRunning();
        play(a, b);
        hostQuits();
    }

    /** The emulated radio closes every link of the devices other than the host's. */
    static void dropLinks(String host) throws Exception {
        Field devices = DeviceManagerServiceImpl.class.getDeclaredField("devices");
        devices.setAccessible(true);
        Map all = (Map) devices.get(null);
        for (Iterator i = all.keySet().iterator(); i.hasNext();) {
            Long address = (Long) i.next();
            if (address.longValue() == RemoteDeviceHelper.getAddress(host)) {
                continue;
            }
            Object device = all.get(address);
            Field connections = device.getClass().getDeclaredField("connections");
            connections.setAccessible(true);
            Object[] ids = ((Map) connections.get(device)).keySet().toArray();
            for (int k = 0; k < ids.length; k++) {
                new DeviceManagerServiceImpl().closeConnection(address.longValue(), ((Long) ids[k]).longValue());
            }
        }
    }
}
