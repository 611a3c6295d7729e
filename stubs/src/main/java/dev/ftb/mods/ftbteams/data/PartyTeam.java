// Stand-in for FTB Teams' PartyTeam (dev.ftb.mods.ftbteams.data): a player-made team that can add and remove allies or be disbanded.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;

public class PartyTeam extends Team {
    public PartyTeam(UUID id, Component name) {
        super(id, name);
    }

    @Override
    public boolean isPartyTeam() { return true; }

    public int addAlly(CommandSourceStack source, Collection<NameAndId> players) {
        int added = 0;
        for (NameAndId player : players) {
            if (getRankForPlayer(player.id()) == TeamRank.NONE) {
                ranks.put(player.id(), TeamRank.ALLY);
                added++;
            }
        }
        markDirty();
        return added;
    }

    public int removeAlly(CommandSourceStack source, Collection<NameAndId> players) {
        int removed = 0;
        for (NameAndId player : players) {
            if (ranks.remove(player.id(), TeamRank.ALLY)) {
                removed++;
            }
        }
        markDirty();
        return removed;
    }

    /**
     * Disbanding here only clears the ranks, while FTB Teams also deletes the team and moves its
     * members back to their own teams.
     */
    public void forceDisband(CommandSourceStack source) {
        ranks.clear();
        markDirty();
    }
}
