// Stand-in for Minecraft's Monster (net.minecraft.world.entity.monster): a hostile mob; also used for the vanilla monsters the mod spawns.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED);
    }
}
