// Static game clock: restarts "now" and measures the time between ticks.
package game;

public final class Timer {

    /**
     * 0 until start is called, so a tick without start returns the whole current time.
     */
    private static long lastTick;

    /** Current time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the previous tick or start. */
    public static long tick() {
        long time = now();
        long delta = time - lastTick;
        lastTick = time;
        return delta;
    }

    /** Restarts the clock at the given time, dropping the time counted so far. */
    public static void start(long time) {
        // start(now()) makes the next tick measure from this moment.
        lastTick = time;
    }
}
