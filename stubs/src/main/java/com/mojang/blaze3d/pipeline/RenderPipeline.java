// Stand-in for Mojang's RenderPipeline (com.mojang.blaze3d.pipeline): a named GPU pipeline, only an id here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
