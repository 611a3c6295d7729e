// Stand-in for NeoForge's LivingEquipmentChangeEvent (net.neoforged.neoforge.event.entity.living): an equipment slot changed.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike NeoForge's event, this carries no old or new stack.
 */
public class LivingEquipmentChangeEvent extends LivingEvent {
    private final EquipmentSlot slot;

    public LivingEquipmentChangeEvent(LivingEntity entity, EquipmentSlot slot) {
        super(entity);
        this.slot = slot;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }
}
