// Stand-in for NeoForge's LivingIncomingDamageEvent (net.neoforged.neoforge.event.entity.living): damage about to hit an entity, backed by its DamageContainer.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.damagesource.IReductionFunction;

/**
 * There is no getContainer accessor here, unlike NeoForge's event; reads and writes go straight to
 * the container.
 */
public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    public float getAmount() {
        return container.getNewDamage();
    }

    public float getOriginalAmount() {
        return container.getOriginalDamage();
    }

    public void setAmount(float amount) {
        container.setNewDamage(amount);
    }

    public void addReductionModifier(DamageContainer.Reduction type, IReductionFunction function) {
        container.addModifier(type, function);
    }
}
