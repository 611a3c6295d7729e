package dev.ftb.mods.ftbteams.api;

public class TeamManager {
}
