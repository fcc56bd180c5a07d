/*
 * Checks teleport requests by command and through bob's request menu: which player moves for
 * /tpask and for /tpahere, the messages to both sides on deny, that an answered request is gone,
 * and that an unanswered one expires after 600 ticks.
 */
package com.yourname.essentials999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class TeleportRequestTest extends PluginTestBase {

    @Test
    void acceptMovesTheRightPlayerAndDenyTellsTheRequester() {
        Player alice = join("alice", false);
        Player bob = join("bob", false);
        server.move(bob, 20.5, 65, 20.5);
        // Requests to oneself and to unknown players are rejected before anything is sent.
        assertEquals("You cannot send a teleport request to yourself.", run(alice, "/tpask alice"));
        assertEquals("Player not found.", run(alice, "/tpask carl"));
        assertEquals("You have no pending teleport requests.", run(bob, "/tpaccept"));

        run(alice, "/tpask bob");
        assertEquals("alice has requested to teleport to you. Use /tpaccept or /tpdeny.", last(bob));
        // For /tpask the sender moves to the target, at once, with no countdown.
        run(bob, "/tpaccept");
        assertAt(alice, "world", 20.5, 65.0, 20.5);

        server.move(alice, 0.5, 65, 0.5);
        run(alice, "/tpahere bob");
        assertEquals("alice has requested to teleport you to them. Use /tpaccept or /tpdeny.", last(bob));
        // For /tpahere it is the target who moves, to the sender.
        run(bob, "/tpaccept");
        assertAt(bob, "world", 0.5, 65.0, 0.5);

        run(alice, "/tpask bob");
        assertEquals("Teleport request denied.", run(bob, "/tpdeny"));
        assertEquals("bob has denied your teleport request.", last(alice));
        // Denying removes the request, so a later accept finds none.
        assertEquals("You have no pending teleport requests.", run(bob, "/tpaccept"));
    }

    @Test
    void menuAnswersAsTheCommandsDoAndExpires() {
        Player alice = join("alice", false);
        Player bob = join("bob", false);
        assertEquals("Usage: /tpgui toggle", run(bob, "/tpgui"));
        // The toggle turns the menu on for bob, who then gets a menu in place of the chat prompt.
        assertEquals("Teleport request GUI enabled.", run(bob, "/tpgui toggle"));
        server.move(alice, 30.5, 65, 30.5);

        run(alice, "/tpahere bob");
        assertEquals("Teleport Request", title(bob));
        // Slot 5 accepts and slot 3 denies, the same layout as the homes delete confirmation.
        click(bob, 5, ClickType.LEFT);
        assertAt(bob, "world", 30.5, 65.0, 30.5);
        assertEquals("You have no pending teleport requests.", run(bob, "/tpaccept"));

        server.move(bob, 0.5, 65, 0.5);
        run(alice, "/tpask bob");
        click(bob, 5, ClickType.LEFT);
        assertAt(alice, "world", 0.5, 65.0, 0.5);

        run(alice, "/tpask bob");
        click(bob, 3, ClickType.LEFT);
        assertEquals("bob has denied your teleport request.", last(alice));

        run(alice, "/tpask bob");
        // After 599 ticks the menu is still open; the 600th tick, 30 seconds, expires the request
        // and closes the menu.
        server.tick(599);
        assertEquals("Teleport Request", title(bob));
        server.tick(1);
        assertEquals("Teleport request expired.", last(bob));
        assertNotEquals("Teleport Request", title(bob));

        // Toggling again switches bob back to the chat prompt, as the message below shows.
        run(bob, "/tpgui toggle");
        run(alice, "/tpask bob");
        assertEquals("alice has requested to teleport to you. Use /tpaccept or /tpdeny.", last(bob));
    }
}
