// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML through SnakeYAML. A Location or an ItemStack is written as a map marked with "==" and read
 * back as the same kind of object.
 */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // Unlike Bukkit, which logs a read error and returns an empty configuration, this stub
            // throws.
            throw new IllegalArgumentException("Cannot read " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Object data = new Yaml().load(reader);
        if (data instanceof Map) config.map.putAll((Map<String, Object>) fromYaml(data));
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(map)), StandardCharsets.UTF_8);
    }

    private static Object toYaml(Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (value instanceof Location) {
            Location loc = (Location) value;
            out.put("==", "Location");
            out.put("world", loc.getWorld() == null ? null : loc.getWorld().getName());
            out.put("x", loc.getX());
            out.put("y", loc.getY());
            out.put("z", loc.getZ());
            out.put("yaw", (double) loc.getYaw());
            out.put("pitch", (double) loc.getPitch());
        } else if (value instanceof ItemStack) {
            out.put("==", "ItemStack");
            out.put("type", ((ItemStack) value).getType().name());
            // Only type and amount are written, unlike Bukkit, which also keeps the item's meta
            // such as name and lore.
            out.put("amount", ((ItemStack) value).getAmount());
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> out.put(String.valueOf(k), toYaml(v)));
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(toYaml(item));
            return list;
        } else {
            return value;
        }
        return out;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(fromYaml(item));
            return list;
        }
        if (!(value instanceof Map)) return value;
        Map<?, ?> in = (Map<?, ?>) value;
        if ("Location".equals(in.get("=="))) {
            return new Location(Bukkit.getWorld(String.valueOf(in.get("world"))), number(in, "x"), number(in, "y"),
                    number(in, "z"), (float) number(in, "yaw"), (float) number(in, "pitch"));
        }
        if ("ItemStack".equals(in.get("=="))) {
            return new ItemStack(Material.valueOf(String.valueOf(in.get("type"))), (int) number(in, "amount"));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        in.forEach((k, v) -> out.put(String.valueOf(k), fromYaml(v)));
        return out;
    }

    private static double number(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
