/*
 * Shows the trail selections as an expandable list in which each group is a selection id and its
 * children are that id followed by its purchased products, all sorted by display name. The stored
 * "current_trails" FilterKey can narrow the groups, and then a filter bar shows the count and a
 * reset button. refreshList rebuilds everything. It runs from ja() while dataLoaded is false, from
 * onDataReady2, and with null after a reset. Scroll state saved in e is restored on the first
 * build only.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelor.hsa_library.model.FilterKey;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TrailListFragment extends android.support.v4.app.ListFragment {

    /**
     * These Bundle keys are shared by e, which writes the saved scroll state, and the
     * view-creating a, which reads it back.
     */
    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";

    private static final String LIST_TAG = "list";
    private static final String MAP_TAG = "map";
    /**
     * The field is static, so one UnitPreferences is shared by every instance and replaced each
     * time a(Activity) runs.
     */
    private static UnitPreferences displayUnits;
    ResetFilterListener resetListener;
    /**
     * The first complete refreshList sets this to true, which stops ja() from rebuilding and
     * limits scroll restoring to the first build.
     */
    private boolean dataLoaded = false;
    private Parcelable listState = null;
    private int listPosition = 0;
    private int itemPosition = 0;
    private TrailListAdapter adapter;
    private ExpandableListView expandableList = null;
    private View rootView;
    private List<String> trailNames;
    /**
     * Maps each group name to its child rows, whose first entry is the group name itself.
     */
    private HashMap<String, List<String>> trailChildren;

    public TrailListFragment() {

    }

    /**
     * Callers close the instance they get back, as getCurrentTrails and FilterResetClickListener
     * do.
     */
    final io.realm.Realm getRealm() {
        RealmInstances instances = new RealmInstances();
        return instances.getRealm(g());
    }

    /**
     * Returns the names of the first "current_trails" FilterKey, or null when none is stored;
     * refreshList treats null as no filter and shows every selection.
     */
    private List<String> getCurrentTrails() {
        io.realm.Realm realm = getRealm();
        io.realm.RealmResults<FilterKey> results = realm.f(FilterKey.class).d("filterName",
                "current_trails").g();
        List<String> currentTrails = null;
        if (results.size() > 0)
            currentTrails = results.get(0).getNames();
        realm.close();
        return currentTrails;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        k(true);
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);

        // Nothing is saved until refreshList has set expandableList. The offset is the first
        // child's top in pixels, or 0 when there is no child; a row scrolled 40 px above the top
        // gives -40.
        if (expandableList != null) {
            listState = expandableList.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, listState);
            listPosition = expandableList.getFirstVisiblePosition();
            outState.putInt(LIST_POSITION_KEY, listPosition);
            View v = expandableList.getChildAt(0);
            itemPosition = (v == null) ? 0 : v.getTop();
            outState.putInt(ITEM_POSITION_KEY, itemPosition);
        }
    }

    @Override
    public void ja() {
        super.ja();
        if (!dataLoaded) {
            refreshList(getCurrentTrails(), "list onResume()");
        }
    }

    /**
     * Because && binds tighter than ||, hasWilderness alone forces a rebuild. Otherwise both lists
     * must be non-null and differ in size, for example 5 groups shown against 3 stored names.
     */
    public void onDataReady2(boolean hasWilderness) {

        List<String> allTrails = getCurrentTrails();
        if (trailNames != null && allTrails != null && trailNames.size() != allTrails.size()
                || hasWilderness) {
            refreshList(getCurrentTrails(), "list onDataReady()");
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        displayUnits = new UnitPreferences(g());
        try {
            // The activity must implement ResetFilterListener; any other activity makes this
            // throw, with the activity named in the message.
            resetListener = (ResetFilterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement ResetFilterListener");
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    /**
     * When the helper has no selection ids, this returns false without touching trailNames or
     * trailChildren, so refreshList keeps the old list.
     */
    private boolean populateTrails(List<String> currentTrails) {
        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(g());
        List<String> trails = purchaseHelper.getSelectionIds();
        if (trails == null)
            return false;

        trails = sortTrailsByName(trails);
        trailNames = new ArrayList<>();
        trailChildren = new HashMap<>();
        List<String> array;

        for (int i = 0; i < trails.size(); i++) {
            String selection = trails.get(i);
            // A null filter admits every selection; otherwise only ids present in currentTrails
            // are added, and filter names that match no selection id are ignored.
            if (currentTrails == null || currentTrails.contains(selection)) {
                array = purchaseHelper.getPurchasedProducts(trails.get(i));
                List<String> names = new ArrayList<>();
                trailNames.add(selection);
                names.add(selection);
                // For example, selection S with products P2 and P1, whose names sort P1 first,
                // gives [S, P1, P2]; with no products the rows are just [S].
                if (array != null && array.size() > 0) {
                    array = sortTrailsByName(array);
                    for (int j = 0; j < array.size(); j++) {
                        names.add(array.get(j));
                    }
                }
                trailChildren.put(selection, names);
            }
        }
        return true;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =
                inflater.inflate(AppResources.LayoutRes.list_selector_layout,
                        container, false);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            listPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
            itemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
        }
        return rootView;
    }

    private void showFilterTools(int displayed, boolean visible) {
        LinearLayout filterLayout = (LinearLayout) rootView.findViewById(
                AppResources.IdRes.filter_tools_container);
        if (visible) {
            filterLayout.setVisibility(View.VISIBLE);
            TextView resultsText = (TextView) filterLayout.findViewById(
                    AppResources.IdRes.selected_routes_label);
            // The text is the routes_displayed string, a space and the count; at 0 the
            // please_broaden_your_search string is appended as well.
            String textString = B().getString(AppResources.StringRes.routes_displayed) +
                    " " + displayed;
            if (displayed == 0)
                textString = textString +
                        B().getString(AppResources.StringRes.please_broaden_your_search);
            resultsText.setText(textString);
            Button resetButton = (Button) rootView.findViewById(AppResources.IdRes.filter_reset_button);
            resetButton.setOnClickListener(new FilterResetClickListener(this, filterLayout));
        } else {
            filterLayout.setVisibility(View.GONE);
        }
    }

    public void refreshList(List<String> currentTrails, String callingView) {
        if (!populateTrails(currentTrails))
            return;
        // The count shown is the size of currentTrails itself, which can exceed the number of
        // groups built when some names match no selection.
        if (currentTrails != null) {
            int trailCount = currentTrails.size();
            showFilterTools(trailCount, true);
        } else {
            showFilterTools(0, false);
        }
        expandableList = (ExpandableListView) getListView();

        adapter = new TrailListAdapter(g(), trailNames, trailChildren);

        if (expandableList != null) {
            expandableList.setAdapter(adapter);
            // A scroll state restored in onCreateView is applied to the first list built, after
            // the adapter is set, so the positions match its rows.
            if (listState != null && !dataLoaded) {
                expandableList.onRestoreInstanceState(listState);
                expandableList.setSelectionFromTop(listPosition, itemPosition);
            }
            String mapKey = AppDefaults.Constants.mapKey;
            if (mapKey == null) return;
            int i = 0;
            while (i < trailNames.size()) {
                if (mapKey.equals(trailNames.get(i)))
                    break;
                i++;
            }
        }
        adapter.notifyDataSetChanged();
        dataLoaded = true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position,
                                long id) {
    }

    /**
     * Sorts selection ids by display name: each id becomes "name;id", the strings are sorted, and
     * the id is taken back from after the semicolon. For example, ids [b1, a1] named Zion and
     * Acadia give "Zion;b1" and "Acadia;a1", so [a1, b1] comes back.
     */
    private List<String> sortTrailsByName(List<String> trails) {
        List<String> keyValuePairs = new ArrayList<>();
        new TrailPurchaseHelper(g());
        boolean noKey = false;
        for (int i = 0; i < trails.size(); i++) {
            String trail = trails.get(i);
            String name = TrailPurchaseHelper.getIosTrailName(g(), trail);
            // A single id without a name stops the sort, and the input list is returned unchanged.
            if (name == null) {
                noKey = true;
                break;
            }
            String entry = name + ";" + trail;
            keyValuePairs.add(entry);
        }
        List<String> sortedList = new ArrayList<>();
        if (!noKey) {
            // Natural String order compares the whole "name;id" text, so equal names fall back to
            // id order and upper case sorts before lower case.
            Collections.sort(keyValuePairs);
            for (int i = 0; i < keyValuePairs.size(); i++) {
                String trailEntry = keyValuePairs.get(i);
                String[] values = trailEntry.split(";");
                // A name or id containing ';' splits into more than two parts, which also falls
                // back to the unsorted input.
                if (values.length == 2) {
                    sortedList.add(values[1]);
                } else {
                    noKey = true;
                    break;
                }
            }
        }

        if (noKey || (trails.size() != sortedList.size())) {
            sortedList = trails;
        }

        return sortedList;
    }

    /**
     * Implemented by the host activity; FilterResetClickListener calls onBundleSelected with
     * "list" after clearing the filters.
     */
    public interface ResetFilterListener {
        void onBundleSelected(String fragment);
    }
}
