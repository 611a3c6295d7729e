// Stand-in for Minecraft's RenderPipelines (net.minecraft.client.renderer): the named pipelines the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
