/*
 * Finds and serves a Bluetooth serial-port service identified by a UUID string. Each instance runs
 * one worker thread in one of two modes. As a server it accepts incoming connections and hands
 * each one, wrapped in a PacketLink, to the callback. As a client it runs a device inquiry, then a
 * service search on each found device, and reports the matching records as ServiceInfo entries. A
 * single static lock coordinates the worker with the DiscoveryListener callbacks, and the static
 * active field marks the one discovery whose results are still wanted; clearing it with release
 * makes a running discovery give up at its next check.
 */
package com.galsavel.net;

import com.galsavel.ServiceInfo;

import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BtDiscoverer
    implements Runnable, DiscoveryListener
{

    /**
     * Builds an instance without starting anything; the caller then uses startServer, while
     * discovery goes through start.
     */
    public static final BtDiscoverer create(BtCallback listener, String serviceUUID) {
        return new BtDiscoverer(listener, serviceUUID);
    }

    /**
     * Replaces any running discovery with a new one; the old worker notices that active no longer
     * refers to it and exits on its own. Returns true once the worker thread is launched, because
     * startDiscovery always reports success, and the results arrive later through onServicesFound.
     */
    public static final boolean start(BtCallback listener, String serviceUUID) {
        if (active != null)
            release();
        // Spins until active is null; since release has just cleared it, this normally passes
        // straight through.
        for (; active != null; Thread.yield());
        active = new BtDiscoverer(listener, serviceUUID);
        if (active.startDiscovery())
            return true;
        active = null;
        return false;
    }

    /**
     * Clearing active before notifying matters: a woken discovery worker checks active != this and
     * abandons its search instead of waiting again.
     */
    public static final void release() {
        active = null;
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * With a null link it returns this device's friendly name, otherwise the peer's name, passing
     * false so a cached name may be used; any failure yields null.
     */
    public static final String getDeviceName(PacketLink link) {
        String name;
        try {
            if (link == null)
                name = LocalDevice.getLocalDevice().getFriendlyName();
            else
                name = RemoteDevice.getRemoteDevice(link.connection).getFriendlyName(false);
        } catch (Exception _ex) {
            return null;
        }
        return name;
    }

    /**
     * Makes the device discoverable, opens a serial-port server notifier for serviceUuid and
     * starts the worker in mode 0; it returns false if either step throws.
     */
    public final boolean startServer() {
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            // 10390323 is the general inquiry access code (GIAC)
            local.setDiscoverable(10390323);
        } catch (Exception _ex) {
            return false;
        }
        try {
            // The UUID in the URL is the constructor argument in lowercase.
            String url = "btspp://localhost:" + serviceUuid + ";authorize=false";
            notifier = (StreamConnectionNotifier)Connector.open(url);
            worker = new Thread(this);
            // Set before start because run reads mode on the new thread to choose
            // serveConnections.
            mode = 0;
            worker.start();
            return true;
        } catch (Exception _ex) {
            if (notifier != null) {
                notifier = null;
            }
            return false;
        }
    }

    /**
     * Closing the notifier makes a blocked acceptAndOpen throw while the connection is still null,
     * which ends the accept loop.
     */
    public final void stopServer() {
        if (notifier != null) {
            try {
                notifier.close();
            } catch (Exception _ex) {
            }
            notifier = null;
        }
    }

    protected BtDiscoverer(BtCallback l, String s) {
        listener = l;
        // Lowercased so the text comparison in servicesDiscovered matches the lowercased form of
        // discovered UUIDs.
        serviceUuid = s.toLowerCase();
    }

    public final void run() {
        switch (mode) {
        case 0:
            serveConnections();
            break;

        case 1:
            runDiscovery();
            break;
        }
    }

    /**
     * Loops accepting clients until the notifier is cleared or an accept fails. If the callback
     * throws, the new link is closed and the loop goes on; if building the link fails after
     * accept, only that connection is closed.
     */
    protected final void serveConnections() {
        try {
            do {
                if (notifier == null)
                    break;
                StreamConnection connection = null;
                try {
                    connection = notifier.acceptAndOpen();
                    PacketLink dc = new PacketLink(connection);
                    try {
                        listener.onConnection(dc);
                    } catch (Exception _ex) {
                        dc.close();
                    }
                } catch (Exception _ex) {
                    // A failure with no connection means acceptAndOpen itself failed, as happens
                    // after stopServer, so the loop ends.
                    if (connection == null)
                        break;
                    try {
                        connection.close();
                    } catch (Exception _ex2) {
                    }
                }
            } while (true);
        } catch (Exception _ex) {
            System.out.println("server.run E " + _ex);
        }
    }

    /**
     * Always returns true; failures reach the listener later as onServicesFound(null).
     */
    protected final boolean startDiscovery() {
        worker = new Thread(this);
        mode = 1;
        worker.start();
        return true;
    }

    /**
     * Works in three phases: a device inquiry capped at 20 seconds, a service search on each found
     * device with at most maxParallelSearches in flight, and conversion of the matched records to
     * ServiceInfo. After each wait it checks whether it is still active and, if not, exits without
     * calling the listener. Any other error reports null, and finding no devices reports an empty
     * array.
     */
    protected final void runDiscovery() {
        ServiceInfo res[];
        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            DiscoveryAgent agent = localDevice.getDiscoveryAgent();
            // The false argument makes the string be parsed as a long (128-bit) UUID.
            UUID uuids[] = {
                new UUID(serviceUuid, false)
            };
            // The stack's limit on concurrent service searches; a missing or non-numeric property
            // throws, and the discovery then reports null.
            int maxParallelSearches = Integer.parseInt(LocalDevice.getProperty("bluetooth.sd.trans.max"));
            // Reset before the inquiry starts, so a later inquiryCompleted is the only thing that
            // sets it.
            inquiryDone = false;
            foundDevices = new Vector();
            if (!agent.startInquiry(10390323, this))
                throw new Exception("Can't start inquiry");
            synchronized (lock) {
                try {
                    // Checked under the lock so a completion that arrived before this point is not
                    // slept through; otherwise the wait is capped at 20000 ms.
                    if (!inquiryDone)
                        lock.wait(20000L);
                }
                catch (InterruptedException _ex) {
                    if (active != this)
                        throw new InterruptedException();
                }
                catch (Exception _ex) { }
                finally {
                    // keep cancelling until the inquiry reports completion
                    while (!inquiryDone) {
                        try {
                            agent.cancelInquiry(this);
                        }
                        catch (Exception _ex) { }
                        Thread.yield();
                        if (active != this)
                            throw new InterruptedException();
                    }
                }
            }
            if (active != this)
                throw new InterruptedException();
            // With no devices it reports an empty array rather than null, so listeners can tell
            // "nothing found" from failure.
            if (foundDevices.size() == 0) {
                active = null;
                worker = null;
                listener.onServicesFound(new ServiceInfo[0]);
                return;
            }
            services = new Vector();
            pendingSearches = 0;
            for (Enumeration el = foundDevices.elements(); el.hasMoreElements();) {
                RemoteDevice dev = (RemoteDevice)el.nextElement();
                try {
                    // A null attribute set requests only the default attributes, which include the
                    // service class list (attribute 1) that servicesDiscovered reads.
                    agent.searchServices(null, uuids, dev, this);
                }
                catch (BluetoothStateException _ex) {
                    // A device whose search cannot start is skipped and not counted.
                    continue;
                }
                synchronized (lock) {
                    // Once the in-flight count reaches the limit, the loop waits for
                    // serviceSearchCompleted before starting the next device; with a limit of 1,
                    // searches run one at a time.
                    pendingSearches++;
                    if (pendingSearches >= maxParallelSearches)
                        try {
                            lock.wait();
                        } catch (InterruptedException _ex) {
                            if (active != this)
                                throw new InterruptedException();
                        } catch (Exception _ex) { }
                }
            }

            synchronized (lock) {
                // Waits until every started search has reported completion before building
                // results.
                while (pendingSearches > 0)
                    try {
                        lock.wait();
                    } catch (InterruptedException _ex) {
                        if (active != this)
                            throw new InterruptedException();
                    } catch (Exception _ex) { }
            }
            res = new ServiceInfo[services.size()];
            for (int i = 0; i < services.size(); i++) {
                res[i] = new ServiceInfo();
                try {
                    // The host device's name, with "N/A" if it cannot be read.
                    res[i].name = ((ServiceRecord)services.elementAt(i)).getHostDevice().getFriendlyName(false);
                } catch (Exception _ex) {
                    res[i].name = "N/A";
                }
                // Security level 0 asks for neither authentication nor encryption, and false means
                // the local device need not be master.
                res[i].url = ((ServiceRecord)services.elementAt(i)).getConnectionURL(0, false);
            }
        }
        catch (InterruptedException _ex) {
            // Superseded or released: exits without calling the listener.
            active = null;
            worker = null;
            return;
        }
        catch (Exception _ex) {
            // Any other failure is reported as a null array.
            listener.onServicesFound(null);
            worker = null;
            active = null;
            return;
        }
        // A release after the last check suppresses the result.
        if (active == this)
            listener.onServicesFound(res);
        worker = null;
        active = null;
    }

    /**
     * Called by the stack during the inquiry; every device is kept whatever its class, because
     * filtering happens later by service UUID.
     */
    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass cod) {
        foundDevices.addElement(remoteDevice);
    }

    /**
     * Called on completion, cancellation or error alike; each one ends both the timed wait and the
     * cancel loop in runDiscovery.
     */
    public final void inquiryCompleted(int discType) {
        inquiryDone = true;
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Keeps each record whose service class list (attribute 1) contains a UUID equal to
     * serviceUuid. The lock guards services against the worker and other callbacks.
     */
    public final void servicesDiscovered(int transID, ServiceRecord records[]) {
        synchronized (lock) {
            int i = 0;
            do {
                if (i >= records.length)
                    break;
                DataElement serviceClasses = records[i].getAttributeValue(1);
                // The value of a sequence element is an Enumeration of its members.
                Enumeration enumeration = (Enumeration)serviceClasses.getValue();
                while (enumeration.hasMoreElements()) {
                    DataElement serviceClass = (DataElement)enumeration.nextElement();
                    UUID classUUID = (UUID)serviceClass.getValue();
                    // Compared as lowercase text against the lowercased serviceUuid.
                    if (classUUID.toString().toLowerCase().equals(serviceUuid)) {
                        services.addElement(records[i]);
                    }
                }
                i++;
            } while (true);
        }
    }

    /**
     * Decrements the in-flight count whatever respCode is, and wakes runDiscovery whether it is
     * throttling or waiting for the last searches.
     */
    public final void serviceSearchCompleted(int transID, int respCode) {
        synchronized (lock) {
            pendingSearches--;
            try {
                lock.notifyAll();
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Shared by every instance; guards pendingSearches and services and carries all the waits and
     * notifies.
     */
    protected static volatile Object lock = new Object();
    /**
     * The discovery whose results are still wanted, or null when there is none; workers compare it
     * with themselves to decide whether to go on.
     */
    protected static volatile BtDiscoverer active;
    protected BtCallback listener;
    protected String serviceUuid;
    protected volatile boolean inquiryDone;
    protected volatile Vector foundDevices;
    protected volatile int pendingSearches;
    protected volatile Vector services;
    protected Thread worker;
    protected volatile StreamConnectionNotifier notifier;
    /**
     * 0 selects the accept loop and 1 selects discovery; run reads it once.
     */
    protected int mode;

}
