// Stand-in for FTB Teams' TeamManager (dev.ftb.mods.ftbteams.api): the known teams by id and each player's team.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class TeamManager {
    private final Map<UUID, Team> teams = new HashMap<>();
    private final Map<UUID, UUID> teamByPlayer = new HashMap<>();

    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        UUID teamId = teamByPlayer.get(playerId);
        return teamId == null ? Optional.empty() : getTeamByID(teamId);
    }
}
