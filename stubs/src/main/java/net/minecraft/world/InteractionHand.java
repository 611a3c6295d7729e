package net.minecraft.world;

public class InteractionHand {
}
