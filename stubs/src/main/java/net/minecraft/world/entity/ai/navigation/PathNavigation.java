// Stand-in for Minecraft's PathNavigation (net.minecraft.world.entity.ai.navigation): no pathfinding here, only stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() {
    }
}
