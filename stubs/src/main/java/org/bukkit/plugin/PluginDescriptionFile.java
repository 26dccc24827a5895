// Stand-in for the Bukkit API's PluginDescriptionFile: a plugin's plugin.yml and the loader of its jar.
package org.bukkit.plugin;

import java.net.URLClassLoader;
import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;
    private final URLClassLoader loader;

    public PluginDescriptionFile(Map<String, Object> yml, URLClassLoader loader) {
        this.yml = yml;
        this.loader = loader;
    }

    public String getName() {
        return (String) yml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMain() {
        return (String) yml.get("main");
    }

    /** The plugin's own jar only, not the jars behind it. */
    public URLClassLoader getLoader() {
        return loader;
    }
}
