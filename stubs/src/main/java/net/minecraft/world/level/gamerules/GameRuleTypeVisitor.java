// Stand-in for Minecraft's GameRuleTypeVisitor (net.minecraft.world.level.gamerules): called once per known rule.
package net.minecraft.world.level.gamerules;

public interface GameRuleTypeVisitor {
    <T> void visit(GameRule<T> rule);
}
