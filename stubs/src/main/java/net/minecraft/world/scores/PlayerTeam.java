// Stand-in for Minecraft's PlayerTeam (net.minecraft.world.scores): a named team with a color and members.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until set in this stub, unlike Minecraft, whose teams start with RESET.
     */
    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    public void setSeeFriendlyInvisibles(boolean seeFriendlyInvisibles) {
        this.seeFriendlyInvisibles = seeFriendlyInvisibles;
    }

    public Set<String> getPlayers() {
        return players;
    }
}
