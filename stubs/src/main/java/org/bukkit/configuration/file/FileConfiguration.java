// Stand-in for the Bukkit API's FileConfiguration: a configuration whose defaults answer what it lacks.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();
    private ConfigurationSection defaults;

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Options options() {
        return options;
    }

    /** Copying defaults matters only when a configuration is saved, and no plugin here saves its config.yml. */
    public static class Options {
        public Options copyDefaults(boolean value) {
            return this;
        }
    }
}
