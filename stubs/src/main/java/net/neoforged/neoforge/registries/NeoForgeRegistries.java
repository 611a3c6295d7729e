// Stand-in for NeoForge's NeoForgeRegistries (net.neoforged.neoforge.registries): NeoForge's own registries the mod names.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;

public class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "attachment_types")));
}
