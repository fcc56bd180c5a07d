// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit;

public enum ChatColor {
    DARK_GREEN('2'), DARK_AQUA('3'), DARK_PURPLE('5'), GOLD('6'), BLUE('9'), GREEN('a'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String input) {
        // Strips lowercase codes only; Bukkit also strips uppercase ones.
        return input == null ? null : input.replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
