package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipComponent {
}
