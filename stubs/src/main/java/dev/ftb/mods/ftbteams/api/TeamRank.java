// Stand-in for FTB Teams' TeamRank (dev.ftb.mods.ftbteams.api): a player's standing in a team, from none to member.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE, ALLY, MEMBER;

    public boolean isAllyOrBetter() {
        return compareTo(ALLY) >= 0;
    }

    public boolean isMemberOrBetter() {
        return compareTo(MEMBER) >= 0;
    }
}
