package net.minecraft.util;

public class Unit {
}
