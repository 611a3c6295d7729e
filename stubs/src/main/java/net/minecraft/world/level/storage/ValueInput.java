package net.minecraft.world.level.storage;

public class ValueInput {
}
