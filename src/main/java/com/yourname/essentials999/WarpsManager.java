/*
 * Holds warps in a concurrent map keyed by lower-cased name; the map starts empty and only
 * loadWarps fills it, so it must run before lookups. setWarp and deleteWarp change the map on the
 * calling thread, then hand saveWarps to a Bukkit asynchronous task that rebuilds warps.yml from a
 * fresh YamlConfiguration, so a deleted warp also leaves the file.
 */
package com.yourname.essentials999;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps the server's warps in warps.yml in the data folder. Names are lower-cased, as PlayerHomes
 * does for homes, and every change is written to the file.
 */
public class WarpsManager {
    private final Essentials999 plugin;
    private final File warpsFile;
    private final Map<String, Location> warps = new ConcurrentHashMap<>();

    public WarpsManager(Essentials999 plugin) {
        this.plugin = plugin;
        this.warpsFile = new File(plugin.getDataFolder(), "warps.yml");
    }

    public void loadWarps() {
        // Clearing first makes a reload replace the warps held before rather than merge with them.
        warps.clear();
        ConfigurationSection sec = YamlConfiguration.loadConfiguration(warpsFile).getConfigurationSection("warps");
        if (sec == null) return;
        for (String warpName : sec.getKeys(false)) {
            Location loc = sec.getLocation(warpName);
            // Entries that do not read back as a Location are skipped.
            if (loc != null) warps.put(warpName.toLowerCase(), loc);
        }
    }

    public void setWarp(String name, Location loc) {
        warps.put(name.toLowerCase(), loc);
        saveWarpsAsync();
    }

    public boolean deleteWarp(String name) {
        // Returns false and writes nothing when no warp has that name in any case.
        if (warps.remove(name.toLowerCase()) == null) return false;
        saveWarpsAsync();
        return true;
    }

    public Location getWarp(String name) {
        return warps.get(name.toLowerCase());
    }

    public Set<String> getWarpNames() {
        // A copy, so callers can iterate or change it without touching the live map.
        return new HashSet<>(warps.keySet());
    }

    public void saveWarpsAsync() {
        new BukkitRunnable() {
            @Override
            public void run() {
                saveWarps();
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Synchronized so an asynchronous save and the direct save in onDisable never write the file
     * at the same time.
     */
    public synchronized void saveWarps() {
        YamlConfiguration warpsConfig = new YamlConfiguration();
        // Walking the ConcurrentHashMap while another thread sets or deletes a warp does not
        // throw; the file gets whatever the map held as it was walked.
        warps.forEach((name, loc) -> warpsConfig.set("warps." + name, loc));
        try {
            warpsConfig.save(warpsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save warps.yml: " + e.getMessage());
        }
    }
}
