// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.block;

public enum Biome {
    PLAINS, NETHER_WASTES, THE_END
}
