// Stand-in for NeoForge's NeoForgeModelProperties (net.neoforged.neoforge.client.model): context keys read by NeoForge model bakes.
package net.neoforged.neoforge.client.model;

import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;

public class NeoForgeModelProperties {
    public static final ContextKey<Map<String, Boolean>> PART_VISIBILITY =
            new ContextKey<>(Identifier.fromNamespaceAndPath("neoforge", "part_visibility"));
}
