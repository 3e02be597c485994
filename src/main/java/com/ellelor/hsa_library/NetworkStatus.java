package com.ellelor.hsa_library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ellelor.hsa_library.AppDefaults.Constants;
import com.ellelor.hsa_library.utils.FileStorage;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.util.List;

/**
 * Reports whether this map's photo and map files on the device match their expected sizes. Codes:
 * 0 current, 1 outdated, 2 missing, and from getPhotoStatus also 3 when no package size is known.
 */
public class NetworkStatus extends Activity {

  private static final int STATUS_CURRENT = 0;
  private static final int STATUS_OUTDATED = 1;
  private static final int STATUS_MISSING = 2;
  
  private boolean isAvailable(Context context, String path) {
    return false;
  }
  
  /**
   * Returns the text after the last delim, e.g. "a/b/c.jpg" with '/' gives "c.jpg"; with no delim,
   * lastIndexOf gives -1, so the whole value comes back.
   */
  private String substringAfterLast(String value, char delim) {
    return value.substring(value.lastIndexOf(delim)+1, value.length());
  }
  
  /**
   * Stores the photo package size for Constants.mapKey under "photo_size_<mapKey>". Only the first
   * matching row is used; no rows or a failed query leave the stored value as it was.
   */
  private void fetchPhotoSize(Context context) {

    TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(context);
    trailPurchaseHelper.initParseQuietly();
    
    ParseQuery<ParseObject> query = ParseQuery.getQuery("TrailObject");
    query.whereEqualTo("androidTrailId", Constants.mapKey);
    List<ParseObject> trail = null;
    Long photoSize = 0L;
    // try to fetch photo file size from Parse
    try {
      trail = query.find();
      if (trail != null && trail.size() > 0) {
        ParseObject thisTrail = trail.get(0);
        // A row without photo_size stores 0, which callers read as size unknown.
        photoSize = thisTrail.getNumber("photo_size")!=null ? thisTrail.getLong("photo_size") : photoSize;
        
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // note the last size fetched 
        prefsEditor.putLong("photo_size_" + Constants.mapKey, photoSize);
        // apply() updates the in-memory preferences at once, so the re-read in getPhotoStatus sees
        // the new value.
        prefsEditor.apply();
      }
    } catch (ParseException e2) {
      // query failed; keep the stored size
    } catch (NullPointerException e) {
      // ignored; keep the stored size
    }
  }
  
  /**
   * Determine whether photo files are available on phone and up-to-date
   * 
   * @return 0 if up-to-date, 1 if outdated, 2 if missing, 3 if no photo package size is known
   */
  public int getPhotoStatus(Context context) {
    int status = 1; // old files or new version available
    TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(context);
    String appSuffix = trailPurchaseHelper.getAppSuffix();
    String terrainId = Constants.mapKey;

    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
    
    // get last photo package size fetched, if any
    long newSize = prefs.getLong("photo_size_" + terrainId, 0L);
    
    String appsDir = context.getFilesDir().toString();
    if (!appsDir.endsWith("/")) appsDir = appsDir + "/";
    String photoDir = appsDir + appSuffix + "_photos";
    String photos = photoDir + "/" + Constants.mapKey;

    File photoPath = new File(photos);
    if (photoPath.exists()) {
      File[] files = photoPath.listFiles();
      long thisSize = 0L;
      // Only plain files directly in the folder count. E.g. 1,200 + 800 bytes against a stored
      // 2,000 is current.
      for (File file : files) {
        if (file.isFile()) thisSize += file.length();
      }
      // A zero total never counts as current, so an empty folder is never up to date. A match here
      // skips the network.
      if (thisSize == newSize && thisSize != 0) {
        return STATUS_CURRENT; // up-to-date
      } else {
        if (trailPurchaseHelper.isOnline()) {
          fetchPhotoSize(context);
        }
        // Re-read, since fetchPhotoSize may have changed it, or did not run when offline.
        newSize = prefs.getLong("photo_size_" + terrainId, 0L);
        if (thisSize == newSize && thisSize != 0) {
          status = STATUS_CURRENT; // up-to-date
        } else if (newSize == 0L) {
          status = 3;
        } else {
          status = (thisSize == 0) ? STATUS_MISSING : STATUS_OUTDATED; // missing files or old files
        }
      }
    } else {
      // With no folder, the server is asked only when no size is stored.
      if (newSize == 0L) {
        if (trailPurchaseHelper.isOnline()) {
          fetchPhotoSize(context);
        }
        newSize = prefs.getLong("photo_size_" + terrainId, 0L);
        if (newSize == 0L) return 3; // no photo package size known
      }
      status = STATUS_MISSING; // missing files     
    }
    
    return status;
  }
  
  /**
   * Determine whether map files are available on phone and up-to-date
   * 
   * @return 0 if up-to-date, 1 if outdated, 2 if no map data
   */
  public int getMapStatus(Context context) {
    // The first map type in R.array.map_types order whose folder exists and is non-empty decides
    // the result; 2 only when none does.
    int status = STATUS_MISSING; // no map data
    
    String terrainId = Constants.mapKey;
    Resources res = context.getResources();
    String[] mapTypes = res.getStringArray(R.array.map_types);
    
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
    
    for (int i = 0; i < mapTypes.length; i++) {
      String type = mapTypes[i];
      UnitPreferences unitPrefs = new UnitPreferences(context);
      String currentMapType = unitPrefs.topoValueToType(type);
      String path = prefs.getString("PATH_TO_MAPS_" + Constants.mapKey + "_" + currentMapType, null);
      if (path != null) {
        if (!path.endsWith("/")) {
          path += "/";
        }
        String topoDir = new TrailPurchaseHelper(context).getAppSuffix()+"_maps";
        String mapDir = path+topoDir+"/"+currentMapType+"/"+terrainId;
        // Expected folder size per map type; types not matched below use feetMapSize.
        long correctSize = Constants.feetMapSize;
        if (currentMapType.equals("meters")) correctSize = Constants.metersMapSize;
        if (currentMapType.equals("satellite")) correctSize = Constants.satelliteMapSize;
        if (currentMapType.equals("openstreetmap")) correctSize = Constants.openStreetMapSize;
        // An expected size of 0 or less never matches, so a non-empty folder then reports
        // outdated.
        boolean hasCorrectSize = correctSize > 0;
        File mapPath = new File(mapDir);
        if (mapPath.exists()) {
          // compute size of the map folder
          long newSize = FileStorage.directorySize(mapPath);
          if (hasCorrectSize && newSize == correctSize) {
            return STATUS_CURRENT; // assume up-to-date
          } else if (newSize > 0) {
            return STATUS_OUTDATED;
          }
        }
      }
    }
    return status;
  }
}
