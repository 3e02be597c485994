package com.ellelor.hsa_library;

/**
 * Events the trail selector's pages send to their host activity.
 */
public class RouteEvents {

    /**
     * No methods, so implementers receive no calls through it.
     */
    public interface RouteChangeListener {
    }

    public interface RouteSelectionListener {
        /** Opens the filter screen. */
        void onFilterRequested();
    }
}
