package br.com.torsania.truperpg.sync;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Comandos rodados em silencio (vindos do site ou em contexto silencioso) nao ecoam no console nem
 * para os OPs.
 */
public final class TrupeSilentCommandHandler {
    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        if (!RemoteCommandSilence.isActive() && !TrupeSilentCommands.isQuietContext()) {
            return;
        }
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        boolean unparsed = parse.getReader().canRead() || parse.getContext().getLastChild().getCommand() == null;
        // The suppressed source would swallow the parse error, so a site command that does not
        // parse is reported as failed here.
        if (RemoteCommandSilence.isActive() && unparsed) {
            RemoteCommandSilence.markFailed();
            RemoteCommandSilence.feedback("Comando desconhecido ou incompleto: " + parse.getReader().getString());
        }
        CommandSourceStack source = parse.getContext().getSource();
        // A site command that parsed runs with its failures going back to the site.
        event.setParseResults(new ParseResults<>(
                parse.getContext().copyFor(RemoteCommandSilence.isActive() && !unparsed
                        ? source.withSource(RemoteCommandSilence.FAILURES) : source.withSuppressedOutput()),
                parse.getReader(),
                parse.getExceptions()));
    }
}
