/*
 * Checks the delayed teleport used by /home, /back and /spawn: only leaving the block in x or z
 * cancels the countdown, /back returns to where the player stood before the teleport, and the
 * spawn point is per world and set by an operator.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TeleportTest extends PluginTestBase {

    @Test
    void countdownIsCancelledOnlyByMovingToAnotherBlock() {
        Player alice = join("alice", false);
        server.move(alice, 10.5, 65, 10.5);
        run(alice, "/sethome base");
        server.move(alice, 0.2, 65, 0.2);
        run(alice, "/home base");
        // From 0.2 to 0.8 stays in block 0, 0 in x and z, so even rising a block does not cancel.
        server.move(alice, 0.8, 66, 0.8);
        seconds(5);
        assertAt(alice, "world", 10.5, 65.0, 10.5);

        server.move(alice, 0.5, 65, 0.5);
        run(alice, "/home base");
        // From x 0.5 to 1.5 enters another block and cancels at once, so alice stays put.
        server.move(alice, 1.5, 65, 0.5);
        assertEquals("Teleportation cancelled because you moved.", last(alice));
        seconds(5);
        assertAt(alice, "world", 1.5, 65.0, 0.5);
    }

    @Test
    void backReturnsToWhereThePlayerStoodBeforeTheTeleport() {
        Player alice = join("alice", false);
        assertEquals("No previous location found.", run(alice, "/back"));
        run(alice, "/sethome base");
        // Standing at 30, 30, /back lands at 30.5, 30.5, so the saved spot is block-centred.
        server.move(alice, 30, 65, 30);
        run(alice, "/home base");
        seconds(5);
        run(alice, "/back");
        seconds(5);
        assertEquals("Teleported to last location!", last(alice));
        assertAt(alice, "world", 30.5, 65.0, 30.5);
    }

    @Test
    void spawnIsSetPerWorldByAnOperator() {
        Player alice = join("alice", false);
        Player bob = join("bob", true);
        assertEquals("Spawn point has not been set for this world.", run(alice, "/spawn"));
        assertEquals("You don't have permission to use this command.", run(alice, "/setspawn"));
        // Set at 40, 40, the spawn is reached at the block centre 40.5, 40.5.
        server.move(bob, 40, 65, 40);
        assertEquals("Spawn point set for world 'world' successfully!", run(bob, "/setspawn"));
        run(alice, "/spawn");
        seconds(5);
        assertAt(alice, "world", 40.5, 65.0, 40.5);
    }
}
