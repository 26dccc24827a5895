// Stand-in for a Minecraft server running Bukkit (not rebuilt): loads plugin jars, reads console
// lines, and prints each message that a player or the console receives.
// Run: java -jar server-standin.jar [plugin jars...]
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> players = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private final Map<String, Consumer<String[]>> lines = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private PluginDescriptionFile loading;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(getName(), message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
        lines.put("join", args -> players.put(args[1].toLowerCase(), new Player(args[1])));
        lines.put("op", args -> player(args[1]).setOp(true));
        lines.put("perm", args -> player(args[1]).permissions.add(args[2]));
        lines.put("give", args -> player(args[1]).getInventory().addItem(
                new ItemStack(args[2], args.length > 3 ? Integer.parseInt(args[3]) : 1)));
        lines.put("health", args -> player(args[1]).setHealth(Double.parseDouble(args[2])));
        lines.put("inv", args -> {
            ItemStack[] items = player(args[1]).getInventory().getContents();
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    out.println(args[1] + " slot " + i + ": " + items[i]);
                }
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            server.run(line);
        }
        server.stop();
    }

    /** Makes the plugins folder, loads each plugin jar (or classes folder), then enables them in the order given. */
    @SuppressWarnings("unchecked")
    public void start(String... jars) throws Exception {
        new File(folder, "plugins").mkdirs();
        for (String jar : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            loading = new PluginDescriptionFile(yml, loader);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(loading.getMain()).getDeclaredConstructor().newInstance();
            plugins.add(plugin);
            Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
            declared.forEach((name, command) -> {
                PluginCommand pluginCommand = new PluginCommand(plugin);
                commands.put(name, pluginCommand);
                ((List<String>) command.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, pluginCommand));
            });
            ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((permission, entry) -> {
                // Only a default of boolean true grants a permission to every player here; Bukkit
                // also reads op, not op and false, and child permissions, none of which this loop
                // takes in.
                if (Boolean.TRUE.equals(entry.get("default"))) {
                    defaultPermissions.add(permission);
                }
            });
        }
        // Plugins are enabled strictly in the order passed in, unlike Bukkit, which orders them by
        // each plugin.yml's depend and softdepend lists.
        plugins.forEach(pluginManager::enablePlugin);
    }

    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    /** Runs one console line: "/command args", "player /command args", or a line such as "join name". */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                dispatch(console, words, 0);
            } else if (lines.containsKey(words[0])) {
                lines.get(words[0]).accept(words);
            } else if (words.length > 1 && words[1].startsWith("/") && Bukkit.getPlayer(words[0]) != null) {
                dispatch(Bukkit.getPlayer(words[0]), words, 1);
            } else if (!line.isBlank()) {
                out.println("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            out.println("Error running '" + line + "': " + e);
        }
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        // Commands are found only by their lower-cased label; Bukkit also accepts a
        // plugin-prefixed label such as plugin:command, which finds nothing here.
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!pluginManager.isPluginEnabled(command.getPlugin())) {
            sender.sendMessage("Cannot run /" + label + ": " + command.getPlugin().getDescription().getName() + " is disabled.");
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public void print(String receiver, String message) {
        out.println(receiver + ": " + message.replaceAll("\u00a7.", ""));
    }

    public Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public File getFolder() {
        return folder;
    }

    public PluginDescriptionFile getLoading() {
        return loading;
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public Map<String, Consumer<String[]>> getLines() {
        return lines;
    }

    public Set<String> getDefaultPermissions() {
        return defaultPermissions;
    }
}
