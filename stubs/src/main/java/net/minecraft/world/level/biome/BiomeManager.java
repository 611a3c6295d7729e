// Stand-in for Minecraft's BiomeManager (net.minecraft.world.level.biome): only the seed hashing the mod calls.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
    public static long obfuscateSeed(long seed) {
        return Hashing.sha256().hashLong(seed).asLong();
    }
}
