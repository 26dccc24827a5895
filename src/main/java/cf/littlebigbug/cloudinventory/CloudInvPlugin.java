/*
 * Bukkit plugin entry point: on enable it optionally hooks an Economy provider through Vault,
 * prepares the inventories.yml and players.yml data files, loads them as YAML and registers the
 * handler for the cloudinv command. Constructing CloudSerialise during enable fills that class's
 * static file and YAML state, which its static save and load methods rely on. reload rereads both
 * data files and the config, then disables and re-enables the plugin so onEnable runs again.
 */
package cf.littlebigbug.cloudinventory;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CloudInvPlugin extends JavaPlugin {

    private YamlConfiguration invs;
    private YamlConfiguration pd;
    private File inventoriesFile;
    private File playersFile;
    private Logger logger = getLogger();
    /**
     * Set by setupEconomy whenever a provider is registered, even if the Use-Economy setting is
     * off; null otherwise.
     */
    public static Economy econ = null;

    /**
     * Returns true only when Vault is enabled, Settings.Use-Economy is true and a provider was
     * found.
     */
    private boolean setupEconomy() {
        if (!getServer().getPluginManager().isPluginEnabled("Vault")) return false;
        RegisteredServiceProvider<Economy> economyProvider =
                getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }
        if (!getConfig().getBoolean("Settings.Use-Economy")) return false;
        return (econ != null);
    }

    @Override
    public void onEnable() {
        logger.info("CloudInventory v." + this.getDescription().getVersion() + " has been loaded.");
        // If economy is required but unavailable, the plugin disables itself and skips all file
        // and command setup.
        if (!setupEconomy() && getConfig().getBoolean("Settings.Use-Economy")) {
            logger.severe("Disabled due to no Vault or Economy plugin dependencies!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        } else if (setupEconomy() && getConfig().getBoolean("Settings.Use-Economy")) {
            logger.info("Vault found and hooked. [VaultAPI Version " + Vault.getPlugin(Vault.class).getDescription().getVersion() + "]");
        }
        // Must run before any CloudSerialise static call, since it sets that class's static file
        // and YAML fields.
        new CloudSerialise(this);
        this.saveDefaultConfig();
        this.getConfig().options().copyDefaults(true);
        File dataFolder = this.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdir();
        }
        inventoriesFile = new File(dataFolder, "inventories.yml");
        if (!inventoriesFile.exists()) {
            try {
                inventoriesFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        playersFile = new File(dataFolder, "players.yml");
        if (!playersFile.exists()) {
            try {
                playersFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        invs = YamlConfiguration.loadConfiguration(inventoriesFile);
        pd = YamlConfiguration.loadConfiguration(playersFile);
        getCommand("cloudinv").setExecutor(new CloudCommandHandler(this));
    }

    @Override
    public void onDisable() {
        logger.info("CloudInventory v." + this.getDescription().getVersion() + " has been unloaded.");
    }

    public void reload() {
        try {
            invs.load(inventoriesFile);
        } catch (IOException | InvalidConfigurationException e1) {
            e1.printStackTrace();
        }
        try {
            pd.load(playersFile);
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
        this.reloadConfig();
        // Re-enabling reruns onEnable, which loads both YAML files again and registers a fresh
        // command executor.
        getServer().getPluginManager().disablePlugin(this);
        getServer().getPluginManager().enablePlugin(this);
    }
}
