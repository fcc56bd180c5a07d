// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.inventory;

public class InventoryView {
    /**
     * There is no bottom inventory, unlike Bukkit's view.
     */
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }
}
