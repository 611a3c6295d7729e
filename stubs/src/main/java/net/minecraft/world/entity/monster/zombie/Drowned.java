// Stand-in for Minecraft's Drowned (net.minecraft.world.entity.monster.zombie): the drowned zombie.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Drowned extends Monster {
    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }
}
