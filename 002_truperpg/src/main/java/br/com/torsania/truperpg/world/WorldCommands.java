/*
 * Registers the op-only /mv command tree with Brigadier, plus /mvtp and /multiverse as shortcuts
 * into it, and implements each subcommand as a static handler that returns 1 on success and 0 on
 * failure. Handlers read and persist per-world properties and anchors through the
 * WorldRegistryService singleton. They hand world creation, import, reload and deletion to
 * WorldCreationService, and teleports to WorldDestination parsing followed by
 * WorldTeleportService. Mob-spawn debugging is handled by MobSpawnDiagnostics. The class keeps no
 * mutable state of its own; its only fields are the tab-completion providers used while
 * registering the tree.
 */
package br.com.torsania.truperpg.world;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class WorldCommands {
	/**
	 * Matches the typed prefix case-insensitively against both alias and world key but always
	 * suggests the alias. For example, a world with key "rpg:arena" and alias "Arena" is offered
	 * as "Arena" when the user types "rpg:a".
	 */
	private static final SuggestionProvider<CommandSourceStack> WORLD_SUGGESTIONS = (context, builder) -> {
		String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (TrupeWorldProperties world : WorldRegistryService.get().worlds()) {
			String alias = world.alias().toLowerCase(Locale.ROOT);
			String key = world.worldKey().toLowerCase(Locale.ROOT);
			if (alias.startsWith(remaining) || key.startsWith(remaining)) {
				builder.suggest(world.alias());
			}
		}
		return builder.buildFuture();
	};

	/**
	 * Compares each stored anchor id with the lowercased prefix. setAnchor lowercases ids before
	 * saving, so anchors created through this command match regardless of how the user types the
	 * prefix.
	 */
	private static final SuggestionProvider<CommandSourceStack> ANCHOR_SUGGESTIONS = (context, builder) -> {
		String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String anchorId : WorldRegistryService.get().anchors().keySet()) {
			if (anchorId.startsWith(remaining)) {
				builder.suggest(anchorId);
			}
		}
		return builder.buildFuture();
	};

	/**
	 * Lists one spelling per property that modify accepts. The extra spellings modify also takes
	 * (allowflight, entryfee, allowweather, mobs, limit, portalform) still work but are never
	 * suggested.
	 */
	private static final SuggestionProvider<CommandSourceStack> PROPERTY_SUGGESTIONS = (context, builder) -> {
		String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
		String[] props = {"alias", "pvp", "hidden", "flight", "autoload", "respawn", "joinspawn",
			"gamemode", "fee", "difficulty", "weather", "mobspawning", "playerlimit", "portal"};
		for (String p : props) {
			if (p.startsWith(remaining)) {
				builder.suggest(p);
			}
		}
		return builder.buildFuture();
	};

	private static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTIONS = (context, builder) -> {
		String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
		// create uppercases the chosen word and passes it to WorldType.valueOf, so a suggestion
		// only succeeds if it matches an enum constant name.
		for (String t : new String[]{"normal", "flat", "void"}) {
			if (t.startsWith(remaining)) {
				builder.suggest(t);
			}
		}
		return builder.buildFuture();
	};

	/**
	 * Holds only static handlers; it is never instantiated.
	 */
	private WorldCommands() {}

	/** Players must be operators; non-player sources pass when a server is present. */
	private static boolean requiresOp(CommandSourceStack source) {
		net.minecraft.server.level.ServerPlayer player = source.getPlayer();
		if (player != null) {
			// For players, only membership in the server op list is checked here. Finer rules such
			// as canManageWorlds or canTeleportOthers are enforced inside individual handlers.
			return source.getServer().getPlayerList().isOp(player.nameAndId());
		}
		return source.getServer() != null;
	}

	/**
	 * Builds the whole tree in one pass. Greedy-string arguments must end their branch because
	 * they consume the rest of the input. That is why /mv tp uses string() for the destination: it
	 * leaves room for the optional player argument after it. create falls back to the "normal"
	 * type when no type word is given.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Every /mv subcommand inherits this op requirement. list, info, tp, spawn, who, debug and
		// anchors list add no further permission check. tp with a player adds canTeleportOthers.
		// gamemode gets canManageWorlds through modify.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("mv")
			.requires(WorldCommands::requiresOp)
			.then(Commands.literal("list")
				.executes(ctx -> list(ctx.getSource())))
			.then(Commands.literal("info")
				.executes(ctx -> info(ctx.getSource(), null))
				.then(Commands.argument("world", StringArgumentType.greedyString())
					.suggests(WORLD_SUGGESTIONS)
					.executes(ctx -> info(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
			.then(Commands.literal("tp")
				.then(Commands.argument("destination", StringArgumentType.string())
					.suggests(WORLD_SUGGESTIONS)
					.executes(ctx -> teleportSelf(ctx.getSource(), StringArgumentType.getString(ctx, "destination")))
					.then(Commands.argument("player", EntityArgument.player())
						.executes(ctx -> teleportOther(
							ctx.getSource(),
							EntityArgument.getPlayer(ctx, "player"),
							StringArgumentType.getString(ctx, "destination"))))))
			.then(Commands.literal("spawn")
				.executes(ctx -> spawn(ctx.getSource(), null))
				.then(Commands.argument("world", StringArgumentType.greedyString())
					.suggests(WORLD_SUGGESTIONS)
					.executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
			.then(Commands.literal("setspawn")
				.executes(ctx -> setSpawn(ctx.getSource())))
			.then(Commands.literal("setjoinspawn")
				.executes(ctx -> setJoinSpawn(ctx.getSource())))
			.then(Commands.literal("create")
				.then(Commands.argument("name", StringArgumentType.word())
					.then(Commands.argument("type", StringArgumentType.word())
						.suggests(TYPE_SUGGESTIONS)
						.executes(ctx -> create(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "type"))))
					.executes(ctx -> create(ctx.getSource(), StringArgumentType.getString(ctx, "name"), "normal"))))
			.then(Commands.literal("import")
				.then(Commands.argument("world", StringArgumentType.greedyString())
					.executes(ctx -> importWorld(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
			.then(Commands.literal("reload")
				.then(Commands.argument("world", StringArgumentType.greedyString())
					.suggests(WORLD_SUGGESTIONS)
					.executes(ctx -> reloadWorld(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
			.then(Commands.literal("remove")
				.then(Commands.argument("world", StringArgumentType.word())
					.suggests(WORLD_SUGGESTIONS)
					.executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
			.then(Commands.literal("who")
				.executes(ctx -> who(ctx.getSource(), null))
				.then(Commands.argument("world", StringArgumentType.greedyString())
					.suggests(WORLD_SUGGESTIONS)
					.executes(ctx -> who(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
			.then(Commands.literal("gamemode")
				.then(Commands.argument("value", StringArgumentType.word())
					.executes(ctx -> setGameMode(ctx.getSource(), StringArgumentType.getString(ctx, "value")))))
			.then(Commands.literal("gamerule")
				.then(Commands.argument("rule", StringArgumentType.word())
					.then(Commands.argument("value", StringArgumentType.word())
						.executes(ctx -> gamerule(ctx.getSource(), StringArgumentType.getString(ctx, "rule"), StringArgumentType.getString(ctx, "value"))))))
			.then(Commands.literal("modify")
				.then(Commands.argument("world", StringArgumentType.word())
					.suggests(WORLD_SUGGESTIONS)
					.then(Commands.argument("property", StringArgumentType.word())
						.suggests(PROPERTY_SUGGESTIONS)
						.then(Commands.argument("value", StringArgumentType.greedyString())
							.executes(ctx -> modify(ctx.getSource(),
								StringArgumentType.getString(ctx, "world"),
								StringArgumentType.getString(ctx, "property"),
								StringArgumentType.getString(ctx, "value")))))))
			.then(Commands.literal("debug")
				.then(Commands.literal("mobs")
					.executes(ctx -> toggleMobDebug(ctx.getSource()))
					.then(Commands.literal("status")
						.executes(ctx -> mobDebugStatus(ctx.getSource(), null))
						.then(Commands.argument("world", StringArgumentType.greedyString())
							.suggests(WORLD_SUGGESTIONS)
							.executes(ctx -> mobDebugStatus(ctx.getSource(), StringArgumentType.getString(ctx, "world")))))
					.then(Commands.literal("world")
						.then(Commands.argument("world", StringArgumentType.greedyString())
							.suggests(WORLD_SUGGESTIONS)
							.executes(ctx -> mobDebugWorldFilter(ctx.getSource(), StringArgumentType.getString(ctx, "world"))))))
				)
			.then(Commands.literal("anchors")
				.then(Commands.literal("set")
					.then(Commands.argument("id", StringArgumentType.word())
						.executes(ctx -> setAnchor(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
				.then(Commands.literal("delete")
					.then(Commands.argument("id", StringArgumentType.word())
						.suggests(ANCHOR_SUGGESTIONS)
						.executes(ctx -> deleteAnchor(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
				.then(Commands.literal("list")
					.executes(ctx -> listAnchors(ctx.getSource())))
				.then(Commands.literal("tp")
					.then(Commands.argument("id", StringArgumentType.word())
						.suggests(ANCHOR_SUGGESTIONS)
						.executes(ctx -> teleportSelf(ctx.getSource(), "a:" + StringArgumentType.getString(ctx, "id"))))));

		// Keeps the registered node so /multiverse can redirect into the same subtree instead of
		// duplicating it.
		LiteralCommandNode<CommandSourceStack> mvNode = dispatcher.register(root);
		// Unlike /mv tp, the destination here is greedy, so it may contain spaces but cannot be
		// followed by a target player.
		dispatcher.register(Commands.literal("mvtp")
			.requires(WorldCommands::requiresOp)
			.then(Commands.argument("destination", StringArgumentType.greedyString())
				.suggests(WORLD_SUGGESTIONS)
				.executes(ctx -> teleportSelf(ctx.getSource(), StringArgumentType.getString(ctx, "destination")))));
		// Redirecting hands the rest of the input to the /mv node, so "/multiverse list" runs the
		// same handler as "/mv list". The requirement is repeated because the redirecting node is
		// checked on its own.
		dispatcher.register(Commands.literal("multiverse")
			.requires(WorldCommands::requiresOp)
			.redirect(mvNode));
	}

	/**
	 * Non-admins see only worlds not marked hidden. The header count uses the same filter, so with
	 * 5 worlds of which 2 are hidden, a non-admin sees a header of 3 followed by 3 lines.
	 */
	private static int list(CommandSourceStack source) {
		Collection<TrupeWorldProperties> worlds = WorldRegistryService.get().worlds();
		boolean isAdmin = WorldPermissions.canManageWorlds(source);
		long count = worlds.stream().filter(w -> isAdmin || !w.hidden()).count();
		reply(source, Component.translatable("truperpg.world.list_header", count));
		for (TrupeWorldProperties world : worlds) {
			if (world.hidden() && !isAdmin) continue;
			String flags = buildWorldFlags(world);
			reply(source, Component.literal("  §a" + world.alias() + " §7[" + world.worldKey() + "] " + flags));
		}
		return 1;
	}

	/**
	 * Appends a colour-coded token followed by a space for each notable setting, then trims the
	 * trailing space. Returns an empty string when no flag applies. A null game mode means the
	 * world uses the server default, so no mode tag is added.
	 */
	private static String buildWorldFlags(TrupeWorldProperties w) {
		StringBuilder sb = new StringBuilder();
		if (w.pvp()) sb.append("§cpvp ");
		if (!w.mobSpawning()) sb.append("§6no-mobs ");
		if (w.hidden()) sb.append("§8hidden ");
		if (w.allowFlight()) sb.append("§bflight ");
		if (w.gameMode() != null) sb.append("§e").append(w.gameMode().getName()).append(" ");
		return sb.toString().trim();
	}

	/**
	 * A null or blank token means the caller's current world (see resolveWorld). From the console
	 * without a token, this always ends in not_found.
	 */
	private static int info(CommandSourceStack source, String worldToken) {
		Optional<TrupeWorldProperties> world = resolveWorld(source, worldToken);
		if (world.isEmpty()) {
			replyError(source, Component.translatable("truperpg.world.not_found"));
			return 0;
		}
		TrupeWorldProperties props = world.get();
		reply(source, Component.literal("§6=== " + props.alias() + " §7(" + props.worldKey() + ") §6==="));
		reply(source, Component.literal("§7PVP: §f" + props.pvp() + " §7| Flight: §f" + props.allowFlight() + " §7| Hidden: §f" + props.hidden()));
		// Null game mode or difficulty is shown as "server" because the world then follows the
		// server-wide setting.
		reply(source, Component.literal("§7GameMode: §f" + (props.gameMode() == null ? "server" : props.gameMode().getName()) +
				" §7| Difficulty: §f" + (props.difficulty() == null ? "server" : props.difficulty().getSerializedName())));
		// A negative player limit is displayed as "unlimited"; for example, -1 prints "Limit:
		// unlimited" while 0 prints "0".
		reply(source, Component.literal("§7Weather: §f" + props.allowWeather() + " §7| Mobs: §f" + props.mobSpawning() +
				" §7| Limit: §f" + (props.playerLimit() < 0 ? "unlimited" : props.playerLimit())));
		reply(source, Component.literal("§7Fee: §f" + props.entryFee() + " §7| Portal: §f" + props.portalForm() + " §7| Type: §f" + props.worldType()));
		// The spawn line is shown only when a spawn was recorded. The join-spawn marker is
		// appended to that same line.
		if (props.hasSpawn()) {
			reply(source, Component.literal("§7Spawn: §f" + formatCoords(props.spawnX(), props.spawnY(), props.spawnZ()) +
				(props.joinSpawn() ? " §a[join-spawn]" : "")));
		}
		if (props.respawnWorld() != null && !props.respawnWorld().isBlank()) {
			reply(source, Component.literal("§7Respawn: §f" + props.respawnWorld()));
		}
		return 1;
	}

	/**
	 * Also serves /mv anchors tp, which reaches here with an "a:"-prefixed destination so
	 * WorldDestination.parse treats it as an anchor id.
	 */
	private static int teleportSelf(CommandSourceStack source, String destination) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		return teleportPlayer(source, player, destination) ? 1 : 0;
	}

	private static int teleportOther(CommandSourceStack source, ServerPlayer target, String destination) {
		// Moving another player needs this extra permission on top of the op requirement inherited
		// from the root node.
		if (!WorldPermissions.canTeleportOthers(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		return teleportPlayer(source, target, destination) ? 1 : 0;
	}

	/**
	 * Parses against the target player's server and the shared registry. Only a parse failure is
	 * reported here; the teleport outcome is passed back as returned by
	 * WorldTeleportService.teleport.
	 */
	private static boolean teleportPlayer(CommandSourceStack source, ServerPlayer player, String destination) {
		Optional<WorldDestination> parsed = WorldDestination.parse(player.level().getServer(),
			WorldRegistryService.get(), destination);
		if (parsed.isEmpty()) {
			replyError(source, Component.translatable("truperpg.world.invalid_destination", destination));
			return false;
		}
		return WorldTeleportService.teleport(player, parsed.get());
	}

	private static int spawn(CommandSourceStack source, String worldToken) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		String token = worldToken;
		// With no world given, the player's current dimension key becomes the destination, so the
		// call goes down the same path as /mv tp for that world.
		if (token == null || token.isBlank()) {
			token = WorldRegistryService.dimensionKey(player.level());
		}
		return teleportPlayer(source, player, token) ? 1 : 0;
	}

	/**
	 * Records the caller's exact position as the spawn of the dimension they stand in.
	 */
	private static int setSpawn(CommandSourceStack source) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		String worldKey = WorldRegistryService.dimensionKey(player.level());
		TrupeWorldProperties props = WorldRegistryService.get().properties(worldKey)
			.orElseGet(() -> new TrupeWorldProperties(worldKey));
		// Stores yaw and pitch as well as position, together with the world key the spawn belongs
		// to.
		props.setSpawn(player.getX(), player.getY(), player.getZ(),
			player.getYRot(), player.getXRot(), worldKey);
		try {
			// The save runs first. If it throws SQLException, the vanilla spawn is left unchanged
			// and the database error text is sent to the caller.
			WorldRegistryService.get().saveWorld(props);
			WorldSpawnSync.applyVanillaSpawn(player.level().getServer(), props);
			reply(source, Component.translatable("truperpg.world.spawn_set",
				props.alias(), formatCoords(props.spawnX(), props.spawnY(), props.spawnZ())));
			return 1;
		} catch (SQLException e) {
			replyError(source, Component.translatable("truperpg.world.error", e.getMessage()));
			return 0;
		}
	}

	/**
	 * Same steps as setSpawn, but persists through setJoinSpawnWorld so this world's spawn also
	 * serves as the join spawn.
	 */
	private static int setJoinSpawn(CommandSourceStack source) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		String worldKey = WorldRegistryService.dimensionKey(player.level());
		TrupeWorldProperties props = WorldRegistryService.get().properties(worldKey)
			.orElseGet(() -> new TrupeWorldProperties(worldKey));
		props.setSpawn(player.getX(), player.getY(), player.getZ(),
			player.getYRot(), player.getXRot(), worldKey);
		try {
			WorldRegistryService.get().setJoinSpawnWorld(props);
			WorldSpawnSync.applyVanillaSpawn(player.level().getServer(), props);
			reply(source, Component.translatable("truperpg.world.join_spawn_set",
				props.alias(), formatCoords(props.spawnX(), props.spawnY(), props.spawnZ())));
			return 1;
		} catch (SQLException e) {
			replyError(source, Component.translatable("truperpg.world.error", e.getMessage()));
			return 0;
		}
	}

	private static int create(CommandSourceStack source, String name, String type) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		WorldCreationService.WorldType worldType;
		try {
			// The type is uppercased for valueOf, so "flat" and "Flat" both map to the FLAT
			// constant. An unknown name throws IllegalArgumentException, which is reported as
			// invalid_type.
			worldType = WorldCreationService.WorldType.valueOf(type.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			replyError(source, Component.translatable("truperpg.world.invalid_type", type));
			return 0;
		}
		// This progress message is sent before createWorld runs, so the caller sees it even when
		// creation then fails.
		reply(source, Component.translatable("truperpg.world.creating", name, type));
		// An empty Optional from createWorld is the only failure signal here, and it is reported
		// as create_failed.
		Optional<ServerLevel> result = WorldCreationService.createWorld(source.getServer(), name, worldType);
		if (result.isPresent()) {
			reply(source, Component.translatable("truperpg.world.created", name));
			return 1;
		}
		replyError(source, Component.translatable("truperpg.world.create_failed", name));
		return 0;
	}

	private static int importWorld(CommandSourceStack source, String worldKey) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		// The token is passed as typed, with no registry lookup first. Any false result is
		// reported as not_found.
		if (WorldCreationService.importWorld(source.getServer(), worldKey)) {
			reply(source, Component.translatable("truperpg.world.imported", worldKey));
			return 1;
		}
		replyError(source, Component.translatable("truperpg.world.not_found"));
		return 0;
	}

	private static int reloadWorld(CommandSourceStack source, String worldToken) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		// Resolved through findWorld, the same lookup used by remove, who and modify.
		Optional<TrupeWorldProperties> world = WorldRegistryService.get().findWorld(worldToken);
		if (world.isEmpty()) {
			replyError(source, Component.translatable("truperpg.world.not_found"));
			return 0;
		}
		// tryParse returns null for a key that is not a valid identifier; that case is reported as
		// not_found too.
		Identifier id = Identifier.tryParse(world.get().worldKey());
		if (id == null) {
			replyError(source, Component.translatable("truperpg.world.not_found"));
			return 0;
		}
		// Turns the stored key into a dimension ResourceKey, which reloadDimension needs.
		ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, id);
		ServerLevel reloaded = WorldCreationService.reloadDimension(source.getServer(), levelKey);
		// A null level means the reload failed, so the create_failed text is reused with the
		// world's alias.
		if (reloaded == null) {
			replyError(source, Component.translatable("truperpg.world.create_failed", world.get().alias()));
			return 0;
		}
		reply(source, Component.literal("§aMundo recarregado: §f" + world.get().alias()));
		return 1;
	}

	private static int remove(CommandSourceStack source, String worldToken) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		Optional<TrupeWorldProperties> world = WorldRegistryService.get().findWorld(worldToken);
		if (world.isEmpty()) {
			replyError(source, Component.translatable("truperpg.world.not_found"));
			return 0;
		}
		// Deletion works from the stored world key, so the user may type either form that
		// findWorld accepts.
		if (WorldCreationService.deleteWorld(source.getServer(), world.get().worldKey())) {
			reply(source, Component.translatable("truperpg.world.removed", world.get().alias()));
			return 1;
		}
		replyError(source, Component.translatable("truperpg.world.remove_failed", world.get().alias()));
		return 0;
	}

	private static int who(CommandSourceStack source, String worldToken) {
		// With no world given, prints one line per world that currently has players. Unloaded
		// worlds count as 0 and are skipped, so an empty server prints nothing yet still returns
		// 1.
		if (worldToken == null || worldToken.isBlank()) {
			// Show all worlds with player counts
			for (TrupeWorldProperties world : WorldRegistryService.get().worlds()) {
				Optional<ServerLevel> level = WorldRegistryService.get().resolveLevel(
					source.getServer(), world.worldKey());
				int count = level.map(l -> l.players().size()).orElse(0);
				if (count > 0) {
					reply(source, Component.literal("§a" + world.alias() + "§7: §f" + count + " jogador(es)"));
				}
			}
			return 1;
		}
		Optional<TrupeWorldProperties> world = WorldRegistryService.get().findWorld(worldToken);
		if (world.isEmpty()) {
			replyError(source, Component.translatable("truperpg.world.not_found"));
			return 0;
		}
		Optional<ServerLevel> level = WorldRegistryService.get().resolveLevel(
			source.getServer(), world.get().worldKey());
		// A registered world that is not loaded is reported for information only and counts as
		// success.
		if (level.isEmpty()) {
			reply(source, Component.literal("§7" + world.get().alias() + ": nao carregado"));
			return 1;
		}
		List<ServerPlayer> players = level.get().players();
		reply(source, Component.literal("§6" + world.get().alias() + " §7(" + players.size() + "):"));
		for (ServerPlayer p : players) {
			reply(source, Component.literal("  §f- " + p.getGameProfile().name()));
		}
		return 1;
	}

	/**
	 * Performs no permission check of its own; modify enforces canManageWorlds. The current
	 * dimension key is used as the token, so the caller's world must already be registered or
	 * modify reports not_found.
	 */
	private static int setGameMode(CommandSourceStack source, String value) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		String worldKey = WorldRegistryService.dimensionKey(player.level());
		return modify(source, worldKey, "gamemode", value);
	}

	/**
	 * Changes the rule only in the level the calling player is standing in, never in other worlds.
	 */
	private static int gamerule(CommandSourceStack source, String rule, String value) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		net.minecraft.server.level.ServerLevel level = player.level();
		net.minecraft.world.level.gamerules.GameRules gameRules = level.getGameRules();
		// Visit rule types by Identifier path to find the matching rule.
		net.minecraft.world.level.gamerules.GameRule<?>[] found = new net.minecraft.world.level.gamerules.GameRule<?>[]{null};
		// Visits every registered rule type without stopping early, so if several rules share a
		// path, the last one visited wins.
		gameRules.visitGameRuleTypes(new net.minecraft.world.level.gamerules.GameRuleTypeVisitor() {
			public <T> void visit(net.minecraft.world.level.gamerules.GameRule<T> gameRule) {
				// Only the identifier path is compared, so users type the rule name without its
				// namespace.
				if (gameRule.getIdentifier().getPath().equals(rule)) {
					found[0] = gameRule;
				}
			}
		});
		if (found[0] == null) {
			replyError(source, Component.translatable("truperpg.world.invalid_gamerule", rule));
			return 0;
		}
		// deserialize converts the text into the rule's own value type. An error result means the
		// value does not fit that type, for example text given for a numeric rule.
		com.mojang.serialization.DataResult<?> result = found[0].deserialize(value);
		if (result.isError()) {
			replyError(source, Component.translatable("truperpg.world.invalid_value", value));
			return 0;
		}
		// The unchecked cast is needed because the rule was found through a wildcard type. The
		// value came from this same rule's deserialize, so the types agree, and orElseThrow does
		// not throw because isError was false.
		gameRules.set((net.minecraft.world.level.gamerules.GameRule<Object>) found[0], result.result().orElseThrow(), level.getServer());
		reply(source, Component.translatable("truperpg.world.gamerule_set", rule, value, WorldRegistryService.dimensionKey(level)));
		return 1;
	}

	private static int modify(CommandSourceStack source, String worldToken, String property, String value) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		Optional<TrupeWorldProperties> world = WorldRegistryService.get().findWorld(worldToken);
		if (world.isEmpty()) {
			replyError(source, Component.translatable("truperpg.world.not_found"));
			return 0;
		}
		TrupeWorldProperties props = world.get();
		// Only the property name is lowercased; the value keeps its case, except for portal, which
		// lowercases it.
		String key = property.toLowerCase(Locale.ROOT);
		switch (key) {
			case "alias" -> props.setAlias(value);
			// parseBool treats anything other than true, yes or 1 as false, so "on" sets pvp to
			// false rather than being rejected.
			case "pvp" -> props.setPvp(parseBool(value));
			case "hidden" -> props.setHidden(parseBool(value));
			case "allowflight", "flight" -> props.setAllowFlight(parseBool(value));
			case "autoload" -> props.setAutoLoad(parseBool(value));
			case "respawn" -> props.setRespawnWorld(value);
			// Enabling both registers this world as the join spawn and syncs the vanilla spawn
			// before the general save below. Disabling only clears the flag, which that save then
			// persists.
			case "joinspawn" -> {
				boolean enabled = parseBool(value);
				props.setJoinSpawn(enabled);
				if (enabled) {
					try {
						WorldRegistryService.get().setJoinSpawnWorld(props);
						WorldSpawnSync.applyVanillaSpawn(source.getServer(), props);
					} catch (SQLException e) {
						replyError(source, Component.translatable("truperpg.world.error", e.getMessage()));
						return 0;
					}
				}
			}
			case "gamemode" -> {
				// byName is given null as its fallback, so an unknown mode name yields null and is
				// rejected before the properties change.
				net.minecraft.world.level.GameType mode = net.minecraft.world.level.GameType.byName(value, null);
				if (mode == null) { replyError(source, Component.translatable("truperpg.world.invalid_value", value)); return 0; }
				props.setGameMode(mode);
				// The new mode is pushed to the world before the properties are saved. A later
				// SQLException therefore does not undo the game mode change.
				WorldTeleportService.applyGameModeToWorld(source.getServer(), props);
			}
			case "fee", "entryfee" -> {
				// Accepts any double that Java can parse, such as "12.5"; no range is enforced
				// here.
				try { props.setEntryFee(Double.parseDouble(value)); }
				catch (NumberFormatException e) { replyError(source, Component.translatable("truperpg.world.invalid_value", value)); return 0; }
			}
			case "difficulty" -> {
				net.minecraft.world.Difficulty diff = parseDifficulty(value);
				if (diff == null) { replyError(source, Component.translatable("truperpg.world.invalid_value", value)); return 0; }
				props.setDifficulty(diff);
			}
			case "weather", "allowweather" -> props.setAllowWeather(parseBool(value));
			case "mobspawning", "mobs" -> props.setMobSpawning(parseBool(value));
			case "playerlimit", "limit" -> {
				// Any int is accepted; info treats negative values as unlimited.
				try { props.setPlayerLimit(Integer.parseInt(value)); }
				catch (NumberFormatException e) { replyError(source, Component.translatable("truperpg.world.invalid_value", value)); return 0; }
			}
			case "portal", "portalform" -> props.setPortalForm(value.toLowerCase(Locale.ROOT));
			// An unknown property returns before saving, so nothing is persisted.
			default -> {
				replyError(source, Component.translatable("truperpg.world.unknown_property", property));
				return 0;
			}
		}
		// One save call persists whichever single property was changed. The reply echoes the
		// property name as the user typed it.
		try {
			WorldRegistryService.get().saveWorld(props);
			reply(source, Component.translatable("truperpg.world.property_set", props.alias(), property, value));
			return 1;
		} catch (SQLException e) {
			replyError(source, Component.translatable("truperpg.world.error", e.getMessage()));
			return 0;
		}
	}

	private static int setAnchor(CommandSourceStack source, String id) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			replyError(source, Component.translatable("truperpg.world.players_only"));
			return 0;
		}
		// The id is lowercased before storage. The anchor records the current dimension key,
		// position and rotation.
		TrupeWorldAnchor anchor = new TrupeWorldAnchor(id.toLowerCase(Locale.ROOT), WorldRegistryService.dimensionKey(player.level()),
			player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		try {
			WorldRegistryService.get().saveAnchor(anchor);
			reply(source, Component.translatable("truperpg.world.anchor_saved", id));
			return 1;
		} catch (SQLException e) {
			replyError(source, Component.translatable("truperpg.world.error", e.getMessage()));
			return 0;
		}
	}

	private static int deleteAnchor(CommandSourceStack source, String id) {
		if (!WorldPermissions.canManageWorlds(source)) {
			replyError(source, Component.translatable("truperpg.world.no_permission"));
			return 0;
		}
		try {
			// The id goes to deleteAnchor as typed. Success is reported whenever deleteAnchor does
			// not throw.
			WorldRegistryService.get().deleteAnchor(id);
			reply(source, Component.translatable("truperpg.world.anchor_deleted", id));
			return 1;
		} catch (SQLException e) {
			replyError(source, Component.translatable("truperpg.world.error", e.getMessage()));
			return 0;
		}
	}

	private static int listAnchors(CommandSourceStack source) {
		Map<String, TrupeWorldAnchor> anchors = WorldRegistryService.get().anchors();
		// An empty anchor map is not an error; it produces a notice and returns 1.
		if (anchors.isEmpty()) {
			reply(source, Component.translatable("truperpg.world.no_anchors"));
			return 1;
		}
		reply(source, Component.translatable("truperpg.world.anchors_header", anchors.size()));
		for (TrupeWorldAnchor anchor : anchors.values()) {
			reply(source, Component.literal("  §a" + anchor.id() + " §7-> " + anchor.worldKey() + " @ " + formatCoords(anchor.x(), anchor.y(), anchor.z())));
		}
		return 1;
	}

	private static int toggleMobDebug(CommandSourceStack source) {
		// toggle returns the state after flipping. Player tracking and the snapshot below happen
		// only when debugging was just turned on.
		boolean enabled = MobSpawnDiagnostics.toggle();
		if (enabled && source.getPlayer() != null) {
			MobSpawnDiagnostics.trackNearbyPlayer(source.getPlayer());
		}
		reply(source, Component.literal(enabled
			? "§aMob debug ON — spawns logam em latest.log com tag [MobDebug]. Use /mv debug mobs status. /mv debug mobs para desligar."
			: "§7Mob debug OFF."));
		// The pattern match binds both the player and their ServerLevel, so the snapshot is
		// skipped for console sources.
		if (enabled && source.getPlayer() instanceof net.minecraft.server.level.ServerPlayer player
			&& player.level() instanceof net.minecraft.server.level.ServerLevel level) {
			MobSpawnDiagnostics.logWorldSnapshot(level, "debug-enabled");
		}
		return 1;
	}

	private static int mobDebugStatus(CommandSourceStack source, String worldToken) {
		// Uses the named world if it is registered and loaded, otherwise the caller's current
		// level. Only a console caller without a resolvable world gets an error.
		ServerLevel level = resolveDebugLevel(source, worldToken);
		if (level == null) {
			replyError(source, Component.literal("§cMundo nao encontrado ou indisponivel."));
			return 0;
		}
		String dim = WorldRegistryService.dimensionKey(level);
		// Looks up properties by dimension key, so an unregistered dimension still reports its
		// runtime data with "Registrado /mv: false".
		Optional<TrupeWorldProperties> props = WorldRegistryService.get().findWorld(dim);
		reply(source, Component.literal("§e--- Mob Debug Status ---"));
		reply(source, Component.literal("§7Dimensao: §f" + dim));
		reply(source, Component.literal("§7TrupeLevelData: §f" + DynamicLevelBootstrap.isTrupeManagedData(level)));
		reply(source, Component.literal("§7tickTime: §f" + DynamicLevelBootstrap.shouldTickTime(level)));
		DynamicLevelBootstrap.ChunkDistanceSnapshot distances = DynamicLevelBootstrap.readChunkDistances(level);
		reply(source, Component.literal("§7Chunk distances: §f" + distances.describe()));
		reply(source, Component.literal("§7Registrado /mv: §f" + props.isPresent()));
		if (props.isPresent()) {
			TrupeWorldProperties wp = props.get();
			reply(source, Component.literal("§7Alias: §f" + wp.alias()));
			reply(source, Component.literal("§7mobSpawning (/mv): §f" + wp.mobSpawning()));
			reply(source, Component.literal("§7Tipo: §f" + wp.worldType()));
		}
		reply(source, Component.literal("§7Mob debug ativo: §f" + MobSpawnDiagnostics.isEnabled()
			+ (MobSpawnDiagnostics.dimensionFilter() != null ? " (filtro=" + MobSpawnDiagnostics.dimensionFilter() + ")" : "")));
		MobSpawnDiagnostics.logWorldSnapshot(level, "debug-status");
		reply(source, Component.literal("§7Detalhes completos em latest.log ([MobDebug:world])."));
		return 1;
	}

	private static int mobDebugWorldFilter(CommandSourceStack source, String worldToken) {
		// This command only ever turns debugging on, never off, unlike the toggle.
		if (!MobSpawnDiagnostics.isEnabled()) {
			MobSpawnDiagnostics.enable();
		}
		// The filter is set to the raw token as typed, not to a resolved world key.
		MobSpawnDiagnostics.setDimensionFilter(worldToken);
		if (source.getPlayer() != null) {
			MobSpawnDiagnostics.trackNearbyPlayer(source.getPlayer());
		}
		reply(source, Component.literal("§aMob debug ON — filtrando mundo §f" + worldToken + "§a. Logs em latest.log ([MobDebug])."));
		// resolveDebugLevel falls back to the player's own level, so a snapshot may be logged for
		// that level even when the token names no loaded world.
		ServerLevel level = resolveDebugLevel(source, worldToken);
		if (level != null) {
			MobSpawnDiagnostics.logWorldSnapshot(level, "debug-world-filter");
		}
		return 1;
	}

	/**
	 * Resolves in a fixed order: first a registered world whose dimension is currently loaded,
	 * then the caller's own level, and otherwise null. getLevel returns null for dimensions that
	 * are not loaded, so unloaded worlds fall through.
	 */
	private static ServerLevel resolveDebugLevel(CommandSourceStack source, String worldToken) {
		if (worldToken != null && !worldToken.isBlank()) {
			Optional<TrupeWorldProperties> props = WorldRegistryService.get().findWorld(worldToken);
			if (props.isPresent()) {
				Identifier id = Identifier.tryParse(props.get().worldKey());
				if (id != null) {
					ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, id);
					ServerLevel level = source.getServer().getLevel(levelKey);
					if (level != null) {
						return level;
					}
				}
			}
		}
		if (source.getPlayer() != null && source.getPlayer().level() instanceof ServerLevel playerLevel) {
			return playerLevel;
		}
		return null;
	}

	private static Optional<TrupeWorldProperties> resolveWorld(CommandSourceStack source, String token) {
		// A non-blank token is looked up directly. Otherwise the player's current dimension is
		// used, and non-player sources get an empty Optional.
		if (token != null && !token.isBlank()) {
			return WorldRegistryService.get().findWorld(token);
		}
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			return Optional.empty();
		}
		return WorldRegistryService.get().findWorld(WorldRegistryService.dimensionKey(player.level()));
	}

	private static String formatCoords(double x, double y, double z) {
		// Rounds each coordinate to one decimal, so 12.345 prints as "12.3". String.format uses
		// the default locale, so some locales print "12,3".
		return String.format("%.1f, %.1f, %.1f", x, y, z);
	}

	private static void reply(CommandSourceStack source, Component message) {
		net.minecraft.server.level.ServerPlayer player = source.getPlayer();
		// Players get the message directly in chat. Other sources use sendSuccess with
		// broadcasting off, so other operators are not notified.
		if (player != null) {
			player.sendSystemMessage(message);
		} else {
			source.sendSuccess(() -> message, false);
		}
	}

	private static void replyError(CommandSourceStack source, Component message) {
		// Errors go through sendFailure for every kind of source, players included.
		source.sendFailure(message);
	}

	private static boolean parseBool(String value) {
		// Accepts "true" and "yes" in any case, and "1" only exactly. Anything else, including
		// "on", "0" or "", is false.
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
	}

	private static net.minecraft.world.Difficulty parseDifficulty(String value) {
		// Returns the first Difficulty whose serialized name or enum constant name equals the
		// value ignoring case, or null when none matches. modify rejects null as invalid_value.
		for (net.minecraft.world.Difficulty d : net.minecraft.world.Difficulty.values()) {
			if (d.getSerializedName().equalsIgnoreCase(value) || d.name().equalsIgnoreCase(value)) {
				return d;
			}
		}
		return null;
	}
}
