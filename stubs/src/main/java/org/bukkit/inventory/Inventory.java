// Stand-in for the Bukkit API's Inventory: a row of slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** Puts each item in the first empty slot; returns the items finding none, by their place in the call. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int i = 0;
            while (i < slots.length && slots[i] != null) {
                i++;
            }
            if (i < slots.length) {
                slots[i] = items[n];
            } else {
                left.put(n, items[n]);
            }
        }
        return left;
    }
}
