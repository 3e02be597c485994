package com.ellelor.hsa_library;

/**
 * After the selector's trail sync on a start whose licence is already stored: the result is
 * ignored and the trail is refreshed without forcing, as ReloadCallback does for a fresh grant.
 */
class ActivityBooleanCallback implements com.ellelor.hsa_library.utils.BoolListener {
    final MainActivity activity;

    ActivityBooleanCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        // Passing false refreshes without forcing; the sync's boolean is never read, so success
        // and failure act alike.
        activity.refreshTrail(false);
    }
}
