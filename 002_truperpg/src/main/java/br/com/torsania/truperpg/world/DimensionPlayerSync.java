/*
 * Re-sends world state to a player who arrives in a level backed by TrupeLevelData. This happens
 * either through the dimension-change event or when a teleport path calls afterTeleport directly.
 * The work is queued on the server executor. When it runs, it reapplies chunk distances, rebinds
 * the player's game-mode handler to the level, resends level info and pushes the loaded chunks
 * around the player. Levels with any other data type are left alone.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Mantem View Distance, Game Mode e streaming de chunks sincronizados ao entrar em mundo dinamico. */
@EventBusSubscriber(modid = "truperpg")
public final class DimensionPlayerSync {
    /**
     * Radius in chunks around the player; 2 gives a 5x5 square of at most 25 chunks.
     */
    private static final int RESYNC_RADIUS = 2;

    private DimensionPlayerSync() {
    }

    public static void afterTeleport(ServerPlayer player, ServerLevel level) {
        if (!DynamicLevelBootstrap.isTrupeManagedData(level)) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // syncPlayer is handed to the server's executor rather than called inline, and it reads
        // the server from the player again when it runs.
        server.execute(() -> syncPlayer(player, level));
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        afterTeleport(player, level);
    }

    private static void syncPlayer(ServerPlayer player, ServerLevel level) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        DynamicLevelBootstrap.configureChunkSource(server, level);
        // Points the player's game-mode handler at the new level, so its block interactions run
        // against that level.
        player.gameMode.setLevel(level);

        try {
            // A failure here is logged at debug level only, so the chunk resend below still runs.
            server.getPlayerList().sendLevelInfo(player, level);
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("sendLevelInfo falhou para {}: {}", level.dimension().identifier(), error.getMessage());
        }

        resyncNearbyChunks(player, level);
        TrupeRpg.LOGGER.info("Sync cliente para dimensao dinamica {} (jogador={})",
                level.dimension().identifier(),
                player.getGameProfile().name());
    }

    private static void resyncNearbyChunks(ServerPlayer player, ServerLevel level) {
        BlockPos pos = player.blockPosition();
        // Shifting right by 4 floors block coordinates to chunk coordinates, negatives included:
        // x=37 gives chunk 2, and x=-1 gives chunk -1.
        int centerX = pos.getX() >> 4;
        int centerZ = pos.getZ() >> 4;
        for (int dx = -RESYNC_RADIUS; dx <= RESYNC_RADIUS; dx++) {
            for (int dz = -RESYNC_RADIUS; dz <= RESYNC_RADIUS; dz++) {
                int chunkX = centerX + dx;
                int chunkZ = centerZ + dz;
                // Only chunks already loaded are sent; unloaded ones are skipped and are not
                // loaded here.
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                // Failures are caught per chunk, so one chunk that fails to send does not stop the
                // rest.
                try {
                    player.connection.send(new ClientboundLevelChunkWithLightPacket(
                            chunk,
                            level.getLightEngine(),
                            null,
                            null));
                } catch (Exception error) {
                    TrupeRpg.LOGGER.debug("Falha ao reenviar chunk {},{}: {}", chunkX, chunkZ, error.getMessage());
                }
            }
        }
    }
}
