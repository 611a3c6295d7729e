// Stand-in for Minecraft's CommandSource (net.minecraft.commands): where a command's feedback is sent.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource NULL = message -> { };

    void sendSystemMessage(Component message);

    // The host's sources (players, the server) take success and failure feedback and inform the admins.
    default boolean acceptsSuccess() { return true; }

    default boolean acceptsFailure() { return true; }

    default boolean shouldInformAdmins() { return true; }
}
