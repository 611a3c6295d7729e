/*
 * Accessor exposing BossHealthOverlay's events map, keyed by UUID. Cast an overlay to this
 * interface to read the boss bars it currently holds.
 */
package br.com.torsania.truperpg.mixin.client;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BossHealthOverlay.class)
public interface BossHealthOverlayAccessor {

    @Accessor("events")
    Map<UUID, LerpingBossEvent> trupe$getBossEvents();
}
