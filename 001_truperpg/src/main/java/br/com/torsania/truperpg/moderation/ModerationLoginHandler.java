/*
 * On a dedicated server with an API token, login negotiation queues work for each joining player.
 * The work first removes the player from the vanilla profile ban list, then asks the site whether
 * they are banned and disconnects them with the ban screen if so. Without a token, a usable name
 * or a dedicated server, the player passes untouched.
 */
package br.com.torsania.truperpg.moderation;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerNegotiationEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ModerationLoginHandler {
    @SubscribeEvent
    public void onPlayerNegotiation(PlayerNegotiationEvent event) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }

        GameProfile profile = event.getProfile();
        if (profile == null || profile.name() == null || profile.name().isBlank()) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || TrupeServerMode.isIntegrated(server)) {
            return;
        }

        event.enqueueWork(() -> {
            // Cleared before the site check, so a player the site does not ban is no longer
            // blocked by an old vanilla entry.
            ModerationBanCleanup.clearPlayerFromVanillaLists(server, profile);

            TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
            TrupeApiClient.BanCheckResult ban = api.checkBan(profile.name(), profile.id());
            if (ban == null || !ban.banned()) {
                return;
            }

            // The connection may already be closed when the check returns.
            if (event.getConnection().isConnected()) {
                event.getConnection().disconnect(BanDisconnectMessage.build(ban));
            }
        });
    }
}
