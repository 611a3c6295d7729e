// Stand-in for the Puffish Attributes mod (mod id puffish_attributes): registers, by id, the attributes of that mod the project looks up; BuiltInRegistries calls register.
package net.puffish.attributesmod;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class PuffishAttributes {
    public static final String MOD_ID = "puffish_attributes";

    private static final List<String> PATHS = List.of(
            "armor_shred", "axe_damage", "bow_projectile_speed", "breaking_speed", "consuming_speed",
            "crossbow_projectile_speed", "damage_reflection", "experience", "healing", "mace_damage",
            "magic_damage", "magic_resistance", "magic_resistance_shred", "melee_damage", "melee_resistance",
            "melee_resistance_shred", "natural_regeneration", "protection_shred", "ranged_resistance",
            "ranged_resistance_shred", "resistance", "resistance_shred", "sprinting_speed", "stamina",
            "sword_damage", "toughness_shred", "trident_damage");

    private PuffishAttributes() {
    }

    public static void register(Registry<Attribute> registry) {
        for (String path : PATHS) {
            registry.register(Identifier.fromNamespaceAndPath(MOD_ID, path),
                    new RangedAttribute("attribute.name." + MOD_ID + "." + path, 0.0, 0.0, 1024.0).setSyncable(true));
        }
    }
}
