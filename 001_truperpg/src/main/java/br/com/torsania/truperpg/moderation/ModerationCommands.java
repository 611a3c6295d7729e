/*
 * Registers "/report <player> <reason...>", where the player is one word and the reason takes the
 * rest of the line. It passes both, with the reporting player, to ModerationService.submitReport,
 * and that call's return value becomes the command result. getPlayerOrException makes the command
 * fail for non-player sources such as the console.
 */
package br.com.torsania.truperpg.moderation;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public final class ModerationCommands {
    private ModerationCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("report")
                .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer reporter = ctx.getSource().getPlayerOrException();
                                    String reported = StringArgumentType.getString(ctx, "player");
                                    String reason = StringArgumentType.getString(ctx, "reason");
                                    return ModerationService.submitReport(reporter, reported, reason);
                                }))));
    }
}
