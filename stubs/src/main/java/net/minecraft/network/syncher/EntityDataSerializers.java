// Stand-in for Minecraft's EntityDataSerializers (net.minecraft.network.syncher): the serializers of the synced value kinds the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;

/**
 * No id registry here, unlike Minecraft, which registers each serializer under a numeric id.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>(ItemStack.OPTIONAL_STREAM_CODEC);

    private EntityDataSerializers() {
    }
}
