/*
 * Checks /jail end to end: permission and argument errors, the bedrock cage built around the
 * player, refusal of every kind of teleport while jailed, and release when the time runs out,
 * including after the player quits and rejoins somewhere else.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;

class JailTest extends PluginTestBase {

    /**
     * Counts bedrock in the 3 by 3 columns from one block below to two above the given block, 36
     * blocks in all; a full cage leaves only the two blocks the player occupies, so 34.
     */
    private static int bedrockAround(World world, int x, int y, int z) {
        int count = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    if (world.getBlockAt(x + dx, y + dy, z + dz).getType() == Material.BEDROCK) count++;
                }
            }
        }
        return count;
    }

    @Test
    void jailCagesBlocksTeleportsAndReleases() {
        Player op = join("op", true);
        Player bob = join("bob", false);
        World world = bob.getWorld();
        run(bob, "/sethome base");
        // Bob stands at 10.7, 10.7; the jail puts him at the centre 10.5, 10.5, while release
        // returns him to 10.7.
        server.move(bob, 10.7, 65, 10.7);
        assertEquals("You don't have permission to use this command.", run(bob, "/jail op 5"));
        assertEquals("Invalid time specified.", run(op, "/jail bob soon"));
        assertEquals("bob has been jailed for 10 seconds.", run(op, "/jail bob 10"));
        assertEquals(34, bedrockAround(world, 10, 65, 10));
        assertAt(bob, "world", 10.5, 65.0, 10.5);
        assertEquals("That player is already jailed.", run(op, "/jail bob 2"));
        // A teleport with cause COMMAND is refused and the player told so.
        bob.teleport(new Location(world, 50, 65, 50), TeleportCause.COMMAND);
        assertEquals("You cannot teleport while jailed.", last(bob));
        // The home countdown runs, but its teleport is refused when it fires five seconds later.
        run(bob, "/home base");
        seconds(5);
        assertEquals("You cannot teleport while jailed.", last(bob));
        run(op, "/tpahere bob");
        assertEquals("You cannot teleport while jailed.", run(bob, "/tpaccept"));
        // None of the three attempts moved bob off the cage centre.
        assertAt(bob, "world", 10.5, 65.0, 10.5);

        // Another plug-in moves the player; the release still puts back the cage's own blocks.
        bob.teleport(new Location(world, 50.5, 65, 50.5));
        seconds(5);
        assertEquals("You have been unjailed.", last(bob));
        // Blocks are restored where the cage was built, not where bob now stands.
        assertEquals(0, bedrockAround(world, 10, 65, 10));
        // The grass under both spots is unchanged, so neither release replaced it with anything
        // else.
        assertEquals(Material.GRASS_BLOCK, world.getBlockAt(10, 64, 10).getType());
        assertEquals(Material.GRASS_BLOCK, world.getBlockAt(50, 64, 50).getType());
        assertAt(bob, "world", 10.7, 65.0, 10.7);
    }

    @Test
    void quittingKeepsThePlayerJailedAndJoiningRebuildsTheCageThenReleases() {
        Player op = join("op", true);
        Player bob = join("bob", false);
        run(op, "/jail bob 2");
        server.quit(bob);
        // Three seconds offline exceeds the two-second sentence, yet bob is still jailed on
        // return, so time offline does not count.
        seconds(3);
        server.move(bob, 20.5, 65, 20.5);
        server.join("bob");
        assertEquals("You are still jailed!", last(bob));
        // The cage is rebuilt where bob rejoins, 20, 65, 20, not where he was first jailed.
        assertEquals(34, bedrockAround(bob.getWorld(), 20, 65, 20));
        assertAt(bob, "world", 20.5, 65.0, 20.5);
        seconds(2);
        assertEquals("You have been unjailed.", last(bob));
        // Summing both sites shows that neither the first cage nor the rebuilt one leaves bedrock
        // behind.
        assertEquals(0, bedrockAround(bob.getWorld(), 0, 65, 0) + bedrockAround(bob.getWorld(), 20, 65, 20));
    }
}
