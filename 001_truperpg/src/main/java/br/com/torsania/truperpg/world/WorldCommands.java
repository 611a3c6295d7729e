/*
 * Registers the /mv command tree, a /multiverse redirect to it and a /mvtp shortcut. Each handler
 * reads the shared WorldRegistryService singleton and checks WorldPermissions for management
 * actions. Commands that change world properties or anchors save them through the registry. Every
 * teleport-style command turns its text into a WorldDestination through WorldDestination.parse and
 * passes it to WorldTeleportService.teleport. Handlers return 1 on success and 0 on failure as the
 * Brigadier command result.
 */
package br.com.torsania.truperpg.world;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.sql.SQLException;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class WorldCommands {
    /**
     * Matching is a case-insensitive prefix test against both the alias and the key. When either
     * one matches, both are offered, and empty input lists every registered world, hidden ones
     * included.
     */
    private static final SuggestionProvider<CommandSourceStack> WORLD_SUGGESTIONS = (context, builder) -> {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (TrupeWorldProperties world : WorldRegistryService.get().worlds()) {
            if (world.alias().toLowerCase(Locale.ROOT).startsWith(remaining)
                    || world.worldKey().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(world.alias());
                builder.suggest(world.worldKey());
            }
        }
        return builder.buildFuture();
    };

    private static final SuggestionProvider<CommandSourceStack> ANCHOR_SUGGESTIONS = (context, builder) -> {
        // The typed text is lowercased and compared with the ids as stored; WorldDestination also
        // lowercases the id it reads after "a:".
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String anchorId : WorldRegistryService.get().anchors().keySet()) {
            if (anchorId.startsWith(remaining)) {
                builder.suggest(anchorId);
            }
        }
        return builder.buildFuture();
    };

    private WorldCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The greedy "world" arguments under info and spawn take the rest of the line, so names
        // with spaces work. The "destination" under mv tp uses StringArgumentType.string(), so an
        // unquoted value stops at characters such as ':' or ','. That means prefixed or coordinate
        // destinations must be quoted there, while /mvtp takes them raw. "anchors tp" adds "a:" to
        // the id, so it goes through the anchor branch of the parser.
        var root = Commands.literal("mv")
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("info")
                        .executes(context -> info(context.getSource(), null))
                        .then(Commands.argument("world", StringArgumentType.greedyString())
                                .suggests(WORLD_SUGGESTIONS)
                                .executes(context -> info(context.getSource(), StringArgumentType.getString(context, "world")))))
                .then(Commands.literal("tp")
                        .then(Commands.argument("destination", StringArgumentType.string())
                                .executes(context -> teleportSelf(context.getSource(), StringArgumentType.getString(context, "destination")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> teleportOther(context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                StringArgumentType.getString(context, "destination"))))))
                .then(Commands.literal("spawn")
                        .executes(context -> spawn(context.getSource(), null))
                        .then(Commands.argument("world", StringArgumentType.greedyString())
                                .suggests(WORLD_SUGGESTIONS)
                                .executes(context -> spawn(context.getSource(), StringArgumentType.getString(context, "world")))))
                .then(Commands.literal("setspawn")
                        .executes(context -> setSpawn(context.getSource())))
                .then(Commands.literal("modify")
                        .then(Commands.argument("world", StringArgumentType.word())
                                .suggests(WORLD_SUGGESTIONS)
                                .then(Commands.argument("property", StringArgumentType.word())
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(context -> modify(context.getSource(),
                                                        StringArgumentType.getString(context, "world"),
                                                        StringArgumentType.getString(context, "property"),
                                                        StringArgumentType.getString(context, "value")))))))
                .then(Commands.literal("anchors")
                        .then(Commands.literal("set")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(context -> setAnchor(context.getSource(), StringArgumentType.getString(context, "id")))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests(ANCHOR_SUGGESTIONS)
                                        .executes(context -> deleteAnchor(context.getSource(), StringArgumentType.getString(context, "id")))))
                        .then(Commands.literal("list")
                                .executes(context -> listAnchors(context.getSource())))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests(ANCHOR_SUGGESTIONS)
                                        .executes(context -> teleportSelf(context.getSource(), "a:" + StringArgumentType.getString(context, "id"))))));

        // The node returned by register is kept so that /multiverse can redirect into the same
        // tree.
        LiteralCommandNode<CommandSourceStack> mvNode = dispatcher.register(root);
        dispatcher.register(Commands.literal("mvtp")
                .then(Commands.argument("destination", StringArgumentType.greedyString())
                        .executes(context -> teleportSelf(context.getSource(), StringArgumentType.getString(context, "destination")))));
        // With the redirect, "/multiverse tp x" runs exactly like "/mv tp x".
        dispatcher.register(Commands.literal("multiverse").redirect(mvNode));
    }

    private static int list(CommandSourceStack source) {
        // The count in the header is the size of the full registry list, taken before hidden
        // worlds are filtered out for players who cannot manage worlds.
        source.sendSuccess(() -> Component.literal("Mundos Trupe (" + WorldRegistryService.get().worlds().size() + "):"), false);
        for (TrupeWorldProperties world : WorldRegistryService.get().worlds()) {
            if (world.hidden() && !WorldPermissions.canManageWorlds(source)) {
                continue;
            }
            source.sendSuccess(() -> Component.literal("- " + world.alias() + " [" + world.worldKey() + "]"
                    + (world.pvp() ? " pvp" : " no-pvp")
                    + (world.hidden() ? " hidden" : "")), false);
        }
        return 1;
    }

    private static int info(CommandSourceStack source, String worldToken) {
        java.util.Optional<TrupeWorldProperties> world;
        // With no world given, the caller's current dimension key is used. A non-player source
        // such as the console must name a world.
        if (worldToken == null || worldToken.isBlank()) {
            if (!(source.getEntity() instanceof ServerPlayer player)) {
                source.sendFailure(Component.literal("Informe o mundo."));
                return 0;
            }
            world = WorldRegistryService.get().findWorld(WorldRegistryService.dimensionKey(player.level()));
        } else {
            world = WorldRegistryService.get().findWorld(worldToken);
        }

        if (world.isEmpty()) {
            source.sendFailure(Component.translatable("message.truperpg.world.not_found"));
            return 0;
        }

        TrupeWorldProperties props = world.get();
        source.sendSuccess(() -> Component.literal(props.alias() + " (" + props.worldKey() + ") | pvp=" + props.pvp()
                + " | flight=" + props.allowFlight() + " | hidden=" + props.hidden()
                + " | fee=" + props.entryFee()), false);
        // The spawn line appears only when a spawn was stored with a non-blank dimension.
        if (props.hasSpawn()) {
            source.sendSuccess(() -> Component.literal("spawn=" + props.spawnX() + "," + props.spawnY() + "," + props.spawnZ()
                    + " in " + props.spawnDimension()), false);
        }
        return 1;
    }

    private static int teleportSelf(CommandSourceStack source, String destination) {
        // Only a player can be the source here; the console must use the form that names a target
        // player.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Apenas jogadores."));
            return 0;
        }
        return teleportPlayer(source, player, destination) ? 1 : 0;
    }

    private static int teleportOther(CommandSourceStack source, ServerPlayer target, String destination) {
        // Permission is checked before the destination is parsed, so an unauthorized caller gets
        // no feedback about whether the destination is valid.
        if (!WorldPermissions.canTeleportOthers(source)) {
            source.sendFailure(Component.translatable("message.truperpg.world.no_permission"));
            return 0;
        }
        return teleportPlayer(source, target, destination) ? 1 : 0;
    }

    private static boolean teleportPlayer(CommandSourceStack source, ServerPlayer player, String destination) {
        // The server is taken from the target player's level, so a "pl:" name is resolved on that
        // player's server. The result is whatever WorldTeleportService.teleport reports, and no
        // failure message is sent here when it returns false.
        java.util.Optional<WorldDestination> parsed = WorldDestination.parse(player.level().getServer(), WorldRegistryService.get(), destination);
        if (parsed.isEmpty()) {
            source.sendFailure(Component.literal("Destino invalido: " + destination));
            return false;
        }
        return WorldTeleportService.teleport(player, parsed.get());
    }

    /**
     * Without an argument the current dimension key is used, and parse sends that plain name
     * through the world-spawn path. A non-player source returns 0 with no message.
     */
    private static int spawn(CommandSourceStack source, String worldToken) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }
        String token = worldToken;
        if (token == null || token.isBlank()) {
            token = WorldRegistryService.dimensionKey(player.level());
        }

        return teleportPlayer(source, player, token) ? 1 : 0;
    }

    private static int setSpawn(CommandSourceStack source) {
        // The permission check comes before the entity check, so a console that has the permission
        // still returns 0, but without a message.
        if (!WorldPermissions.canManageWorlds(source)) {
            source.sendFailure(Component.translatable("message.truperpg.world.no_permission"));
            return 0;
        }
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }

        String worldKey = WorldRegistryService.dimensionKey(player.level());
        // A dimension with no stored properties gets a fresh default object, so setspawn works in
        // any dimension the player stands in. The spawn dimension saved is the same key.
        TrupeWorldProperties props = WorldRegistryService.get().properties(worldKey)
                .orElseGet(() -> new TrupeWorldProperties(worldKey));
        // Yaw is taken from getYRot and pitch from getXRot, the order in which WorldDestination
        // reads them back.
        props.setSpawn(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(), worldKey);
        try {
            WorldRegistryService.get().saveWorld(props);
            source.sendSuccess(() -> Component.translatable("message.truperpg.world.spawn_set", worldKey), false);
            return 1;
        } catch (SQLException error) {
            source.sendFailure(Component.literal("Erro ao salvar spawn: " + error.getMessage()));
            return 0;
        }
    }

    private static int modify(CommandSourceStack source, String worldToken, String property, String value) {
        if (!WorldPermissions.canManageWorlds(source)) {
            source.sendFailure(Component.translatable("message.truperpg.world.no_permission"));
            return 0;
        }

        java.util.Optional<TrupeWorldProperties> world = WorldRegistryService.get().findWorld(worldToken);
        if (world.isEmpty()) {
            source.sendFailure(Component.translatable("message.truperpg.world.not_found"));
            return 0;
        }

        TrupeWorldProperties props = world.get();
        // Property names are case-insensitive, so "PvP" and "pvp" are the same property. The
        // echoed reply uses the name as typed.
        String key = property.toLowerCase(Locale.ROOT);
        switch (key) {
            // A blank value is stored as given, and alias() then shows the world key instead.
            case "alias" -> props.setAlias(value);
            // Boolean values go through parseBool, which treats any unrecognised text as false
            // rather than rejecting it.
            case "pvp" -> props.setPvp(parseBool(value));
            case "hidden" -> props.setHidden(parseBool(value));
            case "allowflight", "flight" -> props.setAllowFlight(parseBool(value));
            case "autoload" -> props.setAutoLoad(parseBool(value));
            // The respawn value is stored unchecked and is parsed only later, when
            // WorldAccessHandler handles a respawn.
            case "respawn" -> props.setRespawnWorld(value);
            case "gamemode" -> {
                // The null default makes byName return null for an unknown mode name, so the check
                // below can report it.
                GameType mode = GameType.byName(value, null);
                if (mode == null) {
                    source.sendFailure(Component.literal("Erro: gamemode invalido: " + value));
                    return 0;
                }
                props.setGameMode(mode);
            }
            case "fee", "entryfee" -> {
                try {
                    // Only a value that is not a number fails here. A negative number is accepted
                    // and clamped to 0 by setEntryFee.
                    props.setEntryFee(Double.parseDouble(value));
                } catch (NumberFormatException error) {
                    source.sendFailure(Component.literal("Erro: " + error.getMessage()));
                    return 0;
                }
            }
            default -> {
                source.sendFailure(Component.literal("Propriedade desconhecida: " + property));
                return 0;
            }
        }

        // The property object has already been changed at this point. If saveWorld throws, the
        // change stays on the object while the user sees an error.
        try {
            WorldRegistryService.get().saveWorld(props);
            source.sendSuccess(() -> Component.literal(props.alias() + ": " + property + " = " + value), false);
            return 1;
        } catch (SQLException | NumberFormatException error) {
            source.sendFailure(Component.literal("Erro: " + error.getMessage()));
            return 0;
        }
    }

    /**
     * Permission first, then the source must be a player. The anchor records the player's exact
     * position, facing and current dimension under the id as typed.
     */
    private static int setAnchor(CommandSourceStack source, String id) {
        if (!WorldPermissions.canManageWorlds(source)) {
            source.sendFailure(Component.translatable("message.truperpg.world.no_permission"));
            return 0;
        }

        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }

        TrupeWorldAnchor anchor = new TrupeWorldAnchor(
                id,
                WorldRegistryService.dimensionKey(player.level()),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );

        try {
            WorldRegistryService.get().saveAnchor(anchor);
            source.sendSuccess(() -> Component.literal("Anchor '" + id + "' salvo."), false);
            return 1;
        } catch (SQLException error) {
            source.sendFailure(Component.literal("Erro: " + error.getMessage()));
            return 0;
        }
    }

    /**
     * No player is needed, so the console can delete anchors when it has the management
     * permission.
     */
    private static int deleteAnchor(CommandSourceStack source, String id) {
        if (!WorldPermissions.canManageWorlds(source)) {
            source.sendFailure(Component.translatable("message.truperpg.world.no_permission"));
            return 0;
        }
        try {
            WorldRegistryService.get().deleteAnchor(id);
            source.sendSuccess(() -> Component.literal("Anchor '" + id + "' removido."), false);
            return 1;
        } catch (SQLException error) {
            source.sendFailure(Component.literal("Erro: " + error.getMessage()));
            return 0;
        }
    }

    private static int listAnchors(CommandSourceStack source) {
        // An empty anchor map still counts as success, with an informational line.
        if (WorldRegistryService.get().anchors().isEmpty()) {
            source.sendSuccess(() -> Component.literal("Nenhum anchor cadastrado."), false);
            return 1;
        }
        for (TrupeWorldAnchor anchor : WorldRegistryService.get().anchors().values()) {
            source.sendSuccess(() -> Component.literal(anchor.id() + " -> " + anchor.worldKey()
                    + " @ " + anchor.x() + "," + anchor.y() + "," + anchor.z()), false);
        }
        return 1;
    }

    private static boolean parseBool(String value) {
        // Only "true" or "yes" in any letter case, or the exact text "1", give true. For example
        // "on", "TRUE " with a trailing space, and "2" all give false.
        return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
    }
}
