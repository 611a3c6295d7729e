package br.com.torsania.truperpg.content.classreset;

import br.com.torsania.truperpg.rpg.RpgService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Item que reseta a classe do jogador mantendo a raça; gasta um por uso bem-sucedido.
 */
public class ItemResetClasse extends Item {

	public ItemResetClasse(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.FAIL;
		}
		if (!reset(serverPlayer)) {
			return InteractionResult.FAIL;
		}
		if (!player.getAbilities().instabuild) {
			player.getItemInHand(hand).shrink(1);
		}
		return InteractionResult.SUCCESS;
	}

	/** Resets what this item resets; false when nothing was reset. */
	protected boolean reset(ServerPlayer player) {
		return RpgService.tryResetClassPathFromItem(player);
	}
}
