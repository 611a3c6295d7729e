/*
 * Keeps one immutable Snapshot of the player's RPG profile for the client HUD and class menus, and
 * replaces it as a whole on every change. update parses the synced JSON through RpgCatalog and
 * builds a visible snapshot, or falls back to the hidden snapshot when the text is blank or the
 * profile is unlinked or disabled. It also drives ClassAbilityEnabledClientState, either applying
 * the enabled powers or resetting them. applyManaSync patches only the mana of a visible snapshot,
 * and clear resets both the snapshot and the ability state. The field is volatile and is only ever
 * swapped for a new record, so callers of get always receive a complete snapshot.
 */
package br.com.torsania.truperpg.client.rpg;

import br.com.torsania.truperpg.client.playerclass.ClassAbilityEnabledClientState;
import br.com.torsania.truperpg.client.playerclass.ClassAbilityInput;
import br.com.torsania.truperpg.playerclass.ClassCatalog;
import br.com.torsania.truperpg.playerclass.ClassManaRules;
import br.com.torsania.truperpg.rpg.RpgCatalog;

import java.util.List;

/**
 * Snapshot local do /rpg player para HUD e menus de classe (alimentado pelo sync JSON).
 */
public final class RpgPlayerClientCache {

    /**
     * Starts as the hidden snapshot, so HUD code that calls get before any sync gets a non-null,
     * invisible value.
     */
    private static volatile Snapshot cached = Snapshot.hidden();

    private RpgPlayerClientCache() {
    }

    public static Snapshot get() {
        return cached;
    }

    public static void update(String profileJson) {
        // A null or blank payload means there is no profile, so the HUD and menus see the hidden
        // defaults.
        if (profileJson == null || profileJson.isBlank()) {
            cached = Snapshot.hidden();
            return;
        }

        RpgCatalog.Data data = RpgCatalog.parse(profileJson);
        if (!data.linked() || !data.enabled()) {
            cached = Snapshot.hidden();
            return;
        }

        RpgCatalog.PlayerData player = data.player();
        String aura = "";
        List<ClassCatalog.AbilityEntry> abilities = List.of();
        ClassCatalog.ManaState mana = ClassCatalog.ManaState.empty();
        // Abilities are ready only when class progress is enabled, setup is finished, the tier is
        // above 0 and at least one ability exists. For example, tier 0 or an empty ability list
        // leaves this false.
        boolean abilitiesReady = false;
        if (data.classProgress() != null && data.classProgress().enabled()) {
            aura = data.classProgress().activeClass().powerAura();
            abilities = data.classProgress().abilities();
            mana = data.classProgress().mana();
            abilitiesReady = !data.classProgress().needsSetup()
                    && data.classProgress().classTier() > 0
                    && !abilities.isEmpty();
        }
        // This runs with the new level before the snapshot is replaced, so RpgHudVisibility reacts
        // to every accepted profile.
        RpgHudVisibility.onProfileUpdated(player.level());

        // The class name stays empty unless an active class exists and has a non-blank name.
        String className = "";
        if (data.classProgress() != null && data.classProgress().enabled()) {
            ClassCatalog.ActiveClass active = data.classProgress().activeClass();
            if (active != null && !active.name().isBlank()) {
                className = active.name();
            }
        }

        cached = new Snapshot(
                true,
                player.level(),
                player.maxLevel(),
                player.xp(),
                player.xpNextLevel(),
                player.xpProgress(),
                player.unspentPoints(),
                aura,
                abilities,
                abilitiesReady,
                mana,
                data.coins(),
                className
        );
        // Only a ready class pushes the server's enabled powers and sends the local selection
        // back. In every other case the enabled-ability state is reset so that stale powers do not
        // linger.
        if (abilitiesReady) {
            ClassAbilityEnabledClientState.apply(data.classProgress().enabledPowers());
            ClassAbilityInput.syncSelectionToServer();
        } else {
            ClassAbilityEnabledClientState.reset();
        }
    }

    public static void clear() {
        cached = Snapshot.hidden();
        ClassAbilityEnabledClientState.reset();
    }

    /**
     * Atualiza só a mana (sync instantâneo server → cliente).
     */
    public static void applyManaSync(int current, int max) {
        // Reads the volatile field once, so the visibility check and the copy use the same
        // snapshot.
        Snapshot snap = cached;
        if (!snap.visible() || max <= 0) {
            return;
        }
        // For example, current 120 with max 100 gives 100, and -5 gives 0. Syncs that arrive while
        // the snapshot is hidden, or with max 0 or less, are ignored.
        int clamped = Math.max(0, Math.min(max, current));
        cached = snap.withMana(new ClassCatalog.ManaState(clamped, max));
    }

    public record Snapshot(
            boolean visible,
            int level,
            int maxLevel,
            long xp,
            long xpNextLevel,
            float xpProgress,
            int unspentPoints,
            String powerAura,
            List<ClassCatalog.AbilityEntry> abilities,
            boolean abilitiesReady,
            ClassCatalog.ManaState mana,
            double coins,
            String className
    ) {
        /**
         * Uses level 1 of 1 with zero XP and no class data, so fields never need null checks.
         */
        public static Snapshot hidden() {
            return new Snapshot(false, 1, 1, 0L, 0L, 0f, 0, "", List.of(), false, ClassCatalog.ManaState.empty(), 0d, "");
        }

        public boolean profileReady() {
            return visible;
        }

        /**
         * A maxLevel of 0 or less never counts as the level cap.
         */
        public boolean atMaxLevel() {
            return maxLevel > 0 && level >= maxLevel;
        }

        public String xpLabel() {
            if (atMaxLevel()) {
                return "MAX";
            }
            return xp + "/" + xpNextLevel;
        }

        /**
         * When the synced max is 0 (no mana state yet), it falls back to the level-based value
         * from ClassManaRules.
         */
        public int manaMax() {
            if (mana.max() > 0) {
                return mana.max();
            }
            return ClassManaRules.maxMana(level);
        }

        public Snapshot withMana(ClassCatalog.ManaState newMana) {
            return new Snapshot(
                    visible,
                    level,
                    maxLevel,
                    xp,
                    xpNextLevel,
                    xpProgress,
                    unspentPoints,
                    powerAura,
                    abilities,
                    abilitiesReady,
                    newMana,
                    coins,
                    className
            );
        }
    }
}
