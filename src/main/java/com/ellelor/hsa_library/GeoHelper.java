/*
 * Groups location and formatting helpers. It saves and reads a last known position and
 * per-description map positions in the app's private shared preferences. It formats times and
 * dates, rounds numbers and measures great-circle distance. It also checks whether a topo map set
 * is installed by adding up the sizes of the files in its folder and comparing the total with an
 * expected size.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GeoHelper {

	public Location getStoredLocation(Context context) {
		Location loc = new Location("dummyprovider");
		// When context is null, or nothing was saved, the result is latitude 0 and longitude 0,
		// because the preference reads default to 0.
		if(context!=null) {
			SharedPreferences physicalLocationPrefs = context.getSharedPreferences(context.getString(AppResources.StringResources.prefs), context.MODE_PRIVATE);
			// Coordinates are stored as floats, so values read back keep only float precision,
			// about seven significant digits.
			double lat = physicalLocationPrefs.getFloat("stored_latitude", 0);
			double lon = physicalLocationPrefs.getFloat("stored_longitude", 0);

			loc.setLatitude(lat);;
			loc.setLongitude(lon);
		}
		else {
			loc.setLatitude(0);
			loc.setLongitude(0);

		}
		return loc;
	}

	public String getTimeString() {

		Calendar mCalendar = Calendar.getInstance();
		// Formats in the device's default locale and time zone: day name, day, month, year,
		// 24-hour time and zone offset.
		SimpleDateFormat mdformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
		return mdformat.format(mCalendar.getTime());
	}

	public double roundTo(double value, int decimal) {
		// Scales by 10 to the power of decimal, rounds to a whole number, then scales back, so
		// roundTo(3.14159, 2) goes to 314.159, rounds to 314 and returns 3.14.
		double calc = Math.pow(10, decimal);
		double out = Math.round(value*calc)/calc;
		return out;
	}

	public String formatDate(Date date){
		SimpleDateFormat formatter =  new SimpleDateFormat("EEE MMM dd, yyyy");
		return formatter.format(date);
	}

	public void saveStoredLocation(Context context, double latitude, double longitude) {
		SharedPreferences physicalLocationPrefs = context.getSharedPreferences(context.getString(AppResources.StringResources.prefs), context.MODE_PRIVATE);
		SharedPreferences.Editor physicalLocationEdit = physicalLocationPrefs.edit();
		physicalLocationEdit.putFloat("stored_latitude", (float) latitude);
		physicalLocationEdit.putFloat("stored_longitude", (float) longitude);
		// The save time is stored with the coordinates, and commit writes synchronously, unlike
		// the apply in saveMapPosition.
		physicalLocationEdit.putLong("stored_location_time", Calendar.getInstance().getTimeInMillis());
		physicalLocationEdit.commit();
	}

	public void saveMapPosition(Context context, String description, double latitude, double longitude) {
		SharedPreferences physicalLocationPrefs = context.getSharedPreferences(context.getString(AppResources.StringResources.prefs), context.MODE_PRIVATE);
		SharedPreferences.Editor physicalLocationEdit = physicalLocationPrefs.edit();
		// The description is appended to each key, so each description keeps its own position and
		// saving the same description again overwrites the earlier one.
		physicalLocationEdit.putFloat("where_was_i_latitude_" + description, (float) latitude);
		physicalLocationEdit.putFloat("where_was_i_longitude_" + description, (float) longitude);
		physicalLocationEdit.apply();
	}

	public boolean hasDownloadedMaps(Context context, String topoPostfix) {
		// check to see that we have a saved topo path
		String topoName = new UnitPreferences(context).topoValueToType(topoPostfix);

		// The key joins the map key constant with the topo type name derived from topoPostfix.
		String topoMappedKey = "PATH_TO_MAPS_" + AppDefaults.Constants.mapKey + "_" + topoName;
		SharedPreferences physicalLocationPrefs = context.getSharedPreferences(context.getString(AppResources.StringResources.prefs), context.MODE_PRIVATE);
		String topoPath = physicalLocationPrefs.getString(topoMappedKey, null);

		// if we don't have a path to the newest version of the maps
		if(topoPath==null) {
			return false;
		}

		// the map has been installed, but it might not be the new installation
		// make sure it's the right size
		if(!topoPath.endsWith("/")) {
			topoPath = topoPath + "/";
		}

		// this is where the application maps are stored
		String topoNestPath = topoPath + new TrailPurchaseHelper(context).getAppSuffix() + "_maps" + "/" + topoName + "/" + AppDefaults.Constants.mapKey;

		// The expected folder is the saved path, then the app suffix plus _maps, then the topo
		// type, then the map key.
		File topoBucket;
		topoBucket = new File(topoNestPath);

		if (topoBucket.exists()) {
			File[] flist = topoBucket.listFiles();
			long folderSize = 0;
			// Only direct files are counted, and subfolders are not entered, so their contents add
			// nothing to the total.
			for (File f :
					flist) {
				if(f.isFile()) {
					folderSize += f.length();
				}
			}

			// return false if we weren't able to get any files
			if(folderSize == 0) {
				return false;
			}

			// The feet size is the fallback for any topo name other than meters, satellite or
			// openstreetmap.
			long knownUpstreamTopoSize = AppDefaults.Constants.feetMapSize;

			if (topoName.equals("meters")) {
				knownUpstreamTopoSize = AppDefaults.Constants.metersMapSize;
			} else if (topoName.equals("satellite")) {
				knownUpstreamTopoSize = AppDefaults.Constants.satelliteMapSize;
			} else if (topoName.equals("openstreetmap")) {
				knownUpstreamTopoSize = AppDefaults.Constants.openStreetMapSize;
			}

			// The byte count must match exactly, so a partial or differently sized install counts
			// as not downloaded.
			if (folderSize == knownUpstreamTopoSize) {
				return true;
			} else {
				return false;
			}
		}
		else {
			return false;
		}

	}

	// Great-circle distance in meters between two points.
	public double haversineDistance(double localLat, double destLat, double localLon, double destLon) {
		// Uses a mean Earth radius of 6371 km. The parameters come as both latitudes, then both
		// longitudes. For example, points one degree of latitude apart on the same meridian come
		// out about 111,195 meters apart.
		double earthRadiusMeters = 6371 * 1000;

		double sLat = Math.toRadians(destLat - localLat);
		double sLon = Math.toRadians(destLon - localLon);

		// The latitudes are converted only for the cosine terms, since the differences above were
		// already turned into radians.
		localLat = Math.toRadians(localLat);
		destLat =  Math.toRadians(destLat);

		double MathAsin = Math.asin(Math.sqrt(Math.pow(Math.sin(sLat / 2), 2) + Math.pow(Math.sin(sLon / 2), 2) * Math.cos(localLat) * Math.cos(destLat)));

		double distance = 2*earthRadiusMeters * MathAsin;
		return distance;
	}

	/**
	 * Does the same conversion as Math.toRadians, so 180 degrees gives pi.
	 */
	public double toRadians(double degreesArc) {
		return (degreesArc * Math.PI)/180;
	}
	public double toDegrees(double radianArc) {
		return (180 * radianArc)/Math.PI;
	}

}
