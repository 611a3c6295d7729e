/*
 * Sets a server player's scale attribute from dwarf stature settings, using full size when the
 * settings are null or inactive. The hitbox is refreshed only when the value changes. clear reuses
 * apply with inactive defaults, so the player goes back to scale 1.
 */
package br.com.torsania.truperpg.playerclass;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class DwarfStatureApplier {
    private DwarfStatureApplier() {}

    public static void apply(ServerPlayer player, DwarfStatureSettings settings) {
        if (player == null) {
            return;
        }
        AttributeInstance scale = player.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }
        float target = settings == null ? 1f : settings.effectiveScale();
        // The 0.001 tolerance skips redundant writes and dimension refreshes; for example, a base
        // of 0.72 against a target of 0.72 changes nothing.
        if (Math.abs(scale.getBaseValue() - target) > 0.001f) {
            scale.setBaseValue(target);
            player.refreshDimensions();
        }
    }

    public static void clear(ServerPlayer player) {
        apply(player, DwarfStatureSettings.DEFAULT.withActive(false));
    }
}
