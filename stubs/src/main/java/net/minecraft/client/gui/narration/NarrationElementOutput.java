package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
