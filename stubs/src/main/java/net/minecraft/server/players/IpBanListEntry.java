// Stand-in for Minecraft's IpBanListEntry (net.minecraft.server.players): a ban of one IP address.
package net.minecraft.server.players;

import java.util.Date;

public class IpBanListEntry extends BanListEntry<String> {
    public IpBanListEntry(String ip, Date created, String source, Date expires, String reason) {
        super(ip, created, source, expires, reason);
    }
}
