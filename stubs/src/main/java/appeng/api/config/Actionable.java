// Stand-in for AE2's Actionable (appeng.api.config): whether a storage operation is carried out or only simulated.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE
}
