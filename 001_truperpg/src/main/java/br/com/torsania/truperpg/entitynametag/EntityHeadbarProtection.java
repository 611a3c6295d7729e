/*
 * Computes the protection number shown in the headbar above an entity's nametag. For a player it
 * adds the floored Armor attribute, the equipment protection from ToolLevelService and the
 * evolution resistance points; any other living entity gets only its floored, non-negative Armor,
 * and null gives 0.
 */
package br.com.torsania.truperpg.entitynametag;

import br.com.torsania.truperpg.evolution.EvolutionBonusReader;
import br.com.torsania.truperpg.evolution.TrupeEvolutionBonusType;
import br.com.torsania.truperpg.toollevel.ToolLevelService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Proteção da headbar (barra acima da nametag). Para jogadores soma Armor, proteção dos
 * equipamentos e resistências de evolução; para outras entidades usa apenas o Armor.
 */
public final class EntityHeadbarProtection {

    private EntityHeadbarProtection() {}

    public static int resolve(ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        // Armor is floored and then clamped at zero, so an attribute value of 7.9 counts as 7.
        int armorPoints = Math.max(0, (int) Math.floor(player.getAttributeValue(Attributes.ARMOR)));
        int equipmentProtection = ToolLevelService.totalEquipmentProtection(player);
        int evolutionResistance = evolutionResistancePoints(player);
        return armorPoints + equipmentProtection + evolutionResistance;
    }

    public static int resolve(LivingEntity entity) {
        // The player check runs before the null check so that a ServerPlayer passed as a
        // LivingEntity still gets the equipment and evolution terms.
        if (entity instanceof ServerPlayer player) {
            return resolve(player);
        }
        if (entity == null) {
            return 0;
        }
        return Math.max(0, (int) Math.floor(entity.getAttributeValue(Attributes.ARMOR)));
    }

    /**
     * Adds the four resistance bonus values as fractions and turns the sum into whole points.
     */
    private static int evolutionResistancePoints(ServerPlayer player) {
        double total = EvolutionBonusReader.value(player, TrupeEvolutionBonusType.RESISTANCE)
                + EvolutionBonusReader.value(player, TrupeEvolutionBonusType.MELEE_RESISTANCE)
                + EvolutionBonusReader.value(player, TrupeEvolutionBonusType.MAGIC_RESISTANCE)
                + EvolutionBonusReader.value(player, TrupeEvolutionBonusType.RANGED_RESISTANCE);
        // A sum at or below 0.0001, including a negative one, counts as no resistance.
        if (total <= 0.0001) {
            return 0;
        }
        // The fraction is scaled by 100 and rounded, for example a total of 0.125 gives
        // round(12.5) = 13 points.
        return Math.max(0, (int) Math.round(total * 100));
    }
}
