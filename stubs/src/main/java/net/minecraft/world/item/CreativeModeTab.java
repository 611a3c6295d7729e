// Stand-in for Minecraft's CreativeModeTab (net.minecraft.world.item): a titled tab of the creative inventory with an icon.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon) {
        this.title = title;
        this.icon = icon;
    }

    public Component getDisplayName() {
        return title;
    }

    public ItemStack getIconItem() {
        return icon.get();
    }

    /** What the tab's contents are built with: here only the registries' lookup. */
    public record ItemDisplayParameters(HolderLookup.Provider holders) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, icon);
        }
    }
}
