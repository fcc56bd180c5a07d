// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Unlike Bukkit's, nothing stops the same runnable being scheduled twice, and it has no
     * cancel().
     */
    public BukkitTask runTask(JavaPlugin plugin) {
        return runTaskLater(plugin, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin) {
        return plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this);
    }
}
