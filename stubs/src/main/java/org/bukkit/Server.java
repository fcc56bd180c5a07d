// Stand-in for a Minecraft server and the Bukkit API (neither is served by any registry here).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A small server: three flat worlds, players who join, type commands, move and click menus, one
 * plug-in loaded through its plugin.yml, and a scheduler that runs when tick() is called.
 */
public class Server {
    private final File root;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = message -> print("[Console] " + ChatColor.stripColor(message));
    private JavaPlugin plugin;

    /** The server runs in root: plug-ins keep their data under root/plugins/. */
    public Server(File root) {
        this.root = root;
        addWorld(new World("world", World.Environment.NORMAL, Material.DIRT, Material.GRASS_BLOCK, Biome.PLAINS));
        addWorld(new World("world_nether", World.Environment.NETHER, Material.NETHERRACK, Material.NETHERRACK, Biome.NETHER_WASTES));
        addWorld(new World("world_the_end", World.Environment.THE_END, Material.END_STONE, Material.END_STONE, Biome.THE_END));
        Bukkit.setServer(this);
    }

    private void addWorld(World world) {
        worlds.put(world.getName(), world);
    }

    public void print(String line) {
        System.out.println(line);
    }

    /** Loads the plug-in from its jar or classes folder through plugin.yml, then enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jarOrFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IllegalArgumentException("No plugin.yml in " + jarOrFolder);
        Map<String, Object> description;
        try (InputStream in = descriptor.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Collections.emptyMap());
        // Commands are keyed by lowercase name and have no executor until the plug-in sets one;
        // unlike Bukkit, aliases, usage and permission from plugin.yml are not read.
        declared.keySet().forEach(command -> commands.put(command.toLowerCase(), new PluginCommand(command)));
        Map<String, Object> permissions = (Map<String, Object>) description.getOrDefault("permissions", Collections.emptyMap());
        permissions.forEach((permission, spec) -> permissionDefaults.put(permission,
                String.valueOf(((Map<String, Object>) spec).getOrDefault("default", "op"))));
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), loader);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Lets the asynchronous work finish, then disables the plug-in. */
    public void stop() {
        scheduler.awaitAsync();
        if (plugin != null && plugin.isEnabled()) plugin.setEnabled(false);
    }

    /**
     * Nothing advances on its own: scheduled tasks run only when a caller ticks, unlike a real
     * server with its own tick loop.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public String getPermissionDefault(String permission) {
        return permissionDefaults.get(permission);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    // --- Players ---

    /** A player joins, the first time at the overworld's surface by 0,0. */
    public Player join(String name) {
        // Players are kept by lowercase name, so a rejoin reuses the same object with its last
        // location, messages and op flag.
        Player player = players.computeIfAbsent(name.toLowerCase(),
                key -> new Player(this, name, new Location(getWorld("world"), 0.5, World.SURFACE_Y + 1, 0.5)));
        player.setOnline(true);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    /** The player walks to x, y, z, unless a PlayerMoveEvent handler cancels it. */
    public void move(Player player, double x, double y, double z) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), new Location(player.getWorld(), x, y, z));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) player.setLocation(event.getTo());
    }

    /** The player clicks a slot of the open menu. */
    public void click(Player player, int slot, ClickType click) {
        pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), player, slot, click));
    }

    public Collection<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player player : players.values()) {
            if (player.isOnline()) online.add(player);
        }
        return online;
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    /** The online player with this name, else the first whose name starts with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) return player;
        }
        return null;
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return null;
    }

    /** A player seen on this server, or one who never joined. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase());
        // A known name gives its Player object even while that player is offline, so its online
        // flag and last-played time are the recorded ones.
        return player != null ? player : new OfflinePlayer(name);
    }

    // --- Commands ---

    /** A typed "/name args" line reaches the executor of that plug-in command. */
    public void dispatch(CommandSender sender, String line) {
        // The line must start with '/', which is cut off; the executor's return value is ignored,
        // unlike Bukkit, which sends the usage message on false.
        String[] words = line.trim().substring(1).split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partly typed line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        // Splitting on single spaces with limit -1 keeps empty words: "/warp " gives ["warp", ""],
        // so the completer sees one empty argument, while "/warp" alone gets no completions.
        String[] words = line.stripLeading().substring(1).split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null || words.length < 2) return Collections.emptyList();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
