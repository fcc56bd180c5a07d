/*
 * Runs a server plugin that gives players homes, warps, per-world spawns, teleport requests,
 * random teleport, kits, jail and a few admin commands, with one class serving as command
 * executor, tab completer and event listener. onCommand hands each registered command name to a
 * handler method. Typed home, warp, spawn and /back commands and the RTP search check their target
 * with isSafeLocation and then go through startTeleportCountdown, whose teleportPlayer records the
 * old position for /back. Chest menus are built by the open…GUI methods, and their clicks are
 * routed by coloured title in two InventoryClickEvent handlers, which read per-player page and
 * pending-delete maps. Homes live in playerHomes and are written to homes.yml by saveHomes;
 * onEnable must read configuration before it loads homes and creates the managers.
 */
package com.yourname.essentials999;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Essentials999 extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    // Player Data Storage
    private final Map<UUID, PlayerHomes> playerHomes = new ConcurrentHashMap<>();
    /**
     * Position each player had just before their latest teleportPlayer call, read by /back; there
     * is one entry per player and every teleport overwrites it.
     */
    private final Map<UUID, Location> lastLocations = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of each player's last warp that passed every check, compared against
     * warpCooldownSeconds in warpCommand and shown in the warps menu.
     */
    private final Map<UUID, Long> warpCooldowns = new ConcurrentHashMap<>();
    /**
     * Target → requester of the pending /tpask or /tpahere; a target holds one request at a time,
     * so a second request replaces the first.
     */
    private final Map<UUID, UUID> tpRequests = new ConcurrentHashMap<>();
    /**
     * Target → direction of that request: true when the target must go to the requester
     * (/tpahere), false when the requester comes to the target (/tpask).
     */
    private final Map<UUID, Boolean> tpHereRequests = new ConcurrentHashMap<>();
    /**
     * Target → the requester they last denied; any new request to that target clears the entry.
     */
    private final Map<UUID, UUID> tpDenied = new ConcurrentHashMap<>();
    /**
     * Lower-cased world name → spawn set in that world, filled from config on enable and by
     * /setspawn, so every lookup must lower-case the name as well.
     */
    private final Map<String, Location> spawnPoints = new ConcurrentHashMap<>();

    // Configs
    private File homesFile;
    /**
     * Parsed homes.yml; saveHomes rebuilds its players section from playerHomes before writing it
     * back to homesFile.
     */
    private YamlConfiguration homesConfig;

    /**
     * Created in onEnable after the config is read; the warp commands, menus and tab completion
     * all go through it for names, locations and deletes.
     */
    private WarpsManager warpsManager;
    /**
     * Created in onEnable and used by the kit commands and the kits menu for lookups and creation.
     */
    private KitManager kitManager;

    /**
     * Per-player home cap read from max-homes and handed to each PlayerHomes when it is created or
     * loaded.
     */
    int maxHomes;
    /**
     * When true, typed home, back, spawn and warp teleports are refused unless isSafeLocation
     * passes.
     */
    private boolean teleportSafety;
    private int warpCooldownSeconds;
    /**
     * Delay before a countdown teleport, in seconds; zero or less teleports at once, and it is
     * multiplied by 20 for ticks, so 5 becomes 100 ticks.
     */
    private int teleportCountdownSeconds;

    public WarpsManager getWarpsManager() {
        return warpsManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    /**
     * Player → their scheduled countdown teleport. The entry is removed when the task runs or when
     * onPlayerMove cancels it, so its presence means a countdown is still pending.
     */
    private final Map<UUID, BukkitTask> teleportCountdownTasks = new ConcurrentHashMap<>();

    // RTP Configuration
    private final Map<String, Map<String, Object>> rtpWorldConfigs = new HashMap<>();
    /**
     * Global RTP defaults read in loadRTPConfig; each also seeds the matching per-world value when
     * a world section leaves that key out.
     */
    private boolean globalRtpEnabled;
    private int globalRtpRange;
    private int globalRtpMaxAttempts;
    private int globalRtpCooldownSeconds;
    private int globalRtpMinYLevel;
    private boolean globalRtpCheckCaves;
    private boolean globalRtpAllowNether;
    private boolean globalRtpAllowEnd;
    /**
     * Biome name the RTP search must land in; an empty string lets any biome pass.
     */
    private String globalRtpBiome;
    private boolean globalRtpCheckWorldBorder;
    /**
     * Blocks a player may not stand in or land on; isSafeLocation tests feet and head against it,
     * and the RTP search also tests the ground block.
     */
    private final Set<Material> rtpUnsafeBlocks = new HashSet<>();
    /**
     * Ground the RTP search accepts; a column whose top block is outside this set is rejected.
     */
    private final Set<Material> rtpSolidBlocks = new HashSet<>();
    /**
     * Player → time in milliseconds of their last RTP started from the menu.
     */
    private final Map<UUID, Long> rtpCooldowns = new ConcurrentHashMap<>();

    // GUI and confirmation pending maps
    private final Map<UUID, String> pendingDeleteHome = new HashMap<>();
    /**
     * Player → home or warp name waiting for a yes or no click, set when a confirm menu opens and
     * cleared on either answer; the click handlers read the name here rather than parsing the
     * title.
     */
    private final Map<UUID, String> pendingDeleteWarp = new HashMap<>();
    /**
     * Target → task that closes an unanswered teleport request menu; a newer menu for the same
     * target replaces the stored task.
     */
    private final Map<UUID, BukkitTask> teleportRequestExpireTasks = new HashMap<>();

    /**
     * Players who switched on the teleport request menu with /tpgui toggle; everyone else gets a
     * chat prompt. The set is held in memory only.
     */
    private final Set<UUID> tpGuiEnabledPlayers = new HashSet<>();

    /**
     * Page each player last opened in the homes, warps and kits menus; the arrow buttons open the
     * page one above or below the stored value.
     */
    private final Map<UUID, Integer> homesGuiPage = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> warpsGuiPage = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> kitsGuiPage = new ConcurrentHashMap<>();

    // --- Jail system ---
    private final Map<UUID, Location> jailedPlayers = new ConcurrentHashMap<>();
    /**
     * Player → scheduled release task, alongside jailedPlayers, which maps each jailed player to
     * the exact position they stood at when jailed and where unjailPlayer returns them. The task
     * is cancelled on quit and scheduled again on join.
     */
    private final Map<UUID, BukkitTask> jailTasks = new ConcurrentHashMap<>();
    /**
     * Player → when the sentence ends, in milliseconds, so a rejoin schedules the release again.
     */
    private final Map<UUID, Long> jailReleaseTimes = new ConcurrentHashMap<>();
    /**
     * Player → each block a cage replaced and what it was, put back on release.
     */
    private final Map<UUID, Map<Location, Material>> jailCages = new ConcurrentHashMap<>();

    // --- Kit system ---
    private final Map<UUID, Map<String, Long>> kitCooldowns = new ConcurrentHashMap<>();

    /**
     * Order matters: setupConfigs writes the default config and opens homes.yml, loadConfigValues
     * sets maxHomes, which loadHomes passes to every PlayerHomes, and commands are registered only
     * after the managers they call exist.
     */
    @Override
    public void onEnable() {
        setupConfigs();
        loadConfigValues();
        loadHomes();

        // The manager receives the plugin and loads its warps straight away, before any command
        // can ask for them.
        warpsManager = new WarpsManager(this);
        warpsManager.loadWarps();

        kitManager = new KitManager(this);

        // Reads the same config.yml that setupConfigs has already written to the data folder.
        loadRTPConfig();

        registerCommands();
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info(ChatColor.GREEN + "Essentials999 v1.0.5 enabled!");
    }

    /**
     * Writes homes and warps once more on the calling thread so the latest in-memory state reaches
     * disk before the plugin stops.
     */
    @Override
    public void onDisable() {
        // The scheduler refuses new tasks while the plugin is disabling, so save directly
        saveHomes();
        warpsManager.saveWarps();
        getLogger().info(ChatColor.RED + "Essentials999 v1.0.5 disabled!");
    }

    // --- Config Setup ---
    private void setupConfigs() {
        // Creates the data folder, copies the bundled config.yml when none exists, and makes an
        // empty homes.yml on first run; a failed create is only logged and loading carries on.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        saveDefaultConfig();
        homesFile = new File(getDataFolder(), "homes.yml");
        if (!homesFile.exists()) {
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Failed to create homes.yml: " + e.getMessage());
            }
        }
        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    /**
     * Reads the plain settings with built-in defaults, so keys missing from config.yml give 5
     * homes, safe teleport on, a 10-second warp cooldown and a 5-second countdown.
     */
    private void loadConfigValues() {
        maxHomes = getConfig().getInt("max-homes", 5);
        teleportSafety = getConfig().getBoolean("safe-teleport", true);
        warpCooldownSeconds = getConfig().getInt("warp-cooldown", 10);
        teleportCountdownSeconds = getConfig().getInt("teleport-countdown-seconds", 5);
        
        // Load spawn points from config
        if (getConfig().isConfigurationSection("spawn")) {
            // Each child of spawn is a world name whose value setSpawnCommand wrote as a Location;
            // an entry that does not read back as a Location is skipped.
            for (String worldName : getConfig().getConfigurationSection("spawn").getKeys(false)) {
                Location loc = getConfig().getLocation("spawn." + worldName);
                if (loc != null) {
                    spawnPoints.put(worldName.toLowerCase(), loc);
                }
            }
        }
    }

    /**
     * Builds one PlayerHomes per UUID key under players and lets each read its own entries; a key
     * that is not a UUID is logged and skipped, and a file without the section leaves playerHomes
     * empty.
     */
    private void loadHomes() {
        if (!homesConfig.contains("players")) return;

        for (String uuidStr : homesConfig.getConfigurationSection("players").getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                PlayerHomes homes = new PlayerHomes(uuid, maxHomes);
                homes.loadFromConfig(homesConfig);
                playerHomes.put(uuid, homes);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid UUID in homes.yml: " + uuidStr);
            }
        }
    }

    /**
     * Called after each home change so the command does not wait on disk; the write runs on a
     * scheduler worker thread.
     */
    public void saveHomesAsync() {
        new BukkitRunnable() {
            @Override
            public void run() {
                saveHomes();
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * Declared synchronized so an async save and the save from onDisable never rebuild homesConfig
     * at the same time. The players section is cleared first and then refilled by each
     * PlayerHomes, so a player with no entry in playerHomes leaves nothing in the file.
     */
    private synchronized void saveHomes() {
        homesConfig.set("players", null);
        playerHomes.forEach((uuid, homes) -> homes.saveToConfig(homesConfig));
        try {
            homesConfig.save(homesFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save homes.yml: " + e.getMessage());
        }
    }

    /**
     * Resolves every RTP setting into fields plus a per-world map whose values fall back to the
     * global ones, so later readers need one map lookup with the global as default. Example:
     * rtp.range 1000 and rtp.worlds.mining.range 500 give 500 in mining and 1000 in any other
     * world.
     */
    private void loadRTPConfig() {
        FileConfiguration config = getConfig();

        // Load global RTP settings
        globalRtpEnabled = config.getBoolean("rtp.enabled", true);
        globalRtpRange = config.getInt("rtp.range", 1000);
        globalRtpMaxAttempts = config.getInt("rtp.max-attempts", 15);
        globalRtpCooldownSeconds = config.getInt("rtp.cooldown-seconds", 60);
        globalRtpMinYLevel = config.getInt("rtp.min-y-level", 80);
        globalRtpCheckCaves = config.getBoolean("rtp.check-caves", true);
        globalRtpAllowNether = config.getBoolean("rtp.allow-nether", false);
        globalRtpAllowEnd = config.getBoolean("rtp.allow-end", false);
        globalRtpBiome = config.getString("rtp.biome", "");
        globalRtpCheckWorldBorder = config.getBoolean("rtp.check-world-border", true);

        // Load world-specific configurations
        rtpWorldConfigs.clear();
        // Each world's map holds Boolean, Integer and String values under fixed keys that the
        // readers cast back, so key names and value types here must match theirs.
        ConfigurationSection worldsSec = config.getConfigurationSection("rtp.worlds");
        if (worldsSec != null) {
            for (String worldName : worldsSec.getKeys(false)) {
                ConfigurationSection w = worldsSec.getConfigurationSection(worldName);
                // A key under rtp.worlds whose value is not a section is ignored.
                if (w == null) continue;

                Map<String, Object> worldConfig = new HashMap<>();
                worldConfig.put("enabled", w.getBoolean("enabled", globalRtpEnabled));
                worldConfig.put("range", w.getInt("range", globalRtpRange));
                worldConfig.put("max-attempts", w.getInt("max-attempts", globalRtpMaxAttempts));
                worldConfig.put("cooldown-seconds", w.getInt("cooldown-seconds", globalRtpCooldownSeconds));
                worldConfig.put("min-y-level", w.getInt("min-y-level", globalRtpMinYLevel));
                worldConfig.put("check-caves", w.getBoolean("check-caves", globalRtpCheckCaves));
                worldConfig.put("allow-nether", w.getBoolean("allow-nether", globalRtpAllowNether));
                worldConfig.put("allow-end", w.getBoolean("allow-end", globalRtpAllowEnd));
                worldConfig.put("biome", w.getString("biome", globalRtpBiome));
                worldConfig.put("check-world-border", w.getBoolean("check-world-border", globalRtpCheckWorldBorder));

                rtpWorldConfigs.put(worldName, worldConfig);
            }
        }

        // Load block lists
        rtpUnsafeBlocks.clear();
        // Both block lists are fixed in code, not read from config; clearing first keeps a second
        // call from adding to the previous contents.
        Collections.addAll(rtpUnsafeBlocks,
                Material.LAVA, Material.CACTUS, Material.FIRE, Material.SOUL_FIRE,
                Material.MAGMA_BLOCK, Material.SWEET_BERRY_BUSH, Material.COBWEB,
                Material.POWDER_SNOW, Material.WATER, Material.WHITE_CARPET,
                Material.OAK_LEAVES, Material.SPRUCE_LEAVES, Material.BIRCH_LEAVES,
                Material.JUNGLE_LEAVES, Material.ACACIA_LEAVES, Material.DARK_OAK_LEAVES
        );

        rtpSolidBlocks.clear();
        Collections.addAll(rtpSolidBlocks,
                Material.GRASS_BLOCK, Material.DIRT, Material.STONE, Material.SAND,
                Material.GRAVEL, Material.COBBLESTONE, Material.OAK_PLANKS, Material.BEDROCK,
                Material.NETHERRACK, Material.END_STONE, Material.TERRACOTTA, Material.CLAY,
                Material.DEEPSLATE, Material.SANDSTONE, Material.MYCELIUM, Material.PODZOL,
                Material.SOUL_SAND, Material.SOUL_SOIL, Material.BASALT, Material.BLACKSTONE,
                Material.POLISHED_BLACKSTONE, Material.QUARTZ_BLOCK, Material.OBSIDIAN,
                Material.COPPER_BLOCK, Material.ENCHANTING_TABLE, Material.BOOKSHELF
        );
    }

    /**
     * Every name must be declared in the plugin descriptor; getCommand returns null otherwise and
     * requireNonNull throws, which stops onEnable. This class is both executor and tab completer
     * for all of them.
     */
    private void registerCommands() {
        String[] commands = {
                "sethome", "rtp", "delhome", "home", "homes", "back", "setspawn", "spawn",
                "setwarp", "delwarp", "warp", "warps", "tpask", "tpahere", "tpaccept", "tpdeny",
                "tpgui", "essentials999", "seen", "whois", "heal", "feed", "jail", "kit", "kits"
        };
        for (String cmd : commands) {
            Objects.requireNonNull(getCommand(cmd)).setExecutor(this);
            Objects.requireNonNull(getCommand(cmd)).setTabCompleter(this);
        }
    }

    /**
     * Non-player senders are turned away first, because every handler needs a Player. Each branch
     * returns true, so Bukkit never prints the descriptor's usage text and handlers send their own
     * usage lines.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;
        // The registered command name is switched on, not the typed label, so an alias reaches the
        // same case.
        String cmdName = cmd.getName().toLowerCase();

        switch (cmdName) {
            case "sethome": return setHomeCommand(player, args);
            case "delhome": return deleteHomeCommand(player, args);
            case "home": return homeCommand(player, args);
            case "homes": return openHomesGUI(player, 0);
            case "back": return backCommand(player);
            case "setspawn": return setSpawnCommand(player);
            case "spawn": return spawnCommand(player);
            case "setwarp": return setWarpCommand(player, args);
            case "delwarp": return deleteWarpCommand(player, args);
            case "warp": return warpCommand(player, args);
            case "warps": return openWarpsGUI(player, 0);
            case "tpask": return tpAskCommand(player, args);
            case "tpahere": return tpHereCommand(player, args);
            case "tpaccept": return tpAcceptCommand(player);
            case "tpdeny": return tpDenyCommand(player);
            case "tpgui": return toggleTpGui(player, args);
            // Only the help argument opens anything; no argument or any other argument gets the
            // unknown-command message.
            case "essentials999":
                if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
                    return openHelpGUI(player);
                }
                player.sendMessage(ChatColor.RED + "Unknown command. Use /essentials999 help for a list of commands.");
                return true;
            case "rtp": return rtpCommand(player, args);
            case "seen": return seenCommand(player, args);
            case "whois": return whoisCommand(player, args);
            case "heal": return healCommand(player, args);
            case "feed": return feedCommand(player, args);
            case "jail": return jailCommand(player, args);
            case "kit": return kitCommand(player, args);
            case "kits": return kitsCommand(player, args);
            default:
                player.sendMessage(ChatColor.RED + "Unknown command. Use /essentials999 help for a list of commands.");
                return true;
        }
    }

    /**
     * Suggests only for the first argument: the sender's own home names, all warp names, online
     * players other than the sender, or the word toggle. Other commands, later arguments and
     * non-players get an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (!(sender instanceof Player)) return Collections.emptyList();
        Player player = (Player) sender;
        String cmdName = cmd.getName().toLowerCase();

        switch (cmdName) {
            case "home":
            case "delhome":
                if (args.length == 1) {
                    PlayerHomes homes = playerHomes.get(player.getUniqueId());
                    if (homes != null) return filterStartingWith(homes.getHomeNames(), args[0]);
                }
                break;
            case "warp":
            case "delwarp":
                if (args.length == 1) {
                    return filterStartingWith(warpsManager.getWarpNames(), args[0]);
                }
                break;
            case "tpask":
            case "tpahere":
                if (args.length == 1) {
                    List<String> onlineNames = new ArrayList<>();
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (!p.equals(player)) onlineNames.add(p.getName());
                    }
                    return filterStartingWith(onlineNames, args[0]);
                }
                break;
            case "tpgui":
                if (args.length == 1) {
                    return filterStartingWith(Collections.singletonList("toggle"), args[0]);
                }
                break;
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps each option's original spelling; an empty prefix
     * keeps every option, so /home followed by a space lists all of the player's homes.
     */
    private List<String> filterStartingWith(Collection<String> options, String prefix) {
        List<String> result = new ArrayList<>();
        String lowerPrefix = prefix.toLowerCase();
        for (String option : options) {
            if (option.toLowerCase().startsWith(lowerPrefix)) {
                result.add(option);
            }
        }
        return result;
    }

    // --- Home commands ---

    private boolean setHomeCommand(Player player, String[] args) {
        // Creates the player's PlayerHomes on first use. A false result from setHome is reported
        // as the home limit, quoting maxHomes, and the async save runs only after a successful
        // set.
        if (!player.hasPermission("essentials999.sethome")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /sethome <name>");
            return true;
        }
        String homeName = args[0];
        PlayerHomes homes = playerHomes.computeIfAbsent(player.getUniqueId(), k -> new PlayerHomes(player.getUniqueId(), maxHomes));
        if (!homes.setHome(homeName, player.getLocation())) {
            player.sendMessage(ChatColor.RED + "You've reached your home limit (" + maxHomes + "). Delete another home first.");
            return true;
        }
        player.sendMessage(ChatColor.GREEN + "Home '" + homeName + "' set successfully!");
        saveHomesAsync();
        return true;
    }

    /**
     * A player with no PlayerHomes and an unknown name both get the same doesn't-exist message;
     * the async save runs only after a successful delete.
     */
    private boolean deleteHomeCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.delhome")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /delhome <name>");
            return true;
        }
        String homeName = args[0];
        PlayerHomes homes = playerHomes.get(player.getUniqueId());
        if (homes == null || !homes.deleteHome(homeName)) {
            player.sendMessage(ChatColor.RED + "Home '" + homeName + "' doesn't exist.");
            return true;
        }
        player.sendMessage(ChatColor.GREEN + "Home '" + homeName + "' deleted successfully!");
        saveHomesAsync();
        return true;
    }

    /**
     * Resolves the named home, loads its chunk, centres the target and applies the safety check,
     * then hands it to the countdown; the actual move and the /back record happen later in
     * teleportPlayer.
     */
    private boolean homeCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.home")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /home <name>");
            return true;
        }
        String homeName = args[0];
        PlayerHomes homes = playerHomes.get(player.getUniqueId());
        Location homeLoc = homes != null ? homes.getHome(homeName) : null;
        if (homeLoc == null) {
            player.sendMessage(ChatColor.RED + "Home '" + homeName + "' doesn't exist.");
            return true;
        }
        World world = homeLoc.getWorld();
        // A stored home whose world is unloaded or gone has no World and cannot be used.
        if (world == null) {
            player.sendMessage(ChatColor.RED + "Invalid world for teleport.");
            return true;
        }
        // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives: block
        // X 35 is chunk 2 and block X -35 is chunk -3.
        int chunkX = homeLoc.getBlockX() >> 4;
        int chunkZ = homeLoc.getBlockZ() >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) {
            world.loadChunk(chunkX, chunkZ);
        }
        // The player is centred on the stored block on X and Z before the safety check and
        // teleport; a stored X of 10.0 or 10.7 becomes 10.5.
        Location safeLoc = new Location(world, homeLoc.getBlockX() + 0.5, homeLoc.getY(), homeLoc.getBlockZ() + 0.5, homeLoc.getYaw(), homeLoc.getPitch());
        // With safe-teleport off the check is skipped and the centred location is used as stored.
        if (teleportSafety && !isSafeLocation(safeLoc)) {
            player.sendMessage(ChatColor.RED + "Cannot teleport to home '" + homeName + "' because the location is unsafe.");
            return true;
        }
        startTeleportCountdown(player, safeLoc, "home '" + homeName + "'");
        return true;
    }

    /**
     * Returns to the spot teleportPlayer recorded before the last teleport, with the same
     * centring, chunk load and safety check as /home. That teleport records a new last location in
     * turn, so two uses of /back move between the same two places.
     */
    private boolean backCommand(Player player) {
        if (!player.hasPermission("essentials999.back")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        Location lastLocation = lastLocations.get(player.getUniqueId());
        if (lastLocation == null) {
            player.sendMessage(ChatColor.RED + "No previous location found.");
            return true;
        }
        World world = lastLocation.getWorld();
        if (world == null) {
            player.sendMessage(ChatColor.RED + "Invalid world for teleport.");
            return true;
        }
        int chunkX = lastLocation.getBlockX() >> 4;
        int chunkZ = lastLocation.getBlockZ() >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) {
            world.loadChunk(chunkX, chunkZ);
        }
        Location safeLoc = new Location(world, lastLocation.getBlockX() + 0.5, lastLocation.getY(), lastLocation.getBlockZ() + 0.5, lastLocation.getYaw(), lastLocation.getPitch());
        if (teleportSafety && !isSafeLocation(safeLoc)) {
            player.sendMessage(ChatColor.RED + "Cannot teleport to last location because the location is unsafe.");
            return true;
        }
        startTeleportCountdown(player, safeLoc, "last location");
        return true;
    }

    // --- Spawn commands ---
    
    private boolean setSpawnCommand(Player player) {
        // Stores the exact position, facing included, in memory and under spawn.<lower-case world
        // name> in config.yml, which saveConfig writes at once; a second /setspawn in the same
        // world replaces the first.
        if (!player.hasPermission("essentials999.setspawn")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        Location loc = player.getLocation();
        String worldName = loc.getWorld().getName().toLowerCase();
        spawnPoints.put(worldName, loc);
        getConfig().set("spawn." + worldName, loc);
        saveConfig();
        
        player.sendMessage(ChatColor.GREEN + "Spawn point set for world '" + worldName + "' successfully!");
        return true;
    }
    
    /**
     * Looks up the spawn of the world the player is in now; a world without one gets an error,
     * with no fallback to another world's spawn.
     */
    private boolean spawnCommand(Player player) {
        if (!player.hasPermission("essentials999.spawn")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        String worldName = player.getWorld().getName().toLowerCase();
        Location spawnLoc = spawnPoints.get(worldName);
        
        if (spawnLoc == null) {
            player.sendMessage(ChatColor.RED + "Spawn point has not been set for this world.");
            return true;
        }
        
        World world = spawnLoc.getWorld();
        if (world == null) {
            player.sendMessage(ChatColor.RED + "Invalid world for teleport.");
            return true;
        }
        
        int chunkX = spawnLoc.getBlockX() >> 4;
        int chunkZ = spawnLoc.getBlockZ() >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) {
            world.loadChunk(chunkX, chunkZ);
        }
        
        Location safeLoc = new Location(world, spawnLoc.getBlockX() + 0.5, spawnLoc.getY(), spawnLoc.getBlockZ() + 0.5, spawnLoc.getYaw(), spawnLoc.getPitch());
        if (teleportSafety && !isSafeLocation(safeLoc)) {
            player.sendMessage(ChatColor.RED + "Cannot teleport to spawn because the location is unsafe.");
            return true;
        }
        
        startTeleportCountdown(player, safeLoc, "spawn");
        return true;
    }

    // --- Warp commands ---

    private boolean setWarpCommand(Player player, String[] args) {
        // Stores the player's current position under the given name through WarpsManager without
        // checking whether the name is already taken.
        if (!player.hasPermission("essentials999.setwarp")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /setwarp <name>");
            return true;
        }
        String warpName = args[0];
        warpsManager.setWarp(warpName, player.getLocation());
        player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' set successfully!");
        return true;
    }

    /**
     * The boolean from deleteWarp picks between the not-found and success messages.
     */
    private boolean deleteWarpCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.delwarp")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /delwarp <name>");
            return true;
        }
        String warpName = args[0];
        if (!warpsManager.deleteWarp(warpName)) {
            player.sendMessage(ChatColor.RED + "Warp '" + warpName + "' doesn't exist.");
            return true;
        }
        player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' deleted successfully!");
        return true;
    }

    /**
     * Checks run in order: permission, name, cooldown, world, chunk, safety. The cooldown is
     * stamped only after all pass, just before the countdown starts, so a countdown later
     * cancelled by moving still counts as a warp.
     */
    private boolean warpCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.warp")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /warp <name>");
            return true;
        }
        String warpName = args[0];
        Location warpLoc = warpsManager.getWarp(warpName);
        if (warpLoc == null) {
            player.sendMessage(ChatColor.RED + "Warp '" + warpName + "' doesn't exist.");
            return true;
        }
        long lastWarpTime = warpCooldowns.getOrDefault(player.getUniqueId(), 0L);
        long now = System.currentTimeMillis();
        long elapsed = now - lastWarpTime;
        // Example: warp-cooldown 10 gives 10000 ms; a warp 3500 ms ago leaves 6500 ms, shown as 6
        // seconds because the division truncates. A player who never warped reads 0, so elapsed is
        // huge and passes.
        long cooldownMillis = warpCooldownSeconds * 1000L;
        if (elapsed < cooldownMillis) {
            long timeLeft = (cooldownMillis - elapsed) / 1000;
            player.sendMessage(ChatColor.RED + "You must wait " + timeLeft + " seconds before warping again.");
            return true;
        }

        World world = warpLoc.getWorld();
        if (world == null) {
            player.sendMessage(ChatColor.RED + "Invalid world for teleport.");
            return true;
        }
        int chunkX = warpLoc.getBlockX() >> 4;
        int chunkZ = warpLoc.getBlockZ() >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) {
            world.loadChunk(chunkX, chunkZ);
        }
        Location safeLoc = new Location(world, warpLoc.getBlockX() + 0.5, warpLoc.getY(), warpLoc.getBlockZ() + 0.5, warpLoc.getYaw(), warpLoc.getPitch());
        if (teleportSafety && !isSafeLocation(safeLoc)) {
            player.sendMessage(ChatColor.RED + "Cannot teleport to warp '" + warpName + "' because the location is unsafe.");
            return true;
        }
        warpCooldowns.put(player.getUniqueId(), now);
        startTeleportCountdown(player, safeLoc, "warp '" + warpName + "'");
        return true;
    }

    /**
     * Shows up to 45 warps per page in a 54-slot menu, with Previous and Next arrows in the bottom
     * row's first and last slots. Example: 100 warps give 3 pages, and page index 2 shows entries
     * 90 to 99, in the order of the set WarpsManager returns.
     */
    private boolean openWarpsGUI(Player player, int page) {
        if (!player.hasPermission("essentials999.warps")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        Set<String> warps = warpsManager.getWarpNames();
        if (warps.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No warps have been set.");
            return true;
        }
        List<String> warpNames = new ArrayList<>(warps);
        int itemsPerPage = 45;
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, warpNames.size());
        int totalPages = (int) Math.ceil((double) warpNames.size() / itemsPerPage);
        // The title begins with the dark aqua Warps prefix that onInventoryClick matches; changing
        // its text or colour breaks click routing.
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_AQUA + "Warps (Page " + (page + 1) + "/" + totalPages + ")");
        long now = System.currentTimeMillis();
        long cooldownMillis = warpCooldownSeconds * 1000L;
        long lastWarpTime = warpCooldowns.getOrDefault(player.getUniqueId(), 0L);
        long elapsed = now - lastWarpTime;
        // Same arithmetic as warpCommand but clamped at 0; one value is computed for the whole
        // menu, and 0 shows the left-click hint instead of a countdown.
        long timeLeft = Math.max(0, (cooldownMillis - elapsed) / 1000);
        for (int i = startIndex; i < endIndex; i++) {
            String warpName = warpNames.get(i);
            Location loc = warpsManager.getWarp(warpName);
            if (loc != null) {
                ItemStack item = new ItemStack(Material.COMPASS);
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.GREEN + warpName);
                List<String> lore = new ArrayList<>();
                if (timeLeft > 0) {
                    lore.add(ChatColor.RED + "Cooldown: " + timeLeft + " seconds");
                } else {
                    lore.add(ChatColor.YELLOW + "Left-click to warp");
                }
                lore.add(ChatColor.RED + "Right-click to delete");
                meta.setLore(lore);
                item.setItemMeta(meta);
                // addItem fills the first empty slot, so at most 45 warps take slots 0 to 44 and
                // never reach the arrow slots.
                inv.addItem(item);
            }
        }
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            prev.setItemMeta(prevMeta);
            inv.setItem(45, prev);
        }
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            next.setItemMeta(nextMeta);
            inv.setItem(53, next);
        }
        // Remembered so an arrow click can open the neighbouring page.
        warpsGuiPage.put(player.getUniqueId(), page);
        player.openInventory(inv);
        return true;
    }

    // --- TPA commands ---

    private boolean tpAskCommand(Player player, String[] args) {
        // Registers a request for the sender to come to the target, overwriting any request the
        // target already had and clearing a recorded denial. getPlayerExact needs the full name,
        // ignoring case.
        if (!player.hasPermission("essentials999.tpask")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /tpask <playername>");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot send a teleport request to yourself.");
            return true;
        }
        tpRequests.put(target.getUniqueId(), player.getUniqueId());
        tpHereRequests.put(target.getUniqueId(), false);
        tpDenied.remove(target.getUniqueId());
        // true here means the requester will move to the target, which the chat prompt words as to
        // you.
        openTeleportRequestGUI(target, player, true);
        player.sendMessage(ChatColor.GREEN + "Teleport request sent to " + target.getName() + ".");
        return true;
    }

    /**
     * Same flow as tpAskCommand but the stored flag is true, so accepting moves the target to the
     * requester.
     */
    private boolean tpHereCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.tpahere")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /tpahere <playername>");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot send a teleport request to yourself.");
            return true;
        }
        tpRequests.put(target.getUniqueId(), player.getUniqueId());
        tpHereRequests.put(target.getUniqueId(), true);
        tpDenied.remove(target.getUniqueId());
        openTeleportRequestGUI(target, player, false);
        player.sendMessage(ChatColor.GREEN + "Teleport request sent to " + target.getName() + ".");
        return true;
    }

    /**
     * Both request entries are removed before any further check, so a request is used up even when
     * the requester has left or the teleport gets cancelled.
     */
    private boolean tpAcceptCommand(Player player) {
        if (!player.hasPermission("essentials999.tpaccept")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        UUID requesterId = tpRequests.remove(player.getUniqueId());
        Boolean isTpHere = tpHereRequests.remove(player.getUniqueId());
        if (requesterId == null) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests.");
            return true;
        }
        // Acceptance is blocked only when the recorded denial names the same requester whose
        // request was just taken; that denial entry is then cleared.
        if (tpDenied.containsKey(player.getUniqueId()) && tpDenied.get(player.getUniqueId()).equals(requesterId)) {
            player.sendMessage(ChatColor.RED + "You have denied this teleport request.");
            tpDenied.remove(player.getUniqueId());
            return true;
        }
        Player requester = Bukkit.getPlayer(requesterId);
        if (requester == null || !requester.isOnline()) {
            player.sendMessage(ChatColor.RED + "The player who requested to teleport is no longer online.");
            return true;
        }
        // A null flag counts as false and moves the requester. These teleports go to the other
        // player's live position with no countdown, no safety check and no lastLocations record.
        if (isTpHere != null && isTpHere) {
            // teleport returns false when a listener cancels it, such as onPlayerTeleport for a
            // jailed player, and then no success messages are sent.
            if (!player.teleport(requester.getLocation(), PlayerTeleportEvent.TeleportCause.COMMAND)) return true;
            player.sendMessage(ChatColor.GREEN + "You have been teleported to " + requester.getName() + "!");
            requester.sendMessage(ChatColor.GREEN + player.getName() + " has accepted your teleport request!");
        } else {
            if (!requester.teleport(player.getLocation(), PlayerTeleportEvent.TeleportCause.COMMAND)) return true;
            requester.sendMessage(ChatColor.GREEN + "You have been teleported to " + player.getName() + "!");
            player.sendMessage(ChatColor.GREEN + "You have accepted the teleport request from " + requester.getName() + "!");
        }
        return true;
    }

    /**
     * Takes the request the same way tpAcceptCommand does and records who was denied; the
     * requester is told only if still online.
     */
    private boolean tpDenyCommand(Player player) {
        if (!player.hasPermission("essentials999.tpdeny")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        UUID requesterId = tpRequests.remove(player.getUniqueId());
        tpHereRequests.remove(player.getUniqueId());
        if (requesterId == null) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests.");
            return true;
        }
        tpDenied.put(player.getUniqueId(), requesterId);
        Player requester = Bukkit.getPlayer(requesterId);
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(ChatColor.RED + player.getName() + " has denied your teleport request.");
        }
        player.sendMessage(ChatColor.GREEN + "Teleport request denied.");
        return true;
    }

    // --- Teleport countdown ---
    private void startTeleportCountdown(Player player, Location location, String destinationName) {
        // A countdown of zero or less teleports immediately and registers no task, so onPlayerMove
        // has nothing to cancel.
        if (teleportCountdownSeconds <= 0) {
            teleportPlayer(player, location, destinationName);
            return;
        }
        player.sendMessage(ChatColor.GREEN + "Teleporting to " + destinationName + " in " + teleportCountdownSeconds + " seconds. Don't move!");
        // The task runs on the main thread after the countdown in ticks, 100 ticks for 5 seconds,
        // teleports and then removes its own map entry.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                teleportPlayer(player, location, destinationName);
                teleportCountdownTasks.remove(player.getUniqueId());
            }
        }.runTaskLater(this, teleportCountdownSeconds * 20L);
        // Keyed by player so onPlayerMove can find and cancel the pending teleport. A countdown
        // still pending from before is cancelled, so only the newest one teleports.
        BukkitTask previous = teleportCountdownTasks.put(player.getUniqueId(), task);
        if (previous != null) previous.cancel();
    }

    /**
     * Records the current position for /back before moving; the record is kept even when a
     * listener cancels the teleport, in which case no message is sent.
     */
    private void teleportPlayer(Player player, Location targetLoc, String destinationName) {
        lastLocations.put(player.getUniqueId(), player.getLocation());
        // A command teleport, so onPlayerTeleport refuses it while the player is jailed.
        if (!player.teleport(targetLoc, PlayerTeleportEvent.TeleportCause.COMMAND)) return;
        player.sendMessage(ChatColor.GREEN + "Teleported to " + destinationName + "!");
    }

    /**
     * Tests the block at the location, the one above and the one below; a null location or world
     * fails. Material.isSolid treats water and fire as non-solid, which is why such blocks are
     * also listed in rtpUnsafeBlocks.
     */
    private boolean isSafeLocation(Location loc) {
        if (loc == null) return false;
        World world = loc.getWorld();
        if (world == null) return false;
        Material feet = loc.getBlock().getType();
        Material head = loc.clone().add(0, 1, 0).getBlock().getType();
        Material below = loc.clone().add(0, -1, 0).getBlock().getType();
        // A location passes when the feet and head blocks are both non-solid and not unsafe, and
        // the block underneath is solid, so the player neither lands in lava nor falls.
        return !feet.isSolid() && !head.isSolid() && !rtpUnsafeBlocks.contains(feet)
                && !rtpUnsafeBlocks.contains(head) && below.isSolid();
    }

    // --- Homes GUI ---
    private boolean openHomesGUI(Player player, int page) {
        // Same page layout as openWarpsGUI, 45 beds per page with arrows in slots 45 and 53,
        // listing only the caller's homes; each name is looked up again and one without a location
        // is skipped.
        if (!player.hasPermission("essentials999.homes")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        PlayerHomes homes = playerHomes.get(player.getUniqueId());
        if (homes == null || homes.getHomeNames().isEmpty()) {
            player.sendMessage(ChatColor.RED + "You don't have any homes.");
            return true;
        }
        List<String> homeNames = new ArrayList<>(homes.getHomeNames());
        int itemsPerPage = 45;
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, homeNames.size());
        int totalPages = (int) Math.ceil((double) homeNames.size() / itemsPerPage);
        // Dark green Your Homes is the prefix onInventoryClick matches for this menu.
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_GREEN + "Your Homes (Page " + (page + 1) + "/" + totalPages + ")");
        for (int i = startIndex; i < endIndex; i++) {
            String homeName = homeNames.get(i);
            Location loc = homes.getHome(homeName);
            if (loc != null) {
                ItemStack item = new ItemStack(Material.RED_BED);
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.GREEN + homeName);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "Left-click to teleport");
                lore.add(ChatColor.RED + "Right-click to delete");
                meta.setLore(lore);
                item.setItemMeta(meta);
                inv.addItem(item);
            }
        }
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            prev.setItemMeta(prevMeta);
            inv.setItem(45, prev);
        }
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            next.setItemMeta(nextMeta);
            inv.setItem(53, next);
        }
        homesGuiPage.put(player.getUniqueId(), page);
        player.openInventory(inv);
        return true;
    }

    // --- Event Handlers ---
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only a change of block X or Z cancels a pending countdown; looking around, jumping or
        // falling in place keeps it, and so does moving within one block, such as from x 10.2 to
        // 10.8.
        if (teleportCountdownTasks.containsKey(event.getPlayer().getUniqueId())) {
            if (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
                    event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
                teleportCountdownTasks.get(event.getPlayer().getUniqueId()).cancel();
                teleportCountdownTasks.remove(event.getPlayer().getUniqueId());
                event.getPlayer().sendMessage(ChatColor.RED + "Teleportation cancelled because you moved.");
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Cancel the pending unjail task when the player quits
        if (jailTasks.containsKey(event.getPlayer().getUniqueId())) {
            // Only the task is dropped; jailedPlayers, jailReleaseTimes and jailCages keep their
            // entries so onPlayerJoin can resume the sentence.
            jailTasks.get(event.getPlayer().getUniqueId()).cancel();
            jailTasks.remove(event.getPlayer().getUniqueId());
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The cage is rebuilt around the block the player joins at. buildJailCage keeps the first
        // recorded type of any block it already replaced, so a rebuild at the same spot does not
        // record bedrock as the original block.
        if (jailedPlayers.containsKey(event.getPlayer().getUniqueId())) {
            // Player is still jailed, keep them in jail
            Player player = event.getPlayer();
            Location jailLoc = player.getLocation().getBlock().getLocation();
            buildJailCage(player.getUniqueId(), jailLoc);
            player.teleport(jailLoc.clone().add(0.5, 0, 0.5));
            player.sendMessage(ChatColor.RED + "You are still jailed!");
            // The release cancelled on quit is scheduled again for what is left of the sentence.
            long ticksLeft = Math.max(0, jailReleaseTimes.getOrDefault(player.getUniqueId(), 0L) - System.currentTimeMillis()) / 50;
            // Example: 30000 ms left gives 600 ticks. A sentence that ran out while offline, or a
            // missing release time, gives 0 and the release runs on the next tick.
            jailTasks.put(player.getUniqueId(), getServer().getScheduler().runTaskLater(this, () -> unjailPlayer(player), ticksLeft));
        }
    }
    
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // While a player is in jailedPlayers only PLUGIN-cause teleports pass. The calls in
        // jailCommand and onPlayerJoin give no cause and so use Bukkit's default PLUGIN cause,
        // while teleportPlayer and the /tpaccept paths use COMMAND and are stopped.
        if (jailedPlayers.containsKey(event.getPlayer().getUniqueId())) {
            // Allow teleports from plugins (for jailing) but not from players or this plug-in's
            // commands
            if (event.getCause() != PlayerTeleportEvent.TeleportCause.PLUGIN) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.RED + "You cannot teleport while jailed.");
            }
        }
    }

    /**
     * Routes clicks by the coloured title of the open menu: homes list, home delete confirm, warp
     * delete confirm and warps list; other titles fall through to onInventoryClickAdditional. Each
     * matched menu cancels the click first so nothing can be taken out.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        if (title.startsWith(ChatColor.DARK_GREEN + "Your Homes")) {
            event.setCancelled(true);
            // Empty slots do nothing; the two arrows are told apart by the words Next and Previous
            // in their display names.
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            if (event.getCurrentItem().getType() == Material.ARROW) {
                int currentPage = homesGuiPage.getOrDefault(player.getUniqueId(), 0);
                if (event.getCurrentItem().getItemMeta().getDisplayName().contains("Next")) {
                    openHomesGUI(player, currentPage + 1);
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().contains("Previous")) {
                    openHomesGUI(player, currentPage - 1);
                }
                return;
            }
            // A left click goes straight to teleportPlayer with the stored home location, so it
            // skips the countdown, centring, chunk load and safety check that /home applies.
            if (event.getClick().isLeftClick()) {
                // The home name is read back from the item's display name with colour codes
                // stripped, giving the name that was passed to setDisplayName.
                String homeName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
                PlayerHomes homes = playerHomes.get(player.getUniqueId());
                if (homes == null) return;
                Location loc = homes.getHome(homeName);
                if (loc == null) {
                    player.sendMessage(ChatColor.RED + "Home '" + homeName + "' no longer exists.");
                    player.closeInventory();
                    return;
                }
                player.closeInventory();
                teleportPlayer(player, loc, "home '" + homeName + "'");
            } else if (event.getClick().isRightClick()) {
                String homeName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
                player.closeInventory();
                openDeleteConfirmGUI(player, homeName);
            }
        } else if (title.startsWith(ChatColor.RED + "Delete home")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            // The name comes from pendingDeleteHome rather than the title, and a missing entry
            // just closes the menu.
            String homeName = pendingDeleteHome.get(player.getUniqueId());
            if (homeName == null) {
                player.closeInventory();
                return;
            }
            Material clicked = event.getCurrentItem().getType();
            // Slot 5 holds the green Yes pane and slot 3 the red No pane; a click on a black
            // filler pane matches neither and leaves the menu open.
            if (clicked == Material.GREEN_STAINED_GLASS_PANE) {
                PlayerHomes homes = playerHomes.get(player.getUniqueId());
                if (homes != null && homes.deleteHome(homeName)) {
                    player.sendMessage(ChatColor.GREEN + "Home '" + homeName + "' deleted successfully!");
                    saveHomesAsync();
                } else {
                    player.sendMessage(ChatColor.RED + "Home '" + homeName + "' no longer exists.");
                }
                pendingDeleteHome.remove(player.getUniqueId());
                player.closeInventory();
            } else if (clicked == Material.RED_STAINED_GLASS_PANE) {
                player.sendMessage(ChatColor.YELLOW + "Home deletion cancelled.");
                pendingDeleteHome.remove(player.getUniqueId());
                player.closeInventory();
            }
        } else if (title.startsWith(ChatColor.RED + "Delete warp")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            String warpName = pendingDeleteWarp.get(player.getUniqueId());
            if (warpName == null) {
                player.closeInventory();
                return;
            }
            Material clicked = event.getCurrentItem().getType();
            if (clicked == Material.GREEN_STAINED_GLASS_PANE) {
                // Permission is checked again at confirm time, as well as before the confirm menu
                // was opened.
                if (!player.hasPermission("essentials999.delwarp")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                } else if (warpsManager.deleteWarp(warpName)) {
                    player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' deleted successfully!");
                } else {
                    player.sendMessage(ChatColor.RED + "Warp '" + warpName + "' no longer exists.");
                }
                pendingDeleteWarp.remove(player.getUniqueId());
                player.closeInventory();
            } else if (clicked == Material.RED_STAINED_GLASS_PANE) {
                player.sendMessage(ChatColor.YELLOW + "Warp deletion cancelled.");
                pendingDeleteWarp.remove(player.getUniqueId());
                player.closeInventory();
            }
        } else if (title.startsWith(ChatColor.DARK_AQUA + "Warps")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            if (event.getCurrentItem().getType() == Material.ARROW) {
                int currentPage = warpsGuiPage.getOrDefault(player.getUniqueId(), 0);
                if (event.getCurrentItem().getItemMeta().getDisplayName().contains("Next")) {
                    openWarpsGUI(player, currentPage + 1);
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().contains("Previous")) {
                    openWarpsGUI(player, currentPage - 1);
                }
                return;
            }
            // A left click reruns warpCommand with the stripped name, so permission, cooldown,
            // safety check and countdown all apply as if it were typed.
            if (event.getClick().isLeftClick()) {
                String warpName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
                player.closeInventory();
                warpCommand(player, new String[]{warpName});
            } else if (event.getClick().isRightClick()) {
                // A player without delwarp permission never reaches the confirm menu; the click is
                // still cancelled above.
                if (!player.hasPermission("essentials999.delwarp")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return;
                }
                String warpName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
                player.closeInventory();
                openDeleteWarpConfirmGUI(player, warpName);
            }
        }
    }

    /**
     * Builds a nine-slot yes or no menu with red No in slot 3, green Yes in slot 5 and black panes
     * elsewhere. The title starts with red Delete home for routing, and the name goes into
     * pendingDeleteHome for the click handler.
     */
    private void openDeleteConfirmGUI(Player player, String homeName) {
        Inventory inv = Bukkit.createInventory(null, 9, ChatColor.RED + "Delete home '" + homeName + "'?");
        ItemStack yes = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta yesMeta = yes.getItemMeta();
        yesMeta.setDisplayName(ChatColor.GREEN + "Yes");
        yes.setItemMeta(yesMeta);
        ItemStack no = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta noMeta = no.getItemMeta();
        noMeta.setDisplayName(ChatColor.RED + "No");
        no.setItemMeta(noMeta);
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        for (int i = 0; i < 9; i++) {
            if (i != 3 && i != 5) inv.setItem(i, filler);
        }
        inv.setItem(3, no);
        inv.setItem(5, yes);
        pendingDeleteHome.put(player.getUniqueId(), homeName);
        player.openInventory(inv);
    }

    /**
     * Same layout as the home confirm menu, routed by the red Delete warp prefix and backed by
     * pendingDeleteWarp.
     */
    private void openDeleteWarpConfirmGUI(Player player, String warpName) {
        Inventory inv = Bukkit.createInventory(null, 9, ChatColor.RED + "Delete warp '" + warpName + "'?");
        ItemStack yes = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta yesMeta = yes.getItemMeta();
        yesMeta.setDisplayName(ChatColor.GREEN + "Yes");
        yes.setItemMeta(yesMeta);
        ItemStack no = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta noMeta = no.getItemMeta();
        noMeta.setDisplayName(ChatColor.RED + "No");
        no.setItemMeta(noMeta);
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        for (int i = 0; i < 9; i++) {
            if (i != 3 && i != 5) inv.setItem(i, filler);
        }
        inv.setItem(3, no);
        inv.setItem(5, yes);
        pendingDeleteWarp.put(player.getUniqueId(), warpName);
        player.openInventory(inv);
    }

    /**
     * Four display-only items in a 27-slot menu, at slots 10, 12, 14 and 16 of the middle row;
     * onInventoryClickAdditional cancels every click on it.
     */
    private boolean openHelpGUI(Player player) {
        if (!player.hasPermission("essentials999.help")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.BLUE + "Essentials999 Help");

        ItemStack homesCat = new ItemStack(Material.RED_BED);
        ItemMeta homesMeta = homesCat.getItemMeta();
        homesMeta.setDisplayName(ChatColor.GREEN + "Homes Commands");
        homesMeta.setLore(Arrays.asList(
            ChatColor.YELLOW + "/sethome <name> - Set a home",
            ChatColor.YELLOW + "/home <name> - Teleport home",
            ChatColor.YELLOW + "/delhome <name> - Delete home",
            ChatColor.YELLOW + "/homes - List homes (GUI)"
        ));
        homesCat.setItemMeta(homesMeta);
        inv.setItem(10, homesCat);

        ItemStack warpsCat = new ItemStack(Material.COMPASS);
        ItemMeta warpsMeta = warpsCat.getItemMeta();
        warpsMeta.setDisplayName(ChatColor.GREEN + "Warps Commands");
        warpsMeta.setLore(Arrays.asList(
            ChatColor.YELLOW + "/warp <name> - Warp to location",
            ChatColor.YELLOW + "/warps - List warps (GUI)"
        ));
        warpsCat.setItemMeta(warpsMeta);
        inv.setItem(12, warpsCat);

        ItemStack tpCat = new ItemStack(Material.ENDER_PEARL);
        ItemMeta tpMeta = tpCat.getItemMeta();
        tpMeta.setDisplayName(ChatColor.GREEN + "Teleport Commands");
        tpMeta.setLore(Arrays.asList(
            ChatColor.YELLOW + "/tpask <player> - Request teleport",
            ChatColor.YELLOW + "/tpahere <player> - Request player teleport",
            ChatColor.YELLOW + "/tpaccept - Accept teleport",
            ChatColor.YELLOW + "/tpdeny - Deny teleport",
            ChatColor.YELLOW + "/back - Return to last location",
            ChatColor.YELLOW + "/spawn - Teleport to spawn",
            ChatColor.YELLOW + "/setspawn - Set spawn"
        ));
        tpCat.setItemMeta(tpMeta);
        inv.setItem(14, tpCat);

        ItemStack adminCat = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta adminMeta = adminCat.getItemMeta();
        adminMeta.setDisplayName(ChatColor.GREEN + "Admin Commands");
        adminMeta.setLore(Arrays.asList(
            ChatColor.YELLOW + "/setwarp <name> - Set warp",
            ChatColor.YELLOW + "/delwarp <name> - Delete warp",
            ChatColor.YELLOW + "/tpgui toggle - Toggle teleport request GUI"
        ));
        adminCat.setItemMeta(adminMeta);
        inv.setItem(16, adminCat);

        player.openInventory(inv);
        return true;
    }

    /**
     * Flips membership in tpGuiEnabledPlayers; only the word toggle, in any case, is accepted as
     * the argument.
     */
    private boolean toggleTpGui(Player player, String[] args) {
        if (!player.hasPermission("essentials999.tpgui")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 1 || !args[0].equalsIgnoreCase("toggle")) {
            player.sendMessage(ChatColor.YELLOW + "Usage: /tpgui toggle");
            return true;
        }
        UUID uuid = player.getUniqueId();
        if (tpGuiEnabledPlayers.contains(uuid)) {
            tpGuiEnabledPlayers.remove(uuid);
            player.sendMessage(ChatColor.YELLOW + "Teleport request GUI disabled.");
        } else {
            tpGuiEnabledPlayers.add(uuid);
            player.sendMessage(ChatColor.GREEN + "Teleport request GUI enabled.");
        }
        return true;
    }

    private boolean isTpGuiEnabled(Player player) {
        return tpGuiEnabledPlayers.contains(player.getUniqueId());
    }

    /**
     * Targets who have not switched the menu on get a chat line whose wording follows
     * requesterToTarget. Others get a nine-slot menu with red Deny in slot 3 and green Accept in
     * slot 5, answered through onInventoryClickAdditional.
     */
    private void openTeleportRequestGUI(Player target, Player requester, boolean requesterToTarget) {
        if (!isTpGuiEnabled(target)) {
            target.sendMessage(ChatColor.YELLOW + requester.getName() + " has requested to teleport " +
                (requesterToTarget ? "to you" : "you to them") + ". Use /tpaccept or /tpdeny.");
            return;
        }
        // The gold Teleport Request title is matched exactly by onInventoryClickAdditional.
        Inventory inv = Bukkit.createInventory(null, 9, ChatColor.GOLD + "Teleport Request");

        ItemStack accept = new ItemStack(Material.GREEN_WOOL);
        ItemMeta acceptMeta = accept.getItemMeta();
        acceptMeta.setDisplayName(ChatColor.GREEN + "Accept");
        accept.setItemMeta(acceptMeta);

        ItemStack deny = new ItemStack(Material.RED_WOOL);
        ItemMeta denyMeta = deny.getItemMeta();
        denyMeta.setDisplayName(ChatColor.RED + "Deny");
        deny.setItemMeta(denyMeta);

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);

        for (int i = 0; i < 9; i++) {
            if (i != 3 && i != 5) inv.setItem(i, filler);
        }
        inv.setItem(3, deny);
        inv.setItem(5, accept);

        target.openInventory(inv);

        // After 600 ticks, 30 seconds, the request is dropped only if this same menu is still the
        // target's top inventory; once the menu is answered or closed the task does nothing. It
        // removes the tpRequests entry alone.
        BukkitTask task = getServer().getScheduler().runTaskLater(this, () -> {
            if (target.getOpenInventory().getTopInventory().equals(inv)) {
                target.closeInventory();
                target.sendMessage(ChatColor.RED + "Teleport request expired.");
                tpRequests.remove(target.getUniqueId());
            }
        }, 600L);

        // Stored per target, so a newer request's task takes the older one's place in the map; the
        // older task still runs its own check.
        teleportRequestExpireTasks.put(target.getUniqueId(), task);
    }

    /**
     * With an argument it starts a search for another player at once, which needs rtp.others and
     * skips both the menu and the cooldown; getPlayer also matches a name prefix. Without one it
     * opens the RTP menu.
     */
    private boolean rtpCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.rtp")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length > 0) {
            // Admin RTP: /rtp <player>
            if (!player.hasPermission("essentials999.rtp.others")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to RTP other players.");
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
            performRTPForPlayer(target);
            player.sendMessage(ChatColor.GREEN + "RTPing " + target.getName() + "...");
            return true;
        }
        openRtpGui(player);
        return true;
    }

    /**
     * Reads the settings of the world the target stands in, falling back to the globals, and
     * searches that same world; no cooldown is read or stamped on this path.
     */
    private void performRTPForPlayer(Player player) {
        String worldName = player.getWorld().getName();
        Map<String, Object> config = rtpWorldConfigs.get(worldName);

        // The casts rely on loadRTPConfig having stored a Boolean under enabled and Integers and
        // Strings under the other keys.
        boolean enabled = config != null ? (Boolean) config.getOrDefault("enabled", globalRtpEnabled) : globalRtpEnabled;
        if (!enabled) {
            player.sendMessage(ChatColor.RED + "RTP is disabled in this world.");
            return;
        }

        int range = config != null ? (Integer) config.getOrDefault("range", globalRtpRange) : globalRtpRange;
        int maxAttempts = config != null ? (Integer) config.getOrDefault("max-attempts", globalRtpMaxAttempts) : globalRtpMaxAttempts;
        String biome = config != null ? (String) config.getOrDefault("biome", globalRtpBiome) : globalRtpBiome;
        boolean checkWorldBorder = config != null ? (Boolean) config.getOrDefault("check-world-border", globalRtpCheckWorldBorder) : globalRtpCheckWorldBorder;

        performRTP(player, player.getWorld(), range, maxAttempts, biome, checkWorldBorder);
    }

    /**
     * Shows up to three dimension buttons and a cooldown clock in slot 8. Overworld appears only
     * in a normal world; Nether and End appear when the current world's settings allow them, the
     * player is not already there and a world of that kind is loaded.
     */
    private void openRtpGui(Player player) {
        if (!player.hasPermission("essentials999.rtp")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        String worldName = player.getWorld().getName();
        Map<String, Object> config = rtpWorldConfigs.get(worldName);

        boolean enabled = config != null ? (Boolean) config.getOrDefault("enabled", globalRtpEnabled) : globalRtpEnabled;
        if (!enabled) {
            player.sendMessage(ChatColor.RED + "RTP is disabled in this world.");
            return;
        }

        // Every key is present in a per-world map, so the fallback matters only when the current
        // world has no map at all.
        int cooldownSeconds = config != null ? (Integer) config.getOrDefault("cooldown-seconds", globalRtpCooldownSeconds) : globalRtpCooldownSeconds;
        boolean allowNether = config != null ? (Boolean) config.getOrDefault("allow-nether", globalRtpAllowNether) : globalRtpAllowNether;
        boolean allowEnd = config != null ? (Boolean) config.getOrDefault("allow-end", globalRtpAllowEnd) : globalRtpAllowEnd;

        Inventory inv = Bukkit.createInventory(null, 9, ChatColor.DARK_PURPLE + "Random Teleport");

        if (player.getWorld().getEnvironment() == World.Environment.NORMAL) {
            ItemStack overworldBtn = new ItemStack(Material.GRASS_BLOCK);
            ItemMeta meta = overworldBtn.getItemMeta();
            meta.setDisplayName(ChatColor.GREEN + "RTP in Overworld");
            meta.setLore(Collections.singletonList(ChatColor.YELLOW + "Click to teleport randomly in Overworld"));
            overworldBtn.setItemMeta(meta);
            inv.setItem(2, overworldBtn);
        }
        if (allowNether && player.getWorld().getEnvironment() != World.Environment.NETHER &&
                getServer().getWorlds().stream().anyMatch(w -> w.getEnvironment() == World.Environment.NETHER)) {
            ItemStack netherBtn = new ItemStack(Material.NETHERRACK);
            ItemMeta meta = netherBtn.getItemMeta();
            meta.setDisplayName(ChatColor.RED + "RTP in Nether");
            meta.setLore(Collections.singletonList(ChatColor.YELLOW + "Click to teleport randomly in Nether"));
            netherBtn.setItemMeta(meta);
            inv.setItem(4, netherBtn);
        }
        if (allowEnd && player.getWorld().getEnvironment() != World.Environment.THE_END &&
                getServer().getWorlds().stream().anyMatch(w -> w.getEnvironment() == World.Environment.THE_END)) {
            ItemStack endBtn = new ItemStack(Material.END_STONE);
            ItemMeta meta = endBtn.getItemMeta();
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + "RTP in End");
            meta.setLore(Collections.singletonList(ChatColor.YELLOW + "Click to teleport randomly in End"));
            endBtn.setItemMeta(meta);
            inv.setItem(6, endBtn);
        }

        long now = System.currentTimeMillis();
        long lastRtp = rtpCooldowns.getOrDefault(player.getUniqueId(), 0L);
        long cooldownMillis = cooldownSeconds * 1000L;
        long elapsed = now - lastRtp;
        // Example: a 60-second cooldown and an RTP 45000 ms ago leave 15000 ms, shown as 15
        // seconds left; 0 or less reads Ready.
        long timeLeft = Math.max(0, (cooldownMillis - elapsed) / 1000);
        ItemStack cooldownItem = new ItemStack(Material.CLOCK);
        ItemMeta cooldownMeta = cooldownItem.getItemMeta();
        cooldownMeta.setDisplayName(ChatColor.GOLD + "Cooldown");
        cooldownMeta.setLore(Collections.singletonList(ChatColor.YELLOW + (timeLeft > 0 ? timeLeft + " seconds left" : "Ready")));
        cooldownItem.setItemMeta(cooldownMeta);
        inv.setItem(8, cooldownItem);

        player.openInventory(inv);
    }

    /**
     * Second listener for the same event, matching exact titles for the request, help and RTP
     * menus and the dark purple Kits prefix. Both listeners see every click, and their titles do
     * not overlap, so at most one of them acts.
     */
    @EventHandler
    public void onInventoryClickAdditional(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        if (title.equals(ChatColor.GOLD + "Teleport Request")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            Material clicked = event.getCurrentItem().getType();
            // A click after the request was already answered or expired finds no entry and only
            // closes the menu.
            UUID requesterId = tpRequests.get(player.getUniqueId());
            if (requesterId == null) {
                player.closeInventory();
                return;
            }
            // The wool buttons answer as /tpaccept and /tpdeny do, so a /tpahere request moves the
            // target and both request entries are used up.
            if (clicked == Material.GREEN_WOOL) {
                player.closeInventory();
                tpAcceptCommand(player);
            } else if (clicked == Material.RED_WOOL) {
                player.closeInventory();
                tpDenyCommand(player);
            }
        } else if (title.equals(ChatColor.BLUE + "Essentials999 Help")) {
            // The help menu only shows its items; clicks take nothing out of it.
            event.setCancelled(true);
        } else if (title.equals(ChatColor.DARK_PURPLE + "Random Teleport")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            Material clicked = event.getCurrentItem().getType();

            String worldName = player.getWorld().getName();
            Map<String, Object> config = rtpWorldConfigs.get(worldName);

            // All settings come from the world the player is in when clicking, even when the
            // button sends them to another dimension.
            int range = config != null ? (Integer) config.getOrDefault("range", globalRtpRange) : globalRtpRange;
            int maxAttempts = config != null ? (Integer) config.getOrDefault("max-attempts", globalRtpMaxAttempts) : globalRtpMaxAttempts;
            int cooldownSeconds = config != null ? (Integer) config.getOrDefault("cooldown-seconds", globalRtpCooldownSeconds) : globalRtpCooldownSeconds;
            String biome = config != null ? (String) config.getOrDefault("biome", globalRtpBiome) : globalRtpBiome;
            boolean checkWorldBorder = config != null ? (Boolean) config.getOrDefault("check-world-border", globalRtpCheckWorldBorder) : globalRtpCheckWorldBorder;

            long now = System.currentTimeMillis();
            long lastRtp = rtpCooldowns.getOrDefault(player.getUniqueId(), 0L);
            long cooldownMillis = cooldownSeconds * 1000L;
            long elapsed = now - lastRtp;
            if (elapsed < cooldownMillis) {
                long timeLeft = (cooldownMillis - elapsed) / 1000;
                player.sendMessage(ChatColor.RED + "You must wait " + timeLeft + " seconds before using RTP again.");
                player.closeInventory();
                return;
            }

            World targetWorld = null;
            if (clicked == Material.GRASS_BLOCK) {
                // The first loaded world of the chosen environment is the destination; with
                // several of one kind, the server's world order decides.
                targetWorld = getServer().getWorlds().stream().filter(w -> w.getEnvironment() == World.Environment.NORMAL).findFirst().orElse(null);
            } else if (clicked == Material.NETHERRACK) {
                targetWorld = getServer().getWorlds().stream().filter(w -> w.getEnvironment() == World.Environment.NETHER).findFirst().orElse(null);
            } else if (clicked == Material.END_STONE) {
                targetWorld = getServer().getWorlds().stream().filter(w -> w.getEnvironment() == World.Environment.THE_END).findFirst().orElse(null);
            }
            if (targetWorld == null) {
                player.sendMessage(ChatColor.RED + "This dimension is not available for RTP.");
                player.closeInventory();
                return;
            }
            player.closeInventory();
            // The cooldown is stamped before the search, so a search that finds no
            // location still uses up the cooldown.
            rtpCooldowns.put(player.getUniqueId(), now);
            performRTP(player, targetWorld, range, maxAttempts, biome, checkWorldBorder);
        } else if (title.startsWith(ChatColor.DARK_PURPLE + "Kits")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            if (event.getCurrentItem().getType() == Material.ARROW) {
                int currentPage = kitsGuiPage.getOrDefault(player.getUniqueId(), 0);
                if (event.getCurrentItem().getItemMeta().getDisplayName().contains("Next")) {
                    openKitsGUI(player, currentPage + 1);
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().contains("Previous")) {
                    openKitsGUI(player, currentPage - 1);
                }
                return;
            }
            // A left click reruns kitCommand with the stripped name, so the use permission and the
            // kit's cooldown apply as if typed.
            if (event.getClick().isLeftClick()) {
                String kitName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
                player.closeInventory();
                kitCommand(player, new String[]{kitName});
            }
        }
    }

    /**
     * Runs the search on the main thread on the next tick. Each attempt picks x and z in the
     * square from -range to range, skips points outside the border when asked, and tests the
     * surface; the first passing candidate goes to the countdown. An unknown biome name ends the
     * search before any attempt, and maxAttempts failures end it with a message.
     */
    private void performRTP(Player player, World world, int range, int maxAttempts, String biome, boolean checkWorldBorder) {
        new BukkitRunnable() {
            @Override
            public void run() {
                Location loc = null;
                Biome targetBiome = null;
                if (biome != null && !biome.isEmpty()) {
                    try {
                        targetBiome = Biome.valueOf(biome.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(ChatColor.RED + "Invalid biome specified in the config: " + biome);
                        return;
                    }
                }
                for (int i = 0; i < maxAttempts; i++) {
                    // nextInt's upper bound is exclusive, hence range + 1: range 1000 gives values
                    // from -1000 to 1000. The square is centred on 0,0, not on the player.
                    int x = ThreadLocalRandom.current().nextInt(-range, range + 1);
                    int z = ThreadLocalRandom.current().nextInt(-range, range + 1);
                    if (checkWorldBorder) {
                        WorldBorder border = world.getWorldBorder();
                        // Half the border's side length: a 2000-block border centred on 0,0
                        // accepts x and z from -1000 to 1000 inclusive.
                        double size = border.getSize() / 2;
                        Location center = border.getCenter();
                        if (x > center.getX() + size || x < center.getX() - size ||
                                z > center.getZ() + size || z < center.getZ() - size) continue;
                    }
                    // The candidate stands on the column's highest block, which must be solid
                    // ground and not an unsafe block. isSafeLocation then requires the feet and
                    // head blocks above it to be non-solid.
                    int y = world.getHighestBlockYAt(x, z) + 1;
                    // y is one above the column's highest block, so ground is that highest block
                    // itself.
                    Material ground = world.getBlockAt(x, y - 1, z).getType();
                    // The biome is sampled where the player would stand, so a column counts only
                    // when its surface biome matches.
                    if (targetBiome != null && world.getBiome(x, y, z) != targetBiome) continue;
                    // Centred on the block so the player lands in the middle of it.
                    Location candidate = new Location(world, x + 0.5, y, z + 0.5);
                    if (rtpSolidBlocks.contains(ground) && !rtpUnsafeBlocks.contains(ground) && isSafeLocation(candidate)) {
                        loc = candidate;
                        break;
                    }
                }
                if (loc == null) {
                    player.sendMessage(ChatColor.RED + "Failed to find a safe location for RTP. Try again later.");
                    return;
                }
                // The search already runs on the main thread, so the countdown starts from here.
                startTeleportCountdown(player, loc, "Random Teleport");
            }
        }.runTask(this);
    }

    // --- Seen, whois, heal, feed, jail and kit commands ---

    private boolean seenCommand(Player player, String[] args) {
        // Works for offline names through getOfflinePlayer; a last-played value of 0 means the
        // server holds no record of that player. The date prints through Date.toString in the
        // server's time zone.
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /seen <player>");
            return true;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target.isOnline()) {
            player.sendMessage(ChatColor.GREEN + target.getName() + " is currently online.");
        } else {
            long lastSeenTime = target.getLastPlayed();
            if (lastSeenTime == 0) {
                player.sendMessage(ChatColor.RED + "Player " + args[0] + " has never been seen on this server.");
            } else {
                player.sendMessage(ChatColor.YELLOW + target.getName() + " was last seen on " + new Date(lastSeenTime));
            }
        }
        return true;
    }

    /**
     * Needs the target online. Health is shown against the MAX_HEALTH attribute with two decimals,
     * such as 20.00/20.00, and kills and deaths come from the player's statistics.
     */
    private boolean whoisCommand(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /whois <player>");
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        player.sendMessage(ChatColor.GOLD + "--- Whois: " + target.getName() + " ---");
        player.sendMessage(ChatColor.YELLOW + "UUID: " + target.getUniqueId());
        player.sendMessage(ChatColor.YELLOW + "Health: " + String.format("%.2f/%.2f", target.getHealth(), target.getAttribute(Attribute.MAX_HEALTH).getValue()));
        player.sendMessage(ChatColor.YELLOW + "Food: " + target.getFoodLevel() + "/20");
        player.sendMessage(ChatColor.YELLOW + "Gamemode: " + target.getGameMode());
        player.sendMessage(ChatColor.YELLOW + "Kills: " + target.getStatistic(Statistic.PLAYER_KILLS));
        player.sendMessage(ChatColor.YELLOW + "Deaths: " + target.getStatistic(Statistic.DEATHS));
        return true;
    }

    /**
     * Without an argument it heals the sender. Health goes to the current max-health value and
     * food to 20, fire is put out and each active potion effect is removed.
     */
    private boolean healCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.heal")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        Player targetPlayer = player;
        if (args.length > 0) {
            targetPlayer = Bukkit.getPlayer(args[0]);
            if (targetPlayer == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
        }
        
        // A final copy is needed because the lambda below captures it while targetPlayer has been
        // reassigned.
        final Player finalTarget = targetPlayer;
        finalTarget.setHealth(finalTarget.getAttribute(Attribute.MAX_HEALTH).getValue());
        finalTarget.setFoodLevel(20);
        finalTarget.setFireTicks(0);
        finalTarget.getActivePotionEffects().forEach(effect -> finalTarget.removePotionEffect(effect.getType()));
        
        if (finalTarget.equals(player)) {
            player.sendMessage(ChatColor.GREEN + "You have been healed.");
        } else {
            player.sendMessage(ChatColor.GREEN + finalTarget.getName() + " has been healed.");
            finalTarget.sendMessage(ChatColor.GREEN + "You have been healed by " + player.getName() + ".");
        }
        return true;
    }

    /**
     * Sets food to the full 20 and saturation to 10 for the sender or for a named online player.
     */
    private boolean feedCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.feed")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        Player target = player;
        if (args.length > 0) {
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
        }
        target.setFoodLevel(20);
        target.setSaturation(10.0F);
        if (target.equals(player)) {
            player.sendMessage(ChatColor.GREEN + "You have been fed.");
        } else {
            player.sendMessage(ChatColor.GREEN + target.getName() + " has been fed.");
            target.sendMessage(ChatColor.GREEN + "You have been fed by " + player.getName() + ".");
        }
        return true;
    }

    /**
     * Validates, records the original position and release time, builds the cage, moves the target
     * into it, then schedules the release. The release time is stored so onPlayerJoin can
     * reschedule after a rejoin.
     */
    private boolean jailCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.jail")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /jail <player> <time>");
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        if (jailedPlayers.containsKey(target.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "That player is already jailed.");
            return true;
        }
        
        int time;
        try {
            // time is in whole seconds. Example: 60 gives a release time 60000 ms ahead and a task
            // delay of 1200 ticks.
            time = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid time specified.");
            return true;
        }

        // The cage is built around the block the target stands in, while jailedPlayers keeps the
        // exact position that unjailPlayer returns them to.
        Location jailLoc = target.getLocation().getBlock().getLocation();
        jailedPlayers.put(target.getUniqueId(), target.getLocation());
        jailReleaseTimes.put(target.getUniqueId(), System.currentTimeMillis() + time * 1000L);

        buildJailCage(target.getUniqueId(), jailLoc);
        // Adding 0.5 on X and Z puts the player in the middle of the two-block gap the cage leaves
        // open.
        target.teleport(jailLoc.clone().add(0.5, 0, 0.5));
        target.sendMessage(ChatColor.RED + "You have been jailed for " + time + " seconds!");
        player.sendMessage(ChatColor.GREEN + target.getName() + " has been jailed for " + time + " seconds.");

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                unjailPlayer(target);
            }
        }.runTaskLater(this, time * 20L);

        jailTasks.put(target.getUniqueId(), task);
        return true;
    }

    /**
     * Builds a bedrock cage around jailLoc for jailCommand and a rejoin, recording each block it
     * replaces; a block the cage already replaced keeps its first recorded type.
     */
    private void buildJailCage(UUID playerId, Location jailLoc) {
        Map<Location, Material> cage = jailCages.computeIfAbsent(playerId, k -> new HashMap<>());
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // x and z from -1 to 1 and y from -1 to 2 cover 36 blocks; skipping the two centre
                // blocks at y 0 and 1 leaves 34, forming a floor, walls and a ceiling.
                for (int y = -1; y <= 2; y++) {
                    if (x == 0 && z == 0 && y >= 0 && y <= 1) continue; // where they'll stand
                    Block block = jailLoc.clone().add(x, y, z).getBlock();
                    // block.getLocation gives whole-block coordinates, so keys from a rebuild at
                    // the same spot match the first build's keys and putIfAbsent keeps the first
                    // recorded type.
                    cage.putIfAbsent(block.getLocation(), block.getType());
                    block.setType(Material.BEDROCK);
                }
            }
        }
    }

    /**
     * Returns early when the player is not in jailedPlayers, so a second call does nothing.
     * Otherwise it clears the jail maps, sets every replaced block back to its recorded type and
     * moves the player to where jailCommand found them.
     */
    private void unjailPlayer(Player player) {
        if (!jailedPlayers.containsKey(player.getUniqueId())) return;
        Location originalLoc = jailedPlayers.remove(player.getUniqueId());
        jailTasks.remove(player.getUniqueId());
        jailReleaseTimes.remove(player.getUniqueId());

        // Put back the blocks the cage replaced, wherever the player stands now
        jailCages.remove(player.getUniqueId()).forEach((loc, type) -> loc.getBlock().setType(type));
        // By now the jailedPlayers entry is gone, so onPlayerTeleport no longer applies to this
        // teleport.
        player.teleport(originalLoc);
        player.sendMessage(ChatColor.GREEN + "You have been unjailed.");
    }

    /**
     * Two forms: create <name> asks KitManager to build a kit from the player and refuses a name
     * that already exists; any other first argument names a kit to receive.
     */
    private boolean kitCommand(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /kit <name> or /kit create <name>");
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            if (!player.hasPermission("essentials999.kit.create")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to create kits.");
                return true;
            }
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /kit create <name>");
                return true;
            }
            String kitName = args[1];
            if (kitManager.getKit(kitName) != null) {
                player.sendMessage(ChatColor.RED + "Kit '" + kitName + "' already exists.");
                return true;
            }
            kitManager.createKit(kitName, player);
            player.sendMessage(ChatColor.GREEN + "Kit '" + kitName + "' created successfully from your inventory!");
        } else {
            if (!player.hasPermission("essentials999.kit.use")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use kits.");
                return true;
            }
            String kitName = args[0];
            Kit kit = kitManager.getKit(kitName);
            if (kit == null) {
                player.sendMessage(ChatColor.RED + "Kit '" + kitName + "' not found.");
                return true;
            }

            // Check cooldown
            long now = System.currentTimeMillis();
            // Cooldowns are stored per player under the lower-cased kit name. Example: a
            // 300-second kit used 120000 ms ago leaves 180 seconds.
            long cooldownMillis = kit.getCooldown() * 1000L;
            Map<String, Long> playerKitCooldowns = kitCooldowns.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
            long lastUsed = playerKitCooldowns.getOrDefault(kitName.toLowerCase(), 0L);
            long elapsed = now - lastUsed;

            if (elapsed < cooldownMillis) {
                long timeLeft = (cooldownMillis - elapsed) / 1000;
                player.sendMessage(ChatColor.RED + "You must wait " + timeLeft + " seconds before using kit '" + kitName + "' again.");
                return true;
            }

            // Give kit
            for (ItemStack item : kit.getItems()) {
                // Each stack is cloned before it is given, so the kit's stored stacks are not the
                // ones placed in the inventory.
                player.getInventory().addItem(item.clone());
            }
            // The use time is stamped only after the items have been handed out.
            playerKitCooldowns.put(kitName.toLowerCase(), now);
            player.sendMessage(ChatColor.GREEN + "You received kit '" + kitName + "'!");
        }
        return true;
    }

    /**
     * Checks permission and opens the first page; the arguments are not used.
     */
    private boolean kitsCommand(Player player, String[] args) {
        if (!player.hasPermission("essentials999.kits")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        openKitsGUI(player, 0);
        return true;
    }

    /**
     * Same 45-per-page layout as the homes and warps menus, one chest per kit with its cooldown in
     * the lore, in the key order of the map KitManager returns.
     */
    private void openKitsGUI(Player player, int page) {
        if (!player.hasPermission("essentials999.kits")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        Map<String, Kit> kits = kitManager.getKits();
        if (kits.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No kits have been set.");
            return;
        }
        List<String> kitNames = new ArrayList<>(kits.keySet());
        int itemsPerPage = 45;
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, kitNames.size());
        int totalPages = (int) Math.ceil((double) kitNames.size() / itemsPerPage);

        // Dark purple Kits is the prefix onInventoryClickAdditional matches for this menu.
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_PURPLE + "Kits (Page " + (page + 1) + "/" + totalPages + ")");

        for (int i = startIndex; i < endIndex; i++) {
            String kitName = kitNames.get(i);
            Kit kit = kits.get(kitName);
            if (kit == null) continue;

            ItemStack item = new ItemStack(Material.CHEST);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.GREEN + kitName);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Left-click to receive kit");
            lore.add(ChatColor.YELLOW + "Cooldown: " + kit.getCooldown() + " seconds");
            meta.setLore(lore);
            item.setItemMeta(meta);
            inv.addItem(item);
        }

        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            prev.setItemMeta(prevMeta);
            inv.setItem(45, prev);
        }
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            next.setItemMeta(nextMeta);
            inv.setItem(53, next);
        }

        // Remembered so an arrow click can open the neighbouring page.
        kitsGuiPage.put(player.getUniqueId(), page);
        player.openInventory(inv);
    }
}
