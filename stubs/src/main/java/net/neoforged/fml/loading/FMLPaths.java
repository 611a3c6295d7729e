package net.neoforged.fml.loading;

public class FMLPaths {
}
