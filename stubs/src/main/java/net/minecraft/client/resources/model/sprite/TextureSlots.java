package net.minecraft.client.resources.model.sprite;

public class TextureSlots {
}
