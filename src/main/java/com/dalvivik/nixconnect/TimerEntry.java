/*
 * Immutable pair of a Runnable and its absolute due time in epoch milliseconds, kept in Handler's
 * ordered list.
 */
package com.dalvivik.nixconnect;

class TimerEntry
{
    private final Runnable runnable;
    private final long when;

    TimerEntry (Runnable r, long w)
    {
        this.runnable = r;
        this.when = w;
    }
    
    Runnable getRunnable ()
    {
        return this.runnable;
    }
    
    long getWhen ()
    {
        return this.when;
    }
    
}
