package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
