/*
 * Copies a registered world's stored spawn into the game. `applyVanillaSpawn` sets it as the
 * respawn data of the level it belongs to, and `applyPlayerRespawn` sets it as a single player's
 * personal respawn point. Both do nothing when the properties are null, have no spawn, or name a
 * spawn dimension that is not loaded. The stored coordinates are reduced to the block containing
 * them; for example, (10.5, 64.0, -3.5) becomes block (10, 64, -4).
 */
package br.com.torsania.truperpg.world;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public final class WorldSpawnSync {
    private WorldSpawnSync() {
    }

    public static void applyVanillaSpawn(MinecraftServer server, TrupeWorldProperties props) {
        if (props == null || !props.hasSpawn()) return;
        WorldRegistryService registry = WorldRegistryService.get();
        // The level is resolved from the spawn dimension rather than the world key, so the spawn
        // can be placed in a different dimension's level.
        Optional<ServerLevel> level = registry.resolveLevel(server, props.spawnDimension());
        if (level.isEmpty()) return;
        BlockPos pos = BlockPos.containing(props.spawnX(), props.spawnY(), props.spawnZ());
        LevelData.RespawnData respawnData = LevelData.RespawnData.of(
                level.get().dimension(),
                pos,
                props.spawnYaw(),
                props.spawnPitch());
        level.get().setRespawnData(respawnData);
    }

    public static void applyPlayerRespawn(ServerPlayer player, TrupeWorldProperties props) {
        if (player == null || props == null || !props.hasSpawn()) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        Optional<ServerLevel> level = WorldRegistryService.get().resolveLevel(server, props.spawnDimension());
        if (level.isEmpty()) return;
        // Using the resolved level's dimension key, rather than the stored string, means an alias
        // stored as the spawn dimension still produces a valid dimension.
        ResourceKey<Level> dimension = level.get().dimension();
        BlockPos pos = BlockPos.containing(props.spawnX(), props.spawnY(), props.spawnZ());
        LevelData.RespawnData respawnData = LevelData.RespawnData.of(
                dimension,
                pos,
                props.spawnYaw(),
                props.spawnPitch());
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(respawnData, true), false);
    }
}
