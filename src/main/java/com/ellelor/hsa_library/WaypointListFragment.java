package com.ellelor.hsa_library;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;
import co.moonmonkeylabs.realmsearchview.RealmSearchView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link
 * WaypointListFragment.OnWaypointSelectedListener} interface.
 */
public class WaypointListFragment extends android.support.v4.app.ListFragment {
	/**
	 * Keys for the list scroll state saved in e(Bundle) and read back when the view is created.
	 */
	private static final String listStateKey = "listState";
	private static final String listPositionKey = "listPosition";
	private static final String itemPositionKey = "itemPosition";
	/**
	 * Static, so every instance shares the preferences object that the latest c(Bundle) created.
	 */
	static UnitPreferences appSettings;

	private SearchAdapter searchAdapter;
	RealmSearchView searchView;

	/**
	 * Opened with the view, again in ka() when la() has closed it, and closed in la(). The search
	 * adapter also reopens it on demand after la() has set it to null.
	 */
	private io.realm.Realm realm;

	private io.realm.Realm categoryRealm;

	Parcelable listState = null;
	int listPosition = 0;
	int itemPosition = 0;
	Button waypointButton;
	HashMap<String, List<Waypoint>> waypointsByGroup;
	List<String> groupNames;
	boolean[] expandedState;
	TrailPurchaseHelper trailHelper;
	ExpandableListView expandableList = null;
	private View rootView;
	private TrailGuideAdapter adapter;
	private ImageButton scrollToLocationButton;
	private ImageButton scrollToTownsButton;
	private boolean loaded = false;

	OnWaypointSelectedListener listener;

	private void setupButtons() {
		scrollToLocationButton.setOnClickListener(new ScrollToLocationClickListener(this));
		scrollToTownsButton.setOnClickListener(new ScrollToLastGroupClickListener(this));
		waypointButton.setOnClickListener(new SearchToggleListener(this));
	}

	@Override
	public void ia() {
		super.ia();
		Globals.getInstance().setShowHints(false);
	}

	@Override
	public void ja() {
		super.ja();
		Context ctxt = g();
		if (ctxt != null) {
			if (trailHelper == null) {
				trailHelper = new TrailPurchaseHelper(g());
			}

			// Loading runs at most once while it succeeds. A failed setup leaves loaded false, so
			// the next call tries again.
			if (!loaded) {
				reloadData(ctxt);
			}
		}
	}

	@Override
	public void ka() {
		super.ka();

		RealmInstances mgr = new RealmInstances();
		if (realm == null) realm = mgr.openWaypointsRealm(g());
		categoryRealm = mgr.openTrailObjectRealmFresh(g());
	}

	/**
	 * Both realms are closed and set to null, so methods that run later reopen their own instance
	 * instead of using a closed one.
	 */
	@Override
	public void la() {
		super.la();

		if (realm != null) {
			realm.close();
			realm = null;
		}

		if (categoryRealm != null) {
			categoryRealm.close();
			categoryRealm = null;
		}
	}


	private List<String> getGroupTitles(Context context) {
		List<String> returns = new ArrayList<>();
		returns.add(context.getString(R.string.all_waypoints));
		returns.add(context.getString(R.string.side_trail_waypoints));
		String thisTrail = AppDefaults.Constants.mapKey;
		// The trail realm may already be closed when this runs, so it is reopened if it is null.
		if (categoryRealm == null) categoryRealm = new RealmInstances().openTrailObjectRealmFresh(g());
		if (thisTrail == null) thisTrail = trailHelper.getTrailIdentity();
		io.realm.RealmResults<Trail2> trails = categoryRealm.f(Trail2.class).d("androidTrailId", thisTrail).g();

		List<String> catsRaw;
		if (trails.size() > 0) {
			Trail2 trail = trails.get(0);
			// A trail with no category list gets the default list written in a realm transaction,
			// which both this method and getCategoryEntries rely on.
			if (trail.getCategoryList() == null) {
				categoryRealm.t();
				trail.setCategories(g().getString(R.string.default_category_list));
				categoryRealm.A();
			}
			catsRaw = trail.getCategoryList();
			// size() is called before the null check, so the check below only protects the count
			// comparison.
			int numCats = catsRaw.size();
			if (catsRaw != null && numCats > 0) {
				for (int i = 0; i < numCats; i++) {
					// Entries have the form "title::icons". Only entries that split into exactly
					// two parts add a group title, so titles stay aligned with getCategoryEntries
					// only while every entry is well formed.
					String[] splitCats = catsRaw.get(i).split("::");
					if (splitCats.length == 2) returns.add(splitCats[0]);
				}
			}
		}

		return returns;
	}

	private List<Waypoint> loadWaypoints(Context context) {
		if (trailHelper == null) trailHelper = new TrailPurchaseHelper(context);
		boolean primary = trailHelper.isPrimaryAvailable();
		boolean isRouteSelected = trailHelper.isRouteSelected();
		String routeTag = trailHelper.getCurrentRouteTag();
		boolean isDefault = appSettings.isDirectionDefault();
		RealmInstances waypointRealmInstance = new RealmInstances();
		// This realm instance is separate from the fragment's realm. It is closed before
		// returning, so results are copied out with backgroundRealm.a(...) first.
		io.realm.Realm backgroundRealm = waypointRealmInstance.openWaypointsRealm(g());
		io.realm.RealmResults<Waypoint> unroutedWaypoints;
		io.realm.RealmResults<Waypoint> overwatchWaypoints;
		if (!primary && isRouteSelected) {
			// Both branches select waypoints whose _id is 1 or 0. They differ only in sort order:
			// by trail name and then distance, or by distance alone.
			unroutedWaypoints = backgroundRealm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).d("route_name", routeTag).d().a("_id", 1).n().a("_id", 0).f().g();
			unroutedWaypoints = unroutedWaypoints.a("trail_name", io.realm.Sort.ASCENDING, "trail_distance", io.realm.Sort.ASCENDING);
		} else {
			unroutedWaypoints = backgroundRealm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).d("route_name", routeTag).d().a("_id", 1).n().a("_id", 0).f().g();
			unroutedWaypoints = unroutedWaypoints.a("trail_distance", io.realm.Sort.ASCENDING);
		}
		// Waypoints with _id -1 follow the routed ones. They are sorted ascending when the
		// direction is default and descending otherwise.
		if (isDefault) {
			overwatchWaypoints = backgroundRealm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).d("route_name", routeTag).a("_id", -1).g();
			overwatchWaypoints = overwatchWaypoints.a("trail_name", io.realm.Sort.ASCENDING, "trail_distance", io.realm.Sort.ASCENDING);
		} else {
			overwatchWaypoints = backgroundRealm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).d("route_name", routeTag).a("_id", -1).g();
			overwatchWaypoints = overwatchWaypoints.a("trail_name", io.realm.Sort.DESCENDING, "trail_distance", io.realm.Sort.DESCENDING);
		}
		List<Waypoint> waypoints = backgroundRealm.a(unroutedWaypoints);
		waypoints.addAll(backgroundRealm.a(overwatchWaypoints));
		backgroundRealm.close();
		return waypoints;
	}

	/**
	 * Setup the expandable waypoint list, including the groups and items and usual listeners.
	 *
	 * @param appContext The app context.
	 * @return true if the data was successfully set up.
	 */
	private boolean setupExpandableList(Context appContext) {
		try {
			// Ca() throws IllegalStateException while the fragment has no view. In that case setup
			// reports failure so that loading can be retried.
			expandableList = (FloatingGroupExpandableListView) getListView();
		} catch (IllegalStateException e) {
			return false;
		}

		expandableList.setOnScrollListener(new ListScrollStateListener(this));
		expandableList.setOnChildClickListener(new ExpandableChildClickListener(this));
		expandableList.setOnGroupExpandListener(new GroupExpandListener2(this));
		expandableList.setOnGroupCollapseListener(new GroupCollapseListener2(this));
		if (groupNames != null && waypointsByGroup != null) {
			adapter = new TrailGuideAdapter(appContext, groupNames, waypointsByGroup);
			com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter wrapperAdapter = new com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter(adapter);
			if (expandableList != null) {
				expandableList.setAdapter(wrapperAdapter);
				// The first setup starts with every group collapsed. Later setups replay the
				// expanded flags, which assumes the number of groups has not changed.
				if (expandedState == null) {
					expandedState = new boolean[groupNames.size()];
					for (int i = 0; i < expandedState.length; i++) {
						expandedState[i] = false;
					}
				} else {
					for (int i = 0; i < expandedState.length; i++) {
						if (expandedState[i]) {
							expandableList.expandGroup(i);
						} else {
							expandableList.collapseGroup(i);
						}
					}
				}

				// The saved scroll offset is applied only when a saved list state exists, after
				// the adapter is set, so the positions match its rows.
				if (listState != null) {
					expandableList.onRestoreInstanceState(listState);
					expandableList.setSelectionFromTop(listPosition, itemPosition);
				}

			}
			return true;
		}
		return false;
	}

	/**
	 * Unless a route is selected without the primary trail, remove any existing location marker from the groups,
	 * then insert a new one at the trail point nearest to the stored location, ordered by trail distance.
	 *
	 * @param appContext The application context.
	 */
	private void addMyLocationMarker(Context appContext) {
		if (trailHelper.isPrimaryAvailable() || !trailHelper.isRouteSelected()) {
			GeoHelper geoHelper = new GeoHelper();
			double curLat;
			double curLong;

			int remObj = -1;
			curLat = geoHelper.getStoredLocation(appContext).getLatitude();
			curLong = geoHelper.getStoredLocation(appContext).getLongitude();
			TrailPoint curPoint = trailHelper.findNearestForRoute(curLat, curLong);
			if (curPoint != null) {
				// The result of this call is discarded.
				geoHelper.roundTo(geoHelper.haversineDistance(curLat, curPoint.getLatitude(), curLong, curPoint.getLongitude()), 1);
			}
			int groupsSize = groupNames.size();
			// Each group's old "my location" row is found by matching its id to the localized
			// string. Only the first match in a group is removed.
			for (int ii = 0; ii < groupsSize; ii++) {
				List<Waypoint> wayps = waypointsByGroup.get(groupNames.get(ii));
				if (wayps != null) {
					int wapsSize = wayps.size();
					for (int kk = 0; kk < wapsSize; kk++) {
						Waypoint op = wayps.get(kk);
						if (op.getWaypointIdValue().equals(appContext.getString(R.string.my_location))) {
							// remObj is not reset between groups. A later group with no match
							// would reuse a stale index.
							remObj = kk;
							break;
						}
					}
					if (remObj != -1) {
						wayps.remove(remObj);
					}
				}
			}
			// The old markers are removed even when no nearby trail point is found, so no marker
			// is shown at all.
			if (curPoint == null) {
				return;
			}
			double distanceTo = curPoint.getDistance();
			String addToGroup;
			groupsSize = groupNames.size();
			for (int ii = 0; ii < groupsSize; ii++) {
				addToGroup = groupNames.get(ii);
				// The towns and side-trail groups never get a marker.
				if (!addToGroup.equals(appContext.getString(R.string.towns_amp_services)) && !addToGroup.equals(appContext.getString(R.string.side_trail_waypoints))) {
					int insertIdx = -1;
					List<Waypoint> waypoints = waypointsByGroup.get(groupNames.get(ii));
					int waysSize = waypoints.size();
					for (int jj = 0; jj < waysSize; jj++) {
						Waypoint tp = waypoints.get(jj);
						// The marker goes before the first waypoint whose trail distance is at
						// least the current distance. For example, at distance 12.5 it goes
						// between rows at 10 and 15, and after the last row if none is farther.
						if (distanceTo > tp.getTrailDistanceValue()) {
							continue;
						} else {
							insertIdx = jj;
							break;
						}
					}
					if (insertIdx == -1) {
						insertIdx = waypoints.size();
					}
					Waypoint insertSary = new Waypoint(1, AppDefaults.Constants.mapKey, trailHelper.getCurrentRouteTag(), curPoint.getTrailName(), appContext.getString(R.string.my_location), "my_location", null, "my_location", curPoint.getLatitude(), curPoint.getLongitude(), curPoint.getElevation(), curPoint.getDistance(), appContext.getString(R.string.my_location), appContext.getString(R.string.my_location), null, appContext.getString(R.string.my_location), appContext.getString(R.string.my_location));
					waypoints.add(insertIdx, insertSary);
				}
			}
		}
	}

	@
			Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		if (savedInstanceState == null) {
			k(true);
		}
		trailHelper = new TrailPurchaseHelper(g());
		appSettings = new UnitPreferences(g());
	}

	@
			Override
	public void e(Bundle outState) {
		super.e(outState);
		// Save ListView state
		if (expandableList != null) {
			listState = expandableList.onSaveInstanceState();
			outState.putParcelable(listStateKey, listState);
			listPosition = expandableList.getFirstVisiblePosition();
			outState.putInt(listPositionKey, listPosition);
			// The pixel offset of the first visible row is stored so the same partial scroll can
			// be restored later. It is 0 when no row is laid out.
			View sary = expandableList.getChildAt(0);
			if (sary == null) {
				itemPosition = 0;
			} else {
				itemPosition = sary.getTop();
			}
			outState.putInt(itemPositionKey, itemPosition);
		}

	}

	/**
	 * Waypoints with _id -1 or 0 count as unrouted and fill the side-trail group.
	 */
	private boolean isUnrouted(Waypoint dp) {
		return (dp.getIdValue() == -1 || dp.getIdValue() == 0);
	}

	public void reloadIfNeeded(Context context) {
		if (!loaded) reloadData(context);
	}

	@
			Override
	public void a(Context context) {
		super.a(context);
		try {
			// The host must implement OnWaypointSelectedListener. Otherwise attaching fails with a
			// message naming the context.
			listener = (OnWaypointSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnWaypointSelectedListener");
		}
	}

	public void reloadData(Context context) {
		List<Waypoint> waypoints = loadWaypoints(context);
		if (waypoints != null) {
			populateGroups(context, waypoints);
			// loaded becomes true only when the groups and the list view are both set up.
			if (setupExpandableList(context)) {
				setupButtons();
				loaded = true;
			} else loaded = false;
		} else loaded = false;
	}

	@
			Override
	public View a(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.guide_layout, container, false);
		waypointButton = (Button) rootView.findViewById(R.id.waypoint_button);
		scrollToLocationButton = (ImageButton) rootView.findViewById(R.id.scroll_to_my_location_button);
		scrollToTownsButton = (ImageButton) rootView.findViewById(R.id.scroll_to_towns_button);
		if (trailHelper == null)
			trailHelper = new TrailPurchaseHelper(g());

		// The towns button is hidden unless a waypoint name part contains the localized towns
		// label.
		String[] frags = trailHelper.splitWaypointNames(AppDefaults.Constants.mapKey);
		boolean hasTownGuide = false;
		for (int i = 0; i < frags.length; i++) {
			if (frags[i].contains(g().getString(R.string.towns_amp_services)))
				hasTownGuide = true;
		}
		if (!hasTownGuide)
			scrollToTownsButton.setVisibility(View.GONE);
		if (savedInstanceState != null) {
			// Restore the last list state.
			listState = savedInstanceState.getParcelable(listStateKey);
			listPosition = savedInstanceState.getInt(listPositionKey);
			itemPosition = savedInstanceState.getInt(itemPositionKey);
		}

		realm = new RealmInstances().openWaypointsRealm(g());
		searchView = (RealmSearchView) rootView.findViewById(R.id.search_view);
		// The search runs a case-insensitive contains match on search_column, sorted ascending by
		// trail_distance.
		searchAdapter = new SearchAdapter(g(), realm, "search_column", true, io.realm.Case.INSENSITIVE, io.realm.Sort.ASCENDING, "trail_distance", null);
		searchView.setAdapter(searchAdapter);
		return rootView;
	}

	private List<String> getCategoryEntries(Context context) {
		List<String> returns = new ArrayList<>();
		// Both built-in entries get "::null" so that they split into two parts like the real
		// category entries.
		String allWaypoints = context.getString(R.string.all_waypoints) + "::null";
		String sideTrail = context.getString(R.string.side_trail_waypoints) + "::null";
		returns.add(allWaypoints);
		returns.add(sideTrail);

		io.realm.RealmResults<Trail2> trails = categoryRealm.f(Trail2.class).d("androidTrailId", AppDefaults.Constants.mapKey).g();
		List<String> catsRaw;
		if (trails.size() > 0) {
			Trail2 trail = trails.get(0);
			if (trail.getCategoryList() == null) {
				categoryRealm.t();
				trail.setCategories(g().getString(R.string.default_category_list));
				categoryRealm.A();
			}
			catsRaw = trail.getCategoryList();
			if (catsRaw != null) {
				returns.addAll(catsRaw);
			}
		}

		return returns;
	}

	@
			Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		listener.onWaypointSelected((String) v.getTag());
	}

	private boolean populateGroups(Context context,
								   List<Waypoint> rawWaypoints) {

		List<Waypoint> waypoints;
		// An empty input triggers one fresh load. If that load is also empty, nothing is built and
		// false is returned.
		if (rawWaypoints.size() == 0) {
			waypoints = loadWaypoints(context);
			if (waypoints.size() == 0) return false;
		} else waypoints = rawWaypoints;

		groupNames = new ArrayList<>();
		waypointsByGroup = new HashMap<>();

		List<String> catThings = getGroupTitles(context);
		int numCatThings = 0;
		if (catThings != null) numCatThings = catThings.size();
		List<String> cats = getCategoryEntries(context);
		String matchOne = context.getString(R.string.all_waypoints);
		String matchTwo = context.getString(R.string.side_trail_waypoints);
		// The first two groups are the built-in ones. Membership comes from matchesSelection and
		// isUnrouted, not from icon tags.
		for (int catNum = 0; catNum < 2; catNum++) {
			String cat = catThings.get(catNum);
			groupNames.add(catNum, cat);
			List<Waypoint> waysInCat = new ArrayList<>();
			String thisCategory = cats.get(catNum);
			String[] splitCats = thisCategory.split("::");
			if (splitCats.length == 2) {
				int countNum = 0;
				int waypointsSize = waypoints.size();
				for (int waypointNum = 0; waypointNum < waypointsSize; waypointNum++) {
					Waypoint dp = waypoints.get(waypointNum);
					if ((cat.equals(matchOne) && matchesSelection(dp)) || (cat.equals(matchTwo) && isUnrouted(dp))) {
						waysInCat.add(countNum, dp);
						countNum++;
					}
				}

				waypointsByGroup.put(groupNames.get(catNum), waysInCat);
			}
		}
		if (numCatThings > 2) {
			for (int catNum = 2; catNum < numCatThings; catNum++) {
				// Titles beyond the available category entries are skipped because the two lists
				// are matched by index.
				if (cats.size() < (catNum + 1)) continue;
				String cat = catThings.get(catNum);
				groupNames.add(catNum, cat);
				List<Waypoint> waysInCat = new ArrayList<>();
				String thisCategory = cats.get(catNum);
				String[] splitCats = thisCategory.split("::");
				if (splitCats.length == 2) {
					String catIcons = splitCats[1];

					int countNum = 0;
					if (appSettings.isDirectionDefault()) {
						int waypointsSize = waypoints.size();
						for (int waypointNum = 0; waypointNum < waypointsSize; waypointNum++) {
							Waypoint dp = waypoints.get(waypointNum);
							if (trailHelper.isRouteSelected() || (!trailHelper.isRouteSelected() && dp.getIdValue() != -1)) {
								if (catThings.get(catNum).equals(context.getString(R.string.towns_amp_services))) {
									continue;
								}
								String[] iconNames = dp.getIconsRawParts();
								if (tagsMatch(catIcons, iconNames)) {
									waysInCat.add(countNum, dp);
									countNum++;
								}
							}
						}
						waypointsByGroup.put(groupNames.get(catNum), waysInCat);
					} else {
						int waypointsSize = waypoints.size();
						for (int waypointNum = 0; waypointNum < waypointsSize; waypointNum++) {
							Waypoint dp = waypoints.get(waypointNum);
							if (trailHelper.isRouteSelected() && dp.getIdValue() == -1) {
								if (catThings.get(catNum).equals(context.getString(R.string.towns_amp_services))) {
									continue;
								}
								String[] iconNames = dp.getIconsRawParts();

								if (tagsMatch(catIcons, iconNames)) {
									waysInCat.add(countNum, dp);
									countNum++;
								}
							}
						}
						for (int waypointNum = 0; waypointNum < waypointsSize; waypointNum++) {
							Waypoint dp = waypoints.get(waypointNum);

							if (dp.getIdValue() != -1) {
								if (catThings.get(catNum).equals(context.getString(R.string.towns_amp_services))) {
									continue;
								}
								String[] iconNames = dp.getIconsRawParts();
								if (tagsMatch(catIcons, iconNames)) {
									waysInCat.add(countNum, dp);
									countNum++;
								}
							}
						}
						waypointsByGroup.put(groupNames.get(catNum), waysInCat);
					}
				}
			}
		}

		// Add a group for each town guide waypoint, holding the waypoints that belong to it.

		int curGroupSize = catThings.size();
		int waysSize = waypoints.size();
		for (int ii = 0; ii < waysSize; ii++) {
			Waypoint ww = waypoints.get(ii);
			// A waypoint whose town guide value equals its own id heads a new group. It is placed
			// first in that group, and the waypoints pointing to it follow.
			if (ww.getTownGuideValue() != null && ww.getTownGuideValue().equals(ww.getWaypointIdValue()) && (trailHelper.isRouteSelected() || (!trailHelper.isRouteSelected() && ww.getIdValue() != -1))) {

				groupNames.add(curGroupSize, trailHelper.getLocalizedName(ww));
				curGroupSize++;
				List<Waypoint> subWays = new ArrayList<>();
				subWays.add(0, ww);
				int subCount = 1;
				for (int jj = 0; jj < waysSize; jj++) {
					Waypoint tt = waypoints.get(jj);
					if (tt.getTownGuideValue() != null && tt.getTownGuideValue().equals(ww.getWaypointIdValue()) && !tt.getWaypointIdValue().equals(ww.getWaypointIdValue())) {
						subWays.add(subCount, tt);
						subCount++;
					}
				}
				waypointsByGroup.put(groupNames.get(curGroupSize - 1), subWays);
			}
		}

		addMyLocationMarker(context);
		return true;
	}


	private boolean matchesSelection(Waypoint dp) {
		if (dp.getIdValue() != -1) return true;
		else {
			// This checks getTownGuideText for null but then dereferences getTownGuideValue.
			return (dp.getTownGuideText() != null) && (dp.getTownGuideValue().equals(dp.getWaypointIdValue()) && trailHelper.isRouteSelected());
		}
	}

	private boolean tagsMatch(String tagParts, String[] iconNames) {
		// A null or empty icon list matches nothing. Otherwise it is a match when any icon name
		// equals any comma-separated tag.
		if (tagParts == null || tagParts.equals("")) {
			return false;
		} else {
			String[] parts = tagParts.split(",");
			if (parts != null) {
				int iconLength = iconNames.length;
				int catLength = parts.length;
				for (int ii = 0; ii < iconLength; ii++) {
					String itemIcon = iconNames[ii];
					for (int kk = 0; kk < catLength; kk++) {
						String catIconName = parts[kk];
						if (itemIcon.equals(catIconName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	class SearchAdapter extends co.moonmonkeylabs.realmsearchview.RealmSearchAdapter<
			Waypoint, SearchAdapter.SearchViewHolder> {

		private String query = "";
		private io.realm.Case caseSensitivity;
		private boolean useContains;
		private io.realm.Sort sortOrder;
		private String searchColumn;
		private String sortColumn;
		private String secondarySortColumn;
		RealmRecyclerView recyclerView;

		public SearchAdapter(Context context, io.realm.Realm realm, String searchColumn, boolean useContains, io.realm.Case caseSensitivity, io.realm.Sort sortOrder, String sortColumn, String secondarySortColumn) {
			super(context, realm, searchColumn, useContains, caseSensitivity, sortOrder, sortColumn, secondarySortColumn);
			this.searchColumn = searchColumn;
			this.useContains = useContains;
			this.caseSensitivity = caseSensitivity;
			// The sort is always ascending, whatever sortOrder argument is passed.
			this.sortOrder = io.realm.Sort.ASCENDING;
			this.sortColumn = sortColumn;
			this.secondarySortColumn = secondarySortColumn;
			recyclerView = (RealmRecyclerView) searchView.findViewById(R.id.realm_recycler_view);
			recyclerView.setVisibility(View.GONE);
		}

		WaypointListFragment getFragment() {
			return WaypointListFragment.this;
		}

		@Override
		public void filter(String query) {
			this.query = query;
			// Results are hidden while the query is empty.
			if (query.equals("")) {
				recyclerView.setVisibility(View.GONE);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
			}
			if (realm == null) {
				realm = new RealmInstances().openWaypointsRealm(WaypointListFragment.this.g());
			}
			io.realm.RealmQuery query1 = realm.f(Waypoint.class).d("selection_id", AppDefaults.Constants.mapKey).d("route_name", trailHelper.getCurrentRouteTag());
			// With an empty query, the secondary column is used as the match value, if one is
			// given.
			if (this.query.isEmpty() && secondarySortColumn != null) {
				if (!useContains) {
					query1 = query1.a(searchColumn, secondarySortColumn, caseSensitivity);
				} else {
					query1 = query1.b(searchColumn, secondarySortColumn, caseSensitivity);
				}
			} else if (!this.query.isEmpty()) {
				if (!useContains)
					query1 = query1.a(searchColumn, this.query, caseSensitivity);
				else
					query1 = query1.b(searchColumn, this.query, caseSensitivity);
			}
			io.realm.RealmResults query2 = query1.g();
			if (sortColumn != null) {
				query2 = ((io.realm.OrderedRealmCollection) query2).a(sortColumn, sortOrder);
			}
			updateRealmResults(query2);


		}

		@Override
		public SearchViewHolder onCreateRealmViewHolder(ViewGroup parent, int viewType) {
			return new SearchViewHolder(new SearchRowView(parent.getContext()));
		}

		@Override
		public SearchViewHolder onCreateFooterViewHolder(ViewGroup parent) {
			View view = inflater.inflate(R.layout.footer_view, parent, false);
			return new SearchViewHolder((FrameLayout) view, (TextView) view.findViewById(R.id.footer_text_view));
		}

		@Override
		public void onBindFooterViewHolder(SearchViewHolder viewHolder, int position) {
			super.onBindFooterViewHolder(viewHolder, position);

			viewHolder.footerTextView.setOnClickListener(new EmptyClickListener(this));
		}

		@Override
		public void onBindRealmViewHolder(SearchViewHolder viewHolder, int position) {

			final Waypoint waypoint = realmResults.get(position);
			viewHolder.waypointView.bind(waypoint);
			viewHolder.waypointView.setOnClickListener(new PlaceClickListener(this, waypoint));

		}


		class SearchViewHolder extends co.moonmonkeylabs.realmsearchview.RealmSearchViewHolder {

			private SearchRowView waypointView;

			public SearchViewHolder(FrameLayout itemView, TextView textView) {
				super(itemView, textView);
			}

			public SearchViewHolder(SearchRowView itemView) {

				super(itemView);
				waypointView = itemView;
			}
		}
	}

	public interface OnWaypointSelectedListener {
		public void onWaypointSelected(String selection);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
