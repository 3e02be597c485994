package com.ellelor.hsa_library;

/**
 * A tap on a waypoint's info window ("waypoint;<id>" snippet) opens that waypoint's details.
 */
class MarkerInfoAdapter implements com.androidmapsextensions.GoogleMap.OnInfoWindowClickListener {
    final RouteMapFragment fragment;

    MarkerInfoAdapter(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.androidmapsextensions.Marker marker) {
        String snippet = marker.getSnippet();
        // A null snippet, a snippet without the prefix, or no listener means nothing happens.
        // "waypoint;42" passes "42" on.
        if (snippet != null && snippet.startsWith("waypoint;") && fragment.waypointListener != null)
            fragment.waypointListener.onWaypointSelected(snippet.substring("waypoint;".length()));
    }
}
