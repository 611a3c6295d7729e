/*
 * Holds the client's aura customization in two static slots: a saved value and an optional preview
 * that overrides it while set. Callers read effective(). Storing a saved value drops any preview,
 * and reset returns to the default with no preview.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.playerclass.AuraCustomization;

/**
 * Local da aura (persistida servidor) + preview da tela RPG.
 */
public final class AuraCustomizationClientState {

    private static AuraCustomization saved = AuraCustomization.DEFAULT;

    private static AuraCustomization preview;

    private AuraCustomizationClientState() {
    }

    public static AuraCustomization effective() {
        return preview != null ? preview : saved;
    }

    public static void applySaved(String json, String auraType) {
        saved = AuraCustomization.fromJson(json, auraType);
        preview = null;
    }

    public static void applySaved(AuraCustomization customization) {
        // A null argument is ignored and leaves both saved and preview untouched, while the JSON
        // overload always replaces both.
        if (customization != null) {
            saved = customization;
            preview = null;
        }
    }

    public static void setPreview(AuraCustomization customization) {
        preview = customization;
    }

    public static void clearPreview() {
        preview = null;
    }

    public static void reset() {
        saved = AuraCustomization.DEFAULT;
        preview = null;
    }
}
