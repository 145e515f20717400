/*
 * Runs a message protocol over packet connections in one of two roles. In the server role it
 * accepts connections, queues them as pending clients and moves them to the active list after a
 * join handshake. In the client role it drives one link. Each message is a code byte plus payload,
 * several may share one packet, and pump must be called repeatedly to poll and dispatch them to
 * the listener. In the server role it also keeps a table of SyncObjects and a list of removed ids,
 * which sendSnapshot encodes and broadcasts. Pause requests from the local side and from each
 * client are combined, so the session stays paused while any of them holds.
 */
package com.galsavel.net;

import com.galsavel.App$1;
import com.galsavel.Saveable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SyncSession implements DiscoveryCallback
{
	/**
	 * One peer. On the server it is an entry in activeSessions or pendingSessions. In the client
	 * role it is clientLink, describing our own link.
	 */
	public static class Client
	{
		public int id;												// client ID
		public PacketConnection connection;						// packet connection
		public int state;											// state: 0 - queued, 1 - joined, 2 - offline
		public String name, value;									// name, value
		public boolean paused;										// the client has asked us to pause
	}

	protected Saveable listener;									// event callback handler
	protected BluetoothService transport;							// transport connection
	protected String address;										// target address
	protected boolean running, serverMode;							// wether the session is started, and the role we play
	protected Client clientLink;									// a dummy client object for the client role
	protected Vector activeSessions, pendingSessions;				// server: active clients, new clients
	protected int maxClients;										// maximum number of clients
	/**
	 * queueRequest pre-increments this, so client ids start at 1. That leaves 0 free for pause and
	 * resume to mean the local side.
	 */
	protected int idCounter;										// the ID counter
	/**
	 * Keyed by Integer object id. receive, writeObjects, register and unregister lock on it while
	 * changing or walking it.
	 */
	protected Hashtable objects;									// list of registered sync objects
	protected Vector removedIds;									// ids of removed objects still to be announced
	protected boolean localPaused;									// we have asked for a pause
	protected boolean remotePaused;									// the session is paused (pause received, or sent to the clients in server mode)

	/**
	 * The names are listed in code order, so each name's index equals its SM_ value.
	 */
	static
	{
		// session message names
		String[] names =
		{
			"SM_DATA",
			"SM_AUTHREQ", "SM_AUTHREQ2", "SM_AUTHRESP", "SM_DISCONNECT",	// AUTH packets
			"SM_PAUSE", "SM_RESUME",									// PAUSE/RESUME packets
			"SM_OBJECT_NEWINIT", "SM_OBJECT_CHANGES",					// OBJECT PACKETS
			"SM_OBJECS_REMOVE"
		};
	}

	// Session messages
	private static final int SM_DATA = 0x0;							// arbitrary data block; 4:"Length" + data
	private static final int SM_AUTHREQ = 0x1;						// join request; UTF:"Name" + UTF:"Value"
	private static final int SM_AUTHREQ2 = 0x2;						// join request when id is set; 4:"Old ID" + UTF:"Name" + UTF:"Value"
	private static final int SM_AUTHRESP = 0x3;						// join response; 1:"State" + 4:"new ID"
	private static final int SM_DISCONNECT = 0x4;					// sent before closing the connection, in both server and client role
	private static final int SM_PAUSE = 0x5;						// receiver should pause his data sending
	private static final int SM_RESUME = 0x6;						// receiver may continue data sending
	private static final int SM_OBJECT_NEWINIT = 0x7;				// object creation/update: 4:"Object ID" + UTF:"Class Name" + 4:"Length" + state data + 4:"Length" + field data
	private static final int SM_OBJECT_CHANGES = 0x8;				// changed object fields: 4:"Object ID" + 4:"Length" + field data
	private static final int SM_OBJECS_REMOVE = 0x9;				// removed objects: 4:"Count" + 4N:"Object IDs"

	/**
	 * Always enters the server role and fails without side effects if already running. Fresh
	 * collections and a zeroed counter mean client ids restart at 1.
	 */
	public final boolean start(String address, int maxClients, Saveable listener)
	{
		if (running)
			return false;
		serverMode = true;
		idCounter = 0;
		activeSessions = new Vector();
		pendingSessions = new Vector();
		objects = new Hashtable();
		removedIds = new Vector();
		this.maxClients = maxClients;
		this.listener = listener;
		transport = BluetoothService.create(this, address);
		transport.start();
		running = true;
		return true;
	}

	/**
	 * Server role only. The one-byte disconnect message is built once and sent to every client in
	 * both lists. Send failures are ignored because each connection is closed right after. Every
	 * client ends with state 2 and a null connection.
	 */
	public final boolean stop()
	{
		if (!running || !serverMode)
			return false;

		running = false;
		transport.stop();
		transport = null;

		// Send shutdown messages, close the connections and free the memory
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_DISCONNECT);
		}
		catch (Exception e)
		{
			return false;
		}

		Enumeration e = activeSessions.elements();
		while (e.hasMoreElements())
		{
			Client client = (Client) e.nextElement();
			try
			{
				client.connection.send(os.toByteArray(), true);
			}
			catch (Exception ex)
			{
			}
			client.connection.close2();
			client.connection = null;
			client.state = 2;
		}

		e = pendingSessions.elements();
		while (e.hasMoreElements())
		{
			Client client = (Client) e.nextElement();
			try
			{
				client.connection.send(os.toByteArray(), true);
			}
			catch (Exception ex)
			{
			}
			client.connection.close2();
			client.connection = null;
			client.state = 2;
		}

		// Free the remainings
		removedIds = null;
		objects = null;
		pendingSessions = null;
		activeSessions = null;

		return true;
	}

	/**
	 * Client role only. The link stays in state 0 until an SM_AUTHRESP arrives in receive. If the
	 * join cannot be sent, the connection is cleared so pump stops polling it, yet true is
	 * returned because opening succeeded.
	 */
	public final boolean connect()
	{
		if (!running || serverMode || clientLink == null)
			return false;

		clientLink.connection = PacketConnection.open(address);
		if (clientLink.connection == null)
			return false;
		clientLink.state = 0;
		if (!sendJoin(true))
			clientLink.connection = null;
		return true;
	}

	/**
	 * running is cleared before sending, so it stays false even when the send or close fails and
	 * false is returned.
	 */
	public final boolean disconnect()
	{
		if (!running || serverMode)
			return false;
		running = false;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_DISCONNECT);
			clientLink.connection.send(os.toByteArray(), true);
			clientLink.connection.close2();
			clientLink.connection = null;
			clientLink.state = 2;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Locks activeSessions, then pendingSessions, the same order as removeSession. The id is
	 * looked up in the active list first and the pending list only if not found.
	 */
	public final boolean removeClient(int clientID)
	{
		if (!running || !serverMode)
			return false;

		// close the connection and drop the client from its list
		// (unlike removeSession(Client), the client is not moved between the lists)
		boolean found = false;
		boolean active = false;
		Client client = null;
		synchronized (activeSessions)
		{
			synchronized (pendingSessions)
			{
				Enumeration e = activeSessions.elements();
				while (e.hasMoreElements())
				{
					client = (Client) e.nextElement();
					if (client.id == clientID)
					{
						found = true;
						active = true;
						break;
					}
				}
				if (!found)
				{
					e = pendingSessions.elements();
					while (e.hasMoreElements())
					{
						client = (Client) e.nextElement();
						if (client.id == clientID)
						{
							found = true;
							break;
						}
					}
				}

				if (active)
					activeSessions.removeElement(client);
				else if (found)
					pendingSessions.removeElement(client);
			}
		}

		if (!found)
			return false;

		try
		{
			// A pending entry whose connection removeSession already cleared throws here, so the
			// call returns false after the entry has left its list.
			client.connection.close2();
			client.connection = null;
			// resume will not find this client in activeSessions, so its paused flag stays set.
			// Its scan of the remaining active clients no longer counts it, though, so the session
			// resumes if no one else holds a pause.
			if (client.paused)
				resume(client.id);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	public final void queueRequest(PacketConnection connection)
	{
		if (!running)
			return;

		// Pending clients are not counted, and the test is strictly greater. With maxClients 2 and
		// 2 active clients, a new connection is still queued; only a third active client makes it
		// close.
		if (activeSessions.size() > maxClients)
		{
			connection.close2();
			return;
		}

		synchronized (pendingSessions)
		{
			Client client = new Client();
			client.id = ++idCounter;
			client.connection = connection;
			client.state = 0;
			pendingSessions.addElement(client);
		}
	}

	/**
	 * An id of -1 sends to every active client; any other id sends only to the matching one. The
	 * message is the code byte, a 4-byte length and the data, so a 3-byte payload gives 8 bytes.
	 * In the server role the result stays true even when a client fails and is removed. In the
	 * client role the link must be joined (state 1).
	 */
	public final boolean send(byte[] data, int id)
	{
		if (serverMode)
		{
			if (activeSessions.size() == 0)
				return true;
		}
		else if (clientLink.state != 1)
			return false;

		boolean res = true;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_DATA);
			dos.writeInt(data.length);
			dos.write(data);
		}
		catch (Exception e)
		{
			return false;
		}
		byte[] msg = os.toByteArray();

		if (serverMode)
		{
			Enumeration e = activeSessions.elements();
			while (e.hasMoreElements())
			{
				Client client = (Client) e.nextElement();
				if (id != -1 && id != client.id)
					continue;
				try
				{
					client.connection.send(msg, true);
				}
				catch (Exception ex)
				{
					removeSession(client);
				}
			}
			return res;
		}

		try
		{
			clientLink.connection.send(msg, true);
		}
		catch (Exception ex2)
		{
			removeSession(clientLink);
			res = false;
		}

		return res;
	}

	/**
	 * writeObjects with full false encodes only pending objects and queued removals, clearing them
	 * as it goes. Each change is therefore encoded once; a client whose send fails here does not
	 * get it again later. The encoded bytes are sent even when nothing was pending.
	 */
	public final void sendSnapshot()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			// encode the pending object updates
			writeObjects(dos, false);
			byte[] msg = os.toByteArray();
			Enumeration e = activeSessions.elements();
			while (e.hasMoreElements())
			{
				Client client = (Client) e.nextElement();
				try
				{
					client.connection.send(msg, true);
				}
				catch (Exception ex)
				{
					removeSession(client);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Pending entries with a null connection were demoted by removeSession and wait for a rejoin,
	 * so they are skipped.
	 */
	public final void pump()
	{
		if (serverMode)
		{
			Enumeration e = activeSessions.elements();
			while (e.hasMoreElements())
			{
				Client client = (Client) e.nextElement();
				receive(client);
			}
			e = pendingSessions.elements();
			while (e.hasMoreElements())
			{
				Client client = (Client) e.nextElement();
				if (client.connection == null)
					continue;
				receive(client);
			}
		}
		else if (clientLink.connection != null)
			receive(clientLink);
	}

	/**
	 * Drains every packet waiting on the connection. Each packet is parsed message by message
	 * until readByte hits its end; that EOFException is the normal stop and is ignored. Any other
	 * exception, such as a bad length, an unknown code or a failed send, drops the session.
	 */
	protected final void receive(Client client)
	{
		byte[] packet = null;
		while (client.connection != null && (packet = client.connection.receive()) != null && packet.length > 0)
		{
			ByteArrayInputStream is = new ByteArrayInputStream(packet);
			DataInputStream dis = new DataInputStream(is);
			try
			{
				int msg;
				while (true)
					switch (msg = dis.readByte())
				{
					case SM_DATA:
						int dataLen = dis.readInt();
						// Checking against the bytes left keeps a corrupt length from allocating a
						// huge array. For example, a length of 10 with 6 bytes left throws and
						// drops the session.
						if (dataLen < 0 || dataLen > dis.available())
							throw new IOException("Invalid data format");
						byte[] data = new byte[dataLen];
						int lenRead = 0, lastRead, totalLen = data.length;
						do
						{
							lastRead = dis.read(data, lenRead, totalLen - lenRead);
							if (lastRead == -1)
								throw new IOException("Invalid data format");
						}
						while ((lenRead += lastRead) < totalLen);
						listener.onData(client.id, data);
						break;
					case SM_AUTHREQ:
						String name = dis.readUTF();
						String value = dis.readUTF();

						// On acceptance, the response and an optional SM_PAUSE go out in one
						// packet, so a new client learns the pause state with its id. A rejected
						// client stays pending with its connection open.
						synchronized (activeSessions)
						{
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(os);
							if (listener.onJoinRequest(client.id, name, value))
							{
								client.name = name;
								client.value = value;

								dos.writeByte(SM_AUTHRESP);
								dos.writeBoolean(true);
								dos.writeInt(client.id);
								if (remotePaused)
								{
									// tell the new client that the session is paused
									dos.writeByte(SM_PAUSE);
								}
								client.connection.send(os.toByteArray(), true);

								client.state = 1;
								pendingSessions.removeElement(client);
								synchronized (activeSessions)
								{
									activeSessions.addElement(client);
								}
								listener.onJoined(client.id, name);
							}
							else
							{
								dos.writeByte(SM_AUTHRESP);
								dos.writeBoolean(false);
								dos.writeInt(0);
								client.connection.send(os.toByteArray(), true);
							}
						}
						break;
					case SM_AUTHREQ2:
						int clientID = dis.readInt();
						name = dis.readUTF();
						value = dis.readUTF();

						// Rejoin: only a pending entry with the old id matches, such as one
						// demoted by removeSession, which keeps its name and value. If none
						// matches, no response is sent.
						synchronized (activeSessions)
						{
							Enumeration e = pendingSessions.elements();
							while (e.hasMoreElements())
							{
								Client client2 = (Client) e.nextElement();
								if (client2.id != clientID)
									continue;

								ByteArrayOutputStream os = new ByteArrayOutputStream();
								DataOutputStream dos = new DataOutputStream(os);
								if (client2.name.equals(name) && client2.value.equals(value) && listener.onJoinRequest(clientID, name, value))
								{
									dos.writeByte(SM_AUTHRESP);
									dos.writeBoolean(true);
									dos.writeInt(clientID);
									client.connection.send(os.toByteArray(), true);

									client2.state = 1;
									// The old entry takes over this connection, and the temporary
									// entry made by queueRequest is dropped. client is switched so
									// the rest of the packet is handled as the old entry.
									client2.connection = client.connection;
									pendingSessions.removeElement(client);
									pendingSessions.removeElement(client2);
									synchronized (activeSessions)
									{
										activeSessions.addElement(client2);
									}
									client = client2;
									listener.onAccepted(client.id);
								}
								else
								{
									dos.writeByte(SM_AUTHRESP);
									dos.writeBoolean(false);
									dos.writeInt(0);
									client.connection.send(os.toByteArray(), true);
								}
								break;
							}
						}
						break;
					case SM_AUTHRESP:
						boolean success = dis.readBoolean();
						// The id is stored even on rejection, when the server sends 0.
						clientLink.id = dis.readInt();
						if (success)
						{
							clientLink.state = 1;
							listener.onJoined(clientLink.id, clientLink.name);
						}
						else
							listener.onResult(clientLink.id, false);
						break;
					case SM_DISCONNECT:
						removeSession(client);
						break;
					case SM_PAUSE:
						// The server records this client's hold. The listener hears only if this
						// made the session go from running to paused.
						if (serverMode)
						{
							boolean paused = remotePaused;
							pause(client.id);
							if (!paused && remotePaused)
								listener.onPauseRemote();
						}
						else
						{
							remotePaused = true;
							listener.onPauseRemote();
						}
						break;
					case SM_RESUME:
						if (serverMode)
						{
							boolean paused = remotePaused;
							resume(client.id);
							if (paused && !remotePaused)
								listener.onResumeRemote();
						}
						else
						{
							remotePaused = false;
							listener.onResumeRemote();
						}
						break;
					case SM_OBJECT_NEWINIT:
						{
							// Only a joined peer may create objects. For an unknown id, a new
							// instance is built through its no-arg constructor. That constructor
							// takes a local id, which setId then replaces with the sender's. A
							// known id is updated in place.
							if (client.state != 1)
								throw new IOException("Unknown message");
							int objID = dis.readInt();
							SyncObject obj = (SyncObject) objects.get(new Integer(objID));
							String objClass = dis.readUTF();

							if (obj == null)
							{
								// create the object from its class name
								Class clazz = null;
								try
								{
									clazz = Class.forName(objClass);
								}
								catch (Exception e2)
								{
									throw new IOException("Unknown object class");
								}
								if (!SyncObject.class.isAssignableFrom(clazz))
									throw new IOException("Unknown object class");
								obj = (SyncObject) clazz.newInstance();
								obj.setId(objID);
							}

							synchronized (objects)
							{
								objects.put(new Integer(objID), obj);
							}

							// copy the object full data streams
							data = new byte[dis.readInt()];
							lenRead = 0;
							lastRead = 0;
							totalLen = data.length;
							do
							{
								lastRead = dis.read(data, lenRead, totalLen - lenRead);
								if (lastRead == -1)
									throw new IOException("Invalid data format");
							}
							while ((lenRead += lastRead) < totalLen);
							// State and field blocks are each parsed from their own length-limited
							// stream. A subclass that reads too much or too little therefore
							// cannot misalign the messages that follow.
							ByteArrayInputStream bais = new ByteArrayInputStream(data);
							obj.readState(new DataInputStream(bais));
							// the field data follows the state data
							data = new byte[dis.readInt()];
							dis.readFully(data);
							obj.readFields(new DataInputStream(new ByteArrayInputStream(data)));
							break;
						}
					case SM_OBJECT_CHANGES:
						{
							int objID = dis.readInt();
							SyncObject obj = (SyncObject) objects.get(new Integer(objID));

							data = new byte[dis.readInt()];
							lenRead = 0;
							lastRead = 0;
							totalLen = data.length;
							do
							{
								lastRead = dis.read(data, lenRead, totalLen - lenRead);
								if (lastRead == -1)
									throw new IOException("Invalid data format");
							}
							while ((lenRead += lastRead) < totalLen);
							ByteArrayInputStream bais = new ByteArrayInputStream(data);
							DataInputStream ddis = new DataInputStream(bais);
							// For an unknown id the bytes are still consumed so later messages
							// stay aligned, but the changes are discarded.
							if (obj != null)
								obj.readFields(ddis);
							break;
						}
					case SM_OBJECS_REMOVE:
						{
							int count = dis.readInt();
							for (int i = 0; i < count; i++)
							{
								int objID = dis.readInt();
								SyncObject obj = (SyncObject) objects.get(new Integer(objID));
								if (obj == null)
									continue;
								synchronized (objects)
								{
									objects.remove(new Integer(objID));
								}
								synchronized (removedIds)
								{
									// Known ids are queued in removedIds, so a server passes
									// received removals on in its next snapshot.
									removedIds.addElement(new Integer(objID));
								}
							}
							break;
						}
					default:
						throw new IOException("Unknown message");
				}
			}
			catch (EOFException e)
			{
			}
			catch (Exception e)
			{
				removeSession(client);
			}
		}
		// null is the reader's end-of-stream marker: the peer has gone
		if (packet == null && client.connection != null)
			removeSession(client);
	}

	/**
	 * Appends messages to dos in the format receive parses. The scratch buffer is reset before
	 * each block so its length can be written first. With full true, every object is encoded and
	 * no flag or queued id is cleared. Any exception ends encoding silently and leaves what was
	 * already written.
	 */
	private void writeObjects(DataOutputStream dos, boolean full)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos);
		try
		{
			// encode the object data for all objects
			synchronized (objects)
			{
				Enumeration e = objects.elements();
				while (e.hasMoreElements())
				{
					SyncObject obj = (SyncObject) e.nextElement();
					if (full || obj.isPending())
					{
						dos.writeByte(SM_OBJECT_NEWINIT);
						dos.writeInt(obj.getId());
						dos.writeUTF(obj.getClass().getName());
						// writeState()
						baos.reset();
						obj.writeState(dos2);
						byte[] data = baos.toByteArray();
						dos.writeInt(data.length);
						dos.write(data);
						// writeFields()
						baos.reset();
						obj.writeFields(dos2);
						data = baos.toByteArray();
						dos.writeInt(data.length);
						dos.write(data);
						// Clearing here makes the isDirty test below false. Because both tests
						// read the same flag, an incremental snapshot sends each dirty object only
						// as SM_OBJECT_NEWINIT. In a full snapshot a dirty object gets both
						// messages.
						if (!full)
							obj.clearDirty();
					}
					if (obj.isDirty())
					{
						dos.writeByte(SM_OBJECT_CHANGES);
						dos.writeInt(obj.getId());
						// writeFields()
						baos.reset();
						obj.writeFields(dos2);
						byte[] data = baos.toByteArray();
						dos.writeInt(data.length);
						dos.write(data);
						if (!full)
							obj.clearDirty();
					}
				}
			}

			if (!removedIds.isEmpty())
			{
				synchronized (removedIds)
				{
					dos.writeByte(SM_OBJECS_REMOVE);
					dos.writeInt(removedIds.size());
					for (Enumeration e = removedIds.elements(); e.hasMoreElements(); )
						dos.writeInt((int) (Integer) e.nextElement());
					if (!full)
						removedIds.removeAllElements();
				}
			}
			return;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * true sends SM_AUTHREQ2 with the stored id as a rejoin, and false sends a fresh SM_AUTHREQ. A
	 * null name or value makes writeUTF throw, so false is returned.
	 */
	protected final boolean sendJoin(boolean isRequest)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(isRequest ? SM_AUTHREQ2 : SM_AUTHREQ);
			if (isRequest)
				dos.writeInt(clientLink.id);
			dos.writeUTF(clientLink.name);
			dos.writeUTF(clientLink.value);

			clientLink.connection.send(os.toByteArray(), true);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * In the server role, an active client is demoted to pending. It keeps its id, name and value
	 * so it can rejoin through SM_AUTHREQ2, and its pause hold is released. A pending client is
	 * dropped outright. In both roles the connection is closed, the state becomes 2 and the
	 * listener is told.
	 */
	protected final void removeSession(Client client)
	{
		if (serverMode)
		{
			synchronized (activeSessions)
			{
				synchronized (pendingSessions)
				{
					if (activeSessions.contains(client))
					{
						activeSessions.removeElement(client);
						pendingSessions.addElement(client);
						if (client.paused)
						{
							// lift the pause this client has asked for
							resume(client.id);
						}
					}
					else
						pendingSessions.removeElement(client);
				}
			}
		}

		client.connection.close2();
		client.connection = null;
		client.state = 2;
		listener.onResult(client.id, true);
	}

	public final void configure(App$1[] callbacks)
	{
	}

	public final boolean isRemotePaused()
	{
		return remotePaused;
	}

	/**
	 * In the server role, pause(0) sets localPaused itself. In the client role the flag is set
	 * before sending and stays set even if the send fails and the link is removed.
	 */
	public final boolean pauseLocal()
	{
		if (localPaused)
			return true;

		if (serverMode)
			return pause(0);

		localPaused = true;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_PAUSE);
			clientLink.connection.send(os.toByteArray(), true);
		}
		catch (Exception e)
		{
			removeSession(clientLink);
			return false;
		}
		return true;
	}

	public final boolean resumeLocal()
	{
		if (!localPaused)
			return true;

		// Cleared before resume(0), because resume(0) returns without resuming while localPaused
		// is set.
		localPaused = false;

		if (serverMode)
		{
			boolean v = remotePaused;
			boolean res = resume(0);
			if (v && !remotePaused)
				listener.onResumeRemote();
			return res;
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_RESUME);
			clientLink.connection.send(os.toByteArray(), true);
		}
		catch (Exception e)
		{
			removeSession(clientLink);
			return false;
		}
		return true;
	}

	/**
	 * clientID 0 means the local side; any other value is an active client's id. An unknown id
	 * changes nothing and returns true. Only the first hold broadcasts SM_PAUSE. For example,
	 * client 3 pausing sends it, and client 5 pausing afterwards only sets 5's flag.
	 */
	protected final boolean pause(int clientID)
	{
		boolean success = false;
		if (clientID != 0)
		{
			Enumeration e = activeSessions.elements();
			while (e.hasMoreElements())
			{
				Client client = (Client) e.nextElement();
				if (client.id != clientID)
					continue;

				if (client.paused)
					return true;
				client.paused = true;
				success = true;
				break;
			}
		}
		else
		{
			if (localPaused)
				return true;
			localPaused = true;
			success = true;
		}

		if (remotePaused || !success)
			return true;

		// first pause request: tell all active clients to pause
		remotePaused = true;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_PAUSE);
		}
		catch (Exception e)
		{
			return false;
		}
		byte[] msg = os.toByteArray();

		Enumeration e = activeSessions.elements();
		while (e.hasMoreElements())
		{
			Client client = (Client) e.nextElement();
			try
			{
				client.connection.send(msg, true);
			}
			catch (Exception ex)
			{
				removeSession(client);
			}
		}

		return true;
	}

	/**
	 * Releases one hold and broadcasts SM_RESUME only when none remain: no local pause and no
	 * active client paused. For example, with clients 3 and 5 paused, resume(3) clears 3's flag,
	 * finds 5 still paused and returns. A later resume(5) then broadcasts. Returns false only if
	 * encoding fails.
	 */
	protected final boolean resume(int clientID)
	{
		if (!remotePaused)
			return true;

		if (clientID != 0)
		{
			Enumeration e = activeSessions.elements();
			while (e.hasMoreElements())
			{
				Client client = (Client) e.nextElement();
				if (client.id != clientID)
					continue;

				if (!client.paused)
					return true;
				client.paused = false;
				break;
			}
		}
		else
		{
			if (localPaused)
				return true;
		}

		if (localPaused)
			return true;

		// resume only when no client keeps the pause
		Enumeration e = activeSessions.elements();
		while (e.hasMoreElements())
		{
			Client client = (Client) e.nextElement();
			if (client.paused)
				return true;
		}

		remotePaused = false;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeByte(SM_RESUME);
		}
		catch (Exception ex2)
		{
			return false;
		}
		byte[] msg = os.toByteArray();

		e = activeSessions.elements();
		while (e.hasMoreElements())
		{
			Client client = (Client) e.nextElement();
			try
			{
				client.connection.send(msg, true);
			}
			catch (Exception ex)
			{
				removeSession(client);
			}
		}

		return true;
	}

	final synchronized void register(SyncObject obj)
	{
		// Server role only. Hashtable.contains tests values, so the same instance is not added
		// twice. A different instance with the same id replaces the stored one.
		if (!serverMode || obj == null || objects.contains(obj))
			return;
		Integer id = new Integer(obj.getId());
		synchronized (objects)
		{
			objects.put(id, obj);
		}
	}

	final void unregister(SyncObject obj)
	{
		if (!serverMode || obj == null || !objects.contains(obj))
			return;
		Integer id = new Integer(obj.getId());
		synchronized (objects)
		{
			objects.remove(id);
		}

		// mark the object as removed
		synchronized (removedIds)
		{
			// The queued id goes out in an SM_OBJECS_REMOVE message the next time writeObjects
			// runs.
			removedIds.addElement(id);
		}
	}

}
