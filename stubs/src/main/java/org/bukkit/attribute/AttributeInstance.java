// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.attribute;

public class AttributeInstance {
    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
