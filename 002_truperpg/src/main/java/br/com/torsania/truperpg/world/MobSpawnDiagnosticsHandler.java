/*
 * Connects MobSpawnDiagnostics to the event bus: it logs a world snapshot on level load, and
 * monitors mob spawn finalization and entity joins, including events that were cancelled. Join
 * events also schedule the one-tick-later presence check. Non-Mob entities are ignored by both
 * entity hooks.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Hooks de monitoramento (prioridade mais baixa, recebendo eventos cancelados) para documentar o pipeline de spawn/join. */
@EventBusSubscriber(modid = "truperpg")
public final class MobSpawnDiagnosticsHandler {

    private MobSpawnDiagnosticsHandler() {}

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Only this hook checks the enabled flag here; the entity hooks rely on the checks inside
        // MobSpawnDiagnostics.
        if (!MobSpawnDiagnostics.isEnabled()) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel level) {
            MobSpawnDiagnostics.logWorldSnapshot(level, "LevelEvent.Load");
        }
    }

    /**
     * Lowest priority with receiveCanceled lets this hook see the final outcome after every other
     * handler, cancelled spawns included.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFinalizeSpawnMonitor(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof Mob)) {
            return;
        }
        MobSpawnDiagnostics.logFinalizeSpawn(event, "MONITOR", event.isSpawnCancelled());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onEntityJoinMonitor(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob)) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel level) {
            MobSpawnDiagnostics.logEntityJoin(event, "MONITOR");
            // The post-join check needs a server to schedule its task, so it is skipped when none
            // is attached.
            if (level.getServer() != null) {
                MobSpawnDiagnostics.schedulePostJoinCheck(level.getServer(), level, event.getEntity(), event.isCanceled());
            }
        }
    }
}
