// Stand-in for FML's FMLEnvironment (net.neoforged.fml.loading): the side this process runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist side) {
        dist = side;
    }
}
