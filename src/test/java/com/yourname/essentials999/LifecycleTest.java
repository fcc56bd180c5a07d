/*
 * Checks that enabling the plug-in logs its banner, writes config.yml and homes.yml and binds an
 * executor to every command, and that a home and the spawn point survive a restart.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTestBase {

    @Test
    void enablesThenKeepsHomesAndSpawnAcrossARestart() throws Exception {
        assertTrue(output.contains("[Essentials999] Essentials999 v1.0.5 enabled!"));
        assertTrue(data("config.yml").isFile() && data("homes.yml").isFile());
        // Each command name is passed as the assertion message, so a failure names the command
        // left without an executor.
        for (String command : new String[]{"sethome", "rtp", "delhome", "home", "homes", "back", "setspawn",
                "spawn", "setwarp", "delwarp", "warp", "warps", "tpask", "tpahere", "tpaccept", "tpdeny", "tpgui",
                "essentials999", "seen", "whois", "heal", "feed", "jail", "kit", "kits"}) {
            assertNotNull(server.getPluginCommand(command).getExecutor(), command);
        }
        Player alice = join("alice", true);
        server.move(alice, 20.5, 65, 20.5);
        run(alice, "/sethome base");
        run(alice, "/setspawn");
        restart();
        // The disabled line shows that stopping the server disabled the plug-in.
        assertTrue(output.contains("[Essentials999] Essentials999 v1.0.5 disabled!"));

        // alice rejoins without operator status; /spawn still works, while /setspawn needs it.
        alice = join("alice", false);
        server.move(alice, 3.5, 65, 3.5);
        run(alice, "/home base");
        seconds(5);
        assertAt(alice, "world", 20.5, 65.0, 20.5);
        server.move(alice, 3.5, 65, 3.5);
        run(alice, "/spawn");
        seconds(5);
        assertEquals("Teleported to spawn!", last(alice));
        // The spawn set at 20.5, 65, 20.5 before the restart is where /spawn leads after it.
        assertAt(alice, "world", 20.5, 65.0, 20.5);
    }

    @Test
    void consoleIsRefused() {
        // The reply goes to the server log prefixed [Console], which output captures.
        server.dispatch(server.getConsoleSender(), "/heal");
        assertTrue(output.contains("[Console] Only players can use this command."));
    }
}
