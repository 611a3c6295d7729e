package net.minecraft.world.level;

public class GameType {
}
