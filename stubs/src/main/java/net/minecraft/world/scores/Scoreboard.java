// Stand-in for Minecraft's Scoreboard (net.minecraft.world.scores): teams by name and each player's team; objectives and scores.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Map<Objective, int[]>> scores = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(name, criteria, displayName, renderType, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    // Nothing here shows a display slot.
    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        int[] value = scores.computeIfAbsent(holder.getScoreboardName(), k -> new HashMap<>())
                .computeIfAbsent(objective, k -> new int[1]);
        return new ScoreAccess() {
            @Override
            public int get() {
                return value[0];
            }

            @Override
            public void set(int newValue) {
                value[0] = newValue;
            }
        };
    }

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /**
     * Replaces a same-named team here, unlike Minecraft, which throws IllegalArgumentException
     * when the name is taken.
     */
    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = teamsByPlayer.remove(player);
        return team != null && team.getPlayers().remove(player);
    }
}
