/*
 * The flag stays set until resetEvent, so a thread that calls waitEvent after setEvent returns
 * true at once.
 */
package com.priterel.carpoolp.UserUtil;

/**
 * A resettable event: one thread sets it, another waits for it with a timeout.
 */
public class WaitEvent {

    private boolean signaled = false;

    public synchronized void setEvent() {
        signaled = true;
        notifyAll();
    }

    public synchronized void resetEvent() {
        signaled = false;
    }

    /**
     * Returns true once the event is set, false when ms pass first.
     */
    public synchronized boolean waitEvent(int ms) {
        long end = System.currentTimeMillis() + ms;
        // The loop handles spurious wakeups. The remaining time is recomputed from a fixed
        // deadline, so repeated waits never extend the total.
        while (!signaled) {
            long left = end - System.currentTimeMillis();
            // A zero or negative ms returns false at once, unless the event is already set.
            if (left <= 0) return false;
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt status for callers and reports whatever the flag holds at
                // that moment.
                Thread.currentThread().interrupt();
                return signaled;
            }
        }
        return true;
    }
}
