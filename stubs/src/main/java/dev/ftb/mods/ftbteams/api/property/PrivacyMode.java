// Stand-in for FTB Teams' PrivacyMode (dev.ftb.mods.ftbteams.api.property): who may use a team's claims.
package dev.ftb.mods.ftbteams.api.property;

public enum PrivacyMode {
    ALLIES, PRIVATE
}
