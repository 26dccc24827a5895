// Stand-in for the Bukkit API's PluginManager: which loaded plugins are enabled.
package org.bukkit.plugin;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Enabling here only calls onEnable once a plugin and fires no PluginEnableEvent, as Bukkit does.
 */
public class PluginManager {
    private final Set<JavaPlugin> enabled = new LinkedHashSet<>();

    public boolean isPluginEnabled(String name) {
        return enabled.stream().anyMatch(plugin -> plugin.getDescription().getName().equals(name));
    }

    public boolean isPluginEnabled(JavaPlugin plugin) {
        return enabled.contains(plugin);
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.add(plugin)) {
            plugin.onEnable();
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
        }
    }
}
