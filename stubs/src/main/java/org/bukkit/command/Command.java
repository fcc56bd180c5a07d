// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
