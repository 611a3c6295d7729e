// Stand-in for the Apothic Attributes mod (mod id apothic_attributes): registers, by id, the attributes of that mod the project looks up; BuiltInRegistries calls register.
package dev.shadowsoffire.apothic_attributes;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class ApothicAttributes {
    public static final String MOD_ID = "apothic_attributes";

    private static final List<String> PATHS = List.of(
            "crit_damage", "dodge_chance", "draw_speed", "fire_damage", "ghost_health", "life_steal", "prot_shred");

    private ApothicAttributes() {
    }

    public static void register(Registry<Attribute> registry) {
        for (String path : PATHS) {
            registry.register(Identifier.fromNamespaceAndPath(MOD_ID, path),
                    new RangedAttribute("attribute.name." + MOD_ID + "." + path, 0.0, 0.0, 1024.0).setSyncable(true));
        }
    }
}
