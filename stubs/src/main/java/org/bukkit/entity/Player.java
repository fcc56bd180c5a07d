// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Inventory inventory = new Inventory(36, "Crafting");
    private final List<PotionEffect> effects = new ArrayList<>();
    private Location location;
    private InventoryView openView;
    private boolean op;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private int fireTicks;

    public Player(Server server, String name, Location location) {
        super(name);
        this.server = server;
        this.location = location;
    }

    /** Shows the message to the player: the server prints it, colours stripped. */
    @Override
    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        server.print("[" + getName() + "] " + plain);
    }

    /** What the player has been shown, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    public void setOnline(boolean online) {
        this.online = online;
        if (!online) lastPlayed = System.currentTimeMillis();
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** By plugin.yml's default for the permission (true, op, false), else only for an op. */
    public boolean hasPermission(String permission) {
        String def = server.getPermissionDefault(permission);
        // A "not op" default gives false to everyone here, unlike Bukkit, which grants it to
        // non-ops; plugin.yml defaults and the op flag are the only sources.
        return def == null || def.equals("op") ? op : def.equals("true");
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        return teleport(to, TeleportCause.PLUGIN);
    }

    /** Fires PlayerTeleportEvent and moves the player unless a handler cancelled it. */
    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        location = event.getTo();
        server.print("[" + getName() + "] teleported to " + location);
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, unlike Bukkit; the menu is only recorded and
        // printed.
        openView = new InventoryView(inventory);
        server.print("[" + getName() + "] menu: " + ChatColor.stripColor(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) server.print("  " + slot + ": " + ChatColor.stripColor(item.toString()));
        }
    }

    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike Bukkit.
        openView = null;
    }

    /** The open menu, or the player's own inventory when none is open. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(inventory);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // Any value is accepted, unlike Bukkit, which rejects health outside 0 to the maximum.
        this.health = health;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Always 20, whatever attribute is asked for.
        return new AttributeInstance(20);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public void addPotionEffect(PotionEffect effect) {
        // Effects of one type pile up here, while Bukkit keeps one effect per type.
        effects.add(effect);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.removeIf(effect -> effect.getType() == type);
    }

    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    /** Nothing in this stand-in server kills or dies, so every count stays 0. */
    public int getStatistic(Statistic statistic) {
        return 0;
    }
}
