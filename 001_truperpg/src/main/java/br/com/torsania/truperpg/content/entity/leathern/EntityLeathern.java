package br.com.torsania.truperpg.content.entity.leathern;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Boss entity whose stats come from TrupeLeathern; its behaviour lives in AbstractGeckoLeathern.
 */
public class EntityLeathern extends AbstractGeckoLeathern {

    public EntityLeathern(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 60;
    }

    /**
     * Starts from the monster defaults and overrides five attributes; change the numbers in
     * TrupeLeathern, not here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, TrupeLeathern.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, TrupeLeathern.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, TrupeLeathern.ATTACK_DAMAGE)
                .add(Attributes.ARMOR, TrupeLeathern.ARMOR)
                .add(Attributes.FOLLOW_RANGE, TrupeLeathern.FOLLOW_RANGE);
    }

    @Override
    protected double wanderSpeed() {
        return 1.0D;
    }
}
