package br.com.torsania.truperpg.client.suit;

import java.util.Set;

/**
 * Decide quais partes do modelo Nocturne entram na geometria do traje.
 */
final class NocturneSuitModelCorrections {
    private NocturneSuitModelCorrections() {
    }

    /**
     * chest_body is dropped only when a chest_body_1 root exists. The two boots_left_leg_base2
     * parts are always dropped.
     */
    static boolean shouldIncludePart(String partName, Set<String> rootNames) {
        if ("chest_body".equals(partName) && rootNames.contains("chest_body_1")) {
            return false;
        }
        return !partName.equals("boots_left_leg_base2_1") && !partName.equals("boots_left_leg_base2_2");
    }
}
