// Stand-in for NeoForge's RenderTooltipEvent (net.neoforged.neoforge.client.event): an item tooltip's elements and background texture.
package net.neoforged.neoforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack stack;

    protected RenderTooltipEvent(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public static class GatherComponents extends RenderTooltipEvent {
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;

        public GatherComponents(ItemStack stack, List<Either<FormattedText, TooltipComponent>> tooltipElements) {
            super(stack);
            this.tooltipElements = tooltipElements;
        }

        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() {
            return tooltipElements;
        }
    }

    public static class Texture extends RenderTooltipEvent {
        private Identifier texture;

        public Texture(ItemStack stack, Identifier texture) {
            super(stack);
            this.texture = texture;
        }

        public Identifier getTexture() {
            return texture;
        }

        public void setTexture(Identifier texture) {
            this.texture = texture;
        }
    }
}
