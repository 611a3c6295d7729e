// Stand-in for Minecraft's SharedConstants (net.minecraft): the running game version.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion(new WorldVersion.DataVersion(4671));

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
