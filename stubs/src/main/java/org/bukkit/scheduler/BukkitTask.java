// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable runnable;
    final long dueTick;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long dueTick) {
        this.runnable = runnable;
        this.dueTick = dueTick;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
