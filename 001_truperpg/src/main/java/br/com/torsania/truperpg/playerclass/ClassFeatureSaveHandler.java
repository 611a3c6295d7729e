/*
 * Routes a class-feature save payload to the service for its feature id; only dwarf stature and
 * power manager saves are handled, and null payloads or other ids are ignored.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.network.TrupePayloads;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClassFeatureSaveHandler {
    private ClassFeatureSaveHandler() {
    }

    public static void handle(TrupePayloads.ClassFeatureSavePayload payload, IPayloadContext context) {
        if (payload == null || payload.feature() == null) {
            return;
        }
        // The feature string is compared exactly, case included, unlike ClassFeatureKind.fromId,
        // which trims and lower-cases.
        if (ClassFeatureKind.DWARF_STATURE.id().equals(payload.feature())) {
            DwarfStatureService.handleSave(payload, context);
        } else if (ClassFeatureKind.POWER_MANAGER.id().equals(payload.feature())) {
            ClassPowerManagerService.handleSave(payload, context);
        }
    }
}
