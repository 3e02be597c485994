package com.ellelor.hsa_library.utils;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

/**
 * Fills the new pinInfo field from the legacy "pins" string while RoutePinMigration runs.
 */
class PinInfoTransform implements RealmObjectSchema.Function {
    final RoutePinMigration owner;

    PinInfoTransform(RoutePinMigration owner) {
        this.owner = owner;
    }

    @Override
    public void apply(DynamicRealmObject obj) {
        // A null pins value, or one without any whole pin, leaves pinInfo null.
        String pinsString = obj.getString("pins");
        String pinInfoString = null;
        if (pinsString != null) {
            // Pins are separated by "::" and each pin starts with two comma fields; four trailing
            // fields are added with the pin index as the first of them, e.g. "a,b::c,d" becomes
            // "a,b,0,0,0,0::c,d,1,0,0,0".
            String[] pinsArray = pinsString.split("::");
            String[] pin = pinsArray[0].split(",");
            pinInfoString = pin.length < 2 ? null : pin[0] + "," + pin[1] + ",0,0,0,0";
            for (int i = 1; i < pinsArray.length; i++) {
                pin = pinsArray[i].split(",");
                // A pin without its two fields (as in an empty pins string) is left out.
                if (pin.length < 2) {
                    continue;
                }
                pinInfoString = (pinInfoString == null ? "" : pinInfoString + "::") + pin[0] + "," + pin[1] + "," + i + ",0,0,0";
            }
        }
        obj.set("pinInfo", pinInfoString);
    }
}
