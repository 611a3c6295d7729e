/*
 * Keeps player attribute modifiers in step with the artefacts stored in worn suit pieces. Each
 * refresh first removes every modifier id that any registered definition could have produced. It
 * then walks each armor piece that is a suit, and each of its 27 artefact slots, adding one
 * permanent modifier per buff of the stored artefact's definition. Refresh runs on equipment
 * change, login and respawn, so taking off a suit piece clears its buffs on that change.
 */
package br.com.torsania.truperpg.artefact;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Aplica AttributeModifiers permanentes de artefatos somente quando o traje esta equipado.
 */
@EventBusSubscriber(modid = "truperpg")
public final class ArtefactBuffHandler {
    private ArtefactBuffHandler() {
    }

    /**
     * Ids encode piece, slot, attribute and operation. The same artefact in two slots therefore
     * stacks, while two buffs with the same attribute and operation inside one definition share an
     * id, and the later one replaces the earlier.
     */
    public static void refresh(Player player) {
        clearModifiers(player);
        for (int piece = 0; piece < ArtefactSlots.ARMOR.length; piece++) {
            ItemStack armor = player.getInventory().getItem(ArtefactSlots.inventoryIndex(piece));
            if (!TrupeSuitArtefacts.isTrupesuit(armor)) {
                continue;
            }
            // 27 slots de artefato por peca
            for (int slot = 0; slot < 27; slot++) {
                ItemStack artefact = TrupeSuitArtefacts.getArtefact(armor, slot);
                ArtefactDefinitions.Definition def = ArtefactDefinitions.get(artefact);
                if (def == null) {
                    continue;
                }
                for (ArtefactDefinitions.Buff buff : def.buffs()) {
                    AttributeInstance instance = player.getAttribute(buff.attribute());
                    if (instance == null) {
                        continue;
                    }
                    var id = modifierId(piece, slot, buff);
                    // Removing the id first lets the add succeed even when an earlier buff in the
                    // same definition already used that id.
                    instance.removeModifier(id);
                    instance.addPermanentModifier(new AttributeModifier(id, buff.amount(), buff.operation()));
                }
            }
        }
    }

    /**
     * Collects every id any registered definition could produce, counting pieces × 27 × total
     * buffs. For example, 4 pieces and 10 buffs give up to 1080 ids. Only the attribute
     * instances targeted by some buff are scanned.
     */
    private static void clearModifiers(Player player) {
        Set<Identifier> ids = new HashSet<>();
        Set<AttributeInstance> instances = new HashSet<>();
        for (int piece = 0; piece < ArtefactSlots.ARMOR.length; piece++) {
            for (int slot = 0; slot < 27; slot++) {
                for (Map.Entry<Item, ArtefactDefinitions.Definition> entry : ArtefactDefinitions.all().entrySet()) {
                    for (int i = 0; i < entry.getValue().buffs().size(); i++) {
                        ArtefactDefinitions.Buff buff = entry.getValue().buffs().get(i);
                        ids.add(modifierId(piece, slot, buff));
                        // getAttribute may return null for an attribute the player lacks; such
                        // nulls go into the set and are skipped below.
                        instances.add(player.getAttribute(buff.attribute()));
                    }
                }
            }
        }
        for (AttributeInstance instance : instances) {
            if (instance == null) {
                continue;
            }
            for (var id : ids) {
                instance.removeModifier(id);
            }
        }
    }

    /**
     * Example: piece 0, slot 3, minecraft:armor with ADD_VALUE gives
     * truperpg:artefact_0_3_minecraft_armor_add_value. A holder with no registry key uses "attr"
     * in place of the attribute part.
     */
    private static Identifier modifierId(int piece, int slot,
            ArtefactDefinitions.Buff buff) {
        String attrId = buff.attribute()
                .unwrapKey()
                .map(key -> key.identifier().getNamespace() + "_" + key.identifier().getPath())
                .orElse("attr");
        String path = "artefact_" + piece + "_" + slot + "_" + attrId + "_" + buff.operation().name().toLowerCase(Locale.ROOT);
        return Identifier.fromNamespaceAndPath("truperpg", path);
    }

    @SubscribeEvent
    public static void onEquipmentChanged(LivingEquipmentChangeEvent event) {
        if (event.getEntity() instanceof Player player) {
            refresh(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof Player player) {
            refresh(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // No type check is needed here, because this event's entity is already a Player.
        refresh(event.getEntity());
    }
}
