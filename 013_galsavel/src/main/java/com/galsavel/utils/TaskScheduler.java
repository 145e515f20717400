/*
 * Runs timed callbacks on one background thread, keeping entries in a vector ordered by due time.
 * The static methods forward to one shared instance. Adding the first entry creates the vector and
 * starts the worker. The worker sleeps until the head entry is due, fires it outside the instance
 * lock, then reschedules or drops it. Resuming after a pause shifts every due time by the paused
 * span. The worker exits once the vector is empty or null, and the next add starts a fresh one.
 */
package com.galsavel.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 任务调度器
 */
public final class TaskScheduler implements Runnable {

   /**
    * 调度任务项
    */
   private static class Entry {

      /**
       * 回调对象
       */
      Callback callback;

      /**
       * 调度key
       */
      int id;

      /**
       * 调度时间
       */
      long dueTime;

      /**
       * 调度间隔
       */
      long interval;

      /**
       * 是否重复调度
       */
      boolean repeat;
   }

   /**
    * 指定key调度任务
    */
   public static final boolean schedule(Callback callback, int id, long delay, boolean reapeat) {
      // The result is always true; adding the same callback and id twice makes two separate
      // entries.
      return instance.addEntry(callback, id, delay, reapeat);
   }

   /**
    * 指定key取消任务
    */
   public static final void cancel(Callback callback, int id) {
      // Removes only the first entry that matches both the id and the same callback reference.
      instance.removeEntry(callback, id);
   }

   /**
    * 暂停任务调度
    */
   public static final void pause() {
      // Repeated pauses keep the first pause time.
      instance.markPaused();
   }

   /**
    * 恢复任务调度
    */
   public static final void resume() {
      instance.markResumed();
   }

   protected static TaskScheduler instance = new TaskScheduler();

   /**
    * Null means no entries and no running worker; the order is ascending by dueTime.
    */
   protected volatile Vector<Entry> entries;
   protected Thread worker;
   /**
    * Used only for wait and notify, so the worker can sleep without holding the instance monitor
    * that addEntry needs.
    */
   protected Object lock = new Object();
   /**
    * Zero means not paused.
    */
   protected long pausedAt;

   // Set under lock when an entry is added, cleared before the worker reads the head.
   private boolean signalled;

   /**
    * The delay is both the first wait and the repeat interval: delay 500 at time 1000 gives due
    * times 1500, 2000, 2500.
    */
   protected final synchronized boolean addEntry(Callback callback, int id, long delay, boolean repeat) {
      int i;
      Entry e1, e2;

      e1 = new Entry();
      e1.id = id;
      e1.interval = delay;
      e1.repeat = repeat;
      e1.callback = callback;
      e1.dueTime = System.currentTimeMillis() + delay;

      if (entries != null) {

         // 按调度时间有序插入
         for (i=0; i < entries.size(); ++i) {
            e2 = entries.elementAt(i);
            // The comparison is strict, so a new entry goes after existing entries with an equal
            // due time.
            if (e1.dueTime < e2.dueTime) {
               entries.insertElementAt(e1, i);
               break;
            }
         }

         if (i == entries.size()) {
            entries.addElement(e1);
         }

         // Wakes the worker so it re-reads the head; signalled covers a notify sent before the
         // worker begins waiting.
         try { synchronized (lock) { signalled = true; lock.notifyAll(); } } catch (Exception e) { }
      }
      else {
         // this is first entry...needs to create and start worker 

         entries = new Vector<Entry>();
         entries.addElement(e1);

         // Until this method returns, the worker blocks at its first head read on this monitor.
         worker = new Thread(this);
         worker.start();
      }

      return true;
   }

   public final synchronized void removeEntry(Callback callback, int id) {

      if (entries == null) {
         return;
      }

      int i;
      Entry e = null;
      for (i=0; i < entries.size(); ++i) {
         Entry candidate = entries.elementAt(i);
         if (candidate.id == id && candidate.callback == callback) {
            e = candidate;
            break;
         }
      }

      if (e != null) {
         entries.removeElement(e);

         if (entries.size() == 0) {
            // The notify wakes the worker from a timed or pause wait, and it then exits.
            entries = null;

            try { synchronized (lock) { lock.notifyAll(); } } catch (Exception e1) { }
         }
      }
   }

   public final synchronized void markPaused() {
      if (pausedAt != 0) {
         return;
      }

      pausedAt = System.currentTimeMillis();
   }

   public final synchronized void markResumed() {
      if (pausedAt == 0) {
         return;
      }

      // Paused at 10000 and resumed at 13000 gives a period of 3000, so every entry moves 3000
      // later and the order is kept.
      long period = System.currentTimeMillis() - pausedAt;

      if (entries != null) {
         Entry entry;

         for (Enumeration iter = entries.elements(); iter.hasMoreElements(); ) {
            entry = (Entry) iter.nextElement();
            entry.dueTime += period;
         }
      }

      pausedAt = 0;

      try { synchronized (lock) { lock.notifyAll(); } } catch (Exception e1) { }
   }

   @Override
   public final void run() {

      do {

         if (pausedAt != 0) {
            synchronized (lock) {
               // Checked again under lock so a resume that already notified does not leave the
               // worker waiting; continue goes to the hasEntries test.
               if (pausedAt != 0) {
                  try { lock.wait(); } catch (Exception e) { }
               }
            }

            continue;
         }

         Entry e;
         // Any add after this point sets signalled, so the timed wait below is skipped.
         synchronized (lock) { signalled = false; }
         synchronized (this) {
            if (entries == null || entries.size() == 0) {
               break;
            }

            e = (Entry) entries.elementAt(0);
         }

         long now = System.currentTimeMillis();
         long dt = e.dueTime - now;

         if (dt > 0) {

            synchronized (lock) {
               try { if (!signalled) { lock.wait(dt); } } catch (Exception e1) { }
            }
         }
         else {
            Callback callback;
            int id;

            synchronized (this) {
               if (entries == null || entries.size() == 0) {
                  break;
               }

               // The head is read again because it may have been removed, or replaced by an
               // earlier entry, since the first read.
               e = (Entry) entries.elementAt(0);

               if (e.dueTime > System.currentTimeMillis()) {
                  continue;
               }

               callback = e.callback;
               id = e.id;

               if (e.repeat) {
                  // Counts from the previous due time, not from now: with interval 500, due 1500,
                  // fired at 1520, the next due time is 2000.
                  e.dueTime += e.interval;
                  int i;
                  Entry entry;
                  entries.removeElement(e);

                  for (i=0; i < entries.size(); ++i) {
                     entry = (Entry) entries.elementAt(i);

                     if (e.dueTime < entry.dueTime) {
                        entries.insertElementAt(e, i);
                        break;
                     }
                  }

                  if (i == entries.size()) {
                     entries.addElement(e);
                  }
               }
               else {
                  // Becoming null ends the loop after this callback.
                  entries.removeElement(e);

                  if (entries.size() == 0) {
                     entries = null;
                  }

               }
            }

            // 回调在锁外执行
            try { callback.fire(id); } catch (Exception ex) { }
         }

      } while (hasEntries());

      // addEntry decides whether to start a thread from entries, not from this field.
      worker = null;
   }

   private boolean hasEntries() {
      // Reads the field once so both checks see the same vector.
      Vector v = entries;
      return v != null && v.size() > 0;
   }
}
