/*
 * Static helpers for loading PNG images from /Res, saving and loading Savable objects through RMS
 * record stores, packing and restoring clip rectangles, and applying Graphics anchors to
 * coordinates. Class initialization detects the handset vendor by probing for vendor classes, and
 * the result selects the row of keyCodes that GameView.mapKey uses to recognise soft keys. Storage
 * calls report failure by returning 0, false or null instead of throwing.
 */
package com.galsavel.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader {
   public static final int DEVICE_NOKIA = 1;
   public static final int DEVICE_SIEMENS = 2;
   public static final int DEVICE_MOTOROLA = 3;
   public static final int DEVICE_SAMSUNG = 4;
   // Per-device key codes, indexed by device.
   public static final int[][] keyCodes = new int[][]{null,
      {-6, -7, -10, -11, -8}, {-1, -4, -11, -12, -1111}, {-21, -22, -10, -1111, -2222}, {-6, -7, -10, -11, -8}
   };

   // Replaces a few specific heights; any other value is returned unchanged.
   public static int adjustHeight(int height) {
      switch (height) {
         case 144: return 208;
         case 182: return 204;
         case 269: return 299;
         default: return height;
      }
   }

   /**
    * Computed once at class load; a handset matching none of the probes is treated as Nokia.
    */
   public static final int device = detectDeviceType();
   protected static long[] crcTable = null;

   static {
      // This block runs after the null initializer of crcTable because it comes later in the
      // class. Moving it above that field would leave the table null.
      initCrcTable();
      seedRandom();
      // Sine table in thousandths for 0..90 degrees; not used.
      int[] sinTable = new int[]{
         0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438,
         454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788,
         799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978,
         982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000};
   }

   private ResourceLoader() {
   }

   /**
    * Returns null if the image is missing or cannot be decoded. A first failure triggers System.gc
    * and one retry.
    */
   public static Image loadImage(String path) {
      Image ret = null;
      String tmp = "/Res/" + path + ".png";

      try {
         try {
            ret = Image.createImage(tmp);
         } catch (Throwable t) { System.gc(); }

         if (ret == null) {
            ret = Image.createImage(tmp);
         }
      } catch (Throwable t) {
      }

      return ret;
   }

   /**
    * Serialises p through saveState into memory and writes the bytes as one record. Returns the
    * record ID used, or 0 on any failure; a recordID of -1 always adds a new record.
    */
   public static final int loadGroup(String storename, Savable p, int recordID) {
      try {
         ByteArrayOutputStream bas = new ByteArrayOutputStream();
         p.saveState(new DataOutputStream(bas));
         byte[] data = bas.toByteArray();
         recordID = writeRecord(storename, data, recordID);
         if (recordID == 0) {
            throw new Exception();
         }
      } catch (Exception e) {
         return 0;
      }

      return recordID;
   }

   /**
    * Opening with createIfNecessary false throws when the store does not exist, so that case
    * yields false without creating a store.
    */
   public static final boolean hasSave(String storename) {
      boolean flag = true;

      try {
         RecordStore rs = RecordStore.openRecordStore(storename, false);
         if (rs != null) {
            rs.closeRecordStore();
         } else {
            flag = false;
         }
      } catch (Exception e) {
         flag = false;
      }

      return flag;
   }

   /**
    * Deletion throws when the store is missing or still open, and both cases return false.
    */
   public static final boolean clearSave(String storename) {
      try {
         RecordStore.deleteRecordStore(storename);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private static int writeRecord(String name, byte[] data, int n) {
      RecordStore store = null;
      boolean replaced = false;
      try {
         store = RecordStore.openRecordStore(name, true);

         // Replaces record n when it exists. An InvalidRecordIDException falls through to
         // appending a new record, and the new ID is returned instead.
         if (n != -1) {
            try {
               store.setRecord(n, data, 0, data.length);
               replaced = true;
            } catch (InvalidRecordIDException e) {
               replaced = false;
            }
         }

         if (!replaced) {
            n = store.addRecord(data, 0, data.length);
         }

         return n;
      } catch (Exception e) {
         // 0 can mark failure because RMS record IDs start at 1.
         return 0;
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * Returns false if the store or record cannot be read or p.loadState throws. p may then be partly
    * filled.
    */
   public static final boolean preloadGroup(String name, Savable p, int n) {
      try {
         byte[] data = readRecord(name, n);
         if (data == null) {
            throw new Exception();
         }

         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         p.loadState(new DataInputStream(bais));
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns the record bytes, or null when the store or record cannot be read; the store is
    * closed in every case.
    */
   private static byte[] readRecord(String name, int n) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(name, false);
         return store.getRecord(n);
      } catch (Exception e) {
         return null;
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Builds the standard reflected CRC-32 lookup table, where each entry is byte value i run
    * through eight shift steps with polynomial 0xEDB88320. Example: i = 1 ends as 0x77073096.
    */
   private static void initCrcTable() {
      crcTable = new long[256];
      for (int i = 0; i < 256; i++) {
         long crc = i;
         for (int j = 0; j < 8; j++) {
            if ((crc & 1L) != 0L) {
               crc = 0xEDB88320L ^ (crc >> 1);
            } else {
               crc = crc >> 1;
            }
         }
         crcTable[i] = crc;
      }
   }

   private static void seedRandom() {
      new Random(System.currentTimeMillis());
   }

   private static boolean classExists(String name) {
      try {
         return Class.forName(name) != null;
      } catch (Throwable throwable) {
         return false;
      }
   }

   /**
    * Probes run in order and the first match wins, so a handset exposing both Nokia and Samsung
    * classes counts as Nokia.
    */
   private static int detectDeviceType() {
      if (classExists("com.nokia.mid.ui.FullCanvas")) {
         return DEVICE_NOKIA;
      } else if (classExists("com.siemens.mp.color_game.GameCanvas")) {
         return DEVICE_SIEMENS;
      } else if (classExists("com.samsung.util.Vibration")) {
         return DEVICE_SAMSUNG;
      } else if (classExists("com.motorola.multimedia.Vibrator") ||
         classExists("com.motorola.graphics.j3d.Graphics3D") ||
         classExists("com.motorola.funlight.FunLight")) {
         return DEVICE_MOTOROLA;
      } else {
         return DEVICE_NOKIA;
      }
   }

   /**
    * Packs x, y, width and height into 16-bit fields at shifts 0, 16, 32 and 48. Each value must
    * fit in a signed 16-bit range to round-trip; -5 is stored as 0xFFFB and read back as -5 by the
    * short cast in setClipRect.
    */
   public static long getClipRect(Graphics g) {
      long x = ((long)g.getClipX()) & 0xFFFFL;
      long y = ((long)g.getClipY()) & 0xFFFFL;
      long w = ((long)g.getClipWidth()) & 0xFFFFL;
      long h = ((long)g.getClipHeight()) & 0xFFFFL;
      return x | (y << 16) | (w << 32) | (h << 48);
   }

   public static void setClipRect(Graphics g, long rc) {
      g.setClip((short)(rc & 0xFFFF),      (short)((rc >> 16) & 0xFFFF),
                (short)((rc >> 32) & 0xFFFF), (short)((rc >> 48) & 0xFFFF));
   }

   /**
    * HCENTER is tested before RIGHT. For w = 11, a centered x moves left by 5 and a right-aligned
    * x by 11; LEFT or no horizontal flag leaves x unchanged.
    */
   public static int anchorX(int x, int anchor, int w) {
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= w >> 1;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= w;
      }
      return x;
   }

   /**
    * VCENTER subtracts half of h and BOTTOM all of it. TOP, BASELINE or no vertical flag leaves y
    * as given.
    */
   public static int anchorY(int y, int anchor, int h) {
      if ((anchor & Graphics.VCENTER) != 0) {
         y -= h >> 1;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= h;
      }
      return y;
   }
}
