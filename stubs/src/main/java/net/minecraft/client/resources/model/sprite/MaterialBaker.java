// Stand-in for Minecraft's MaterialBaker (net.minecraft.client.resources.model.sprite): turns materials and texture references into baked materials.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.resources.model.ModelDebugName;

public interface MaterialBaker {
    Material.Baked get(Material material, ModelDebugName debugName);

    Material.Baked resolveSlot(TextureSlots slots, String reference, ModelDebugName debugName);

    Material.Baked reportMissingReference(String reference, ModelDebugName debugName);
}
