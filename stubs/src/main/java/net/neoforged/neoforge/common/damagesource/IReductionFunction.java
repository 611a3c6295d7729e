// Stand-in for NeoForge's IReductionFunction (net.neoforged.neoforge.common.damagesource): adjusts one damage reduction.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reduction);
}
