// Stand-in for Minecraft's SpawnEggItem (net.minecraft.world.item): an item that spawns the entity type set by Properties.spawnEgg.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = properties.spawnEgg;
    }

    // Used on a block: the egg's entity is spawned on top of it (finalized, then joining the level) and the egg is used up.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level) || type == null) {
            return InteractionResult.SUCCESS;
        }
        Entity entity = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        BlockPos pos = context.getClickedPos().above();
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (entity instanceof Mob mob) {
            NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level));
        }
        level.addFreshEntity(entity);
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
