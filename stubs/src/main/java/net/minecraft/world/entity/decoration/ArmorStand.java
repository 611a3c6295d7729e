// Stand-in for Minecraft's ArmorStand (net.minecraft.world.entity.decoration): a living stand with client flag bits.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Stand with synced arm and base-plate flags; unlike Minecraft, it registers only max health,
 * armour and zero step height, not every living-entity attribute.
 */
public class ArmorStand extends LivingEntity {
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = SynchedEntityData.defineId(ArmorStand.class, EntityDataSerializers.BYTE);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.STEP_HEIGHT, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLIENT_FLAGS, (byte) 0);
    }

    public void setShowArms(boolean showArms) {
        setFlag(4, showArms);
    }

    public void setNoBasePlate(boolean noBasePlate) {
        setFlag(8, noBasePlate);
    }

    private void setFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_CLIENT_FLAGS);
        entityData.set(DATA_CLIENT_FLAGS, (byte) (on ? flags | bit : flags & ~bit));
    }
}
