// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit;

public enum Material {
    AIR(false), WATER(false), LAVA(false), FIRE(false), SOUL_FIRE(false), COBWEB(false),
    SWEET_BERRY_BUSH(false), POWDER_SNOW(false), WHITE_CARPET(false),
    CACTUS, MAGMA_BLOCK, OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES,
    DARK_OAK_LEAVES, GRASS_BLOCK, DIRT, STONE, SAND, GRAVEL, COBBLESTONE, OAK_PLANKS, BEDROCK,
    NETHERRACK, END_STONE, TERRACOTTA, CLAY, DEEPSLATE, SANDSTONE, MYCELIUM, PODZOL, SOUL_SAND,
    SOUL_SOIL, BASALT, BLACKSTONE, POLISHED_BLACKSTONE, QUARTZ_BLOCK, OBSIDIAN, COPPER_BLOCK,
    ENCHANTING_TABLE, BOOKSHELF, RED_BED, CHEST, GREEN_WOOL, RED_WOOL, GREEN_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    ARROW(false), COMPASS(false), CLOCK(false), ENDER_PEARL(false), DIAMOND_SWORD(false), BREAD(false);

    private final boolean solid;

    Material() {
        this(true);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    /** False for items and for blocks a player can stand in. */
    public boolean isSolid() {
        return solid;
    }
}
