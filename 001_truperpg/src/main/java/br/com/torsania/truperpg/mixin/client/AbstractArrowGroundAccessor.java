/*
 * Invoker that lets callers call AbstractArrow's isInGround by casting an arrow to this interface.
 */
package br.com.torsania.truperpg.mixin.client;

import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractArrow.class)
public interface AbstractArrowGroundAccessor {
    @Invoker("isInGround")
    boolean trupe$isInGround();
}
