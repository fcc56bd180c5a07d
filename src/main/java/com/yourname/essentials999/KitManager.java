/*
 * Reads every kit from kits.yml once, in the constructor, and serves all later lookups from an
 * in-memory map. createKit snapshots a player's inventory into a new kit, puts it in the map and
 * writes it through the same YamlConfiguration the constructor loaded, so other keys already in
 * the file are kept when it saves. A kit with no cooldown key of its own gets kit-cooldown from
 * config.yml, or 60 when that key is missing as well.
 */
package com.yourname.essentials999;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps kits in kits.yml in the data folder: each kit's items and its cooldown in seconds, which an
 * admin may change per kit. Names are lower-cased, so lookups ignore case.
 */
public class KitManager {
    private final Essentials999 plugin;
    private final File kitsFile;
    private final YamlConfiguration kitsConfig;
    private final Map<String, Kit> kits = new ConcurrentHashMap<>();
    /**
     * Read once at construction, so a later change to kit-cooldown reaches no kit until a new
     * KitManager is made.
     */
    private final int defaultCooldown;

    public KitManager(Essentials999 plugin) {
        this.plugin = plugin;
        this.kitsFile = new File(plugin.getDataFolder(), "kits.yml");
        this.kitsConfig = YamlConfiguration.loadConfiguration(kitsFile);
        this.defaultCooldown = plugin.getConfig().getInt("kit-cooldown", 60);
        ConfigurationSection sec = kitsConfig.getConfigurationSection("kits");
        // A missing kits section, as in an absent or empty kits.yml, leaves the map empty.
        if (sec == null) return;
        for (String kitName : sec.getKeys(false)) {
            List<ItemStack> items = new ArrayList<>();
            List<?> stored = sec.getList(kitName + ".items");
            if (stored != null) {
                for (Object item : stored) {
                    // Entries that did not deserialize to an ItemStack are dropped without notice,
                    // so a kit can load with fewer items or none.
                    if (item instanceof ItemStack) items.add((ItemStack) item);
                }
            }
            kits.put(kitName.toLowerCase(), new Kit(items, sec.getInt(kitName + ".cooldown", defaultCooldown)));
        }
    }

    public Kit getKit(String name) {
        // The argument must not be null; a name with no kit gives null.
        return kits.get(name.toLowerCase());
    }

    public Map<String, Kit> getKits() {
        return kits;
    }

    /**
     * Makes a kit of the non-empty stacks in the player's inventory, with the default cooldown
     * from config.yml, and writes it to kits.yml.
     */
    public void createKit(String name, Player player) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots come back as null or AIR; each stack kept is cloned so later changes to
            // the player's inventory leave the kit as it was.
            if (item != null && item.getType() != Material.AIR) items.add(item.clone());
        }
        String key = name.toLowerCase();
        // An existing kit with the same lower-cased name is replaced in memory and in the file,
        // and its cooldown is reset to the default.
        kits.put(key, new Kit(items, defaultCooldown));
        kitsConfig.set("kits." + key + ".items", items);
        kitsConfig.set("kits." + key + ".cooldown", defaultCooldown);
        try {
            kitsConfig.save(kitsFile);
        } catch (IOException e) {
            // A failed save is only logged: the kit lives in memory for this run but will not load
            // after a restart unless a later save succeeds.
            plugin.getLogger().severe("Failed to save kits.yml: " + e.getMessage());
        }
    }
}
