// Stand-in for Minecraft's IpBanList (net.minecraft.server.players): banned IP addresses.
package net.minecraft.server.players;

import java.io.File;

public class IpBanList extends StoredUserList<String, IpBanListEntry> {
    public IpBanList(File file) {
        super(file);
    }

    @Override
    protected String getKeyForUser(String ip) {
        return ip;
    }

    public boolean isBanned(String ip) {
        return get(ip) != null;
    }
}
