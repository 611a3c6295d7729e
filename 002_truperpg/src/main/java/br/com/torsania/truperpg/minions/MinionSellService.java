/*
 * Sells the contents of a minion's linked chest through the web API. It removes every sellable
 * stack from the chest at once and sends the item ids and quantities as a single batch. On the
 * reply, it either completes the minion's work or puts the stacks back. A per-minion
 * sell-in-progress flag blocks a second batch while one is pending; the flag is set just before
 * the async call and cleared on the server thread when the reply arrives.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.TrupeAccessGuard;
import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.economy.EconomyService;
import br.com.torsania.truperpg.tablist.TabListService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class MinionSellService {
   private MinionSellService() {
   }

   /**
    * Returns false on every path, including after a batch is sent. The outcome is only handled
    * later, in handleSellResult.
    */
   public static boolean trySellFromChest(MinionEntity minion) {
      if (minion.isSellInProgress()) {
         return false;
      } else if (!(minion.level() instanceof ServerLevel level)) {
         return false;
      } else {
         UUID ownerUuid = minion.getOwnerUuid();
         if (ownerUuid == null) {
            return false;
         } else {
            MinecraftServer server = level.getServer();
            // On an integrated server the owner must be online and allowed to write to the
            // database; otherwise nothing is sold.
            if (TrupeServerMode.isIntegrated(server)) {
               ServerPlayer ownerOnline = server.getPlayerList().getPlayer(ownerUuid);
               if (ownerOnline == null || !TrupeAccessGuard.canWriteToDatabase(ownerOnline)) {
                  return false;
               }
            }

            EconomyService economyService = TrupeRpg.getEconomyService();
            if (economyService == null) {
               return false;
            } else {
               String token = TrupeConfig.API_TOKEN.get();
               if (token != null && !token.isBlank()) {
                  // An item with no price maps to 0.0. Which items count as sellable is decided by
                  // removeAllSellable.
                  MinionChestLink.ChestBatchRemoval batch = MinionChestLink.removeAllSellable(minion, (itemId) -> {
                     Double price = economyService.priceForItem(itemId);
                     return price == null ? 0.0 : price;
                  });
                  if (batch.isEmpty()) {
                     return false;
                  } else {
                     List<TrupeApiClient.SellBatchLine> apiLines = new ArrayList<>(batch.lines().size());

                     for(MinionChestLink.ChestBatchRemoval.SellLine line : batch.lines()) {
                        apiLines.add(new TrupeApiClient.SellBatchLine(line.itemId(), line.quantity()));
                     }

                     // The flag is set before the request goes out, so a later call returns at the
                     // first check until the reply clears it.
                     minion.setSellInProgress(true);
                     // Gives an empty name when the owner is offline.
                     String ownerUsername = resolveOwnerUsername(server, ownerUuid);
                     TrupeApiClient api = TrupeApiClient.forServer(server, token);
                     api.sellEconomyBatchAsync(ownerUuid, ownerUsername, apiLines, (result) -> {
                        // The reply is handed back to the server thread before the minion or the
                        // chest is touched.
                        server.execute(() -> {
                           handleSellResult(minion, batch.removedStacks(), result, server, ownerUuid);
                        });
                     });
                     return false;
                  }
               } else {
                  return false;
               }
            }
         }
      }
   }

   private static void handleSellResult(MinionEntity minion, List<ItemStack> removedStacks, TrupeApiClient.EconomySellResult result, MinecraftServer server, UUID ownerUuid) {
      // The flag is cleared first, on both success and failure.
      minion.setSellInProgress(false);
      if (result.ok()) {
         MinionWorkEngine.completeSuccessfulWork(minion);
         ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
         if (owner != null) {
            TabListService tabList = TrupeRpg.getTabListService();
            if (tabList != null) {
               tabList.refreshPlayer(owner);
            }
         }

      } else {
         // On failure each removed stack that is not empty goes back into the linked chest, and
         // the error is logged with a fallback text when the API gives none.
         for(ItemStack stack : removedStacks) {
            if (!stack.isEmpty()) {
               MinionChestLink.insertItems(minion, stack);
            }
         }

         String reason = result.error() == null ? "erro desconhecido" : result.error();
         TrupeRpg.LOGGER.warn("Minion vendedor falhou ao creditar venda para {}: {}", ownerUuid, reason);
      }
   }

   private static String resolveOwnerUsername(MinecraftServer server, UUID ownerUuid) {
      ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
      return owner != null ? owner.getGameProfile().name() : "";
   }
}
