// Stand-in for Minecraft's MouseButtonEvent (net.minecraft.client.input): a mouse click at GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
