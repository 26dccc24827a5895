package cf.littlebigbug.cloudinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin in the server stand-in, as its console and players would. */
class CloudInvPluginTest {

    /**
     * JUnit gives each test a new empty folder, so the server folder, the plugin files and the
     * saved YAML never carry over from one test to the next.
     */
    @TempDir
    File dir;
    /**
     * Every server line and logger record lands here through an autoflushing PrintStream, and send
     * empties it after reading.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Starts the server with the plugin from target/classes, after the Vault stand-in when asked; returns the log. */
    private String start(boolean vault) throws Exception {
        // The static economy field outlives each server, so it is cleared before the next one
        // starts.
        CloudInvPlugin.econ = null;
        // The constructor points Bukkit's static server at this instance, so Bukkit.getPlayer in
        // steves sees the players of the latest server.
        server = new Server(dir, new PrintStream(out, true));
        // The plugin is loaded straight from the compiled classes folder, so plugin.yml and
        // config.yml must already have been built there.
        String plugin = new File("target/classes").getPath();
        if (vault) {
            server.start(new File(Vault.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), plugin);
        } else {
            server.start(plugin);
        }
        // Nothing has been run yet, so this returns just the load and enable log.
        return send();
    }

    /** Runs console lines and returns what they printed. */
    private String send(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        // Output is read and cleared together, so each call returns only what its own lines
        // printed; with no lines it drains whatever came since, such as the disable log after
        // stop.
        String printed = out.toString();
        out.reset();
        return printed;
    }

    private static void assertPrinted(String printed, String... expected) {
        for (String line : expected) {
            // The trailing newline means the expected text must end a printed line, so "#1 - kit"
            // would not match a line reading "#1 - kits".
            assertTrue(printed.contains(line + "\n"), "expected '" + line + "' in:\n" + printed);
        }
    }

    private File file(String name) {
        return new File(dir, "plugins/CloudInventory/" + name);
    }

    /** Edits config.yml, writing the jar's defaults first when the plugin has not yet. */
    private void setting(String from, String to) throws IOException {
        Path config = file("config.yml").toPath();
        // When the plugin has not run yet, the default file is copied from the build output so the
        // replacement has text to edit.
        if (!Files.exists(config)) {
            Files.createDirectories(config.getParent());
            Files.copy(Path.of("target/classes/config.yml"), config);
        }
        // A plain text substitution: from must match the file exactly, spacing included, or the
        // file is left unchanged and the test later sees the old value.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private Object steves(String file, String key) {
        // Keys are built as <Steve's uuid>.used or <uuid>.kit.items.0.type; the file is reread
        // from disk each time, and Steve must have joined, or getPlayer gives null.
        return YamlConfiguration.loadConfiguration(file(file)).get(Bukkit.getPlayer("Steve").getUniqueId() + "." + key);
    }

    @Test
    void enableWritesFilesAndRegistersCommand() throws Exception {
        String log = start(false);
        assertPrinted(log, "[INFO] [CloudInventory] CloudInventory v.1.0 has been loaded.");
        assertFalse(log.contains("Vault"));
        assertTrue(file("config.yml").exists() && file("inventories.yml").exists() && file("players.yml").exists());
        assertPrinted(send("/cloudinv"), "CONSOLE: Cloud Inventory Created by ExampleDev");
    }

    @Test
    void disableLogs() throws Exception {
        start(false);
        server.stop();
        // stop writes the disable log into the buffer, and send with no lines returns it.
        assertPrinted(send(), "[INFO] [CloudInventory] CloudInventory v.1.0 has been unloaded.");
    }

    @Test
    void versionShowsBanner() throws Exception {
        start(false);
        for (String line : new String[] {"/cinv", "/cinv version", "/cinv ver"}) {
            assertPrinted(send(line), "CONSOLE: Current Version is v1.0");
        }
    }

    @Test
    void helpListsSubcommands() throws Exception {
        start(false);
        assertPrinted(send("/cinv help"), "CONSOLE: /cinv save <name>  > Save your inventory to the cloud.",
                "CONSOLE: /cinv buy <amount>  > Buy some more space on the cloud.");
    }

    @Test
    void reloadTakesEditedConfig() throws Exception {
        start(false);
        send("join Steve");
        // The file is edited after start, so the new Starting-Storage of 7 can only reach Steve
        // through the reload below.
        setting("Starting-Storage: 5", "Starting-Storage: 7");
        // Steve is neither op nor granted any permission, so reload is refused for him.
        assertPrinted(send("Steve /cinv reload"), "Steve: [CloudInventory] You don't have permission to do that.");
        assertPrinted(send("/cinv reload"), "[INFO] [CloudInventory] CloudInventory v.1.0 has been unloaded.",
                "[INFO] [CloudInventory] CloudInventory v.1.0 has been loaded.",
                "CONSOLE: [CloudInventory] CloudInventory v1.0 has been reloaded.");
        // The total of 7 instead of the default 5 shows that the reload reread the edited file.
        assertPrinted(send("Steve /cinv inventories"), "Steve: You're using 0 out of 7 cloud spaces.");
    }

    @Test
    void inventoriesListsSavedNames() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "Steve /cinv inventories"), "Steve: You're using 0 out of 5 cloud spaces.",
                "Steve: You have no saved inventories.");
        assertPrinted(send("give Steve diamond", "Steve /cinv save kit", "Steve /cinv inventories"),
                "Steve: You're using 1 out of 5 cloud spaces.", "Steve: #1 - kit");
    }

    @Test
    void saveStoresAndClearsInventory() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "give Steve diamond 3", "Steve /cinv save kit"),
                "Steve: [CloudInventory] Your inventory has been saved as kit.");
        // An empty string means the inv line printed no slot at all, so every slot was emptied by
        // the save.
        assertEquals("", send("inv Steve"));
        // used counts saved inventories, and each item is kept under the inventory's name with its
        // slot number as key.
        assertEquals(1, steves("players.yml", "used"));
        assertEquals("diamond", steves("inventories.yml", "kit.items.0.type"));
    }

    @Test
    void loadGivesItemsBack() throws Exception {
        start(false);
        send("join Steve", "give Steve diamond 3", "Steve /cinv save kit");
        assertPrinted(send("Steve /cinv load kit", "inv Steve"), "Steve: [CloudInventory] Your inventory kit has been loaded.",
                "Steve slot 0: diamond x3");
        // Loading frees the space and deletes the saved entry, leaving used at 0 and no kit key.
        assertEquals(0, steves("players.yml", "used"));
        assertNull(steves("inventories.yml", "kit"));
        send("Steve /cinv save kit");
        // After these 36 gives, loading is expected to send the 3 diamonds into the world instead
        // of the inventory.
        for (int i = 0; i < 36; i++) {
            send("give Steve stick");
        }
        assertPrinted(send("Steve /cinv load kit"), "world: diamond x3 dropped at Steve");
    }

    @Test
    void buyChargesVaultEconomy() throws Exception {
        // The setting is in place before start, so the plugin already sees Use-Economy: true when
        // it is enabled.
        setting("Use-Economy: false", "Use-Economy: true");
        assertPrinted(start(true), "[INFO] [CloudInventory] Vault found and hooked. [VaultAPI Version 1.7]");
        // Worked numbers: 250 is deposited and 2 spaces at 100 each cost 200, leaving 50.0, while
        // storage rises from the default 5 to 7.
        assertPrinted(send("join Steve", "money Steve 250", "Steve /cinv buy 2", "money Steve"),
                "Steve: [CloudInventory] You bought 2 cloud spaces for 200.", "CONSOLE: Steve has 50.0");
        assertEquals(7, steves("players.yml", "storage"));
    }

    @Test
    void consoleAddsSpace() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "/cinv add Steve 2"), "CONSOLE: [CloudInventory] Added 2 cloud spaces to Steve.",
                "Steve: [CloudInventory] CONSOLE added 2 cloud spaces to your storage.");
        assertEquals(7, steves("players.yml", "storage"));
        // Alex holds only the add permission; 7 + 3 = 10 is accepted, then 10 + 1 would pass the
        // limit of 10.
        assertPrinted(send("join Alex", "perm Alex cloudinventory.add", "Alex /cinv add Steve 3", "Alex /cinv add Steve 1"),
                "Alex: [CloudInventory] Added 3 cloud spaces to Steve.", "Alex: [CloudInventory] You can't go over the storage limit.");
    }

    @Test
    void removeLowersSpace() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "/cinv remove Steve 1"), "CONSOLE: [CloudInventory] Removed 1 cloud spaces from Steve.",
                "Steve: [CloudInventory] CONSOLE removed 1 of your cloud spaces.");
        assertEquals(4, steves("players.yml", "storage"));
        // After the console sets Steve to 9, Alex, who holds only the remove permission, may
        // remove 1.
        assertPrinted(send("/cinv set Steve 9", "join Alex", "perm Alex cloudinventory.remove", "Alex /cinv remove Steve 1"),
                "Alex: [CloudInventory] Removed 1 cloud spaces from Steve.");
    }

    @Test
    void setSetsSpace() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "/cinv set Steve 3"), "CONSOLE: [CloudInventory] Set Steve's cloud spaces to 3.",
                "Steve: [CloudInventory] CONSOLE set your cloud spaces to 3.");
        assertEquals(3, steves("players.yml", "storage"));
        // 10 is the largest total accepted, and 11 passes the limit.
        assertPrinted(send("join Alex", "perm Alex cloudinventory.set", "Alex /cinv set Steve 10", "Alex /cinv set Steve 11"),
                "Alex: [CloudInventory] Set Steve's cloud spaces to 10.", "Alex: [CloudInventory] You can't go over the storage limit.");
    }

    @Test
    void wrongUseIsRefused() throws Exception {
        start(false);
        assertPrinted(send("/cinv save kit"), "CONSOLE: That command can only be used in game.");
        assertPrinted(send("join Steve", "Steve /cinv fly"), "Steve: [CloudInventory] Unknown subcommand. Try /cinv help.");
    }

    @Test
    void saveAndLoadRefusals() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "Steve /cinv save", "Steve /cinv save kit"), "Steve: [CloudInventory] Usage: /cinv save <name>",
                "Steve: [CloudInventory] Your inventory is empty.");
        // Health 5 is 2.5 hearts, under the 3 hearts asked for, so the save is refused and the
        // diamond stays; health 6, or 3 hearts, passes on the next line.
        assertPrinted(send("give Steve diamond", "health Steve 5", "Steve /cinv save kit", "Steve /cinv load kit"),
                "Steve: [CloudInventory] You need at least 3 hearts to do that.");
        assertPrinted(send("health Steve 6", "Steve /cinv save kit", "give Steve stick", "Steve /cinv save kit", "inv Steve"),
                "Steve: [CloudInventory] You already have an inventory named kit.", "Steve slot 0: stick x1");
        // The refused duplicate save leaves used at 1.
        assertEquals(1, steves("players.yml", "used"));
        // With storage set to 1 and kit already using it, other is never saved, so loading other
        // fails too.
        assertPrinted(send("/cinv set Steve 1", "Steve /cinv save other", "Steve /cinv load other"),
                "Steve: [CloudInventory] You have no free cloud space left.", "Steve: [CloudInventory] You have no inventory named other.");
        // The stick still fills slot 0, so the loaded diamond goes to slot 1.
        assertPrinted(send("Steve /cinv load kit", "inv Steve"), "Steve slot 1: diamond x1");
    }

    @Test
    void buyRefusals() throws Exception {
        start(true);
        // Worked numbers: 5 + 6 = 11 passes the limit of 10, and the price of 100 per space is
        // expected among the answers.
        assertPrinted(send("join Steve", "Steve /cinv buy 0", "Steve /cinv buy 6", "Steve /cinv buy"),
                "Steve: [CloudInventory] The amount must be more than zero.",
                "Steve: [CloudInventory] That would make 11 spaces, but the most is 10.",
                "Steve: [CloudInventory] You need 100 for each space.");
        // None of the refusals changed storage, which is still the default 5.
        assertEquals(5, steves("players.yml", "storage"));
    }

    @Test
    void buyWithoutEconomyIsUnderConstruction() throws Exception {
        start(false);
        assertPrinted(send("join Steve", "Steve /cinv buy"),
                "Steve: [CloudInventory] This is not ready yet: (Buying cloud space via items.)");
    }

    @Test
    void adminRefusals() throws Exception {
        start(false);
        // The console may add for anyone, but Steve lacks the add permission.
        assertPrinted(send("join Steve", "/cinv add Nobody 2", "/cinv set Steve", "/cinv remove Steve 0", "Steve /cinv add Steve 1"),
                "CONSOLE: [CloudInventory] No player named Nobody is online.", "CONSOLE: [CloudInventory] Usage: /cinv set <player> <amount>",
                "CONSOLE: [CloudInventory] The amount must be more than zero.", "Steve: [CloudInventory] You don't have permission to do that.");
    }

    @Test
    void economyWithoutVaultDisables() throws Exception {
        setting("Use-Economy: false", "Use-Economy: true");
        // Economy is on but Vault is absent, so the plugin disables itself during start, and the
        // server then answers /cinv with its disabled message.
        assertPrinted(start(false), "[SEVERE] [CloudInventory] Disabled due to no Vault or Economy plugin dependencies!");
        assertPrinted(send("/cinv"), "CONSOLE: Cannot run /cinv: CloudInventory is disabled.");
    }
}
