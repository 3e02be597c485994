/*
 * Clears the trail filters and brings back the full map. On click it hides the filter panel, shows
 * the refresh button and stretches the map fragment's view to the display height. It then clears
 * the checked, inQuery and expanded flags on each FilterItem in the result set and stores a new
 * current_trails FilterKey whose second argument is null. Finally it closes the realm, reloads
 * trail markers with a null list, turns GPS tracking on and reports "map" to
 * bundleSelectedListener.
 */
package com.ellelor.hsa_library;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.model.FilterKey;

import java.util.List;

class ResetFiltersClickListener implements View.OnClickListener {
    final TrailSelectorFragment host;
    final LinearLayout filterPanel;

    ResetFiltersClickListener(TrailSelectorFragment trailSelectorFragment, LinearLayout filterLayout) {
        host = trailSelectorFragment;
        filterPanel = filterLayout;

    }

    @Override
    public void onClick(View v) {
        filterPanel.setVisibility(View.GONE);
        host.refreshButton.setVisibility(View.VISIBLE);
        // The map fragment is looked up by its "map" tag only when the host has none cached, and
        // the result is cached on the host.
        if (host.mapFragment == null) {
            TrailSelectorFragment parentFragment = host;
            host.mapFragment = (com.google.android.gms.maps.SupportMapFragment)
                    parentFragment.m().findFragmentByTag("map");
        }
        ViewGroup.LayoutParams lp = host.mapFragment.L().getLayoutParams();
        // Resources.getSystem() gives the full display height in pixels, including space taken by
        // system bars.
        lp.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        host.mapFragment.L().setLayoutParams(lp);
        io.realm.Realm realm = host.getRealm();
        io.realm.RealmResults<FilterItem> results = realm.f(FilterItem.class)
                .g();
        realm.t();
        for (int i = 0; i < results.size(); i++) {
            FilterItem result = results.get(i);
            result.setChecked(false);
            result.setInQuery(false);
            result.setExpanded(false);
        }
        realm.A();
        //remove the filter
        io.realm.RealmResults<FilterKey> filterKeyMatches = realm.f(FilterKey.class)
                .d("filterName", "current_trails").g();
        if (filterKeyMatches.size() > 0) {
            realm.t();
            filterKeyMatches.g();
            realm.A();
        }
        //add a new current_trails filter
        FilterKey filterKey = new FilterKey("current_trails", null);
        realm.t();
        realm.e(filterKey);
        realm.A();
        realm.close();
        host.loadTrailMarkers((List) null);
        Globals.getInstance().setGpsTracking(true);
        host.bundleSelectedListener.onBundleSelected("map");
    }
}
