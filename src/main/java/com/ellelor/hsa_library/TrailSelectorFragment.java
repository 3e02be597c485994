package com.ellelor.hsa_library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellelor.hsa_library.model.FilterKey;
import com.ellelor.hsa_library.model.InAppPurchase;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;
import com.parse.ParseGeoPoint;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/*
 * Shows the available trails as pins on a Google map, together with an optional
 * filter panel and the filter prompt.
 */

public class TrailSelectorFragment extends android.support.v4.app.Fragment implements OnMapReadyCallback {

	OnTrailFilterListener infoWindowListener;
	OnTrailSelectedListener trailSelectedListener;
	OnBundleRequestListener bundleRequestListener;
    OnBundleSelectedListener bundleSelectedListener;
    OnFilterResetListener filterResetListener;

	SupportMapFragment mapFragment = null;
	GoogleMap googleMap = null;
	float defaultZoom = 4.0f;
	private boolean loadingTrails;
	ArrayList<Marker> trailMarkers = new ArrayList<>();
	Marker selectedMarker = null;

	TrailPurchaseHelper trailData;
	UnitPreferences helper;

	private View rootView;
	FloatingActionButton refreshButton;

	private static final String MAP_FRAGMENT_TAG = "map";
	private static final String ROUTE_SELECTOR_TAG = "route_selector_screen";
	private static final String LIST_TAB_TAG = "list";
	private static final String MAP_TAB_TAG = "mapt";

    public interface OnTrailFilterListener {
		void onTrailFiltered(String selectionId, String planSelectionId);
    }

    public interface OnTrailSelectedListener {
		void onTrailSelected(String trailId, String purchaseValue);
    }

    public interface OnBundleRequestListener {
		void onRequestBundle(Context context);
		void checkForUpdates(Context context);
    }

    public interface OnBundleSelectedListener {
        void onBundleSelected(String selectionId);
    }

    public interface OnFilterResetListener {
        void onFilterReset2();
    }

	private class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View infoWindowView;

		InfoWindowAdapter() {
			super();
			infoWindowView = g().getLayoutInflater().inflate(AppResources.LayoutRes.infowindow_layout, null);
		}

		@Override
		public View getInfoContents(Marker m) {
			fillInfoWindow(m, infoWindowView);
			return infoWindowView;
		}

		@Override
		public View getInfoWindow(Marker m) {
			return null;
		}

		private void fillInfoWindow(Marker marker, View view) {
			TextView tv2 = (TextView) view.findViewById(AppResources.IdRes.snippet1a);
			tv2.setVisibility(View.GONE);
			String title = marker.getTitle();
			TextView titleTv = (TextView) view.findViewById(AppResources.IdRes.title);
			if (title != null) {
				titleTv.setText(title);
			}
			String snippet = marker.getSnippet();
			if (snippet != null) {
				// the snippet has the form "<trail id>;<description>"
				String[] splitValues = snippet.split(";");
				String snippet1 = splitValues[1];
				TextView snippet1Tv = (TextView) view.findViewById(AppResources.IdRes.snippet1);
				if (snippet1 != null) {
					snippet1Tv.setText(snippet1);
				}
				TextView snippet2Tv = (TextView) view.findViewById(AppResources.IdRes.snippet2);
				snippet2Tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each marker is removed from the map before the list is cleared, so a reload never leaves
	 * stale pins behind.
	 */
	private void clearTrailMarkers() {
		if (trailMarkers != null && trailMarkers.size() > 0) {
			for (int i = 0; i < trailMarkers.size(); i++) {
				trailMarkers.get(i).remove();
			}
			trailMarkers.clear();
		}
	}

	private GoogleMap.OnCameraIdleListener createInfoWindowClickListener() {

		return new CameraIdleListener(this);
	}

	final Realm getRealm() {
		return new RealmInstances().openFilterRealm(g());
	}

	private GoogleMap.OnInfoWindowClickListener createCameraListener() {

		return new MarkerInfoClickListener(this);
	}

	/**
	 * Returns null when no "current_trails" filter key exists. loadTrailMarkers treats null as "no
	 * filter": it shows every available trail and hides the filter panel.
	 */
	private List<String> getSelectedTrailNames() {
		Realm realm = getRealm();
		RealmResults results = realm.where(FilterKey.class).d("filterName", "current_trails").g();
		FilterKey key = null;
		List<String> trailNames = null;
		if (results.size() > 0) {
			key = (FilterKey)results.get(0);
		}
		if (key != null) {
			trailNames = key.getNames();
		}
		realm.close();
		return trailNames;
	}

    private void fitCameraToBounds() {
        TypedValue value = new TypedValue();
        B().getValue(AppResources.DimenRes.opening_lat_southwest, value, true);
        float swLatValue = value.getFloat();

        value = new TypedValue();
        B().getValue(AppResources.DimenRes.opening_lng_southwest, value, true);
        float swLngValue = value.getFloat();

        value = new TypedValue();
        B().getValue(AppResources.DimenRes.opening_lat_northeast, value, true);
        float neLatValue = value.getFloat();

        value = new TypedValue();
        B().getValue(AppResources.DimenRes.opening_lng_northeast, value, true);
        float neLngValue = value.getFloat();

		// the saved bounds fall back to the default opening bounds
		String sharedPreferencesName = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs = g().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);

		// Bounds are stored as floats, so the doubles written by saveBounds lose precision on the
		// round trip. For each key missing from preferences, the opening-bounds dimen value is
		// used instead.
		double swLat = prefs.getFloat("selector_latlng_bounds_swLatitude", swLatValue);
		double swLng = prefs.getFloat("selector_latlng_bounds_swLongitude", swLngValue);
		double neLat = prefs.getFloat("selector_latlng_bounds_neLatitude", neLatValue);
		double neLng = prefs.getFloat("selector_latlng_bounds_neLongitude", neLngValue);

        LatLng swLatLng = new LatLng(swLat, swLng);
        LatLng neLatLng = new LatLng(neLat, neLng);

        LatLngBounds.Builder builder2 = LatLngBounds.builder();
		builder2.include(swLatLng);
		builder2.include(neLatLng);

		LatLngBounds bounds2 = builder2.build();

		Globals globs = Globals.getInstance();
		boolean appJustOpened = globs.isAppJustOpened();

		LatLng loc = trailData.getLastLocation(ROUTE_SELECTOR_TAG);
		// A location with either coordinate exactly 0 counts as unset, so a stored position on the
		// equator or prime meridian is also ignored and the saved bounds are used instead.
		boolean location0 = (loc.longitude == 0.0d || loc.latitude == 0.0d);
		// The stored zoom is truncated to an int, so 12.7 becomes 12.
		int camZoom = (int) trailData.getZoomLevel(ROUTE_SELECTOR_TAG);

		// return to the last camera position if it lies inside the bounds
		if (bounds2.contains(loc) && !location0 && !appJustOpened) {
			CameraUpdate cu3 = CameraUpdateFactory.zoomTo(camZoom);
			CameraUpdate cu4 = CameraUpdateFactory.newLatLng(loc);
			googleMap.moveCamera(cu4);
			googleMap.animateCamera(cu3);
		}

		else {
			final CameraUpdate cu2 = CameraUpdateFactory.newLatLngBounds(bounds2,
					B().getDisplayMetrics().widthPixels,
					B().getDisplayMetrics().heightPixels,
					B().getDimensionPixelSize(AppResources.DimenRes.padding));

			googleMap.moveCamera(cu2);

			// don't zoom in further than level 9 on a single marker
			float fz = googleMap.getCameraPosition().zoom;
			if (fz > 9.0f) {
				// The zoom cap applies only when exactly one marker is on the map, so that a
				// single point does not zoom in fully.
				if (trailMarkers != null && trailMarkers.size() == 1) {
					final CameraUpdate cu5 = CameraUpdateFactory.zoomTo(9.0f);
					googleMap.animateCamera(cu5);
				}
			}
		}

		globs.setAppJustOpened(false);
    }

	private void setupMap() {
		if (googleMap == null) {
			mapFragment.getMapAsync(this);
		}
	}

	public GoogleMap.OnMarkerClickListener createMapClickListener() {
		return new MarkerClickListener(this);
	}

	@Override
	public void ja() {
		super.ja();
		setupMap();
		if (googleMap != null) {
			// Below API 23, permissions are granted at install. From API 23, both fine and coarse
			// location must be granted at runtime before this call is made.
			if (Build.VERSION.SDK_INT < 23 || (android.support.v4.content.ContextCompat.checkSelfPermission(g(),
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(g(),
							Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED))
				googleMap.setMyLocationEnabled(true);
		}
	}


	public void reloadTrails(boolean forceReload) {

		//noinspection ConstantConditions
		if (g() == null)
			return;
		String sharedPreferencesName = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs = g().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		boolean firstPlayStoreRead = prefs.getBoolean("first_play_store_read", false);

		if (googleMap != null) {
			List<String> selectedTrailNames = getSelectedTrailNames();
			// Markers are rebuilt when forced, when the first-read flag is still unset, or when
			// the number of markers differs from the number of selected trail names. With no
			// filter stored, the names are null and the count check is skipped.
			if (forceReload || !firstPlayStoreRead
					|| (trailMarkers != null && selectedTrailNames != null && trailMarkers.size() != selectedTrailNames.size())) {
				if (!firstPlayStoreRead) {
					// Writing first_open as false here is what lets onMapReady load markers on
					// later map initialisations.
					ed.putBoolean("first_open", false);
					ed.apply();
					loadTrailMarkers(getSelectedTrailNames());

					bundleRequestListener.onRequestBundle(g());
				}
				else {
					loadTrailMarkers(getSelectedTrailNames());
				}
			}

		}

	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		trailData = new TrailPurchaseHelper(g());
        helper = new UnitPreferences(g());

        // The map fragment is looked up by tag first, so after a recreation the existing child is
        // reused instead of a second one being added.
        mapFragment = (SupportMapFragment) m().findFragmentByTag(MAP_FRAGMENT_TAG);

        if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			m().beginTransaction()
					.add(AppResources.IdRes.maplayout2, mapFragment, MAP_FRAGMENT_TAG)
					.commit();
        }
        // Only on a fresh start is true passed on; a restored state requests the map callback
        // right away.
        if (savedInstanceState == null) {
			k(true);
		}
		else {
			mapFragment.getMapAsync(this);
		}
		setupMap();
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);

		MapsInitializer.initialize(g());
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

        rootView = inflater.inflate(AppResources.LayoutRes.trail_selector_layout, container, false);

        refreshButton = (FloatingActionButton) rootView.findViewById(AppResources.IdRes.refresh_button);
        refreshButton.setOnClickListener(new UpdateCheckClickListener(this));
		return rootView;
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		// All five listeners are cast inside one try, so the host activity must implement every
		// interface. The error message names only one of them, whichever cast actually failed.
		try {
			// the host activity has to implement all listener interfaces
			infoWindowListener = (OnTrailFilterListener) activity;
			trailSelectedListener = (OnTrailSelectedListener) activity;
			bundleRequestListener = (OnBundleRequestListener) activity;
            bundleSelectedListener = (OnBundleSelectedListener) activity;
            filterResetListener = (OnFilterResetListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTrailSelectedListener");
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map is stored before anything else, so setupMap and reloadTrails stop skipping their
		// map work once this callback has run.
		this.googleMap = googleMap;

		this.googleMap.getUiSettings().b(true);
		this.googleMap.getUiSettings().i(true);
		if (Build.VERSION.SDK_INT < 23 || (android.support.v4.content.ContextCompat.checkSelfPermission(g(),
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				android.support.v4.content.ContextCompat.checkSelfPermission(g(),
						Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED))
				{this.googleMap.setMyLocationEnabled(true);}
		this.googleMap.getUiSettings().e(true);
		this.googleMap.getUiSettings().d(false);
		this.googleMap.setOnCameraIdleListener(createInfoWindowClickListener());
		this.googleMap.setOnInfoWindowClickListener(createCameraListener());
		this.googleMap.setInfoWindowAdapter(new InfoWindowAdapter());
		this.googleMap.setOnMarkerClickListener(createMapClickListener());
		// The camera is fitted to the saved or default bounds before any markers exist.
		// loadTrailMarkers fits it again after saving new bounds.
		fitCameraToBounds();
		String sharedPreferencesName = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs =
				g().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		boolean firstOpen = prefs.getBoolean("first_open", true);
		// On a first open no markers are loaded at map-ready time; reloadTrails loads them instead
		// once it has cleared first_open.
		if (!firstOpen)
			loadTrailMarkers(getSelectedTrailNames());
	}

	private void updateFilterPanel(int numberOfTrails, boolean show) {

		// With the panel disabled, visibility and the map height are never changed, so the refresh
		// button and the full-height map stay as laid out.
		if(!trailData.isInAppAvailable())
            return;
		LinearLayout filterToolsContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.filter_tools_container);
        LinearLayout openFilterContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.open_filter_container);
        TextView tv;

		String sharedPreferencesName = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs =
				g().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        // Both preference flags default to true, so the prompt appears until something writes
        // either one as false.
        boolean cameFromMain = prefs.getBoolean("pref_came_from_main", true);

        // show the "open filter tools" prompt only if the user came
		// from the main screen and hasn't turned the prompt off
		boolean showFilterPrompt = prefs.getBoolean("show_filter_prompt", true);

		if(show) {
			refreshButton.setVisibility(View.GONE);
            openFilterContainer.setVisibility(View.GONE);
			filterToolsContainer.setVisibility(View.VISIBLE);
			// 205 dp is converted to pixels. At a density of 2 that is 410 px, so on a 1920 px
			// tall display the map is set to 1510 px to leave room for the filter tools.
			int px35 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					205,
					B().getDisplayMetrics()
			);

            // The map fragment field may be null here, so it is looked up again by tag before its
            // view is resized.
            if (mapFragment == null)
                mapFragment = (SupportMapFragment) m().findFragmentByTag(MAP_FRAGMENT_TAG);
            ViewGroup.LayoutParams params = mapFragment.L().getLayoutParams();
            // The height comes from the system display metrics, not from the view's parent, so it
            // ignores status and navigation bars.
            params.height = (int) Resources.getSystem().getDisplayMetrics().heightPixels - px35;
            mapFragment.L().setLayoutParams(params);
			tv = (TextView) filterToolsContainer.findViewById(AppResources.IdRes.selected_routes_label);

			String msg2 = B().getString(AppResources.StringRes.routes_displayed);
			msg2 += " " + numberOfTrails;
			if (numberOfTrails == 0)
				msg2 += B().getString(AppResources.StringRes.please_broaden_your_search);

			tv.setText(msg2);
            Button reset = (Button) rootView.findViewById(AppResources.IdRes.filter_reset_button);
            reset.setOnClickListener(new ResetFiltersClickListener(this, filterToolsContainer));
        }
        else {
            // The prompt's listeners are reattached on every call, replacing the earlier ones,
            // while the prompt is shown.
            if (cameFromMain && showFilterPrompt) {
                openFilterContainer.setVisibility(View.VISIBLE);

                Button promptDismissButton = (Button) rootView.findViewById(AppResources.IdRes.prompt_dismiss_button);
                Button promptOKButton = (Button) rootView.findViewById(AppResources.IdRes.prompt_ok_button);
                CheckedTextView checkedTextView = (CheckedTextView) rootView.findViewById(AppResources.IdRes.checkbox);
                checkedTextView.setOnClickListener(new FilterPromptToggleListener(this, prefs));

				promptDismissButton.setOnClickListener(new HideLayoutClickListener(this, openFilterContainer, prefs));

                promptOKButton.setOnClickListener(new HideLayoutIfTripsListener(this, openFilterContainer));
            }

			filterToolsContainer.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			// restore map height to full height of the device
            View mapview = mapFragment.L();
            ViewGroup.LayoutParams params = mapview.getLayoutParams();
            params.height = (int) Resources.getSystem().getDisplayMetrics().heightPixels;
            mapview.setLayoutParams(params);
		}
	}

    public int loadTrailMarkers(final List<String> filteredTrails) {
		//noinspection ConstantConditions
		if (g() == null)
			return -1;

		if (googleMap == null)
			return -1;

		List<String> availableTrails = trailData.getSelectionIds();

		Realm realm2 =
				new RealmInstances().openTrailObjectRealmFresh(g());

		RealmResults trails = realm2.where(Trail2.class).g();
		Trail2 trail = null;


        // An empty list is not the same as null: an empty list keeps the filter panel open,
        // reports 0 routes and adds the "broaden your search" text.
        if (filteredTrails != null) {
            updateFilterPanel(filteredTrails.size(), true);
        }
        else {
            updateFilterPanel(0, false);
        }

        // loadingTrails is true only while markers are being rebuilt, and it is reset on both
        // branches below.
        this.loadingTrails = true;
        clearTrailMarkers();

		BitmapDescriptor purpleMarker = null;
		BitmapDescriptor greenMarker = null;
		BitmapDescriptor greenCheckedMarker = null;
		BitmapDescriptor largePurpleMarker = null;
		BitmapDescriptor largeGreenCheckedMarker = null;
		BitmapDescriptor largeGreenMarker = null;

		// pin drawables are looked up by name; a failure leaves that pin and the following ones null
        try {
			int pinId = AppResources.DrawableRes.class.getField("ic_pin").getInt(null);
			int pinGreenId = AppResources.DrawableRes.class.getField("ic_pin_green").getInt(null);
			int pinGreenCheckedId = AppResources.DrawableRes.class.getField("ic_pin_green_checked").getInt(null);
			int pinLargePurpleId = AppResources.DrawableRes.class.getField("ic_pin_large_purple").getInt(null);
			int pinGreenLargeCheckedId = AppResources.DrawableRes.class.getField("ic_pin_green_large_checked").getInt(null);
			int pinLargeGreenId = AppResources.DrawableRes.class.getField("ic_pin_large_green").getInt(null);
			int pinPurpleId = AppResources.DrawableRes.class.getField("ic_pin_purple").getInt(null);
			purpleMarker = BitmapDescriptorFactory.fromResource(pinId);
			greenMarker = BitmapDescriptorFactory.fromResource(pinGreenId);
            greenCheckedMarker = BitmapDescriptorFactory.fromResource(pinGreenCheckedId);
			largePurpleMarker = BitmapDescriptorFactory.fromResource(pinLargePurpleId);
			largeGreenCheckedMarker = BitmapDescriptorFactory.fromResource(pinGreenLargeCheckedId);
			largeGreenMarker = BitmapDescriptorFactory.fromResource(pinLargeGreenId);
			BitmapDescriptorFactory.fromResource(pinPurpleId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

		// markers are only placed if the first trail has a geo point
		ParseGeoPoint lastGeopoint = null;
		if (trails.size() > 0) {
            trail = (Trail2) trails.get(0);
            lastGeopoint = trail.getPinGeoPoint();
		}

		if (trails.size() > 0 && lastGeopoint != null) {

			if (g() != null ) {

				// keep track of furthest left, right, up and bottom coordinates for camera bounds
				double farWest = 180.0;
				double farEast = -180.0;
				double farSouth = 90.0;
				double farNorth = -90.0;
				for (int i = 0; i < trails.size(); i++) {
					trail = (Trail2) trails.get(i);
					String id = trail.getAndroidTrailId();
					ParseGeoPoint geoPoint = trail.getPinGeoPoint();
					// without a geo point, parse it from the "lat,lng" location string
					if (geoPoint == null) {
						String s = trail.getPinLocation();
						if (s != null) {
							String vars[] = s.split(",");
							if (vars.length == 2) {
								try {
									double latitude = Double.valueOf(vars[0]);
									double longitude = Double.valueOf(vars[1]);

									geoPoint = new ParseGeoPoint(latitude, longitude);

								} catch (NumberFormatException ex) {
									// do nothing
								}
							}
						}
					}
					// A trail needs an id listed by getSelectionIds as well as a position; trails
					// in the realm but not available get no marker.
					if (availableTrails.contains(id) && geoPoint != null) {
						BitmapDescriptor marker;
						String title;
						boolean hidden;
						double minPrice = trailData.getDefaultPrice(id);
						boolean purchased = minPrice == 0;
						String minPriceF = trailData.getFormattedPrice(id);
						boolean downloaded = trailData.isPurchased(id);
						boolean redeemed = trailData.redeemCoupon(id);
						boolean is_in_bundle = trailData.isInBundle(id);
						// A trail gets a green pin when it is downloaded, redeemed, or free
						// (minimum price 0) and not in a bundle. Among these, a paid trail that is
						// not redeemed gets the "purchased" label and all others get the "free"
						// label. Only green trails can be hidden; purple ones always set hidden to
						// false.
						if (downloaded || redeemed || (purchased && !is_in_bundle)) {
							String downloadedRedeemedLabel;
							if (!purchased && !redeemed)
								downloadedRedeemedLabel = B().getString(AppResources.StringRes.purchased_tap_here_to_load);
							else
								downloadedRedeemedLabel = B().getString(AppResources.StringRes.free_tap_here_to_load);
							title = id + ";" + downloadedRedeemedLabel;
							List<String> containingBundles = trailData.getContainingBundles(id);

							// trails in more than one bundle whose id contains "special" get the large pin
							boolean largePin = containingBundles != null && containingBundles.size() > 1 && id.toLowerCase().contains("special");
							marker = largePin ? largeGreenMarker : greenMarker;
							if (id.equals(AppDefaults.SelectionIds.CHECKED_PIN_TRAIL)) {
								marker = largePin ? largeGreenCheckedMarker : greenCheckedMarker;
							}
							hidden = trail.isHidden();
						} else {
							// Bundle trails always use the small purple pin, and their label lists
							// every bundle purchase name without filtering out empty names.
							if (is_in_bundle) {
								List bundles = trailData.getBundlePurchases(id);
								String bundlesStr = B().getString(AppResources.StringRes.available_in_bundle) + ":";
								if (bundles != null && bundles.size() > 0) {
									for (int j = 0; j < bundles.size(); j++) {
										bundlesStr += "\n--" + trailData.getBundleName(((InAppPurchase) bundles.get(j)).getSelectionId());
									}
								}
								title = id + ";" + bundlesStr;
								marker = purpleMarker;
							} else {
								List<String> containingBundles = trailData.getContainingBundles(id);
								// Outside bundles, a trail contained in more than one bundle gets
								// the large purple pin, with no "special" check as there is on the
								// green side.
								marker = (containingBundles != null && containingBundles.size() > 1) ? largePurpleMarker : purpleMarker;
								String priceLabel = String.format(B().getString(AppResources.StringRes.dollarsign_price_tap_here_for_details), minPriceF);
								List<String> bundles2 = trailData.getContainingBundles(id);
								if (bundles2 != null) {
									String bundlesStr = "\n" + B().getString(AppResources.StringRes.available_in_bundle) + ":";
									boolean isEmpty = true;
									// only list bundles that have a name
									for (int j = 0; j < bundles2.size(); j++) {
										String bundledName = trailData.getBundleName(bundles2.get(j));

										if (bundledName != null && !bundledName.equals("")) {
											bundlesStr += "\n--" + trailData.getBundleName(bundles2.get(j));
											isEmpty = false;
										}
									}
									if (!isEmpty)
										priceLabel += bundlesStr;
								}
								title = id + ";" + priceLabel;
							}
							hidden = false;
						}
						if (!hidden) {
							LatLng markerPosition = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
							String displayName = trail.getDisplayName();
							// When a filter is present, only trails whose ids are in it get a
							// marker and count toward the bounds. The panel count still uses the
							// filter size, not the number of markers placed.
							if (filteredTrails == null || (filteredTrails != null && filteredTrails.contains(id))) {
								Marker m = googleMap.addMarker(
										new MarkerOptions()
												.position(markerPosition)
												.title(displayName)
												.snippet(title)
												.icon(marker)
								);
								trailMarkers.add(m);
								// check latitude and longitude furthest north, south, east and west for bounds
								farSouth = Math.min(farSouth, markerPosition.latitude);
								farNorth = Math.max(farNorth, markerPosition.latitude);
								farWest = Math.min(farWest, markerPosition.longitude);
								farEast = Math.max(farEast, markerPosition.longitude);
							}
						}
					}
				}

				// fall back to the default opening bounds if no marker set the bounds
				boolean trailSetNotFound = false;

				// The sentinels start outside the valid range (west 180, east -180, south 90,
				// north -90), and each placed marker updates all four together. So if any one
				// sentinel is unchanged, no marker was placed, for example when the filter matched
				// nothing or every trail was hidden.
				if (farSouth == 90.0 || farWest == 180.0 || farNorth == -90.0 || farEast == -180.0) {

					TypedValue value = new TypedValue();
					B().getValue(AppResources.DimenRes.opening_lat_southwest, value, true);
					farSouth = (double)value.getFloat();

					value = new TypedValue();
					B().getValue(AppResources.DimenRes.opening_lng_southwest, value, true);
					farWest = (double)value.getFloat();

					value = new TypedValue();
					B().getValue(AppResources.DimenRes.opening_lat_northeast, value, true);
					farNorth = (double)value.getFloat();

					value = new TypedValue();
					B().getValue(AppResources.DimenRes.opening_lng_northeast, value, true);
					farEast = (double)value.getFloat();

					trailSetNotFound = true;
				}

				// widen the latitude range by 20% of its span on each side
				if (!trailSetNotFound) {
					double latChangeFactor = 0.1 * 2;
					double latSpan = Math.abs(farSouth - farNorth);
					double latAdditionalPadding = latSpan * latChangeFactor;
					farSouth -= latAdditionalPadding;
					farNorth += latAdditionalPadding;
				}

                // save the bounds and move the camera to them
                LatLngBounds.Builder builder4 = new LatLngBounds.Builder();
                LatLng fs_latLng = new LatLng(farSouth, farWest);
                LatLng fn_latLng = new LatLng(farNorth, farEast);
                builder4.include(fs_latLng);
                builder4.include(fn_latLng);
                // The bounds must be saved before fitCameraToBounds runs, because that method
                // reads the camera target back from these same preference keys rather than taking
                // it as an argument.
                saveBounds(builder4.build());
				fitCameraToBounds();

			}

			this.loadingTrails = false;
		} else {
			this.loadingTrails = false;
		}
		realm2.close();
		// Returns -1 when there is no context or map yet, and 1 otherwise, even if no marker was
		// placed.
		return 1;
	}

	/**
	 * The southwest corner goes to the sw* keys and the northeast corner to the ne* keys. These
	 * are the same keys that fitCameraToBounds reads back.
	 */
	private void saveBounds(LatLngBounds bounds) {
		String sharedPreferencesName = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs = g().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		double latitudeSW = bounds.southwest.latitude;
		double longitudeSW = bounds.southwest.longitude;

		ed.putFloat("selector_latlng_bounds_swLatitude", (float) latitudeSW);
		ed.putFloat("selector_latlng_bounds_swLongitude", (float) longitudeSW);

		double latitudeNE = bounds.northeast.latitude;
		double longitudeNE = bounds.northeast.longitude;

		ed.putFloat("selector_latlng_bounds_neLatitude", (float) latitudeNE);
		ed.putFloat("selector_latlng_bounds_neLongitude", (float) longitudeNE);

		ed.apply();
	}
}
