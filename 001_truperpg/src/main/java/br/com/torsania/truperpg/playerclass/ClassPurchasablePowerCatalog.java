/*
 * Holds a fixed in-memory list of five purchasable passive powers, all tied to the necromancy
 * line, and answers lookups over it. Lookups by line or by power id trim and lower-case their
 * input before an exact match. Eligibility reads the player's row JSON and needs both a matching
 * class_line_id and a class_tier above zero. toAbility turns a definition into a ClassAbility with
 * fixed numeric values, and the radius constants feed both the definitions and the text of their
 * descriptions.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Catálogo de poderes compráveis por linha de classe.
 */
public final class ClassPurchasablePowerCatalog {

    public static final String NECROMANCY_LINE_ID = "magos-necromancia";

    public static final String DOMINIO_MONARCA = "dominio_monarca";
    public static final String DUPLICACAO_DOS_MORTOS = "duplicacao_dos_mortos";
    public static final String INTANGIVEL = "intangivel";
    public static final String IMPENETRAVEL = "impenetravel";
    public static final String LAMINA_NECROTICA = "lamina_necrotica";

    /**
     * Radii are in blocks; descriptions cast them to int, so a value like 5.5 would read as 5 in
     * the text while the definition keeps 5.5.
     */
    public static final double LAMINA_NECROTICA_AOE_RADIUS = 5.0D;
    public static final double DOMINIO_KILL_RADIUS = 5.0D;
    public static final double DOMINIO_CINEMATIC_RADIUS = 10.0D;

    private static final Definition DOMINIO = new Definition(
            DOMINIO_MONARCA,
            NECROMANCY_LINE_ID,
            "Dominio do Monarca",
            "Passivo: entidades a " + (int) DOMINIO_KILL_RADIUS + " blocos sao executadas instantaneamente (mobs e jogadores). " +
                    "Jogadores a " + (int) DOMINIO_CINEMATIC_RADIUS + " blocos veem a interface do dominio.",
            "end_crystal",
            100,
            ClassAbilityKind.MONARCH_DOMAIN,
            DOMINIO_KILL_RADIUS,
            DOMINIO_CINEMATIC_RADIUS);

    private static final Definition DUPLICACAO = new Definition(
            DUPLICACAO_DOS_MORTOS,
            NECROMANCY_LINE_ID,
            "Duplicacao dos Mortos",
            "Passivo: ao quebrar blocos, duplica exatamente o que o bloco dropa (dobra o resultado).",
            "soul_sand",
            150,
            ClassAbilityKind.DEAD_PATH_BLOCK_DUPLICATE,
            0.0D,
            0.0D);

    private static final Definition INTANGIVEL_DEF = new Definition(
            INTANGIVEL,
            NECROMANCY_LINE_ID,
            "Intangivel",
            "Passivo: forma espectral — atravessa paredes, voa e mantem inventario e interacoes normais.",
            "phantom_membrane",
            300,
            ClassAbilityKind.DEAD_PATH_INTANGIBLE,
            0.0D,
            0.0D);

    private static final Definition IMPENETRAVEL_DEF = new Definition(
            IMPENETRAVEL,
            NECROMANCY_LINE_ID,
            "Impenetravel",
            "Passivo: imunidade total a qualquer dano; movimento e colisao normais de sobrevivencia.",
            "netherite_chestplate",
            300,
            ClassAbilityKind.DEAD_PATH_IMPENETRABLE,
            0.0D,
            0.0D);

    private static final Definition LAMINA_NECROTICA_DEF = new Definition(
            LAMINA_NECROTICA,
            NECROMANCY_LINE_ID,
            "Lamina Necrotica",
            "Passivo: golpes de espada causam +50% de dano sobre seus status e espalham o dano em area de " +
                    (int) LAMINA_NECROTICA_AOE_RADIUS + " blocos.",
            "netherite_sword",
            200,
            ClassAbilityKind.DEAD_PATH_NECROTIC_BLADE,
            LAMINA_NECROTICA_AOE_RADIUS,
            0.0D);

    /**
     * Immutable list whose order sets the order of all() and forLine(); a power that is not listed
     * here is invisible to find() and forLine().
     */
    private static final List<Definition> ALL = List.of(
            DOMINIO,
            DUPLICACAO,
            INTANGIVEL_DEF,
            IMPENETRAVEL_DEF,
            LAMINA_NECROTICA_DEF
    );

    private ClassPurchasablePowerCatalog() {
    }

    /**
     * cost is the amount passed to the wallet when the power is bought with coins; passiveRadius
     * and cinematicRadius are zero for powers that have no area.
     */
    public record Definition(
            String id,
            String lineId,
            String name,
            String description,
            String iconItem,
            int cost,
            ClassAbilityKind kind,
            double passiveRadius,
            double cinematicRadius
    ) {
    }

    public static List<Definition> all() {
        return ALL;
    }

    /**
     * Returns a new mutable list on each call, or an empty immutable list for null or blank input;
     * for example " Magos-Necromancia " normalizes to magos-necromancia and returns all five
     * definitions.
     */
    public static List<Definition> forLine(String lineId) {
        if (lineId == null || lineId.isBlank()) {
            return List.of();
        }
        String normalized = lineId.trim().toLowerCase(Locale.ROOT);
        List<Definition> result = new ArrayList<>();
        for (Definition definition : ALL) {
            if (definition.lineId().equals(normalized)) {
                result.add(definition);
            }
        }
        return result;
    }

    /**
     * Linear scan by id after trimming and lower-casing, so "INTANGIVEL" finds the intangivel
     * definition; empty for null, blank or unknown ids.
     */
    public static Optional<Definition> find(String powerId) {
        if (powerId == null || powerId.isBlank()) {
            return Optional.empty();
        }
        String normalized = powerId.trim().toLowerCase(Locale.ROOT);
        for (Definition definition : ALL) {
            if (definition.id().equals(normalized)) {
                return Optional.of(definition);
            }
        }
        return Optional.empty();
    }

    public static Definition dominioMonarca() {
        return DOMINIO;
    }

    public static Definition duplicacaoDosMortos() {
        return DUPLICACAO;
    }

    public static Definition intangivel() {
        return INTANGIVEL_DEF;
    }

    public static Definition impenetravel() {
        return IMPENETRAVEL_DEF;
    }

    public static Definition laminaNecrotica() {
        return LAMINA_NECROTICA_DEF;
    }

    public static boolean eligibleForNecromancyLine(JsonObject row) {
        return eligibleForLine(row, NECROMANCY_LINE_ID);
    }

    /**
     * Gives the same result as eligibleForNecromancyLine; it does not look at which power is being
     * asked for.
     */
    @Deprecated
    public static boolean eligibleForDominio(JsonObject row) {
        return eligibleForNecromancyLine(row);
    }

    /**
     * Unlike forLine, lineId and the stored class_line_id are compared exactly, with no trimming
     * or case folding, and a missing class_tier counts as 0, so a row with the right line but no
     * tier is not eligible.
     */
    public static boolean eligibleForLine(JsonObject row, String lineId) {
        if (row == null || lineId == null || lineId.isBlank()) {
            return false;
        }
        String playerLine = stringVal(row, "class_line_id");
        int tier = intVal(row, "class_tier", 0);
        return lineId.equals(playerLine) && tier > 0;
    }

    /**
     * False for a null definition; otherwise eligibility depends only on the definition's line, so
     * any power of the player's line qualifies.
     */
    public static boolean eligible(JsonObject row, Definition definition) {
        return definition != null && eligibleForLine(row, definition.lineId());
    }

    /**
     * Expects a non-null definition; the four trailing constants are the same for every purchased
     * power, since Definition carries no fields for them.
     */
    public static ClassAbility toAbility(Definition definition) {
        return new ClassAbility(
                definition.id(),
                definition.lineId(),
                definition.name(),
                definition.description(),
                definition.iconItem(),
                definition.kind(),
                0,
                1.0F,
                0,
                1
        );
    }

    /**
     * Returns an empty string for a missing or JSON-null key, which never equals a non-blank line
     * id.
     */
    private static String stringVal(JsonObject row, String key) {
        if (row.has(key) && !row.get(key).isJsonNull()) {
            return row.get(key).getAsString();
        }
        return "";
    }

    /**
     * Falls back only on a missing or JSON-null key; a present value that is not a number makes
     * getAsInt throw.
     */
    private static int intVal(JsonObject row, String key, int fallback) {
        if (row.has(key) && !row.get(key).isJsonNull()) {
            return row.get(key).getAsInt();
        }
        return fallback;
    }
}
