/*
 * Handles the cloudinv command by dispatching on its first argument: informational subcommands, a
 * player's own save, load and buy of whole inventories, and admin add, remove and set of another
 * online player's storage quota. Per-player counters live in players.yml under '<uuid>.used' and
 * '<uuid>.storage', and saved inventories are keyed in inventories.yml as '<uuid>.<name>'; both
 * files are loaded into memory in the constructor. Every subcommand that reads the counters first
 * seeds missing entries with 0 used and the configured starting storage, and checks permission,
 * quota or price before changing anything. All player-facing text comes from the Language section
 * of the plugin config, with & colour codes translated and %s / %b placeholders replaced by plain
 * string substitution.
 */
package cf.littlebigbug.cloudinventory;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One instance is registered as the executor, so the fields below persist across every command
 * call.
 */
public class CloudCommandHandler implements CommandExecutor {
	
	/**
	 * Static, so all instances share whichever plugin the most recent constructor call received.
	 */
	private static CloudInvPlugin plugin;
	/**
	 * In-memory view of inventories.yml, reloaded from disk before each read because saved
	 * inventories are written through CloudSerialise rather than through this object.
	 */
	private YamlConfiguration invs;
	/**
	 * In-memory view of players.yml holding each player's used and storage counters; it is saved
	 * to playersFile after changes.
	 */
	private YamlConfiguration pd;
	/**
	 * Plugin configuration captured once at construction; every Settings and Language lookup goes
	 * through it.
	 */
	private FileConfiguration lc = null;
	/**
	 * Running list number for the inventories listing, reset to 1 at the start of each listing.
	 */
	private int index;
	private File inventoriesFile;
	private File playersFile;
		
	/**
	 * Creates the data folder and both YAML files when absent, so the loads below always have a
	 * file to read; an empty new file loads as an empty configuration.
	 */
	CloudCommandHandler(CloudInvPlugin pl) {
		plugin = pl;
		
		// mkdir creates only this one directory level, which is enough because the files sit
		// directly inside it.
		File dataFolder = plugin.getDataFolder();
		if(!dataFolder.exists()){
			dataFolder.mkdir();
		}
		
		inventoriesFile = new File(dataFolder, "inventories.yml");
		if(!inventoriesFile.exists()){
			try {
				// A failure here is only printed; loadConfiguration below still runs and yields an
				// empty configuration.
				inventoriesFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		playersFile = new File(dataFolder, "players.yml");
		if(!playersFile.exists()){
			try {
				playersFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Loading happens after creation so a first run starts from two empty configurations
		// instead of missing files.
		invs = YamlConfiguration.loadConfiguration(inventoriesFile);
		pd = YamlConfiguration.loadConfiguration(playersFile);
		lc = plugin.getConfig();
	}
	
	/**
	 * Returns true only when every slot from getContents is null, meaning the player carries
	 * nothing; one non-null stack makes it false.
	 */
	public boolean InvEmpty(Player player) {
		for (ItemStack item : player.getInventory().getContents()) {
			if (item != null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Compares current health against Settings.Min-Health-Allowed; the config value must be stored
	 * as an integer, because the Integer cast throws for a decimal value.
	 */
	public boolean TooDead(Player player) {
		if (player.getHealth() < (Integer) lc.get("Settings.Min-Health-Allowed")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Non-numeric, empty or out-of-int-range text becomes 0, which every caller rejects with its
	 * amount below 1 check. A negative number such as -3 parses as -3 and is rejected the same
	 * way.
	 */
	public int ParseAmount(String arg) {
		try {
			return Integer.parseInt(arg);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Always returns true, so Bukkit never prints the plugin.yml usage text; each error path sends
	 * its own message instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player = null;
		// The console may only reach version, help, reload and the admin add, set and remove
		// branches. Every later branch that calls methods on player therefore runs only for an
		// in-game sender.
		if (!(sender instanceof Player)) {
			// These subcommands may also be run from the console
			if (args.length == 0 || args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("ver") || args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("help") 
					|| args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("remove")) {
			} else {
				// Any other subcommand from a non-player ends here with the In-Game-Required
				// message.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.In-Game-Required").toString()));
				return true;
			}	
		}
		
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		
		// A bare /cinv shows the same banner as the version subcommand.
		if (args.length == 0) {
			sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~");
			sender.sendMessage(ChatColor.AQUA + "Cloud Inventory Created by ExampleDev");
			sender.sendMessage(ChatColor.AQUA + "Idea by Alex. video.example/user/AlexPlays");
			sender.sendMessage(ChatColor.AQUA + "Current Version is " + ChatColor.BLUE + "v" + plugin.getDescription().getVersion());
			sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~");
			return true;
		} else if (args[0].equalsIgnoreCase("help")) {
			sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~Cloud Inventory Help~~~");
			sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~");
			sender.sendMessage(ChatColor.AQUA + "/cloudinv <<>> /cinv");
			sender.sendMessage(ChatColor.AQUA + "/cinv version " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Check the version of the plugin.");
			sender.sendMessage(ChatColor.AQUA + "/cinv inventories " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Look at all of your inventories.");
			sender.sendMessage(ChatColor.AQUA + "/cinv save <name> " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Save your inventory to the cloud.");
			sender.sendMessage(ChatColor.AQUA + "/cinv load <name> " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Load an inventory that you saved from the cloud.");
			sender.sendMessage(ChatColor.AQUA + "/cinv set <name> <amount> " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Set a player's amount of storage spaces.");
			sender.sendMessage(ChatColor.AQUA + "/cinv add <name> <amount> " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Add to a player's amount of storage spaces.");
			sender.sendMessage(ChatColor.AQUA + "/cinv remove <name> <amount> " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Remove some of a player's storage spaces.");
			sender.sendMessage(ChatColor.AQUA + "/cinv buy <amount> " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Buy some more space on the cloud.");
			sender.sendMessage(ChatColor.AQUA + "/cinv reload " + ChatColor.DARK_AQUA + " > " + ChatColor.YELLOW + "Reloads the plugin and configuration.");
		} else if (args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("ver")) {
			sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~");
			sender.sendMessage(ChatColor.AQUA + "Cloud Inventory Created by ExampleDev");
			sender.sendMessage(ChatColor.AQUA + "Idea by Alex. video.example/user/AlexPlays");
			sender.sendMessage(ChatColor.AQUA + "Current Version is " + ChatColor.BLUE + "v" + plugin.getDescription().getVersion());
			sender.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~");
			return true;
		} else if (args[0].equalsIgnoreCase("reload")) {
			// In-game senders need cloudinventory.reload; the console may always reload.
			if (sender instanceof Player) {
				if (!player.hasPermission("cloudinventory.reload")) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));
					return true;
				} else {
					plugin.reload();
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Reloaded").toString().replace("%s", plugin.getDescription().getVersion())));			
				}
			} else {
				plugin.reload();
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Reloaded").toString().replace("%s", plugin.getDescription().getVersion())));
			}	
		} else if (args[0].equalsIgnoreCase("inventories")) {
			// Lists the saved inventory names under the player's UUID, after showing the used and
			// storage counters.
			if (player.hasPermission("cloudinventory.inventories")) {
				
				// A missing UUID node or either missing counter resets both to 0 used and
				// Starting-Storage, and the result is saved at once. The same seeding block recurs
				// in each branch that reads the counters.
				if ((pd.get(player.getUniqueId().toString()) == null) || (pd.get(player.getUniqueId().toString() + ".used") == null) || (pd.get(player.getUniqueId().toString() + ".storage") == null)) {		      
				      pd.set(player.getUniqueId().toString() + ".used", 0);
				      pd.set(player.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
				      try {
						pd.save(playersFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				player.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~Cloud Inventory Info~~~");
				player.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~~~~~");
				player.sendMessage(ChatColor.AQUA + "You're using " + ChatColor.YELLOW + pd.get(player.getUniqueId().toString() + ".used") + ChatColor.AQUA + " out of " + ChatColor.YELLOW + pd.get(player.getUniqueId() + ".storage") + ChatColor.AQUA + " cloud spaces.");
				player.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "~~~~~~~~~~~~~~~~~~~~~~~~~~");
				// Reset on each listing because the field keeps its last value from the previous
				// call.
				index = 1;
				try {
					// Re-read from disk so names written since the constructor, for example by
					// CloudSerialise, are listed.
					invs.load(inventoriesFile);
				} catch (IOException | InvalidConfigurationException e1) {
					e1.printStackTrace();
				}
				// A null section means the player never saved an inventory under their UUID.
				ConfigurationSection cs = invs.getConfigurationSection(player.getUniqueId().toString());
				if (cs == null) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.No-Inventories").toString()));
					return true;
				}
				// getKeys(false) returns only the direct children, which are the inventory names,
				// and each is numbered from 1.
				for (String key : cs.getKeys(false)) {
					player.sendMessage(ChatColor.DARK_AQUA + "#" + index + " - " + ChatColor.AQUA + key);
					index++;
				}
				// index still at 1 means the section exists but has no keys left, for example
				// after every saved inventory has been loaded and removed.
				if (index == 1) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.No-Inventories").toString()));
				}
				return true;
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));	
				return true;
			}
		} else if (args[0].equalsIgnoreCase("save")) {
			if (player.hasPermission("cloudinventory.save")) {
				if (args.length >= 2) {
					// The low-health refusal applies only when Settings.Disallow-Low-Health is
					// true. In the message the threshold is halved with integer division, so a
					// configured 7 is shown as 3.
					if (TooDead(player) && lc.getBoolean("Settings.Disallow-Low-Health")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',
								lc.get("Language.Prefix").toString() + " " + lc.get("Language.Health-Too-Low").toString().replace("%s",
								Integer.toString((Integer) lc.get("Settings.Min-Health-Allowed") / 2))));
						return true;
					}
					
					if ((pd.get(player.getUniqueId().toString()) == null) || (pd.get(player.getUniqueId().toString() + ".used") == null) || (pd.get(player.getUniqueId().toString() + ".storage") == null)) {		      
					      pd.set(player.getUniqueId().toString() + ".used", 0);
					      pd.set(player.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
					      try {
							pd.save(playersFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// A slot is free only while used is strictly below storage; with used 2 and
					// storage 3 a save is allowed, while with 3 and 3 the No-Space message is
					// sent.
					if ((Integer) pd.get(player.getUniqueId().toString() + ".used") < (Integer) pd.get(player.getUniqueId().toString() + ".storage")) {
						try {
							// Reloaded so the duplicate-name check below sees the current file
							// contents.
							invs.load(inventoriesFile);
						} catch (IOException | InvalidConfigurationException e1) {
							e1.printStackTrace();
						}
						// A name that already exists under this UUID is refused with
						// Already-Existing rather than overwritten.
						if (invs.get(player.getUniqueId().toString() + "." + args[1]) == null) {
							// Saving an empty inventory is refused, so a used slot always has at
							// least one stack behind it.
							if (!InvEmpty(player)) {
								Inventory inv = player.getInventory();
								// The saved copy is written before the counter increment and
								// before inv.clear() below, so the items are handed to
								// CloudSerialise while the player still holds them.
								CloudSerialise.saveInventory(inv, args[1], player.getUniqueId().toString());
								// Counts one slot per saved inventory; load decrements it again.
								pd.set(player.getUniqueId().toString() + ".used", (Integer) pd.get(player.getUniqueId().toString() + ".used") + 1);
								try {
									pd.save(playersFile);
								} catch (IOException e) {
									e.printStackTrace();
								}
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.New-Saved-Inv").toString().replace("%s", args[1])));
								// Clearing runs last, after the success message, leaving the items
								// only in the saved copy.
								inv.clear();
							} else {
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Empty-Inv").toString()));		
							}
						} else {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Already-Existing").toString().replace("%s", args[1])));	
						}
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Space").toString()));
					}
				} else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString()) + " " + ChatColor.YELLOW + "Usage: /cinv save <name>");
				}
				return true;
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));	
				return true;
			}
		} else if (args[0].equalsIgnoreCase("load")) {
			if (player.hasPermission("cloudinventory.load")) {			
				if (args.length >= 2) {
					// Same low-health rule and halved threshold as in save.
					if (TooDead(player) && lc.getBoolean("Settings.Disallow-Low-Health")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',
								lc.get("Language.Prefix").toString() + " " + lc.get("Language.Health-Too-Low").toString().replace("%s",
								Integer.toString((Integer) lc.get("Settings.Min-Health-Allowed") / 2))));
						return true;
					}
					
					if ((pd.get(player.getUniqueId().toString()) == null) || (pd.get(player.getUniqueId().toString() + ".used") == null) || (pd.get(player.getUniqueId().toString() + ".storage") == null)) {		      
					      pd.set(player.getUniqueId().toString() + ".used", 0);
					      pd.set(player.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
					      try {
							pd.save(playersFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					try {
						invs.load(inventoriesFile);
					} catch (IOException | InvalidConfigurationException e1) {
						e1.printStackTrace();
					}
					// The name must exist under this player's UUID; otherwise No-Inv-Existing is
					// sent.
					if (invs.get(player.getUniqueId().toString() + "." + args[1]) != null) {
						Inventory inv = player.getInventory();
						// Frees one slot before restoring items, and this change is saved even
						// though the restore follows.
						pd.set(player.getUniqueId().toString() + ".used", (Integer) pd.get(player.getUniqueId().toString() + ".used") - 1);
						// Clamps the counter at 0: used 1 becomes 0, and used 0 would become -1
						// and is reset to 0.
						if ((Integer) pd.get(player.getUniqueId().toString() + ".used") < 1) {
							pd.set(player.getUniqueId().toString() + ".used", 0);
						}
						try {
							pd.save(playersFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Null array entries stand for empty slots and are skipped in the loop
						// below.
						ItemStack stacks[] = CloudSerialise.loadInventory(args[1], player.getUniqueId().toString());
						for (ItemStack stack : stacks) {
							if (stack != null) {
								// addItem returns the stacks that did not fit, and each one is
								// dropped at the player's feet rather than lost. A full inventory
								// therefore receives the whole loaded set as drops.
								for (ItemStack left : inv.addItem(stack).values()) {
									player.getWorld().dropItemNaturally(player.getLocation(), left);
								}
							}
						}
						// Setting the key to null removes the saved inventory, so the same name
						// cannot be loaded twice and can be reused for a later save.
						invs.set(player.getUniqueId().toString() + "." + args[1], null);
						try {
							invs.save(inventoriesFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Loaded-Inventory").toString().replace("%s", args[1])));
						return true;
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Inv-Existing").toString().replace("%s", args[1])));
					}
				} else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString()) + " " + ChatColor.YELLOW + "Usage: /cinv load <name>");
					return true;
				}
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));	
				return true;
			}
		} else if (args[0].equalsIgnoreCase("buy")) {
			// Buying raises the player's storage quota, paid through the economy when one is
			// present.
			if (player.hasPermission("cloudinventory.buy")) {
				if ((pd.get(player.getUniqueId().toString()) == null) || (pd.get(player.getUniqueId().toString() + ".used") == null) || (pd.get(player.getUniqueId().toString() + ".storage") == null)) {		      
				      pd.set(player.getUniqueId().toString() + ".used", 0);
				      pd.set(player.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
				      try {
						pd.save(playersFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Without an amount argument one slot is bought; text that does not parse gives 0
				// and is refused below.
				int amount = 1;
				if (args.length > 1) {
					amount = ParseAmount(args[1]);
				}
				if (amount < 1) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.More-Than-Z").toString()));
					return true;
				}
				// The sum is computed as a long so a huge amount cannot wrap past the int range:
				// amount 2147483647 plus storage 10 stays positive and exceeds the maximum.
				// Players with cloudinventory.maxbypass skip this cap.
				if (((Integer) lc.get("Settings.Max-Storage")) < ((long) amount + (Integer) pd.get(player.getUniqueId().toString() + ".storage")) && !player.hasPermission("cloudinventory.maxbypass")) {
					// The message reports the storage total the purchase would have produced,
					// alongside the configured maximum.
					long total =  ((long) amount + (Integer) pd.get(player.getUniqueId().toString() + ".storage"));
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Cant-Buy-Max").toString().replace("%s", Long.toString(total)).replace("%b", lc.get("Settings.Max-Storage").toString())));
					return true;
				}
				// A null CloudInvPlugin.econ means no economy is available, and the branch below
				// sends the Under-Construction message.
				boolean Econ = (CloudInvPlugin.econ != null);
				if (Econ) {
					// Total price is Buy-Price times amount in long arithmetic, for example 50
					// times 3 gives 150; Buy-Price must be stored as an integer for the cast.
					long cost = (Integer) lc.get("Settings.Buy-Price") * (long) amount;
					// The balance check comes before the withdrawal, so a short balance leaves
					// both money and storage unchanged. The refusal message shows the price of one
					// slot, not the total.
					if (CloudInvPlugin.econ.has(player, cost)) {
						CloudInvPlugin.econ.withdrawPlayer(player, cost);
				    } else {
				    	player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Not-Enough-Money").toString().replace("%s", lc.get("Settings.Buy-Price").toString())));
				    	return true;
				    }
					// Storage is increased only after the withdrawal has been made.
					pd.set(player.getUniqueId().toString() + ".storage", (Integer) pd.get(player.getUniqueId().toString() + ".storage") + amount);
					try {
						pd.save(playersFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (Econ) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Bought-Storage-Econ").toString().replace("%s", Integer.toString(amount)).replace("%b", Long.toString(cost))));
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Bought-Storage").toString().replace("%s", Integer.toString(amount))));
					}
					return true;
				} else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Under-Construction").toString().replace("%s", "(Buying cloud space via items.)")));
					return true;
				}
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));	
				return true;
			}
		} else if (args[0].equalsIgnoreCase("add")) {
			// Unlike buy, this branch checks every permission on the sender, which may be the
			// console.
			if (!sender.hasPermission("cloudinventory.add")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));
				return true;
			}
			if (args.length < 3) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString()) + " " + ChatColor.YELLOW + "Usage: /cinv add <player> <amount>");
				return true;
			}
			String t = args[1];
			// Parsed before the player lookup, but the amount check runs only after the target has
			// been found.
			Integer amount = ParseAmount(args[2]);
			// Only online players are found, looked up by name, so an offline name gets No-Player.
			Player target = Bukkit.getPlayer(t);
			if (target == null) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Player").toString().replace("%s", t)));
				return true;
			}
			if (amount < 1) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.More-Than-Z").toString()));
				return true;
			}
			// Seeding here is not saved right away; it is written by the pd.save after the change
			// below.
			if ((pd.get(target.getUniqueId().toString()) == null) || (pd.get(target.getUniqueId().toString() + ".used") == null) || (pd.get(target.getUniqueId().toString() + ".storage") == null)) {		      
			      pd.set(target.getUniqueId().toString() + ".used", 0);
			      pd.set(target.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
			}
			// The cap is checked against the new total, so storage 10, amount 5 and Max-Storage 12
			// gives 15 and is refused. The bypass permission is checked on the sender, not on the
			// target.
			if (amount + (Integer) pd.get(target.getUniqueId().toString() + ".storage") > lc.getInt("Settings.Max-Storage") && !sender.hasPermission("cloudinventory.maxbypass")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Bypass").toString()));
				return true;
			}
			// If the cap check refuses, the seeded defaults stay only in memory until a later
			// save.
			pd.set(target.getUniqueId() + ".storage", (Integer) pd.get(target.getUniqueId().toString() + ".storage") + amount);
			try {
				pd.save(playersFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Both messages repeat the raw amount argument, while %b names the other party; the
			// console appears by its sender name.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Added-Player").toString().replace("%s", args[2]).replace("%b", target.getDisplayName())));
			target.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Added-Player1").toString().replace("%s", args[2]).replace("%b", (player != null ? player.getDisplayName() : sender.getName()))));
		} else if (args[0].equalsIgnoreCase("remove")) {
			if (!sender.hasPermission("cloudinventory.remove")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));
				return true;
			}
			if (args.length < 3) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString()) + " " + ChatColor.YELLOW + "Usage: /cinv remove <player> <amount>");
				return true;
			}
			String t = args[1];
			Integer amount = ParseAmount(args[2]);
			Integer change = null;
			Player target = Bukkit.getPlayer(t);
			if (target == null) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Player").toString().replace("%s", t)));
				return true;
			}
			if (amount < 1) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.More-Than-Z").toString()));
				return true;
			}
			if ((pd.get(target.getUniqueId().toString()) == null) || (pd.get(target.getUniqueId().toString() + ".used") == null) || (pd.get(target.getUniqueId().toString() + ".storage") == null)) {		      
			      pd.set(target.getUniqueId().toString() + ".used", 0);
			      pd.set(target.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
			}
			// Subtracts the amount from storage; the used counter is left as it is.
			change = (Integer) pd.get(target.getUniqueId().toString() + ".storage") - amount;
			// Any result below 1 is stored as 0: storage 3 minus 5 gives -2, so 0; storage 3 minus
			// 2 gives 1 and is kept.
			if ((Integer) pd.get(target.getUniqueId().toString() + ".storage") - amount < 1) {
				change = 0;
			}
			// Same cap and bypass rule as add, applied to the reduced value.
			if (change > lc.getInt("Settings.Max-Storage") && !sender.hasPermission("cloudinventory.maxbypass")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Bypass").toString()));
				return true;
			}
			pd.set(target.getUniqueId() + ".storage", change);
			try {
				pd.save(playersFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Removed-Player").toString().replace("%s", args[2]).replace("%b", target.getDisplayName())));
			target.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Removed-Player1").toString().replace("%s", args[2]).replace("%b", (player != null ? player.getDisplayName() : sender.getName()))));
		} else if (args[0].equalsIgnoreCase("set")) {
			if (!sender.hasPermission("cloudinventory.set")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Permission").toString()));
				return true;
			}
			if (args.length < 3) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString()) + " " + ChatColor.YELLOW + "Usage: /cinv set <player> <amount>");
				return true;
			}
			String t = args[1];
			// The new storage value replaces the old one outright, without regard to the current
			// used count.
			Integer change = ParseAmount(args[2]);
			Player target = Bukkit.getPlayer(t);
			if (target == null) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Player").toString().replace("%s", t)));
				return true;
			}
			if (change < 1) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.More-Than-Z").toString()));
				return true;
			}
			if ((pd.get(target.getUniqueId().toString()) == null) || (pd.get(target.getUniqueId().toString() + ".used") == null) || (pd.get(target.getUniqueId().toString() + ".storage") == null)) {		      
			      pd.set(target.getUniqueId().toString() + ".used", 0);
			      pd.set(target.getUniqueId() + ".storage", lc.getInt("Settings.Starting-Storage"));
			}
			 
			// The exact value must lie between 1 and Max-Storage unless the sender holds
			// cloudinventory.maxbypass.
			if (change > lc.getInt("Settings.Max-Storage") && !sender.hasPermission("cloudinventory.maxbypass")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.No-Bypass").toString()));
				return true;
			}
			
			pd.set(target.getUniqueId() + ".storage", change);
			try {
				pd.save(playersFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Set-Player").toString().replace("%s", args[2]).replace("%b", target.getDisplayName())));
			target.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Set-Player1").toString().replace("%s", args[2]).replace("%b", (player != null ? player.getDisplayName() : sender.getName()))));
		} else {
			// Reached only by an in-game sender, since the console gate above already rejects
			// unknown subcommands.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', lc.get("Language.Prefix").toString() + " " + lc.get("Language.Unknown-Command").toString()));
			return true;
		}
		
		// Help and the admin branches finish here, still reporting the command as handled.
		return true;
	}
}
