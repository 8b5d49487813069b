/*
 * Schedules TickListener callbacks on one shared java.util.Timer, with each task carrying a fixed
 * integer that its listener receives on every run. Callers keep the returned task to cancel it, as
 * MenuItem does with its scrolling label.
 */
package framework;

import java.util.Timer;
import java.util.TimerTask;

public final class TickTimer extends TimerTask {
    private static Timer sharedTimer;
    private TickListener listener;
    private int tickCount;

    public final void run() {
        // Runs on the timer's thread and passes the same tickCount on every run, not a count of
        // runs.
        listener.onTick(tickCount);
    }

    private TickTimer(TickListener listener, int tickCount) {
        this.listener = listener;
        this.tickCount = tickCount;
    }

    static {
        sharedTimer = new Timer();
    }

    /**
     * java.util.Timer.schedule throws IllegalStateException once the timer is cancelled. Any such
     * failure replaces the shared timer with a new one and retries once; a second failure
     * propagates to the caller.
     */
    public static TickTimer schedule(long delay, TickListener listener, int tickCount) {
        TickTimer timer = new TickTimer(listener, tickCount);
        try {
            if (null == TickTimer.sharedTimer) {
                TickTimer.sharedTimer = new Timer();
            }
            TickTimer.sharedTimer.schedule(timer, delay);
        } catch (Exception e) {
            TickTimer.sharedTimer = new Timer();
            TickTimer.sharedTimer.schedule(timer, delay);
        }
        return timer;
    }

    /**
     * Uses the same recovery as schedule, with fixed-delay repeats: the first run comes after
     * delay, and later runs come period milliseconds apart.
     */
    public static TickTimer scheduleRepeating(long delay, long period, TickListener listener, int tickCount) {
        TickTimer timer = new TickTimer(listener, tickCount);
        try {
            if (null == TickTimer.sharedTimer) {
                TickTimer.sharedTimer = new Timer();
            }
            TickTimer.sharedTimer.schedule(timer, delay, period);
        } catch (Exception e) {
            TickTimer.sharedTimer = new Timer();
            TickTimer.sharedTimer.schedule(timer, delay, period);
        }
        return timer;
    }
}
