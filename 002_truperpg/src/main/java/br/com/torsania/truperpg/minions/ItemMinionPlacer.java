package br.com.torsania.truperpg.minions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Item que coloca um minion da sua profissão, com o jogador como dono.
 */
public class ItemMinionPlacer extends Item {
	private final MinionProfession profession;

	public ItemMinionPlacer(MinionProfession profession, Item.Properties properties) {
		super(properties);
		this.profession = profession;
	}

	/**
	 * The minion stands on the face that was clicked, turned towards the player. Without a player
	 * there is no owner, so nothing is placed.
	 */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		if (player == null) {
			return InteractionResult.PASS;
		}
		if (!(level instanceof ServerLevel serverLevel)) {
			return InteractionResult.SUCCESS;
		}
		MinionEntity minion = MinionBootstrap.MINION.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
		if (minion == null) {
			return InteractionResult.FAIL;
		}
		ItemStack stack = context.getItemInHand();
		BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
		minion.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot() + 180.0F, 0.0F);
		minion.setOwnerUuid(player.getUUID());
		minion.setProfession(profession);
		minion.applyPlacerData(stack);
		serverLevel.addFreshEntity(minion);
		minion.syncAppearanceToClients();
		stack.shrink(1);
		return InteractionResult.SUCCESS;
	}
}
