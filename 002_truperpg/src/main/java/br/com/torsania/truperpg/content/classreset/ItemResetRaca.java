package br.com.torsania.truperpg.content.classreset;

import br.com.torsania.truperpg.rpg.RpgService;

import net.minecraft.server.level.ServerPlayer;

/**
 * Item que reseta a raça do jogador (e tudo abaixo dela); gasta um por uso bem-sucedido.
 */
public class ItemResetRaca extends ItemResetClasse {

	public ItemResetRaca(Properties properties) {
		super(properties);
	}

	@Override
	protected boolean reset(ServerPlayer player) {
		return RpgService.tryResetRaceFromItem(player);
	}
}
