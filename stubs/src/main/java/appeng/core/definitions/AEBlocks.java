// Stand-in for AE2's AEBlocks (appeng.core.definitions): AE2's content the host loads with the mod: the cable bus block
// (ae2:cable_bus), its block entity type and the fluix glass cable that places it (ae2:fluix_glass_cable).
package appeng.core.definitions;

import appeng.block.networking.CableBusBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AEBlocks {
    public static final CableBusBlock CABLE_BUS = new CableBusBlock(BlockBehaviour.Properties.of().strength(0.2F));
    public static final BlockEntityType<CableBusBlockEntity> CABLE_BUS_ENTITY = new BlockEntityType<>(CableBusBlockEntity::new, Set.of(CABLE_BUS));
    public static final Item FLUIX_GLASS_CABLE;

    static {
        BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("ae2", "cable_bus"), CABLE_BUS);
        Identifier cable = Identifier.fromNamespaceAndPath("ae2", "fluix_glass_cable");
        FLUIX_GLASS_CABLE = new BlockItem(CABLE_BUS, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, cable)));
        BuiltInRegistries.ITEM.register(cable, FLUIX_GLASS_CABLE);
    }

    private AEBlocks() {
    }
}
