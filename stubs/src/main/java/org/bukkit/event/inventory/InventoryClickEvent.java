// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final Player whoClicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, Player whoClicked, int slot, ClickType click) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.click = click;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public ItemStack getCurrentItem() {
        // Reads the top inventory only; in Bukkit the clicked slot may be in the player's own
        // inventory.
        return view.getTopInventory().getItem(slot);
    }

    public ClickType getClick() {
        return click;
    }
}
