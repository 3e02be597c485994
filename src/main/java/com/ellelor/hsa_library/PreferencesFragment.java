/*
 * Builds the settings screen from the preferences XML and adjusts it at runtime. Direction entries
 * come from UnitPreferences. The direction and off-trail preferences are removed when purchases or
 * off-trail alerts are unavailable, unit labels are capitalized, and one app group gets its own
 * list of map types. Fragment arguments can ask for the maps, units or direction dialog to open
 * straight away, which is done by clicking that preference's row in code.
 */
package com.ellelor.hsa_library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.XmlRes.preferences);
        UnitPreferences units = new UnitPreferences(getActivity());
        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(getActivity());

        ListPreference directionPref = (ListPreference) findPreference(
                "PREF_DIRECTION");
        ListPreference offTrailPref = (ListPreference) findPreference(
                "PREF_CONSUME");

        // Only the entry labels are replaced here; the stored values still come from the XML.
        CharSequence[] directionOptions = new CharSequence[]{units.getSelectionTitle(),
                units.getSelectionSubtitle()};
        directionPref.setEntries(directionOptions);
        boolean purchasesAvailable = purchaseHelper.isPrimaryAvailable();

        // Removing the direction row moves every later row up one place, which the position
        // adjustments below take into account.
        if (!purchasesAvailable) {
            PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen()
                    .findPreference("PREF_MAIN");
            screen.removePreference(directionPref);
        }

        Globals globals = Globals.getInstance();
        if (!globals.isOffTrailAlerts()) {
            // remove the off trail preference
            PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen()
                    .findPreference("PREF_MAIN");
            screen.removePreference(offTrailPref);
        }

        ListPreference unitsPref = (ListPreference) findPreference(
                "PREF_UNITS");
        String imperial = getResources().getString(AppResources.StringRes.imperial);
        String metric = getResources().getString(AppResources.StringRes.metric);
        // Only the first letter is uppercased, using Locale.ENGLISH, so "metric" becomes "Metric";
        // an empty string would make substring(0, 1) throw.
        imperial = imperial.substring(0, 1).toUpperCase(Locale.ENGLISH) + imperial.substring(1);
        metric = metric.substring(0, 1).toUpperCase(Locale.ENGLISH) + metric.substring(1);
        unitsPref.setSummary(AppResources.StringRes.units_pref_summary);
        unitsPref.setEntries(new CharSequence[]{imperial, metric});

        Bundle bundle = getArguments();

        String PREFS_NAME = getActivity().getString(AppResources.StringRes.prefs);
        // sp is handed to MapPrefChangeListener, which receives every change to the maps
        // preference.
        final SharedPreferences sp = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final ListPreference mapsPref = (ListPreference) findPreference("PREF_MAPS");

        String groupName = getString(AppResources.StringRes.app_group);
        // The map types are replaced by these six labels only when the group name matches and
        // mapKey starts with "TA" or "20h_20nz".
        if (groupName != null && groupName.equals("AUS_NZ_Hiking")) {
            if (AppDefaults.Constants.mapKey.startsWith("TA") || AppDefaults.Constants.mapKey.startsWith("20h_20nz")) {
                String topoMetersMapTypeTA = getString(AppResources.StringRes.topo_meters_map_type_TA);
                String openstreetMapTypeTA = getString(AppResources.StringRes.openstreetmap_map_type_TA);
                String googleStreetMap = getString(AppResources.StringRes.google_street_map);
                String googleSatelliteMap = getString(AppResources.StringRes.google_satellite_map);
                String googleHybridMap = getString(AppResources.StringRes.google_hybrid_map);
                String googleTerrainMap = getString(AppResources.StringRes.google_terrain_map);
                mapsPref.setEntries(null);
                CharSequence[] entrySelections = {topoMetersMapTypeTA, openstreetMapTypeTA, googleStreetMap,
                        googleSatelliteMap, googleHybridMap, googleTerrainMap};

                mapsPref.setEntries(entrySelections);
            }
        }

        // Night mode is set to true every time this screen is created.
        globals.setNightMode(true);

        mapsPref.setOnPreferenceChangeListener(new MapPrefChangeListener(this, sp));
        int mapsPrefPosition = mapsPref.getOrder();
        // The code treats getOrder as the row's list position and subtracts one when the direction
        // row was removed, so order 5 becomes position 4.
        if (!purchasesAvailable) {
            mapsPrefPosition--;
        }

        if (bundle != null && bundle.getBoolean("show_mapprefs")) {
            // Calling onItemClick with that position acts like a tap on the row, which opens the
            // maps list dialog without the user choosing it.
            getPreferenceScreen().onItemClick(null, null, mapsPrefPosition, 0);
        }
        int unitsPrefPosition = unitsPref.getOrder();
        if (!purchasesAvailable) {
            unitsPrefPosition--;
        }
        if (bundle != null && bundle.getBoolean("show_units_prefs")) {
            getPreferenceScreen().onItemClick(null, null, unitsPrefPosition, 0);
            // The change listener is attached only when the units dialog was opened through the
            // arguments.
            unitsPref.setOnPreferenceChangeListener(new FinishOnChangeListener(this));
        }
        // The direction dialog can be opened this way only when the direction row was kept.
        if (purchasesAvailable) {
            int directionPrefPosition = directionPref.getOrder();
            if (!purchasesAvailable) {
                directionPrefPosition--;
            }
            if (bundle != null && bundle.getBoolean("show_direction_prefs")) {
                getPreferenceScreen().onItemClick(null, null, directionPrefPosition, 0);
                directionPref.setOnPreferenceChangeListener(
                        new FinishOnPreferenceChangeListener(this));
            }
        }
        ListPreference colorPref = (ListPreference) findPreference("PREF_COLORBLIND");
        colorPref.getOrder();
    }
}
