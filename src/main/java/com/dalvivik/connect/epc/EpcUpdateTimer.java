package com.dalvivik.connect.epc;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A java.util.Timer that runs one Runnable at a fixed rate and lets the rate be changed later
 * without replacing the Runnable.
 */
public class EpcUpdateTimer extends Timer {

    private Runnable task;
    private TimerTask timerTask;

    // Wraps the given Runnable in a TimerTask and schedules it at a fixed rate
    public void scheduleAtFixedRate(Runnable r, long delay, long period) {
        task = r;
        timerTask = new TimerTask() {
            public void run() {
                task.run();
            }
        };
        scheduleAtFixedRate(timerTask, delay, period);
    }

    // This method alters the timer's delay and period dynamically
    public void change(long delay, long period) {
        // scheduleAtFixedRate must run first, since timerTask is null until then and cancel would
        // throw. A cancelled TimerTask cannot be scheduled again, so a new one is made.
        timerTask.cancel();
        timerTask = new TimerTask() {
            public void run() {
                task.run();
            }
        };
        scheduleAtFixedRate(timerTask, delay, period);
    }

    // This method allows the caller to perform the task immediately on demand
    // without changing the task's existing schedule
    public void fire() {
        // Runs on the caller's thread, not the timer thread, so it can overlap a scheduled run.
        // Throws if no task has been scheduled yet.
        task.run();
    }

}
