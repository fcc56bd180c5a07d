/*
 * Exercises /rtp through its menu and directly: which dimension items appear, that the spot chosen
 * is on the surface and within range, the cooldown, failure when no spot qualifies or the
 * configured biome is unknown, the disabled switch, and sending another player.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class RtpTest extends PluginTestBase {

    @Test
    void menuSendsThePlayerOntoTheSurfaceWithinRange() {
        Player alice = join("alice", false);
        run(alice, "/rtp");
        Inventory menu = alice.getOpenInventory().getTopInventory();
        assertEquals("Random Teleport", title(alice));
        // Slot 2 is the overworld; slots 4 and 6 stay empty until config allows the nether and
        // end, and slot 8 holds a clock.
        assertEquals(Material.GRASS_BLOCK, menu.getItem(2).getType());
        assertNull(menu.getItem(4));
        assertNull(menu.getItem(6));
        assertEquals(Material.CLOCK, menu.getItem(8).getType());
        click(alice, 2, ClickType.LEFT);
        // Six seconds are waited so the teleport has happened before the checks.
        seconds(6);
        assertEquals("Teleported to Random Teleport!", last(alice));
        Location loc = alice.getLocation();
        // The player lands standing on the surface, one block above SURFACE_Y.
        assertEquals(World.SURFACE_Y + 1, loc.getY());
        // The bound leaves room for block-centred coordinates half a block beyond 1000.
        assertTrue(Math.abs(loc.getX()) <= 1000.5 && Math.abs(loc.getZ()) <= 1000.5);

        run(alice, "/rtp");
        // A second use straight after is refused by the cooldown; the pattern leaves the remaining
        // seconds open.
        assertTrue(click(alice, 2, ClickType.LEFT).matches("You must wait \\d+ seconds before using RTP again."));
    }

    @Test
    void otherDimensionsAppearWhenAllowed() throws Exception {
        configure("rtp.allow-nether", true, "rtp.allow-end", true);
        Player alice = join("alice", false);
        run(alice, "/rtp");
        assertEquals(Material.END_STONE, alice.getOpenInventory().getTopInventory().getItem(6).getType());
        // Slot 4 is the nether choice, which lands the player in world_nether.
        click(alice, 4, ClickType.LEFT);
        seconds(6);
        assertEquals("world_nether", alice.getWorld().getName());
        assertEquals(World.SURFACE_Y + 1, alice.getLocation().getY());
    }

    @Test
    void searchFailsOverWaterAndOnAnUnknownBiome() throws Exception {
        // Range 1 limits candidates to x and z from -1 to 1, and each of those nine columns gets
        // water on its surface, so the search must fail.
        configure("rtp.range", 1);
        Player alice = join("alice", false);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) alice.getWorld().getBlockAt(x, World.SURFACE_Y + 1, z).setType(Material.WATER);
        }
        run(alice, "/rtp");
        click(alice, 2, ClickType.LEFT);
        seconds(6);
        assertEquals("Failed to find a safe location for RTP. Try again later.", last(alice));
        // A failed search leaves alice where she joined.
        assertAt(alice, "world", 0.5, 65.0, 0.5);

        // Each configure restarts the server, so alice has to join again.
        configure("rtp.biome", "moon");
        alice = join("alice", false);
        run(alice, "/rtp");
        click(alice, 2, ClickType.LEFT);
        seconds(1);
        assertEquals("Invalid biome specified in the config: moon", last(alice));

        configure("rtp.enabled", false);
        // With rtp disabled the command is refused outright.
        assertEquals("RTP is disabled in this world.", run(join("alice", false), "/rtp"));
    }

    @Test
    void operatorSendsAnotherPlayerWithoutMenu() {
        Player op = join("op", true);
        Player bob = join("bob", false);
        assertEquals("You don't have permission to RTP other players.", run(bob, "/rtp op"));
        // The prefix 'bo' is enough to name bob, and the operator is sent no menu.
        assertEquals("RTPing bob...", run(op, "/rtp bo"));
        seconds(6);
        assertEquals("Teleported to Random Teleport!", last(bob));
        assertEquals(World.SURFACE_Y + 1, bob.getLocation().getY());
    }
}
