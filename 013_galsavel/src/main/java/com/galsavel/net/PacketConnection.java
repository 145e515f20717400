/*
 * Frames packets over a StreamConnection: each packet is a 4-byte big-endian length followed by
 * that many bytes. A reader thread, started by either connect or the package constructor used for
 * accepted server connections, queues incoming packets. receive polls that queue without blocking;
 * send writes frames under the output stream's lock.
 */
package com.galsavel.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class PacketConnection implements Runnable {

    protected StreamConnection connection;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected Vector queue = new Vector();
    protected Thread readerThread;
    /**
     * This shared empty array means "no packet waiting", as distinct from the null end-of-stream
     * marker.
     */
    protected static final byte[] EMPTY = new byte[0];

    /**
     * Client side: returns null if the URL cannot be opened.
     */
    public static final PacketConnection open(String url) {
        PacketConnection pc = new PacketConnection();
        if (!pc.connect(url)) {
            return null;
        }
        return pc;
    }

    public final void close() {
        DataInputStream in = this.input;
        if (in != null) synchronized (in) {
            try {
                this.input.close();
                this.input = null;
            } catch (Exception ex) {
            }
        }
        DataOutputStream out = this.output;
        if (out != null) synchronized (out) {
            try {
                this.output.close();
                this.output = null;
            } catch (Exception ex) {
            }
        }
        try {
            this.connection.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Packets come out in arrival order. The null end marker is returned once; after that the
     * queue is empty and EMPTY is returned.
     */
    public final byte[] receive() {
        synchronized (this.queue) {
            if (this.queue.size() == 0) {
                return EMPTY;
            }
            byte[] data = (byte[]) this.queue.firstElement();
            this.queue.removeElement(data);
            return data;
        }
    }

    /**
     * For example, a 3-byte packet writes 00 00 00 03 and then its bytes, 7 bytes in all. Passing
     * false for flush lets several packets go out in one flush. Any failure, including a closed
     * output, becomes an IOException.
     */
    public final void send(byte[] data, boolean flush) throws IOException {
        try {
            synchronized (this.output) {
                this.output.writeInt(data.length);
                this.output.write(data);
                if (flush) {
                    this.output.flush();
                }
            }
        } catch (Exception e) {
            throw new IOException("Error while writing data.");
        }
    }

    public final void flush() {
        try {
            synchronized (this.output) {
                this.output.flush();
            }
        } catch (Exception e) {
        }
    }

    protected PacketConnection() {
    }

    /**
     * On failure the streams and connection are closed and nulled, and the reader thread is not
     * started.
     */
    protected final boolean connect(String url) {
        try {
            this.connection = (StreamConnection) Connector.open(url);
            this.input = this.connection.openDataInputStream();
            this.output = this.connection.openDataOutputStream();
            this.readerThread = new Thread(this);
            this.readerThread.start();
            return true;
        } catch (IOException e) {
            try {
                this.input.close();
            } catch (Exception ex) {
            }
            this.input = null;
            this.output = null;
            try {
                this.connection.close();
            } catch (Exception ex) {
            }
            this.connection = null;
            return false;
        }
    }

    PacketConnection(StreamConnection conn) throws IOException {
        this.connection = conn;
        this.input = conn.openDataInputStream();
        this.output = conn.openDataOutputStream();

        this.readerThread = new Thread(this);
        this.readerThread.start();
    }

    public final void run() {
        try {
            while (true) {
                int size = this.input.readInt();
                if (size < 0) {
                    throw new IOException("Invalid packet size.");
                }
                byte[] data = readPacket(size);
                synchronized (this.queue) {
                    this.queue.addElement(data);
                }
            }
        } catch (Exception ex) {
            // a null entry marks the end of the stream
            synchronized (this.queue) {
                this.queue.addElement(null);
            }
            this.readerThread = null;
        }
    }

    /**
     * Reads in chunks of at most 4096 bytes, so the declared size never sets the first allocation.
     * For example, a size of 10000 takes at least three reads.
     */
    private byte[] readPacket(int size) throws IOException {
        byte[] chunk = new byte[Math.min(size, 4096)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }
}
