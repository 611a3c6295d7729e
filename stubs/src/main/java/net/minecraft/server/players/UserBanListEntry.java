// Stand-in for Minecraft's UserBanListEntry (net.minecraft.server.players): a ban of one player.
package net.minecraft.server.players;

import java.util.Date;

public class UserBanListEntry extends BanListEntry<NameAndId> {
    public UserBanListEntry(NameAndId user, Date created, String source, Date expires, String reason) {
        super(user, created, source, expires, reason);
    }
}
