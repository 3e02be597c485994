package com.ellelor.hsa_library;

import android.view.View;
import android.view.ViewGroup;

import com.ellelor.hsa_library.floatingbutton.FloatingActionButton;
import com.ellelor.hsa_library.model.Trail3;

import java.util.List;

import d.b.q;
import d.b.v;

/**
 * Leaves route editing, removes the unsaved "New Route", and shows the current route again.
 */
class ResetRoutesClickListener implements View.OnClickListener {
    final RouteMapFragment fragment;

    ResetRoutesClickListener(RouteMapFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View v) {
        fragment.routeEditing = false;
        ((FloatingActionButton) fragment.container.findViewById(AppResources.IdRes.open_menu)).setVisibility(View.VISIBLE);
        fragment.hintView.setVisibility(View.GONE);
        // The map view grows back to full height.
        ViewGroup.LayoutParams params = fragment.mapHolder.getMapView().getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fragment.mapHolder.getMapView().setLayoutParams(params);
        if (fragment.overlayView != null)
            fragment.overlayView.setVisibility(View.GONE);

        // Editing is stopped before the features are removed and the manager is cleared.
        fragment.featureManager.stopEditing();
        List<q> features = fragment.featureManager.getFeatures();
        // Null features in the list are skipped.
        if (features.size() > 0) {
            for (int i = 0; i < features.size(); i++) {
                q feature = features.get(i);
                if (feature != null)
                    feature.remove();
            }
        }
        v overlay = (v) fragment.overlayMap.get("New Route");
        if (overlay != null) {
            overlay.remove();
            fragment.overlayMap.remove("New Route");
        }
        fragment.featureManager.clear();

        // The stored "New Route" rows are deleted only for the current map key.
        io.realm.RealmResults<Trail3> trails = fragment.realm.f(Trail3.class).d("selectionId",
                AppDefaults.Constants.mapKey).d("trailId", "New Route").g();

        if (trails.size() > 0) {
            fragment.realm.t();
            trails.g();
            fragment.realm.A();
        }
        // The current route overlay is shown again only when a selection exists.
        if (!fragment.purchaseHelper.hasNoSelection()) {
            overlay = (v) fragment.overlayMap.get(fragment.purchaseHelper.getCurrentRouteId());
            if (overlay != null)
                overlay.setVisible(true);
        }
    }
}
