package net.minecraft.world;

public class BossEvent {
}
