/*
 * Plays game sounds through MMAPI, one at a time. loadData reads each named resource into memory,
 * createPlayer builds and realizes a Player from those bytes, and play starts a short thread whose
 * run method, holding lock, stops whatever is current and starts the requested sound. data and
 * players are parallel arrays indexed like GameConfig.soundNames, and current names the playing
 * slot. loadData must succeed for a slot before createPlayer can work, since it builds its stream
 * from data[i].
 */
package com.galsavel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

  protected static byte[][] data;
  protected static Player[] players;
  /**
   * Slot of the sound playing now, or -1 for none.
   */
  protected static int current;
  /**
   * Starts false, so play does nothing until setEnabled(true).
   */
  protected static boolean enabled;
  /**
   * Guards current, players and the start and stop sequence across the threads play creates.
   */
  protected static Object lock;
  /**
   * fileExtensions and mimeTypes are parallel; GameConfig.soundFormats gives the index for each
   * sound.
   */
  public static final String[] fileExtensions = {
      ".mid", ".wav", ".mp3"
  };
  public static final String[] mimeTypes = {
      "audio/midi", "audio/wav", "audio/mp3"
  };
  protected int id;
  protected int loops;

  static {
    data = new byte[GameConfig.soundNames.length][];
    players = new Player[GameConfig.soundNames.length];
    lock = new Object();
    current = -1;
  }

  public static final void loadAll() {
    for (int i = 0; i < GameConfig.soundNames.length; i++) {
      loadData(i);
    }
  }

  public static final void setEnabled(boolean value) {
    synchronized (lock) {
      enabled = value;
      if (!enabled) {
        stop2();
      }
    }
  }

  /**
   * Returns false on any failure, e.g. a missing resource yields a null stream whose read throws.
   */
  public static final boolean loadData(int slotId) {
    InputStream in = null;
    try {
      // GameConfig.soundFormats picks the format, which is an index into fileExtensions and mimeTypes.
      String path = new StringBuffer()
                        .append("/")
                        .append(GameConfig.soundNames[slotId])
                        .append(fileExtensions[GameConfig.soundFormats[slotId]])
                        .toString();
      in = lock.getClass().getResourceAsStream(path);
      Vector vector = new Vector();
      int bytesRead = 0;
      byte[] buffer = new byte[4096];
      // Reads in 4 KB chunks with a fresh buffer each pass, since every buffer is kept in the
      // vector.
      for (int i; (i = in.read(buffer)) != -1;
           bytesRead += i, buffer = new byte[4096]) {
        // Trims a short read so that the later copy adds up exactly to bytesRead.
        if (i < buffer.length) {
          byte[] chunk = new byte[i];
          System.arraycopy(buffer, 0, chunk, 0, i);
          buffer = chunk;
        }
        vector.addElement(buffer);
      }
      data[slotId] = new byte[bytesRead];
      int offset = 0;
      for (int i = 0; i < vector.size(); i++) {
        byte[] chunk = (byte[]) vector.elementAt(i);
        System.arraycopy(chunk, 0, data[slotId], offset, chunk.length);
        offset += chunk.length;
      }
      return true;
    } catch (Exception e) {
    }
    finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception exception) {
        }
      }
    }
    return false;
  }

  /**
   * Nulled entries make run build a fresh Player on the next play.
   */
  public static final void releaseAll() {
    synchronized (lock) {
      stop2();
      for (int i = 0; i < players.length; i++) {
        if (players[i] == null) {
          continue;
        }
        try {
          players[i].close();
        } catch (Exception exception) {
        }
        players[i] = null;
      }
    }
  }

  public static final void createPlayers(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      createPlayer(ids[i]);
    }
  }

  /**
   * Fails, returning false, if data[i] was never loaded, because the byte stream cannot be built
   * from null.
   */
  public static final boolean createPlayer(int i) {
    InputStream in = null;
    try {
      in = new ByteArrayInputStream(data[i]);
      Thread.yield();
      players[i] = Manager.createPlayer(in, mimeTypes[GameConfig.soundFormats[i]]);
      Thread.yield();
      players[i].realize();
      Thread.yield();
    } catch (Throwable e) {
      return false;
    }
    finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception exception) {
        }
      }
    }
    return true;
  }

  public static final void play(int id, int loops, boolean interrupt) {
    if (!enabled) {
      return;
    }
    // Repeating the current sound is skipped unless interrupt is true.
    if (current == id && players[current] != null && !interrupt) {
      return;
    }
    new Thread(new SoundPlayer(id, loops)).start();
  }

  /**
   * Callers in this class hold lock; stop and deallocate failures are ignored so current is always
   * cleared.
   */
  public static final void stop2() {
    if (current == -1) {
      return;
    }
    try {
      players[current].stop();
    } catch (Exception exception) {
    }
    try {
      players[current].deallocate();
    } catch (Exception exception) {
    }
    current = -1;
  }

  protected SoundPlayer(int id, int loops) {
    this.id = id;
    this.loops = loops;
  }

  public final void run() {
    synchronized (lock) {
      // Stopping first keeps at most one sound playing.
      stop2();
      if (!enabled) {
        return;
      }
      // Players are built lazily on first use and reused afterward.
      if (players[id] == null) {
        if (!createPlayer(id)) {
          return;
        }
      }
      try {
        players[id].prefetch();
        players[id].setLoopCount(loops);
        players[id].start();
        current = id;
      } catch (Exception e) {
        // A failed start releases the player's resources and leaves no current sound.
        try {
          players[id].deallocate();
        } catch (Exception exception) {
        }
        current = -1;
      }
    }
  }
}
