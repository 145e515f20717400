package com.galsavel.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * TaskScheduler allows the scheduling of future tasks by instances of
 * IntCallback. Its static API uses one static instance of the scheduler.
 */
public final class TaskScheduler implements Runnable {

	/** A simple internal task descriptor container */
	private static final class Task {
		/** The object integer ID */
		int id;
		/** True to continue scheduling each repetition */
		boolean repeat; 
		/** The interval setting for repetitive timers */
		long interval;
		/** The time of the next invocation */
		long due;
		/** The callback */
		IntCallback callback;
	}
	
	/** The singleton instance controlled by the static API */
	protected static TaskScheduler instance = new TaskScheduler();

	/** The list of scheduled tasks ordered by due time */
	protected volatile Vector tasks;

	/** A lock used to wake the worker thread when the tasks change */
	protected Object lock = new Object();
	
	/** Asynchronous thread used to trigger notifications */
	protected Thread worker;
	
	/** The time the scheduler was paused at, or 0 when running */
	protected volatile long pausedAt;

	/**
	 * In mode 0, missed repetitions of repetitive timers are issued to catch
	 * up. Mode 1 re-anchors a late repetitive timer to the current time.
	 */
	protected int mode = 0;
	
	/**
	 * Schedules an asynchronous callback to be scheduled in now + <delay>
	 * milliseconds. If <code>repeat</code> is true, the task is repeated
	 * every <delay> milliseconds.
	 * 
	 * @param callback the asynchronous notifier to use
	 * @param id the identification of this task to pass to the callback
	 * @param delay the number of milliseconds from now
	 * @param repeat determines whether the timer runs continuously if true
	 * @return true if the scheduling was a success
	 */
	public static final boolean scheduleTask(IntCallback callback, int id,
			long delay, boolean repeat) {
		return instance.addTask(callback, id, delay, repeat);
	}
	
	/** Removes the first timer matching a particular callback and ID */
	public static final void cancelTask(IntCallback callback, int id) {
		instance.removeTask(callback, id);
	}

	/** Sets the resume mode. See @field mode for details */
	public static final void setMode(int mode) {
		instance.applyMode(mode);
	}

	/**
	 * Suspends the scheduling of the timers. No callbacks occur until
	 * resume() is called. On resume, due times are shifted by the length
	 * of the pause.
	 */
	public static final void pause() {
		instance.pauseClock();
	}
	
	/** Resumes event scheduling for all paused timers */
	public static final void resume() {
		instance.resumeClock();
	}
	
	/** Adds the scheduled task to the properly ordered task list */
	protected final synchronized boolean addTask(IntCallback callback, int id,
			long delay, boolean repeat) {
		// create and fill a new task object
		Task task = new Task();
		task.id = id;
		task.interval = delay;
		task.repeat = repeat;
		task.callback = callback;
		// interval keeps the delay so repeating tasks can reschedule themselves from it.
		task.due = System.currentTimeMillis() + delay;
		
		// if tasks already exist, insert the task to the ordered list
		if (tasks != null) {
			int i = 0;
			for (i = 0; i < tasks.size(); i++) {
				Task t = (Task) tasks.elementAt(i);
				// Strict < puts a new task after existing tasks with the same due time, so
				// equal-time tasks fire in the order they were added.
				if (task.due < t.due) {
					tasks.insertElementAt(task, i);
					break;
				}
			}
			// if the task belongs to the end, add it to the end
			if (i == tasks.size()) {
				tasks.addElement(task);
			}
			
			// scheduling succeeded
			synchronized (lock) {
				try {
					// This wakes a worker that is sleeping toward a later due time, so it
					// recomputes its wait for a task that is now earlier.
					lock.notifyAll();
				} catch (Exception e) {}
				
			}
			return true;
		}
		
		// no tasks currently existed
		tasks = new Vector();
		tasks.addElement(task);
		
		// create the timer worker thread
		worker = new Thread(this);
		worker.start();
		return true;
	}
	
	/** Removes the first timer matching a particular callback and ID */
	public final synchronized void removeTask(IntCallback ref, int id) {
		Task t = null;
		
		// if no tasks, quit
		if (tasks == null) {
			return;
		}
		
		// find a task with this ID and callback
		for (int i = 0; i < tasks.size(); i++) {
			t = (Task) tasks.elementAt(i);
			// The callback is matched by reference. Only the first matching task is removed.
			if (t.id == id && t.callback == ref) {
				break;
			}
			t = null;
		}
		
		// remove the task
		if (t != null) {
			tasks.removeElement(t);
		}
		else {
			return;
		}
		
		// tidy up if all tasks were removed
		if (tasks.size() == 0) {
			tasks = null;
			
			// prod the worker thread that may be waiting on us
			synchronized (lock) {
				try {
					lock.notifyAll();
				} catch (Exception e) {}
			}
		}
	}

	/** Sets the resume mode. See @field mode for details */
	public final void applyMode(int mode) {
		// ignore an invalid mode
		if (mode != 0 && mode != 1) {
			return;
		}
		
		// modify the resume mode
		this.mode = mode;
	}

	/**
	 * Suspends the scheduling of the timers. No callbacks occur until
	 * resume() is called. On resume, due times are shifted by the length
	 * of the pause.
	 */
	public final synchronized void pauseClock() {
		// do not re-pause an already paused queue or we'd add twice the period
		if (pausedAt != 0) {
			return;
		}
		// A zero pausedAt means "running", so this relies on the clock never reading 0.
		pausedAt = System.currentTimeMillis();
	}
	
	/** Resumes event scheduling for all paused timers */
	public final synchronized void resumeClock() {
		// do not resume an already running queue or we'd subtract pause time
		if (pausedAt == 0) {
			return;
		}
		
		// how long the timers are expected to wait
		long extra = System.currentTimeMillis() - pausedAt;
		
		// add the difference to all timer due periods
		if (tasks != null) {
			for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
				Task t = (Task) e.nextElement();
				// Every due time moves by the same amount, so the order is kept without
				// re-sorting. For example, a pause from 1000 to 1500 moves a task due at 1200 to
				// 1700.
				t.due += extra;
			}
		}
		
		// wake up any sleeping worker so he can pick up the new tasks
		pausedAt = 0;
		synchronized (lock) {
			try {
				lock.notifyAll();
			} catch (Exception e) {}
			
		}
	}

	/**
	 * While there are any tasks available for scheduling, sleeps the required
	 * amount of time and fires the callback.
	 */
	public final void run() {
		do {
			if (pausedAt != 0) {
				// sleep while the scheduler is suspended
				synchronized (lock) {
					try {
						if (pausedAt != 0) {
							lock.wait();
						}
					} catch (Exception e) {}
				}
			} else {
				// make a snapshot of the next event time
				long startTime;
				long dueTime;
				Task dispatch;
				synchronized (this) {
					// quit the loop when all tasks are done
					if (tasks == null || tasks.size() == 0) {
						break;
					}
			
					// pick the next task to compute the wait time
					dispatch = (Task) tasks.elementAt(0);
				}
				startTime = System.currentTimeMillis();
				// The head is read under the lock but the wait happens outside it. After any
				// wake-up the loop re-checks the pause state and the head, because either may have
				// changed.
				dueTime = dispatch.due - startTime;
		
				if (dueTime > 0) {
					// the task is not due yet, go to sleep until it is
					synchronized (lock) {
						try {
							Vector v = tasks;
							if (v != null && v.size() > 0 && v.elementAt(0) == dispatch) {
								lock.wait(dueTime);
							}
						} catch (Exception e) {}
					}
				} else {
					// the task is due, dispatch it
					IntCallback ref;
					int id;
					synchronized (this) {
						// quit the loop when all tasks are done
						if (tasks == null || tasks.size() == 0) {
							break;
						}
						
						// pick the first task out
						dispatch = (Task) tasks.elementAt(0);
						if (dispatch.due > startTime) {
							continue;
						}
						ref = dispatch.callback;
						id = dispatch.id;

						// if repeating is false, remove the task now
						if (dispatch.repeat) {
							// compute the next invocation time
							switch (mode) {
							case 1:
								// skip missed events, re-anchor when they occur
								if (dispatch.due < startTime) {
									dispatch.due = startTime + dispatch.interval;
								} else {
									dispatch.due += dispatch.interval;
								}
								break;
							default:
								dispatch.due += dispatch.interval;
							}

							// re-order the task in the list
							tasks.removeElement(dispatch);
							int i = 0;
							for (i = 0; i < tasks.size(); i++) {
								Task t = (Task) tasks.elementAt(i);
								if (dispatch.due < t.due) {
									tasks.insertElementAt(dispatch, i);
									break;
								}
							}
							// if the task belongs to the end, add it to the end
							if (i == tasks.size()) {
								tasks.addElement(dispatch);
							}
						} else {
							// remove non-repeatable tasks immediately
							tasks.removeElement(dispatch);
							
							// tidy up if all tasks were removed
							if (tasks.size() == 0) {
								tasks = null;
							}
						}
					}
					
					try {
						// The callback runs outside the scheduler lock, so other threads can add
						// or cancel tasks meanwhile. Exceptions are swallowed so one failing
						// callback does not end the worker.
						ref.onTimer(id);
					} catch (Exception e) {}
				}
			}
		} while (hasTasks());

		// mark the worker as finished for the next restart
		worker = null;
	}

	/** Reads the task list state under the scheduler lock */
	private synchronized boolean hasTasks() {
		return tasks != null && tasks.size() > 0;
	}
}
