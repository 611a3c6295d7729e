/*
 * Handles player-facing minion actions: opening the menu, requesting a level upgrade, and the
 * placement rules used by the menu's equipment slots. An upgrade is checked locally first: the
 * caller must own the minion, an owner must be set, the actions needed for the next level must be
 * reached, an API token must be configured, and the player's account must be linked. Only then is
 * an async API call made. Its reply is handled on the server thread, where success raises the
 * level by one and resets actions to zero.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.artefact.ArtefactDefinitions;
import br.com.torsania.truperpg.rpg.PlayerLinkCache;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MinionService {
   private MinionService() {
   }

   /**
    * The title is the profession's translated name. The server builds the menu with the entity
    * itself, and the extra-data writer sends the entity id that the client-side constructor reads.
    */
   public static void openMenu(ServerPlayer player, final MinionEntity minion) {
      player.openMenu(new MenuProvider() {
         public Component getDisplayName() {
            return minion.getProfession().displayName();
         }

         public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
            return new MinionMenu(containerId, inventory, minion);
         }
      }, (buffer) -> {
         MinionMenu.writeEntityId(buffer, minion);
      });
   }

   public static void requestUpgrade(ServerPlayer player, MinionEntity minion) {
      if (!minion.isOwner(player)) {
         TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.not_owner").getString());
      } else if (minion.getOwnerUuid() == null) {
         TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.no_owner").getString());
      } else {
         // Requirements are looked up for the level above the current one and compared with the
         // current action count.
         MinionUpgradeLevels.LevelStats next = MinionUpgradeLevels.nextLevelRequirements(minion.getMinionLevel());
         if (minion.getActions() < next.requiredActions()) {
            TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.actions", new Object[]{next.requiredActions()}).getString());
         } else {
            String token = TrupeConfig.API_TOKEN.get();
            if (token != null && !token.isBlank()) {
               // The player's link status is resolved before any API call; an unlinked player only
               // gets a toast.
               TrupeApiClient.PlayerProfile profile = PlayerLinkCache.resolveBlocking(player);
               if (!profile.linked()) {
                  TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.unlinked").getString());
               } else {
                  TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
                  // Sends the current level and the target level, so a level-2 minion asks for 3,
                  // along with the current action count.
                  api.upgradeMinionAsync(player.getUUID(), player.getGameProfile().name(), minion.getProfession().id(), minion.getMinionLevel(), minion.getMinionLevel() + 1, minion.getActions(), (response) -> {
                     player.level().getServer().execute(() -> {
                        handleUpgradeResponse(player, minion, response);
                     });
                  });
               }
            } else {
               TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.no_api").getString());
            }
         }
      }
   }

   private static void handleUpgradeResponse(ServerPlayer player, MinionEntity minion, JsonObject response) {
      // A null reply shows the server_outdated toast and leaves the minion unchanged.
      if (response == null) {
         TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.server_outdated").getString());
      } else if (response.has("ok") && response.get("ok").getAsBoolean()) {
         // The level is raised and actions reset before bonuses, name and appearance are
         // refreshed, so the refreshes see the new level.
         minion.setMinionLevel(minion.getMinionLevel() + 1);
         minion.setActions(0);
         minion.refreshArtefactBonuses();
         minion.refreshDisplayName();
         minion.refreshAppearance();
         TrupeNotify.toast(player, Component.translatable("truperpg.minion.upgrade.success", new Object[]{minion.getMinionLevel()}).getString());
      } else {
         String error = response.has("error") ? response.get("error").getAsString() : "Erro de conexao.";
         TrupeNotify.toast(player, error);
      }
   }

   /**
    * An empty stack is always allowed. Artefact slots take only artefacts. Tool slots take tagged
    * tools, the listed profession items, or any damageable item. Every other slot takes anything.
    */
   public static boolean canPlaceInSlot(int slot, ItemStack stack) {
      if (stack.isEmpty()) {
         return true;
      } else if (MinionSlots.isArtifactSlot(slot)) {
         return ArtefactDefinitions.isArtefact(stack);
      } else if (MinionSlots.isToolSlot(slot)) {
         return stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES) || stack.is(ItemTags.HOES) || stack.is(ItemTags.SWORDS) || stack.is(Items.FISHING_ROD) || stack.is(Items.CRAFTING_TABLE) || stack.is(Items.CHEST) || stack.is(Items.EMERALD) || stack.isDamageableItem();
      } else {
         return true;
      }
   }
}
