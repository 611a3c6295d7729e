/*
 * Applies the RPG stat totals to a server player as attribute modifiers, and removes them again.
 * apply gives each total its own fixed truperpg identifier and attribute: max health, attack
 * damage, attack speed, luck, mining efficiency, armor and max absorption. Agility goes through
 * AgilityAttributeReplacement instead. clear removes the same identifiers, and because each
 * identifier is removed before it is added again, a repeated apply replaces the previous bonus
 * rather than stacking on top of it.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.playerclass.AgilityAttributeReplacement;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class RpgStatApplier {

    /**
     * Each stat has one stable id. apply and clear must use the same id, or the modifier cannot be
     * found to replace or remove.
     */
    private static final Identifier VIDA_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_vida");
    private static final Identifier FORCA_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_forca");
    private static final Identifier DESTREZA_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_destreza");
    private static final Identifier AGILIDADE_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_agilidade");
    private static final Identifier SORTE_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_sorte");
    private static final Identifier INTELIGENCIA_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_inteligencia");
    private static final Identifier RESISTENCIA_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_resistencia");
    private static final Identifier ARCANO_ID = Identifier.fromNamespaceAndPath("truperpg", "rpg_arcano");

    private RpgStatApplier() {
    }

    public static void apply(ServerPlayer player, RpgCatalog.Totals totals) {
        if (player == null || totals == null) {
            return;
        }
        // Every total passes through CombatSafety.sanitizeAttributeBonus before it reaches an
        // attribute.
        applyModifier(player, Attributes.MAX_HEALTH, VIDA_ID,
                CombatSafety.sanitizeAttributeBonus(totals.maxHp()));
        applyModifier(player, Attributes.ATTACK_DAMAGE, FORCA_ID,
                CombatSafety.sanitizeAttributeBonus(totals.attackDamage()));
        applyModifier(player, Attributes.ATTACK_SPEED, DESTREZA_ID,
                CombatSafety.sanitizeAttributeBonus(totals.attackSpeed()));
        // Movement speed is not set directly here; the total is handed to
        // AgilityAttributeReplacement with the agility id.
        AgilityAttributeReplacement.applyRpgTotal(player, AGILIDADE_ID,
                CombatSafety.sanitizeAttributeBonus(totals.movementSpeed()));
        applyModifier(player, Attributes.LUCK, SORTE_ID,
                CombatSafety.sanitizeAttributeBonus(totals.luck()));
        applyModifier(player, Attributes.MINING_EFFICIENCY, INTELIGENCIA_ID,
                CombatSafety.sanitizeAttributeBonus(totals.miningEfficiency()));
        applyModifier(player, Attributes.ARMOR, RESISTENCIA_ID,
                CombatSafety.sanitizeAttributeBonus(totals.armor()));
        applyModifier(player, Attributes.MAX_ABSORPTION, ARCANO_ID,
                CombatSafety.sanitizeAttributeBonus(totals.maxAbsorption()));
        // Clamping runs after all the modifiers, so it sees the final maximums. For example, a
        // player at 30 health whose max health falls to 20 is set to 20.
        clampHealth(player);
        clampAbsorption(player);
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        removeModifier(player, Attributes.MAX_HEALTH, VIDA_ID);
        removeModifier(player, Attributes.ATTACK_DAMAGE, FORCA_ID);
        removeModifier(player, Attributes.ATTACK_SPEED, DESTREZA_ID);
        AgilityAttributeReplacement.clear(player, AGILIDADE_ID);
        // clear also calls stripLegacyMovementSpeed, which apply does not.
        AgilityAttributeReplacement.stripLegacyMovementSpeed(player);
        removeModifier(player, Attributes.LUCK, SORTE_ID);
        removeModifier(player, Attributes.MINING_EFFICIENCY, INTELIGENCIA_ID);
        removeModifier(player, Attributes.ARMOR, RESISTENCIA_ID);
        removeModifier(player, Attributes.MAX_ABSORPTION, ARCANO_ID);
    }

    private static void applyModifier(
            ServerPlayer player,
            Holder<Attribute> attribute,
            Identifier id,
            double amount
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // Removing first means one id never holds two modifiers. It also means a near-zero amount
        // leaves the attribute with no RPG modifier at all.
        instance.removeModifier(id);
        if (Math.abs(amount) < 0.0001D) {
            return;
        }
        // Transient modifiers are not saved with the player's data. ADD_VALUE adds the amount to
        // the attribute's base value before any multiplier applies.
        instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = player.getAttribute(attribute);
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
     * Compares the current absorption amount with the MAX_ABSORPTION attribute value and lowers it
     * to that cap, so a smaller arcano bonus leaves no absorption above the new limit.
     */
    private static void clampAbsorption(ServerPlayer player) {
        float maxAbsorption = player.getAbsorptionAmount();
        float cap = (float) player.getAttributeValue(Attributes.MAX_ABSORPTION);
        if (maxAbsorption > cap) {
            player.setAbsorptionAmount(cap);
        }
    }
}
