/*
 * Runs a Bluetooth serial-port server and a service search for the callback. start makes the
 * device discoverable, opens a btspp notifier on the service UUID and starts a worker thread that
 * accepts clients, wraps each in a PacketConnection and passes it to connectionAccepted; stop
 * closes the notifier, which ends that loop. The discovery path runs an inquiry, then searches
 * each found device for records listing the service UUID, and reports title and URL pairs through
 * servicesFound, or null on failure. The DiscoveryListener callbacks arrive on stack threads and
 * share the inquiry flag, the device and record vectors and the pending-search counter with the
 * waiting thread through this object's monitor.
 */
package com.galsavel.net;

import com.galsavel.ServiceEntry;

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

public final class BluetoothService implements Runnable, DiscoveryListener {

  protected DiscoveryCallback listener;  
  protected String serviceUuid;

  protected Thread worker;
  protected int state;

  protected volatile StreamConnectionNotifier notifier;

  public static final BluetoothService create(DiscoveryCallback callback, String serviceUuid) {

    BluetoothService service = new BluetoothService(callback, serviceUuid);

    return service;
  }


  public final boolean start() {
    try {
      LocalDevice localDevice = LocalDevice.getLocalDevice();
      localDevice.setDiscoverable(DiscoveryAgent.GIAC);
    } catch (Exception e) {
      return false;
    }
    try {

      // The notifier is assigned before the thread starts, because acceptLoop stops as soon as it
      // sees the notifier as null.
      notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + serviceUuid);
      worker = new Thread(this);
      // State 0 makes run enter acceptLoop rather than discover.
      state = 0;
      worker.start();
    } catch (Exception e) {
      if (notifier != null) {
        notifier = null;
      }
      return false;
    }
    return true;
  }

  public final void stop() {
    if (notifier != null) {
      try {
        notifier.close();
      } catch (Exception e) {
      }
      notifier = null;
    }
  }

  protected BluetoothService(DiscoveryCallback callback, String serviceUuid) {

    this.listener = callback;
    // Lower-casing here lets servicesDiscovered compare it with the lower-cased UUID.toString() of
    // each record.
    this.serviceUuid = serviceUuid.toLowerCase();

  }

  public final void run() {
    switch (state) {
      case 0:
        acceptLoop();
        break;
      case 1:
        discover();
        break;
    }
    return;
  }

  /**
   * A failed acceptAndOpen leaves conn null and ends the loop, as happens once stop closes the
   * notifier. If wrapping or the callback fails after a client was accepted, only that stream is
   * closed and accepting goes on.
   */
  protected final void acceptLoop() {
    try {
      for (;;) {
        if (notifier == null) {
          break;
        }
        StreamConnection conn = null;
        PacketConnection pconn = null;
        try {
          conn = notifier.acceptAndOpen();
          pconn = new PacketConnection(conn);
          listener.connectionAccepted(pconn);
        } catch (Exception e) {
          if (conn == null) {
            break;
          }
          try {
            conn.close();
          } catch (Exception ce) {
          }
        }
      }
    } catch (Exception e) {
      System.out.println("server.run E " + e);
    }
  }

  protected final void discover() {

    ServiceEntry[] services;
    // Claiming the static slot lets a newer search take it over; each wait below then rethrows as
    // InterruptedException, and this search ends without calling back.
    activeInstance = this;
    try {

      LocalDevice localDevice = LocalDevice.getLocalDevice();
      // This is the stack's limit on concurrent service searches. A missing or non-numeric value
      // throws, which reports null.
      int maxsd = Integer.parseInt(localDevice.getProperty("bluetooth.sd.trans.max"));
      DiscoveryAgent agent = localDevice.getDiscoveryAgent();
      UUID[] uuids = new UUID[2];
      // 0x0003 is the RFCOMM protocol UUID; the second entry is the service UUID in its long,
      // non-short form.
      uuids[0] = new UUID(0x0003);
      uuids[1] = new UUID(serviceUuid, false);
      // These are reset before the inquiry starts, because deviceDiscovered and inquiryCompleted
      // write to them from the moment it begins.
      this.inquiryDone = false;
      this.foundDevices = new Vector();
      if (!agent.startInquiry(DiscoveryAgent.GIAC, this)) {
        throw new Exception("Can't start inquiry");
      }

      long start = System.currentTimeMillis();


      synchronized (this) {

        try {
          // The flag is checked while holding the monitor, so a completion that lands before the
          // wait is not missed. The wait is capped at 20 seconds.
          if (!this.inquiryDone) {
            this.wait(20000);
          }
        } catch (Exception e) {
        }

        if (!this.inquiryDone) {
          try {
            agent.cancelInquiry(this);
          } catch (Exception e) {
          }
        }
      }

      if (activeInstance != this) {
        throw new InterruptedException();
      }

      if (this.foundDevices.size() == 0) {
        listener.servicesFound(new ServiceEntry[0]);
        worker = null;
        return;
      }

      this.foundServices = new Vector();
      pendingSearches = 0;
      for (Enumeration en = this.foundDevices.elements(); en.hasMoreElements();) {
        RemoteDevice d = (RemoteDevice) en.nextElement();

        try {
          // A null attribute set asks for the default attributes, which include the service class
          // ID list (0x0001) that servicesDiscovered reads.
          agent.searchServices(null, uuids, d, this);
        } catch (BluetoothStateException e) {
          // A device the stack refuses to search is skipped and not counted as pending.
          continue;
        }

        synchronized (this) {
          pendingSearches++;
          // Once maxsd searches are outstanding, this waits for a completion before starting the
          // next. For example, with maxsd 1 the searches run one at a time.
          if (pendingSearches == maxsd) {
            try {
              this.wait();
            } catch (Exception e) {
            }
            if (activeInstance != this) {
              throw new InterruptedException();
            }
          }
        }
      }

      synchronized (this) {
        // This drains the remaining searches; serviceSearchCompleted decrements the counter and
        // wakes this loop.
        while (pendingSearches > 0) {
          try {
            this.wait();
          } catch (Exception e) {
          }
          if (activeInstance != this) {
            throw new InterruptedException();
          }
        }
      }

      services = new ServiceEntry[this.foundServices.size()];
      for (int i = 0; i < this.foundServices.size(); i++) {
        services[i] = new ServiceEntry();
        try {
          // If the name lookup fails, title stays unset but the entry is still kept.
          services[i].title = ((ServiceRecord) foundServices.elementAt(i)).getHostDevice().getFriendlyName(false);
        } catch (Exception e) {
        }

        // Connection URL with no authentication or encryption and no master-role requirement.
        services[i].url = ((ServiceRecord) foundServices.elementAt(i)).getConnectionURL(0, false);
      }

    } catch (InterruptedException e) {
      worker = null;
      activeInstance = null;
      return;
    } catch (Exception e) {
      this.listener.servicesFound((ServiceEntry[]) null);
      worker = null;
      activeInstance = null;
      return;
    }
    // A search that was taken over while building the entries does not report.
    if (activeInstance == this) {
      listener.servicesFound(services);
    }
    worker = null;
    activeInstance = null;
  }

  /*
   * Listener interface routines
   */
  protected volatile static BluetoothService activeInstance = null;

  protected volatile boolean inquiryDone;
  protected volatile Vector foundDevices;
  protected volatile Vector foundServices;
  protected volatile int pendingSearches;

  public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {

    this.foundDevices.addElement(btDevice);
  }

  public final void inquiryCompleted(int discType) {

    this.inquiryDone = true;

    synchronized (this) {
      try {
        this.notifyAll();
      } catch (Exception e) {
      }
    }
  }

  /**
   * A record is kept once for each entry in its class ID list that equals the service UUID.
   */
  public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {

    synchronized (this) {
      for (int i = 0; i < servRecord.length; i++) {
        String u;
        DataElement e;

        // attribute 0x0001 is the record's service class ID list
        e = servRecord[i].getAttributeValue(0x0001);
        for (Enumeration ids = (Enumeration) e.getValue(); ids.hasMoreElements();) {
          e = (DataElement) ids.nextElement();
          u = ((UUID) e.getValue()).toString().toLowerCase();

          if (u.equals(serviceUuid)) {
            foundServices.addElement(servRecord[i]);
          }
        }
      }
    }

    return;

  }

  public final void serviceSearchCompleted(int transID, int respCode) {

    synchronized (this) {
      pendingSearches--;
      try {
        this.notifyAll();
      } catch (Exception e) {
      }
    }
    return;

  }
}
