package br.com.torsania.truperpg.content.entity.reddemon;

import br.com.torsania.truperpg.content.entity.bossdemon.AbstractGeckoBossDemon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Boss entity whose stats come from TrupeRedDemon; it shares its behaviour with the gray demon.
 */
public class EntityRedDemon extends AbstractGeckoBossDemon {

    public EntityRedDemon(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    /**
     * Starts from the monster defaults and overrides five attributes; change the numbers in
     * TrupeRedDemon, not here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, TrupeRedDemon.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, TrupeRedDemon.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, TrupeRedDemon.ATTACK_DAMAGE)
                .add(Attributes.ARMOR, TrupeRedDemon.ARMOR)
                .add(Attributes.FOLLOW_RANGE, TrupeRedDemon.FOLLOW_RANGE);
    }

    @Override
    protected double wanderSpeed() {
        return 0.9D;
    }
}
