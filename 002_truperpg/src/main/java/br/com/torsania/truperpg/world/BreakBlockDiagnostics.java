/*
 * Keeps an in-memory set of player UUIDs opted into break tracing and, only for those players,
 * writes one INFO log line per call about a block position. Event listeners call logEvent, while
 * the break pipeline calls logDestroyResult and logBreakAction. A failed attempt in either of
 * those two also triggers snapshot, which gathers level, permission, region and game mode checks
 * for the same position. The set is static and concurrent, so every caller shares it, and it lasts
 * only as long as the server process.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.region.RegionFlag;
import br.com.torsania.truperpg.region.RegionService;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Trace server-side de quebra de blocos por jogador. */
public final class BreakBlockDiagnostics {
    /**
     * Holds UUIDs rather than player objects, so tracing stays on for a player who reconnects
     * within the same server run; it is cleared only by toggle or by a restart.
     */
    private static final Set<UUID> TRACING = ConcurrentHashMap.newKeySet();

    private BreakBlockDiagnostics() {
    }

    public static boolean isTracing(ServerPlayer player) {
        return player != null && TRACING.contains(player.getUUID());
    }

    /**
     * Flips tracing for the player and returns the new state: true after adding, false after
     * removing. A null player leaves the set untouched and returns false.
     */
    public static boolean toggle(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        UUID uuid = player.getUUID();
        if (TRACING.contains(uuid)) {
            TRACING.remove(uuid);
            return false;
        }
        TRACING.add(uuid);
        return true;
    }

    /**
     * Unlike toggle, calling this on a player who is already traced keeps that player traced.
     */
    public static void enable(ServerPlayer player) {
        if (player != null) {
            TRACING.add(player.getUUID());
        }
    }

    public static void snapshot(ServerPlayer player, BlockPos pos, String stage) {
        if (!isTracing(player)) {
            return;
        }
        // Every later check needs a ServerLevel, so any other level type only logs the reason and
        // stops.
        if (!(player.level() instanceof ServerLevel level)) {
            log(player, stage, pos, "level nao e ServerLevel");
            return;
        }

        // A null server is tolerated below by reporting spawnProtection as false.
        MinecraftServer server = player.level().getServer();
        BlockState state = level.getBlockState(pos);
        boolean chunkLoaded = level.hasChunkAt(pos);
        boolean mayInteract = level.mayInteract(player, pos);
        boolean spawnProtection = server != null && server.isUnderSpawnProtection(level, pos, player);
        // Each lookup result is appended through StringBuilder, which writes a null value as the
        // text null.
        String denyBreak = RegionService.get().denyingRegionName(player, pos, RegionFlag.BLOCK_BREAK);
        String denyBuild = RegionService.get().denyingRegionName(player, pos, RegionFlag.BUILD);

        StringBuilder details = new StringBuilder();
        details.append("dim=").append(WorldRegistryService.dimensionKey(level));
        details.append(" block=").append(state.getBlock().getDescriptionId());
        details.append(" chunkLoaded=").append(chunkLoaded);
        details.append(" mayInteract=").append(mayInteract);
        details.append(" spawnProtection=").append(spawnProtection);
        details.append(" mayBuild=").append(player.getAbilities().mayBuild);
        details.append(" instabuild=").append(player.getAbilities().instabuild);
        details.append(" gameMode=").append(player.gameMode().getName());
        details.append(" trupeData=").append(DynamicLevelBootstrap.isTrupeManagedData(level));
        details.append(" denyBreak=").append(denyBreak);
        details.append(" denyBuild=").append(denyBuild);
        // The probe always returns a string, so a missing or failing optional library still
        // produces a complete line.
        details.append(" ftb=").append(probeFtbChunks(player, level, pos));
        log(player, stage, pos, details.toString());
    }

    public static void logEvent(ServerPlayer player, String event, BlockPos pos, boolean canceled) {
        if (!isTracing(player)) {
            return;
        }
        log(player, event, pos, "canceled=" + canceled);
    }

    /**
     * Reads the block at pos after the attempt, so blockAfter shows the state the attempt left
     * behind.
     */
    public static void logDestroyResult(ServerPlayer player, ServerLevel level, BlockPos pos, boolean success) {
        if (!isTracing(player)) {
            return;
        }
        log(player, "tryBreakBlock", pos, "success=" + success
                + " dim=" + WorldRegistryService.dimensionKey(level)
                + " blockAfter=" + level.getBlockState(pos).getBlock().getDescriptionId());
        if (!success) {
            snapshot(player, pos, "tryBreakBlock-failed");
        }
    }

    /**
     * reason is optional and is left out of the line when null.
     */
    public static void logBreakAction(ServerPlayer player, BlockPos pos, String action, boolean success, String reason) {
        if (!isTracing(player)) {
            return;
        }
        StringBuilder details = new StringBuilder();
        details.append("action=").append(action);
        details.append(" success=").append(success);
        if (reason != null) {
            details.append(" reason=").append(reason);
        }
        log(player, "processBlockBreakingAction", pos, details.toString());
        if (!success) {
            snapshot(player, pos, "processBlockBreakingAction-failed");
        }
    }

    /**
     * Example: player P1, stage tryBreakBlock and pos (10,64,-3) give "[BreakDebug:P1]
     * tryBreakBlock @ [10,64,-3] success=true ...".
     */
    private static void log(ServerPlayer player, String stage, BlockPos pos, String details) {
        TrupeRpg.LOGGER.info("[BreakDebug:{}] {} @ [{},{},{}] {}",
                player.getGameProfile().name(),
                stage,
                pos.getX(), pos.getY(), pos.getZ(),
                details);
    }

    /**
     * Looks the chunk API up by class name, so there is no compile-time dependency on it. The
     * outcome is encoded in the returned text: not-installed when the class is absent, api-null or
     * manager-null for empty handles, and no-shouldPreventInteraction when no three-argument
     * method of that name exists. Otherwise it returns the method's result, or error: plus the
     * exception's simple name.
     */
    private static String probeFtbChunks(ServerPlayer player, ServerLevel level, BlockPos pos) {
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
            Object api = apiClass.getMethod("api").invoke(null);
            if (api == null) {
                return "api-null";
            }
            Object manager = apiClass.getMethod("getManager").invoke(api);
            if (manager == null) {
                return "manager-null";
            }
            for (Method method : manager.getClass().getMethods()) {
                if (!method.getName().equals("shouldPreventInteraction") || method.getParameterCount() != 3) {
                    continue;
                }
                // Passes player, pos and level in that order; an overload that expects another
                // order throws, and the catch below turns that into an error: string.
                Object result = method.invoke(manager, player, pos, level);
                return "shouldPreventInteraction=" + result;
            }
            return "no-shouldPreventInteraction";
        } catch (ClassNotFoundException ignored) {
            return "not-installed";
        } catch (Exception error) {
            return "error:" + error.getClass().getSimpleName();
        }
    }
}
