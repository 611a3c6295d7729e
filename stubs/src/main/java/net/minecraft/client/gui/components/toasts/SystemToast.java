package net.minecraft.client.gui.components.toasts;

public class SystemToast {
}
