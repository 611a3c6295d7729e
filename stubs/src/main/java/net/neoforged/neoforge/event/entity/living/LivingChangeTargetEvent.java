// Stand-in for NeoForge's LivingChangeTargetEvent (net.neoforged.neoforge.event.entity.living): a mob is about to change its target.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
