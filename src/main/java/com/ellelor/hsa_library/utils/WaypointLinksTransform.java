/*
 * Realm transform that copies a waypoint's links out of the JSON held in its extra_space string
 * into the links field, joining the array's entries with semicolons. WaypointMigration applies it
 * to the existing rows after adding that field.
 */
package com.ellelor.hsa_library.utils;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class WaypointLinksTransform implements RealmObjectSchema.Function {

    final WaypointMigration owner;

    WaypointLinksTransform(WaypointMigration owner) {
        this.owner = owner;
    }

    @Override public void apply(DynamicRealmObject obj) {
        String extraSpaceString = obj.getString("extra_space");
        // A null extra_space leaves the row unchanged.
        if (extraSpaceString != null) {
            JSONParser parser = new JSONParser();
            // Text that fails to parse is skipped silently, which leaves links unset for that row.
            try {
                JSONObject extraSpace = (JSONObject) parser.parse(extraSpaceString);
                // Without a links key, links stays as it was. A null or empty array sets links to
                // null.
                if (extraSpace.containsKey("links")) {
                    JSONArray linkArray = (JSONArray) extraSpace.get("links");
                    String links = null;
                    if (linkArray != null && linkArray.size() > 0) {
                        // Each entry becomes text through toString, so ["a","b","c"] becomes
                        // "a;b;c".
                        links = linkArray.get(0).toString();
                        if (linkArray.size() > 1) {
                            for (int i = 1; i < linkArray.size(); i++) {
                                links = links + ";" + linkArray.get(i).toString();
                            }
                        }
                    }
                    obj.set("links", links);
                }
            }
            catch (ParseException ex) {
            }
        }
    }
}
