// Stand-in for Minecraft's WorldVersion (net.minecraft): the game version's world data version.
package net.minecraft;

public record WorldVersion(DataVersion dataVersion) {
    public record DataVersion(int version) {
    }
}
