// Stand-in for Minecraft's CollisionContext (net.minecraft.world.phys.shapes): who asks for a shape; here only a type for parameters.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
