// Stand-in for NeoForge's ObjGeometry (net.neoforged.neoforge.client.model.obj): an OBJ model's named parts; no OBJ data is read here, so it has none.
package net.neoforged.neoforge.client.model.obj;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;

public class ObjGeometry {
    public record Settings(Identifier modelLocation, boolean automaticCulling, boolean shadeQuads, boolean flipV,
            boolean emissiveAmbient, String mtlOverride) {
    }

    private final Settings settings;
    private final Set<String> rootComponentNames = new LinkedHashSet<>();
    private final Set<String> configurableComponentNames = new LinkedHashSet<>();

    ObjGeometry(Settings settings) {
        this.settings = settings;
    }

    public Set<String> getRootComponentNames() {
        return rootComponentNames;
    }

    public Set<String> getConfigurableComponentNames() {
        return configurableComponentNames;
    }

    /**
     * Ignores every argument and gives no quads, while NeoForge's ObjGeometry bakes the quads of
     * its parsed OBJ model.
     */
    public QuadCollection bake(TextureSlots slots, ModelBaker baker, BlockModelRotation state, ModelDebugName name, ContextMap context) {
        return new QuadCollection(List.of());
    }
}
