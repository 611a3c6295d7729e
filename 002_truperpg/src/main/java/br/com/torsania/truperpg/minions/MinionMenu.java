/*
 * A container menu that shows a minion's ten equipment slots above the player's 27 main-inventory
 * slots and 9 hotbar slots, and syncs four numbers to the client: level, actions, chest link and
 * profession. On the server it is built with the MinionEntity itself, so its slots read and write
 * the minion's own equipment. On the client it is built from a buffer holding the entity id;
 * readEntity finds no minion there, so the slots use a plain ten-slot container and the numbers
 * arrive through syncData. The "live" getters try the captured minion first, then look up the
 * tracked id in the player's level, then fall back to the synced values.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.artefact.ArtefactDefinitions;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MinionMenu extends AbstractContainerMenu {
   /**
    * Sent by the client as a menu button id; clickMenuButton tests the literal 0, so the two must
    * stay equal.
    */
   public static final int UPGRADE_BUTTON_ID = 0;
   /**
    * Both are filled by the static block at the end. TYPE is the "minion" entry, built on the
    * buffer constructor so the client can open the menu.
    */
   public static final DeferredRegister<MenuType<?>> MENUS;
   public static final DeferredHolder<MenuType<?>, MenuType<MinionMenu>> TYPE;
   /**
    * The layout is menu slots 0–9 for equipment, 10–36 for the main inventory and 37–45 for the
    * hotbar; quickMoveStack uses the literals 10 and 46 for these same bounds.
    */
   private static final int PLAYER_INV_START = 10;
   private static final int HOTBAR_START = 37;
   private final MinionEntity minion;
   /**
    * This is -1 when the menu was built without a minion. resolveLiveMinion then never looks the
    * id up.
    */
   private final int trackedEntityId;
   private final SimpleContainer container;
   private final Player player;
   private final ContainerData syncData;

   /**
    * Client path: reads the varint that writeEntityId wrote, so both sides must keep the same
    * buffer layout.
    */
   public MinionMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
      this(containerId, playerInventory, extra.readVarInt());
   }

   private MinionMenu(int containerId, Inventory playerInventory, int entityId) {
      this(containerId, playerInventory, readEntity(playerInventory, entityId), entityId);
   }

   /**
    * Server path, used by MinionService.openMenu.
    */
   public MinionMenu(int containerId, Inventory playerInventory, MinionEntity minion) {
      this(containerId, playerInventory, minion, minion != null ? minion.getId() : -1);
   }

   private MinionMenu(int containerId, Inventory playerInventory, MinionEntity minion, int trackedEntityId) {
      super((MenuType)TYPE.get(), containerId);
      // Synced indices are 0 level, 1 actions, 2 linked chest as 1 or 0, and 3 profession ordinal.
      // Without a captured minion, each index reads the last value received through set.
      this.syncData = new ContainerData() {
         // Client-side store filled by set. Until the first sync it is all zeros.
         private final int[] clientValues = new int[4];

         public int get(int index) {
            if (minion == null) {
               return index >= 0 && index < this.clientValues.length ? this.clientValues[index] : 0;
            } else {
               switch(index) {
               case 0:
                  return minion.getMinionLevel();
               case 1:
                  return minion.getActions();
               case 2:
                  return minion.hasLinkedChest() ? 1 : 0;
               case 3:
                  // getSyncedProfession maps this ordinal back through values(), so reordering
                  // MinionProfession changes what each synced number means.
                  return minion.getProfession().ordinal();
               default:
                  return 0;
               }
            }
         }

         public void set(int index, int value) {
            if (index >= 0 && index < this.clientValues.length) {
               this.clientValues[index] = value;
            }
         }

         public int getCount() {
            return 4;
         }
      };
      this.player = playerInventory.player;
      this.minion = minion;
      this.trackedEntityId = trackedEntityId;
      // The minion-backed container reads and writes the entity directly. Without a minion, a
      // plain ten-slot container keeps the layout, so slot indices still match between client and
      // server.
      this.container = minion != null ? new MinionContainer(minion) : new SimpleContainer(10);

      int slot;
      for(slot = 0; slot < 10; ++slot) {
         int slotIndex = slot;
         this.addSlot(new Slot(this.container, slot, slotPositionX(slot), slotPositionY(slot)) {
            public boolean mayPlace(ItemStack stack) {
               // Placement rules live in MinionService.canPlaceInSlot and are checked for each
               // slot index.
               return MinionService.canPlaceInSlot(slotIndex, stack);
            }

            public int getMaxStackSize() {
               return MinionSlots.isArtifactSlot(slotIndex) ? 1 : super.getMaxStackSize();
            }

            public int getMaxStackSize(ItemStack stack) {
               // Artefact slots hold one item, and so does an artefact stack placed in any
               // equipment slot. For example, a stack of four artefacts dropped into a tool slot
               // goes in one at a time.
               return !MinionSlots.isArtifactSlot(slotIndex) && !ArtefactDefinitions.isArtefact(stack) ? super.getMaxStackSize(stack) : 1;
            }
         });
      }

      int row;
      int col;
      for(row = 0; row < 3; ++row) {
         for(col = 0; col < 9; ++col) {
            // Player inventory indices 9–35 go into menu slots 10–36; for example, row 2, col 8
            // gives 8 + 18 + 9 = 35.
            this.addSlot(new Slot(playerInventory, col + row * 9 + 9, MinionSlots.playerInvX(col), MinionSlots.playerInvY(row)));
         }
      }

      for(col = 0; col < 9; ++col) {
         // Hotbar inventory indices 0–8 go into menu slots 37–45, all on row y = 166.
         this.addSlot(new Slot(playerInventory, col, MinionSlots.hotbarX(col), 166));
      }

      // Registers the four values so that get() on the server is pushed to set() on the client.
      this.addDataSlots(this.syncData);
   }

   public int getSyncedLevel() {
      return this.syncData.get(0);
   }

   public int getLiveLevel() {
      MinionEntity live = this.resolveLiveMinion();
      return live != null ? live.getMinionLevel() : this.getSyncedLevel();
   }

   public int getSyncedActions() {
      return this.syncData.get(1);
   }

   public int getLiveActions() {
      MinionEntity live = this.resolveLiveMinion();
      return live != null ? live.getActions() : this.getSyncedActions();
   }

   public int getSyncedChestLinked() {
      return this.syncData.get(2);
   }

   /**
    * On the client this always uses the synced flag and never looks up an entity. On the server it
    * uses the captured minion, and gives false when there is none.
    */
   public boolean getLiveChestLinked() {
      if (this.player != null && this.player.level().isClientSide()) {
         return this.getSyncedChestLinked() == 1;
      } else {
         MinionEntity live = this.resolveLiveMinion();
         return live != null && live.hasLinkedChest();
      }
   }

   public MinionProfession getSyncedProfession() {
      int ordinal = this.syncData.get(3);
      MinionProfession[] values = MinionProfession.values();
      // An ordinal outside the enum's range falls back to MINER.
      return ordinal >= 0 && ordinal < values.length ? values[ordinal] : MinionProfession.MINER;
   }

   public boolean clickMenuButton(Player menuPlayer, int id) {
      // Acts only for button 0, on the server, and when a minion was captured. Ownership and
      // action checks are left to requestUpgrade.
      if (id == 0 && menuPlayer instanceof ServerPlayer serverPlayer && this.minion != null) {
         MinionService.requestUpgrade(serverPlayer, this.minion);
         return true;
      }

      return false;
   }

   private static int slotPositionX(int slot) {
      return MinionSlots.equipmentX(slot);
   }

   private static int slotPositionY(int slot) {
      return MinionSlots.equipmentY(slot);
   }

   public MinionEntity minion() {
      return this.minion;
   }

   public MinionEntity getLiveMinion() {
      return this.resolveLiveMinion();
   }

   /**
    * Lookup order: captured minion first, then an entity of the tracked id in the player's level,
    * then null. An entity of another type under that id counts as not found.
    */
   private MinionEntity resolveLiveMinion() {
      if (this.minion != null) {
         return this.minion;
      } else if (this.player != null && this.player.level() != null && this.trackedEntityId >= 0) {
         Entity entity = this.player.level().getEntity(this.trackedEntityId);
         return entity instanceof MinionEntity ? (MinionEntity)entity : null;
      } else {
         return null;
      }
   }

   public static void writeEntityId(RegistryFriendlyByteBuf buffer, MinionEntity minion) {
      buffer.writeVarInt(minion.getId());
   }

   private static MinionEntity readEntity(Inventory inventory, int entityId) {
      if (inventory.player.level() instanceof ServerLevel level) {
         Entity entity = level.getEntity(entityId);
         return entity instanceof MinionEntity ? (MinionEntity)entity : null;
      } else {
         return null;
      }
   }

   /**
    * Equipment slots (0–9) move into player slots 10–45, filled from the end, so the hotbar is
    * tried first. Player slots move into equipment slots 0–9, subject to each slot's mayPlace and
    * stack limit. The method returns a copy of the stack as it was, or EMPTY when nothing moved.
    */
   public ItemStack quickMoveStack(Player menuPlayer, int index) {
      ItemStack result = ItemStack.EMPTY;
      Slot slot = this.slots.get(index);
      if (slot != null && slot.hasItem()) {
         ItemStack stack = slot.getItem();
         result = stack.copy();
         if (index < 10) {
            if (!this.moveItemStackTo(stack, 10, 46, true)) {
               return ItemStack.EMPTY;
            }
         } else if (!this.moveItemStackTo(stack, 0, 10, false)) {
            return ItemStack.EMPTY;
         }

         if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
         } else {
            slot.setChanged();
         }

         return result;
      } else {
         return ItemStack.EMPTY;
      }
   }

   /**
    * A captured minion is always what resolveLiveMinion returns, so a null result here means there
    * is no minion at all, and the menu is invalid. Otherwise the menu stays open while the minion
    * lives and is within 8 blocks (64 is 8 squared).
    */
   public boolean stillValid(Player menuPlayer) {
      MinionEntity live = this.resolveLiveMinion();
      if (live == null) {
         return this.minion != null;
      } else {
         return live.isAlive() && live.distanceToSqr(menuPlayer) <= 64.0;
      }
   }

   /**
    * Reapplies the artefact bonuses and held item once more when the menu closes, after the base
    * class has dealt with the carried stack.
    */
   public void removed(Player menuPlayer) {
      super.removed(menuPlayer);
      if (this.minion != null) {
         this.minion.refreshArtefactBonuses();
         this.minion.refreshHeldItem();
      }

   }

   /**
    * Same upgrade request as button 0, but for the menu's own player. It does nothing on the
    * client or when no minion was captured.
    */
   public void tryUpgrade() {
      if (this.player instanceof ServerPlayer serverPlayer && this.minion != null) {
         MinionService.requestUpgrade(serverPlayer, this.minion);
      }

   }

   static {
      MENUS = DeferredRegister.create(Registries.MENU, "truperpg");
      TYPE = MENUS.register("minion", () -> {
         return IMenuTypeExtension.create(MinionMenu::new);
      });
   }

   /**
    * A live view over the minion's equipment, with no copy kept here: the menu and the minion's work
    * read and write the same stacks.
    */
   private static final class MinionContainer extends SimpleContainer {
      /**
       * Every read and write in this container goes to the minion's equipment; the list that
       * super(10) allocates only fixes the size at 10.
       */
      private final MinionEntity minion;

      private MinionContainer(MinionEntity minion) {
         super(10);
         this.minion = minion;
      }

      public boolean isEmpty() {
         return this.minion.getItems().stream().allMatch(ItemStack::isEmpty);
      }

      public ItemStack getItem(int slot) {
         return this.minion.getEquipment(slot);
      }

      public ItemStack removeItem(int slot, int amount) {
         // Splits up to amount off the minion's stack, then refreshes the minion through
         // setChanged.
         ItemStack taken = ContainerHelper.removeItem(this.minion.getItems(), slot, amount);
         this.setChanged();
         return taken;
      }

      public ItemStack removeItemNoUpdate(int slot) {
         // Takes the whole stack without calling setChanged, so no refresh happens here.
         return ContainerHelper.takeItem(this.minion.getItems(), slot);
      }

      public void setItem(int slot, ItemStack stack) {
         this.minion.setEquipment(slot, stack);
         this.setChanged();
      }

      // Every change (a slot set, a stack taken out or changed in place) ends here: the minion's
      // artefact bonuses and held item are applied again at once.
      public void setChanged() {
         this.minion.refreshArtefactBonuses();
         this.minion.refreshHeldItem();
      }
   }
}
