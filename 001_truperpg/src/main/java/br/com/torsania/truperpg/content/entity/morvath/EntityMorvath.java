package br.com.torsania.truperpg.content.entity.morvath;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Boss entity whose stats come from TrupeMorvath; its behaviour lives in AbstractGeckoMorvath.
 */
public class EntityMorvath extends AbstractGeckoMorvath {

    public EntityMorvath(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 150;
    }

    /**
     * Starts from the monster defaults and overrides five attributes; change the numbers in
     * TrupeMorvath, not here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, TrupeMorvath.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, TrupeMorvath.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, TrupeMorvath.ATTACK_DAMAGE)
                .add(Attributes.ARMOR, TrupeMorvath.ARMOR)
                .add(Attributes.FOLLOW_RANGE, TrupeMorvath.FOLLOW_RANGE);
    }

    @Override
    protected double wanderSpeed() {
        return 0.8D;
    }
}
