/*
 * Creates a block entity type register for the "truperpg" namespace and adds the rune table's
 * type, built by the block entity's constructor and tied to the RUNE_ENCHANTED_TABLE block. The
 * supplier runs during registration, so that block must already be registered. init attaches this
 * register and the table's menu register to the mod event bus and has to run before registration
 * events fire.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import br.com.torsania.truperpg.blocks.BlocksBootstrap;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RuneEnchantedTableBootstrap {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, "truperpg"
    );
    /**
     * Read this holder's get() only after registration, as the block entity's constructor does.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RuneEnchantedTableBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register(
                    "rune_enchanted_table",
                    () -> new BlockEntityType<>(
                            RuneEnchantedTableBlockEntity::new,
                            Set.of((Block) BlocksBootstrap.RUNE_ENCHANTED_TABLE.get())
                    )
            );

    private RuneEnchantedTableBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
        RuneEnchantedTableMenu.MENUS.register(modEventBus);
    }
}
