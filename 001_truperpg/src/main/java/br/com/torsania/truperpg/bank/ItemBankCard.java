package br.com.torsania.truperpg.bank;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Cartao do banco: usar abre o banco do site de qualquer lugar.
 */
public class ItemBankCard extends Item {

    public ItemBankCard(Properties properties) {
        super(properties);
    }

    /** The client answers SUCCESS; only the server opens the bank. The card is not used up. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            BankService.openBank(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}
