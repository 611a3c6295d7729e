/*
 * Holds the shared leveling logic: XP grants for mined blocks and damage taken, per-player sums of
 * armor bonuses across equipment slots, and the tooltip lines for a levelable stack. All XP passes
 * through grantXp, which applies donor scaling and the item's own XP multiplier and sends an
 * action-bar message when the level rises. The totals read ToolLevelStorage bonuses per stack with
 * the player overload, and ToolLevelHandler uses them for protection, thorns and regeneration.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.doador.DoadorBuffService;
import br.com.torsania.truperpg.evolution.EvolutionAttributeApplier;
import br.com.torsania.truperpg.evolution.EvolutionUnlockStorage;
import br.com.torsania.truperpg.evolution.ExternalAttributeDefinitions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ToolLevelService {
    private ToolLevelService() {
    }

    /**
     * Returns the number of levels gained, or 0 when the feature is off, the input is missing, or
     * the tool is not a mining or hybrid kind.
     */
    public static int grantBlockXp(ServerPlayer player, ItemStack tool) {
        if (!ToolLevelConfig.enabled() || player == null || tool == null || tool.isEmpty()) {
            return 0;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        if (kind != ToolLevelKind.MINING && kind != ToolLevelKind.HYBRID) {
            return 0;
        }
        return grantXp(player, tool, ToolLevelConfig.xpBlock());
    }

    public static void grantArmorDamageXp(ServerPlayer player, float damageAmount) {
        if (!ToolLevelConfig.enabled() || player == null || player.isCreative() || damageAmount <= 0.0F) {
            return;
        }
        int baseXp = ToolLevelConfig.xpDamageTaken();
        // Adds half the damage, at least 1: 7 damage adds 3, and 1 damage adds 1 instead of 0.
        int bonusXp = Math.max(1, (int) (damageAmount / 2.0F));
        int totalXp = baseXp + bonusXp;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (ToolLevelCatalog.isLevelable(armor) && ToolLevelCatalog.kindOf(armor) == ToolLevelKind.ARMOR) {
                // Each levelable armor piece worn gets the full amount separately. It is not split
                // across pieces.
                grantXp(player, armor, totalXp);
            }
        }
    }

    public static int totalArmorProtection(ServerPlayer player) {
        return totalEquipmentProtection(player);
    }

    /**
     * Loops over every equipment slot, including hand slots, so protection from a levelable held
     * item counts too.
     */
    public static int totalEquipmentProtection(ServerPlayer player) {
        int total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (ToolLevelCatalog.isLevelable(stack)) {
                total += ToolLevelStorage.bonusesOf(stack, player).protection();
            }
        }
        return total;
    }

    /**
     * This sum and the thorns and vitality sums below include only armor slots. They add bonuses
     * from any levelable stack there, without checking its kind.
     */
    public static int totalArmorRegeneration(ServerPlayer player) {
        int total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (ToolLevelCatalog.isLevelable(armor)) {
                total += ToolLevelStorage.bonusesOf(armor, player).regeneration();
            }
        }
        return total;
    }

    public static int totalArmorThorns(ServerPlayer player) {
        int total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (ToolLevelCatalog.isLevelable(armor)) {
                total += ToolLevelStorage.bonusesOf(armor, player).thorns();
            }
        }
        return total;
    }

    public static int totalArmorVitality(ServerPlayer player) {
        int total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (ToolLevelCatalog.isLevelable(armor)) {
                total += ToolLevelStorage.bonusesOf(armor, player).vitality();
            }
        }
        return total;
    }

    private static int grantXp(ServerPlayer player, ItemStack stack, int amount) {
        ToolLevelStorage.ensureInitialized(stack);
        // Bonuses are read before addXp, so the multiplier is the one from before this grant's
        // level-up.
        ToolLevelBonuses bonuses = ToolLevelStorage.bonusesOf(stack, player);
        int withDonor = DoadorBuffService.scaleToolXp(player, amount);
        // The donor-scaled amount is multiplied, rounded and raised to at least 1.
        int adjusted = Math.max(1, Math.round(withDonor * bonuses.experienceMultiplier()));
        int previousLevel = ToolLevelStorage.levelOf(stack);
        ToolLevelStorage.addXp(stack, adjusted);
        int newLevel = ToolLevelStorage.levelOf(stack);
        if (newLevel > previousLevel) {
            TrupeNotify.actionBar(player,
                "Equipamento nivel " + newLevel + "! Pressione K para evoluir.");
        }
        // The difference can be more than 1 when a large grant crosses several thresholds.
        return newLevel - previousLevel;
    }

    public static List<Component> bonusLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        if (!ToolLevelCatalog.isLevelable(stack)) {
            return lines;
        }
        int level = ToolLevelStorage.levelOf(stack);
        // Uses the overload without a player, so the shown values do not depend on who is viewing
        // the stack.
        ToolLevelBonuses bonuses = ToolLevelStorage.bonusesOf(stack);
        int unspent = EvolutionUnlockStorage.unspentPoints(stack);
        // A stack at level 0 shows no lines, even if it has unspent points.
        if (level <= 0) {
            return lines;
        }
        if (unspent > 0) {
            lines.add(Component.translatable("tooltip.truperpg.tool_level.unspent", unspent));
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == ToolLevelKind.MINING || kind == ToolLevelKind.HYBRID) {
            // The value is floored, so a multiplier of 1.255 shows 25 and anything under a 1% gain
            // is hidden.
            int speedPct = (int) Math.floor((bonuses.speedMultiplier() - 1.0F) * 100.0F);
            if (speedPct >= 1) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.speed", speedPct));
            }
            if (bonuses.fortune() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.fortune", bonuses.fortune()));
            }
            if (bonuses.durability() > 0) {
                // Shown as ten times the point count, matching the 10% per point repair chance in
                // ToolLevelHandler.
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.durability", bonuses.durability() * 10));
            }
            int xpPct = (int) Math.floor((bonuses.experienceMultiplier() - 1.0F) * 100.0F);
            if (xpPct >= 1) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.experience", xpPct));
            }
        }
        // Hybrid tools pass both this check and the mining check above, so they list both sets of
        // lines.
        if (kind == ToolLevelKind.COMBAT || kind == ToolLevelKind.HYBRID) {
            if (bonuses.sharpness() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.sharpness", bonuses.sharpness()));
            }
            if (bonuses.looting() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.looting", bonuses.looting()));
            }
            if (bonuses.knockback() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.knockback", bonuses.knockback()));
            }
            if (bonuses.lifesteal() > 0.01F) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.lifesteal",
                    String.format("%.0f", bonuses.lifesteal() * 100.0F)));
            }
        }
        if (kind == ToolLevelKind.ARMOR) {
            if (bonuses.protection() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.protection", bonuses.protection()));
            }
            if (bonuses.regeneration() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.regeneration", bonuses.regeneration()));
            }
            if (bonuses.thorns() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.thorns", bonuses.thorns()));
            }
            if (bonuses.vitality() > 0) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.bonus.vitality", bonuses.vitality()));
            }
        }
        for (var total : EvolutionAttributeApplier.previewToolBonuses(stack)) {
            var definition = ExternalAttributeDefinitions.get(total.attributeId());
            String bonus = definition.formatBonus(total.amount(), total.operation());
            // Preview entries whose formatted bonus is blank are left out.
            if (!bonus.isBlank()) {
                lines.add(Component.translatable("tooltip.truperpg.tool_level.preview", definition.label(), bonus));
            }
        }
        return lines;
    }
}
