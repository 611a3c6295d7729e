/*
 * Registers the forge's block entity type and menu type, and keeps the forge recipe table filled
 * on the server. init must be called with the mod event bus so both deferred registers are
 * attached before registration. The nested ReloadListeners class adds the recipe reload listener
 * whenever server reload listeners are gathered. At server start, it loads recipes straight from
 * the server's resource manager if the manager still holds none.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.BlocksBootstrap;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registro do Block Entity e bootstrap da Forja Nidavellir. */
public final class NidavellirForgeBootstrap {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "truperpg");

    /**
     * Created lazily and valid only for the grill bricks block, so this block entity belongs only
     * at that block's position.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NidavellirForgeBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register(
                    "nidavellir_forge",
                    () -> new BlockEntityType<>(
                            NidavellirForgeBlockEntity::new,
                            Set.of(BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE.get())));

    private NidavellirForgeBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        // Both registers must join the mod bus here; otherwise the BLOCK_ENTITY and TYPE holders
        // are never bound to a value.
        BLOCK_ENTITIES.register(modEventBus);
        NidavellirForgeMenu.MENUS.register(modEventBus);
    }

    /** Recarrega a base de receitas no datapack. */
    @EventBusSubscriber(modid = "truperpg")
    public static final class ReloadListeners {

        private ReloadListeners() {
        }

        @SubscribeEvent
        public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
            // Registered under the mod's own id, so datapack reloads rebuild the forge recipe
            // table.
            event.addListener(
                    TrupeRpg.id("nidavellir_forge"),
                    new NidavellirForgeRecipeReloadListener());
        }

        @SubscribeEvent
        public static void onServerStarting(ServerStartingEvent event) {
            // Fallback for a server start that finds the table empty: it reads the same datapack
            // data directly instead of waiting for a later reload.
            if (NidavellirForgeRecipeManager.recipes().isEmpty()) {
                TrupeRpg.LOGGER.warn(
                        "Receitas da Forja Nidavellir vazias apos reload; recarregando do datapack.");
                NidavellirForgeRecipeReloadListener.loadFromManager(
                        event.getServer().getResourceManager());
            }
        }
    }
}
