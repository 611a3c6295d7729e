package br.com.torsania.truperpg.content.entity.graydemon;

import br.com.torsania.truperpg.content.entity.bossdemon.AbstractGeckoBossDemon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Boss entity whose stats come from TrupeGrayDemon; it shares its behaviour with the red demon.
 */
public class EntityGrayDemon extends AbstractGeckoBossDemon {

    public EntityGrayDemon(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    /**
     * Starts from the monster defaults and overrides five attributes; change the numbers in
     * TrupeGrayDemon, not here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, TrupeGrayDemon.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, TrupeGrayDemon.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, TrupeGrayDemon.ATTACK_DAMAGE)
                .add(Attributes.ARMOR, TrupeGrayDemon.ARMOR)
                .add(Attributes.FOLLOW_RANGE, TrupeGrayDemon.FOLLOW_RANGE);
    }

    @Override
    protected double wanderSpeed() {
        return 0.9D;
    }
}
