/*
 * Per-tick gameplay hook that receives a player and that attribute's current value.
 */
package br.com.torsania.truperpg.attribute;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface TrupeCustomAttributeEffect {
    void apply(ServerPlayer player, double value);
}
