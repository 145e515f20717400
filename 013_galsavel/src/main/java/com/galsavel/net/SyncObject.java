/*
 * Base class for objects that a session copies to its peers. Each instance takes an id from a
 * shared counter. Attaching it registers it with a session's table and marks it dirty. The session
 * reads the dirty flag to decide what to send. Subclasses supply two serializer pairs: one for the
 * full state and one for changed fields.
 */
package com.galsavel.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SyncObject
{
	/**
	 * Shared by all subclasses. Because allocateId pre-increments, the first id handed out is 1.
	 * The synchronized method keeps two concurrent constructors from getting the same id.
	 */
	private static int nextId;
	private static synchronized int allocateId()
	{
		return ++nextId;
	}

	private int id;
	private SyncSession owner;
	private boolean dirty;

	public int tag;

	public SyncObject()
	{
		id = allocateId();
	}
	/**
	 * Lets the session replace the locally allocated id with the sender's id when it builds a
	 * replica from an SM_OBJECT_NEWINIT message.
	 */
	final void setId(int id) { this.id = id; }
	public final int getId() { return id; }

	/**
	 * A null owner is ignored. Setting dirty makes the next incremental snapshot send a full
	 * SM_OBJECT_NEWINIT for this object.
	 */
	public final void attach(SyncSession owner)
	{
		if (owner == null)
			return;
		this.owner = owner;
		owner.register(this);
		dirty = true; // make sure the init message is sent
	}

	/**
	 * Leaves owner and the dirty flag as they are. In server mode, unregister queues the id so
	 * peers get an SM_OBJECS_REMOVE.
	 */
	public final void detach()
	{
		if (owner == null)
			return;
		owner.unregister(this);
	}

	public final void markDirty() { dirty = true; }
	public final boolean isDirty() { return dirty; }
	final void clearDirty() { dirty = false; }

	/**
	 * Reads the same flag as isDirty. writeObjects uses this one to choose the full message and
	 * isDirty to choose the change message.
	 */
	public final boolean isPending() { return dirty; }

	// Read and save the full object state
	public abstract void readState(DataInputStream dis) throws IOException;
	/**
	 * The session length-prefixes this output. readState later reads from a stream that holds
	 * exactly those bytes.
	 */
	public abstract void writeState(DataOutputStream dos) throws IOException;

	// Read and save object changes
	public abstract void readFields(DataInputStream dis) throws IOException;
	public abstract void writeFields(DataOutputStream dos) throws IOException;

	public final String toString()
	{
		// For example, an instance with id 3 yields its fully qualified class name followed by
		// "#3".
		return getClass().getName() + "#"+ id;
	}
}
