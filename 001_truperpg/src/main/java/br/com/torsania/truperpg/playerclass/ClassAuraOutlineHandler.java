/*
 * Keeps a coloured glowing outline on each player whose active class power has an aura, and
 * removes it when the aura or its outline setting is gone. refresh resolves the power and its
 * stored customisation into a snapshot. It then either applies the snapshot and records it in
 * STATES, or clears any outline already recorded. On each post tick, onPlayerTick works only for
 * players with an active entry. Every 100 ticks it reapplies the glow if the player has lost it,
 * and every 60 ticks it moves animated outlines to the next colour stop. Logout removes the entry
 * and clears the outline.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeRpg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gerencia outlines coloridos das auras de classe, incluindo a animação de gradiente
 * e a reaplicação periódica do brilho.
 */
public final class ClassAuraOutlineHandler {

    private static final int GLOW_GUARD_INTERVAL = 100;
    public static final int GRADIENT_TICK_INTERVAL = 60;

    /**
     * Keyed by player UUID. Entries are created only by applySnapshot, always with active set to
     * true, and are removed by invalidate and clearIfActive. A player with no entry costs only one
     * map lookup per tick.
     */
    private static final Map<UUID, PlayerOutlineState> STATES = new ConcurrentHashMap<>();

    private ClassAuraOutlineHandler() {}

    public static void invalidate(UUID uuid) {
        if (uuid == null) return;
        STATES.remove(uuid);
    }

    public static void refresh(ServerPlayer player) {
        if (player == null) return;
        try {
            // Passing true loads the player's saved customisation. Any exception from loading or
            // resolving is logged at debug level and leads to the outline being cleared, so a bad
            // customisation never leaves a stale glow.
            OutlineSnapshot snapshot = resolveSnapshot(player, true);
            if (!snapshot.wantOutline()) {
                clearIfActive(player);
                return;
            }
            // Always starts at colour stop 0. For animated outlines, later changes of stop come
            // only from onPlayerTick.
            applySnapshot(player, snapshot, 0);
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("Aura outline ignorada para {}", player.getGameProfile().name(), error);
            clearIfActive(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();
        PlayerOutlineState state = STATES.get(uuid);
        if (state == null || !state.active()) return;

        // This guard brings the glow back if something else has removed it. It reapplies the last
        // recorded phase so an animated outline does not jump back to its first colour.
        if (player.tickCount % GLOW_GUARD_INTERVAL == 0 && !player.isCurrentlyGlowing()) {
            AuraOutlineSupport.apply(player.level(), player, state.resolved(), state.lastPhase());
        }

        if (!state.resolved().animated()) return;
        if (player.tickCount % GRADIENT_TICK_INTERVAL != 0) return;

        // Example: at tickCount 180 with 3 colours, 180 / 60 = 3 and floorMod(3, 3) = 0, so the
        // outline moves back to the first stop.
        int phase = gradientPhase(player.tickCount, state.resolved().colors().length);
        // When the phase has not changed, nothing is updated or stored, which avoids a repeated
        // colour update.
        if (phase == state.lastPhase()) return;

        var color = state.resolved().colorAtPhase(phase);
        AuraOutlineSupport.updateColor(player.level(), color);
        // The state is replaced with withPhase so the next comparison and the glow guard both use
        // the new stop.
        STATES.put(uuid, state.withPhase(phase));
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        invalidate(player.getUUID());
        AuraOutlineSupport.clear(player.level(), player);
    }

    private static void clearIfActive(ServerPlayer player) {
        // The entry is removed before the active flag is checked, so even an inactive entry does
        // not outlive this call.
        PlayerOutlineState previous = STATES.remove(player.getUUID());
        if (previous == null || !previous.active()) return;
        AuraOutlineSupport.clear(player.level(), player);
    }

    private static void applySnapshot(ServerPlayer player, OutlineSnapshot snapshot, int phase) {
        UUID uuid = player.getUUID();
        PlayerOutlineState previous = STATES.get(uuid);
        // Reapplying is skipped only when the outline is already active with the same
        // customisation signature and is either static or already at the requested phase. Example:
        // an animated outline that has reached phase 2 fails the phase test against 0 and is
        // applied again from stop 0.
        if (previous != null
                && previous.active()
                && previous.customSignature() == snapshot.customSignature()
                && (!snapshot.resolved().animated() || previous.lastPhase() == phase)) {
            return;
        }
        AuraOutlineSupport.apply(player.level(), player, snapshot.resolved(), phase);
        STATES.put(uuid, new PlayerOutlineState(true, snapshot.customSignature(), snapshot.resolved(), phase));
    }

    private static OutlineSnapshot resolveSnapshot(ServerPlayer player, boolean allowStoreLoad) throws Exception {
        ClassPower power = ClassPowerCache.activePower(player);
        if (power == null || !power.hasAura()) {
            return OutlineSnapshot.disabled();
        }

        // A null aura is treated as an empty string before the customisation lookup.
        String auraType = power.aura() == null ? "" : power.aura();
        String classKey = ClassPowerCache.activeClassKey(player);
        // When store loading is not allowed, default settings for the aura and class are used. The
        // only call in this file passes true.
        AuraCustomization custom = allowStoreLoad
                ? AuraCustomizationStore.load(player.getUUID(), auraType, classKey)
                : AuraCustomization.defaultsFor(auraType, classKey);

        if (!AuraOutlineSupport.shouldUseOutline(custom)) {
            return OutlineSnapshot.disabled();
        }
        return new OutlineSnapshot(
                true,
                AuraOutlineColorResolver.signature(custom),
                AuraOutlineColorResolver.resolve(custom)
        );
    }

    private static int gradientPhase(long tick, int stops) {
        // Math.max(1, stops) keeps the modulo from dividing by zero when the colour array is
        // empty. In that case the phase is always 0.
        return Math.floorMod(tick / GRADIENT_TICK_INTERVAL, Math.max(1, stops));
    }

    private record OutlineSnapshot(
            boolean wantOutline,
            int customSignature,
            AuraOutlineColorResolver.ResolvedOutline resolved
    ) {
        private static OutlineSnapshot disabled() {
            // Even the disabled snapshot carries a single white, non-animated outline, so resolved
            // is never null.
            return new OutlineSnapshot(false, 0, new AuraOutlineColorResolver.ResolvedOutline(new ChatFormatting[]{ChatFormatting.WHITE}, false));
        }
    }

    private record PlayerOutlineState(
            boolean active,
            int customSignature,
            AuraOutlineColorResolver.ResolvedOutline resolved,
            int lastPhase
    ) {
        /**
         * Changes only the phase and copies the other fields, keeping active, signature and
         * colours as they were.
         */
        private PlayerOutlineState withPhase(int phase) {
            return new PlayerOutlineState(active, customSignature, resolved, phase);
        }
    }
}
