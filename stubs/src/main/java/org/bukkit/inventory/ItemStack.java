// Stand-in for the Bukkit API's ItemStack: an item name and an amount.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only a name and an amount, and deserialize here fails without an amount, which Bukkit
 * defaults to 1.
 */
public class ItemStack {
    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("amount", amount);
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        return new ItemStack((String) map.get("type"), (Integer) map.get("amount"));
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
