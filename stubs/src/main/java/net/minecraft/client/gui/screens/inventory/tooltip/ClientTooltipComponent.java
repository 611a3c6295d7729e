// Stand-in for Minecraft's ClientTooltipComponent (net.minecraft.client.gui.screens.inventory.tooltip): one drawable block of a tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ClientTooltipComponent {
    /** As NeoForge's ClientTooltipComponentManager: the drawer factory of each tooltip data class, registered at client setup. */
    Map<Class<?>, Function<TooltipComponent, ? extends ClientTooltipComponent>> FACTORIES = new HashMap<>();

    static ClientTooltipComponent create(TooltipComponent component) {
        Function<TooltipComponent, ? extends ClientTooltipComponent> factory = FACTORIES.get(component.getClass());
        if (factory == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent " + component.getClass().getName());
        }
        return factory.apply(component);
    }

    int getHeight(Font font);

    int getWidth(Font font);

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
    }
}
