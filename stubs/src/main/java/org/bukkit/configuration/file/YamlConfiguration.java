// Stand-in for the Bukkit API's YamlConfiguration: reads and writes YAML files through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new Representer(options) {
            {
                // Items are written as plain maps without Bukkit's == type key, so they read back
                // as maps until getItemStack rebuilds them.
                representers.put(ItemStack.class, item -> representMapping(Tag.MAP, ((ItemStack) item).serialize(), DumperOptions.FlowStyle.BLOCK));
            }
        }, options);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Errors are swallowed without a log line, where Bukkit logs an unreadable or broken file.
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // A missing or broken file gives an empty configuration.
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (InvalidConfigurationException e) {
            // A broken resource gives an empty configuration.
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws InvalidConfigurationException {
        map.clear();
        try {
            Map<String, Object> loaded = yaml().load(reader);
            if (loaded != null) {
                map.putAll(loaded);
            }
        } catch (YAMLException | ClassCastException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), map.isEmpty() ? "" : yaml().dump(map));
    }
}
