/*
 * Keeps the saved dwarf stature settings plus an optional unsaved preview. effective() returns the
 * preview while one is set, and the saved value otherwise.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.playerclass.DwarfStatureSettings;

public final class DwarfStatureClientState {
    private static DwarfStatureSettings saved = DwarfStatureSettings.DEFAULT;
    private static DwarfStatureSettings preview;

    private DwarfStatureClientState() {
    }

    public static DwarfStatureSettings effective() {
        return preview != null ? preview : saved;
    }

    public static void applySaved(String json) {
        // Storing saved settings also drops any preview, so the saved value takes effect at once.
        saved = DwarfStatureSettings.fromJson(json);
        preview = null;
    }

    public static void applySaved(DwarfStatureSettings settings) {
        // A null argument is ignored, leaving both the saved value and the preview as they were.
        if (settings != null) {
            saved = settings;
            preview = null;
        }
    }

    public static void setPreview(DwarfStatureSettings settings) {
        preview = settings;
    }

    public static void clearPreview() {
        preview = null;
    }

    public static void reset() {
        saved = DwarfStatureSettings.DEFAULT;
        preview = null;
    }
}
