/*
 * Gives a player a coloured glowing outline by setting the glowing tag and placing the player on
 * one shared scoreboard team, whose colour sets the outline colour. apply creates and recolours
 * that team, updateColor only recolours a team that already exists, and clear removes the glow and
 * the membership. Every member shares the team's single colour, so any recolour changes every
 * outlined player at once.
 */
package br.com.torsania.truperpg.playerclass;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class AuraOutlineSupport {
    public static final String TEAM_ID = "trupe_aura_outline";

    private AuraOutlineSupport() {
    }

    public static boolean shouldUseOutline(AuraCustomization customization) {
        return customization != null && customization.usesOutline();
    }

    /**
     * The colour is taken from the resolved outline at ageTicks, so calling this every tick lets
     * the team colour cycle through its phases.
     */
    public static void apply(Level level, Player player, AuraOutlineColorResolver.ResolvedOutline resolved, int ageTicks) {
        if (level == null || player == null || resolved == null) {
            return;
        }
        if (!player.isCurrentlyGlowing()) {
            player.setGlowingTag(true);
        }
        Scoreboard scoreboard = level.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_ID);
        ChatFormatting color = resolved.colorAtPhase(ageTicks);
        // The team is created lazily on first use, and friendly invisibles are turned off only at
        // creation.
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_ID);
            team.setColor(color);
            team.setSeeFriendlyInvisibles(false);
        } else if (team.getColor() != color) {
            team.setColor(color);
        }
        String name = player.getScoreboardName();
        // Rejoining only on a mismatch avoids needless scoreboard updates when the player is
        // already on the team.
        if (scoreboard.getPlayersTeam(name) != team) {
            scoreboard.addPlayerToTeam(name, team);
        }
    }

    /**
     * This does nothing until apply has created the team.
     */
    public static void updateColor(Level level, ChatFormatting color) {
        if (level == null || color == null) {
            return;
        }
        PlayerTeam team = level.getScoreboard().getPlayerTeam(TEAM_ID);
        if (team != null && team.getColor() != color) {
            team.setColor(color);
        }
    }

    public static void clear(Level level, Player player) {
        if (level == null || player == null) {
            return;
        }
        if (player.isCurrentlyGlowing()) {
            player.setGlowingTag(false);
        }
        Scoreboard scoreboard = level.getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(player.getScoreboardName());
        // The player is removed only from this team, so membership in any other team is left
        // alone.
        if (team != null && TEAM_ID.equals(team.getName())) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName());
        }
    }
}
