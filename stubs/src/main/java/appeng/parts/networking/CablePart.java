// Stand-in for AE2's CablePart (appeng.parts.networking): a cable part; the mod only mixes into it.
package appeng.parts.networking;

import appeng.parts.AEBasePart;

public class CablePart extends AEBasePart {
}
