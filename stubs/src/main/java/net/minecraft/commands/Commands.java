// Stand-in for Minecraft's Commands (net.minecraft.commands): builders for the server's command tree.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    // Runs one command line as the source: NeoForge's CommandEvent first (cancel skips it, a listener may swap the parse), errors to the source.
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        CommandEvent event = new CommandEvent(dispatcher.parse(command, source));
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        // Only syntax errors are caught here and sent to the source. Any other exception escapes,
        // whereas the game also catches those and reports that the command failed.
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            parse.getContext().getSource().sendFailure(Component.literal(e.getMessage()));
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
