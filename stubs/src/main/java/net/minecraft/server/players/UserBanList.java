// Stand-in for Minecraft's UserBanList (net.minecraft.server.players): banned players keyed by UUID.
package net.minecraft.server.players;

import java.io.File;

public class UserBanList extends StoredUserList<NameAndId, UserBanListEntry> {
    public UserBanList(File file) {
        super(file);
    }

    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }
}
