// Stand-in for Minecraft's ContextKeySet (net.minecraft.util.context): the keys a ContextMap must hold.
package net.minecraft.util.context;

import java.util.Set;

public record ContextKeySet(Set<ContextKey<?>> required) {
    public static final ContextKeySet EMPTY = new ContextKeySet(Set.of());
}
