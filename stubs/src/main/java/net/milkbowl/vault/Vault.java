// Stand-in for the Vault plugin: registers a plain in-game economy, a balance per player starting
// at 0, and the console line "money <player> [amount]" that deposits and prints the balance.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new Economy() {
            @Override
            public boolean has(Player player, double amount) {
                return balances.getOrDefault(player.getName(), 0.0) >= amount;
            }

            @Override
            public void withdrawPlayer(Player player, double amount) {
                balances.merge(player.getName(), -amount, Double::sum);
            }
        });
        getServer().getLines().put("money", args -> {
            double balance = balances.merge(args[1], args.length > 2 ? Double.parseDouble(args[2]) : 0, Double::sum);
            getServer().print("CONSOLE", args[1] + " has " + balance);
        });
    }
}
