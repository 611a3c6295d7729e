/*
 * Registers the player and admin chat commands for warps and sends each one to the shared
 * WarpService. /warps and /warp open the menu, /warp <id> teleports through the service, and
 * /warpadmin reloads, lists or edits one field of an existing warp. An edit builds a new
 * WarpDefinition from the current one and passes it to the catalog's upsert, which reindexes and
 * writes the file. Each handler returns 1 on success and 0 after sending a failure message.
 */
package br.com.torsania.truperpg.warps;

import br.com.torsania.truperpg.world.WorldPermissions;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.IOException;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WarpCommands {
    /**
     * The live catalog is read on each request, so new or reloaded warps show up at once. Matching
     * is a case-insensitive prefix test, but each suggestion keeps the id's stored case.
     */
    private static final SuggestionProvider<CommandSourceStack> WARP_SUGGESTIONS = (context, builder) -> {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (WarpDefinition warp : WarpService.get().catalog().warps()) {
            if (warp.id().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(warp.id());
            }
        }
        return builder.buildFuture();
    };

    private WarpCommands() {
    }

    /**
     * word() accepts a single unquoted token, so an id cannot contain spaces. The value arguments
     * are greedy and take the rest of the line.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("warps")
                .executes(ctx -> openGui(ctx.getSource())));

        dispatcher.register(Commands.literal("warp")
                .executes(ctx -> openGui(ctx.getSource()))
                .then(Commands.argument("id", StringArgumentType.word())
                        .suggests(WARP_SUGGESTIONS)
                        .executes(ctx -> teleport(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))
        );

        // The whole admin tree is hidden and refused for sources that fail
        // WorldPermissions.canManageWorlds. set only edits warps that already exist and cannot
        // create one. Its slot argument is limited to 0 to 26, matching the 27 indexed cells in
        // the catalog.
        dispatcher.register(Commands.literal("warpadmin")
                .requires(WorldPermissions::canManageWorlds)
                .then(Commands.literal("reload")
                        .executes(ctx -> reload(ctx.getSource())))
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("set")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(WARP_SUGGESTIONS)
                                .then(Commands.literal("destination")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> setProperty(ctx.getSource(), StringArgumentType.getString(ctx, "id"),
                                                        "destination", StringArgumentType.getString(ctx, "value")))))
                                .then(Commands.literal("command")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> setProperty(ctx.getSource(), StringArgumentType.getString(ctx, "id"),
                                                        "command", StringArgumentType.getString(ctx, "value")))))
                                .then(Commands.literal("slot")
                                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 26))
                                                .executes(ctx -> setSlot(ctx.getSource(), StringArgumentType.getString(ctx, "id"),
                                                        IntegerArgumentType.getInteger(ctx, "value")))))
                                .then(Commands.literal("name")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> setProperty(ctx.getSource(), StringArgumentType.getString(ctx, "id"),
                                                        "name", StringArgumentType.getString(ctx, "value")))))
                                .then(Commands.literal("icon")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> setProperty(ctx.getSource(), StringArgumentType.getString(ctx, "id"),
                                                        "icon", StringArgumentType.getString(ctx, "value"))))))
                )
        );
    }

    /**
     * Console and other non-player sources get a failure message, since the menu needs a player.
     */
    private static int openGui(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.translatable("message.truperpg.warps.players_only"));
            return 0;
        }
        WarpService.get().openMenu(player);
        return 1;
    }

    private static int teleport(CommandSourceStack source, String id) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.translatable("message.truperpg.warps.players_only"));
            return 0;
        }
        // The lookup ignores case. The result is 1 only when useWarp reports success, and an
        // unknown id sends not_found with the id as typed.
        return WarpService.get().catalog().byId(id)
                .map(warp -> WarpService.get().useWarp(player, warp) ? 1 : 0)
                .orElseGet(() -> {
                    source.sendFailure(Component.translatable("message.truperpg.warps.not_found", id));
                    return 0;
                });
    }

    private static int reload(CommandSourceStack source) {
        WarpService.get().reload();
        // The true flag lets the server also pass this feedback on to other operators.
        source.sendSuccess(() -> Component.translatable("message.truperpg.warps.reloaded"), true);
        return 1;
    }

    private static int list(CommandSourceStack source) {
        // Each line shows the destination, or the command when the destination is blank. An empty
        // catalog prints nothing and still returns 1.
        for (WarpDefinition warp : WarpService.get().catalog().warps()) {
            source.sendSuccess(() -> Component.translatable("message.truperpg.warps.list_entry",
                    warp.id(), warp.slot(), warp.name(), warp.destination().isBlank() ? warp.command() : warp.destination()), false);
        }
        return 1;
    }

    private static int setProperty(CommandSourceStack source, String id, String property, String value) {
        WarpDefinition current = WarpService.get().catalog().byId(id).orElse(null);
        if (current == null) {
            source.sendFailure(Component.translatable("message.truperpg.warps.not_found", id));
            return 0;
        }
        // Destination and command exclude each other, because setting one clears the other to an
        // empty string. For example, setting command on spawn keeps its slot, name and icon but
        // saves an empty destination.
        WarpDefinition updated = switch (property) {
            case "destination" -> new WarpDefinition(current.id(), current.slot(), current.icon(), current.name(), value, "",
                    current.permission(), current.safe(), current.closeOnUse(), current.cooldownSeconds());
            case "command" -> new WarpDefinition(current.id(), current.slot(), current.icon(), current.name(), "", value,
                    current.permission(), current.safe(), current.closeOnUse(), current.cooldownSeconds());
            case "name" -> new WarpDefinition(current.id(), current.slot(), current.icon(), value, current.destination(),
                    current.command(), current.permission(), current.safe(), current.closeOnUse(), current.cooldownSeconds());
            case "icon" -> new WarpDefinition(current.id(), current.slot(), value, current.name(), current.destination(),
                    current.command(), current.permission(), current.safe(), current.closeOnUse(), current.cooldownSeconds());
            default -> current;
        };
        // upsert changes memory before it writes, so after save_failed the edit is still live
        // until the next reload.
        try {
            WarpService.get().catalog().upsert(updated);
            // The message repeats the id as typed, not the stored id.
            source.sendSuccess(() -> Component.translatable("message.truperpg.warps.updated", id, property), true);
            return 1;
        } catch (IOException e) {
            source.sendFailure(Component.translatable("message.truperpg.warps.save_failed"));
            return 0;
        }
    }

    private static int setSlot(CommandSourceStack source, String id, int slot) {
        WarpDefinition current = WarpService.get().catalog().byId(id).orElse(null);
        if (current == null) {
            source.sendFailure(Component.translatable("message.truperpg.warps.not_found", id));
            return 0;
        }
        // Nothing checks whether another warp already uses this slot. Since upsert moves this warp
        // to the end of the list, it takes that cell in bySlot and the other warp can no longer be
        // found by slot.
        WarpDefinition updated = new WarpDefinition(current.id(), slot, current.icon(), current.name(), current.destination(),
                current.command(), current.permission(), current.safe(), current.closeOnUse(), current.cooldownSeconds());
        try {
            WarpService.get().catalog().upsert(updated);
            source.sendSuccess(() -> Component.translatable("message.truperpg.warps.updated", id, "slot"), true);
            return 1;
        } catch (IOException e) {
            source.sendFailure(Component.translatable("message.truperpg.warps.save_failed"));
            return 0;
        }
    }
}
