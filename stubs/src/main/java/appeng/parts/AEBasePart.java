// Stand-in for AE2's AEBasePart (appeng.parts): a part attached to a part host.
package appeng.parts;

import appeng.api.parts.IPartHost;

public abstract class AEBasePart {
    private IPartHost host;

    public IPartHost getHost() {
        return host;
    }

    /** Called by the part host when the part is attached to it. */
    public void setPartHostInfo(net.minecraft.core.Direction side, IPartHost host, net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        this.host = host;
    }
}
