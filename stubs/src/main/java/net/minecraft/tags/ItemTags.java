package net.minecraft.tags;

public class ItemTags {
}
