/*
 * Frames messages over a Bluetooth stream connection as a 4-byte length followed by the payload.
 * Each link owns a reader thread, started by the constructor or by connect, that reads whole
 * packets and appends them to a queue, and receive polls that queue without blocking. When a read
 * fails, the reader appends a null marker and closes the link, so from then on receive returns
 * null, whereas EMPTY only means no packet is ready yet. Senders write under the output stream's
 * monitor, so concurrent frames do not interleave.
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

public final class PacketLink
    implements Runnable
{

    /**
     * Reports whether the JSR-82 classes can be loaded; a failed lookup throws and yields false.
     */
    public static final boolean isAvailable() {
        try {
            if (Class.forName("javax.bluetooth.LocalDevice") != null)
                return true;
        } catch (Exception _ex) { }
        return false;
    }

    /**
     * Returns null when the connection or its streams cannot be opened; on success the reader
     * thread is already running.
     */
    public static final PacketLink open(String btUrl) {
        PacketLink PacketLink = new PacketLink();
        if (!PacketLink.connect(btUrl))
            return null;
        return PacketLink;
    }

    /**
     * Closes the input, the output and the connection in that order, each stream under its own
     * monitor so it does not cut into a send in progress. A field is cleared only if its close
     * succeeded, so a second call skips whatever is already gone.
     */
    public final void close() {
        DataInputStream in = input;
        if (in != null) {
            synchronized (in) {
                try {
                    in.close();
                    input = null;
                } catch (Exception _ex) {
                }
            }
        }
        DataOutputStream out = output;
        if (out != null) {
            synchronized (out) {
                try {
                    out.close();
                    output = null;
                } catch (Exception _ex) {
                }
            }
        }
        if (connection != null)
            try {
                connection.close();
                connection = null;
            } catch (Exception _ex) {
            }
    }

    /**
     * Never blocks: it returns EMPTY when nothing is queued, null once the link has ended, or
     * otherwise the oldest packet, which it removes from the queue.
     */
    public final byte[] receive() {
        synchronized (queue) {
            if (queue.size() == 0)
                return EMPTY;
            byte msg[] = (byte[])queue.firstElement();
            // The null end marker stays in place, so every later call also sees null.
            if (msg == null)
                return null;
            // removeElement drops the first element equal to msg, and since arrays compare by
            // identity that is msg itself.
            queue.removeElement(msg);
            return msg;
        }
    }

    /**
     * Null or empty messages send nothing and count as success. A 10-byte message writes 14 bytes:
     * the length as a big-endian int, then the payload. Any write failure closes the link and
     * returns false.
     */
    public final boolean send(byte msg[], boolean flush) {
        if (msg == null || msg.length == 0)
            return true;
        try {
            synchronized (output) {
                output.writeInt(msg.length);
                output.write(msg);
            }
        } catch (Exception _ex) {
            close();
            return false;
        }
        // Without flush the frame may wait in the stream buffer until a later flush.
        if (flush)
            return flush();
        else
            return true;
    }

    public final boolean flush() {
        try {
            synchronized (output) {
                output.flush();
            }
            return true;
        } catch (Exception _ex) {
            close();
            return false;
        }
    }

    /**
     * Opens the URL and both data streams, then starts the reader; on IOException it releases what
     * was opened and returns false.
     */
    protected final boolean connect(String btUrl) {
        try {
            connection = (StreamConnection)Connector.open(btUrl);
            input = connection.openDataInputStream();
            output = connection.openDataOutputStream();
        } catch (IOException e) {
            try {
                input.close();
            } catch (Exception _ex) {
            }
            output = null;
            input = null;
            try {
                connection.close();
            } catch (Exception _ex) {
            }
            connection = null;
            return false;
        }
        worker = new Thread(this);
        worker.start();
        return true;
    }

    protected PacketLink() {
        queue = new Vector();
    }

    /**
     * Package-private; BtDiscoverer uses it to wrap a connection accepted on the server side.
     */
    PacketLink(StreamConnection c)
        throws IOException
    {
        queue = new Vector();
        connection = c;
        input = connection.openDataInputStream();
        output = connection.openDataOutputStream();
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Reads frames until a read fails; a negative length counts as a failure.
     */
    public final void run() {
        do
            try {
                int size = input.readInt();
                if (size < 0)
                    throw new IOException();
                // Blocks until the whole payload has arrived.
                byte data[] = readPacket(size);

                synchronized (queue) {
                    queue.addElement(data);
                }
            } catch (Exception _ex) {
                // a null entry tells readers that the link is gone
                synchronized (queue) {
                    queue.addElement(null);
                }
                close();
                break;
            }
        while (true);
        worker = null;
    }

    /**
     * Reads exactly size bytes in chunks of at most 4096. For size 10000 it reads 4096, 4096 and
     * 1808 when each read is filled, and a short read just loops again. Size 0 returns an empty
     * array without reading, and the end of the stream in mid-packet throws EOFException.
     */
    private byte[] readPacket(int size) throws IOException {
        int chunkSize = Math.min(size, 4096);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte chunk[] = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int r = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (r < 0)
                throw new EOFException();
            buffer.write(chunk, 0, r);
            remaining -= r;
        }
        return buffer.toByteArray();
    }

    protected StreamConnection connection;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected Vector queue;
    protected Thread worker;
    /**
     * Shared empty array that receive returns when no packet is waiting.
     */
    public static byte EMPTY[] = new byte[0];

}
