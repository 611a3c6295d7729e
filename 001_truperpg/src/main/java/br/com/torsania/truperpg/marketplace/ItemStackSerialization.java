/*
 * Converts an ItemStack to JSON text and back through ItemStack.CODEC, using a registry-aware
 * serialization context so that registry references resolve. An empty stack is written as "", and
 * blank text reads back as ItemStack.EMPTY. Codec errors are thrown as IllegalStateException
 * carrying the codec's message. baseItemId gives just the registry key of the item, without its
 * components.
 */
package br.com.torsania.truperpg.marketplace;

import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ItemStackSerialization {

    private ItemStackSerialization() {
    }

    /**
     * Empty stacks return "" without calling the codec; the player only supplies the registry
     * access of its level.
     */
    public static String encode(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        HolderLookup.Provider access = player.level().registryAccess();
        return ItemStack.CODEC.encodeStart(access.createSerializationContext(JsonOps.INSTANCE), stack)
                .getOrThrow(msg -> new IllegalStateException("Falha ao serializar item: " + msg))
                .toString();
    }

    public static ItemStack decode(ServerPlayer player, String json) {
        return decode(player.level().registryAccess(), json);
    }

    /**
     * Blank text returns EMPTY. GsonHelper.parse turns other text into a JSON object before the
     * codec reads it, so text that is not an object fails there.
     */
    public static ItemStack decode(HolderLookup.Provider access, String json) {
        if (json == null || json.isBlank()) {
            return ItemStack.EMPTY;
        }
        return ItemStack.CODEC.parse(
                        access.createSerializationContext(JsonOps.INSTANCE),
                        GsonHelper.parse(json)
                )
                .getOrThrow(msg -> new IllegalStateException("Falha ao desserializar item: " + msg));
    }

    /**
     * Returns the item's registry key, such as "minecraft:diamond", ignoring count and components.
     * Empty stacks and air give "".
     */
    public static String baseItemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        Item item = stack.getItem();
        if (item == Items.AIR) {
            return "";
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.toString();
    }
}
