/*
 * Runs when the user confirms a map download for one region. It works out where the map tiles
 * should go, then starts the download through TileLoader. After that it turns the maps preference
 * on in two places and closes the owning activity. The base folder comes from a saved path
 * preference for the current map type. When none is saved, it falls back to the parent of the
 * app's first external files directory.
 */
package com.ellelor.hsa_library;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.io.File;

class MapDownloadConfirmListener implements DialogInterface.OnClickListener {
    final String regionId;
    final MapDownloadButtonListener owner;
    MapDownloadConfirmListener(MapDownloadButtonListener o, String regionId)
    {
        this.owner = o;
        this.regionId = regionId;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences prefs = owner.activity.getSharedPreferences(owner.activity.getString(AppResources.StringRes.prefs), 0);
        // getExternalFilesDirs creates and returns one directory per storage volume for regionId.
        // The first entry is used.
        File files[] = android.support.v4.content.ContextCompat.getExternalFilesDirs(owner.activity.getApplicationContext(), regionId);
        String fp = files[0].toString();
        int lastSlash = fp.lastIndexOf("/");
        // Cuts off the regionId segment but keeps the trailing slash. For example, "/ext/files/R1"
        // becomes "/ext/files/".
        fp = fp.substring(0, lastSlash+1);

        String pathToMaps = prefs.getString("PATH_TO_MAPS_" + AppDefaults.Constants.mapKey + "_" + this.owner.activity.currentMapType, fp);
        // A saved path without a trailing slash gets one, so the concatenation below always has a
        // separator.
        if(!pathToMaps.endsWith("/")) pathToMaps = pathToMaps + "/";
        TrailPurchaseHelper purchaseHelper = new TrailPurchaseHelper(this.owner.activity);
        // With base "/ext/files/", suffix "abc", map type "topo" and mapKey "k1", the target is
        // "/ext/files/abc_maps/topo/k1".
        String pathTo = pathToMaps + purchaseHelper.getAppSuffix() + "_maps" + "/" + this.owner.activity.currentMapType + "/" + AppDefaults.Constants.mapKey;
        final File f = new File(pathTo);

        TileLoader.downloadFiles(owner.activity, f);

        // Turns maps on
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this.owner.activity.getApplicationContext());
        SharedPreferences.Editor ed = prefs2.edit();
        ed.putString("PREF_MAPS", "1");
        ed.commit();
        // Besides the global PREF_MAPS in the default preferences, this sets a per-map flag keyed
        // by mapKey in the app's named preferences. commit() writes both synchronously before the
        // activity finishes.
        prefs.edit().putString("PREF_MAPS_" + AppDefaults.Constants.mapKey, "1").commit();

        this.owner.activity.cancelAndFinish();
    }
}
