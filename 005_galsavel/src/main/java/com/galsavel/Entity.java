/*
 * Models a game object as a box whose x is its horizontal center and y its bottom edge, with
 * overlap, distance and terrain tests. It syncs through SyncObject: the tag goes in the initial
 * record and x, y in each delta.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.galsavel.net.SyncObject;

public abstract class Entity extends SyncObject
{
	int x;
	int y;
	int width;
	int height;
	
	public Entity(int tag)
	{
		super.tag = tag;
	}
	
	public Entity()
	{
		
	}

	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		// Only moves mark the object dirty, since width and height are not in the delta stream.
		markDirty();
	}

	public final boolean attach(Entity e2)
	{
		Entity e1 = this;
		if(e2 == null)
		{
			return false;
		}
		// The comparisons are strict, so boxes that only share an edge do not count as touching.
		if(e2.x - e2.width / 2 < e1.x + e1.width / 2 && e2.x + e2.width / 2 > e1.x - e1.width / 2 && e2.y - e2.height < e1.y && e2.y > e1.y - e1.height)
		{
			return true;
		}
		return false;
	}

	public final boolean overlapsRect(int l, int i1, int j1, int k1)
	{
		Entity e1 = this;
		// Arguments are left, top, right and bottom. It uses the same edge-exclusive box test as
		// attach.
		if(l >= e1.x + e1.width / 2 || j1 <= e1.x - e1.width / 2 || i1 >= e1.y || k1 <= e1.y - e1.height)
		{
			return false;
		}
		return true;
	}

	public final boolean isPassable()
	{
		return GameSession.instance.terrain.isOpaque(x, y);
	}

	public final int distanceTo(Entity e2)
	{
		Entity e = this;
		// This is the Chebyshev distance: offsets of 3 and -7 give 7.
		return Math.max(Math.abs(e.getX() - e2.getX()), Math.abs(e.getY() - e2.getY()));
	}

	public final int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void readDelta(DataInputStream dis)
	throws IOException
	{
		// Must read in the same order writeDelta writes.
		x = dis.readInt();
		y = dis.readInt();
	}

	public void writeDelta(DataOutputStream dos)
	throws IOException
	{
		dos.writeInt(x);
		dos.writeInt(y);
	}

	public void readInitial(DataInputStream dis)
	throws IOException
	{
		tag = dis.readInt();
	}

	public void writeInitial(DataOutputStream dos)
	throws IOException
	{
		dos.writeInt(tag);
	}
}
