package dev.ftb.mods.ftbteams.data;

public class PartyTeam {
}
