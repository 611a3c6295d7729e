/*
 * Registers six rune tools, a chisel and a hammer in each of iron, diamond and netherite, and
 * lists them in the runes creative tab. Each tool is a single-item stack with its own durability,
 * set up through registerTool. Durability grows with the material: 128, 512, 1024. init attaches
 * the deferred register and the tab listener to the mod event bus.
 */
package br.com.torsania.truperpg.content.runas;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RuneToolsBootstrap {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("truperpg");

    /**
     * These fields are initialized when the class loads and only queue entries on ITEMS; the items
     * become real once init registers ITEMS on the bus.
     */
    public static final DeferredItem<ItemRuneTool> RUNE_CHISEL_IRON =
            registerTool("rune_chisel_iron", ItemRuneTool.Kind.CHISEL, 128);
    public static final DeferredItem<ItemRuneTool> RUNE_CHISEL_DIAMOND =
            registerTool("rune_chisel_diamond", ItemRuneTool.Kind.CHISEL, 512);
    public static final DeferredItem<ItemRuneTool> RUNE_CHISEL_NETHERITE =
            registerTool("rune_chisel_netherite", ItemRuneTool.Kind.CHISEL, 1024);
    public static final DeferredItem<ItemRuneTool> RUNE_HAMMER_IRON =
            registerTool("rune_hammer_iron", ItemRuneTool.Kind.HAMMER, 128);
    public static final DeferredItem<ItemRuneTool> RUNE_HAMMER_DIAMOND =
            registerTool("rune_hammer_diamond", ItemRuneTool.Kind.HAMMER, 512);
    public static final DeferredItem<ItemRuneTool> RUNE_HAMMER_NETHERITE =
            registerTool("rune_hammer_netherite", ItemRuneTool.Kind.HAMMER, 1024);

    private RuneToolsBootstrap() {}

    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(RuneToolsBootstrap::addCreativeEntries);
    }

    /**
     * stacksTo(1) together with durability gives each tool its own damage value; ids must be
     * unique within the "truperpg" register.
     */
    private static DeferredItem<ItemRuneTool> registerTool(String id, ItemRuneTool.Kind kind, int durability) {
        return ITEMS.registerItem(
                id,
                props -> new ItemRuneTool(props, kind),
                props -> props.stacksTo(1).durability(durability));
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // Only the runes tab is filled, in a fixed order: chisels then hammers, each going iron,
        // diamond, netherite.
        if (!event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_RUNAS_TAB)) return;
        event.accept(RUNE_CHISEL_IRON);
        event.accept(RUNE_CHISEL_DIAMOND);
        event.accept(RUNE_CHISEL_NETHERITE);
        event.accept(RUNE_HAMMER_IRON);
        event.accept(RUNE_HAMMER_DIAMOND);
        event.accept(RUNE_HAMMER_NETHERITE);
    }
}
