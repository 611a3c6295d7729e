package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
