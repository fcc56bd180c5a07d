// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit;

public class WorldBorder {
    private final World world;
    private final double size;

    public WorldBorder(World world, double size) {
        this.world = world;
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public Location getCenter() {
        return new Location(world, 0, 0, 0);
    }
}
