// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;
    private final UUID uuid;
    protected boolean online;
    protected long lastPlayed;

    public OfflinePlayer(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    /** Milliseconds of the last quit; 0 for a name never seen. */
    public long getLastPlayed() {
        return lastPlayed;
    }
}
