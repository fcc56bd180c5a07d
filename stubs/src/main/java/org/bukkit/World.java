// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

/**
 * A flat world: bedrock at Y 0, ground up to the surface block at SURFACE_Y, air above. Blocks set
 * by setType are kept in memory.
 */
public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int SURFACE_Y = 64;
    public static final int MAX_Y = 255;

    private final String name;
    private final Environment environment;
    private final Material ground;
    private final Material surface;
    private final Biome biome;
    private final WorldBorder border = new WorldBorder(this, 60000000);
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();
    private final Set<Long> loadedChunks = ConcurrentHashMap.newKeySet();

    public World(String name, Environment environment, Material ground, Material surface, Biome biome) {
        this.name = name;
        this.environment = environment;
        this.ground = ground;
        this.surface = surface;
        this.biome = biome;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * One biome everywhere, whatever the coordinates.
     */
    public Biome getBiome(int x, int y, int z) {
        return biome;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    /**
     * True only after loadChunk: unlike a server, this world loads no chunks around players by
     * itself.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return loadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    public void loadChunk(int chunkX, int chunkZ) {
        loadedChunks.add(chunkKey(chunkX, chunkZ));
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The Y of the highest block in the column that is not air. */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y; y > 0; y--) {
            if (getTypeAt(x, y, z) != Material.AIR) return y;
        }
        return 0;
    }

    public Material getTypeAt(int x, int y, int z) {
        Material set = blocks.get(x + "," + y + "," + z);
        if (set != null) return set;
        if (y < 0 || y > SURFACE_Y) return Material.AIR;
        // Unless setTypeAt changed the block, Y 0 is bedrock, 1 to 63 is ground, 64 is the surface
        // block and anything else is air.
        return y == 0 ? Material.BEDROCK : y == SURFACE_Y ? surface : ground;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }
}
