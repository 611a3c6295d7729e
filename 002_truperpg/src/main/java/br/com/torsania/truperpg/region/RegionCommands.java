/*
 * Registers the region-management commands with Brigadier under four roots, "rg", "trg", "region"
 * and "regions", which share the same subcommands and all require
 * RegionPermissions.canManageRegions. Each handler reads its arguments and finds the target level:
 * the player's own level, or the overworld when run from a non-player source. It then reads or
 * edits a ProtectedRegion through RegionService, saves any edit with saveRegion, and reports back
 * through reply or replyError, which send either to the player or to the command source. Corners
 * stored by pos1 and pos2 in RegionSelectionService are later read by define as a normalized
 * cuboid, and define falls back to a WorldEdit selection when no corners are stored. Handlers
 * return 1 on success and 0 on failure, and an SQLException from the service becomes a chat error
 * rather than a thrown exception.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.world.BreakBlockDiagnostics;
import br.com.torsania.truperpg.world.TrupeLevelData;
import br.com.torsania.truperpg.world.TrupeWorldProperties;
import br.com.torsania.truperpg.world.WorldRegistryService;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only static command wiring and handlers. All selection, region and bypass state lives in
 * RegionSelectionService, RegionService and BreakBlockDiagnostics, so this class keeps nothing
 * between calls.
 */
public final class RegionCommands
{
    /**
     * Suggests ids of regions in the executing player's level whose id starts with the typed text,
     * ignoring case on both sides. Non-player sources get an empty suggestion list because there
     * is no player level to search. For example, typing "Sp" becomes "sp", which matches a region
     * "Spawn", and "Spawn" is suggested with its original casing.
     */
    private static final SuggestionProvider<CommandSourceStack> REGION_SUGGESTIONS = (ctx, builder) ->
    {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null)
        {
            return builder.buildFuture();
        }
        // Lowercased with Locale.ROOT so the prefix match does not change under locales with
        // special casing rules, such as the Turkish dotless i.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ProtectedRegion region : RegionService.get().query().manager(player.level()).all())
        {
            if (region.id().toLowerCase(Locale.ROOT).startsWith(remaining))
            {
                builder.suggest(region.id());
            }
        }
        return builder.buildFuture();
    };

    /**
     * Offers every RegionFlag id that starts with the typed prefix. The typed text is lowercased,
     * but flag.id() is compared as returned.
     */
    private static final SuggestionProvider<CommandSourceStack> FLAG_SUGGESTIONS = (ctx, builder) ->
    {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (RegionFlag flag : RegionFlag.values())
        {
            if (flag.id().startsWith(remaining))
            {
                builder.suggest(flag.id());
            }
        }
        return builder.buildFuture();
    };

    /**
     * Suggests only the three fixed state words, for example "DE" becomes "de" and suggests
     * "deny". These are only suggestions: setFlag passes whatever single word was typed to
     * RegionFlagState.parse.
     */
    private static final SuggestionProvider<CommandSourceStack> STATE_SUGGESTIONS = (ctx, builder) ->
    {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : new String[]{"allow", "deny", "none"})
        {
            if (value.startsWith(remaining))
            {
                builder.suggest(value);
            }
        }
        return builder.buildFuture();
    };

    /**
     * Private constructor so the class is never instantiated; everything is reached through
     * register.
     */
    private RegionCommands()
    {
    }

    /**
     * Builds, under the given root literal, the same subcommand tree that register builds inline
     * for "rg". Each call creates new builder nodes, so every alias root gets its own independent
     * tree. The permission check sits on the root, so no subcommand can run without it. addowner
     * and addmember share addOwner, and removeowner and removemember share removeMember, with the
     * boolean choosing the owner list or the member list. "debug" alone runs the full report,
     * while "debug break" only toggles break diagnostics.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTree(String rootName)
    {
        return Commands.literal(rootName)
                .requires(RegionPermissions::canManageRegions)
                .then(Commands.literal("wand")
                        .executes(RegionCommands::giveWand))
                .then(Commands.literal("pos1")
                        .executes(RegionCommands::setPos1))
                .then(Commands.literal("pos2")
                        .executes(RegionCommands::setPos2))
                .then(Commands.literal("define")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(RegionCommands::define)))
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .executes(RegionCommands::remove)))
                .then(Commands.literal("flag")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_SUGGESTIONS)
                                        .then(Commands.argument("value", StringArgumentType.word())
                                                .suggests(STATE_SUGGESTIONS)
                                                .executes(RegionCommands::setFlag)))))
                .then(Commands.literal("info")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .executes(RegionCommands::info)))
                .then(Commands.literal("list")
                        .executes(RegionCommands::list))
                .then(Commands.literal("priority")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("value", IntegerArgumentType.integer())
                                        .executes(RegionCommands::setPriority))))
                .then(Commands.literal("parent")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("parent", StringArgumentType.word())
                                        .suggests(REGION_SUGGESTIONS)
                                        .executes(RegionCommands::setParent))))
                .then(Commands.literal("addowner")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> addOwner(ctx, true)))))
                .then(Commands.literal("addmember")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> addOwner(ctx, false)))))
                .then(Commands.literal("removeowner")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> removeMember(ctx, true)))))
                .then(Commands.literal("removemember")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> removeMember(ctx, false)))))
                .then(Commands.literal("bypass")
                        .executes(RegionCommands::toggleBypass))
                .then(Commands.literal("debug")
                        .executes(RegionCommands::debug)
                        .then(Commands.literal("break")
                                .executes(RegionCommands::toggleBreakDebug)));
    }

    /**
     * Entry point for command registration. The inline "rg" tree and buildTree list the same
     * subcommands, so a change to one must also be made in the other for all four roots to behave
     * alike.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("rg")
                .requires(RegionPermissions::canManageRegions)
                .then(Commands.literal("wand")
                        .executes(RegionCommands::giveWand))
                .then(Commands.literal("pos1")
                        .executes(RegionCommands::setPos1))
                .then(Commands.literal("pos2")
                        .executes(RegionCommands::setPos2))
                .then(Commands.literal("define")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(RegionCommands::define)))
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .executes(RegionCommands::remove)))
                .then(Commands.literal("flag")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_SUGGESTIONS)
                                        .then(Commands.argument("value", StringArgumentType.word())
                                                .suggests(STATE_SUGGESTIONS)
                                                .executes(RegionCommands::setFlag)))))
                .then(Commands.literal("info")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .executes(RegionCommands::info)))
                .then(Commands.literal("list")
                        .executes(RegionCommands::list))
                .then(Commands.literal("priority")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("value", IntegerArgumentType.integer())
                                        .executes(RegionCommands::setPriority))))
                .then(Commands.literal("parent")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("parent", StringArgumentType.word())
                                        .suggests(REGION_SUGGESTIONS)
                                        .executes(RegionCommands::setParent))))
                .then(Commands.literal("addowner")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> addOwner(ctx, true)))))
                .then(Commands.literal("addmember")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> addOwner(ctx, false)))))
                .then(Commands.literal("removeowner")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> removeMember(ctx, true)))))
                .then(Commands.literal("removemember")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(REGION_SUGGESTIONS)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> removeMember(ctx, false)))))
                .then(Commands.literal("bypass")
                        .executes(RegionCommands::toggleBypass))
                .then(Commands.literal("debug")
                        .executes(RegionCommands::debug)
                        .then(Commands.literal("break")
                                .executes(RegionCommands::toggleBreakDebug)));

        // Each dispatcher.register call adds a separate root. The three aliases reuse buildTree
        // and do not redirect to "rg", so each is its own command node.
        dispatcher.register(root);
        dispatcher.register(buildTree("trg"));
        dispatcher.register(buildTree("region"));
        dispatcher.register(buildTree("regions"));
    }

    /**
     * Gives the player a plain stick renamed "Region Wand", with the name shown in gold by the §6
     * formatting code. Only players can run it; other sources get the failure text and 0.
     */
    private static int giveWand(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Apenas jogadores podem usar a varinha.");
        if (player == null)
        {
            return 0;
        }
        ItemStack wand = new ItemStack(Items.STICK);
        wand.set(DataComponents.CUSTOM_NAME, Component.literal("§6Region Wand"));
        // Inventory.add returns false when no slot can take the stick. In that case nothing is
        // dropped, the player is told to free space and the command returns 0.
        if (!player.getInventory().add(wand))
        {
            replyError(ctx.getSource(), Component.literal("Inventario cheio; libere espaco para receber a varinha."));
            return 0;
        }
        reply(ctx.getSource(), Component.translatable("truperpg.region.wand_given"));
        return 1;
    }

    /**
     * Records the block position at the player's feet as the first selection corner, keyed by
     * player UUID, so each player has a separate selection. The reply echoes the stored
     * coordinates.
     */
    private static int setPos1(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Use pos1 in-game.");
        if (player == null)
        {
            return 0;
        }
        BlockPos pos = player.blockPosition();
        RegionSelectionService.setPos1(player.getUUID(), pos);
        reply(ctx.getSource(), Component.translatable(
                "truperpg.region.pos1_set", pos.getX(), pos.getY(), pos.getZ()));
        return 1;
    }

    /**
     * Records the second corner the same way as setPos1, then includes the selected volume in the
     * reply only when both corners make a complete cuboid.
     */
    private static int setPos2(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Use pos2 in-game.");
        if (player == null)
        {
            return 0;
        }
        BlockPos pos = player.blockPosition();
        RegionSelectionService.setPos2(player.getUUID(), pos);
        // hasCuboid guards computeVolume, so a player who sets pos2 before pos1 gets the no-volume
        // message instead of a volume of 0.
        long volume = RegionSelectionService.hasCuboid(player.getUUID())
                ? computeVolume(player.getUUID())
                : 0L;
        if (volume > 0)
        {
            reply(ctx.getSource(), Component.translatable(
                    "truperpg.region.pos2_set", pos.getX(), pos.getY(), pos.getZ(), volume));
        }
        else
        {
            reply(ctx.getSource(), Component.translatable(
                    "truperpg.region.pos2_set_no_volume", pos.getX(), pos.getY(), pos.getZ()));
        }
        return 1;
    }

    /**
     * Computes the inclusive block count of the player's normalized selection, where cuboid[0] is
     * the minimum corner and cuboid[1] the maximum. It returns 0 when there is no selection. For
     * example, min (0,60,0) and max (9,64,4) give dx=10, dy=5, dz=5, so the result is 250.
     */
    private static long computeVolume(UUID playerId)
    {
        BlockPos[] cuboid = RegionSelectionService.normalizedCuboid(playerId);
        if (cuboid == null)
        {
            return 0L;
        }
        // Each int difference is widened to long by adding 1L, so multiplying the three axes
        // cannot overflow int even for a very large selection.
        long dx = cuboid[1].getX() - cuboid[0].getX() + 1L;
        long dy = cuboid[1].getY() - cuboid[0].getY() + 1L;
        long dz = cuboid[1].getZ() - cuboid[0].getZ() + 1L;
        return dx * dy * dz;
    }

    /**
     * Creates a region from the player's selection. The steps run in order: reject the reserved
     * id, take the stored pos1/pos2 cuboid, try WorldEdit only if that is missing, then persist
     * the region through RegionService.
     */
    private static int define(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Use define in-game apos marcar pos1 e pos2.");
        if (player == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        // The global region id is rejected in any casing, so "__GLOBAL__" is refused too. This
        // keeps a user-defined cuboid from taking the id that isGlobal regions use.
        if ("__global__".equalsIgnoreCase(id))
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.define_reserved"));
            return 0;
        }
        BlockPos[] cuboid = RegionSelectionService.normalizedCuboid(player.getUUID());
        // WorldEdit is only asked for a selection when the player has no complete pos1/pos2
        // cuboid. Stored corners always take precedence over a WorldEdit selection.
        if (cuboid == null && WorldEditIntegration.isAvailable())
        {
            reply(ctx.getSource(), Component.translatable("truperpg.region.define_we_trying"));
            cuboid = WorldEditIntegration.getSelection(player);
        }
        // Reached when neither source gave a cuboid. The extra WorldEdit message appears only when
        // WorldEdit is present, so servers without it see just the hint to select corners.
        if (cuboid == null)
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.define_need_selection"));
            if (WorldEditIntegration.isAvailable())
            {
                replyError(ctx.getSource(), Component.translatable("truperpg.region.define_we_failed"));
            }
            return 0;
        }
        try
        {
            // The success reply prints the min, max and volume read back from the returned region,
            // so it shows what the service stored rather than the raw selection.
            ProtectedRegion region = RegionService.get().defineRegion(player, id, cuboid[0], cuboid[1]);
            reply(ctx.getSource(), Component.translatable(
                    "truperpg.region.define_success",
                    region.id(),
                    region.min().getX(), region.min().getY(), region.min().getZ(),
                    region.max().getX(), region.max().getY(), region.max().getZ(),
                    region.volume()));
            reply(ctx.getSource(), Component.translatable("truperpg.region.define_protection"));
            return 1;
        }
        catch (SQLException e)
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Deletes a region by id in the resolved level. Console sources therefore remove from the
     * overworld only. A false result from removeRegion means no region with that id exists there.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx)
    {
        ServerLevel level = resolveLevel(ctx.getSource());
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        try
        {
            if (RegionService.get().removeRegion(level, id))
            {
                reply(ctx.getSource(), Component.translatable("truperpg.region.removed", id));
                return 1;
            }
            replyError(ctx.getSource(), Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        catch (SQLException e)
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Sets one flag on a region. The flag name is validated first, then the region is looked up,
     * then the state word is parsed. The new state is applied to the region object before
     * saveRegion is called, and a save error is reported with 0.
     */
    private static int setFlag(CommandContext<CommandSourceStack> ctx)
    {
        ServerLevel level = resolveLevel(ctx.getSource());
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        String flagName = StringArgumentType.getString(ctx, "flag");
        String stateName = StringArgumentType.getString(ctx, "value");
        // fromId returns empty for unknown names, which stops the command before any region is
        // looked up or changed.
        Optional<RegionFlag> flag = RegionFlag.fromId(flagName);
        if (flag.isEmpty())
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.flag_invalid", flagName));
            return 0;
        }
        Optional<ProtectedRegion> region = RegionService.get().query().region(level, id);
        if (region.isEmpty())
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        // parse receives the raw word. The confirmation prints state.id(), so the user sees the
        // state that parse produced rather than the text they typed.
        RegionFlagState state = RegionFlagState.parse(stateName);
        region.get().setFlag(flag.get(), state);
        try
        {
            RegionService.get().saveRegion(level, region.get());
            reply(ctx.getSource(), Component.translatable(
                    "truperpg.region.flag_set", flag.get().id(), state.id(), id));
            return 1;
        }
        catch (SQLException e)
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Prints a region's id, priority, bounds and owner/member counts, then one line of its set
     * flags. It reads only and changes no state.
     */
    private static int info(CommandContext<CommandSourceStack> ctx)
    {
        ServerLevel level = resolveLevel(ctx.getSource());
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        Optional<ProtectedRegion> region = RegionService.get().query().region(level, id);
        if (region.isEmpty())
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        ProtectedRegion r = region.get();
        reply(ctx.getSource(), Component.translatable(
                "truperpg.region.info_header",
                r.id(),
                r.priority(),
                r.min().getX(), r.min().getY(), r.min().getZ(),
                r.max().getX(), r.max().getY(), r.max().getZ(),
                r.membership().owners().size(),
                r.membership().members().size()));
        // The flag line is skipped when no flags are set. Each entry is written as flag=state
        // followed by a space, and trim removes the final space, so two flags give "a=deny
        // b=allow".
        if (!r.flags().isEmpty())
        {
            StringBuilder flags = new StringBuilder();
            for (Map.Entry<RegionFlag, RegionFlagState> e : r.flags().entrySet())
            {
                flags.append(e.getKey().id()).append('=').append(e.getValue().id()).append(' ');
            }
            reply(ctx.getSource(), Component.translatable("truperpg.region.info_flags", flags.toString().trim()));
        }
        return 1;
    }

    /**
     * A player lists regions only in their own level and always gets 1. A non-player source lists
     * every loaded level and gets max(1, total), so even an empty listing counts as success.
     */
    private static int list(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null)
        {
            int count = listLevel(ctx.getSource(), player.level());
            // listLevel prints nothing when a level has no listed regions, so the empty message is
            // sent here once rather than once per level.
            if (count == 0)
            {
                reply(ctx.getSource(), Component.translatable("truperpg.region.list_empty"));
            }
            return 1;
        }
        int total = 0;
        for (ServerLevel level : ctx.getSource().getServer().getAllLevels())
        {
            total += listLevel(ctx.getSource(), level);
        }
        if (total == 0)
        {
            reply(ctx.getSource(), Component.translatable("truperpg.region.list_empty"));
        }
        return Math.max(1, total);
    }

    /**
     * Prints the non-global regions of one level under a header naming the dimension, and returns
     * how many it printed. It returns 0 without printing when there are none, which lets callers
     * decide whether to show the empty message.
     */
    private static int listLevel(CommandSourceStack source, ServerLevel level)
    {
        List<ProtectedRegion> regions = new ArrayList<>();
        for (ProtectedRegion region : RegionService.get().query().manager(level).all())
        {
            // The global region is left out of listings and of the count, so a level that holds
            // only its global region counts as empty.
            if (!region.isGlobal())
            {
                regions.add(region);
            }
        }
        if (regions.isEmpty())
        {
            return 0;
        }
        String dimension = RegionQuery.dimensionKey(level);
        reply(source, Component.translatable(
                "truperpg.region.list_header", dimension, regions.size()));
        for (ProtectedRegion region : regions)
        {
            reply(source, Component.literal(formatRegionLine(region)));
        }
        return regions.size();
    }

    /**
     * Formats one listing line as "- id [minX,minY,minZ -> maxX,maxY,maxZ]", with gray bullet and
     * brackets and a white id. For example, "farm" spanning (0,60,0) to (9,64,4) becomes "- farm
     * [0,60,0 -> 9,64,4]".
     */
    private static String formatRegionLine(ProtectedRegion region)
    {
        return "§7- §f" + region.id()
                + " §7[" + region.min().getX() + "," + region.min().getY() + "," + region.min().getZ()
                + " -> " + region.max().getX() + "," + region.max().getY() + "," + region.max().getZ() + ']';
    }

    /**
     * Sets a region's priority to any integer the argument accepts, including negatives, then
     * saves it. As with the other edits, the value is set on the region before the save is
     * attempted.
     */
    private static int setPriority(CommandContext<CommandSourceStack> ctx)
    {
        ServerLevel level = resolveLevel(ctx.getSource());
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        int priority = IntegerArgumentType.getInteger(ctx, "value");
        Optional<ProtectedRegion> region = RegionService.get().query().region(level, id);
        if (region.isEmpty())
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        region.get().setPriority(priority);
        try
        {
            RegionService.get().saveRegion(level, region.get());
            reply(ctx.getSource(), Component.translatable("truperpg.region.priority_set", id, priority));
            return 1;
        }
        catch (SQLException e)
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Stores the typed parent id on the region and saves it. Only the child region is looked up
     * here; the parent id is passed to setParentId exactly as typed.
     */
    private static int setParent(CommandContext<CommandSourceStack> ctx)
    {
        ServerLevel level = resolveLevel(ctx.getSource());
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        String parent = StringArgumentType.getString(ctx, "parent");
        Optional<ProtectedRegion> region = RegionService.get().query().region(level, id);
        if (region.isEmpty())
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        region.get().setParentId(parent);
        try
        {
            RegionService.get().saveRegion(level, region.get());
            reply(ctx.getSource(), Component.translatable("truperpg.region.parent_set", id, parent));
            return 1;
        }
        catch (SQLException e)
        {
            replyError(ctx.getSource(), Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Adds the target player's UUID to the owner list when owner is true, or to the member list
     * when it is false, then saves. EntityArgument.getPlayer throws CommandSyntaxException when
     * the argument does not resolve to one online player, and Brigadier reports that before any
     * region is looked up.
     */
    private static int addOwner(CommandContext<CommandSourceStack> ctx, boolean owner)
            throws CommandSyntaxException
    {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = resolveLevel(source);
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        Optional<ProtectedRegion> region = RegionService.get().query().region(level, id);
        if (region.isEmpty())
        {
            replyError(source, Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        UUID uuid = target.getUUID();
        if (owner)
        {
            region.get().membership().addOwner(uuid);
        }
        else
        {
            region.get().membership().addMember(uuid);
        }
        try
        {
            RegionService.get().saveRegion(level, region.get());
            // The role word is passed as literal English "Owner" or "Member" into the translated
            // message, so it is not translated itself.
            reply(source, Component.translatable(
                    "truperpg.region.member_added", owner ? "Owner" : "Member", id));
            return 1;
        }
        catch (SQLException e)
        {
            replyError(source, Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Mirror of addOwner: it removes the target's UUID from the owner list or the member list,
     * then saves. The target must be an online player because the argument is resolved through
     * EntityArgument.
     */
    private static int removeMember(CommandContext<CommandSourceStack> ctx, boolean owner)
            throws CommandSyntaxException
    {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = resolveLevel(source);
        if (level == null)
        {
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        Optional<ProtectedRegion> region = RegionService.get().query().region(level, id);
        if (region.isEmpty())
        {
            replyError(source, Component.translatable("truperpg.region.not_found", id));
            return 0;
        }
        UUID uuid = target.getUUID();
        if (owner)
        {
            region.get().membership().removeOwner(uuid);
        }
        else
        {
            region.get().membership().removeMember(uuid);
        }
        try
        {
            RegionService.get().saveRegion(level, region.get());
            reply(source, Component.translatable(
                    "truperpg.region.member_removed", owner ? "Owner" : "Member", id));
            return 1;
        }
        catch (SQLException e)
        {
            replyError(source, Component.translatable("truperpg.region.error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Flips the caller's bypass state in RegionService. The returned value is the new state, and
     * it chooses whether the on or off message is sent.
     */
    private static int toggleBypass(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Use bypass in-game.");
        if (player == null)
        {
            return 0;
        }
        boolean enabled = RegionService.get().toggleBypass(player.getUUID());
        reply(ctx.getSource(), Component.translatable(
                enabled ? "truperpg.region.bypass_on" : "truperpg.region.bypass_off"));
        return 1;
    }

    /**
     * Prints a read-only report of what affects building at the player's feet, including game
     * mode, abilities, the permission and bypass results, level and spawn checks, covering
     * regions, denying regions and the registered world game mode. It then switches on break
     * diagnostics for the player.
     */
    private static int debug(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Use debug in-game.");
        if (player == null)
        {
            return 0;
        }

        BlockPos pos = player.blockPosition();
        CommandSourceStack src = ctx.getSource();
        reply(src, Component.literal("§e--- Region Debug ---"));
        reply(src, Component.literal("§7Pos: " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));
        reply(src, Component.literal("§7Dimension: " + RegionQuery.dimensionKey(player.level())));
        reply(src, Component.literal("§7GameMode: " + player.gameMode().getName()));
        reply(src, Component.literal("§7Instabuild: " + player.getAbilities().instabuild));
        reply(src, Component.literal("§7MayBuild: " + player.getAbilities().mayBuild));
        // The line labelled IsOP shows RegionPermissions.canBypass, not an operator check made
        // here.
        reply(src, Component.literal("§7IsOP: " + RegionPermissions.canBypass(player)));
        reply(src, Component.literal("§7Bypass: " + RegionService.get().hasBypass(player.getUUID())));

        // The pattern match binds the ServerLevel used by the level-specific lines that follow.
        // Those lines are skipped if the level is not a ServerLevel.
        if (player.level() instanceof ServerLevel sl)
        {
            reply(src, Component.literal("§7MayInteract: " + sl.mayInteract(player, pos)));
            reply(src, Component.literal("§7IsDebug: " + sl.isDebug()));
            // The cast to Object keeps the compiler from rejecting the instanceof test between
            // statically unrelated types. The line reports whether this level's data is the mod's
            // TrupeLevelData.
            reply(src, Component.literal("§7TrupeLevelData: "
                    + ((Object) sl.getLevelData() instanceof TrupeLevelData)));
            reply(src, Component.literal("§7Spawn: " + sl.getRespawnData().pos().toShortString()));
            // The spawn-protection line needs the server instance, so it is skipped when getServer
            // returns null.
            if (player.level().getServer() != null)
            {
                reply(src, Component.literal("§7SpawnProtection: "
                        + player.level().getServer().isUnderSpawnProtection(sl, pos, player)));
            }
        }

        // Lists every region that covers the player's position with its priority and flags. Unlike
        // info, the flag text is not trimmed, and an empty flag map prints nothing after the
        // priority.
        List<ProtectedRegion> regions = RegionService.get().query().regionsAt(player.level(), pos);
        reply(src, Component.literal("§7Regions at pos: " + regions.size()));
        for (ProtectedRegion r : regions)
        {
            StringBuilder flags = new StringBuilder();
            for (Map.Entry<RegionFlag, RegionFlagState> e : r.flags().entrySet())
            {
                flags.append(e.getKey().id()).append('=').append(e.getValue().id()).append(' ');
            }
            reply(src, Component.literal("§7  - " + r.id() + " (priority=" + r.priority() + ") " + flags));
        }

        // denyingRegionName returns null when nothing denies the flag at this position, which
        // prints as allowed. Otherwise it returns the name of the denying region, shown in red.
        String denyBuild = RegionService.get().denyingRegionName(player, pos, RegionFlag.BUILD);
        String denyBreak = RegionService.get().denyingRegionName(player, pos, RegionFlag.BLOCK_BREAK);
        reply(src, Component.literal("§7DenyBuild: " + (denyBuild == null ? "§anull (allowed)" : "§c" + denyBuild)));
        reply(src, Component.literal("§7DenyBreak: " + (denyBreak == null ? "§anull (allowed)" : "§c" + denyBreak)));

        // Looks up registry properties for the player's dimension. A missing entry is reported as
        // not registered, and a registered world without a forced game mode prints "none".
        Optional<TrupeWorldProperties> worldProps = WorldRegistryService.get()
                .findWorld(WorldRegistryService.dimensionKey(player.level()));
        if (worldProps.isPresent())
        {
            TrupeWorldProperties wp = worldProps.get();
            reply(src, Component.literal("§7World gameMode: "
                    + (wp.gameMode() == null ? "§anone" : "§c" + wp.gameMode().getName())));
        }
        else
        {
            reply(src, Component.literal("§7World props: §anot registered"));
        }
        reply(src, Component.literal("§e--- End Debug ---"));

        // The debug report also switches on block-break diagnostics for this player
        BreakBlockDiagnostics.enable(player);
        // Diagnostics were just enabled above. The message points to "/rg debug break", which
        // toggles them, to turn them off again.
        reply(src, Component.literal(
                "§aBreak debug ON — tente quebrar um bloco. Logs em latest.log com tag [BreakDebug]. "
                        + "Use /rg debug break para desligar."));

        return 1;
    }

    /**
     * Toggles break diagnostics for the player and reports the new state. Only when it is turned
     * on does it record a snapshot at the player's feet labelled "debug-break-enabled", giving a
     * baseline entry before the first break attempt.
     */
    private static int toggleBreakDebug(CommandContext<CommandSourceStack> ctx)
    {
        ServerPlayer player = requirePlayer(ctx.getSource(), "Use debug break in-game.");
        if (player == null)
        {
            return 0;
        }
        boolean enabled = BreakBlockDiagnostics.toggle(player);
        reply(ctx.getSource(), Component.literal(enabled
                ? "§aBreak debug ON — logs em latest.log ([BreakDebug]). Tente quebrar um bloco."
                : "§7Break debug OFF."));
        if (enabled)
        {
            BreakBlockDiagnostics.snapshot(player, player.blockPosition(), "debug-break-enabled");
        }
        return 1;
    }

    /**
     * Returns the executing player, or null after sending failureMessage when the source is not a
     * player. Callers must check for null and return 0 themselves.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source, String failureMessage)
    {
        ServerPlayer player = source.getPlayer();
        if (player == null)
        {
            replyError(source, Component.literal(failureMessage));
        }
        return player;
    }

    /**
     * Picks the level a command acts on: the player's level when a player runs it, otherwise the
     * server overworld. It sends an error and returns null only when there is no server, and
     * callers then return 0.
     */
    private static ServerLevel resolveLevel(CommandSourceStack source)
    {
        ServerPlayer player = source.getPlayer();
        if (player != null)
        {
            return player.level();
        }
        if (source.getServer() != null)
        {
            return source.getServer().overworld();
        }
        replyError(source, Component.literal("Nivel indisponivel."));
        return null;
    }

    /**
     * Sends a message to a player directly through sendSystemMessage. Other sources get
     * sendSuccess with broadcast set to false, so other operators are not notified of the output.
     */
    private static void reply(CommandSourceStack source, Component message)
    {
        ServerPlayer player = source.getPlayer();
        if (player != null)
        {
            player.sendSystemMessage(message);
        }
        else
        {
            source.sendSuccess(() -> message, false);
        }
    }

    /**
     * Error counterpart of reply. Players receive the message exactly as built, without the
     * failure styling that sendFailure adds for other sources. Messages that should look like
     * errors must therefore carry their own formatting, or come from the translation keys.
     */
    private static void replyError(CommandSourceStack source, Component message)
    {
        ServerPlayer player = source.getPlayer();
        if (player != null)
        {
            player.sendSystemMessage(message);
        }
        else
        {
            source.sendFailure(message);
        }
    }
}
