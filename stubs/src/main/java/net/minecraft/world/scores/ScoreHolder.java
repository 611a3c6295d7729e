// Stand-in for Minecraft's ScoreHolder (net.minecraft.world.scores): something that can hold scores, by name.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
