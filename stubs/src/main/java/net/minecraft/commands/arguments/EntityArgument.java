// Stand-in for Minecraft's EntityArgument (net.minecraft.commands.arguments): a player named by name or "@s", looked up among online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Only "@s" is resolved as a selector. "@p", "@a" and the rest are looked up as player
        // names and fail, unlike the game, which resolves every selector and also accepts UUIDs.
        if (target.equals("@s")) {
            return source.getPlayerOrException();
        }
        ServerPlayer player = source.getServer() == null ? null : source.getServer().getPlayerList().getPlayerByName(target);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // A selector is @ and its letter, else a name.
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            // Bracketed selector options after the letter are not read here.
            reader.setCursor(Math.min(start + 2, reader.getString().length()));
        } else {
            reader.readUnquotedString();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw reader.error("Expected a player name");
        }
        return name;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof CommandSourceStack source && source.getServer() != null) {
            String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                String playerName = player.getGameProfile().name();
                if (playerName.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    builder.suggest(playerName);
                }
            }
        }
        return builder.buildFuture();
    }
}
