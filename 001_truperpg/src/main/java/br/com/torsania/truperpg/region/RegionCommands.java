/*
 * Builds the /rg command tree, with /region and /regions forwarding to it, and runs each
 * subcommand against the regions of the calling player's current dimension. A region is created in
 * two steps: pos1 and pos2 store corner positions per player UUID, and define reads them back as a
 * normalized box. Every handler except info and list first checks the manager permission. Handlers
 * that edit a region look it up through RegionService, change the ProtectedRegion in place and
 * then call saveRegion, reporting any SQLException in chat. Each returns 1 on success and 0 on
 * failure, except list, which returns the number of regions it shows.
 */
package br.com.torsania.truperpg.region;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RegionCommands {
   /**
    * Suggests region ids in the player's current dimension whose ids start with the typed text,
    * ignoring case. Sources that are not players, such as the console, get an empty suggestion
    * list.
    */
   private static final SuggestionProvider<CommandSourceStack> REGION_SUGGESTIONS = (context, builder) -> {
      CommandSourceStack source = (CommandSourceStack)context.getSource();
      Entity entity = source.getEntity();
      if (entity instanceof ServerPlayer player) {
         String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);

         for (ProtectedRegion region : RegionService.get().query().manager(player.level()).all()) {
            if (region.id().toLowerCase(Locale.ROOT).startsWith(remaining)) {
               builder.suggest(region.id());
            }
         }

         return builder.buildFuture();
      } else {
         return builder.buildFuture();
      }
   };
   /**
    * Used for both the flag and the value argument, so at either position it offers every flag id
    * that starts with the typed text plus the three state words, which are added without any
    * prefix check. Flag ids are already lower case, so lowering the typed text makes the match
    * ignore case.
    */
   private static final SuggestionProvider<CommandSourceStack> FLAG_SUGGESTIONS = (context, builder) -> {
      String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
      RegionFlag[] allFlags = RegionFlag.values();
      int count = allFlags.length;

      for (int i = 0; i < count; i++) {
         RegionFlag flag = allFlags[i];
         if (flag.id().startsWith(remaining)) {
            builder.suggest(flag.id());
         }
      }

      builder.suggest("allow");
      builder.suggest("deny");
      builder.suggest("none");
      return builder.buildFuture();
   };

   private RegionCommands() {
   }

   /**
    * Each then() call adds one subcommand under the rg literal; the casts only restore the builder
    * type that then() returns. Command arguments use StringArgumentType.word(), so region ids,
    * flag names and values are single words without spaces.
    */
   public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
      LiteralArgumentBuilder<CommandSourceStack> root = (LiteralArgumentBuilder<CommandSourceStack>)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)((LiteralArgumentBuilder)Commands.literal("rg")
                              .then(Commands.literal("wand").executes(ctx -> giveWand((CommandSourceStack)ctx.getSource()))))
                           .then(Commands.literal("pos1").executes(ctx -> setPos1((CommandSourceStack)ctx.getSource()))))
                        .then(Commands.literal("pos2").executes(ctx -> setPos2((CommandSourceStack)ctx.getSource()))))
                     .then(
                        Commands.literal("define")
                           .then(
                              Commands.argument("id", StringArgumentType.word())
                                 .executes(ctx -> define((CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                           )
                     ))
                  .then(
                     Commands.literal("remove")
                        .then(
                           Commands.argument("id", StringArgumentType.word())
                              .suggests(REGION_SUGGESTIONS)
                              .executes(ctx -> remove((CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                        )
                  ))
               .then(
                  Commands.literal("flag")
                     .then(
                        Commands.argument("id", StringArgumentType.word())
                           .suggests(REGION_SUGGESTIONS)
                           .then(
                              Commands.argument("flag", StringArgumentType.word())
                                 .suggests(FLAG_SUGGESTIONS)
                                 .then(
                                    Commands.argument("value", StringArgumentType.word())
                                       .suggests(FLAG_SUGGESTIONS)
                                       .executes(
                                          ctx -> setFlag(
                                             (CommandSourceStack)ctx.getSource(),
                                             StringArgumentType.getString(ctx, "id"),
                                             StringArgumentType.getString(ctx, "flag"),
                                             StringArgumentType.getString(ctx, "value")
                                          )
                                       )
                                 )
                           )
                     )
               ))
            .then(
               Commands.literal("info")
                  .then(
                     Commands.argument("id", StringArgumentType.word())
                        .suggests(REGION_SUGGESTIONS)
                        .executes(ctx -> info((CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                  )
            ))
         .then(Commands.literal("list").executes(ctx -> list((CommandSourceStack)ctx.getSource()))))
      .then(
         Commands.literal("priority")
            .then(
               Commands.argument("id", StringArgumentType.word())
                  .suggests(REGION_SUGGESTIONS)
                  .then(
                     Commands.argument("value", IntegerArgumentType.integer())
                        .executes(
                           ctx -> setPriority(
                              (CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "value")
                           )
                        )
                  )
            )
      ))
   .then(
      Commands.literal("parent")
         .then(
            Commands.argument("id", StringArgumentType.word())
               .suggests(REGION_SUGGESTIONS)
               .then(
                  Commands.argument("parent", StringArgumentType.word())
                     .suggests(REGION_SUGGESTIONS)
                     .executes(
                        ctx -> setParent(
                           (CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "parent")
                        )
                     )
               )
         )
   )).then(
               Commands.literal("addowner")
                  .then(
                     Commands.argument("id", StringArgumentType.word())
                        .suggests(REGION_SUGGESTIONS)
                        .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> addOwner(ctx, true)))
                  )
            ))
         .then(
            Commands.literal("addmember")
               .then(
                  Commands.argument("id", StringArgumentType.word())
                     .suggests(REGION_SUGGESTIONS)
                     .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> addOwner(ctx, false)))
               )
         ))
      .then(
         Commands.literal("removeowner")
            .then(
               Commands.argument("id", StringArgumentType.word())
                  .suggests(REGION_SUGGESTIONS)
                  .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> removeMember(ctx, true)))
            )
      )
   )).then(
               Commands.literal("removemember")
                  .then(
                     Commands.argument("id", StringArgumentType.word())
                        .suggests(REGION_SUGGESTIONS)
                        .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> removeMember(ctx, false)))
                  )
            )))
         .then(Commands.literal("bypass").executes(ctx -> toggleBypass((CommandSourceStack)ctx.getSource())));
      // The node returned here is the target of the two redirects below, so /region and /regions
      // accept exactly the same subcommands as /rg.
      LiteralCommandNode<CommandSourceStack> rgNode = dispatcher.register(root);
      dispatcher.register((LiteralArgumentBuilder)Commands.literal("region").redirect(rgNode));
      dispatcher.register((LiteralArgumentBuilder)Commands.literal("regions").redirect(rgNode));
   }

   private static int giveWand(CommandSourceStack source) {
      // Every handler guarded this way fails with the no-permission message before it reads the
      // source entity, so a caller without permission gets that message even when it is not a
      // player.
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (entity instanceof ServerPlayer player) {
            // The wand is a plain wooden axe that carries a translatable custom name.
            ItemStack wand = new ItemStack(Items.WOODEN_AXE);
            wand.set(DataComponents.CUSTOM_NAME, Component.translatable("item.truperpg.region.wand"));
            // Inventory add returns false when the stack could not be placed, and in that case the
            // command fails with a message instead of handing out the wand.
            if (!player.getInventory().add(wand)) {
               source.sendFailure(Component.literal("Inventario cheio; libere espaco para receber a varinha."));
               return 0;
            }
            source.sendSuccess(() -> Component.translatable("message.truperpg.region.wand"), false);
            return 1;
         } else {
            // Unlike the other handlers, which return 0 silently for non-player sources, this one
            // tells the caller why it failed.
            source.sendFailure(Component.literal("Apenas jogadores podem usar a varinha."));
            return 0;
         }
      }
   }

   private static int setPos1(CommandSourceStack source) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (entity instanceof ServerPlayer player) {
            // Uses the block at the player's own position, not the block the player is looking at.
            BlockPos pos = player.blockPosition();
            RegionSelectionService.setPos1(player.getUUID(), pos);
            source.sendSuccess(
               () -> Component.translatable("message.truperpg.region.pos1", pos.getX(), pos.getY(), pos.getZ()),
               false
            );
            return 1;
         } else {
            return 0;
         }
      }
   }

   private static int setPos2(CommandSourceStack source) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (entity instanceof ServerPlayer player) {
            BlockPos pos = player.blockPosition();
            // Stores the second corner under the same player UUID as pos1, so define can combine
            // the two.
            RegionSelectionService.setPos2(player.getUUID(), pos);
            source.sendSuccess(
               () -> Component.translatable("message.truperpg.region.pos2", pos.getX(), pos.getY(), pos.getZ()),
               false
            );
            return 1;
         } else {
            return 0;
         }
      }
   }

   private static int define(CommandSourceStack source, String id) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else if ("__global__".equalsIgnoreCase(id)) {
            source.sendFailure(Component.literal("Use outro nome; __global__ e reservado."));
            return 0;
         } else {
            // Null here means the player's selection is not usable, which is reported with the
            // need-selection message; otherwise index 0 holds the min corner and index 1 the max
            // corner passed to defineRegion.
            BlockPos[] cuboid = RegionSelectionService.normalizedCuboid(player.getUUID());
            if (cuboid == null) {
               source.sendFailure(Component.translatable("message.truperpg.region.need_selection"));
               return 0;
            } else {
               try {
                  ProtectedRegion region = RegionService.get().defineRegion(player, id, cuboid[0], cuboid[1]);
                  // The success message shows the stored id, both corners and the volume computed
                  // by ProtectedRegion.
                  source.sendSuccess(
                     () -> Component.translatable(
                        "message.truperpg.region.defined",
                           region.id(),
                        cuboid[0].getX(),
                        cuboid[0].getY(),
                        cuboid[0].getZ(),
                        cuboid[1].getX(),
                        cuboid[1].getY(),
                        cuboid[1].getZ(),
                        region.volume()
                     ),
                     false
                  );
                  return 1;
               } catch (SQLException error) {
                  // Database errors are shown to the caller with the driver's own message text.
                  source.sendFailure(Component.literal("Erro ao salvar regiao: " + error.getMessage()));
                  return 0;
               }
            }
         }
      }
   }

   private static int remove(CommandSourceStack source, String id) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            try {
               // A false result from removeRegion is reported as region not found in this
               // dimension.
               if (!RegionService.get().removeRegion(player.level(), id)) {
                  source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
                  return 0;
               } else {
                  source.sendSuccess(() -> Component.translatable("message.truperpg.region.removed", id), false);
                  return 1;
               }
            } catch (SQLException error) {
               source.sendFailure(Component.literal("Erro ao remover regiao: " + error.getMessage()));
               return 0;
            }
         }
      }
   }

   private static int setFlag(CommandSourceStack source, String id, String flagName, String value) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            // Unknown flag names stop the command before the region is looked up or changed.
            Optional<RegionFlag> flag = RegionFlag.fromId(flagName);
            if (flag.isEmpty()) {
               source.sendFailure(Component.literal("Flag invalida: " + flagName));
               return 0;
            } else {
               // The lookup is limited to the player's current level, so the same id in another
               // dimension is not found.
               Optional<ProtectedRegion> region = RegionService.get().query().region(player.level(), id);
               if (region.isEmpty()) {
                  source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
                  return 0;
               } else {
                  // Parsing is lenient: any value other than the allow or deny words becomes NONE,
                  // which setFlag turns into removing the flag; for example "maybe" clears the
                  // flag instead of failing.
                  RegionFlagState state = RegionFlagState.parse(value);
                  // The region object is changed before the save; the message is sent only after
                  // saveRegion returns without an exception.
                  region.get().setFlag(flag.get(), state);

                  try {
                     RegionService.get().saveRegion(player.level(), region.get());
                     // Prints state.id(), so NONE shows as "none" after a clear.
                     source.sendSuccess(() -> Component.literal("Flag " + flag.get().id() + " = " + state.id() + " em " + id), false);
                     return 1;
                  } catch (SQLException error) {
                     source.sendFailure(Component.literal("Erro ao salvar flag: " + error.getMessage()));
                     return 0;
                  }
               }
            }
         }
      }
   }

   private static int info(CommandSourceStack source, String id) {
      // Has no permission check, so any player can read a region's details.
      Entity entity = source.getEntity();
      if (entity instanceof ServerPlayer player) {
         Optional<ProtectedRegion> region = RegionService.get().query().region(player.level(), id);
         if (region.isEmpty()) {
            source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
            return 0;
         } else {
            ProtectedRegion data = region.get();
            source.sendSuccess(
               () -> Component.literal(
                  "Regiao "
                     + data.id()
                     + " | prio="
                     + data.priority()
                     + " | "
                     + data.min().getX()
                     + ","
                     + data.min().getY()
                     + ","
                     + data.min().getZ()
                     + " -> "
                     + data.max().getX()
                     + ","
                     + data.max().getY()
                     + ","
                     + data.max().getZ()
                     + " | owners="
                     + data.membership().owners().size()
                     + " | members="
                     + data.membership().members().size()
               ),
               false
            );
            // The flags line is sent only when at least one flag is set; EnumMap iterates in the
            // order the flags are declared, and trim drops the trailing space.
            if (!data.flags().isEmpty()) {
               StringBuilder flags = new StringBuilder("Flags: ");

               for (Map.Entry<RegionFlag, RegionFlagState> entry : data.flags().entrySet()) {
                  flags.append(entry.getKey().id()).append('=').append(entry.getValue().id()).append(' ');
               }

               source.sendSuccess(() -> Component.literal(flags.toString().trim()), false);
            }

            return 1;
         }
      } else {
         return 0;
      }
   }

   /**
    * Has no permission check; the global region is skipped, so it is never counted or listed.
    */
   private static int list(CommandSourceStack source) {
      Entity entity = source.getEntity();
      if (!(entity instanceof ServerPlayer player)) {
         return 0;
      } else {
         List<ProtectedRegion> regions = new ArrayList<>();

         for (ProtectedRegion region : RegionService.get().query().manager(player.level()).all()) {
            if (!region.isGlobal()) {
               regions.add(region);
            }
         }

         if (regions.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Nenhuma regiao nesta dimensao."), false);
            // An empty dimension still counts as success and returns 1, not 0.
            return 1;
         } else {
            source.sendSuccess(() -> Component.literal("Regioes (" + regions.size() + "):"), false);

            for (ProtectedRegion region : regions) {
               // Formats each line into its own local before the lambda captures it, so every
               // message uses that region's line.
               String line = formatRegionLine(region);
               source.sendSuccess(() -> Component.literal(line), false);
            }

            // Returns the number of listed regions as the command result, e.g. 3 regions give 3.
            return regions.size();
         }
      }
   }

   private static String formatRegionLine(ProtectedRegion region) {
      return "- "
         + region.id()
         + " ["
         + region.min().getX()
         + ","
         + region.min().getY()
         + ","
         + region.min().getZ()
         + " -> "
         + region.max().getX()
         + ","
         + region.max().getY()
         + ","
         + region.max().getZ()
         + "]";
   }

   private static int setPriority(CommandSourceStack source, String id, int priority) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            Optional<ProtectedRegion> region = RegionService.get().query().region(player.level(), id);
            if (region.isEmpty()) {
               source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
               return 0;
            } else {
               // Any int accepted by the integer argument is stored, including negative values.
               region.get().setPriority(priority);

               try {
                  RegionService.get().saveRegion(player.level(), region.get());
                  source.sendSuccess(() -> Component.literal("Prioridade de " + id + " = " + priority), false);
                  return 1;
               } catch (SQLException error) {
                  source.sendFailure(Component.literal("Erro: " + error.getMessage()));
                  return 0;
               }
            }
         }
      }
   }

   private static int setParent(CommandSourceStack source, String id, String parent) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            Optional<ProtectedRegion> region = RegionService.get().query().region(player.level(), id);
            if (region.isEmpty()) {
               source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
               return 0;
            } else {
               // The parent id is stored as typed; no region is looked up by that id here.
               region.get().setParentId(parent);

               try {
                  RegionService.get().saveRegion(player.level(), region.get());
                  // Echoes the raw parent argument, not the value kept by setParentId.
                  source.sendSuccess(() -> Component.literal("Parent de " + id + " = " + parent), false);
                  return 1;
               } catch (SQLException error) {
                  source.sendFailure(Component.literal("Erro: " + error.getMessage()));
                  return 0;
               }
            }
         }
      }
   }

   /**
    * Adds the target either as an owner (owner true) or as a member (owner false), so the addowner
    * and addmember commands share this handler.
    */
   private static int addOwner(CommandContext<CommandSourceStack> ctx, boolean owner) throws CommandSyntaxException {
      CommandSourceStack source = (CommandSourceStack)ctx.getSource();
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            String id = StringArgumentType.getString(ctx, "id");
            // The player argument resolves to a ServerPlayer, so the target must be online; if it
            // does not resolve, the CommandSyntaxException goes back to Brigadier, which reports
            // the error.
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            Optional<ProtectedRegion> region = RegionService.get().query().region(player.level(), id);
            if (region.isEmpty()) {
               source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
               return 0;
            } else {
               // The region stores the target's UUID, not the player object.
               UUID uuid = target.getUUID();
               if (owner) {
                  region.get().membership().addOwner(uuid);
               } else {
                  region.get().membership().addMember(uuid);
               }

               try {
                  RegionService.get().saveRegion(player.level(), region.get());
                  source.sendSuccess(() -> Component.literal((owner ? "Owner" : "Member") + " adicionado em " + id), false);
                  return 1;
               } catch (SQLException error) {
                  source.sendFailure(Component.literal("Erro: " + error.getMessage()));
                  return 0;
               }
            }
         }
      }
   }

   /**
    * Mirrors addOwner: the flag chooses whether the owner or the member set loses the target, and
    * the result is saved the same way.
    */
   private static int removeMember(CommandContext<CommandSourceStack> ctx, boolean owner) throws CommandSyntaxException {
      CommandSourceStack source = (CommandSourceStack)ctx.getSource();
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            String id = StringArgumentType.getString(ctx, "id");
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            Optional<ProtectedRegion> region = RegionService.get().query().region(player.level(), id);
            if (region.isEmpty()) {
               source.sendFailure(Component.translatable("message.truperpg.region.not_found", id));
               return 0;
            } else {
               UUID uuid = target.getUUID();
               if (owner) {
                  region.get().membership().removeOwner(uuid);
               } else {
                  region.get().membership().removeMember(uuid);
               }

               try {
                  RegionService.get().saveRegion(player.level(), region.get());
                  source.sendSuccess(() -> Component.literal((owner ? "Owner" : "Member") + " removido de " + id), false);
                  return 1;
               } catch (SQLException error) {
                  source.sendFailure(Component.literal("Erro: " + error.getMessage()));
                  return 0;
               }
            }
         }
      }
   }

   private static int toggleBypass(CommandSourceStack source) {
      if (!requireManager(source)) {
         return 0;
      } else {
         Entity entity = source.getEntity();
         if (!(entity instanceof ServerPlayer player)) {
            return 0;
         } else {
            // The service returns the new state after the toggle, which chooses between the on and
            // off messages.
            boolean enabled = RegionService.get().toggleBypass(player.getUUID());
            source.sendSuccess(
               () -> Component.translatable(enabled ? "message.truperpg.region.bypass_on" : "message.truperpg.region.bypass_off"), false
            );
            return 1;
         }
      }
   }

   /**
    * Sends the no-permission message itself, so callers only need to return 0 when this gives
    * false.
    */
   private static boolean requireManager(CommandSourceStack source) {
      if (RegionPermissions.canManageRegions(source)) {
         return true;
      } else {
         source.sendFailure(Component.translatable("message.truperpg.region.no_permission"));
         return false;
      }
   }
}
