// Stand-in for AE2's IEnergyService (appeng.api.networking.energy): a grid's power state.
package appeng.api.networking.energy;

public interface IEnergyService {
    boolean isNetworkPowered();
}
