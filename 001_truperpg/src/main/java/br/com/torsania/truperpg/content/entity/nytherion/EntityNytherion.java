/*
 * Defines a boss monster built on the shared fel-boss base. createAttributes starts from the
 * vanilla monster defaults and overrides five attributes with the TrupeNytherion constants. The
 * constructor sets a 500 experience reward, and wanderSpeed gives the base class the idle movement
 * value.
 */
package br.com.torsania.truperpg.content.entity.nytherion;

import br.com.torsania.truperpg.content.entity.felboss.AbstractGeckoFelBoss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityNytherion extends AbstractGeckoFelBoss {

    public EntityNytherion(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Any attribute not added here keeps the vanilla monster default.
        return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, TrupeNytherion.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, TrupeNytherion.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, TrupeNytherion.ATTACK_DAMAGE)
                .add(Attributes.ARMOR, TrupeNytherion.ARMOR)
                .add(Attributes.FOLLOW_RANGE, TrupeNytherion.FOLLOW_RANGE);
    }

    @Override
    protected double wanderSpeed() {
        // This value goes to the base class through its wanderSpeed hook and is slightly below
        // Vorthanox's 0.85.
        return 0.8D;
    }
}
