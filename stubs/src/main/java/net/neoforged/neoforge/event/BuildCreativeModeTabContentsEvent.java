// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (net.neoforged.neoforge.event): mod-bus event filling one creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters) {
        this.tabKey = tabKey;
        this.parameters = parameters;
    }

    public CreativeModeTab.ItemDisplayParameters getParameters() {
        return parameters;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * Duplicates are simply appended here, whereas NeoForge's event throws when the same stack is
     * added twice.
     */
    public void accept(ItemStack stack) {
        entries.add(stack);
    }

    /** The stacks accepted so far, in order. */
    public List<ItemStack> getParentEntries() {
        return entries;
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item.asItem()));
    }
}
