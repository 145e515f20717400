/*
 * Runs a small replication protocol over packet links, either as a server with many peers or as a
 * client of one server. Each packet carries one or more messages, each starting with a type byte,
 * and pumpMessages decodes them until no bytes remain. A new server link waits in pendingPeers
 * until the listener accepts its SM_AUTHREQ. It then moves to peers and gets a full snapshot of
 * every registered SyncObject. poll must be called repeatedly to drain input and, on the server,
 * broadcast new, changed and removed objects; pause state is tracked per peer and merged into
 * anyPaused.
 */
package com.galsavel.net;

import com.galsavel.ServiceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SyncSession implements BtCallback {
    /**
     * Message codes written as the first byte of each message; a code not handled in pumpMessages
     * reaches the default case and the sender is dropped.
     */
    private static final int SM_DATA = 0;
    private static final int SM_AUTHREQ = 1;
    private static final int SM_AUTHRESP = 3;
    private static final int SM_DISCONNECT = 4;
    private static final int SM_PAUSE = 5;
    private static final int SM_RESUME = 6;
    private static final int SM_OBJECT_NEWINIT = 7;
    private static final int SM_OBJECT_CHANGES = 8;
    private static final int SM_OBJECS_REMOVE = 9;

    // Message type names, indexed by message code.
    static {
        String[] messageNames = {"SM_DATA", "SM_AUTHREQ", "SM_AUTHREQ2", "SM_AUTHRESP", "SM_DISCONNECT", "SM_PAUSE",
                "SM_RESUME", "SM_OBJECT_NEWINIT", "SM_OBJECT_CHANGES", "SM_OBJECS_REMOVE"};
    }

    /** A remote end of the session: a client seen by the server, or the server seen by a client. */
    static final class Peer {
        static final int STATE_HELLO = 0;
        static final int STATE_GREETING = 0;
        static final int STATE_ONLINE = 0;
        static final int STATE_READY = 1;
        static final int STATE_CLOSED = 2;

        /**
         * Assigned by the server from peerCounter, so the first link gets 1; id 0 stands for the
         * local side in pausePeer, resumePeer and getAddress.
         */
        public int peerId;
        public PacketLink connection;
        public int state;
        public String userName;
        public String password;
        /**
         * Set while this peer has sent SM_PAUSE; resumePeer clears anyPaused only once no online
         * peer has it set.
         */
        public boolean paused;

        public final String toString() {
            return "Peer#" + peerId;
        }
    }

    /**
     * Chooses the role for every method; on a client, peers, pendingPeers and removedObjects are
     * never created and stay null.
     */
    protected boolean isServer;
    protected boolean isOpen;

    protected com.galsavel.SessionListener listener;

    protected BtDiscoverer transport;
    /**
     * Authenticated peers that receive broadcasts; pendingPeers holds links still waiting to
     * authenticate and peers dropped from this list with their link gone.
     */
    protected Vector peers;
    protected Vector pendingPeers;
    protected int maxPeers;
    /**
     * Reset by startServer and only incremented afterwards, so each accepted link gets a distinct
     * peerId.
     */
    protected int peerCounter;

    /**
     * Maps an Integer id to its SyncObject: on the server the set being replicated, on a client
     * the set rebuilt from SM_OBJECT_NEWINIT messages.
     */
    protected Hashtable objects;
    /**
     * Ids unregistered since the last incremental broadcast, sent once as SM_OBJECS_REMOVE.
     */
    protected Vector removedObjects;

    /**
     * Client role only: the single link to the server.
     */
    protected Peer client;

    protected boolean paused;
    /**
     * On the server, true while the local side or any online peer is paused; on a client, the last
     * state the server announced.
     */
    protected boolean anyPaused;

    /**
     * Returns false without touching anything if already open. The collections are created and
     * isOpen set only after the transport starts listening, so a failed start leaves the session
     * closed.
     */
    public final boolean startServer(String uuid, int maxPeers,
                                     com.galsavel.SessionListener listener) {
        if (isOpen) {
            return false;
        }
        isServer = true;
        peerCounter = 0;
        this.maxPeers = maxPeers;
        this.listener = listener;
        transport = BtDiscoverer.create(this, uuid);
        if (!transport.startServer()) {
            return false;
        }

        peers = new Vector();
        pendingPeers = new Vector();
        objects = new Hashtable();
        removedObjects = new Vector();
        isOpen = true;
        return true;
    }

    /**
     * Opens the link and sends SM_AUTHREQ at once. The session counts as open immediately, but
     * sendPacket and sendRaw refuse to send until the server's SM_AUTHRESP puts the client in
     * STATE_READY.
     */
    public final boolean connect(String url, com.galsavel.SessionListener listener,
                                 String username, String password) {
        if (isOpen) {
            return false;
        }
        isServer = false;
        this.listener = listener;

        client = new Peer();
        client.userName = username;
        client.password = password;
        client.connection = PacketLink.open(url);
        // A null link means the URL could not be opened; client is cleared so a later connect
        // starts fresh.
        if (client.connection == null) {
            client = null;
            return false;
        }
        client.state = Peer.STATE_HELLO;
        if (!sendHello()) {
            client.connection.close();
            client.connection = null;
            client = null;
            return false;
        }

        objects = new Hashtable();
        isOpen = true;
        return true;
    }

    /**
     * Server only. Stops accepting links first, then sends a one-byte SM_DISCONNECT to every
     * online and pending peer and closes each link before dropping all tables.
     */
    public final boolean close() {
        if (!isOpen || !isServer) {
            return false;
        }
        isOpen = false;
        transport.stopServer();
        transport = null;

        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeByte(SM_DISCONNECT);
        } catch (Exception e) {
            return false;
        }

        for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
            Peer peer = (Peer) e.nextElement();
            peer.connection.send(baos.toByteArray(), true);
            peer.connection.close();
            peer.connection = null;
            peer.state = Peer.STATE_CLOSED;
        }
        for (Enumeration e = pendingPeers.elements(); e.hasMoreElements(); ) {
            Peer peer = (Peer) e.nextElement();
            // Pending peers left behind by dropPeer have no link, so they are skipped.
            if (peer.connection == null) {
                continue;
            }
            peer.connection.send(baos.toByteArray(), true);
            peer.connection.close();
            peer.connection = null;
            peer.state = Peer.STATE_CLOSED;
        }

        removedObjects = null;
        objects = null;
        pendingPeers = null;
        peers = null;
        return true;
    }

    /**
     * Looks in the online list first, then the pending one, holding both locks so a peer cannot
     * move between lists mid-search. Unless silently is set, an SM_DISCONNECT is sent before the
     * link is closed. A paused peer is then resumed; it has already left peers, so resumePeer
     * finds no match and just rechecks whether any remaining online peer is still paused.
     */
    public final boolean removePeer(int peerId, boolean silently) {
        if (!isServer) {
            return false;
        }

        boolean found = false;
        Peer peer = null;

        synchronized (peers) {
            synchronized (pendingPeers) {
                for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                    peer = (Peer) e.nextElement();
                    if (peer.peerId == peerId) {
                        found = true;
                        peers.removeElement(peer);
                        break;
                    }
                }
                if (!found) {
                    for (Enumeration e = pendingPeers.elements();
                         e.hasMoreElements(); ) {
                        peer = (Peer) e.nextElement();
                        if (peer.peerId == peerId) {
                            found = true;
                            pendingPeers.removeElement(peer);
                            break;
                        }
                    }
                }
            }
        }

        if (!found) {
            return false;
        }

        if (!silently && peer.connection != null) {
            DataOutputStream dos;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            try {
                dos.writeByte(SM_DISCONNECT);
            } catch (Exception e) {
            }
            peer.connection.send(baos.toByteArray(), true);
        }

        if (peer.connection != null) {
            peer.connection.close();
        }
        peer.connection = null;
        if (peer.paused) {
            resumePeer(peer.peerId);
        }
        return true;
    }

    /**
     * Client only: sends SM_DISCONNECT and closes the link; unlike dropPeer it does not call the
     * listener or clear objects.
     */
    public final boolean disconnect() {
        if (!isOpen || isServer) {
            return false;
        }
        isOpen = false;

        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeByte(SM_DISCONNECT);
        } catch (Exception e) {
        }
        client.connection.send(baos.toByteArray(), true);
        client.connection.close();
        client.connection = null;
        client.state = Peer.STATE_CLOSED;

        return true;
    }

    /**
     * Transport callback for each accepted link; the peer waits in pendingPeers with a fresh id
     * until its SM_AUTHREQ is accepted.
     */
    public final void onConnection(PacketLink link) {
        if (!isOpen) {
            return;
        }

        // Only online peers are counted here; pending links are not.
        if (peers.size() > maxPeers) {
            link.close();
            return;
        }

        synchronized (pendingPeers) {
            Peer peer = new Peer();
            peer.peerId = ++peerCounter;
            peer.connection = link;
            peer.state = Peer.STATE_GREETING;
            pendingPeers.addElement(peer);
        }
    }

    /**
     * Service discovery results are ignored; sessions connect by URL or accept incoming links.
     */
    public final void onServicesFound(ServiceInfo[] desc) {
    }

    /**
     * Sends bytes that are already framed as messages. A peerId of -1 targets every online peer,
     * any other value only the matching one. Empty input, or a server with no online peers, counts
     * as success; a client not yet READY fails. On the server a failed send drops that peer and
     * the loop carries on.
     */
    protected final boolean sendRaw(byte[] snd, int peerId) {
        if (snd == null || snd.length == 0) {
            return true;
        }
        if (isServer) {
            if (peers.size() == 0) {
                return true;
            }
        } else if (client.state != Peer.STATE_READY) {
            return false;
        }
        if (isServer) {
            for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peerId != -1 && peerId != peer.peerId) {
                    continue;
                }
                if (!peer.connection.send(snd, true)) {
                    System.out.println("xx");
                    dropPeer(peer);
                }
            }
        } else {
            if (!client.connection.send(snd, true)) {
                System.out.println("yy");
                dropPeer(client);
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps application bytes as SM_DATA: type byte, 4-byte length, then the bytes, so a 3-byte
     * payload becomes 1 + 4 + 3 = 8 bytes. Targeting and failure handling match sendRaw.
     */
    public final boolean sendPacket(byte[] data, int peerId) {
        if (data == null || data.length == 0) {
            return true;
        }
        if (isServer) {
            if (peers.size() == 0) {
                return true;
            }
        } else if (client.state != Peer.STATE_READY) {
            return false;
        }

        byte[] snd;
        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeByte(SM_DATA);
            dos.writeInt(data.length);
            dos.write(data);
        } catch (Exception e) {
            return false;
        }
        snd = baos.toByteArray();

        if (isServer) {
            for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peerId != -1 && peerId != peer.peerId) {
                    continue;
                }
                if (!peer.connection.send(snd, true)) {
                    System.out.println("aa");
                    dropPeer(peer);
                }
            }
        } else {
            if (!client.connection.send(snd, true)) {
                System.out.println("bb");
                dropPeer(client);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads packets until the link has none waiting. A null packet from receive means the link
     * failed and drops the peer; an empty one ends this round. An EOFException from a truncated
     * packet discards only the rest of that packet, while any other error drops the peer and stops
     * reading it.
     */
    protected final void pumpMessages(Peer peer) {
        byte[] rcv;
        if (peer.connection == null) {
            return;
        }

        while (true) {
            rcv = peer.connection.receive();
            if (rcv == null) {
                System.out.println("hh");
                dropPeer(peer);
                return;
            }

            if (rcv.length == 0) {
                break; // no more input
            }

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(rcv);
                DataInputStream dis = new DataInputStream(bais);
                do {
                    int msgType = dis.readByte();
                    // A server peer still pending may only send SM_AUTHREQ; anything else is
                    // treated as a protocol error and drops it.
                    if (isServer && msgType != SM_AUTHREQ && pendingPeers.contains(peer)) {
                        throw new IOException("Unknown message");
                    }
                    switch (msgType) {
                        case SM_AUTHREQ:
                            String username = dis.readUTF();
                            String password = dis.readUTF();

                            synchronized (peers) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                DataOutputStream dos = new DataOutputStream(baos);
                                // The listener decides whether this login gets a slot. On success
                                // the peer gets SM_AUTHRESP with its id and moves from pending to
                                // online. A second send then gives it SM_PAUSE if the session is
                                // paused, followed by a full snapshot. On refusal it gets
                                // SM_AUTHRESP false with id 0 and stays pending.
                                if (listener.assignSlot(peer.peerId, username, password)) {
                                    peer.userName = username;
                                    peer.password = password;

                                    dos.writeByte(SM_AUTHRESP);
                                    dos.writeBoolean(true);
                                    dos.writeInt(peer.peerId);
                                    peer.connection.send(baos.toByteArray(), false);

                                    pendingPeers.removeElement(peer);
                                    synchronized (peers) {
                                        peers.addElement(peer);
                                    }
                                    peer.state = Peer.STATE_ONLINE;

                                    try {
                                        listener.onSlotConnected(peer.peerId, username);
                                    } catch (Exception ignored) {
                                    }
                                    // Clears the auth reply from the buffer so the snapshot send
                                    // does not repeat it.
                                    baos.reset();
                                    if (anyPaused) {
                                        dos.writeByte(SM_PAUSE);
                                    }
                                    // Full mode writes NEWINIT for every object without clearing
                                    // any flags, so the other peers still get their pending
                                    // changes on the next broadcast.
                                    writeObjectStates(dos, true);
                                    peer.connection.send(baos.toByteArray(), true);
                                } else {
                                    dos.writeByte(SM_AUTHRESP);
                                    dos.writeBoolean(false);
                                    dos.writeInt(0);
                                    peer.connection.send(baos.toByteArray(), true);
                                }
                            }
                            break;

                        // Client side: the id is stored even on refusal. Acceptance makes the
                        // client READY so that sends are allowed; refusal reports the close and
                        // drops the object table.
                        case SM_AUTHRESP:
                            boolean result = dis.readBoolean();
                            int peerId = dis.readInt();
                            client.peerId = peerId;
                            if (result) {
                                client.state = Peer.STATE_READY;
                                try {
                                    listener.onSlotConnected(client.peerId, client.userName);
                                } catch (Exception ignored) {
                                }
                            } else {
                                try {
                                    listener.onConnectionClosed(client.peerId, false);
                                } catch (Exception ex) {
                                }
                                objects = null;
                            }
                            break;

                        // Either side reports the close to the listener, and a client also drops
                        // its object table; the link itself is not closed here.
                        case SM_DISCONNECT:
                            System.out.println("cc");
                            try {
                                listener.onConnectionClosed(peer.peerId, false);
                            } catch (Exception ignored) {
                            }
                            if (!isServer) {
                                objects = null;
                            }
                            break;

                        // The server calls onSuspend only when this pause turns anyPaused from
                        // false to true; a second pausing peer is recorded silently. A client just
                        // follows the server.
                        case SM_PAUSE:
                            if (isServer) {
                                boolean oldState = anyPaused;
                                pausePeer(peer.peerId);
                                if (!oldState && anyPaused) {
                                    try {
                                        listener.onSuspend();
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                anyPaused = true;
                                try {
                                    listener.onSuspend();
                                } catch (Exception ignored) {
                                }
                            }
                            break;

                        // onResume fires on the server only when resumePeer clears anyPaused,
                        // which needs the local side and every online peer unpaused.
                        case SM_RESUME:
                            if (isServer) {
                                boolean oldState = anyPaused;
                                resumePeer(peer.peerId);
                                if (oldState && !anyPaused) {
                                    try {
                                        listener.onResume();
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                anyPaused = false;
                                try {
                                    listener.onResume();
                                } catch (Exception ignored) {
                                }
                            }
                            break;

                        // A new id creates an instance by class name through its no-argument
                        // constructor and keeps the sender's id; a known id reuses the existing
                        // object and reloads it. Two length-prefixed blocks follow: the initial
                        // state and then the current delta.
                        case SM_OBJECT_NEWINIT: {
                            int id = dis.readInt();
                            SyncObject object = (SyncObject) objects.get(new Integer(id));
                            String type = dis.readUTF();

                            if (object == null) {
                                Class klass;
                                try {
                                    klass = Class.forName(type);
                                } catch (Exception e) {
                                    throw new IOException("Unknown object class");
                                }
                                if (!SyncObject.class.isAssignableFrom(klass)) {
                                    throw new IOException("Unknown object class");
                                }
                                object = (SyncObject) klass.newInstance();
                                object.setId(id);
                            }
                            synchronized (objects) {
                                objects.put(new Integer(id), object);
                            }

                            rcv = null;
                            int len = dis.readInt();
                            // A negative length, or one longer than the bytes left in this packet,
                            // is rejected before allocating, so a block can never claim more than
                            // the packet holds.
                            if (len < 0 || len > dis.available()) {
                                throw new IOException("Invalid data format");
                            }
                            rcv = new byte[len];
                            int ofs = 0, got;
                            // read may return fewer bytes than asked for, so the loop continues
                            // until the whole block is copied.
                            do {
                                got = dis.read(rcv, ofs, len - ofs);
                                if (got == -1) {
                                    throw new IOException("Invalid data format");
                                }
                                ofs += got;
                            } while (ofs < len);

                            ByteArrayInputStream buf = new ByteArrayInputStream(rcv);
                            DataInputStream data = new DataInputStream(buf);
                            object.readInitial(data);

                            rcv = null;
                            len = dis.readInt();
                            if (len < 0 || len > dis.available()) {
                                throw new IOException("Invalid data format");
                            }
                            rcv = new byte[len];
                            ofs = 0;
                            do {
                                got = dis.read(rcv, ofs, len - ofs);
                                if (got == -1) {
                                    throw new IOException("Invalid data format");
                                }
                                ofs += got;
                            } while (ofs < len);

                            buf = new ByteArrayInputStream(rcv);
                            data = new DataInputStream(buf);
                            object.readDelta(data);

                            try {
                                // The listener is called on every NEWINIT, including ones that
                                // only reload an object it already has.
                                listener.registerObject(object);
                            } catch (Exception ignored) {
                            }
                            break;
                        }

                        // The block is read in full even for an unknown id, so the next message in
                        // the packet stays aligned; its contents are then discarded.
                        case SM_OBJECT_CHANGES: {
                            int id = dis.readInt();
                            SyncObject object = (SyncObject) objects.get(new Integer(id));
                            rcv = null;
                            int len = dis.readInt();
                            if (len < 0 || len > dis.available()) {
                                throw new IOException("Invalid data format");
                            }
                            rcv = new byte[len];
                            int ofs = 0, got;
                            do {
                                got = dis.read(rcv, ofs, len - ofs);
                                if (got == -1) {
                                    throw new IOException("Invalid data format");
                                }
                                ofs += got;
                            } while (ofs < len);

                            ByteArrayInputStream buf = new ByteArrayInputStream(rcv);
                            DataInputStream data = new DataInputStream(buf);

                            if (object != null) {
                                object.readDelta(data);
                            }
                            break;
                        }

                        // Each id is removed and reported only if present; unknown ids are
                        // skipped.
                        case SM_OBJECS_REMOVE: {
                            int count = dis.readInt();
                            for (int i = 0; i < count; i++) {
                                int id = dis.readInt();

                                SyncObject object = (SyncObject)
                                        objects.get(new Integer(id));
                                if (object != null) {
                                    synchronized (objects) {
                                        objects.remove(new Integer(id));
                                    }
                                    try {
                                        listener.unregisterObject(object);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            break;
                        }

                        // Application payload passed to the listener with the sender's id; on a
                        // client that is the id the server assigned to this client.
                        case SM_DATA:
                            int len = dis.readInt();
                            if (len < 0 || len > dis.available()) {
                                throw new IOException("Invalid data format");
                            }
                            byte[] data = new byte[len];
                            int ok = 0;
                            do {
                                int got = dis.read(data, ok, len - ok);
                                if (got == -1) {
                                    throw new IOException("Invalid data format");
                                }
                                ok += got;
                            } while (ok < len);

                            try {
                                listener.readMessage(peer.peerId, data);
                            } catch (Exception ignored) {
                            }
                            break;
                        default:
                            throw new IOException("Unknown message");
                    }
                } while (dis.available() != 0);
            } catch (EOFException e) {
            } catch (Exception e) {
                System.out.println("dd");
                dropPeer(peer);
                return;
            }
        }
    }

    /**
     * Must be called repeatedly. The server drains online peers, then pending peers that still
     * have a link, then broadcasts object changes; a client drains the server link while it has
     * one.
     */
    public final void poll() {
        if (isServer) {
            for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                pumpMessages(peer);
            }
            for (Enumeration e = pendingPeers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peer.connection == null) {
                    continue;
                }
                pumpMessages(peer);
            }

            broadcastObjects();
        } else if (client.connection != null) {
            pumpMessages(client);
        }
    }

    /**
     * Incremental broadcast to every online peer. Flags are cleared as the messages are written,
     * so each change goes out once. With no online peers the flags are still cleared and the bytes
     * discarded; a peer that joins later gets a full snapshot instead.
     */
    public final void broadcastObjects() {
        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            writeObjectStates(dos, false);
            sendRaw(baos.toByteArray(), -1);
        } catch (Exception e) {
        }
    }

    /**
     * Appends object messages to dos. With full set, every object gets SM_OBJECT_NEWINIT with its
     * initial state and delta, and no flag is touched. Otherwise objects flagged for full sync get
     * NEWINIT, dirty ones get SM_OBJECT_CHANGES, and flags are cleared as they are written.
     * Pending removals go last. Any error silently ends the write and leaves the stream partly
     * filled.
     */
    private void writeObjectStates(DataOutputStream dos, boolean full) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(buf);
        try {
            synchronized (objects) {
                for (Enumeration e = objects.elements(); e.hasMoreElements(); ) {
                    SyncObject object = (SyncObject) e.nextElement();
                    Integer objId = new Integer(object.getId());
                    if (full || object.isFullSync()) {
                        dos.writeByte(SM_OBJECT_NEWINIT);
                        dos.writeInt(objId.intValue());
                        dos.writeUTF(object.getClass().getName());

                        buf.reset();
                        object.writeInitial(data);
                        byte[] state = buf.toByteArray();
                        dos.writeInt(state.length);
                        dos.write(state);
                        if (!full) {
                            object.clearFullSync();
                        }

                        buf.reset();
                        object.writeDelta(data);
                        state = buf.toByteArray();
                        dos.writeInt(state.length);
                        dos.write(state);
                        // Clearing dirty here keeps the CHANGES test below from sending the same
                        // object twice in one pass.
                        if (!full) {
                            object.clearDirty();
                        }
                    }

                    // Example: a freshly attached object has fullSync and dirty set, so an
                    // incremental pass sends NEWINIT, clears both flags and sends no CHANGES; a
                    // later markDirty produces only a CHANGES message.
                    if (object.isDirty() && !full) {
                        dos.writeByte(SM_OBJECT_CHANGES);
                        dos.writeInt(objId.intValue());

                        buf.reset();
                        object.writeDelta(data);
                        byte[] state = buf.toByteArray();
                        dos.writeInt(state.length);
                        dos.write(state);
                        object.clearDirty();
                    }
                }
            }

            // In full mode the ids are kept, so the next incremental broadcast still delivers them
            // to the other peers.
            if (!removedObjects.isEmpty()) {
                synchronized (removedObjects) {
                    dos.writeByte(SM_OBJECS_REMOVE);
                    dos.writeInt(removedObjects.size());
                    for (Enumeration e = removedObjects.elements();
                         e.hasMoreElements(); ) {
                        Integer objId = (Integer) e.nextElement();
                        dos.writeInt(objId.intValue());
                    }
                    if (!full) {
                        removedObjects.removeAllElements();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Client login message: SM_AUTHREQ followed by the user name and password as modified-UTF
     * strings; a null name or password makes writeUTF throw, and connect fails.
     */
    protected final boolean sendHello() {
        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeByte(SM_AUTHREQ);
            dos.writeUTF(client.userName);
            dos.writeUTF(client.password);
        } catch (Exception e) {
            return false;
        }
        client.connection.send(baos.toByteArray(), true);
        return true;
    }

    /**
     * Handles a failed or broken link. The server moves an online peer back to pendingPeers, where
     * poll and close skip it once its link is gone, and resumes it if it was paused; a pending
     * peer is removed outright. A client marks the session closed and clears its objects. Either
     * way the listener gets onConnectionClosed with the error flag set.
     */
    protected final void dropPeer(Peer peer) {
        if (isServer) {
            synchronized (peers) {
                synchronized (pendingPeers) {
                    if (peers.contains(peer)) {
                        peers.removeElement(peer);
                        pendingPeers.addElement(peer);
                        if (peer.paused) {
                            resumePeer(peer.peerId);
                        }
                    } else {
                        pendingPeers.removeElement(peer);
                    }
                }
            }
        } else {
            isOpen = false;
        }
        // The peer must still have a link when this is reached.
        peer.connection.close();
        peer.connection = null;
        peer.state = Peer.STATE_CLOSED;

        try {
            listener.onConnectionClosed(peer.peerId, true);
        } catch (Exception ex) {
        }
        if (!isServer) {
            objects = null;
        }
    }

    /**
     * Id 0 asks for the local device name. Otherwise the server searches online and then pending
     * peers, returning null for an unknown id or a peer without a link; a client always reports
     * the server link.
     */
    public final String getAddress(int peerId) {
        if (peerId == 0) {
            return BtDiscoverer.getDeviceName(null);
        }
        if (isServer) {
            for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peer.peerId == peerId) {
                    if (peer.connection != null) {
                        return BtDiscoverer.getDeviceName(peer.connection);
                    } else {
                        return null;
                    }
                }
            }
            for (Enumeration e = pendingPeers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peer.peerId == peerId) {
                    if (peer.connection != null) {
                        return BtDiscoverer.getDeviceName(peer.connection);
                    } else {
                        return null;
                    }
                }
            }
        } else {
            if (client != null) {
                return BtDiscoverer.getDeviceName(client.connection);
            }
        }
        return null;
    }

    public final boolean isAnyPaused() {
        return anyPaused;
    }

    /**
     * Does nothing if the local side is already paused. The server marks itself through
     * pausePeer(0). A client records the pause and sends SM_PAUSE to the server; a failed send
     * drops the link.
     */
    public final boolean pause() {
        if (paused) {
            return true;
        }
        if (isServer) {
            return pausePeer(0);
        } else {
            paused = true;

            DataOutputStream dos;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            try {
                dos.writeByte(SM_PAUSE);
            } catch (Exception e) {
                System.out.println("ee");
                dropPeer(client);
                return false;
            }

            if (!client.connection.send(baos.toByteArray(), true)) {
                System.out.println("ii");
                dropPeer(client);
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the local flag first. The server then lets resumePeer decide whether everyone is
     * unpaused and calls onResume only on that change. A client sends SM_RESUME and waits for the
     * server to announce the global resume.
     */
    public final boolean resume() {
        if (!paused) {
            return true;
        }
        paused = false;
        if (isServer) {
            boolean oldState = anyPaused;
            boolean result = resumePeer(0);
            if (oldState && !anyPaused) {
                try {
                    listener.onResume();
                } catch (Exception ignored) {
                }
            }
            return result;
        } else {
            DataOutputStream dos;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            try {
                dos.writeByte(SM_RESUME);
            } catch (Exception e) {
                System.out.println("ff");
                dropPeer(client);
                return false;
            }

            if (!client.connection.send(baos.toByteArray(), true)) {
                System.out.println("jj");
                dropPeer(client);
                return false;
            }
        }
        return true;
    }

    /**
     * Id 0 means the local side; any other id means an online peer, and an unknown id changes
     * nothing. SM_PAUSE goes to every online peer only when anyPaused turns from false to true.
     * Example: if peer 2 pauses and then peer 5, only the first call broadcasts.
     */
    protected final boolean pausePeer(int peerId) {
        boolean updated = false;
        if (peerId != 0) {
            for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peer.peerId == peerId) {
                    if (peer.paused) {
                        return true;
                    }
                    peer.paused = true;
                    updated = true;
                    break;
                }
            }
        } else {
            if (paused) {
                return true;
            } else {
                paused = true;
                updated = true;
            }
        }

        if (anyPaused || !updated) {
            return true;
        }
        anyPaused = true;

        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeByte(SM_PAUSE);
        } catch (Exception e) {
            return false;
        }
        byte[] snd = baos.toByteArray();

        for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
            Peer peer = (Peer) e.nextElement();
            if (!peer.connection.send(snd, true)) {
                System.out.println("gg");
                dropPeer(peer);
            }
        }
        return true;
    }

    /**
     * Clears one pause flag, then clears anyPaused and broadcasts SM_RESUME only once the local
     * side and every online peer are unpaused. Example: with peers 2 and 5 paused, resuming 2
     * sends nothing because 5 is still paused; resuming 5 then sends SM_RESUME.
     */
    protected final boolean resumePeer(int peerId) {
        if (!anyPaused) {
            return true;
        }
        if (peerId != 0) {
            for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
                Peer peer = (Peer) e.nextElement();
                if (peer.peerId == peerId) {
                    if (!peer.paused) {
                        return true;
                    }
                    peer.paused = false;
                    break;
                }
            }
        } else {
            if (paused) {
                return true;
            }
        }
        if (paused) {
            return true;
        }

        // Set as soon as any online peer is still paused, which keeps the session paused.
        boolean allPaused = false;
        for (Enumeration e = peers.elements(); e.hasMoreElements(); ) {
            Peer peer = (Peer) e.nextElement();
            if (peer.paused) {
                allPaused = true;
                break;
            }
        }

        if (!allPaused) {
            anyPaused = false;

            DataOutputStream dos;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            try {
                dos.writeByte(SM_RESUME);
            } catch (Exception e) {
                return false;
            }

            sendRaw(baos.toByteArray(), -1);
        }
        return true;
    }

    /**
     * Reached from SyncObject.attach. Server only: stores the object under its id.
     * Hashtable.contains compares values, so an object that is already stored is ignored.
     */
    final synchronized void registerObject(SyncObject object) {
        if (!isServer || object == null || objects.contains(object)) {
            return;
        }
        Integer objId = new Integer(object.getId());
        synchronized (objects) {
            objects.put(objId, object);
        }
    }

    /**
     * Reached from SyncObject.detach. Removes the object and queues its id so that the next
     * broadcast tells the peers to drop it; objects not in the table are ignored.
     */
    final void unregisterObject(SyncObject object) {
        if (!isServer || object == null) {
            return;
        }
        if (objects.contains(object)) {
            Integer objId = new Integer(object.getId());
            synchronized (objects) {
                objects.remove(objId);
            }
            synchronized (removedObjects) {
                removedObjects.addElement(objId);
            }
        }
    }
}
