/*
 * Listens for server level load and save events, acting only on levels whose level data is a
 * TrupeLevelData. On load, it queues work on the server: first a default spawn is given to a level
 * whose respawn position is still the origin, then `LevelDatWriter.ensure` runs. On save, the
 * level is passed to `LevelDatWriter.sync`. Client-side levels and other level data types are
 * ignored.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "truperpg")
public final class WorldLevelDatHandler {
    private WorldLevelDatHandler() {}

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!((Object) level.getLevelData() instanceof TrupeLevelData trupeData)) return;

        MinecraftServer server = level.getServer();
        if (server == null) return;

        // The work runs through `server.execute` rather than inside the event, and the spawn is
        // set before `ensure` is called.
        server.execute(() -> {
            maybeInitializeSpawn(level, trupeData);
            LevelDatWriter.ensure(level);
        });
    }

    @SubscribeEvent
    public static void onLevelSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!((Object) level.getLevelData() instanceof TrupeLevelData)) return;
        LevelDatWriter.sync(level);
    }

    /**
     * A respawn block at exactly (0,0,0) is taken to mean no spawn was set. The column at x=0, z=0
     * is probed for its highest motion-blocking block, ignoring leaves. If that height is not
     * above the level's minimum, as in a column with no blocks where the heightmap gives the
     * minimum Y, the spawn goes to (0, sea level, 0) instead. The new spawn is written both to the
     * TrupeLevelData and to the live level.
     */
    private static void maybeInitializeSpawn(ServerLevel level, TrupeLevelData data) {
        BlockPos current = level.getRespawnData().pos();
        if (!current.equals(BlockPos.ZERO)) {
            return;
        }
        BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
        if (surface.getY() <= level.getMinY()) {
            surface = new BlockPos(0, level.getSeaLevel(), 0);
        }
        LevelData.RespawnData respawn = LevelData.RespawnData.of(level.dimension(), surface, 0.0F, 0.0F);
        data.setRespawnData(respawn);
        level.setRespawnData(respawn);
        TrupeRpg.LOGGER.info("Spawn inicial definido para {}: {}", level.dimension().identifier(), surface);
    }
}
