/*
 * Clears every list filter when the reset button is pressed. Each FilterItem loses its checked,
 * in-query and expanded flags, and the stored "current_trails" FilterKey rows are removed and
 * replaced by one built with null names. The trail list is then rebuilt unfiltered, and the host
 * is told to show the list.
 */
package com.ellelor.hsa_library;

import android.view.View;
import android.widget.LinearLayout;

import com.ellelor.hsa_library.model.FilterItem;
import com.ellelor.hsa_library.model.FilterKey;

class FilterResetClickListener implements View.OnClickListener {
    final TrailListFragment parentFragment;
    final LinearLayout layout;

    FilterResetClickListener(TrailListFragment parent, LinearLayout layoutParent) {
        parentFragment = parent;
        layout = layoutParent;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        io.realm.Realm realm = parentFragment.getRealm();

        // Every FilterItem row is reset, not only the checked ones, so no expanded group or query
        // flag survives the reset.
        io.realm.RealmResults<FilterItem> items = realm.f(FilterItem.class).g();
        realm.t();
        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            item.setChecked(false);
            item.setInQuery(false);
            item.setExpanded(false);
        }
        realm.A();

        io.realm.RealmResults<FilterKey> keys = realm.f(FilterKey.class).d("filterName", "current_trails").g();
        if (keys.size() > 0) {
            realm.t();
            keys.g();
            realm.A();
        }
        FilterKey key = new FilterKey("current_trails", null);
        realm.t();
        realm.e(key);
        realm.A();
        realm.close();

        parentFragment.refreshList(null, "list reset button");
        parentFragment.resetListener.onBundleSelected("list");
    }
}
