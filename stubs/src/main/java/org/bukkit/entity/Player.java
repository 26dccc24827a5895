// Stand-in for the Bukkit API's Player: a joined player of the server stand-in.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
    private static final World WORLD = new World();
    public final Set<String> permissions = new HashSet<>();
    private final String name;
    private final Inventory inventory = new Inventory(36);
    private double health = 20;
    private boolean op;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /** The same id for the same name in every run, as an offline-mode server gives. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public World getWorld() {
        return WORLD;
    }

    public Location getLocation() {
        return new Location(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op holds every permission here, even one whose default is false, which Bukkit
        // withholds from ops.
        return op || permissions.contains(permission) || Bukkit.getServer().getDefaultPermissions().contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print(name, message);
    }
}
