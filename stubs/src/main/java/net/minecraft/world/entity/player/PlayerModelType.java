package net.minecraft.world.entity.player;

public class PlayerModelType {
}
