/*
 * Lists the minion professions. Each one has a lowercase id used for lookup and API calls, an item
 * shown as its icon, and a translation key for its display name.
 */
package br.com.torsania.truperpg.minions;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum MinionProfession {
   MINER("miner", Items.IRON_PICKAXE, "truperpg.minion.profession.miner"),
   FARMER("farmer", Items.IRON_HOE, "truperpg.minion.profession.farmer"),
   FISHER("fisher", Items.FISHING_ROD, "truperpg.minion.profession.fisher"),
   LUMBER("lumber", Items.IRON_AXE, "truperpg.minion.profession.lumber"),
   COLLECTOR("collector", Items.CHEST, "truperpg.minion.profession.collector"),
   CRAFTER("crafter", Items.CRAFTING_TABLE, "truperpg.minion.profession.crafter"),
   SELLER("seller", Items.EMERALD, "truperpg.minion.profession.seller"),
   /**
    * Declaration order matters: MinionMenu syncs the ordinal as a number and maps it back through
    * values().
    */
   SLAYER("slayer", Items.IRON_SWORD, "truperpg.minion.profession.slayer");

   private final String id;
   private final Item toolIcon;
   private final String translationKey;

   private MinionProfession(final String id, final Item toolIcon, final String translationKey) {
      this.id = id;
      this.toolIcon = toolIcon;
      this.translationKey = translationKey;
   }

   public String id() {
      return this.id;
   }

   public Item toolIcon() {
      return this.toolIcon;
   }

   public Component displayName() {
      return Component.translatable(this.translationKey);
   }

   /**
    * Trims the input and ignores case, so " Farmer " gives FARMER. Null, blank or unknown ids all
    * give MINER.
    */
   public static MinionProfession byId(String raw) {
      if (raw != null && !raw.isBlank()) {
         for(MinionProfession profession : values()) {
            if (profession.id.equalsIgnoreCase(raw.trim())) {
               return profession;
            }
         }

         return MINER;
      } else {
         return MINER;
      }
   }
}
