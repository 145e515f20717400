package com.galsavel.utils;

import java.util.Vector;

/**
 * Calls scheduled Tickables from one background thread, once after a delay or repeating at a
 * fixed period. Each call gets the milliseconds elapsed since the previous call (or since
 * scheduling). While paused no calls are made, and the paused time is not counted.
 */
public final class Ticker implements Runnable
{
	/** Scheduled entries, also the lock for everything static here. */
	private static final Vector		entries		= new Vector();

	/** The one calling thread, started with the first entry. */
	private static Thread			thread		= null;

	/** True between pause() and resume(). */
	private static boolean			paused		= false;
	private static long				pausedAt	= 0;

	/** One entry: the target, its period and when it is due. */
	private final Tickable			target;
	private final long				period;
	private final boolean			repeat;
	private long					last;
	private long					due;
	private boolean					cancelled	= false;

	private Ticker(Tickable target, long period, boolean repeat)
	{
		this.target		= target;
		this.period		= period;
		this.repeat		= repeat;
		this.last		= System.currentTimeMillis();
		this.due		= this.last + period;
	}

	/**
	 * Schedule a target. A target already scheduled is replaced.
	 *
	 * @param	target			The target.
	 * @param	ms				Delay, and period when repeating (milliseconds).
	 * @param	repeat			True to call it every ms until cancelled.
	 */
	public static void schedule(Tickable target, long ms, boolean repeat)
	{
		synchronized(entries)
		{
			cancel(target);
			entries.addElement(new Ticker(target, ms, repeat));
			if(thread == null)
			{
				thread = new Thread(new Ticker(null, 0, false));
				thread.start();
			}
			entries.notifyAll();
		}
	}

	/**
	 * Stop calling a target. A call already under way finishes.
	 *
	 * @param	target			The target.
	 */
	public static void cancel(Tickable target)
	{
		synchronized(entries)
		{
			for(int i = entries.size() - 1; i >= 0; i--)
			{
				Ticker t = (Ticker)entries.elementAt(i);
				if(t.target == target)
				{
					t.cancelled = true;
					entries.removeElementAt(i);
				}
			}
		}
	}

	/** Hold all calls until resume(). */
	public static void pause()
	{
		synchronized(entries)
		{
			if(!paused)
			{
				paused = true;
				pausedAt = System.currentTimeMillis();
			}
		}
	}

	/** Continue the calls; the time spent paused is skipped. */
	public static void resume()
	{
		synchronized(entries)
		{
			if(paused)
			{
				long now = System.currentTimeMillis();
				for(int i = 0; i < entries.size(); i++)
				{
					Ticker t = (Ticker)entries.elementAt(i);
					long skipped = now - Math.max(pausedAt, t.last);
					t.last += skipped;
					t.due += skipped;
				}
				paused = false;
				entries.notifyAll();
			}
		}
	}

	/**
	 * The calling loop. The earliest due entry is taken under the lock and called outside it,
	 * so a target may schedule or cancel from inside onAction.
	 */
	public void run()
	{
		while(true)
		{
			Ticker next;
			long now;

			synchronized(entries)
			{
				while(true)
				{
					now = System.currentTimeMillis();
					next = null;
					if(!paused)
					{
						for(int i = 0; i < entries.size(); i++)
						{
							Ticker t = (Ticker)entries.elementAt(i);
							if(next == null || t.due < next.due)
								next = t;
						}
					}
					if(next != null && next.due <= now)
						break;
					try
					{
						entries.wait(next == null ? 0 : next.due - now);
					}
					catch(InterruptedException e) { }
				}

				if(next.repeat)
				{
					// A target that fell behind starts a fresh period instead of catching up.
					next.due += next.period;
					if(next.due <= now)
						next.due = now + next.period;
				}
				else
					entries.removeElement(next);
			}

			int elapsed = (int)(now - next.last);
			next.last = now;
			if(!next.cancelled)
			{
				try
				{
					next.target.onAction(elapsed);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
