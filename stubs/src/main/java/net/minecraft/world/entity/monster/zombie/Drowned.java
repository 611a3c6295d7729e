package net.minecraft.world.entity.monster.zombie;

public class Drowned {
}
