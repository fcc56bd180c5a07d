// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < contents.length ? contents[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    /** Puts each stack into the first empty slot; a stack with no room left is dropped. */
    public void addItem(ItemStack... items) {
        // Unlike Bukkit, a stack never merges with a similar one, and no map of leftovers is
        // returned.
        for (ItemStack item : items) {
            for (int i = 0; i < contents.length; i++) {
                if (contents[i] == null) {
                    contents[i] = item;
                    break;
                }
            }
        }
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }
}
