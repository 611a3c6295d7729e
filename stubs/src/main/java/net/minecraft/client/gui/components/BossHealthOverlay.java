// Stand-in for Minecraft's BossHealthOverlay (net.minecraft.client.gui.components): the boss bars shown, keyed by event id.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
}
