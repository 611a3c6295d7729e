/*
 * Gives the ice class key "MonarcaDoGelo" a veil: while the ability is engaged and a sword is in
 * the main hand, the player is kept invisible and nearby mobs drop them as a target. Eligible
 * players are tracked in a shared concurrent set. refreshActiveState adds or removes a player, and
 * each server tick reapplies or clears the veil for those tracked. Players who leave, die, become
 * spectators or lose eligibility are dropped from the set and have their invisibility removed.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class IceMonarchStealthHandler {
    private static final String VEIL_ABILITY_ID = "elfos-natureza_veu_gelido";
    private static final String CLASS_KEY = "MonarcaDoGelo";
    private static final double MOB_CLEAR_RADIUS = 32.0;

    /**
     * This is a concurrent set, so the tick loop can remove entries while iterating, and other
     * calls can change it at the same time.
     */
    private static final Set<UUID> ACTIVE_PLAYERS = ConcurrentHashMap.newKeySet();

    private IceMonarchStealthHandler() {}

    /**
     * A tracked player is kept in the set even without a sword; only the invisibility is cleared,
     * and the tick loop applies it again once a sword is held.
     */
    public static void refreshActiveState(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID id = player.getUUID();
        if (shouldTrackVeil(player)) {
            ACTIVE_PLAYERS.add(id);
            if (!shouldApplyVeil(player)) {
                clearVeil(player);
            }
            return;
        }
        ACTIVE_PLAYERS.remove(id);
        clearVeil(player);
    }

    /**
     * This only stops tracking; it does not remove any invisibility already applied.
     */
    public static void clearActive(UUID uuid) {
        if (uuid != null) {
            ACTIVE_PLAYERS.remove(uuid);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearActive(player.getUUID());
            clearVeil(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With no tracked players, the player list is not touched at all.
        if (ACTIVE_PLAYERS.isEmpty()) {
            return;
        }
        PlayerList playerList = event.getServer().getPlayerList();
        for (UUID uuid : ACTIVE_PLAYERS) {
            ServerPlayer player = playerList.getPlayer(uuid);
            // A UUID with no online player, for example after a disconnect that was missed, is
            // pruned here.
            if (player == null) {
                ACTIVE_PLAYERS.remove(uuid);
                continue;
            }
            if (!shouldTrackVeil(player)) {
                ACTIVE_PLAYERS.remove(uuid);
                clearVeil(player);
                continue;
            }
            // The 40-tick effect is renewed every tick, so it lasts only while the conditions
            // hold, and clearVeil removes it at once when they stop.
            if (shouldApplyVeil(player)) {
                applyVeil(player);
            } else {
                clearVeil(player);
            }
        }
    }

    private static boolean shouldTrackVeil(ServerPlayer player) {
        // Dead and spectator players are not eligible, which removes them from tracking on the
        // next tick.
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            return false;
        }
        if (!CLASS_KEY.equalsIgnoreCase(stringVal(row, "class_key"))) {
            return false;
        }
        // Eligibility needs both the class key from the cached row and the veil ability being
        // engaged.
        return ClassAbilityEnabledService.isEngaged(player, VEIL_ABILITY_ID);
    }

    private static boolean shouldApplyVeil(ServerPlayer player) {
        return shouldTrackVeil(player) && isHoldingSword(player);
    }

    private static boolean isHoldingSword(ServerPlayer player) {
        return !player.getMainHandItem().isEmpty()
                && player.getMainHandItem().is(ItemTags.SWORDS);
    }

    private static void applyVeil(ServerPlayer player) {
        // Invisibility 40 ticks, level I, with no particles and no icon.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false, false));
        clearMobAggro(player);
    }

    private static void clearVeil(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Any invisibility is removed here, whatever its source.
        if (player.hasEffect(MobEffects.INVISIBILITY)) {
            player.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    private static void clearMobAggro(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // inflate grows the box by 32 blocks on every side, so the search spans the player's box
        // plus 64 blocks on each axis.
        AABB area = player.getBoundingBox().inflate(MOB_CLEAR_RADIUS);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area)) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
            }
            // The last attacker is also cleared, so a mob that was just hit does not get its
            // target back through retaliation.
            if (mob.getLastHurtByMob() == player) {
                mob.setLastHurtByMob(null);
            }
        }
    }

    private static String stringVal(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return "";
        }
        return row.get(key).getAsString();
    }
}
