// Stand-in for Minecraft's ScoreAccess (net.minecraft.world.scores): one holder's score on one objective.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}
