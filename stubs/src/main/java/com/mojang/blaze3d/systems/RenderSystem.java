// Stand-in for Mojang's RenderSystem (com.mojang.blaze3d.systems): the stand-in has one thread, so every thread counts as the render thread.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void assertOnRenderThread() {
    }
}
