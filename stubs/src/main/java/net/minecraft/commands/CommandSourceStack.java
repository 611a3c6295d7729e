// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): who runs a command, with server, entity, permissions and feedback output.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    private final Entity entity;
    private final PermissionSet permissions;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, MinecraftServer server, Entity entity, PermissionSet permissions) {
        this(source, server, entity, permissions, false);
    }

    private CommandSourceStack(CommandSource source, MinecraftServer server, Entity entity, PermissionSet permissions, boolean silent) {
        this.source = source;
        this.server = server;
        this.entity = entity;
        this.permissions = permissions;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public PermissionSet permissions() { return permissions; }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        ServerPlayer player = getPlayer();
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, server, entity, permissions, true);
    }

    public CommandSourceStack withSource(CommandSource output) {
        return new CommandSourceStack(output, server, entity, permissions, silent);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) {
            return;
        }
        Component text = message.get();
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(text);
        }
        // Admins here get the bare message, and no game rule is checked. In the game, the message
        // is wrapped in a gray italic admin line that names the sender, it depends on the command
        // feedback rule, and it is also logged to the console.
        if (broadcastToAdmins && source.shouldInformAdmins() && server != null) {
            for (ServerPlayer admin : server.getPlayerList().getPlayers()) {
                if (admin != entity && server.getPlayerList().isOp(admin.nameAndId())) {
                    admin.sendSystemMessage(text);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        // The failure goes out unstyled here, while the game colours failure messages red.
        if (!silent && source.acceptsFailure()) {
            source.sendSystemMessage(message);
        }
    }
}
