// Stand-in for Minecraft's Permission (net.minecraft.server.permissions): a named permission granted from an operator level up.
package net.minecraft.server.permissions;

public record Permission(String id, int level) {
}
