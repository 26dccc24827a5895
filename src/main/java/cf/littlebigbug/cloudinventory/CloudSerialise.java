/*
 * Stores and retrieves named inventory snapshots per player in inventories.yml, under keys of the
 * form uuid.name.items.slot. The constructor must run first: it creates the data files if absent
 * and sets the static file and YAML fields that both static methods share. Loading removes the
 * stored entry, so each saved snapshot can be taken back once.
 */
package cf.littlebigbug.cloudinventory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CloudSerialise {
    private static YamlConfiguration invs;
    private static File inventoriesFile;
    @SuppressWarnings("unused")
	private File playersFile;

    CloudSerialise(CloudInvPlugin pl) {
        File dataFolder = pl.getDataFolder();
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
    }

    public static void saveInventory(Inventory inventory, String name, String uuid) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item;
            if ((item = inventory.getItem(i)) != null) {
                // Only non-empty slots are written, e.g. slot 3 of inventory main for uuid abc
                // goes to abc.main.items.3; the file is saved after each item.
                invs.set(uuid + "." + name + ".items." + Integer.toString(i), item);
                try {
                    invs.save(inventoriesFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ItemStack[] loadInventory(String name, String uuid) {
        final List<ItemStack> stacks = new ArrayList<>();
        // Expects the items section to exist; getConfigurationSection returns null when nothing is
        // stored under uuid.name.
        for (String key : invs.getConfigurationSection(uuid + "." + name + ".items").getKeys(false)) {
            stacks.add(invs.getItemStack(uuid + "." + name + ".items." + key));
        }
        invs.set(uuid + "." + name, null);
        try {
            invs.save(inventoriesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Items come back packed in key order, so empty slots between them are not kept as gaps.
        return stacks.toArray(new ItemStack[stacks.size()]);
    }

}
