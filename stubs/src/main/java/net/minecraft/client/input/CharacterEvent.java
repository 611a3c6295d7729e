// Stand-in for Minecraft's CharacterEvent (net.minecraft.client.input): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
