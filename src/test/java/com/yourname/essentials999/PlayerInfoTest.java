/*
 * Covers the informational and helper commands: /seen for online, offline and unknown players, the
 * /whois report, /heal and /feed on the sender and on others, the help menu, and tab completion of
 * homes, warps, players and subcommands. Replies are read from each player's message list.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PlayerInfoTest extends PluginTestBase {

    @Test
    void seenTellsOnlineLastSeenOrNeverSeen() {
        Player alice = join("alice", false);
        Player bob = join("bob", false);
        assertEquals("bob is currently online.", run(alice, "/seen bob"));
        server.quit(bob);
        // Only the prefix is checked, because the rest depends on the time bob quit.
        assertTrue(run(alice, "/seen bob").startsWith("bob was last seen on "));
        // carl never joined, so his reply differs from that of a player who is merely offline.
        assertEquals("Player carl has never been seen on this server.", run(alice, "/seen carl"));
    }

    @Test
    void whoisShowsThePlayersDetails() {
        Player alice = join("alice", false);
        Player bob = join("bob", false);
        bob.setHealth(15);
        assertEquals("Player not found.", run(alice, "/whois carl"));
        run(alice, "/whois bob");
        List<String> messages = alice.getMessages();
        // The last seven messages are the whole report: health with two decimals, then food,
        // gamemode and zero kills and deaths for a new player.
        assertEquals(List.of("--- Whois: bob ---", "UUID: " + bob.getUniqueId(), "Health: 15.00/20.00", "Food: 20/20",
                "Gamemode: SURVIVAL", "Kills: 0", "Deaths: 0"), messages.subList(messages.size() - 7, messages.size()));
    }

    @Test
    void healAndFeedRestoreTheTargetAndTellBoth() {
        Player op = join("op", true);
        Player bob = join("bob", false);
        assertEquals("You don't have permission to use this command.", run(bob, "/heal"));
        assertEquals("You don't have permission to use this command.", run(bob, "/feed"));
        bob.setHealth(3);
        bob.setFoodLevel(4);
        bob.setFireTicks(100);
        // Low health, low food, fire and a poison effect are all set so the combined string below
        // shows /heal resets each of them.
        bob.addPotionEffect(new PotionEffect(PotionEffectType.POISON));
        assertEquals("bob has been healed.", run(op, "/heal bob"));
        assertEquals("You have been healed by op.", last(bob));
        assertEquals("20.0 20 0 0", bob.getHealth() + " " + bob.getFoodLevel() + " " + bob.getFireTicks() + " "
                + bob.getActivePotionEffects().size());
        bob.setFoodLevel(4);
        // Saturation 0 makes the rise to 10.0 after /feed visible.
        bob.setSaturation(0);
        assertEquals("bob has been fed.", run(op, "/feed bob"));
        assertEquals("You have been fed by op.", last(bob));
        assertEquals("20 10.0", bob.getFoodLevel() + " " + bob.getSaturation());
        // With no target, /feed acts on the sender and uses its own message.
        assertEquals("You have been fed.", run(op, "/feed"));
        assertEquals("Player not found.", run(op, "/heal carl"));
    }

    @Test
    void helpMenuShowsFourCategories() {
        Player alice = join("alice", false);
        assertEquals("Unknown command. Use /essentials999 help for a list of commands.", run(alice, "/essentials999 x"));
        run(alice, "/essentials999 help");
        assertEquals("Essentials999 Help", title(alice));
        // Slots 10, 12, 14 and 16, two apart, each hold one of the four category items.
        for (int slot : new int[]{10, 12, 14, 16}) {
            assertTrue(alice.getOpenInventory().getTopInventory().getItem(slot).getType() != Material.AIR);
        }
        // A raw click event is sent instead of the base's click helper, so the test can read
        // isCancelled and see that taking an item from the menu is stopped.
        InventoryClickEvent take = new InventoryClickEvent(alice.getOpenInventory(), alice, 10, ClickType.LEFT);
        server.getPluginManager().callEvent(take);
        assertTrue(take.isCancelled());
    }

    @Test
    void tabCompletesByCaseInsensitivePrefix() {
        Player op = join("op", true);
        join("Bobby", false);
        run(op, "/sethome Base");
        run(op, "/sethome work");
        run(op, "/setwarp Market");
        // Home and warp completions come back lower-cased, as stored, while player names keep
        // their own case, as 'Bobby' shows.
        assertEquals(List.of("base"), server.tabComplete(op, "/home B"));
        assertEquals(List.of("work"), server.tabComplete(op, "/delhome w"));
        assertEquals(List.of("market"), server.tabComplete(op, "/delwarp M"));
        // An empty prefix lists every other online player; op is not offered his own name.
        assertEquals(List.of("Bobby"), server.tabComplete(op, "/tpask "));
        assertEquals(List.of("Bobby"), server.tabComplete(op, "/tpahere bo"));
        // Subcommands also match by prefix regardless of case.
        assertEquals(List.of("toggle"), server.tabComplete(op, "/tpgui T"));
    }
}
