/*
 * Intercepts ban, pardon and unban when a player with admin or owner permission types them with a
 * target, cancels the vanilla command and routes the action to the site moderation service.
 * Commands from non-player sources, or without permission or a target, are not cancelled and run
 * as usual.
 */
package br.com.torsania.truperpg.moderation;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

public final class ModerationCommandHandler {
    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> results = event.getParseResults();
        if (results == null || results.getContext() == null) {
            return;
        }

        CommandSourceStack source = results.getContext().getSource();
        if (source == null) {
            return;
        }

        if (!(source.getEntity() instanceof ServerPlayer actor)) {
            return;
        }

        // Reads the raw typed text, not the parsed arguments. The three-way split keeps a
        // multi-word reason whole: "ban abc spam and more" gives reason "spam and more".
        String raw = results.getReader().getString().trim();
        if (raw.startsWith("/")) {
            raw = raw.substring(1).trim();
        }
        if (raw.isEmpty()) {
            return;
        }

        String[] parts = raw.split("\\s+", 3);
        String command = parts[0].toLowerCase();

        if ("ban".equals(command)) {
            if (!hasBanPermission(source) || parts.length < 2) {
                return;
            }

            event.setCanceled(true);
            String target = parts[1];
            String reason = parts.length >= 3 ? parts[2] : "Banido";
            String bannedBy = actor.getGameProfile().name();
            ModerationService.applyBanFromStaff(source.getServer(), target, reason, bannedBy);
            return;
        }

        // The unban is sent to the site asynchronously, while the vanilla lists are cleared
        // locally at once. No UUID hint is passed, so matching uses the name, the offline-mode
        // UUID and the address of the player if they are online.
        if ("pardon".equals(command) || "unban".equals(command)) {
            if (!hasBanPermission(source) || parts.length < 2) {
                return;
            }

            event.setCanceled(true);
            String target = parts[1];
            String revokedBy = actor.getGameProfile().name();
            ModerationService.submitUnbanAsync(target, revokedBy);
            ModerationBanSync.pardonVanillaLists(source.getServer(), target, null);
        }
    }

    /**
     * Either admin or owner level is enough.
     */
    private static boolean hasBanPermission(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                || source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }
}
