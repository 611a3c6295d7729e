// Stand-in for Refined Storage's Blocks (com.refinedmods.refinedstorage.common.content): Refined Storage's content the host
// loads with the mod: the cable block and its item (refinedstorage:cable) and the cable's block entity type.
package com.refinedmods.refinedstorage.common.content;

import com.refinedmods.refinedstorage.common.networking.CableBlock;
import com.refinedmods.refinedstorage.common.networking.CableBlockEntity;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final CableBlock CABLE = new CableBlock(BlockBehaviour.Properties.of().strength(0.35F));
    public static final BlockEntityType<CableBlockEntity> CABLE_ENTITY = new BlockEntityType<>(CableBlockEntity::new, Set.of(CABLE));
    public static final Item CABLE_ITEM;

    static {
        Identifier cable = Identifier.fromNamespaceAndPath("refinedstorage", "cable");
        BuiltInRegistries.BLOCK.register(cable, CABLE);
        CABLE_ITEM = new BlockItem(CABLE, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, cable)));
        BuiltInRegistries.ITEM.register(cable, CABLE_ITEM);
    }

    private Blocks() {
    }
}
