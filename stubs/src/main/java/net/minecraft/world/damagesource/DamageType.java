// Stand-in for Minecraft's DamageType (net.minecraft.world.damagesource): a kind of damage, by message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
