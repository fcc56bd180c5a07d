// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks on the server's ticks, one after another on the thread that calls tick(), and
 * asynchronous tasks on threads of their own. A plug-in that is not enabled gets no new task.
 */
public class BukkitScheduler {
    private final List<BukkitTask> pending = new ArrayList<>();
    private final List<Thread> asyncThreads = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        checkEnabled(plugin);
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay));
        synchronized (pending) {
            pending.add(scheduled);
        }
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        checkEnabled(plugin);
        BukkitTask scheduled = new BukkitTask(task, currentTick);
        Thread thread = new Thread(() -> {
            if (!scheduled.isCancelled()) task.run();
        }, "Async task");
        synchronized (asyncThreads) {
            asyncThreads.add(thread);
        }
        thread.start();
        return scheduled;
    }

    private void checkEnabled(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException in this case instead.
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to schedule a task while disabled");
        }
    }

    /** Waits for the asynchronous tasks started so far, and for those they start. */
    public void awaitAsync() {
        while (true) {
            Thread thread;
            synchronized (asyncThreads) {
                if (asyncThreads.isEmpty()) return;
                thread = asyncThreads.remove(0);
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One server tick: the asynchronous work finishes, then every task due by now runs. */
    public void tick() {
        // A Bukkit server never waits for asynchronous tasks at a tick; here each tick blocks
        // until they have all ended.
        awaitAsync();
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        synchronized (pending) {
            for (BukkitTask task : pending) {
                if (task.dueTick <= currentTick) due.add(task);
            }
            pending.removeAll(due);
        }
        due.sort(Comparator.comparingLong(task -> task.dueTick));
        for (BukkitTask task : due) {
            if (!task.isCancelled()) task.runnable.run();
        }
    }
}
