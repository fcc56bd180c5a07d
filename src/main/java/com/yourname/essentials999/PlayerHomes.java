/*
 * Keeps one player's named home locations in memory, keyed by lower-cased name and capped at
 * maxHomes, and copies them to and from a YAML configuration under players.<uuid>.homes.
 */
package com.yourname.essentials999;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerHomes {
    private final UUID playerUUID;
    private final Map<String, Location> homes = new HashMap<>();
    private final int maxHomes;

    public PlayerHomes(UUID playerUUID, int maxHomes) {
        this.playerUUID = playerUUID;
        this.maxHomes = maxHomes;
    }

    public boolean setHome(String name, Location loc) {
        // Overwriting an existing name is allowed at the cap: with maxHomes 2 and homes a and b,
        // setting A replaces a, but c is refused.
        if (homes.size() >= maxHomes && !homes.containsKey(name.toLowerCase())) {
            return false;
        }
        homes.put(name.toLowerCase(), loc);
        return true;
    }

    public boolean deleteHome(String name) {
        return homes.remove(name.toLowerCase()) != null;
    }

    public Location getHome(String name) {
        return homes.get(name.toLowerCase());
    }

    public Set<String> getHomeNames() {
        // Returns a copy, so callers cannot change the stored homes through it.
        return new HashSet<>(homes.keySet());
    }

    public void loadFromConfig(YamlConfiguration config) {
        String path = "players." + playerUUID.toString() + ".homes";
        if (!config.contains(path)) return;
        ConfigurationSection sec = config.getConfigurationSection(path);
        if (sec == null) return;

        for (String homeName : sec.getKeys(false)) {
            Location loc = sec.getLocation(homeName);
            // Entries that do not read back as a Location are skipped, and loading ignores the
            // cap.
            if (loc != null) homes.put(homeName.toLowerCase(), loc);
        }
    }

    public void saveToConfig(YamlConfiguration config) {
        String path = "players." + playerUUID.toString() + ".homes";
        // Clearing the section first drops homes deleted since the last save.
        config.set(path, null);

        for (Map.Entry<String, Location> entry : homes.entrySet()) {
            config.set(path + "." + entry.getKey(), entry.getValue());
        }
    }
}
