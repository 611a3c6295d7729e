/*
 * Sends a player's current and maximum class mana to their client in one payload; reading current
 * may seed the in-memory mana from the row.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClassManaSync {
    private ClassManaSync() {}

    public static void send(ServerPlayer player, JsonObject row) {
        if (player == null || row == null) {
            return;
        }
        int max = ClassManaService.maxMana(row);
        int current = ClassManaService.current(player, row);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgManaSyncPayload(current, max));
    }
}
