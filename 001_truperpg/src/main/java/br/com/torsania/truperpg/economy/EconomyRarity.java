/*
 * Holds one immutable rarity tier: an id, a display label, a sort position, six ARGB colors (name,
 * badge text, background gradient ends, border gradient ends) and an optional inclusive tool-level
 * range. The registry builds these from its defaults or from server JSON, and compares sortOrder
 * and the range when it picks a tier for a level.
 */
package br.com.torsania.truperpg.economy;

import java.util.Locale;

public final class EconomyRarity {
    private final String id;
    private final String displayName;
    private final int sortOrder;
    private final int nameColor;
    private final int badgeTextColor;
    private final int backgroundStart;
    private final int backgroundEnd;
    private final int borderStart;
    private final int borderEnd;
    private final int minToolLevel;
    private final int maxToolLevel;
    /**
     * Sets sort order 999 and a tool-level range of -1 to -1. hasToolLevelRange is therefore
     * false, and EconomyRarityRegistry.forToolLevel never picks this tier by range.
     */
    public EconomyRarity(
            String id,
            String displayName,
            int nameColor,
            int badgeTextColor,
            int backgroundStart,
            int backgroundEnd,
            int borderStart,
            int borderEnd) {
        this(id, displayName, 999, nameColor, badgeTextColor, backgroundStart, backgroundEnd, borderStart, borderEnd, -1, -1);
    }
    public EconomyRarity(
            String id,
            String displayName,
            int sortOrder,
            int nameColor,
            int badgeTextColor,
            int backgroundStart,
            int backgroundEnd,
            int borderStart,
            int borderEnd,
            int minToolLevel,
            int maxToolLevel) {
        this.id = id;
        this.displayName = displayName;
        this.sortOrder = sortOrder;
        this.nameColor = nameColor;
        this.badgeTextColor = badgeTextColor;
        this.backgroundStart = backgroundStart;
        this.backgroundEnd = backgroundEnd;
        this.borderStart = borderStart;
        this.borderEnd = borderEnd;
        this.minToolLevel = minToolLevel;
        this.maxToolLevel = maxToolLevel;
    }
    public String id() {
        return id;
    }
    public String displayName() {
        return displayName;
    }
    public int sortOrder() {
        return sortOrder;
    }
    public int nameColor() {
        return nameColor;
    }
    public int badgeTextColor() {
        return badgeTextColor;
    }
    public int backgroundStart() {
        return backgroundStart;
    }
    public int backgroundEnd() {
        return backgroundEnd;
    }
    public int borderStart() {
        return borderStart;
    }
    public int borderEnd() {
        return borderEnd;
    }
    public int minToolLevel() {
        return minToolLevel;
    }
    public int maxToolLevel() {
        return maxToolLevel;
    }
    /**
     * Needs a non-negative minimum and a maximum not below it. For example (0, 10) qualifies,
     * while (-1, -1) and (5, 3) do not.
     */
    public boolean hasToolLevelRange() {
        return minToolLevel >= 0 && maxToolLevel >= minToolLevel;
    }
    /**
     * Locale.ROOT keeps the upper-casing independent of the server's default locale.
     */
    public String badgeLabel() {
        return displayName.toUpperCase(Locale.ROOT);
    }
    /**
     * Resolves against the registry's current tiers. The result can change after a registry
     * update, and it is null for blank or unknown text.
     */
    public static EconomyRarity fromString(String raw) {
        return EconomyRarityRegistry.get(raw);
    }
}
