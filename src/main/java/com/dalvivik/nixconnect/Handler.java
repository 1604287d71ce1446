/*
 * Runs Runnables on the Swing event thread after a delay in milliseconds. postDelayed inserts each
 * entry into a list kept in due-time order. The thread's run loop takes the earliest entry once it
 * is due and passes it to SwingUtilities.invokeLater. Every list access happens under entrylock,
 * and each change calls notifyAll so a waiting take recomputes its wait. Callbacks run only after
 * the thread has been started, and interrupting it stops dispatch.
 */
package com.dalvivik.nixconnect;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class Handler extends Thread
{
    private final ArrayList<TimerEntry> entrylist = new ArrayList<TimerEntry>();
    private final Object entrylock = new Object();
    
    public Handler ()
    {
    }
    
    public void postDelayed (Runnable r, int d)
    {
        TimerEntry entry = new TimerEntry(r, System.currentTimeMillis() + d);
        synchronized (this.entrylock) {
            // The new entry is inserted before the first entry due strictly later, so entries due
            // at the same time keep the order they were posted in.
            for (int i = 0 ; i < this.entrylist.size() ; ++i) {
                TimerEntry entry2 = this.entrylist.get(i);
                if (entry.getWhen() < entry2.getWhen()) {
                    this.entrylist.add(i, entry);
                    this.entrylock.notifyAll();
                    return;
                }
            }
            
            this.entrylist.add(entry);
            this.entrylock.notifyAll();
        }
    }

    public void removeCallbacks (Runnable r)
    {
        synchronized (this.entrylock) {
            int backsize = this.entrylist.size();
            
            // The loop runs backwards so a removal does not shift entries it has not visited yet.
            // Runnables are matched by identity, not equals.
            for (int i = this.entrylist.size() - 1 ; i >= 0 ; --i) {
                TimerEntry entry = this.entrylist.get(i);
                if (entry.getRunnable() == r)
                    this.entrylist.remove(i);
            }

            if (backsize != this.entrylist.size())
                this.entrylock.notifyAll();
        }
    }
    
    private TimerEntry take () throws InterruptedException
    {
        synchronized (this.entrylock) {
            for (;;) {
                if (this.entrylist.size() == 0) {
                    this.entrylock.wait();
                    continue;
                }

                TimerEntry entry = this.entrylist.get(0);
                long now = System.currentTimeMillis();
                if (entry.getWhen() <= now) {
                    this.entrylist.remove(0);
                    return entry;
                }

                // The wait ends early when a notify signals that an entry was added or removed.
                // The loop then checks the head of the list again, so a newly posted earlier entry
                // is not missed.
                this.entrylock.wait(entry.getWhen() - now);
            }
        }
    }
    
    @Override
    public void run ()
    {
        try {
            for (;;) {
                TimerEntry entry = this.take();
                // The callback runs on the event thread, so a slow callback does not delay later
                // timers.
                SwingUtilities.invokeLater(entry.getRunnable());
            }
        } catch (InterruptedException ex) {
            // interrupted: stop dispatching
        }
    }
}
