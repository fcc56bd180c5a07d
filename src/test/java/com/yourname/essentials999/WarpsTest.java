/*
 * Checks warps end to end: /setwarp needs op and stores a warp that outlives a restart, /warp
 * waits five seconds before teleporting and then imposes a cooldown, /delwarp removes the warp for
 * good, and the /warps menu warps on a left click but deletes only after a confirming click.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class WarpsTest extends PluginTestBase {

    @Test
    void warpIsKeptAcrossARestartThenCooledDownAndDeleted() throws Exception {
        Player op = join("op", true);
        assertEquals("You don't have permission to use this command.", run(join("alice", false), "/setwarp x"));
        server.move(op, 50.5, 65, -20.5);
        assertEquals("Warp 'Market' set successfully!", run(op, "/setwarp Market"));
        restart();

        op = join("op", true);
        // The warp was set as 'Market', yet after the reload it is found and named as 'market'.
        assertEquals("Teleporting to warp 'market' in 5 seconds. Don't move!", run(op, "/warp market"));
        seconds(5);
        assertAt(op, "world", 50.5, 65.0, -20.5);
        // The remaining cooldown may read 9 or 10 seconds, so the message is matched by pattern
        // rather than compared exactly.
        assertTrue(run(op, "/warp market").matches("You must wait (9|10) seconds before warping again."));
        assertEquals("Warp 'market' deleted successfully!", run(op, "/delwarp market"));
        restart();
        assertEquals("Warp 'market' doesn't exist.", run(join("op", true), "/warp market"));
    }

    @Test
    void menuWarpsOnLeftClickAndDeletesOnConfirmedRightClick() {
        Player op = join("op", true);
        Player alice = join("alice", false);
        assertEquals("No warps have been set.", run(alice, "/warps"));
        server.move(op, 8.5, 65, 8.5);
        run(op, "/setwarp market");
        run(alice, "/warps");
        assertEquals("Warps (Page 1/1)", title(alice));
        assertEquals(Material.COMPASS, alice.getOpenInventory().getTopInventory().getItem(0).getType());
        // Alice can warp from the menu, but deleting with a right click is refused to her.
        assertEquals("You don't have permission to use this command.", click(alice, 0, ClickType.RIGHT));
        assertEquals("Teleporting to warp 'market' in 5 seconds. Don't move!", click(alice, 0, ClickType.LEFT));
        seconds(5);
        assertAt(alice, "world", 8.5, 65.0, 8.5);
        run(alice, "/warps");
        // Lore keeps its colour code, so the red cooldown line is matched with the code still in
        // it.
        assertTrue(alice.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore().get(0)
                .matches("\u00a7cCooldown: (9|10) seconds"));

        run(op, "/warps");
        click(op, 0, ClickType.RIGHT);
        assertEquals("Delete warp 'market'?", title(op));
        // In the confirmation menu, slot 3 cancels and slot 5 confirms; cancelling keeps the warp,
        // so the second right click still finds it.
        assertEquals("Warp deletion cancelled.", click(op, 3, ClickType.LEFT));
        run(op, "/warps");
        click(op, 0, ClickType.RIGHT);
        assertEquals("Warp 'market' deleted successfully!", click(op, 5, ClickType.LEFT));
    }
}
