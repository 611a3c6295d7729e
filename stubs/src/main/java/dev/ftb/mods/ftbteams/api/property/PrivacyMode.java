package dev.ftb.mods.ftbteams.api.property;

public class PrivacyMode {
}
