// Stand-in for Minecraft's InteractionResult (net.minecraft.world): the outcomes the mod returns.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
