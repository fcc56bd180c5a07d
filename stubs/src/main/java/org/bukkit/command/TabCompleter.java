// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
