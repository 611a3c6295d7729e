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

    /** What /ftbteams party create does for a player: a new party with them as its member, now their team. */
    public dev.ftb.mods.ftbteams.data.PartyTeam createParty(UUID owner, String name) {
        dev.ftb.mods.ftbteams.data.PartyTeam party =
                new dev.ftb.mods.ftbteams.data.PartyTeam(UUID.randomUUID(), net.minecraft.network.chat.Component.literal(name));
        party.ranks.put(owner, TeamRank.MEMBER);
        teams.put(party.getId(), party);
        teamByPlayer.put(owner, party.getId());
        return party;
    }

    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        UUID teamId = teamByPlayer.get(playerId);
        return teamId == null ? Optional.empty() : getTeamByID(teamId);
    }
}
