// Stand-in for Minecraft's ContextKey (net.minecraft.util.context): a typed key of a ContextMap.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
