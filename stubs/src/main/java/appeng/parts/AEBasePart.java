// Stand-in for AE2's AEBasePart (appeng.parts): a part attached to a part host.
package appeng.parts;

import appeng.api.parts.IPartHost;

public abstract class AEBasePart {
    private IPartHost host;

    public IPartHost getHost() {
        return host;
    }
}
