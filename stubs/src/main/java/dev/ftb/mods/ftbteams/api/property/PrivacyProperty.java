// Stand-in for FTB Teams' PrivacyProperty (dev.ftb.mods.ftbteams.api.property): a named team setting holding a PrivacyMode.
package dev.ftb.mods.ftbteams.api.property;

public record PrivacyProperty(String id, PrivacyMode defaultValue) {
}
