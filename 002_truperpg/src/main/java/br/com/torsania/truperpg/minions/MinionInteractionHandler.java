/*
 * Handles players' right-clicks involving minions, on the server. A click on a minion is refused
 * for anyone who is neither its owner nor allowed to manage worlds. Otherwise it binds a held
 * configurator wrench to the minion, or else opens the minion menu. A main-hand right-click on a
 * block with a bound wrench tries to link that block as the chest.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.world.WorldPermissions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "truperpg")
public final class MinionInteractionHandler {

    private MinionInteractionHandler() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Client-side events and clicks on other entities pass through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof MinionEntity minion)) {
            return;
        }
        if (!minion.isOwner(player) && !WorldPermissions.canManageWorlds(player)) {
            // Failing and cancelling keeps the armor stand's own interaction from running for
            // players without rights.
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        ItemStack held = event.getItemStack();
        if (MinionConfiguratorWrench.isConfiguratorWrench(held)) {
            // An off-hand wrench click returns without cancelling; only the main-hand event binds
            // the wrench.
            if (event.getHand() != InteractionHand.MAIN_HAND) {
                return;
            }
            MinionConfiguratorWrench.bindToMinion(held, minion, player);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Cancelling before opening the menu keeps the armor stand from also handling the click.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        MinionService.openMenu(player, minion);
    }

    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack held = event.getItemStack();
        if (!MinionConfiguratorWrench.isConfiguratorWrench(held) || !MinionConfiguratorWrench.isBound(held)) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // The event is cancelled only when linking succeeds, so after a failed link the normal
        // block use goes ahead.
        if (MinionConfiguratorWrench.tryLinkChest(player, held, event.getPos())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
