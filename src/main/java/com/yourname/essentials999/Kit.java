/*
 * Holds one kit built by KitManager: the item stacks it hands out and its cooldown in seconds,
 * both set once in the constructor and never changed.
 */
package com.yourname.essentials999;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class Kit {
    private final List<ItemStack> items;
    private final int cooldown;

    public Kit(List<ItemStack> items, int cooldown) {
        this.items = items;
        this.cooldown = cooldown;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    /**
     * Seconds a player waits between two uses of this kit.
     */
    public int getCooldown() {
        return cooldown;
    }
}
