// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the static registries the mod reads.
package net.minecraft.core.registries;

import dev.shadowsoffire.apothic_attributes.ApothicAttributes;
import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.puffish.attributesmod.PuffishAttributes;

public final class BuiltInRegistries {
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);

    // The attributes of the other mods' stand-ins (puffish_attributes, apothic_attributes).
    static {
        // Vanilla's class adds no mod content; here the attribute registry gets both mods'
        // attributes as soon as this class loads.
        PuffishAttributes.register(ATTRIBUTE);
        ApothicAttributes.register(ATTRIBUTE);
    }

    private BuiltInRegistries() {
    }
}
