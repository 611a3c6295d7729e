package net.minecraft.world;

public class MenuProvider {
}
