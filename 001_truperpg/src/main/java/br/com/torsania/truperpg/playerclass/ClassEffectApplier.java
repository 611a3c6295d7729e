/*
 * Applies a player's class stat bonuses and active class power as attribute modifiers, driven by
 * NeoForge player events. On login it warms the RPG cache and syncs the tier, then applies effects
 * and refreshes the aura, features, ability toggles and the setup reminder. Respawn reapplies the
 * effects, aura and features, and a tick handler reapplies the effects every 100 ticks. Each stat
 * uses a fixed truperpg identifier, so reapplying replaces the earlier modifier rather than
 * stacking it, and clear removes all of them. The row comes from the cache service, with the local
 * store as a fallback.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.rpg.RpgService;

import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClassEffectApplier {
    /**
     * One fixed id per stat; apply and remove find the earlier modifier by this id.
     */
    private static final Identifier VIDA_ID = id("class_vida");
    private static final Identifier FORCA_ID = id("class_forca");
    private static final Identifier DESTREZA_ID = id("class_destreza");
    private static final Identifier AGILIDADE_ID = id("class_agilidade");
    private static final Identifier SORTE_ID = id("class_sorte");
    private static final Identifier INTELIGENCIA_ID = id("class_inteligencia");
    private static final Identifier RESISTENCIA_ID = id("class_resistencia");
    private static final Identifier ARCANO_ID = id("class_arcano");

    private ClassEffectApplier() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs before anything below reads the player's row.
            PlayerRpgCacheService.warmOnLogin(player);
            try {
                // A forced stat sync happens only when ensureTierSynced reports a change; a
                // failure here is logged at debug level and login handling continues.
                if (PlayerClassLocalStore.ensureTierSynced(player.getUUID())) {
                    RpgService.syncPlayerStats(player, true);
                }
            } catch (Exception error) {
                TrupeRpg.LOGGER.debug("Tier sync no login ignorado para {}", player.getGameProfile().name(), error);
            }
            applyForPlayer(player);
            ClassAuraOutlineHandler.refresh(player);
            ClassFeatureService.syncToPlayer(player);
            ClassAbilityEnabledService.hydrate(player);
            notifyClassSetupIfNeeded(player);
        }
    }

    /**
     * Sends the reminder only when the registry is loaded and ClassTierRules.needsClassSetup
     * accepts the row; the row is taken from the cache or else the local store, and errors are
     * logged at debug level only.
     */
    private static void notifyClassSetupIfNeeded(ServerPlayer player) {
        if (!ClassTreeRegistry.isLoaded()) {
            return;
        }
        try {
            JsonObject row = PlayerRpgRowCache.get(player.getUUID());
            if (row == null) {
                row = PlayerRpgLocalStore.loadRowForClass(player.getUUID());
            }
            if (row == null || !ClassTierRules.needsClassSetup(row)) {
                return;
            }
            player.sendSystemMessage(Component.literal(
                "§6[Classes] §fAbra o RPG (J) e configure sua raca e linhagem. O tier sera automatico pelo seu nivel."));
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("Aviso de setup de classe ignorado para {}", player.getGameProfile().name(), error);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Ability-toggle hydration and the setup reminder run only on login, not here.
        if (event.getEntity() instanceof ServerPlayer player) {
            applyForPlayer(player);
            ClassAuraOutlineHandler.refresh(player);
            ClassFeatureService.syncToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Reapplies about every 5 seconds at the standard 20 ticks per second, keyed to each
            // player's own tickCount.
            if (player.tickCount % 100 != 0) {
                return;
            }
            applyForPlayer(player);
        }
    }

    /**
     * Does nothing while the registry is not loaded, leaving any existing modifiers in place. A
     * missing row clears all class modifiers, and any exception also clears them, so half-applied
     * bonuses do not stay behind.
     */
    public static void applyForPlayer(ServerPlayer player) {
        if (player == null || !ClassTreeRegistry.isLoaded()) {
            return;
        }
        try {
            JsonObject row = PlayerRpgCacheService.resolveRow(player);
            if (row == null) {
                row = PlayerRpgLocalStore.loadRowForClass(player.getUUID());
            }
            if (row == null) {
                clear(player);
                return;
            }
            // Bonuses are keyed by stat name; a key missing from the map counts as 0.
            Map<String, Double> bonuses = PlayerClassLocalStore.activeBonuses(row);
            applyBonuses(player, bonuses);
            applyActivePower(player);
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn(
                "Falha ao aplicar efeitos de classe para {}: {}",
                player.getGameProfile().name(),
                error.getMessage()
            );
            clear(player);
        }
    }

    /**
     * Every power modifier shares the prefix "truperpg:class_power_" and is removed before
     * reapplying, so a changed or removed power leaves nothing behind.
     */
    private static void applyActivePower(ServerPlayer player) {
        ClassPower power = ClassPowerCache.activePower(player);
        ModAttributeBridge.clearModifiersWithPrefix(player, "truperpg:class_power_");
        if (power == null) {
            return;
        }
        // Reads the row cache directly, without the local-store fallback; with no cached row, or a
        // blank class key, the power is applied under "active".
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        String classKey = row != null ? stringVal(row, "class_key") : "";
        ModAttributeBridge.applyPower(player, classKey.isBlank() ? "active" : classKey, power);
    }

    private static String stringVal(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /**
     * Unlike applyForPlayer alone, this also forces a stat sync afterwards.
     */
    public static void refresh(ServerPlayer player) {
        applyForPlayer(player);
        RpgService.syncPlayerStats(player, true);
    }

    private static void applyBonuses(ServerPlayer player, Map<String, Double> bonuses) {
        // Legacy movement-speed modifiers are stripped first; agility is then applied through
        // AgilityAttributeReplacement rather than apply.
        AgilityAttributeReplacement.stripLegacyMovementSpeed(player);

        apply(player, Attributes.MAX_HEALTH, VIDA_ID, bonus(bonuses, "vida"));
        apply(player, Attributes.ATTACK_DAMAGE, FORCA_ID, bonus(bonuses, "forca"));
        apply(player, Attributes.ATTACK_SPEED, DESTREZA_ID, bonus(bonuses, "destreza"));
        AgilityAttributeReplacement.applyClassBonus(player, AGILIDADE_ID, bonus(bonuses, "agilidade"));
        apply(player, Attributes.LUCK, SORTE_ID, bonus(bonuses, "sorte"));
        apply(player, Attributes.MINING_EFFICIENCY, INTELIGENCIA_ID, bonus(bonuses, "inteligencia"));
        apply(player, Attributes.ARMOR, RESISTENCIA_ID, bonus(bonuses, "resistencia"));
        apply(player, Attributes.MAX_ABSORPTION, ARCANO_ID, bonus(bonuses, "arcano"));
        // Runs last because a lower max-health bonus can leave health above the new maximum; for
        // example, health 30 with max health dropping to 24 is set to 24.
        clampHealth(player);
    }

    /**
     * Undoes everything applyBonuses and applyActivePower can add; removing a modifier that is
     * absent does nothing.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ModAttributeBridge.clearModifiersWithPrefix(player, "truperpg:class_power_");
        remove(player, Attributes.MAX_HEALTH, VIDA_ID);
        remove(player, Attributes.ATTACK_DAMAGE, FORCA_ID);
        remove(player, Attributes.ATTACK_SPEED, DESTREZA_ID);
        AgilityAttributeReplacement.clear(player, AGILIDADE_ID);
        AgilityAttributeReplacement.stripLegacyMovementSpeed(player);
        remove(player, Attributes.LUCK, SORTE_ID);
        remove(player, Attributes.MINING_EFFICIENCY, INTELIGENCIA_ID);
        remove(player, Attributes.ARMOR, RESISTENCIA_ID);
        remove(player, Attributes.MAX_ABSORPTION, ARCANO_ID);
    }

    /**
     * Each value passes through CombatSafety.sanitizeAttributeBonus; a missing key becomes 0.0
     * before that.
     */
    private static double bonus(Map<String, Double> bonuses, String key) {
        return CombatSafety.sanitizeAttributeBonus(bonuses.getOrDefault(key, 0.0D));
    }

    private static void apply(ServerPlayer player, Holder<Attribute> attribute, Identifier id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // Removing first makes each call a replacement, not an addition. Amounts below 0.0001 in
        // magnitude leave no modifier. ADD_VALUE adds a flat amount, so a vida bonus of 4.0 raises
        // max health by 4 (two hearts).
        instance.removeModifier(id);
        if (Math.abs(amount) < 0.0001D) {
            return;
        }
        // Transient modifiers are not written to the player's save data, so they exist only while
        // these handlers reapply them.
        instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void remove(ServerPlayer player, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = player.getAttribute(attribute);
        // The instance is null when the player lacks that attribute.
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    private static void clampHealth(ServerPlayer player) {
        float maxHealth = player.getMaxHealth();
        if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
    }

    /**
     * Yields ids such as truperpg:class_vida.
     */
    private static Identifier id(String suffix) {
        return Identifier.fromNamespaceAndPath("truperpg", suffix);
    }
}
