/*
 * Drives the home commands and the homes menu through PluginTestBase, checking each reply against
 * the player's newest chat message. Together the tests cover the usage message, case-insensitive
 * names, the five-second countdown, the max-homes limit, refusal of unsafe homes, and the menu's
 * instant teleport, confirmed delete and paging.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class HomesTest extends PluginTestBase {

    @Test
    void setTeleportAndDeleteAHome() {
        Player alice = join("alice", false);
        assertEquals("Usage: /sethome <name>", run(alice, "/sethome"));
        // The test expects homes to be reached at the block centre: set at 10.7, 10.2, the
        // teleport lands at 10.5, 10.5.
        server.move(alice, 10.7, 65, 10.2);
        // The reply keeps the typed case while later replies use 'base', so both spellings name
        // one home.
        assertEquals("Home 'Base' set successfully!", run(alice, "/sethome Base"));
        server.move(alice, 0.5, 65, 0.5);
        assertEquals("Teleporting to home 'base' in 5 seconds. Don't move!", run(alice, "/home base"));
        // Five seconds is 100 ticks, the countdown the reply announces; alice has not moved, so
        // nothing cancels it.
        seconds(5);
        assertAt(alice, "world", 10.5, 65.0, 10.5);
        assertEquals("Home 'base' deleted successfully!", run(alice, "/delhome base"));
        assertEquals("Home 'base' doesn't exist.", run(alice, "/home base"));
        // Deleting a missing home gives the same message as teleporting to one.
        assertEquals("Home 'base' doesn't exist.", run(alice, "/delhome base"));
    }

    @Test
    void limitRefusesNewNamesButAllowsReplacing() throws Exception {
        // configure restarts the server, so the new limit is read when the plug-in is enabled
        // again.
        configure("max-homes", 2);
        Player alice = join("alice", false);
        run(alice, "/sethome a");
        run(alice, "/sethome b");
        assertEquals("You've reached your home limit (2). Delete another home first.", run(alice, "/sethome c"));
        server.move(alice, 5.5, 65, 5.5);
        // With two homes already, 'B' still succeeds because it matches the existing 'b'; only a
        // third new name is refused.
        assertEquals("Home 'B' set successfully!", run(alice, "/sethome B"));
        run(alice, "/home b");
        seconds(5);
        assertAt(alice, "world", 5.5, 65.0, 5.5);
    }

    @Test
    void unsafeHomeIsRefused() {
        Player alice = join("alice", false);
        run(alice, "/sethome cave");
        // Home 'cave' is where alice joined, 0.5, 65, 0.5; stone at y 66 fills the block at head
        // height, so the home is refused.
        alice.getWorld().getBlockAt(0, 66, 0).setType(Material.STONE);
        assertEquals("Cannot teleport to home 'cave' because the location is unsafe.", run(alice, "/home cave"));
        server.move(alice, 3.5, 65, 3.5);
        run(alice, "/sethome pool");
        // Lava in the block the player would stand in is refused as well.
        alice.getWorld().getBlockAt(3, 65, 3).setType(Material.LAVA);
        assertEquals("Cannot teleport to home 'pool' because the location is unsafe.", run(alice, "/home pool"));
        server.move(alice, 6.5, 70, 6.5);
        // A home at y 70, with air down to the grass at y 64, counts as unsafe too.
        run(alice, "/sethome sky");
        assertEquals("Cannot teleport to home 'sky' because the location is unsafe.", run(alice, "/home sky"));
    }

    @Test
    void menuTeleportsAndDeletesAfterConfirming() {
        Player alice = join("alice", false);
        assertEquals("You don't have any homes.", run(alice, "/homes"));
        server.move(alice, 7.5, 65, 7.5);
        run(alice, "/sethome base");
        server.move(alice, 0.5, 65, 0.5);
        run(alice, "/homes");
        assertEquals("Your Homes (Page 1/1)", title(alice));
        // Slot 0 holds the first home as a red bed; a left click teleports at once, with no
        // countdown, as the next assertion shows.
        assertEquals(Material.RED_BED, alice.getOpenInventory().getTopInventory().getItem(0).getType());
        assertEquals("Teleported to home 'base'!", click(alice, 0, ClickType.LEFT));
        assertAt(alice, "world", 7.5, 65.0, 7.5);

        run(alice, "/homes");
        // A right click opens a confirmation menu instead of deleting; slot 3 cancels and slot 5
        // confirms.
        click(alice, 0, ClickType.RIGHT);
        assertEquals("Delete home 'base'?", title(alice));
        assertEquals("Home deletion cancelled.", click(alice, 3, ClickType.LEFT));
        run(alice, "/homes");
        click(alice, 0, ClickType.RIGHT);
        assertEquals("Home 'base' deleted successfully!", click(alice, 5, ClickType.LEFT));
        assertEquals("You don't have any homes.", run(alice, "/homes"));
    }

    @Test
    void menuPagesPastFortyFiveHomes() throws Exception {
        configure("max-homes", 50);
        Player alice = join("alice", false);
        // 46 homes is one more than the 45 slots, 0 to 44, that page 1 fills, so the last one goes
        // to page 2.
        for (int i = 0; i < 46; i++) run(alice, "/sethome h" + i);
        run(alice, "/homes");
        assertEquals("Your Homes (Page 1/2)", title(alice));
        assertNull(alice.getOpenInventory().getTopInventory().getItem(45));
        // Slot 53 moves to the next page and slot 45 back to the previous one.
        click(alice, 53, ClickType.LEFT);
        assertEquals("Your Homes (Page 2/2)", title(alice));
        assertEquals(Material.RED_BED, alice.getOpenInventory().getTopInventory().getItem(0).getType());
        // Page 2 holds only the one home left over.
        assertNull(alice.getOpenInventory().getTopInventory().getItem(1));
        click(alice, 45, ClickType.LEFT);
        assertEquals("Your Homes (Page 1/2)", title(alice));
    }
}
