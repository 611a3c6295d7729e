// Stand-in for Minecraft's FeatureFlagSet (net.minecraft.world.flag): a set of enabled feature flags.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
}
