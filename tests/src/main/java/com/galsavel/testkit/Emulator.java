package com.galsavel.testkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet inside MicroEmulator in the test's own JVM: the same objects as
 * org.microemu.app.Headless, a device profile from the test classpath, an in-memory
 * record store, the MIDlet's JAD attributes from the "jad.*" system properties.
 */
public final class Emulator {

    private static Common common;
    private static NoUiDisplayComponent screen;
    private static MIDlet midlet;

    private Emulator() {
    }

    /** Sets up the emulator once per JVM with the device descriptor (a classpath resource). */
    public static synchronized void init(String deviceXml) {
        if (common != null) {
            return;
        }
        screen = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public org.microemu.DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context) {
            {
                for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    if (key.startsWith("jad.")) {
                        jad.getMainAttributes().putValue(key.substring(4), System.getProperty(key));
                    }
                }
            }
        };
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Test device", null, deviceXml, true, false), J2SEDevice.class);
    }

    /** Empties every record store. */
    public static void resetRms() {
        common.setRecordStoreManager(new MemoryRecordStoreManager());
    }

    /** Creates and starts the MIDlet the way the emulator's launcher does, on the module's device.xml profile. */
    public static MIDlet start(Class midletClass) throws Exception {
        init("./device.xml");
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        try {
            midlet = (MIDlet) midletClass.newInstance();
            context.getMIDletAccess().startApp();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        settle();
        return midlet;
    }

    public static MIDlet midlet() {
        return midlet;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key through the emulator's own event queue, then lets the game run a little. */
    public static void key(int code) throws InterruptedException {
        press(code);
        release(code);
    }

    public static void press(int code) throws InterruptedException {
        display().keyPressed(code);
        settle();
    }

    public static void release(int code) throws InterruptedException {
        display().keyReleased(code);
        settle();
    }

    /** Waits until the display's event queue has run twice (the second round catches queued repaints). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /** Polls the condition until it holds or the time runs out; answers its last value. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The emulator's screen buffer as ARGB pixels (full screen size). */
    public static int[] screen() {
        Image image = screen.getDisplayImage();
        if (image == null) {
            return new int[0];
        }
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Number of distinct colours on the screen: 1 for a blank screen. */
    public static int colours() {
        int[] rgb = screen();
        java.util.HashSet seen = new java.util.HashSet();
        for (int i = 0; i < rgb.length; i++) {
            seen.add(Integer.valueOf(rgb[i]));
        }
        return seen.size();
    }

    public static int screenWidth() {
        return DeviceFactory.getDevice().getDeviceDisplay().getFullWidth();
    }

    /** The records of a record store in id order, or null when it does not exist. */
    public static byte[][] records(String name) throws Exception {
        String[] names = RecordStore.listRecordStores();
        boolean found = false;
        for (int i = 0; names != null && i < names.length; i++) {
            found |= names[i].equals(name);
        }
        if (!found) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            byte[][] out = new byte[rs.getNumRecords()][];
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            int[] ids = new int[out.length];
            for (int i = 0; e.hasNextElement(); i++) {
                ids[i] = e.nextRecordId();
            }
            java.util.Arrays.sort(ids);
            for (int i = 0; i < ids.length; i++) {
                out[i] = rs.getRecord(ids[i]);
            }
            return out;
        } finally {
            rs.closeRecordStore();
        }
    }
}
