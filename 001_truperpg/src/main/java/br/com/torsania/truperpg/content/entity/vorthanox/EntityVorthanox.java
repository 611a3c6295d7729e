/*
 * Defines a boss monster built on the shared fel-boss base. createAttributes starts from the
 * vanilla monster defaults and overrides five attributes with the TrupeVorthanox constants. The
 * constructor sets a 200 experience reward, and wanderSpeed gives the base class the idle movement
 * value.
 */
package br.com.torsania.truperpg.content.entity.vorthanox;

import br.com.torsania.truperpg.content.entity.felboss.AbstractGeckoFelBoss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityVorthanox extends AbstractGeckoFelBoss {

    public EntityVorthanox(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Any attribute not added here keeps the vanilla monster default.
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, TrupeVorthanox.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, TrupeVorthanox.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, TrupeVorthanox.ATTACK_DAMAGE)
                .add(Attributes.ARMOR, TrupeVorthanox.ARMOR)
                .add(Attributes.FOLLOW_RANGE, TrupeVorthanox.FOLLOW_RANGE);
    }

    @Override
    protected double wanderSpeed() {
        // This value goes to the base class through its wanderSpeed hook and is slightly above
        // Nytherion's 0.8.
        return 0.85D;
    }
}
