/*
 * Registers the /trupe command tree with Brigadier and routes each branch to a static handler.
 * Each handler checks the caller, then permissions, then whether the needed service is up, before
 * handing off to a feature service. Player-only handlers test that the source entity is a
 * ServerPlayer. Admin handlers use canManageEconomy through a loud gate (failPlayer) or a quiet
 * one (failSilent). notifyPlayer, failPlayer and failSilent report outcomes and return the
 * Brigadier result code. The link and status lookups run their API calls through
 * CompletableFuture.supplyAsync and return to the server thread with server.execute before
 * touching the player.
 */
package br.com.torsania.truperpg;

import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;
import br.com.torsania.truperpg.economy.EconomyService;
import br.com.torsania.truperpg.hire.HirePartyService;
import br.com.torsania.truperpg.mailbox.MailboxService;
import br.com.torsania.truperpg.marketplace.MarketplaceService;
import br.com.torsania.truperpg.marketplace.MarketplaceSpotlightService;
import br.com.torsania.truperpg.playerclass.ClassFeatureService;
import br.com.torsania.truperpg.profile.ProfileService;
import br.com.torsania.truperpg.rpg.RpgService;
import br.com.torsania.truperpg.shop.ShopService;
import br.com.torsania.truperpg.shop.StoreProductOptions;
import br.com.torsania.truperpg.shop.StoreProductService;
import br.com.torsania.truperpg.shop.StoreProductType;
import br.com.torsania.truperpg.sync.RemoteCommandSilence;
import br.com.torsania.truperpg.tablist.TabListService;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;
import br.com.torsania.truperpg.wiki.WikiService;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static members; the private constructor below stops instantiation, so the command
 * tree and every handler share no instance state.
 */
public final class TrupeCommands {
    /**
     * Input is lowercased before matching, so typing "Ep" becomes "ep" and offers every rarity
     * whose id or lowercased display name starts with "ep". With nothing typed, startsWith("") is
     * true and every registered rarity is offered.
     */
    private static final SuggestionProvider<CommandSourceStack> ECONOMY_RARITY_SUGGESTIONS = (context, builder) -> {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (EconomyRarity rarity : EconomyRarityRegistry.all()) {
            if (rarity.id().startsWith(remaining) || rarity.displayName().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(rarity.id(), Component.literal(rarity.displayName()));
            }
        }
        // Players typing the English spelling still get the "artefact" id offered
        if ("artifact".startsWith(remaining)) {
            builder.suggest("artefact", Component.literal("Artefact"));
        }
        // Returns the suggestions collected in the builder as a future, as SuggestionProvider
        // requires.
        return builder.buildFuture();
    };

    private TrupeCommands() {
    }

    /**
     * Builds the profile page address shown in link and status hints from the configured API URL.
     * A null or blank setting falls back to a fixed address.
     */
    private static String profileUrl() {
        String base = TrupeConfig.API_URL.get();
        if (base == null || base.isBlank()) {
            return "https://www.portal.example/profile/minecraft";
        }
        // Drops one trailing slash so the join does not produce a double slash: "base/" and "base"
        // both become "base/profile/minecraft".
        String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return trimmed + "/profile/minecraft";
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand hangs off the single "trupe" literal. Bare resetrpg and resetclasse
        // pass getPlayer(), which is null for a non-player source, so those handlers must treat a
        // null target as invalid. Under addnivel, the literal "rpg" is tried before the numeric
        // and player arguments, so "/trupe addnivel rpg 5" grants RPG levels instead of item
        // levels.
        dispatcher.register(Commands.literal("trupe")
                .then(Commands.literal("link")
                        .then(Commands.argument("code", StringArgumentType.string())
                                .executes(ctx -> linkAccount(ctx.getSource(), StringArgumentType.getString(ctx, "code")))))
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource())))
                .then(Commands.literal("shop")
                        .executes(ctx -> openShop(ctx.getSource())))
                .then(Commands.literal("mochila")
                        .executes(ctx -> openMailbox(ctx.getSource())))
                .then(Commands.literal("addmarket")
                        .executes(ctx -> openAddMarket(ctx.getSource())))
                .then(Commands.literal("spotlight")
                        .executes(ctx -> forceSpotlight(ctx.getSource(), false))
                        .then(Commands.literal("eu")
                                .executes(ctx -> forceSpotlight(ctx.getSource(), true))))
                .then(Commands.literal("perfil")
                        .executes(ctx -> openProfile(ctx.getSource())))
                .then(Commands.literal("servico")
                        .executes(ctx -> showHireService(ctx.getSource()))
                        .then(Commands.literal("sync")
                                .executes(ctx -> syncHireService(ctx.getSource()))))
                .then(Commands.literal("wiki")
                        .executes(ctx -> openWiki(ctx.getSource())))
                .then(Commands.literal("rpg")
                        .executes(ctx -> openRpg(ctx.getSource())))
                .then(Commands.literal("aura")
                        .executes(ctx -> openClassFeature(ctx.getSource())))
                .then(Commands.literal("resetrpg")
                        .executes(ctx -> resetRpg(ctx.getSource(), ctx.getSource().getPlayer()))
                        .then(Commands.argument("jogador", EntityArgument.player())
                                .executes(ctx -> resetRpg(ctx.getSource(), EntityArgument.getPlayer(ctx, "jogador")))))
                .then(Commands.literal("resetclasse")
                        .executes(ctx -> resetClass(ctx.getSource(), ctx.getSource().getPlayer()))
                        .then(Commands.argument("jogador", EntityArgument.player())
                                .executes(ctx -> resetClass(ctx.getSource(), EntityArgument.getPlayer(ctx, "jogador")))))
                .then(Commands.literal("economy")
                        .then(Commands.literal("add")
                                .then(economyPriceArgument("add")))
                        .then(Commands.literal("edit")
                                .then(economyPriceArgument("edit")))
                        .then(Commands.literal("rem")
                                .executes(ctx -> removeEconomyItem(ctx.getSource()))))
                .then(Commands.literal("addloja")
                        .executes(ctx -> showAddLojaHelp(ctx.getSource()))
                        .then(Commands.literal("add")
                                .then(storeProductAddArgument())))
                .then(Commands.literal("addnivel")
                        .then(Commands.literal("rpg")
                                .then(Commands.argument("niveis", IntegerArgumentType.integer(1))
                                        .executes(ctx -> addRpgLevels(ctx.getSource(),
                                                ctx.getSource().getPlayer(),
                                                IntegerArgumentType.getInteger(ctx, "niveis"))))
                                .then(Commands.argument("jogador", EntityArgument.player())
                                        .then(Commands.argument("niveis", IntegerArgumentType.integer(1))
                                                .executes(ctx -> addRpgLevels(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "jogador"),
                                                        IntegerArgumentType.getInteger(ctx, "niveis"))))))
                        // The level count first: a lone number also parses as a player name, and the first equally good parse wins.
                        .then(Commands.argument("niveis", IntegerArgumentType.integer(1, 10000))
                                .executes(ctx -> {
                                    // The lone-number form targets the executor's own held item,
                                    // so it needs a player entity.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer player) {
                                        // The count is already bounded to 1..10000 by the argument
                                        // type, so addItemLevels never sees zero or a negative
                                        // value from this path.
                                        return addItemLevels(ctx.getSource(), player,
                                                IntegerArgumentType.getInteger(ctx, "niveis"));
                                    }
                                    // failSilent only writes to a player's action bar, so a
                                    // console caller gets no text here, only the 0 result.
                                    return failSilent(ctx.getSource(),
                                            "Use /trupe addnivel <jogador> <niveis> no console ou segure o item in-game.");
                                }))
                        .then(Commands.argument("jogador", EntityArgument.player())
                                .then(Commands.argument("niveis", IntegerArgumentType.integer(1, 10000))
                                        .executes(ctx -> addItemLevels(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "jogador"),
                                                IntegerArgumentType.getInteger(ctx, "niveis")))))));
    }

    /**
     * Informational counterpart of failPlayer. A player gets an action-bar message and a result of
     * 1. A non-player always gets 0: under RemoteCommandSilence the text goes to its feedback
     * without markFailed, otherwise it goes out through sendFailure. Callers in this class ignore
     * the returned value.
     */
    private static int notifyPlayer(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            TrupeNotify.actionBar(player, message);
            return 1;
        }
        if (RemoteCommandSilence.isActive()) {
            RemoteCommandSilence.feedback(message);
            return 0;
        }
        source.sendFailure(Component.literal(message));
        return 0;
    }

    /**
     * Always returns 0, so callers can write "return failPlayer(...)" as the command's failure
     * result. Players only see the action bar, not chat. Under RemoteCommandSilence the run is
     * marked failed before the text is captured. That is the one difference from notifyPlayer
     * besides the player return code.
     */
    private static int failPlayer(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            TrupeNotify.actionBar(player, message);
            return 0;
        }
        if (RemoteCommandSilence.isActive()) {
            RemoteCommandSilence.markFailed();
            RemoteCommandSilence.feedback(message);
            return 0;
        }
        source.sendFailure(Component.literal(message));
        return 0;
    }

    /**
     * Any of the gamemaster, admin or owner permission levels is enough. If none is held, a player
     * source is still accepted when the server's player list has them as op. A non-player source
     * without those levels is refused.
     */
    private static boolean canManageEconomy(CommandSourceStack source) {
        if (source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || source.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                || source.permissions().hasPermission(Permissions.COMMANDS_OWNER)) {
            return true;
        }
        ServerPlayer player = source.getPlayer();
        return player != null && source.getServer().getPlayerList().isOp(player.nameAndId());
    }

    /**
     * Returns 1 to allow or 0 to deny. When TrupeServerMode.isIntegrated is true for the calling
     * player, the decision goes entirely to TrupeAccessGuard.requireWriteAccess and the op checks
     * are skipped. No message is sent from here in that case.
     */
    private static int requireEconomyPermission(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player != null && TrupeServerMode.isIntegrated(player)) {
            return TrupeAccessGuard.requireWriteAccess(player) ? 1 : 0;
        }
        if (canManageEconomy(source)) {
            return 1;
        }
        // Reached only when neither branch above allowed the call; the 0 from failPlayer becomes
        // the gate's deny value.
        return failPlayer(source, "Sem permissao. Voce precisa ser OP para gerenciar a economia.");
    }

    private static int openMailbox(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            MailboxService.openMailbox(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    private static int openShop(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ShopService.openShop(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    private static int openAddMarket(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            MarketplaceService.openAddMarket(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    /**
     * Checks run in order: permission, then service availability, then that "eu" has an in-game
     * player. In the non-self form the player may be null when run from the console, and it is
     * passed on as null. The command returns 1 once the request is handed off; the real outcome
     * arrives through the callback.
     */
    private static int forceSpotlight(CommandSourceStack source, boolean selfOnly) {
        if (requireSpotlightPermission(source) == 0) {
            return 0;
        }

        // The service is read from TrupeRpg on each call and may still be null while the server is
        // starting, which the message below reports.
        MarketplaceSpotlightService service = TrupeRpg.getMarketplaceSpotlightService();
        if (service == null) {
            return failPlayer(source, "Servico de spotlight indisponivel. Aguarde o servidor terminar de iniciar.");
        }

        ServerPlayer player = source.getPlayer();
        if (selfOnly && player == null) {
            return failPlayer(source, "Use /trupe spotlight eu dentro do jogo.");
        }

        // Sent before the broadcast starts. From the console without RemoteCommandSilence, this
        // notice goes out through sendFailure because notifyPlayer routes all non-player text that
        // way.
        notifyPlayer(source, "Consultando marketplace e enviando toast...");
        // Success is sent with broadcast-to-ops enabled (the true flag); failures go only to the
        // caller.
        service.forceBroadcastNow(selfOnly, player, result -> {
            if (result.ok()) {
                source.sendSuccess(() -> Component.literal(result.message()), true);
            } else {
                source.sendFailure(Component.literal(result.message()));
            }
        });
        return 1;
    }

    /**
     * Uses canManageEconomy directly, so unlike requireEconomyPermission there is no
     * integrated-server branch: only permission levels or op status count.
     */
    private static int requireSpotlightPermission(CommandSourceStack source) {
        if (canManageEconomy(source)) {
            return 1;
        }
        return failPlayer(source, "Sem permissao. Voce precisa ser OP para testar spotlight.");
    }

    private static int openProfile(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ProfileService.openProfile(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    /**
     * Unlike the open* handlers, this returns HirePartyService's own result code rather than a
     * fixed 1. syncHireService below does the same.
     */
    private static int showHireService(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return HirePartyService.showStatus(player);
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    private static int syncHireService(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return HirePartyService.syncNow(player);
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    private static int openWiki(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            WikiService.openWiki(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    private static int openRpg(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            RpgService.openRpg(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    private static int openClassFeature(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ClassFeatureService.openMenu(player);
            return 1;
        }
        return failPlayer(source, "Este comando so pode ser usado por jogadores.");
    }

    /**
     * Shared subtree for "economy add" and "economy edit". Price must be at least 0.01 and rarity
     * is optional. "/trupe economy add 12.5 epic" calls runEconomyAction("add", source, 12.5,
     * "epic"); without the rarity the last argument is null.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, Double> economyPriceArgument(String action) {
        return Commands.argument("valor", DoubleArgumentType.doubleArg(0.01))
                .executes(ctx -> runEconomyAction(action, ctx.getSource(), DoubleArgumentType.getDouble(ctx, "valor"), null))
                .then(Commands.argument("rarity", StringArgumentType.word())
                        .suggests(ECONOMY_RARITY_SUGGESTIONS)
                        .executes(ctx -> runEconomyAction(action, ctx.getSource(),
                                DoubleArgumentType.getDouble(ctx, "valor"),
                                StringArgumentType.getString(ctx, "rarity"))));
    }

    /**
     * Price must be at least 0.01 and stock from -1 to 1,000,000. Type is a single word and the
     * category is an optional, possibly quoted, string. The help example "add 49.90 -1 rank none"
     * yields price 49.9, stock -1, type "rank" and category "none".
     */
    private static RequiredArgumentBuilder<CommandSourceStack, Double> storeProductAddArgument() {
        return Commands.argument("valor", DoubleArgumentType.doubleArg(0.01))
                .then(Commands.argument("estoque", IntegerArgumentType.integer(-1, 1000000))
                        .then(Commands.argument("tipo", StringArgumentType.word())
                                .suggests(StoreProductOptions.TYPE_SUGGESTIONS)
                                .executes(ctx -> addStoreProduct(ctx.getSource(),
                                        DoubleArgumentType.getDouble(ctx, "valor"),
                                        IntegerArgumentType.getInteger(ctx, "estoque"),
                                        StringArgumentType.getString(ctx, "tipo"),
                                        null))
                                .then(Commands.argument("categoria", StringArgumentType.string())
                                        .suggests(StoreProductOptions.CATEGORY_SUGGESTIONS)
                                        .executes(ctx -> addStoreProduct(ctx.getSource(),
                                                DoubleArgumentType.getDouble(ctx, "valor"),
                                                IntegerArgumentType.getInteger(ctx, "estoque"),
                                                StringArgumentType.getString(ctx, "tipo"),
                                                StringArgumentType.getString(ctx, "categoria"))))));
    }

    /**
     * Permission is checked first, then that the caller is in game, then the type. An unknown type
     * fails before StoreProductService ever reads the held item.
     */
    private static int addStoreProduct(CommandSourceStack source, double price, int stock, String typeRaw, String categoryRaw) {
        if (requireEconomyPermission(source) == 0) {
            return 0;
        }
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return failPlayer(source, "Segure o item na mao e use este comando in-game (nao funciona no console da host).");
        }
        // fromId returns an Optional, unwrapped to null here so one null check covers an unknown
        // type.
        StoreProductType type = StoreProductType.fromId(typeRaw).orElse(null);
        if (type == null) {
            return failPlayer(source, "Tipo invalido. Use: rank, kit, cosmetic ou other.");
        }
        StoreProductService.addProductFromHand(player, price, stock, type, categoryRaw);
        return 1;
    }

    /**
     * Sends usage as chat system messages rather than the action bar, so all three lines stay
     * visible together.
     */
    private static int showAddLojaHelp(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("[Trupe] /trupe addloja add <preco> <estoque> <tipo> [categoria]"));
            player.sendSystemMessage(Component.literal("[Trupe] Exemplo: /trupe addloja add 49.90 -1 rank none"));
            player.sendSystemMessage(Component.literal("[Trupe] Requisitos: OP, item na mao, conta vinculada admin no site."));
            return 1;
        }
        return failPlayer(source, "Use in-game com item na mao. Ex: /trupe addloja add 49.90 -1 rank none");
    }

    /**
     * The rarity is resolved before any permission check, so an unknown rarity is reported even to
     * callers who lack permission. A null rarityRaw means the argument was omitted and passes
     * through as a null rarity.
     */
    private static int runEconomyAction(String action, CommandSourceStack source, double price, String rarityRaw) {
        EconomyRarity rarity = rarityRaw == null ? null : EconomyRarityRegistry.get(rarityRaw);
        if (rarityRaw != null && rarity == null) {
            return failPlayer(source, "Raridade invalida. Use: Artefact, Legendary, Epic, Rare, Uncommon ou Common.");
        }
        // Only "add" and "edit" are wired from the tree; any other action string returns 0 without
        // a message.
        return switch (action) {
            case "add" -> addEconomyItem(source, price, rarity);
            case "edit" -> editEconomyItem(source, price, rarity);
            default -> 0;
        };
    }

    /**
     * Gate order shared with editEconomyItem and removeEconomyItem: permission, in-game player,
     * then an economy service that exists. Only then is the held item handed to the service.
     */
    private static int addEconomyItem(CommandSourceStack source, double price, EconomyRarity rarity) {
        if (requireEconomyPermission(source) == 0) {
            return 0;
        }
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return failPlayer(source, "Este comando so pode ser usado por jogadores.");
        }
        EconomyService service = TrupeRpg.getEconomyService();
        if (service == null) {
            return failPlayer(source, "Servico de economia indisponivel.");
        }
        service.addItemFromHand(player, price, rarity);
        return 1;
    }

    private static int editEconomyItem(CommandSourceStack source, double price, EconomyRarity rarity) {
        if (requireEconomyPermission(source) == 0) {
            return 0;
        }
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return failPlayer(source, "Este comando so pode ser usado por jogadores.");
        }
        EconomyService service = TrupeRpg.getEconomyService();
        if (service == null) {
            return failPlayer(source, "Servico de economia indisponivel.");
        }
        service.editItemFromHand(player, price, rarity);
        return 1;
    }

    private static int removeEconomyItem(CommandSourceStack source) {
        if (requireEconomyPermission(source) == 0) {
            return 0;
        }
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return failPlayer(source, "Este comando so pode ser usado por jogadores.");
        }
        EconomyService service = TrupeRpg.getEconomyService();
        if (service == null) {
            return failPlayer(source, "Servico de economia indisponivel.");
        }
        service.removeItemFromHand(player);
        return 1;
    }

    /**
     * Produces no console or remote output at all: a non-player caller gets just the 0 result, and
     * a player gets only the action-bar text.
     */
    private static int failSilent(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            TrupeNotify.actionBar(player, message);
        }
        return 0;
    }

    /**
     * Same op test as requireEconomyPermission, but with no integrated-server branch, and denials
     * go through failSilent.
     */
    private static int requireEconomyPermissionQuiet(CommandSourceStack source) {
        if (canManageEconomy(source)) {
            return 1;
        }
        return failSilent(source, "Sem permissao. Voce precisa ser OP para gerenciar a economia.");
    }

    /**
     * Levels are added to the target's main-hand item after four checks: quiet permission, a
     * non-null target, a non-empty stack, and an item ToolLevelCatalog accepts. A result of 0 or
     * less from addLevels is treated as failure.
     */
    private static int addItemLevels(CommandSourceStack source, ServerPlayer target, int levels) {
        if (requireEconomyPermissionQuiet(source) == 0) {
            return 0;
        }
        if (target == null) {
            return failSilent(source, "Jogador alvo invalido.");
        }
        ItemStack stack = target.getMainHandItem();
        if (stack.isEmpty()) {
            return failSilent(source, target.getGameProfile().name() + " nao esta segurando nenhum item na mao principal.");
        }
        if (!ToolLevelCatalog.isLevelable(stack)) {
            return failSilent(source, "Este item nao pode receber niveis de evolucao.");
        }
        // Read before addLevels because addLevels changes the stack in place; after is read back
        // instead of computed as before + levels, so messages show what was actually stored. For
        // example, level 3 plus 5 gives "Item nivel 8 (+5 niveis, era 3)." when all five apply.
        int before = ToolLevelStorage.levelOf(stack);
        int added = ToolLevelStorage.addLevels(stack, levels);
        int after = ToolLevelStorage.levelOf(stack);
        if (added <= 0) {
            return failSilent(source, "Nenhum nivel foi adicionado.");
        }
        // Null for console callers, so then only the target is notified.
        var executor = source.getEntity() instanceof ServerPlayer player ? player : null;
        String targetName = target.getGameProfile().name();
        String summary = targetName + " item nivel " + after + " (+" + added + " niveis, era " + before + ").";
        // Reference comparison: self-application gets one short message, while an admin acting on
        // someone else notifies both sides, the admin with the target's name.
        if (executor != null && executor == target) {
            TrupeNotify.actionBar(target, "Item nivel " + after + " (+" + added + " niveis, era " + before + ").");
        } else {
            TrupeNotify.actionBar(target, "Admin adicionou +" + added + " niveis ao item (nivel " + after + ").");
            if (executor != null) {
                TrupeNotify.actionBar(executor, summary);
            }
        }
        return 1;
    }

    /**
     * From the console without a player argument the target is null and is rejected here. A result
     * of 1 only means the async reset was started; RpgService reports the outcome through the
     * source it receives.
     */
    private static int resetRpg(CommandSourceStack source, ServerPlayer target) {
        if (requireEconomyPermission(source) == 0) {
            return 0;
        }
        if (target == null) {
            return failPlayer(source, "Jogador alvo invalido.");
        }
        RpgService.resetPlayerAsync(source, target);
        return 1;
    }

    /**
     * Same gate and async hand-off as resetRpg, using the class reset instead.
     */
    private static int resetClass(CommandSourceStack source, ServerPlayer target) {
        if (requireEconomyPermission(source) == 0) {
            return 0;
        }
        if (target == null) {
            return failPlayer(source, "Jogador alvo invalido.");
        }
        RpgService.resetClassAsync(source, target);
        return 1;
    }

    /**
     * Uses the quiet gate like addItemLevels, so denials and a null target show only on a player's
     * action bar.
     */
    private static int addRpgLevels(CommandSourceStack source, ServerPlayer target, int levels) {
        if (requireEconomyPermissionQuiet(source) == 0) {
            return 0;
        }
        if (target == null) {
            return failSilent(source, "Jogador alvo invalido.");
        }
        RpgService.grantLevelsAsync(source, target, levels);
        return 1;
    }

    /**
     * Checks run in order: player entity, write access, configured API token, then the code. The
     * code is trimmed and uppercased, so " ab12cd " becomes "AB12CD" (six characters, accepted);
     * anything shorter than six is rejected with the profile address.
     */
    private static int linkAccount(CommandSourceStack source, String code) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return failPlayer(source, "Este comando so pode ser usado por jogadores.");
        }
        // The guard returns false without a message from here, so the command ends with 0 and no
        // text of its own.
        if (!TrupeAccessGuard.requireWriteAccess(player)) {
            return 0;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return failPlayer(source, "Mod nao configurado: defina apiToken em config/truperpg-server.toml");
        }

        String normalizedCode = code.trim().toUpperCase(Locale.ROOT);
        if (normalizedCode.length() < 6) {
            return failPlayer(source, "Codigo invalido. Gere um novo em " + profileUrl());
        }

        // Shown before the request so the player sees progress; the command returns 1 right after
        // scheduling, before the API answers.
        TrupeNotify.actionBar(player, "Vinculando conta...");
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        // The API call runs on CompletableFuture's default async executor so the server thread is
        // not blocked by the network request.
        CompletableFuture.supplyAsync(() -> api.linkAccount(normalizedCode, player.getGameProfile().name(), player.getUUID()))
                .thenAccept(result -> source.getServer().execute(() -> {
        if (result.ok()) {
            TrupeNotify.actionBar(player, "Conta vinculada! Site: " + result.siteUsername());
            // The tab list service may not exist yet; when it does, the player is refreshed right
            // after a successful link.
            TabListService tabList = TrupeRpg.getTabListService();
            if (tabList != null) {
                tabList.refreshPlayer(player);
            }
            return;
        }
        // On failure the API's error text is shown as-is.
        TrupeNotify.actionBar(player, result.error());
                }));
        return 1;
    }

    /**
     * Needs a player and a configured token. The client is built directly from the configured URL
     * and token, and the lookup runs asynchronously by UUID and name, then reports back on the
     * server thread.
     */
    private static int showStatus(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return failPlayer(source, "Este comando so pode ser usado por jogadores.");
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return failPlayer(source, "Mod nao configurado.");
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        CompletableFuture.supplyAsync(() -> api.lookupByUuid(player.getUUID(), player.getGameProfile().name()))
                .thenAccept(lookup -> source.getServer().execute(() -> {
        if (lookup.ok()) {
            // The source here always belongs to a player (checked above), so notifyPlayer takes
            // its action-bar branch.
            notifyPlayer(source, "Vinculado ao site como \"" + lookup.siteUsername() + "\" (MC: "
                    + lookup.minecraftUsername() + ")");
            return;
        }
        // An unsuccessful lookup is reported as "not linked" through notifyPlayer, not as a
        // failure.
        notifyPlayer(source, "Conta nao vinculada. Gere um codigo em " + profileUrl() + " e use /trupe link <codigo>");
                }));
        return 1;
    }
}
