// Stand-in for the Bukkit API's Location: where a player stands, known here by the player's name.
package org.bukkit;

public class Location {
    private final String place;

    public Location(String place) {
        this.place = place;
    }

    @Override
    public String toString() {
        return place;
    }
}
