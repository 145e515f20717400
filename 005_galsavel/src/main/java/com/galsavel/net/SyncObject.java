/*
 * Base for objects whose state a SyncSession copies to its peers. Each instance takes a
 * process-wide id from a synchronized counter. attach registers it with a session and flags it for
 * a full send. The session reads and clears the dirty and full-sync flags as it writes, and calls
 * the four abstract stream methods, which subclasses implement for their initial state and their
 * changes.
 */
package com.galsavel.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SyncObject {
    private static int nextId;

    /**
     * Pre-increments, so the first id handed out is 1; synchronized so that objects built on
     * different threads never share an id.
     */
    private static synchronized int allocateId() {
        return ++nextId;
    }

    public int tag;

    private int id = allocateId();
    private boolean fullSync;
    private boolean dirty;
    private SyncSession owner;

    /**
     * The receiving side uses this to replace the locally allocated id with the sender's id.
     */
    final void setId(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public final void attach(SyncSession session) {
        if (session == null) {
            return;
        }

        owner = session;
        session.registerObject(this);
        fullSync = true;
        dirty = true;
    }

    public final void detach() {
        if (owner == null) {
            return;
        } else {
            owner.unregisterObject(this);
        }
    }

    public final void markDirty() {
        dirty = true;
    }

    public final boolean isDirty() {
        return dirty;
    }

    final void clearDirty() {
        dirty = false;
    }

    public final boolean isFullSync() {
        return fullSync;
    }

    final void clearFullSync() {
        fullSync = false;
    }

    public abstract void readDelta(DataInputStream dis) throws IOException;

    public abstract void writeDelta(DataOutputStream dos) throws IOException;

    public abstract void readInitial(DataInputStream dis) throws IOException;

    public abstract void writeInitial(DataOutputStream dos) throws IOException;

    public final String toString() {
        return getClass().getName() + "#" + id + "/" + tag;
    }
}
