// Stand-in for NeoForge's CommandEvent (net.neoforged.neoforge.event): a parsed command about to run; cancelling skips it.
package net.neoforged.neoforge.event;

import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class CommandEvent extends Event implements ICancellableEvent {
    private ParseResults<CommandSourceStack> parse;

    public CommandEvent(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }

    public ParseResults<CommandSourceStack> getParseResults() {
        return parse;
    }

    public void setParseResults(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }
}
