// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Bukkit has more click types, such as SHIFT_LEFT, which its isLeftClick also accepts.
     */
    LEFT, RIGHT;

    public boolean isLeftClick() {
        return this == LEFT;
    }

    public boolean isRightClick() {
        return this == RIGHT;
    }
}
