/*
 * Opens the filter Realm in onCreate and closes it in onDestroy. Between the two, the list adapter
 * and the expand and collapse listeners all work on that realm and on the same level-1 results.
 * The apply and cancel buttons each get a listener that holds this activity.
 */
package com.ellelor.hsa_library;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.utils.RealmInstances;

import io.realm.RealmResults;

/**
 * Filter screen: the level-1 filter items with their selections. The checked selections are
 * kept as FilterItem.inQuery; "apply" returns result code 4000, which SelectorActivity reads.
 */
public class SelectorFilter extends android.support.v7.app.AppCompatActivity {

    io.realm.Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_filter);
        setTitle(R.string.filter_trails);
        realm = new RealmInstances().openFilterRealm(this);
        // The adapter and both group listeners share this one result, so all three see the same
        // groups in the same order.
        RealmResults<FilterItem> groups = realm.f(FilterItem.class).a("level", 1).g();

        ExpandableListView list = (ExpandableListView) findViewById(R.id.filter_list);
        list.setAdapter(new FilterListAdapter(this, realm, groups));
        list.setOnGroupExpandListener(new GroupExpandListener3(this, groups));
        list.setOnGroupCollapseListener(new GroupCollapseListener3(this, groups));
        findViewById(R.id.filter_apply_button).setOnClickListener(new ApplyFilterClickListener(this));
        findViewById(R.id.filter_cancel_button).setOnClickListener(new CancelSelectorClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // This closes the realm the adapter was given, and it runs before the superclass teardown.
        realm.close();
        super.onDestroy();
    }
}
