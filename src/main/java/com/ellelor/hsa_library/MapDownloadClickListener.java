/*
 * Starts the TileLoader activity from the route map fragment, passing the default topo type string
 * resource as the TOPO_TYPE extra.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.view.View;

class MapDownloadClickListener implements View.OnClickListener {
    final RouteMapFragment owner;

    MapDownloadClickListener(RouteMapFragment routeMapFragment) {
        owner = routeMapFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(owner.getActivity(), TileLoader.class);
        intent.putExtra("TOPO_TYPE", owner.getString(AppResources.StringRes.default_topo_type));
        owner.startActivity(intent);
    }
}
