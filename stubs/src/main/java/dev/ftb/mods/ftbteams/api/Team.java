// Stand-in for FTB Teams' Team (dev.ftb.mods.ftbteams.api): a team with an id, a name, player ranks and privacy properties.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.PrivacyProperty;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class Team {
    private final UUID id;
    private final Component name;
    protected final Map<UUID, TeamRank> ranks = new HashMap<>();
    private final Map<PrivacyProperty, PrivacyMode> properties = new HashMap<>();
    private boolean dirty;

    public Team(UUID id, Component name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public Component getName() { return name; }
    public String getShortName() { return name.getString(); }
    public boolean isPartyTeam() { return false; }
    public void markDirty() { dirty = true; }

    public TeamRank getRankForPlayer(UUID player) {
        return ranks.getOrDefault(player, TeamRank.NONE);
    }

    public PrivacyMode getProperty(PrivacyProperty property) {
        return properties.getOrDefault(property, property.defaultValue());
    }

    public void setProperty(PrivacyProperty property, PrivacyMode value) {
        properties.put(property, value);
    }

    public void syncOnePropertyToAll(MinecraftServer server, PrivacyProperty property, PrivacyMode value) {
        // Sending the value to clients is networking, which this stand-in does not do.
    }
}
