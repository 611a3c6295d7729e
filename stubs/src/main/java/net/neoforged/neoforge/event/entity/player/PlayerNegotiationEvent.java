// Stand-in for NeoForge's PlayerNegotiationEvent (net.neoforged.neoforge.event.entity.player): a player's connection is negotiating before login.
package net.neoforged.neoforge.event.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.neoforged.bus.api.Event;

public class PlayerNegotiationEvent extends Event {
    private final Connection connection;
    private final GameProfile profile;
    private final List<Runnable> work = new ArrayList<>();

    public PlayerNegotiationEvent(Connection connection, GameProfile profile) {
        this.connection = connection;
        this.profile = profile;
    }

    public Connection getConnection() {
        return connection;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public void runWork() {
        work.forEach(Runnable::run);
    }
}
