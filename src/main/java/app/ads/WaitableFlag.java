/*
 * A named busy flag guarded by a lock: one thread calls setBusy, others block in waitWhileBusy
 * until clearBusy signals them. The wait is bounded by a count of wakeups and can end early on
 * AnalyticsClient.interrupting. setBusy does not signal, since waiters only need waking when the
 * flag clears.
 */
package app.ads;

import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WaitableFlag {
    private final ReentrantLock lock;
    private final Condition condition;
    private final String name;
    private boolean busy;

    public WaitableFlag(String name) {
        this.name = name;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.busy = false;
    }

    public void setBusy() {
        lock.lock();
        try { busy = true; } finally { lock.unlock(); }
    }

    public void clearBusy() {
        lock.lock();
        try { busy = false; condition.signalAll(); } finally { lock.unlock(); }
    }

    /**
     * Returns once the flag clears, the wakeup limit is reached, or, if checkInterrupting is set,
     * once AnalyticsClient.interrupting is set.
     */
    public void waitWhileBusy(int timeoutMs, boolean checkInterrupting) {
        lock.lock();
        try {
            int waited = 0;
            // The loop exits once clearBusy has reset the flag; each pass releases the lock inside
            // awaitNanos while it waits.
            while (busy) {
                // Waits timeoutMs × 10,000 ns per pass. Example: timeoutMs = 100,000 gives
                // 1,000,000,000 ns, which is 1 s, matching the "second" in the log.
                condition.awaitNanos(timeoutMs * 10_000L);
                waited++;
                Log.v("ThreadStatus", "thread waited " + waited + " second");
                // The limit is timeoutMs / 10,000 wakeups. For 100,000 that is 10 passes, about 10
                // s in total. Any timeoutMs below 10,000 gives 0, so the loop breaks after the
                // first wakeup. A signal, a timeout or a spurious wakeup each count as one pass.
                if (waited >= timeoutMs / 10_000
                        || (checkInterrupting && AnalyticsClient.interrupting.get())) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            // keeps the interrupt for the caller to see
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
