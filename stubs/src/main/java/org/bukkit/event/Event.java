// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.event;

/** Every event here can be cancelled; the server acts on it only when no handler did. */
public abstract class Event {
    /**
     * Every event can be cancelled here; in Bukkit only events that implement Cancellable can.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
