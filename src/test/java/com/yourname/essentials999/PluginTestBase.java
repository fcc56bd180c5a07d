/*
 * Gives each test a fresh server rooted in a JUnit temporary directory, started before and stopped
 * after every test, with its log lines gathered in output. The helpers send commands and clicks
 * and hand back the player's newest message, advance time in ticks, and compare locations, so
 * tests read as command and reply pairs. restart and configure stop and start the server on the
 * same directory, which is how tests see data files read back.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, loaded from target/classes through plugin.yml. */
abstract class PluginTestBase {
    @TempDir
    File dir;
    Server server;
    /**
     * CopyOnWriteArrayList lets lines printed from other threads be added while a test reads the
     * list; it is never cleared, so it spans restarts.
     */
    final List<String> output = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir) {
            @Override
            public void print(String line) {
                output.add(line);
            }
        };
        server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Changes config.yml keys (path, value, path, value, ...) and restarts the server. */
    void configure(Object... pairs) throws Exception {
        // Stopping first means the edit is made while the plug-in is not running, and start then
        // reads it when enabling.
        stop();
        File file = data("config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Arguments are taken two at a time, so ("rtp.range", 1) sets rtp.range to 1; an odd count
        // makes pairs[i + 1] throw.
        for (int i = 0; i < pairs.length; i += 2) config.set((String) pairs[i], pairs[i + 1]);
        config.save(file);
        start();
    }

    File data(String name) {
        return new File(dir, "plugins/Essentials999/" + name);
    }

    Player join(String name, boolean op) {
        Player player = server.join(name);
        player.setOp(op);
        return player;
    }

    String run(Player player, String line) {
        server.dispatch(player, line);
        // Gives null when the player has no messages, and an older message when the command sent
        // none.
        return last(player);
    }

    String click(Player player, int slot, ClickType click) {
        server.click(player, slot, click);
        return last(player);
    }

    static String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    void seconds(int seconds) {
        // 20 ticks per second, so seconds(5) runs 100 ticks.
        server.tick(seconds * 20);
    }

    static String title(Player player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    static void assertAt(Player player, String world, double x, double y, double z) {
        Location loc = player.getLocation();
        // Comparing one joined string shows all four values when it fails; the doubles must match
        // exactly.
        assertEquals(world + " " + x + " " + y + " " + z,
                loc.getWorld().getName() + " " + loc.getX() + " " + loc.getY() + " " + loc.getZ());
    }
}
