// Stand-in for Minecraft's BanListEntry (net.minecraft.server.players): a banned user with dates, source and reason.
package net.minecraft.server.players;

import java.util.Date;

public abstract class BanListEntry<T> {
    private final T user;
    private final Date created;
    private final String source;
    private final Date expires;
    private final String reason;

    protected BanListEntry(T user, Date created, String source, Date expires, String reason) {
        this.user = user;
        this.created = created == null ? new Date() : created;
        this.source = source;
        this.expires = expires;
        this.reason = reason;
    }

    public T getUser() {
        return user;
    }
}
