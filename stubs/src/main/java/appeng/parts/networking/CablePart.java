// Stand-in for AE2's CablePart (appeng.parts.networking): a cable part, connected on each side where another grid
// node host stands; its connections are worked out again when the host is placed or a neighbour changes.
package appeng.parts.networking;

import appeng.api.AECapabilities;
import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class CablePart extends AEBasePart {
    private final Set<Direction> connections = EnumSet.noneOf(Direction.class);

    public boolean isConnected(Direction side) {
        return connections.contains(side);
    }

    public void updateConnections() {
        connections.clear();
        IPartHost host = getHost();
        Level level = host == null ? null : host.getBlockEntity().getLevel();
        if (level == null) {
            return;
        }
        for (Direction side : Direction.values()) {
            if (level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, host.getLocation().getPos().relative(side), side.getOpposite()) != null) {
                connections.add(side);
            }
        }
    }
}
