package net.neoforged.fml;

public class ModList {
}
