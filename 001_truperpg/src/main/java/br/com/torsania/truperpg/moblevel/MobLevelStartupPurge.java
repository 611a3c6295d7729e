/*
 * Removes eligible mobs when the server starts, but only if the stored purge version is lower than
 * PURGE_VERSION. After the first sweep it sweeps again every 40 ticks until 300 ticks have passed,
 * then records the version so later starts skip the purge. Other code can read isPurgeActive to
 * learn whether the window is still open.
 */
package br.com.torsania.truperpg.moblevel;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Remove os mobs elegiveis carregados ao subir o servidor, uma vez por versao da mecanica de nivel de mobs.
 * Por 15 segundos re-varre a cada 2 segundos.
 */
public final class MobLevelStartupPurge {

    /**
     * Raising this makes every database with an older stored version run the purge once more.
     */
    public static final int PURGE_VERSION = 1;

    private static final int PURGE_DURATION_TICKS = 15 * 20;
    private static final int PURGE_SWEEP_INTERVAL_TICKS = 40;

    /**
     * Set on server start and cleared by finishPurge; the tick handler does nothing while it is
     * false.
     */
    private static volatile boolean purgeActive;
    /**
     * Absolute server tick at which the purge ends; -1 while no purge is running.
     */
    private static volatile int purgeEndsAtTick = -1;

    private MobLevelStartupPurge() {
    }

    public static boolean isPurgeActive() {
        return purgeActive;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // If the version check fails, no purge runs on this start.
        try {
            purgeActive = MobLevelSqliteStore.needsStartupPurge(PURGE_VERSION);
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("Falha ao ler migracao de purge de mobs: {}", error.getMessage());
            purgeActive = false;
            return;
        }
        if (!purgeActive) {
            return;
        }
        MinecraftServer server = event.getServer();
        int removed = purgeLoadedMobs(server);
        // Example: a start at tick 1000 ends the purge at tick 1300.
        purgeEndsAtTick = server.getTickCount() + PURGE_DURATION_TICKS;
        TrupeRpg.LOGGER.info(
            "Migracao mob level v{}: {} mobs hostis removidos na inicializacao. Varreduras por mais {}s antes de liberar spawns nivelados.",
            PURGE_VERSION,
            removed,
            PURGE_DURATION_TICKS / 20
        );
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!purgeActive) {
            return;
        }
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();
        // Sweeps run on ticks that are multiples of 40 and are not counted from the start;
        // starting at 1000, they fall on 1040 through 1280, seven sweeps in all.
        if (tick % PURGE_SWEEP_INTERVAL_TICKS == 0) {
            int removed = purgeLoadedMobs(server);
            if (removed > 0) {
                TrupeRpg.LOGGER.debug("Migracao mob level v{}: varredura removeu {} mobs hostis.", PURGE_VERSION, removed);
            }
        }
        // The end check runs every tick, so it fires at 1300 in the example even though 1300 is
        // not a multiple of 40.
        if (tick >= purgeEndsAtTick) {
            finishPurge(server);
        }
    }

    private static int purgeLoadedMobs(MinecraftServer server) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            AABB bounds = dimensionBounds(level);
            // Eligibility is decided by MobLevelHandler.isEligible, and each match is discarded
            // instead of killed.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, bounds, MobLevelHandler::isEligible)) {
                mob.discard();
                removed++;
            }
        }
        return removed;
    }

    /**
     * The flag is cleared in the finally block even if saving the version fails, so the purge
     * stops now but runs again on the next start.
     */
    private static void finishPurge(MinecraftServer server) {
        if (!purgeActive) {
            return;
        }
        try {
            MobLevelSqliteStore.markStartupPurgeComplete(PURGE_VERSION);
            TrupeRpg.LOGGER.info(
                "Migracao mob level v{} concluida — mobs voltam a spawnar e receber nivel normalmente.",
                PURGE_VERSION
            );
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("Falha ao gravar migracao de purge de mobs: {}", error.getMessage());
        } finally {
            purgeActive = false;
            purgeEndsAtTick = -1;
        }
    }

    /**
     * Covers the full world border horizontally and the dimension's whole height, from minY up to
     * minY plus height.
     */
    private static AABB dimensionBounds(ServerLevel level) {
        int minY = level.dimensionType().minY();
        int maxY = minY + level.dimensionType().height();
        return new AABB(
            level.getWorldBorder().getMinX(),
            minY,
            level.getWorldBorder().getMinZ(),
            level.getWorldBorder().getMaxX(),
            maxY,
            level.getWorldBorder().getMaxZ()
        );
    }
}
