// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
