package net.minecraft.world.level.gamerules;

public class GameRule {
}
