// Stand-in for NeoForge's DamageContainer (net.neoforged.neoforge.common.damagesource): the damage of one hit and the modifiers of its reductions.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    public enum Reduction {
        ARMOR
    }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float damage) {
        this.source = source;
        this.originalDamage = damage;
        this.newDamage = damage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public void addModifier(Reduction type, IReductionFunction function) {
        // Modifiers are only stored, and nothing in this stub applies them, while NeoForge runs
        // each reduction's modifiers when it works out that reduction.
        modifiers.computeIfAbsent(type, t -> new ArrayList<>()).add(function);
    }
}
