package com.ellelor.hsa_library.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.ellelor.hsa_library.AppDefaults;
import com.ellelor.hsa_library.R;
import com.ellelor.hsa_library.model.Trail;
import com.ellelor.hsa_library.model.TrailSegment;
import com.ellelor.hsa_library.model.Waypoint;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import com.androidmapsextensions.Marker;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.List;

/** Manages the pins of a route on the map. Routes are stored locally in Realm
 * and synchronized with the routes of the current user on Parse. */
public class RouteManager {
	Context context;
	List<Marker> markers;

	private TrailPurchaseHelper guideIds;

	/* List of map points */
	List<LatLng> pinLatLngs = new ArrayList<>();

	// Parse keys
	@Ignore
	final String androidTrailIdKey = "android_trail_id";
	@Ignore
	final String iosGuideIdKey = "ios_guide_id";
	@Ignore
	final String createdByKey = "created_by";
	@Ignore
	final String routeNameKey = "route_name";
	@Ignore
	final String pinsKey = "pins";
	@Ignore
	final String lengthKey = "length";
	@Ignore
	final String totalAscentKey = "total_ascent";
	@Ignore
	final String totalDescentKey = "total_descent";
	@Ignore
	final String routeDescriptionKey = "route_description";
	@Ignore
	final String suggestedHikeKey = "suggested_hike";

	@Ignore
	final String renameParseAction = "rename_parse_route";
	@Ignore
	final String updateFromParseAction = "update_from_parse";
	@Ignore
	final String deleteFromParseAction = "delete_from_parse";
	@Ignore
	final String uploadLocalRoutesAction = "upload_local_routes";

	public RouteManager(Context context) {
		this.context = context;
		markers = new ArrayList<>();
		guideIds = new TrailPurchaseHelper(this.context);
	}

	/* Creates strings from map markers
	* */
	private String encodeMarkers() {
		String data = markers.get(0).getPosition().latitude + ","
				+ markers.get(0).getPosition().longitude;
		for (int i = 1; i < markers.size(); i++)
			data += "::" + markers.get(i).getPosition().latitude + ","
					+ markers.get(i).getPosition().longitude;
		return data;
	}

	public RouteManager(Context context, Trail trail) {
		this.context = context;
		markers = new ArrayList<>();
		guideIds = new TrailPurchaseHelper(this.context);
	}

	/* Formats map pins into Parse compatible strings */
	private List<String> formatPinStrings(String pins) {
		List<String> pinList = new ArrayList<>();
		List<LatLng> listCoords = parsePinString(pins);
		if (listCoords == null || listCoords.isEmpty())
			return null;
		for (int i = 0; i < listCoords.size(); i++) {
			pinList.add(String.valueOf(listCoords.get(i).latitude) + ","
					+ String.valueOf(listCoords.get(i).longitude));
		}
		return pinList;
	}

	/**
	 * Updates the last pin and the New Route with the length, ascent and
	 * descent.
	 */
	public void updateLastPin(double length, double totalAscent,
							  double totalDescent) {
		UnitPreferences units = new UnitPreferences(context);

		units.formatElevation(totalAscent);
		units.formatElevation(totalDescent);
		units.formatDistance(length);

		// The order is zero-based, so the last pin's order is the marker count minus one.
		int order = getPinCount() - 1;

		Realm realm = openRealm();

		// Expects exactly one "New Route" draft for this map key. startNewRoute removes older
		// drafts before it creates one.
		Trail lastRoute = realm
				.f(Trail.class)
				.d(routeNameKey, "New Route")
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey).i();

		RealmList<TrailSegment> trailSegments = lastRoute
				.getTrailSegments();
		TrailSegment lastPin = trailSegments.get(trailSegments
				.size() - 1);
        /* Update the last pin */
		lastPin.assignAscent(totalAscent);
		lastPin.assignDescent(totalDescent);
		lastPin.assignOrder(order);
		lastPin.assignLength(length);

		trailSegments.set(trailSegments.size() - 1,
				lastPin);

        /* Update the last segment */
		realm.t();
		lastRoute.setLatitude(length);
		lastRoute.setLongitude(totalAscent);
		lastRoute.setAltitude(totalDescent);
		lastRoute.setTrailSegments(trailSegments);
		realm.A();
		realm.close();
	}

	/* Remove a pin in the New Route */
	public boolean removePin(int marker) {
		int lastPinIndex = pinLatLngs.size() - 1;

		if (marker > lastPinIndex) {
			return false;
		}

		pinLatLngs.remove(marker);

		// Encoded from markers, not pinLatLngs. The marker list still holds the removed pin unless
		// the caller has already dropped it.
		String pins = encodeMarkers();
		Realm realm = openRealm();

		Trail lastRoute = null;
		RealmResults<Trail> list = realm
				.f(Trail.class)
				.d(routeNameKey, "New Route")
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey).g();
		// No draft exists before startNewRoute has run. Return false instead of touching a null
		// route.
		if (list.size() > 0)
			lastRoute = list.get(0);
		if (lastRoute == null) {
			realm.close();
			return false;
		}

		RealmList<TrailSegment> trailSegments = lastRoute
				.getTrailSegments();

		trailSegments.remove(marker);
		/* Shift the markers down to restore order */
		for (int i = 0; i < trailSegments.size(); i++)
			trailSegments.get(i).assignOrder(i);

        /* Update the last segment */
		realm.t();
		lastRoute.setTrailSegments(trailSegments);
		lastRoute.setPins(pins);
		realm.A();
		realm.close();
		return true;
	}

	public List<Marker> getPins() {
		return markers;
	}

	public List<LatLng> getPinLatLngs() {
		return pinLatLngs;
	}

	public int getPinCount() {
		if (markers == null)
			return 0;
		return markers.size();
	}

	public void setPins(List<Marker> storedMarkers) {
        markers = storedMarkers;
	}

	/**
	 * The map features are removed before the list is cleared. Null entries are skipped.
	 */
	public void reset() {
		pinLatLngs = new ArrayList<>();
		if (markers.size() > 0) {
			for (int i = 0; i < markers.size(); i++) {
				if (markers.get(i) != null)
				    markers.get(i).remove();
			}
		}
		markers.clear();
	}

	/* Parse the pin string into lat/lon and add to a list */
	private List<LatLng> parsePinString(String pinString) {
		List<LatLng> pinPoints = new ArrayList<>();
		if (pinString == null)
			return null;
		String[] pins = pinString.split("::");
		if (pins.length < 2)
			return null;
		for (int i = 0; i < pins.length; i++) {
			double lat, lon;
			String[] coords = pins[i].split(",");
			try {
				lat = Double.parseDouble(coords[0]);
				lon = Double.parseDouble(coords[1]);
				LatLng tmp = new LatLng(lat, lon);
				pinPoints.add(tmp);
			} catch (NumberFormatException e) {
				continue;
			} catch (NullPointerException n) {
				continue;
			}
		}
		return pinPoints;
	}

	private Realm openRealm() {
		return new RealmInstances().openRoutesRealm(context);
	}

	private Realm openSelectionRealm() {
		return new RealmInstances().openWaypointsRealm(context);
	}

	/** Adds a map pin; it is stored in the segments and path only when it is a new route */
	public void addPin(Marker marker, boolean newRoute) {
		markers.add(marker);
		pinLatLngs.add(new LatLng(marker.getPosition().latitude,
				marker.getPosition().longitude));
		if (newRoute) {
			Realm realm = openRealm();
			Trail lastRoute = realm
					.f(Trail.class)
					.d(routeNameKey, "New Route")
					.d(androidTrailIdKey,
							AppDefaults.Constants.mapKey).i();
			RealmList<TrailSegment> trailSegment = lastRoute.getTrailSegments();
			if (trailSegment == null)
				trailSegment = new RealmList<>();
			// The marker was already appended, so markers.size() - 1 is this pin's zero-based
			// order.
			TrailSegment tmp = new TrailSegment(
					marker.getPosition().latitude,
					marker.getPosition().longitude,
					markers.size() - 1,
					-1,
					-1,
					0);

            /* Update the last segment */
			realm.t();
			trailSegment.add(trailSegment.size(),
					tmp);
			lastRoute.setTrailSegments(trailSegment);
			lastRoute
					.setPins(encodeMarkers());
			realm.A();
			realm.close();
		}
	}

	/** Starts a new route draft after removing any previous drafts. */
	public void startNewRoute() {
		deleteNewRouteDrafts();

		Realm realm = openRealm();
		realm.t();
        /* Save the segment */
		Trail currentRoute = new Trail();
        currentRoute.setRouteName("New Route");
		currentRoute.setAndroidTrailId(AppDefaults.Constants.mapKey);
		currentRoute.setIosGuideId(TrailPurchaseHelper.getIosTrailName(context,
				AppDefaults.Constants.mapKey));
		ParseUser user = ParseUser.getCurrentUser();
		// The creator is set only for a user with a username. Routes without a creator are not
		// deleted from Parse in deleteRoute.
		if (user != null && user.getUsername() != null) {
			currentRoute
					.setCreatedBy(user.getObjectId());
		}
		realm.e(currentRoute);
		realm.A();
		realm.close();
	}

    /** Discard changes to a new route that wasn't saved */
    public void discardNewRoute() {
        markers.remove(0);
        pinLatLngs.remove(0);

        Realm realm = openRealm();

        Trail lastTrail = realm
                .f(Trail.class)
                .d(routeNameKey, "New Route")
                .d(androidTrailIdKey,
                        AppDefaults.Constants.mapKey).i();

        realm.t();
        /* Clear out drafts for this new route */
        lastTrail.setPins(null);
        lastTrail.setTrailSegments(null);

        realm.A();

        realm.close();
    }

	/** Removes all unsaved New Route drafts of this trail. */
	public void deleteNewRouteDrafts() {
		Realm realm = openRealm();
		/* Clear out drafts for this new route */
		RealmResults<Trail> trailDrafts = realm
				.f(Trail.class)
				.d(routeNameKey, "New Route")
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey).g();
		if (trailDrafts.size() > 0) {
			realm.t();
			trailDrafts.g();
			realm.A();
		}
		realm.close();
	}

	public void release() {
	}

	/** Upload all routes that are local only. */
	public void uploadLocalRoutes() {
		queryParseRoutes(null, null, uploadLocalRoutesAction);
	}

	/** Routes that exist in the database are uploaded to parse,
	 * provided that they don't already exist in the Parse database. */
	private void reconcileRoutes(final List<ParseObject> serverRoutesData) {
		Realm realm = openRealm();

		final RealmResults<Trail> localRoutes = realm
				.f(Trail.class)
				.g();
		if (localRoutes.size() > 0) {
			for (int i = 0; i < localRoutes.size(); i++) {
				Trail trail = localRoutes.get(i);
                ParseUser currentUser = ParseUser.getCurrentUser();
                // Routes made while logged out get the current user as creator once a user with a
                // username exists.
                if (trail.getCreatedBy() == null && currentUser != null && currentUser.getUsername() != null) {
					realm.t();
                    trail
							.setCreatedBy(currentUser.getObjectId());
					realm.A();
				}
				if (serverRoutesData == null
						|| serverRoutesData.size() < 1) {
					uploadRoute(trail);
				} else {
					String thisRouteName = trail.getRouteName();
					String iosGuideId = trail.getIosGuideId();

					// Older local routes may lack an iOS guide id. It is derived from the Android
					// trail id and saved so matching can work.
					if (iosGuideId == null) {
						iosGuideId = TrailPurchaseHelper
								.getIosTrailName(context, trail.getAndroidTrailId());
						if (iosGuideId != null) {
							realm.t();
							trail
									.setIosGuideId(iosGuideId);
							realm.A();
						}
					}
					// Without a guide id or name the route cannot be matched, so it is skipped.
					if (iosGuideId == null || thisRouteName == null) {
						continue;
					}

					boolean duplicateRoute = false;
					for (int j = 0; j < serverRoutesData.size(); j++) {
						String serverRouteName = serverRoutesData.get(j)
								.getString(routeNameKey);
						String iosGuideId2 = serverRoutesData.get(j)
								.getString(iosGuideIdKey);
						if (serverRouteName != null && iosGuideId2 != null) {
							if (serverRouteName.equals(thisRouteName) &&
									iosGuideId2.equals(iosGuideId)) {
								duplicateRoute = true;
							}
						} else {
							// A server record without name or guide id matches no route.
							continue;
						}
					}

					if (!duplicateRoute)
						uploadRoute(localRoutes.get(i));
				}
			}
		}
		realm.close();
		// The import runs after the upload pass, so routes uploaded just now are already local and
		// are not imported again.
		syncFromParse();
	}

	/*
	* Imports the routes of the current user that weren't loaded locally. */
	private void syncFromParse() {
		ParseUser possibleUser = ParseUser.getCurrentUser();
		if (possibleUser != null && possibleUser.getUsername() != null) {
			queryParseRoutes(null, null, updateFromParseAction);
		}
	}

	/** Retreive the users route names */
	public String[] getRouteNames() {
		String guideName = TrailPurchaseHelper.getIosTrailName(
				context, AppDefaults.Constants.mapKey);
		Realm realm = openRealm();
		RealmResults<Trail> routeRecords = realm
				.f(Trail.class)
				.d(iosGuideIdKey, guideName)
				.f(routeNameKey, "New Route").g();
		// With no saved routes the array holds one placeholder string, so its length is not a
		// route count. Use countSavedRoutes for the count.
		if (routeRecords.size() == 0) {
			String[] noSavedRoutes = {context
                    .getString(R.string.no_saved_routes)};
			realm.close();
			return noSavedRoutes;
		}
		RealmResults<Trail> distinct = (RealmResults<Trail>) ((io.realm.OrderedRealmCollection) routeRecords)
				.a(routeNameKey);
		String[] routeNames = new String[distinct.size()];
		for (int i = 0; i < routeNames.length; i++) {
			routeNames[i] = distinct.get(i)
					.getRouteName();
		}
		realm.close();
		return routeNames;
	}

	/** Retreive the users newly created route's waypoints */
	public List<TrailSegment> getNewRoutePins() {
		Realm realm = openRealm();
		RealmResults<Trail> trailDrafts = realm
				.f(Trail.class)
				.d(routeNameKey, "New Route")
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey).g();
		RealmList<TrailSegment> newRoutePins = null;
		if (trailDrafts.size() > 0) {
			newRoutePins = trailDrafts.get(0).getTrailSegments();
		}
		realm.close();
		return newRoutePins;
	}

	/** Renames a route locally, on Parse and in its waypoints.
	 * Returns false if a route with the new name already exists or the route has no local record. */
	public boolean renameRoute(String routeName, String newRouteName) {
		Realm realm = openRealm();
		int existingRoutes = realm
				.f(Trail.class)
				.d(routeNameKey, newRouteName)
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey).g().size();
		if (existingRoutes != 0) {
			realm.close();
			return false;
		}
		RealmResults<Trail> routeList = realm
				.f(Trail.class)
				.d(routeNameKey, routeName)
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey).g();

		Trail trailItem = null;
		Trail trailCopy;
		if (routeList.size() > 0) {
			trailItem = routeList.get(0);
			trailCopy = realm
					.b(realm.f(Trail.class)
							.d(routeNameKey, routeName).d(androidTrailIdKey, AppDefaults.Constants.mapKey)
							.i());
		} else {
			trailCopy = null;
		}
		if (trailCopy == null) {
			realm.close();
			return false;
		}
		trailCopy.setRouteName(newRouteName);

		realm.t();
		trailItem.setRouteName(newRouteName);
		realm.A();
		realm.close();

		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null && currentUser.getUsername() != null) {
			// A "New Route" draft has never been on the server, so it is uploaded as a new record
			// instead of renamed.
			if (routeName.equals("New Route"))
				uploadRoute(trailCopy);
			else
				queryParseRoutes(trailCopy, routeName, renameParseAction);
		}

		Realm waypointRealm = openSelectionRealm();
		RealmResults<Waypoint> waypointList = waypointRealm
				.f(Waypoint.class)
				.d("selection_id",
						AppDefaults.Constants.mapKey)
				.d(routeNameKey, routeName).g();
		if (waypointList.size() > 0) {
			// Each commit drops the renamed waypoint from the live results, so the loop runs backwards.
			for (int i = waypointList.size() - 1; i >= 0; i--) {
				waypointRealm.t();
				Waypoint waypoint = waypointList.get(i);
				waypoint.setRouteName(newRouteName);
				// The selection name is changed only where it matched the old route name.
				if (waypoint.getIconSet().equals(routeName))
					waypoint.setIconSet(newRouteName);
				waypointRealm.A();
			}
		}
		waypointRealm.close();
		return true;
	}

	/** Retrieve a list of pins for a given guide's route */
	public List<LatLng> getRouteCoordinates(String routeName) {
		List<LatLng> routePins = new ArrayList<>();
		Realm realm = openRealm();
		RealmResults<Trail> trailList = realm
				.f(Trail.class)
				.d(androidTrailIdKey,
						AppDefaults.Constants.mapKey)
				.d(routeNameKey, routeName).g();
		if (trailList.size() > 0) {
			String pins = trailList.get(0).getPins();
			routePins = parsePinString(pins);
		}
		realm.close();
		return routePins;
	}

	public int countSavedRoutes() {
		Realm realm = openRealm();
		String guideName = TrailPurchaseHelper.getIosTrailName(
				context, AppDefaults.Constants.mapKey);
		RealmResults<Trail> userTrails = realm
				.f(Trail.class)
				.d(iosGuideIdKey, guideName)
				.f(routeNameKey, "New Route").g();
		int savedRoutes = userTrails.size();
		realm.close();
		return savedRoutes;
	}

	/** Run a query against the remote server.
	 *
	 * @param trail Selected trail
	 * @param routeName Current name of the route to rename or delete
	 * @param actionType Import, Rename, Delete, or Upload Route? */
	private void queryParseRoutes(Trail trail, String routeName,
								  String actionType) {
		ParseQuery<ParseObject> parseQuery = ParseQuery
				.getQuery("Route");
		parseQuery.whereEqualTo(createdByKey,
				ParseUser.getCurrentUser());
		if (actionType.equals(renameParseAction) || actionType.equals(deleteFromParseAction)) {
			parseQuery.whereEqualTo(routeNameKey, routeName);
			parseQuery.whereEqualTo(iosGuideIdKey, trail.getIosGuideId());
		}

		parseQuery
				.findInBackground(new QueryParseRouteCallback(actionType, trail, parseQuery));
	}

	private class QueryParseRouteCallback implements FindCallback<ParseObject> {
		String actionType;
		Trail trail;
		ParseQuery<ParseObject> parseQuery;

		public QueryParseRouteCallback(String actionType, Trail trail,
									   ParseQuery<ParseObject> parseQuery) {
			this.actionType = actionType;
			this.trail = trail;
			this.parseQuery = parseQuery;
		}

		@Override
		public void done(List<ParseObject> serverRecordList, ParseException e) {
			// On a query error or a null result the same query is rerun against the local
			// datastore.
			if (e != null || serverRecordList == null) {
				/* The server couldn't be queried, use the local datastore */
				queryLocalRoute(trail, parseQuery, actionType);
				return;
			}
			if (actionType.equals(updateFromParseAction)) {
				importParseRoutes(serverRecordList);
			} else if (actionType.equals(uploadLocalRoutesAction)) {
				reconcileRoutes(serverRecordList);
			} else if (actionType.equals(renameParseAction)) {
				for (int j = 0; j < serverRecordList.size(); j++)
					saveRouteName(trail.getRouteName(), serverRecordList.get(j));
			} else if (actionType.equals(deleteFromParseAction)) {
				for (int j = 0; j < serverRecordList.size(); j++)
					deleteParseRoute(serverRecordList.get(j));
			}
		}
	}

	/** Run the query on the local datastore. */
	private void queryLocalRoute(Trail trail, ParseQuery<ParseObject> localQuery,
								 String actionType) {
		try {
			localQuery.fromLocalDatastore();
			localQuery.findInBackground(new RouteFetchCallback(actionType,
					trail));
		} catch (IllegalStateException e) {
			if (actionType.equals(uploadLocalRoutesAction)) {
				/* The local datastore isn't available */
				reconcileRoutes(null);
			}
		}
	}

	private class RouteFetchCallback implements FindCallback<ParseObject> {
		String actionType;
        Trail trail;

		public RouteFetchCallback(String actionType, Trail trail) {
			this.actionType = actionType;
			this.trail = trail;
		}

		@Override
		public void done(List<ParseObject> localRecordList, ParseException e) {
			// A local query failure still lets the upload action go on, treating the server as
			// having no routes.
			if (e != null || localRecordList == null) {
				if (actionType.equals(uploadLocalRoutesAction))
					reconcileRoutes(null);
				return;
			}
			if (actionType.equals(updateFromParseAction)) {
				importParseRoutes(localRecordList);
			} else if (actionType.equals(uploadLocalRoutesAction)) {
				reconcileRoutes(localRecordList);
			} else if (actionType.equals(renameParseAction)) {
				for (int i = 0; i < localRecordList.size(); i++)
					saveRouteName(trail.getRouteName(), localRecordList.get(i));
			} else if (actionType.equals(deleteFromParseAction)) {
				for (int i = 0; i < localRecordList.size(); i++)
					deleteParseRoute(localRecordList.get(i));
			}
		}
	}

	/** Save the ROute to Parse. */
	private void uploadRoute(Trail localTrailItem) {
		ParseObject remoteTrail = new ParseObject("Route");
		remoteTrail.put("android_trail_id",
				localTrailItem.getAndroidTrailId());
		remoteTrail.put("ios_guide_id",
				localTrailItem.getIosGuideId());
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null && (currentUser == null || currentUser.getObjectId() != null)) {
			String createdBy = "created_by";
			remoteTrail.put(createdBy, currentUser);
			remoteTrail.put("route_name",
					localTrailItem.getRouteName());
			List<String> pins = formatPinStrings(localTrailItem
					.getPins());
			if (pins == null)
				return;
			remoteTrail.put("pins", pins);
			remoteTrail.put("length",
					localTrailItem.getLength());
			remoteTrail.put("total_ascent",
					localTrailItem.getTotalAscent());
			remoteTrail.put("total_descent",
					localTrailItem.getTotalDescent());

			// Read and write access is limited to the creator and the "admin" role. Public access
			// is turned off explicitly.
			ParseACL userACL = new ParseACL();
			if (currentUser != null && currentUser.getUsername() != null) {
                userACL.setWriteAccess(currentUser, true);
                userACL.setReadAccess(currentUser, true);
			}
			userACL.setPublicReadAccess(false);
			userACL.setPublicWriteAccess(false);
			userACL.setRoleWriteAccess("admin", true);
			userACL.setRoleReadAccess("admin", true);

			remoteTrail.setACL(userACL);

			// saveEventually queues the save and sends it when the network allows.
			remoteTrail.saveEventually();
		}
	}

	private void saveRouteName(String routeName, ParseObject parseObject) {
		parseObject.put(routeNameKey, routeName);
		ParseUser currentUser = ParseUser.getCurrentUser();
		ParseACL newACL = new ParseACL();
		if(currentUser != null && currentUser.getUsername() != null) {
            newACL.setWriteAccess(ParseUser.getCurrentUser(), true);
            newACL.setReadAccess(ParseUser.getCurrentUser(), true);
		}
		newACL.setPublicReadAccess(false);
		newACL.setPublicWriteAccess(false);
		newACL.setRoleWriteAccess("admin", true);
		newACL.setRoleReadAccess("admin", true);
		parseObject.setACL(newACL);
		parseObject.saveEventually();
	}

	/** Queues a remote delete. Parse will delete it when a
	 *host is available. */
	private void deleteParseRoute(ParseObject parseObject) {
		parseObject.deleteEventually();
	}

	/**
	 * A server route is imported only when no local route has the same name and iOS guide id.
	 */
	private void importParseRoutes(final List<ParseObject> list) {
		for (int i = 0; i < list.size(); i++) {
			ParseObject pTrail = list.get(i);
			String routeName = pTrail.getString(routeNameKey);
			String iosGuideId = pTrail.getString(iosGuideIdKey);
			boolean foundRoute = routeExists(routeName, iosGuideId);
			if (!foundRoute)
				importParseRoute(pTrail);
		}
	}

	public boolean routeExists(String routeName, String iosGuideId) {
		Realm routeRealm = openRealm();
		boolean foundRoute = false;
		RealmQuery<Trail> routeQuery = routeRealm.f(
				Trail.class);
		routeQuery.d(routeNameKey, routeName);
		routeQuery.d(iosGuideIdKey, iosGuideId);
		if (routeQuery.g().size() != 0)
			foundRoute = true;
		routeRealm.close();
		return foundRoute;
	}

	/**
	 * Rebuilds the stored string from Parse pin entries and keeps only the first two fields of
	 * each, e.g. ["1,2","3,4"] gives "1,2::3,4". An empty list throws on get(0).
	 */
	private String joinPins(List<String> plist) {
		String[] firstPin = plist.get(0).split(",");
		String lastPin = firstPin[0] + "," + firstPin[1];
		for (int j = 1; j < plist.size(); j++) {
			String[] pin = plist.get(j).split(",");
			lastPin += "::" + pin[0] + "," + pin[1];
		}
		return lastPin;
	}

	private void importParseRoute(ParseObject pTrail) {
		Realm mRealm = openRealm();

		mRealm.t();
		Trail lRoute = mRealm.a(Trail.class);
        lRoute.setRouteName(pTrail.getString(routeNameKey));
		lRoute.setAndroidTrailId(pTrail.getString(androidTrailIdKey));
		lRoute.setIosGuideId(pTrail.getString(iosGuideIdKey));
		lRoute
				.setCreatedBy(((ParseUser) pTrail.get(createdByKey))
						.getObjectId());
		lRoute.setLatitude(pTrail.getDouble(lengthKey));
		lRoute.setLongitude(pTrail.getDouble(totalAscentKey));
		lRoute.setAltitude(pTrail.getDouble(totalDescentKey));
		List<String> plist = pTrail.getList(pinsKey);
		String pins = joinPins(plist);
		lRoute
				.setPins(pins);
		String lastPin = null;
		if (pins != null) {
			String[] onePin = pins.split("::");
			String[] pin = onePin[0].split(",");
			// Segment data gives each pin its index in the third field and zeros elsewhere. For
			// example, "1,2::3,4" becomes "1,2,0,0,0,0::3,4,1,0,0,0".
			lastPin = pin[0] + "," + pin[1] + ",0,0,0,0";
			for (int j = 1; j < onePin.length; j++) {
				pin = onePin[j].split(",");
				lastPin += "::" + pin[0] + "," + pin[1] + "," + j + ",0,0,0";
			}
		}
		if (lastPin == null)
			return;
		lRoute
				.setSegmentData(lastPin);
		mRealm.e(lRoute);
		mRealm.A();
		mRealm.close();
	}

	public void deleteRoute(String routeName) {
		Realm routeRealm = openRealm();
		String guideName = TrailPurchaseHelper.getIosTrailName(
				context, AppDefaults.Constants.mapKey);
		RealmResults<Trail> routeList = routeRealm
				.f(Trail.class)
				.d(routeNameKey, routeName)
				.d(iosGuideIdKey, guideName).g();

		Trail trailItem = null;
		Trail trailCopy;
		if (routeList.size() > 0) {
			trailItem = routeList.get(0);
			trailCopy = routeRealm
					.b(routeRealm.f(Trail.class)
							.d(routeNameKey, routeName).d(iosGuideIdKey, guideName)
							.i());
		} else {
			trailCopy = null;
		}

		boolean isConnectedToParse = trailCopy != null && trailCopy
				.getCreatedBy() != null;

		// Only routes with a creator can exist on Parse, so only those get a remote delete.
		if (isConnectedToParse)
			queryParseRoutes(trailCopy, routeName, deleteFromParseAction);

		routeRealm.t();

		if (trailItem != null)
			trailItem.Ec();
		routeRealm.A();
		routeRealm.close();

		// Waypoints that belong to the route under this map key are deleted along with it.
		Realm waypointRealm = openSelectionRealm();
		RealmResults<Waypoint> waypointList = waypointRealm
				.f(Waypoint.class)
				.d("selection_id",
						AppDefaults.Constants.mapKey)
				.d(routeNameKey, routeName).g();
		if (waypointList.size() > 0) {
			waypointRealm.t();
			waypointList.g();
			waypointRealm.A();
		}
		waypointRealm.close();
	}

	// Access for the outer-class Parse callbacks (RouteFetchCallback, RouteDeleteCallback, RouteQueryCallback).
	static void reconcileRoutes(RouteManager sync, List<ParseObject> list) {
		sync.reconcileRoutes(list);
	}

	static void saveRouteName(RouteManager sync, String routeName, ParseObject parseObject) {
		sync.saveRouteName(routeName, parseObject);
	}

	static void deleteParseRoute(RouteManager sync, ParseObject parseObject) {
		sync.deleteParseRoute(parseObject);
	}

	static void importParseRoutes(RouteManager sync, List<ParseObject> list) {
		sync.importParseRoutes(list);
	}

	static void queryLocalRoute(RouteManager sync, Trail trail, ParseQuery<ParseObject> query, String action) {
		sync.queryLocalRoute(trail, query, action);
	}
}
