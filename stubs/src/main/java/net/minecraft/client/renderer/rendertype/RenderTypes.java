// Stand-in for Minecraft's RenderTypes (net.minecraft.client.renderer.rendertype): factories of the render types the mod uses.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }
}
