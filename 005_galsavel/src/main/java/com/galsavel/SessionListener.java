package com.galsavel;

import com.galsavel.net.SyncObject;

/**
 * Receives the events of a SyncSession: peers joining and leaving, pause and resume, game
 * messages and the synchronized objects that arrive from the host.
 */
public interface SessionListener {

	/** Asked on the host when a peer authenticates; true accepts it. */
	boolean assignSlot(int peerId, String userName, String password);

	/** A peer was accepted (host) or this client was accepted by the host. */
	void onSlotConnected(int peerId, String userName);

	/** A peer left; dropped is true when the link broke rather than being closed in order. */
	void onConnectionClosed(int peerId, boolean dropped);

	/** Some peer paused the session. */
	void onSuspend();

	/** Every peer has resumed the session. */
	void onResume();

	/** A game message from the given peer. */
	void readMessage(int peerId, byte[] data);

	/** A synchronized object arrived or was created. */
	void registerObject(SyncObject o);

	/** A synchronized object was removed. */
	void unregisterObject(SyncObject o);
}
