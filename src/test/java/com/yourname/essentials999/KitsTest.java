/*
 * Follows one kit from creation to use and through a restart: permission and duplicate checks,
 * case-insensitive lookup, the cooldown refusal, and the kits menu once kits.yml has been read
 * back.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class KitsTest extends PluginTestBase {

    @Test
    void kitIsCreatedGivenCooledDownAndKeptAcrossARestart() throws Exception {
        Player op = join("op", true);
        Player bob = join("bob", false);
        assertEquals("No kits have been set.", run(bob, "/kits"));
        assertEquals("You don't have permission to create kits.", run(bob, "/kit create mine"));
        // Added stacks take the first free slots, so the sword lands in slot 0 and the five bread
        // in slot 1, which bob's checks rely on.
        op.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.BREAD, 5));
        assertEquals("Kit 'starter' created successfully from your inventory!", run(op, "/kit create starter"));
        assertEquals("Kit 'Starter' already exists.", run(op, "/kit create Starter"));
        assertEquals("Kit 'none' not found.", run(bob, "/kit none"));

        assertEquals("You received kit 'Starter'!", run(bob, "/kit Starter"));
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItem(0).getType());
        assertEquals(5, bob.getInventory().getItem(1).getAmount());
        // Either 59 or 60 is accepted, depending on how the time left is rounded; slot 2 staying
        // empty shows the refused claim gave nothing.
        assertTrue(run(bob, "/kit starter").matches("You must wait (59|60) seconds before using kit 'starter' again."));
        assertNull(bob.getInventory().getItem(2));
        // After the restart the kit exists only because KitManager reads it back from kits.yml.
        restart();

        Player carl = join("carl", false);
        run(carl, "/kits");
        assertEquals("Kits (Page 1/1)", title(carl));
        assertEquals(Material.CHEST, carl.getOpenInventory().getTopInventory().getItem(0).getType());
        // The menu reply uses the stored lower-case name, unlike the typed 'Starter' earlier.
        assertEquals("You received kit 'starter'!", click(carl, 0, ClickType.LEFT));
        assertEquals(Material.BREAD, carl.getInventory().getItem(1).getType());
    }
}
