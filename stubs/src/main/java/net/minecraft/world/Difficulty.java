// Stand-in for Minecraft's Difficulty (net.minecraft.world): id and serialized name per level.
package net.minecraft.world;

import java.util.Locale;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    public int getId() {
        return ordinal();
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Difficulty byId(int id) {
        Difficulty[] all = values();
        return all[Math.floorMod(id, all.length)];
    }

    public static Difficulty byName(String name) {
        for (Difficulty d : values()) {
            if (d.getSerializedName().equals(name)) {
                return d;
            }
        }
        return null;
    }
}
