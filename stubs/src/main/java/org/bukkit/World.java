// Stand-in for the Bukkit API's World: an item dropped in it is printed with where it lies.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("world", item + " dropped at " + location);
    }
}
