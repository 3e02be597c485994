/*
 * Drives a map screen that draws a trail system's trail lines, saved custom routes and waypoint
 * markers on an extended map, lets the user build a custom route by placing pins on trails, and
 * offers sharing and a menu of actions. Control starts in b(Bundle), which opens the trail and
 * waypoint realms and requests the map. The a(GoogleMap) override stores the map, wires the
 * listeners and starts LoadMapTask, whose successful onPostExecute restores the current route,
 * re-adds overlays, loads waypoints and places the camera before starting RouteDrawTask; that
 * task's completion leads to LoadWaypointsTask. Shared state is mainly mapHolder, the two realms,
 * the trailOverlays map of polylines keyed by trail id, route name or the draft tag, and
 * SharedPreferences entries such as encoded polylines cached per map key and trail id. Most
 * drawing and route methods dereference mapHolder and the realm fields, so they depend on the map
 * having arrived and the realms being open.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ellelor.hsa_library.floatingbutton.FloatingActionButton;
import com.ellelor.hsa_library.model.FilterSelection;
import com.ellelor.hsa_library.model.SchemaVersion;
import com.ellelor.hsa_library.model.SpatialTreeNode;
import com.ellelor.hsa_library.model.Trail2;
import com.ellelor.hsa_library.model.TrailLine;
import com.ellelor.hsa_library.model.TrailDataLoader;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.DataStore;
import com.ellelor.hsa_library.utils.FileStorage;
import com.ellelor.hsa_library.utils.MenuWidget;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.RouteManager;
import com.ellelor.hsa_library.utils.ScaleBarView;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself implements the map-ready and both map-click interfaces, so the same instance
 * is passed to getExtendedMapAsync and to the two click-listener setters in a(GoogleMap).
 */
public class RouteMapFragment extends android.support.v4.app.Fragment implements com.androidmapsextensions.OnMapReadyCallback, com.androidmapsextensions.GoogleMap.OnMapClickListener, com.androidmapsextensions.GoogleMap.OnMapLongClickListener
{
	/**
	 * Tag of the route being built; it serves as the trailId of the draft TrailLine record, as its
	 * trailOverlays key and inside its cached polyline preference key until SaveRouteTask moves
	 * everything to the chosen name. restoreSelectedRoute compares the current route tag against
	 * it.
	 */
	private static final String NEW_ROUTE = "New Route";
	private static final String MAP_TAG = "map";
	/**
	 * Prefix of the labels given to draft route pins, joined with ';' and the pin's zero-based
	 * number; MarkerClickListener parses the number after ';' from a title that starts with this
	 * prefix.
	 */
	private static final String NEW_WAYPOINT_PREFIX = "new_waypoint";
	private static final int DEFAULT_ZOOM = 16;
	private static final int PERMISSION_REQUEST_LOCATION = 2;
	/**
	 * One GeoHelper is shared by every instance and supplies time strings, the stored location,
	 * haversine distances, rounding and map-position saving.
	 */
	private static final GeoHelper geoHelper = new GeoHelper();

	OnWaypointSelectedListener waypointListener;
	private OnMenuRefreshListener menuRefreshListener;
	private OnRouteLoadedListener routeLoadedListener;
	private OnRouteUpdatedListener routeUpdatedListener;
	private OnRouteChangedListener routeChangedListener;

	View rootView;
	/**
	 * Map position of the draft pin whose statistics popup is open; MarkerClickListener sets it
	 * and PinPositionUpdater reprojects it to keep the popup over the pin while the camera moves.
	 */
	LatLng pinPosition;
	private Handler postHandler;
	private Runnable pinUpdater;
	/**
	 * pinOffsetX and pinOffsetY hold half the popup's width and its full height;
	 * LayoutSizeListener refreshes them on each layout pass so the popup is centred horizontally
	 * above the pin.
	 */
	private int pinOffsetX;
	int pinOffsetY;
	/**
	 * Intrinsic height of the pin drawable, read once in c(Bundle) and subtracted when the popup
	 * is placed so it clears the pin image.
	 */
	private int pinHeight;
	/**
	 * The popup's AbsoluteLayout parameters, kept from onCreateView-style inflation in
	 * a(LayoutInflater, ...) so PinPositionUpdater can change x and y in place and reassign them.
	 */
	private AbsoluteLayout.LayoutParams popupLayout;
	private ViewTreeObserver.OnGlobalLayoutListener popupLayoutListener;
	View popupView;
	TextView tvTitle;
	private ImageButton removePinButton;
	TextView tvLength;
	TextView tvAscent;
	TextView tvDescent;
	TextView tvGrade;
	LinearLayout routeContainer;
	MenuWidget menuSheet;
	OrientationEventListener orientationListener;
	/**
	 * Both realms are opened in b(Bundle), closed and set to null in la(), and reopened on demand
	 * by ka() and restoreSelectedRoute; methods that query them assume they are open.
	 */
	io.realm.Realm trailLineRealm;
	io.realm.Realm waypointRealm;
	/**
	 * Markers added for the draft route; startNewRoute replaces the list, so it is null until the
	 * first route is started.
	 */
	List<com.androidmapsextensions.Marker> newRoutePins;
	float savedZoom;
	LinearLayout routeToolsContainer;
	UnitPreferences unitPrefs;
	DataStore dataStore;
	TrailPurchaseHelper trailHelper;
	FileStorage fileStorage;
	/**
	 * Spinner shown while LoadMapTask runs; kept in a field so a new load can dismiss an older one
	 * and ga() can dismiss it when the view goes away.
	 */
	private ProgressDialog loadingDialog;
	ScaleBarView scaleBar;
	/**
	 * Holds the pins and coordinates of custom routes; c(Bundle) creates one and startNewRoute
	 * replaces it with a fresh instance for each new draft.
	 */
	RouteManager routeManager;
	/**
	 * Offline tile overlay, present only after addOfflineTileOverlay; removeTileOverlay clears its
	 * cache before removing it and nulls the field.
	 */
	private com.androidmapsextensions.TileOverlay tileOverlay;

	com.androidmapsextensions.SupportMapFragment mapFragment = null;
	com.androidmapsextensions.GoogleMap mapHolder = null;
	/**
	 * True once loadWaypoints has added markers; loadWaypointsIfNeeded uses it to avoid reloading
	 * them after each route draw.
	 */
	private boolean markersShown = false;
	/**
	 * Set when trail polylines must be rebuilt: true from b(Bundle), and set again by LoadMapTask
	 * when tracks are new or trails were switched. drawTrails clears it; finishNewRoute redraws
	 * trails only while it is set, and LoadMapTask clears the whole map only while it is set.
	 */
	boolean needsReload = true;
	/**
	 * True while the route builder is active. c(LatLng) offers to start a route when it is false
	 * and adds pins when it is true; SaveRouteTask, an abandoned draft and a finished map load set
	 * it back to false.
	 */
	boolean creatingRoute = false;
	/**
	 * Guards ensureMapReady so a second asynchronous map request is not issued while one is
	 * outstanding; a(GoogleMap) clears it once the map has been configured.
	 */
	private boolean mapLoading = false;
	/**
	 * Becomes true the first time showMapDownloadPrompt runs with a view; after that ja() re-runs
	 * the prompt and re-adds the menu button on each call.
	 */
	private boolean menuReady = false;
	/**
	 * Integer zoom restored from "i_zoom_level" when the map arrives, overwritten from trailHelper
	 * in updateCamera and zoomToRoute, and written back in ia().
	 */
	int zoomLevel = 15;
	/**
	 * Invisible marker placed on a tapped trail point to carry its info window; b(LatLng) and the
	 * preference menu items remove it through clearWaypointMarker.
	 */
	com.androidmapsextensions.Marker pinMarker = null;
	/**
	 * Waypoint markers keyed by waypoint id, so centerOnSelectedWaypoint can find the selected one
	 * and loadWaypoints can remove the previous set.
	 */
	private Map<String, com.androidmapsextensions.Marker> waypointMarkers = new HashMap<String, com.androidmapsextensions.Marker>();
	/**
	 * Polylines on the map keyed by trail id, by saved route name, or by NEW_ROUTE for the draft;
	 * rename and save paths re-key entries here instead of redrawing.
	 */
	Map<String, com.androidmapsextensions.Polyline> trailOverlays = new HashMap<String, com.androidmapsextensions.Polyline>();
	/**
	 * Both task references are kept so a newer request can cancel an unfinished one; LoadMapTask
	 * nulls its own reference only after a successful load.
	 */
	LoadMapTask loadMapTask = null;
	RouteDrawTask routeDrawTask = null;
	boolean routeDrawn = false;
	int retries = 0;
	com.androidmapsextensions.Marker hoverPin = null;
	/**
	 * Single instance shared between the routes submenu lists built by RoutesMenuItem.
	 */
	SavedRoutesItem savedRoutesItem = new SavedRoutesItem();
	boolean routeNamed = false;
	boolean orientationChanged;

	TaggedPoint[] taggedPoints = {
			new TaggedPoint(6, new LatLng(-50.0, 0.0)),
			new TaggedPoint(28, new LatLng(-52.0, 1.0)),
			new TaggedPoint(496, new LatLng(-51.0, -2.0))
	};

	/**
	 * Replaced by a main-looper handler in a(View, Bundle) and set to null in ga(); it runs the
	 * ticker and PinPositionUpdater.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Posted in ja() when the map is present and removed in ia().
	 */
	private Runnable ticker = new InfoWindowTicker(this);

	/**
	 * Adds a 46dp square image button 62dp below the top and 8dp in from the right of the map
	 * frame; clicks go to MapPrefsClickListener. The drawable is found by reflection on the field
	 * named foldedmap, and if that lookup fails the bitmap stays null and the button shows no
	 * image.
	 */
	private void addFoldedMapButton()
	{
		RelativeLayout relativeLayout = new RelativeLayout(g());
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		relativeLayout.setTag("folded_map_container");

		ImageButton foldedButton = new ImageButton(g());
		foldedButton.setAdjustViewBounds(true);
		Bitmap original = null;
		try
		{
			// The drawable is looked up by name
			int id = AppResources.DrawableRes.class.getField("foldedmap").getInt(null);
			original = BitmapFactory.decodeResource(B(), id);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		foldedButton.setImageBitmap(original);
		foldedButton.setPadding(0, 0, 0, 0);
		// Unit 1 of applyDimension is density-independent pixels, so at a display density of 3 the
		// 46dp size becomes 138px and the 62dp margin 186px.
		float size = TypedValue.applyDimension(1, 46.0F, B().getDisplayMetrics());
		float topMargin = TypedValue.applyDimension(1, 62.0F, B().getDisplayMetrics());
		float endMargin = TypedValue.applyDimension(1, 8.0F, B().getDisplayMetrics());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) size, (int) size);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, (int) topMargin, (int) endMargin, 0);

		foldedButton.setLayoutParams(layoutParams);

		relativeLayout.addView(foldedButton);

		// When the map frame cannot be found nothing is added, though the click listener is still
		// attached to the detached button.
		FrameLayout layout = (FrameLayout) g().findViewById(AppResources.IdRes.maplayout);
		if (layout != null)
		{
			// The button added by an earlier call is removed by its tag, so resumes do not stack it.
			View oldFoldedLayout = layout.findViewWithTag("folded_map_container");
			if (oldFoldedLayout != null)
				layout.removeView(oldFoldedLayout);
			layout.addView(relativeLayout);
		}
		foldedButton.setOnClickListener(new MapPrefsClickListener(this));
	}

	/**
	 * Reopens whichever realm la() closed, then redraws all trail polylines; when
	 * isRouteSelected() is false and the current route tag is a saved name rather than the draft
	 * tag, it also builds or draws that route and moves the camera to it. It returns true on every
	 * path.
	 */
	final boolean restoreSelectedRoute()
	{
		if (trailLineRealm == null)
			trailLineRealm = openTrailRealm();
		if (waypointRealm == null)
			waypointRealm = openWaypointRealm();
		if (!trailHelper.isRouteSelected())
		{
			String route = trailHelper.getCurrentRouteTag();
			if (!route.equals(NEW_ROUTE))
			{
				redrawTrails();
				zoomToRoute(route);
			}
			else
			{
				redrawTrails();
			}
		}
		else
		{
			redrawTrails();
		}
		return true;
	}

	/**
	 * Starts LoadWaypointsTask when the waypoint chain built from the current route tag and a
	 * trail_name of "" or null has any entries; otherwise it clears the route-loading flag and
	 * notifies routeChangedListener directly, which matches what the task's onPostExecute does, so
	 * the listener is notified once either way.
	 */
	final void loadRouteWaypoints()
	{
		if (waypointRealm.f(Waypoint.class).d("route_name", trailHelper.getCurrentRouteTag()).d()
				.d("trail_name", "").n()
				.d("trail_name", (String) null)
				.f().g().size() > 0)
		{
			new LoadWaypointsTask().execute(new Void[0]);
		}
		else
		{
			Globals.getInstance().setRouteLoading(false);
			routeChangedListener.onRouteChanged();
		}
	}

	/**
	 * Removes each tracked polyline from the map, skipping removal when there is no map, and then
	 * empties the collection; a null collection is replaced by a new map so later puts succeed.
	 */
	private void clearTrailOverlays()
	{
		if (trailOverlays != null && trailOverlays.size() > 0)
		{
			for (Map.Entry<String, com.androidmapsextensions.Polyline> entry : trailOverlays.entrySet())
			{
				com.androidmapsextensions.Polyline line = entry.getValue();
				if (line != null && mapHolder != null)
					line.remove();
			}
			trailOverlays.clear();
		}
		if (trailOverlays == null)
			trailOverlays = new HashMap<String, com.androidmapsextensions.Polyline>();
	}

	private void clearWaypointMarker()
	{
		if (pinMarker != null)
		{
			pinMarker.remove();
			pinMarker = null;
		}
	}

	/**
	 * Cancels whichever of the route-draw and map-load tasks is still pending or running;
	 * cancel(true) may interrupt the worker thread, which LoadMapTask's sleep reports through its
	 * InterruptedException path.
	 */
	private void cancelTasks()
	{
		if (routeDrawTask != null && routeDrawTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			routeDrawTask.cancel(true);
		}
		if (loadMapTask != null && loadMapTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			loadMapTask.cancel(true);
		}
	}

	/**
	 * Draws the trail lines of the current trail system in up to three stages: cached encoded
	 * polylines from SharedPreferences for the trails in the stored FilterSelection list; a full
	 * read of tracks.ghon when that list is empty or null; and a second pass over tracks.ghon for
	 * listed trails whose cache was missing or decoded to nothing. Lines read from the file are
	 * cached back with their colour so the next call takes the first stage. When no
	 * FilterSelection entry exists for the id, no trail line is drawn. needsReload is cleared at
	 * the end.
	 */
	final void drawTrails()
	{
		// The old polylines are removed from the map and the map below is emptied, with or
		// without a pending reload, so no untracked lines stay on the map.
		clearTrailOverlays();
		// A non-null mapKey takes precedence and the trail identity is the fallback; the
		// preference keys below use this id, while the tracks.ghon reads use mapKey itself.
		String trailSystemId = AppDefaults.Constants.mapKey;
		if (trailSystemId == null)
			trailSystemId = trailHelper.getTrailIdentity();

		String prefsKey = g().getString(AppResources.StringRes.prefs);
		SharedPreferences sharedPreferences = g().getSharedPreferences(prefsKey, 0);

		// Look up the list of trails selected for this mapId
		io.realm.RealmResults selectionEntries = trailLineRealm
				.f(FilterSelection.class)
				.d("selection_id", trailSystemId)
				.g();

		// Trail ids listed in the selection whose cached polyline is absent or empty; they are
		// rebuilt from the track file after the first stage.
		List<String> reloadTrailNames = new ArrayList<String>();
		int trailZIndex;

		if (selectionEntries.size() > 0)
		{
			List<String> selectedTrails = ((FilterSelection) trailLineRealm
					.b((io.realm.RealmModel) selectionEntries.get(0))).getSelectionList();
			if (selectedTrails != null && selectedTrails.size() > 0)
			{
				// Z-indexes count up from 1000 in drawing order, so three trails get 1000, 1001
				// and 1002 and later lines draw over earlier ones; saved routes use 1500 and the
				// draft 2000, which keeps them above the trails while fewer than 500 are drawn.
				trailZIndex = 1000;
				for (int i = 0; i < selectedTrails.size(); i++)
				{
					String trailId = selectedTrails.get(i);
					// Cache key layout is encoded_polyline_ + system id + _ + trail id; for system
					// "abc" and trail "7" the key is encoded_polyline_abc_7, and
					// drawRouteFromStorage and buildRoute use the same layout for routes.
					String polylineData = sharedPreferences.getString("encoded_polyline_" + trailSystemId +
							"_" + trailId, null);

					// Trails without cached polylines are rebuilt from the track file below
					if (polylineData == null)
					{
						reloadTrailNames.add(trailId);
					}
					else
					{
						List<LatLng> polylineCoords = com.google.maps.android.PolyUtil.decode(polylineData);

						if (polylineCoords != null && polylineCoords.size() > 0)
						{
							int colorValue = pickRouteColor(trailSystemId, trailId);
							float densityValue = computeLineWidth("not_route", trailSystemId, trailId);
							com.androidmapsextensions.PolylineOptions lineOptions = new com.androidmapsextensions.PolylineOptions();
							lineOptions.addAll(polylineCoords).color(colorValue).visible(true).zIndex((float) trailZIndex)
									.width(densityValue);
							com.androidmapsextensions.Polyline polyline = mapHolder.addPolyline(lineOptions);
							trailOverlays.put(trailId, polyline);
							trailZIndex++;
						}
						else
							reloadTrailNames.add(trailId);
					}
				}
			}
			else
			{
				// With an empty or null selection list every trail object in the file is drawn and
				// cached, using the colour stored in the file rather than pickRouteColor.
				HashMap mapObject = fileStorage.readJsonFile(g(), AppDefaults.Constants.mapKey, "tracks.ghon");

				if (mapObject != null && mapObject.containsKey("trail_objects"))
				{
					SharedPreferences.Editor editor = sharedPreferences.edit();

					ArrayList trailObjects = (org.json.simple.JSONArray) mapObject.get("trail_objects");
					trailZIndex = 1000;
					for (int i = 0; i < trailObjects.size(); i++)
					{
						HashMap trailObject = (org.json.simple.JSONObject) trailObjects.get(i);
						String trailId = trailObject.get("id").toString();

						float densityValue = computeLineWidth("not_route", trailSystemId, trailId);
						String coordinateString = (String) trailObject.get("coordinates");
						// The file's colour string is parsed with TrailLine.parseHexColor, and its
						// coordinates string goes through parsePolylineString, whose format is
						// described there.
						int colorValue = TrailLine.parseHexColor((String) trailObject.get("color"));

						List<LatLng> coordList = parsePolylineString(coordinateString);
						com.androidmapsextensions.PolylineOptions lineOptions = new com.androidmapsextensions.PolylineOptions();
						lineOptions.addAll(coordList).color(colorValue).visible(true).zIndex((float) trailZIndex)
								.width(densityValue);
						com.androidmapsextensions.Polyline polyline = mapHolder.addPolyline(lineOptions);
						polyline.setVisible(true);
						trailOverlays.put(trailId, polyline);
						// The encoded polyline and colour are written per trail and applied
						// asynchronously, so drawing does not wait for the disk write.
						String params = com.google.maps.android.PolyUtil.encode(coordList);
						editor.putString("encoded_polyline_" + trailSystemId + "_" + trailId, params);
						editor.putInt("encoded_polyline_color_" + trailSystemId + "_" + trailId, colorValue);
						editor.apply();
						trailZIndex++;
					}
				}
				else
				{
					trailZIndex = 1000;
				}
			}
		}
		else
		{
			trailZIndex = 1000;
		}
		// Second stage: each trail still missing is matched by id string against every trail
		// object in the file, so the work grows with both counts; ids absent from the file are not
		// drawn.
		if (reloadTrailNames.size() > 0)
		{
			HashMap mapObject = fileStorage.readJsonFile(g(), AppDefaults.Constants.mapKey, "tracks.ghon");

			if (mapObject != null && mapObject.containsKey("trail_objects"))
			{
				SharedPreferences.Editor editor = sharedPreferences.edit();

				ArrayList trailObjects = (org.json.simple.JSONArray) mapObject.get("trail_objects");
				for (int i = 0; i < reloadTrailNames.size(); i++)
				{
					String trailName = reloadTrailNames.get(i);
					for (int k = 0; k < trailObjects.size(); k++)
					{
						HashMap trailObject = (org.json.simple.JSONObject) trailObjects.get(k);
						String trailId = trailObject.get("id").toString();
						if (trailId.equals(trailName))
						{
							String polylineString = (String) trailObject.get("coordinates");
							String colorValue = (String) trailObject.get("color");
							float densityValue = computeLineWidth("not_route", trailSystemId, trailId);
							int colorHex = TrailLine.parseHexColor(colorValue);
							List<LatLng> coordinateList = parsePolylineString(polylineString);
							com.androidmapsextensions.PolylineOptions lineOptions = new com.androidmapsextensions.PolylineOptions();
							lineOptions.addAll(coordinateList).color(colorHex).visible(true).zIndex((float) trailZIndex)
									.width(densityValue);
							com.androidmapsextensions.Polyline polyline = mapHolder.addPolyline(lineOptions);
							polyline.setVisible(true);
							trailOverlays.put(trailId, polyline);
							trailZIndex++;

							String params = com.google.maps.android.PolyUtil.encode(coordinateList);
							editor.putString("encoded_polyline_" + trailSystemId + "_" + trailId, params);
							editor.putInt("encoded_polyline_color_" + trailSystemId + "_" + trailId, colorHex);
							editor.apply();
						}
					}
				}
			}
		}

		// Reached on every path, including when nothing could be drawn, so a later finishNewRoute
		// will not redraw trails until another load sets the flag.
		needsReload = false;
	}

	/**
	 * Adds a full-size LinearLayout to the map frame inside rootView and keeps it in
	 * routeContainer; each call adds a further container.
	 */
	final void addRouteContainer()
	{
		routeContainer = new LinearLayout(g());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		routeContainer.setLayoutParams(params);
		((FrameLayout) rootView.findViewById(AppResources.IdRes.maplayout)).addView(routeContainer);
	}

	/**
	 * Draws the current route at z-index 1500 with the route line width. It uses the cached
	 * encoded polyline when one exists; otherwise it reads the TrailLine stored under the route's
	 * name, draws its points and caches them under the same key so the next call takes the first
	 * branch. A cached string that decodes to no points draws nothing and does not fall back to
	 * the realm.
	 */
	private void drawRouteFromStorage()
	{
		float density = computeLineWidth("route", null, null);
		String tag = AppDefaults.Constants.mapKey;
		String routeName = trailHelper.getCurrentRouteTag();
		String keyPref = g().getString(AppResources.StringRes.prefs);
		Activity activity = g();
		SharedPreferences prefs = activity.getSharedPreferences(keyPref, 0);
		int lineColor = pickRouteColor(tag, routeName);

		com.androidmapsextensions.PolylineOptions lineOptions = new com.androidmapsextensions.PolylineOptions();

		String polylineData = prefs.getString("encoded_polyline_" + tag + "_" + routeName, null);

		if (polylineData != null)
		{
			List<LatLng> routeCoords = com.google.maps.android.PolyUtil.decode(polylineData);
			if (routeCoords != null && routeCoords.size() > 0)
			{
				lineOptions.addAll(routeCoords).color(lineColor).visible(true).zIndex(1500.0F).width(density);
				com.androidmapsextensions.Polyline polyline = mapHolder.addPolyline(lineOptions);
				trailOverlays.put(routeName, polyline);
			}
		}
		else
		{
			io.realm.RealmResults trailResults = trailLineRealm.f(TrailLine.class)
					.d("selectionId", tag)
					.d("trailId", routeName)
					.g();

			if (trailResults.size() > 0)
			{
				io.realm.RealmList<TrailPoint> tNodes = ((TrailLine) trailResults.get(0)).getPointList();
				List<LatLng> polylineCoords = new ArrayList<LatLng>();
				for (int i = 0; i < tNodes.size(); i++)
				{
					TrailPoint node = tNodes.get(i);
					polylineCoords.add(new LatLng(node.getLatitude(), node.getLongitude()));
				}
				lineOptions.addAll(polylineCoords).color(lineColor).visible(true).zIndex(1500.0F).width(density);
				com.androidmapsextensions.Polyline polyline = mapHolder.addPolyline(lineOptions);
				trailOverlays.put(routeName, polyline);

				String params = com.google.maps.android.PolyUtil.encode(polylineCoords);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("encoded_polyline_" + tag + "_" + routeName, params);
				editor.apply();
			}
		}
	}

	/**
	 * Rebuilds the draft from the current pins and, on success, redraws the trail lines when a
	 * reload is pending and then draws the draft line; a false result is what makes c(LatLng) drop
	 * the pin it just added.
	 */
	final boolean finishNewRoute()
	{
		if (buildRoute(NEW_ROUTE))
		{
			if (needsReload)
				drawTrails();
			drawNewRoute();
			return true;
		}
		return false;
	}

	private void redrawTrails()
	{
		drawTrails();
	}

	/**
	 * Draws the stored NEW_ROUTE TrailLine at z-index 2000 with the temp line width, above trails
	 * and saved routes; nothing is drawn when no draft record exists. c(LatLng) removes the
	 * previous draft line before adding a pin, and the put below replaces its entry in
	 * trailOverlays.
	 */
	private void drawNewRoute()
	{
		io.realm.RealmResults trailResults = trailLineRealm.f(TrailLine.class)
				.d("selectionId", AppDefaults.Constants.mapKey)
				.d("trailId", NEW_ROUTE)
				.g();

		if (trailResults.size() > 0)
		{
			TrailLine trail = (TrailLine) trailLineRealm.b((io.realm.RealmModel) trailResults.get(0));

			List<LatLng> polylineCoords = new ArrayList<LatLng>();
			List points = trail.getPointList();
			for (int i = 0; i < points.size(); i++)
			{
				TrailPoint point = (TrailPoint) points.get(i);
				polylineCoords.add(new LatLng(point.getLatitude(), point.getLongitude()));
			}
			float densityValue = computeLineWidth("temp", null, null);

			int lineColor = TrailLine.parseHexColor("8000FF00");
			com.androidmapsextensions.PolylineOptions lineOptions = new com.androidmapsextensions.PolylineOptions();
			lineOptions.addAll(polylineCoords).color(lineColor).width(densityValue)
					.zIndex(2000.0F)
					.visible(true);
			com.androidmapsextensions.Polyline polyline = mapHolder.addPolyline(lineOptions);
			trailOverlays.put(NEW_ROUTE, polyline);
		}
	}

	/**
	 * Switches into route-building mode: a fresh pin list and RouteManager, the route tools panel
	 * shown, the map view shortened, the current saved route's line hidden, and the menu button
	 * hidden until the draft is saved or abandoned.
	 */
	final void startNewRoute()
	{
		newRoutePins = new ArrayList<com.androidmapsextensions.Marker>();
		creatingRoute = true;
		routeManager = new RouteManager(g());
		routeManager.startNewRoute();
		routeToolsContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.route_tools_container);
		routeToolsContainer.setVisibility(View.VISIBLE);

		// The map keeps the screen height minus 210dp for the tools panel; on a 1920px-tall screen
		// at density 3 that is 1920 - 630 = 1290px.
		int extraHeight = (int) TypedValue.applyDimension(1, 210.0F, B().getDisplayMetrics());
		ViewGroup.LayoutParams layoutParams = mapFragment.L().getLayoutParams();
		layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels - extraHeight;
		mapFragment.L().setLayoutParams(layoutParams);

		Button cancel = (Button) rootView.findViewById(AppResources.IdRes.route_cancel_button);
		// Only when isRouteSelected() is false is there a saved route line to hide, looked up
		// under the current route tag.
		if (!trailHelper.isRouteSelected())
		{
			com.androidmapsextensions.Polyline prevLine = trailOverlays.get(trailHelper.getCurrentRouteTag());
			if (prevLine != null)
			{
				prevLine.setVisible(false);
			}
		}
		cancel.setOnClickListener(new RouteCancelClickListener(this));
		((Button) rootView.findViewById(AppResources.IdRes.route_finished_button))
				.setOnClickListener(new RouteValidationClickListener(this));
		((FloatingActionButton) rootView.findViewById(AppResources.IdRes.open_menu)).setVisibility(View.GONE);
	}

	private com.androidmapsextensions.GoogleMap.OnMarkerClickListener createMarkerClickListener()
	{
		return new MarkerClickListener(this);
	}

	private com.androidmapsextensions.GoogleMap.OnCameraChangeListener createCameraChangeListener()
	{
		return new CameraChangeListener(this);
	}

	/**
	 * Builds the email body: a time and location label, a phrase placing the stored location
	 * relative to the nearest point of the current route, a maps link at the coordinates rounded
	 * to five decimals, and a sent-from footer. Each location phrase ends with a closing paragraph
	 * tag, and the link format string receives the link twice.
	 */
	final String buildShareText()
	{
		String time = geoHelper.getTimeString();
		Location location = geoHelper.getStoredLocation(g());
		// A stored location of exactly 0,0 counts as unset and yields the label followed by the
		// not-set text and no link.
		if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0)
		{
			return String.format(B().getString(AppResources.StringRes.time_colon_timevalue_linebreak_location_colon),
					g().getString(AppResources.StringRes.time), time,
					g().getString(AppResources.StringRes.location)) + " "
					+ g().getString(AppResources.StringRes.my_location_has_not_been_set);
		}
		// The wording is chosen by the haversine distance from the stored location to that nearest
		// point: below 30 an at-mile phrase; below 161 a distance converted with
		// toDisplayElevation and the elevation unit; otherwise one converted with
		// convertToDisplayDistance and the plural distance word. A distance of 100 takes the
		// middle branch.
		TrailPoint node = trailHelper.findNearestForRoute(location.getLatitude(), location.getLongitude());
		String message;
		if (node != null)
		{
			String labelStr = String.format(B().getString(AppResources.StringRes.time_colon_timevalue_linebreak_location_colon),
					g().getString(AppResources.StringRes.time), time,
					g().getString(AppResources.StringRes.location));
			double distance = geoHelper.haversineDistance(location.getLatitude(), node.getLatitude(),
					location.getLongitude(), node.getLongitude());
			String mileLabel = unitPrefs.getMileLabel();
			String milePrefix = unitPrefs.getMilePrefix();
			boolean isDefaultRoute = trailHelper.isRouteSelected();
			String distLabel = unitPrefs.getCurrentSelectionLabel();
			String locationText;
			if (distance < 30.0)
			{
				locationText = labelStr + String.format(B()
								.getString(AppResources.StringRes.at_mile_x_paren_direction_paren_of_the_trailname),
						mileLabel, unitPrefs.getDistanceInUnits(node.getDistance(), isDefaultRoute), distLabel,
						dataStore.getTrailDisplayName(node.getTrailName())) + "</p>";
			}
			else if (distance < 161.0)
			{
				double shortDistance = unitPrefs.toDisplayElevation(distance);
				String umLabel = unitPrefs.getElevationUnit();
				locationText = labelStr + " " + String.format(B()
								.getString(AppResources.StringRes.x_miles_from_mile_y_of_trailname),
						shortDistance, umLabel, milePrefix,
						unitPrefs.getDistanceInUnits(node.getDistance(), isDefaultRoute),
						dataStore.getTrailDisplayName(node.getTrailName())) + "</p>";
			}
			else
			{
				double longDistance = unitPrefs.convertToDisplayDistance(distance);
				String umLabel = unitPrefs.getDistanceUnitWordPlural();
				locationText = labelStr + " " + String.format(B()
								.getString(AppResources.StringRes.x_miles_from_mile_y_of_trailname),
						longDistance, umLabel, milePrefix,
						unitPrefs.getDistanceInUnits(node.getDistance(), isDefaultRoute),
						dataStore.getTrailDisplayName(node.getTrailName())) + "</p>";
			}
			// Without a nearby route point, the body carries only the time label, the link and the
			// footer.
			String googleLink = "http://maps.google.com/maps?z=14&t=m&q="
					+ String.valueOf(geoHelper.roundTo(location.getLatitude(), 5))
					+ "%2C" + String.valueOf(geoHelper.roundTo(location.getLongitude(), 5));
			message = locationText.concat(String.format(B()
							.getString(AppResources.StringRes.email_google_maps_link_to_my_location),
					googleLink, googleLink));
		}
		else
		{
			String labelStr = String.format(B().getString(AppResources.StringRes.time_colon_timevalue_linebreak),
					g().getString(AppResources.StringRes.time), time);
			String googleLink = "http://maps.google.com/maps?z=14&t=m&q="
					+ String.valueOf(geoHelper.roundTo(location.getLatitude(), 5))
					+ "%2C" + String.valueOf(geoHelper.roundTo(location.getLongitude(), 5));
			message = labelStr.concat(String.format(B()
							.getString(AppResources.StringRes.email_google_maps_link_to_my_location),
					googleLink, googleLink));
		}
		return message.concat(String.format(B().getString(AppResources.StringRes.email_sent_from_the_appname_app),
				B().getString(AppResources.StringRes.app_name_long)));
	}

	/**
	 * Plain-text counterpart of buildShareText for SMS: the same distance branches and rounding,
	 * newline-separated labels instead of formatted ones, no closing tags, and a link format that
	 * takes the link once.
	 */
	private String buildSmsText()
	{
		String time = geoHelper.getTimeString();
		Location location = geoHelper.getStoredLocation(g());
		if (location.getLongitude() == 0.0 && location.getLatitude() == 0.0)
		{
			String message = g().getString(AppResources.StringRes.time) + ": " + time + "\n\n"
					+ g().getString(AppResources.StringRes.my_location) + ": ";
			message = message + " [" + g().getString(AppResources.StringRes.my_location_has_not_been_set) + "]";
			return message + " " + String.format(B().getString(AppResources.StringRes.sent_from_the_appname_app),
					B().getString(AppResources.StringRes.app_name_long));
		}
		// When no route point is found the message has only the time and the maps link, without
		// the my-location label.
		TrailPoint node = trailHelper.findNearestForRoute(location.getLatitude(), location.getLongitude());
		String message;
		if (node != null)
		{
			String labelStr = g().getString(AppResources.StringRes.time) + ": " + time + "\n\n"
					+ g().getString(AppResources.StringRes.my_location) + ": ";
			double distance = geoHelper.haversineDistance(location.getLatitude(), node.getLatitude(),
					location.getLongitude(), node.getLongitude());
			String mileLabel = unitPrefs.getMileLabel();
			String milePrefix = unitPrefs.getMilePrefix();
			boolean isDefaultRoute = trailHelper.isRouteSelected();
			String distLabel = unitPrefs.getCurrentSelectionLabel();
			String locationText;
			if (distance < 30.0)
			{
				locationText = labelStr + String.format(B()
								.getString(AppResources.StringRes.at_mile_x_paren_direction_paren_of_the_trailname),
						mileLabel, unitPrefs.getDistanceInUnits(node.getDistance(), isDefaultRoute), distLabel,
						dataStore.getTrailDisplayName(node.getTrailName()));
			}
			else if (distance < 161.0)
			{
				double shortDistance = unitPrefs.toDisplayElevation(distance);
				String umLabel = unitPrefs.getElevationUnit();
				locationText = labelStr + String.format(B()
								.getString(AppResources.StringRes.x_miles_from_mile_y_of_trailname),
						shortDistance, umLabel, milePrefix,
						unitPrefs.getDistanceInUnits(node.getDistance(), isDefaultRoute),
						dataStore.getTrailDisplayName(node.getTrailName()));
			}
			else
			{
				double longDistance = unitPrefs.convertToDisplayDistance(distance);
				String umLabel = unitPrefs.getDistanceUnitWordPlural();
				locationText = labelStr + String.format(B()
								.getString(AppResources.StringRes.x_miles_from_mile_y_of_trailname),
						longDistance, umLabel, milePrefix,
						unitPrefs.getDistanceInUnits(node.getDistance(), isDefaultRoute),
						dataStore.getTrailDisplayName(node.getTrailName()));
			}
			String googleLink = "http://maps.google.com/maps?z=14&t=m&q="
					+ String.valueOf(geoHelper.roundTo(location.getLatitude(), 5))
					+ "%2C" + String.valueOf(geoHelper.roundTo(location.getLongitude(), 5));
			message = locationText + String.format(B()
					.getString(AppResources.StringRes.google_maps_link_to_my_location), googleLink);
		}
		else
		{
			String labelStr = g().getString(AppResources.StringRes.time) + ": " + time;
			String googleLink = "http://maps.google.com/maps?z=14&t=m&q="
					+ String.valueOf(geoHelper.roundTo(location.getLatitude(), 5))
					+ "%2C" + String.valueOf(geoHelper.roundTo(location.getLongitude(), 5));
			message = labelStr + String.format(B()
					.getString(AppResources.StringRes.google_maps_link_to_my_location), googleLink);
		}
		return message + " " + String.format(B().getString(AppResources.StringRes.sent_from_the_appname_app),
				B().getString(AppResources.StringRes.app_name_long));
	}

	/**
	 * Each helper builds a new RealmInstances and returns an open realm that the caller owns and
	 * must close; the fields holding them are closed in la().
	 */
	private io.realm.Realm openTrailRealm()
	{
		return new RealmInstances().getTrailRealm(g());
	}

	private io.realm.Realm openWaypointRealm()
	{
		return new RealmInstances().getWaypointRealm(g());
	}

	/**
	 * Does nothing without rootView. Otherwise it shows or hides the offline-map download prompt
	 * and wires its cancel and download buttons, then sets menuReady, which makes ja() call this
	 * again on later runs.
	 */
	private void showMapDownloadPrompt()
	{
		View view = rootView;
		if (view != null)
		{
			LinearLayout offlineButtonContainer = (LinearLayout) view.findViewById(AppResources.IdRes.map_download_container);
			Button cancelButton = (Button) rootView.findViewById(AppResources.IdRes.map_cancel_button);
			Button goButton = (Button) rootView.findViewById(AppResources.IdRes.map_download_button);

			String buttonKey = g().getString(AppResources.StringRes.prefs);
			boolean showButton = g().getSharedPreferences(buttonKey, 0)
					.getBoolean("show_mapdownload_" + AppDefaults.Constants.mapKey, true);
			// The download prompt shows only while it has not been turned off for this map and the
			// map status equals 2.
			int mapStatus = new NetworkStatus().getMapStatus(g());
			if (showButton && mapStatus == 2)
			{
				offlineButtonContainer.setVisibility(View.VISIBLE);
				cancelButton.setOnClickListener(new MapDownloadNoticeHideListener(this, offlineButtonContainer));
				goButton.setOnClickListener(new MapDownloadClickListener(this));
			}
			else
			{
				offlineButtonContainer.setVisibility(View.GONE);
			}
			menuReady = true;
		}
	}

	/**
	 * Positions the camera for the current trail system. When isRouteSelected() is true the bounds
	 * come from the opening box in resources, overridden by the selector preferences and in turn
	 * by the Trail2 record, whose box is also saved under this map key; otherwise they span the
	 * current route's coordinates. A saved camera position is reused only after the first opening,
	 * only when it is not 0,0 and only when it lies inside the bounds; in the other cases the
	 * camera fits the bounds with 100px padding.
	 */
	final void updateCamera()
	{
		String key = AppDefaults.Constants.mapKey;
		boolean isDefaultRoute = trailHelper.isRouteSelected();

		LatLngBounds.Builder latLngBuilder = LatLngBounds.builder();
		String prefsKey = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs = g().getSharedPreferences(prefsKey, 0);
		SharedPreferences.Editor editor = prefs.edit();
		LatLngBounds latLngBounds;
		// LatLngBounds.Builder.build needs at least one included point and throws
		// IllegalStateException when none was added, so both branches rely on non-empty input.
		if (isDefaultRoute)
		{
			TypedValue swLatTypedVal = new TypedValue();
			B().getValue(AppResources.DimenRes.opening_lat_southwest, swLatTypedVal, true);
			float openingLatSw = swLatTypedVal.getFloat();

			TypedValue swLngTypedVal = new TypedValue();
			B().getValue(AppResources.DimenRes.opening_lng_southwest, swLngTypedVal, true);
			float openingLngSw = swLngTypedVal.getFloat();

			TypedValue neLatTypedVal = new TypedValue();
			B().getValue(AppResources.DimenRes.opening_lat_northeast, neLatTypedVal, true);
			float openingLatNe = neLatTypedVal.getFloat();

			TypedValue neLngTypedVal = new TypedValue();
			B().getValue(AppResources.DimenRes.opening_lng_northeast, neLngTypedVal, true);
			float openingLngNe = neLngTypedVal.getFloat();

			// Preference floats widen to double; the resource values are the defaults used when
			// the selector has not saved a box.
			double swLat = prefs.getFloat("selector_latlng_bounds_swLatitude", openingLatSw);
			double swLng = prefs.getFloat("selector_latlng_bounds_swLongitude", openingLngSw);
			double neLat = prefs.getFloat("selector_latlng_bounds_neLatitude", openingLatNe);
			double neLng = prefs.getFloat("selector_latlng_bounds_neLongitude", openingLngNe);

			io.realm.Realm trailInfoRealm = new RealmInstances().getTrailInfoRealm(g());

			io.realm.RealmResults trailResults = trailInfoRealm.f(Trail2.class)
					.d("androidTrailId", key).g();
			Trail2 trailInfo = null;
			if (trailResults.size() > 0)
				trailInfo = (Trail2) trailResults.get(0);
			if (trailInfo != null)
			{
				swLat = trailInfo.getSwLatitude();
				swLng = trailInfo.getSwLongitude();
				neLat = trailInfo.getNeLatitude();
				neLng = trailInfo.getNeLongitude();

				editor.putFloat("latlng_bounds_swLatitude_" + key, (float) swLat);
				editor.putFloat("latlng_bounds_swLongitude_" + key, (float) swLng);
				editor.putFloat("latlng_bounds_neLatitude_" + key, (float) neLat);
				editor.putFloat("latlng_bounds_neLongitude_" + key, (float) neLng);
				editor.commit();
			}

			LatLng sw = new LatLng(swLat, swLng);
			LatLng ne = new LatLng(neLat, neLng);

			latLngBuilder.include(sw);
			latLngBuilder.include(ne);

			latLngBounds = latLngBuilder.build();

			// This realm is opened and closed within the call, separate from the fragment's own
			// realms.
			trailInfoRealm.close();
		}
		else
		{
			List<LatLng> routeCoords = new RouteManager(g()).getRouteCoordinates(trailHelper.getCurrentRouteTag());
			for (int r = 0; r < routeCoords.size(); r++)
			{
				latLngBuilder.include(routeCoords.get(r));
			}
			latLngBounds = latLngBuilder.build();
		}

		LatLng cameraPos = trailHelper.getLastLocation(key);
		zoomLevel = (int) trailHelper.getZoomLevel(key);

		if (scaleBar != null)
			scaleBar.invalidate();

		// Example: on a later opening with a saved target inside the bounds, the camera is
		// animated to the target and then moved to zoomLevel; on the first opening, or with a 0,0
		// target, it fits the whole bounds.
		if (!prefs.getBoolean("first_time_opened_" + key, true) && (cameraPos.latitude != 0.0 || cameraPos.longitude != 0.0))
		{
			if (!latLngBounds.contains(cameraPos))
			{
				mapHolder.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(latLngBounds, B().getDisplayMetrics().widthPixels,
						B().getDisplayMetrics().heightPixels, 100));
			}
			else
			{
				com.google.android.gms.maps.CameraUpdate fromZoom = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoomLevel);
				com.google.android.gms.maps.CameraUpdate fromLatLng = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(cameraPos);
				mapHolder.animateCamera(fromLatLng);
				mapHolder.moveCamera(fromZoom);
			}
		}
		else
		{
			mapHolder.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(latLngBounds, B().getDisplayMetrics().widthPixels,
					B().getDisplayMetrics().heightPixels, 100));
		}
		// The first-time flag is cleared after the camera is placed, so only the very first call
		// per map key forces the bounds view.
		editor.putBoolean("first_time_opened_" + key, false);
		editor.apply();
	}

	/**
	 * Re-shows the info window of the marker already showing one when it is a single marker, not a
	 * cluster, whose data is a TaggedPoint, so the map renders that window again with current
	 * content.
	 */
	final void selectActiveWaypoint()
	{
		com.androidmapsextensions.Marker waypoint = mapHolder.getMarkerShowingInfoWindow();
		if (waypoint != null && !waypoint.isCluster() && waypoint.getData() instanceof TaggedPoint)
		{
			waypoint.showInfoWindow();
		}
	}

	/**
	 * Centres on the waypoint saved as selected, at the current zoom, and opens its info window;
	 * the waypoint-centred flag is set even if that waypoint is not drawn.
	 */
	private void centerOnSelectedWaypoint()
	{
		Globals globals = Globals.getInstance();
		String waypointId = globals.getSelectedWaypointId();

		if (waypointMarkers != null)
		{
			com.androidmapsextensions.Marker waypointMarker = waypointMarkers.get(waypointId);
			if (waypointMarker != null)
			{
				mapHolder.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(waypointMarker.getPosition(), zoomLevel));
				waypointMarker.showInfoWindow();
			}
		}
		globals.setWaypointCentered(true);
	}

	final void notifyListener()
	{
		routeLoadedListener.onRouteLoaded();
	}

	/**
	 * Requests the map asynchronously only when none is stored and no request is pending;
	 * a(GoogleMap) stores the result and clears mapLoading.
	 */
	private void ensureMapReady()
	{
		if (mapHolder == null && !mapLoading)
		{
			mapLoading = true;
			mapFragment.getExtendedMapAsync((com.androidmapsextensions.OnMapReadyCallback) this);
		}
	}

	/**
	 * Shows the floating menu button and routes its clicks to OverlayToggleClickListener;
	 * startNewRoute hides it again.
	 */
	private void addMenuButton()
	{
		FloatingActionButton openMenu = (FloatingActionButton) rootView.findViewById(AppResources.IdRes.open_menu);
		openMenu.setVisibility(View.VISIBLE);
		openMenu.setOnClickListener(new OverlayToggleClickListener(this));
	}

	/**
	 * Shows a dialog asking for the new route's name and returns without waiting for an answer, so
	 * the value returned comes from routeNamed as reset just above; RouteNameOkListener and
	 * RouteNameCancelListener receive the outcome.
	 */
	final boolean showRouteNameDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(g());
		alert.setTitle(AppResources.StringRes.route_name);
		alert.setMessage(AppResources.StringRes.enter_a_name_for_your_new_route);

		EditText input = new EditText(g());
		routeNamed = false;

		alert.setView(input);
		alert.setPositiveButton(AppResources.StringRes.ok, new RouteNameOkListener(this, input));
		alert.setNegativeButton(AppResources.StringRes.cancel, new RouteNameCancelListener(this));
		alert.show();

		return !routeNamed;
	}

	private boolean isOfflineMapType()
	{
		// These map types are backed by the offline tile overlay
		String keyStr = g().getString(AppResources.StringRes.prefs);
		String value = g().getSharedPreferences(keyStr, 0)
				.getString("PREF_MAPS_" + AppDefaults.Constants.mapKey, "1");
		// Negative values mark a map type for which addOfflineTileOverlay adds the offline tile
		// overlay.
		return value.equals("-1") || value.equals("-2") || value.equals("-3") || value.equals("-4");
	}

	/**
	 * Enables marker clustering with a cluster size of 63 and MarkerOverlayProvider for cluster
	 * icons; it returns early without a map and is called after loadWaypoints adds markers.
	 */
	private void addMarkerOverlay()
	{
		if (mapHolder == null)
			return;
		com.androidmapsextensions.ClusteringSettings overlayOptions = new com.androidmapsextensions.ClusteringSettings();
		overlayOptions.enabled(true);
		overlayOptions.clusterOptionsProvider(new MarkerOverlayProvider(B()));
		overlayOptions.clusterSize(63.0);
		mapHolder.setClustering(overlayOptions);
	}

	/**
	 * Rebuilds the top-left overlay of the map frame: when a scale bar exists its container is
	 * first removed by tag, then a new container holds the selection name (only when in-app
	 * purchases are available) 66dp from the left and a 200dp ScaleBarView 62dp from the left and
	 * 22dp down, bound to mapHolder and set to the user's unit system.
	 */
	public void addScaleOverlay()
	{
		FrameLayout frameLayout = (FrameLayout) g().findViewById(AppResources.IdRes.maplayout);
		if (scaleBar != null)
		{
			RelativeLayout oldScaleLayout = (RelativeLayout) frameLayout.findViewWithTag("scale_container");
			if (oldScaleLayout != null)
				frameLayout.removeView(oldScaleLayout);
		}
		RelativeLayout relativeLayout = new RelativeLayout(g());
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		relativeLayout.setTag("scale_container");

		float size = TypedValue.applyDimension(1, 200.0F, B().getDisplayMetrics());
		float border = TypedValue.applyDimension(1, 2.0F, B().getDisplayMetrics());
		float topMargin = TypedValue.applyDimension(1, 22.0F, B().getDisplayMetrics());
		float titleMargin = TypedValue.applyDimension(1, 66.0F, B().getDisplayMetrics());
		float leftMargin = TypedValue.applyDimension(1, 62.0F, B().getDisplayMetrics());
		float width = TypedValue.applyDimension(1, 18.0F, B().getDisplayMetrics());
		TextView textView = new TextView(g());
		// The resource flag decides both whether the selection name is shown here and, in
		// TrailSelectorItem, which menu action is offered.
		boolean available = g().getResources().getBoolean(AppResources.BoolResources.in_app_available);
		if (available)
		{
			textView.setText(trailHelper.getNameForSelection(AppDefaults.Constants.mapKey));
			textView.setTextSize(16.0F);
			textView.setTextColor(Color.BLUE);
			textView.setTypeface(Typeface.DEFAULT_BOLD);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins((int) titleMargin, (int) border, 0, 0);

			textView.setLayoutParams(layoutParams);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) size, (int) size);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.setMargins((int) leftMargin, (int) topMargin, 0, 0);

		scaleBar = new ScaleBarView(g(), mapHolder);
		scaleBar.setLayoutParams(layoutParams);

		if (unitPrefs.isImperial())
		{
			scaleBar.setImperial(true);
		}
		else
		{
			scaleBar.setImperial(false);
		}
		// The 18dp value is converted to pixels and passed as an integer text size, so at density
		// 2 the scale text size is 36.
		scaleBar.setTextSize((int) width);
		if (available)
			relativeLayout.addView(textView);
		relativeLayout.addView(scaleBar);

		if (frameLayout != null)
		{
			frameLayout.addView(relativeLayout);
		}
	}

	/**
	 * Replaces the waypoint markers with those stored for the current map key and route tag. With
	 * no stored waypoints it records markersShown as false and returns false, leaving any existing
	 * markers in place; otherwise it removes the old markers, adds one per waypoint with a snippet
	 * of the form waypoint;<id> that WaypointInfoWindow parses, and enables clustering.
	 */
	public boolean loadWaypoints()
	{
		io.realm.RealmResults waypoints = waypointRealm.f(Waypoint.class)
				.d("selection_id", AppDefaults.Constants.mapKey)
				.d("route_name", trailHelper.getCurrentRouteTag())
				.g();
		if (waypoints.size() == 0)
		{
			markersShown = false;
			return false;
		}
		markersShown = true;
		if (waypointMarkers != null)
		{
			Iterator<String> iterator = waypointMarkers.keySet().iterator();
			while (iterator.hasNext())
			{
				waypointMarkers.get(iterator.next()).remove();
			}
			waypointMarkers.clear();
		}
		for (int i = 0; i < waypoints.size(); i++)
		{
			Waypoint waypoint = (Waypoint) waypoints.get(i);
			com.google.android.gms.maps.model.BitmapDescriptor icon = null;
			try
			{
				// Marker icons are looked up by name
				String iconName = waypoint.getIconsRawParts()[0];
				icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(
						AppResources.DrawableRes.class.getField("mkr_" + iconName).getInt(null));
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (NoSuchFieldException e)
			{
				e.printStackTrace();
			}
			// Waypoints with a trail name go into cluster group -1 and the rest into group 0.
			int zIndex = waypoint.getTrailName() != null ? -1 : 0;
			com.androidmapsextensions.Marker marker = mapHolder.addMarker(new com.androidmapsextensions.MarkerOptions()
					.position(new LatLng(waypoint.getLatitude(), waypoint.getLongitude()))
					.title(trailHelper.getLocalizedName(waypoint))
					.snippet("waypoint;" + waypoint.getWaypointId())
					.icon(icon)
					.clusterGroup(zIndex));
			waypointMarkers.put(waypoint.getWaypointId(), marker);
		}
		addMarkerOverlay();
		return true;
	}

	/**
	 * Snapshotting is asynchronous; SnapshotShareCallback receives the map bitmap later and
	 * continues the email share from there.
	 */
	public void shareByEmail()
	{
		SnapshotShareCallback handler = new SnapshotShareCallback(this);
		mapHolder.snapshot(handler);
	}

	/**
	 * Called when RouteDrawTask finishes, so markers are loaded once for a shown map and not
	 * rebuilt on each route draw.
	 */
	public void loadWaypointsIfNeeded()
	{
		if (!markersShown && mapHolder != null)
		{
			loadWaypoints();
		}
	}

	/**
	 * The tile cache is cleared before the overlay is removed, and the field is nulled so
	 * clearTileCache and a later add start from nothing.
	 */
	public void removeTileOverlay()
	{
		if (tileOverlay != null)
		{
			tileOverlay.clearTileCache();
			tileOverlay.remove();
			tileOverlay = null;
		}
	}

	public void clearTileCache()
	{
		if (tileOverlay != null)
		{
			tileOverlay.clearTileCache();
		}
	}

	public com.androidmapsextensions.GoogleMap.OnInfoWindowClickListener newInfoWindowClickListener()
	{
		return new MarkerInfoAdapter(this);
	}

	/**
	 * Parses the per-map PREF_MAPS_ value, "1" when absent, as the map type. The negative offline
	 * values also pass through here; when addOfflineTileOverlay runs it resets the type to 1
	 * before adding its tiles.
	 */
	public void applyMapType()
	{
		String prefsKey = g().getString(AppResources.StringRes.prefs);
		String value = g().getSharedPreferences(prefsKey, 0)
				.getString("PREF_MAPS_" + AppDefaults.Constants.mapKey, "1");
		mapHolder.setMapType(Integer.parseInt(value));
	}

	/**
	 * Cancels unfinished map-load and route-draw tasks and disables the orientation listener
	 * before the superclass call.
	 */
	@Override
	public void ea()
	{
		cancelTasks();
		if (orientationListener != null)
			orientationListener.disable();
		super.ea();
	}

	/**
	 * Releases view-bound state: orientation listener, popup layout listener, any open loading
	 * dialog and the pin updater. uiHandler is nulled afterwards, so anything that posts to it
	 * needs a(View, Bundle) to have created a new handler first.
	 */
	@Override
	public void ga()
	{
		super.ga();
		orientationListener.disable();
		popupView.getViewTreeObserver().removeGlobalOnLayoutListener(popupLayoutListener);
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		uiHandler.removeCallbacks(pinUpdater);
		// ia() removes the ticker through uiHandler, so it must run while the handler is still
		// set.
		uiHandler = null;
	}

	/**
	 * Stops the info-window ticker, saves the integer zoom level and the per-map float zoom, and,
	 * when a map exists, saves the camera target as the map position unless this is still the
	 * first open with no update notice pending.
	 */
	@Override
	public void ia()
	{
		super.ia();
		Globals.getInstance().setShowHints(false);
		uiHandler.removeCallbacks(ticker);

		String key = g().getString(AppResources.StringRes.prefs);
		SharedPreferences preferences = g().getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("i_zoom_level", zoomLevel);
		editor.putFloat("f_zoom_level_" + AppDefaults.Constants.mapKey, savedZoom);
		editor.commit();

		if (mapHolder != null)
		{
			LatLng target = mapHolder.getCameraPosition().target;
			double lat = target.latitude;
			double lng = target.longitude;
			// Example: first_open true and update_notice false skips saving; first_open false, or
			// update_notice true, saves the position.
			boolean isFirstTime = g().getSharedPreferences(key, 0).getBoolean("first_open", true);
			boolean isNewRelease = preferences.getBoolean("update_notice", false);
			if (!isFirstTime || isNewRelease)
				geoHelper.saveMapPosition(g(), AppDefaults.Constants.mapKey, lat, lng);
		}
	}

	/**
	 * Re-shows the download prompt and menu button once menuReady is set. With the selector turned
	 * off it re-requests a missing map, and when the map is present it enables the location layer
	 * if permitted, centres on the selected waypoint once, re-adds the folded-map button, adds or
	 * refreshes the scale bar, restarts the ticker and re-adds the offline tile overlay without
	 * touching preferences.
	 */
	@Override
	public void ja()
	{
		super.ja();

		if (menuReady)
		{
			showMapDownloadPrompt();
			addMenuButton();
		}

		Globals globals = Globals.getInstance();
		String prefKey = g().getString(AppResources.StringRes.prefs);
		if (!g().getSharedPreferences(prefKey, 0).getBoolean("pref_show_selector", true))
		{
			ensureMapReady();
			if (mapHolder != null)
			{
				// && binds before ||: below API 23 the location layer is enabled outright, and
				// from 23 on both fine and coarse location must be granted, 0 being
				// PackageManager.PERMISSION_GRANTED.
				if (Build.VERSION.SDK_INT < 23
						|| android.support.v4.content.ContextCompat.checkSelfPermission(g(), "android.permission.ACCESS_FINE_LOCATION") == 0
						&& android.support.v4.content.ContextCompat.checkSelfPermission(g(), "android.permission.ACCESS_COARSE_LOCATION") == 0)
				{
					mapHolder.setMyLocationEnabled(true);
				}

				// The waypoint-centred flag stops the camera from jumping back to the selected
				// waypoint on every call.
				if (!globals.isWaypointCentered())
					centerOnSelectedWaypoint();

				addFoldedMapButton();

				if (scaleBar == null)
					addScaleOverlay();
				else
					scaleBar.invalidate();

				uiHandler.post(ticker);
				if (isOfflineMapType())
					addOfflineTileOverlay(false);
			}
		}
	}

	@Override
	public void ka()
	{
		super.ka();

		// Both realms are opened again here when the stop callback below has closed them and set
		// them to null; the ones the create callbacks opened stay in use.
		if (trailLineRealm == null)
			trailLineRealm = openTrailRealm();
		if (waypointRealm == null)
			waypointRealm = openWaypointRealm();

		String k = g().getString(AppResources.StringRes.prefs);
		if (!g().getSharedPreferences(k, 0).getBoolean("pref_show_selector", true))
		{
			ensureMapReady();
		}
	}

	/**
	 * Closes and nulls both realms, so later queries need ka() or restoreSelectedRoute to reopen
	 * them, and detaches the menu sheet when it is attached.
	 */
	@Override
	public void la()
	{
		super.la();
		if (trailLineRealm != null)
		{
			trailLineRealm.close();
			trailLineRealm = null;
		}
		if (waypointRealm != null)
		{
			waypointRealm.close();
			waypointRealm = null;
		}
		if (menuSheet != null && menuSheet.getParent() != null)
		{
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}
	}

	/**
	 * Turns the pins of routeName into a TrailLine by following stored trail points. RouteManager
	 * gives the pin coordinates and TrailDataLoader the nearest trail point for each; fewer than
	 * two such points means failure. Consecutive duplicates are dropped, then each neighbouring
	 * pair on the same trail contributes the trail points between them, walked forward or
	 * backward, or around a closed or self-intersecting trail when the segment crosses itself.
	 * Every copied point gets a running index and cumulative distance. The result is cached as an
	 * encoded polyline, stored as a TrailLine, given a SpatialTreeNode when it has a real name,
	 * and for the draft reported to RouteManager.
	 */
	private boolean buildRoute(String routeName)
	{
		List<LatLng> coords = routeManager.getRouteCoordinates(routeName);
		LinkedList<TrailPoint> closestPoints = new TrailDataLoader(g()).findClosestPoints(trailLineRealm, coords);

		if (closestPoints != null && closestPoints.size() >= 2)
		{
			// remove duplicate closestPoints
			LinkedList<TrailPoint> cleanPoints = new LinkedList<TrailPoint>();
			// Dedup example: nearest points A(distance 1.0, trail T1), A'(1.0, T1), B(2.5, T1)
			// give A, B; each point is compared with its original predecessor, so a run of equal
			// points collapses to its first.
			cleanPoints.add(closestPoints.get(0));
			int i = 0;
			while (i < closestPoints.size() - 1)
			{
				TrailPoint node1 = closestPoints.get(i);
				i++;
				TrailPoint node2 = closestPoints.get(i);
				if (node1.getDistance() == node2.getDistance()
						&& node1.getTrailId().equals(node2.getTrailId()))
					continue;
				cleanPoints.add(node2);
			}

			// routePoints and routeCoords grow in step: one TrailPoint and one LatLng per copied
			// trail point.
			io.realm.RealmList<TrailPoint> routePoints = new io.realm.RealmList<TrailPoint>();
			List<LatLng> routeCoords = new ArrayList<LatLng>();
			double distance = 0.0;
			int pointIndex = 0;
			int next;
			// index steps one pair at a time, so the point at a pair's end is also the next pair's
			// start and is copied again by the next pair.
			for (int index = 0; index < cleanPoints.size() - 1; index = next)
			{
				TrailPoint node1 = cleanPoints.get(index);
				next = index + 1;
				TrailPoint node2 = cleanPoints.get(next);
				int index1 = node1.getPointIndex();
				int index2 = node2.getPointIndex();
				// Pairs whose points lie on different trails add nothing, so the route continues
				// from the next same-trail pair.
				if (node1.getTrailId().equals(node2.getTrailId()))
				{
					String trailName = node1.getTrailId();
					io.realm.RealmResults trailResults = trailLineRealm.f(TrailLine.class)
							.d("selectionId", AppDefaults.Constants.mapKey)
							.d("trailId", trailName)
							.g();
					TrailLine trail;
					if (trailResults.size() > 0)
					{
						trail = (TrailLine) trailResults.get(0);
					}
					else
					{
						trail = null;
					}
					boolean isLooped = trail.isClosed();
					boolean isInterweaved = trail.hasSelfIntersection();
					boolean crossesItself;
					// Only closed or self-intersecting trails can take a wrap-around branch; for
					// other trails crossesItself stays false and the plain walk is used.
					if (!isLooped && !isInterweaved)
					{
						crossesItself = false;
					}
					else
					{
						crossesItself = trail.isSegmentCrossing(node1, node2);
					}
					// This test and the inner ones pick the walk: index1 < index2 walks forward;
					// index1 >= index2 walks backward unless the segment crosses on a looped or
					// self-intersecting trail with index1 > index2, which wraps forward past the
					// end; the outer else wraps backward past the start when the segment crosses
					// and index1 < index2.
					if (!isLooped && !isInterweaved || !crossesItself || index1 >= index2)
					{
						// Forward example: index1 3 and index2 5 copy points 3, 4 and 5, adding
						// |d3 - d4| and |d4 - d5| to the distance, then at point 5 the haversine
						// gap to the pair's end point scaled by the constant factor.
						if (index1 < index2)
						{
							// go from node 1 to node 2
							for (; index1 <= index2; index1++)
							{
								TrailPoint node = trail.getPointAt(index1);
								TrailPoint nodePoint = new TrailPoint();
								nodePoint.setLatitude(node.getLatitude());
								nodePoint.setLongitude(node.getLongitude());
								nodePoint.setElevation(node.getElevation());
								nodePoint.setPointIndex(pointIndex);
								pointIndex++;
								nodePoint.setTrailName(routeName);
								nodePoint.setDistance(distance);
								// The distance stored on a point is the total before its own step,
								// so the first route point carries 0.
								if (index1 < index2)
								{
									TrailPoint nextNode = trail.getPointAt(index1 + 1);
									distance += Math.abs(node.getDistance() - nextNode.getDistance());
								}
								else if (index1 == index2 && index < cleanPoints.size() - 1)
								{
									distance += geoHelper.haversineDistance(nodePoint.getLatitude(), node2.getLatitude(),
											nodePoint.getLongitude(), node2.getLongitude()) * 0.000621371;
								}
								routePoints.add(nodePoint);
								routeCoords.add(new LatLng(nodePoint.getLatitude(), nodePoint.getLongitude()));
							}
						}
						else if (!isLooped && !isInterweaved || !crossesItself || index1 <= index2)
						{
							// go from node 1 back to node 2
							for (; index1 >= index2; index1--)
							{
								TrailPoint node = trail.getPointAt(index1);
								TrailPoint nodePoint = new TrailPoint();
								nodePoint.setLatitude(node.getLatitude());
								nodePoint.setLongitude(node.getLongitude());
								nodePoint.setElevation(node.getElevation());
								nodePoint.setPointIndex(pointIndex);
								pointIndex++;
								nodePoint.setTrailName(routeName);
								nodePoint.setDistance(distance);
								// Backward walk mirrors the forward one, stepping down from index1
								// to index2 and summing |d(i) - d(i - 1)|; equal indexes copy a
								// single point.
								if (index1 > index2)
								{
									TrailPoint nextNode = trail.getPointAt(index1 - 1);
									distance += Math.abs(node.getDistance() - nextNode.getDistance());
								}
								else if (index1 == index2 && index < cleanPoints.size() - 1)
								{
									distance += geoHelper.haversineDistance(nodePoint.getLatitude(), node2.getLatitude(),
											nodePoint.getLongitude(), node2.getLongitude()) * 0.000621371;
								}
								routePoints.add(nodePoint);
								routeCoords.add(new LatLng(nodePoint.getLatitude(), nodePoint.getLongitude()));
							}
						}
						else
						{
							// Forward wrap: a closed trail runs from index1 to its last point and
							// then from 0 to index2; a self-intersecting trail uses the loop start
							// and end from findLoopIndices instead. On a closed 10-point trail,
							// index1 8 and index2 2 copy points 8, 9, 0, 1, 2.
							int endPoint;
							int startPoint;
							if (isLooped)
							{
								endPoint = trail.getPointCount();
								startPoint = 0;
							}
							else
							{
								List<Integer> ends = trail.findLoopIndices();
								startPoint = ends.get(0).intValue();
								endPoint = ends.get(1).intValue() + 1;
							}
							// Go forward around the loop past its end
							for (; index1 < endPoint; index1++)
							{
								TrailPoint node = trail.getPointAt(index1);
								TrailPoint nodePoint = new TrailPoint();
								nodePoint.setLatitude(node.getLatitude());
								nodePoint.setLongitude(node.getLongitude());
								nodePoint.setElevation(node.getElevation());
								nodePoint.setPointIndex(pointIndex);
								pointIndex++;
								nodePoint.setTrailName(routeName);
								nodePoint.setDistance(distance);
								// The step uses the next trail point until the loop's last point;
								// the closing gap back to the start point is added only on the
								// final point of the loop.
								if (index1 < endPoint - 1)
								{
									TrailPoint nextNode = trail.getPointAt(index1 + 1);
									distance += Math.abs(node.getDistance() - nextNode.getDistance());
								}
								else if (index1 == endPoint - 1)
								{
									TrailPoint startNode = trail.getPointAt(startPoint);
									distance += geoHelper.haversineDistance(nodePoint.getLatitude(), startNode.getLatitude(),
											nodePoint.getLongitude(), startNode.getLongitude()) * 0.000621371;
								}
								routePoints.add(nodePoint);
								routeCoords.add(new LatLng(nodePoint.getLatitude(), nodePoint.getLongitude()));
							}
							// Continues from the loop's start point up to index2, ending with the
							// same gap to the pair's end point as the plain walks.
							for (; startPoint <= index2; startPoint++)
							{
								TrailPoint node = trail.getPointAt(startPoint);
								TrailPoint nodePoint = new TrailPoint();
								nodePoint.setLatitude(node.getLatitude());
								nodePoint.setLongitude(node.getLongitude());
								nodePoint.setElevation(node.getElevation());
								nodePoint.setPointIndex(pointIndex);
								pointIndex++;
								nodePoint.setTrailName(routeName);
								nodePoint.setDistance(distance);
								if (startPoint < index2)
								{
									TrailPoint nextNode = trail.getPointAt(startPoint + 1);
									distance += Math.abs(node.getDistance() - nextNode.getDistance());
								}
								else if (startPoint == index2 && index < cleanPoints.size() - 1)
								{
									distance += geoHelper.haversineDistance(nodePoint.getLatitude(), node2.getLatitude(),
											nodePoint.getLongitude(), node2.getLongitude()) * 0.000621371;
								}
								routePoints.add(nodePoint);
								routeCoords.add(new LatLng(nodePoint.getLatitude(), nodePoint.getLongitude()));
							}
						}
					}
					else
					{
						// Backward wrap: walks from index1 down to the loop start, then from the
						// trail's last point down to index2. On a closed 10-point trail, index1 2
						// and index2 8 copy points 2, 1, 0, 9, 8.
						int startPoint;
						if (isLooped)
						{
							trail.getPointCount();
							startPoint = 0;
						}
						else
						{
							List<Integer> ends = trail.findLoopIndices();
							startPoint = ends.get(0).intValue();
							ends.get(1).intValue();
						}
						// Go backward around the loop past its start
						for (; index1 >= startPoint; index1--)
						{
							TrailPoint node = trail.getPointAt(index1);
							TrailPoint nodePoint = new TrailPoint();
							nodePoint.setLatitude(node.getLatitude());
							nodePoint.setLongitude(node.getLongitude());
							nodePoint.setElevation(node.getElevation());
							nodePoint.setPointIndex(pointIndex);
							pointIndex++;
							nodePoint.setTrailName(routeName);
							nodePoint.setDistance(distance);
							// No distance is added for the step from the loop start to the trail's
							// last point in this branch.
							if (index1 > startPoint)
							{
								TrailPoint nextNode = trail.getPointAt(index1 - 1);
								distance += Math.abs(node.getDistance() - nextNode.getDistance());
							}
							routePoints.add(nodePoint);
							routeCoords.add(new LatLng(nodePoint.getLatitude(), nodePoint.getLongitude()));
						}
						// This loop starts at the trail's last point for closed and
						// self-intersecting trails alike; the loop end read above is not used.
						for (int k = trail.getPointCount() - 1; k >= index2; k--)
						{
							TrailPoint node = trail.getPointAt(k);
							TrailPoint nodePoint = new TrailPoint();
							nodePoint.setLatitude(node.getLatitude());
							nodePoint.setLongitude(node.getLongitude());
							nodePoint.setElevation(node.getElevation());
							nodePoint.setPointIndex(pointIndex);
							pointIndex++;
							nodePoint.setTrailName(routeName);
							nodePoint.setDistance(distance);
							if (k > index2)
							{
								TrailPoint nextNode = trail.getPointAt(k - 1);
								distance += Math.abs(node.getDistance() - nextNode.getDistance());
							}
							else if (k == index2 && index < cleanPoints.size() - 1)
							{
								distance += geoHelper.haversineDistance(nodePoint.getLatitude(), node2.getLatitude(),
										nodePoint.getLongitude(), node2.getLongitude()) * 0.000621371;
							}
							routePoints.add(nodePoint);
							routeCoords.add(new LatLng(nodePoint.getLatitude(), nodePoint.getLongitude()));
						}
					}
				}
			}

			// The encoded route is cached under the same key layout as trails, which
			// drawRouteFromStorage reads first.
			String params = com.google.maps.android.PolyUtil.encode(routeCoords);
			String prefsKey = g().getString(AppResources.StringRes.prefs);
			SharedPreferences.Editor editor = g().getSharedPreferences(prefsKey, 0).edit();
			editor.putString("encoded_polyline_" + AppDefaults.Constants.mapKey + "_" + routeName, params);
			editor.apply();

			// Every copied point is relabelled with routeName as both trail name and trail id and
			// flagged as a custom route before storage.
			for (int k = 0; k < routePoints.size(); k++)
			{
				TrailPoint trailPoint = routePoints.get(k);
				trailPoint.setTrailName(routeName);
				trailPoint.setTrailId(routeName);
				trailPoint.setCustomRoute(true);
			}

			// Stored route width is twice the default line width.
			float routeWidth = AppDefaults.Constants.defaultLineWidth * 2.0F;

			// Remove it from realm to stay in sync.
			io.realm.RealmResults trailResults = trailLineRealm.f(TrailLine.class)
					.d("selectionId", AppDefaults.Constants.mapKey)
					.d("trailId", routeName)
					.g();
			// An existing TrailLine entry for this map key and name is handled first, so building
			// the same route again does not leave two records under one id.
			if (trailResults.size() > 0)
			{
				trailLineRealm.t();
				trailResults.g();
				trailLineRealm.A();
			}

			// The stored route uses the fixed route colour string and twice the default width, and
			// is passed true as its last argument.
			TrailLine trail = new TrailLine(AppDefaults.Constants.mapKey,
					routePoints, routeName,
					routeName, "8000EE76", routeWidth, true);

			// The draft gets no SpatialTreeNode here; SaveRouteTask creates one under the chosen
			// name when the draft is saved.
			if (!routeName.equals(NEW_ROUTE))
			{
				SpatialTreeNode spatialNode = createRouteRecord(routeName, trail, true);

				trailLineRealm.t();
				trailLineRealm.e(spatialNode);
				trailLineRealm.A();

				trailHelper.syncWaypoints(trailLineRealm);
			}

			trailLineRealm.t();
			trailLineRealm.e(trail);
			trailLineRealm.A();

			// For the draft, a last-point value of -1 is treated as failure, which makes c(LatLng)
			// drop the pin just added; otherwise that value with total ascent and descent goes to
			// updateLastPin.
			if (routeName.equals(NEW_ROUTE))
			{
				if (trail.getLastPointValue() == -1.0)
					return false;
				routeManager.updateLastPin(trail.getLastPointValue(),
						trail.computeTotalAscent(), trail.computeTotalDescent());
			}
			return true;
		}
		return false;
	}

	/**
	 * Works on the SpatialTreeNode entries stored for routeName under the current map key; the
	 * TrailLine and cached polyline are not touched here.
	 */
	void deleteRoute(String routeName)
	{
		io.realm.RealmResults trailResults = trailLineRealm.f(SpatialTreeNode.class)
				.d("route_name", routeName)
				.d("selection_id", AppDefaults.Constants.mapKey)
				.g();
		if (trailResults.size() > 0)
		{
			trailLineRealm.t();
			trailResults.g();
			trailLineRealm.A();
		}
	}

	/**
	 * Makes sure the route has a TrailLine, building one from its pins when none is stored, then
	 * draws it and fits the camera to its coordinates with 100px padding; when building fails a
	 * please-wait dialog is shown instead. It also refreshes zoomLevel and the scale bar from the
	 * saved camera state.
	 */
	private void zoomToRoute(String routeName)
	{
		boolean hasRoute;
		if (trailLineRealm.f(TrailLine.class)
				.d("selectionId", AppDefaults.Constants.mapKey)
				.d("trailId", routeName)
				.g().size() == 0)
			hasRoute = buildRoute(routeName);
		else
			hasRoute = true;

		if (hasRoute)
		{
			drawRouteFromStorage();
			LatLngBounds.Builder latLngBuilder = LatLngBounds.builder();
			List<LatLng> routeCoords = new RouteManager(g()).getRouteCoordinates(routeName);
			for (int r = 0; r < routeCoords.size(); r++)
			{
				latLngBuilder.include(routeCoords.get(r));
			}
			LatLngBounds latLngBounds = latLngBuilder.build();

			LatLng cameraPos = trailHelper.getLastLocation(AppDefaults.Constants.mapKey);
			zoomLevel = (int) trailHelper.getZoomLevel(AppDefaults.Constants.mapKey);
			if (scaleBar != null)
				scaleBar.invalidate();

			if (!latLngBounds.contains(cameraPos))
			{
				mapHolder.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(latLngBounds, B().getDisplayMetrics().widthPixels,
						B().getDisplayMetrics().heightPixels, 100));
			}
			else
			{
				mapHolder.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(latLngBounds, B().getDisplayMetrics().widthPixels,
						B().getDisplayMetrics().heightPixels, 100));
			}
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(g());
			alert.setTitle(AppResources.StringRes.please_wait_still_loading_data);
			alert.setMessage(AppResources.StringRes.please_wait_still_loading_data);
			alert.setPositiveButton(AppResources.StringRes.ok, new LoadingDialogOkListener(this));
			alert.show();
		}
	}

	/**
	 * Parses space-separated records of comma-separated fields where field 1 is latitude and field
	 * 2 longitude, field 0 being ignored; "a,45.1,-122.3 b,45.2,-122.4" gives two points. A record
	 * with fewer than three fields or a non-numeric coordinate throws.
	 */
	private List<LatLng> parsePolylineString(String polylineData)
	{
		List<LatLng> polylineCoords = new ArrayList<LatLng>();
		String[] coordinateData = polylineData.split(" ");
		for (int i = 0; i < coordinateData.length; i++)
		{
			String[] coords = coordinateData[i].split(",");
			polylineCoords.add(new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[2])));
		}
		return polylineCoords;
	}

	/**
	 * Needs a draft line under NEW_ROUTE; the same polyline object is recoloured and moved to the
	 * saved name, so nothing is redrawn.
	 */
	private void markRouteAsSelected(String routeName)
	{
		// Make the new route turn transparent green, and then rename it.
		com.androidmapsextensions.Polyline line = trailOverlays.get(NEW_ROUTE);
		line.setColor(TrailLine.parseHexColor("8000EE76"));
		trailOverlays.put(routeName, line);
		trailOverlays.remove(NEW_ROUTE);
	}

	/**
	 * With overwrite set, copies the per-map map type into the default preferences' PREF_MAPS
	 * entry. With a map present it forces map type 1 and replaces any earlier tile overlay with a
	 * 256x256 MapTileProvider at z-index 0, under the trail lines at 1000 and above.
	 */
	private void addOfflineTileOverlay(boolean overwrite)
	{
		String keyStr = g().getString(AppResources.StringRes.prefs);
		String value = g().getSharedPreferences(keyStr, 0)
				.getString("PREF_MAPS_" + AppDefaults.Constants.mapKey, "1");
		if (overwrite)
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g()).edit();
			editor.putString("PREF_MAPS", value);
			editor.commit();
		}
		if (mapHolder != null)
		{
			mapHolder.setMapType(Integer.parseInt("1"));
			MapTileProvider provider = new MapTileProvider(256, 256);
			removeTileOverlay();
			tileOverlay = mapHolder.addTileOverlay(new com.androidmapsextensions.TileOverlayOptions().tileProvider(provider).zIndex(0.0F));
		}
	}

	/**
	 * Creates the RouteManager and caches the pin height, then runs the realm migration once.
	 */
	@Override
	public void c(Bundle savedInstanceState)
	{
		super.c(savedInstanceState);

		routeManager = new RouteManager(g());
		pinHeight = B().getDrawable(AppResources.DrawableRes.ic_pin).getIntrinsicHeight();

		String key = g().getString(AppResources.StringRes.prefs);
		SharedPreferences preferences = g().getSharedPreferences(key, 0);
		// The flag is cleared before migrating, so a migration that throws something other than
		// RealmMigrationNeededException is not retried on the next start.
		if (preferences.getBoolean("run_migration", true))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("run_migration", false);
			editor.apply();

			// run the database migration
			RealmInstances realmInstances = new RealmInstances();
			// Opening the realm normally and catching RealmMigrationNeededException decides
			// whether the migrated configuration must be opened; either realm is closed at once,
			// then schemas are upgraded and missing ones created.
			try
			{
				realmInstances.openRealm(g()).close();
			}
			catch (RealmMigrationNeededException e)
			{
				realmInstances.openMigratedRealm(g()).close();
			}

			SchemaVersion.upgradeSchemas(getContext());
			SchemaVersion.createMissingSchemas(g());
		}
	}

	/**
	 * Recolours each tracked line with pickRouteColor for the given selection name, so a change of
	 * colour scheme does not need a redraw.
	 */
	public void updateTrailColors(String selectionName)
	{
		for (Map.Entry<String, com.androidmapsextensions.Polyline> entry : trailOverlays.entrySet())
		{
			int color = pickRouteColor(selectionName, entry.getKey());
			entry.getValue().setColor(color);
		}
	}

	/**
	 * Opens both realms, creates the helpers, initialises the maps library and finds or adds the
	 * map fragment under the "map" tag so a recreated fragment reuses the existing one.
	 */
	@Override
	public void b(Bundle savedInstanceState)
	{
		super.b(savedInstanceState);
		trailLineRealm = openTrailRealm();
		waypointRealm = openWaypointRealm();
		needsReload = true;
		unitPrefs = new UnitPreferences(g());
		dataStore = new DataStore();
		trailHelper = new TrailPurchaseHelper(g());
		fileStorage = new FileStorage();
		String key = g().getString(AppResources.StringRes.prefs);
		boolean showSelector = g().getSharedPreferences(key, 0).getBoolean("pref_show_selector", true);
		com.google.android.gms.maps.MapsInitializer.initialize(g());
		mapFragment = (com.androidmapsextensions.SupportMapFragment) m().findFragmentByTag(MAP_TAG);
		if (mapFragment == null)
		{
			mapFragment = com.androidmapsextensions.SupportMapFragment.newInstance();
			m().beginTransaction().add(AppResources.IdRes.maplayout, mapFragment, MAP_TAG).commit();
		}
		// With the selector off, a fresh start calls k(true) and ensureMapReady, while a restored
		// one requests the map directly without setting mapLoading; with the selector on, only a
		// fresh start calls k(true).
		if (!showSelector)
		{
			if (savedInstanceState == null)
			{
				k(true);
				ensureMapReady();
			}
			else
			{
				mapFragment.getExtendedMapAsync((com.androidmapsextensions.OnMapReadyCallback) this);
			}
		}
		else if (savedInstanceState == null)
		{
			k(true);
		}
	}

	/**
	 * The context must implement all five listener interfaces; any failed cast is rethrown with
	 * one message that names only OnWaypointSelectedListener.
	 */
	@Override
	public void a(Context context)
	{
		super.a(context);
		try
		{
			waypointListener = (OnWaypointSelectedListener) context;
			menuRefreshListener = (OnMenuRefreshListener) context;
			routeLoadedListener = (OnRouteLoadedListener) context;
			routeUpdatedListener = (OnRouteUpdatedListener) context;
			routeChangedListener = (OnRouteChangedListener) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement OnWaypointSelectedListener");
		}
	}

	/**
	 * Map click handler for route building. Outside route mode it asks whether to create a route;
	 * because the dialog does not block, creatingRoute is still false at the second check, so that
	 * tap adds no pin. In route mode it snaps the tap to the nearest primary trail point within a
	 * quarter inch on screen, adds a draft pin there and rebuilds the route, dropping the pin
	 * again when the route cannot be built.
	 */
	@Override
	public void c(LatLng point)
	{
		if (!creatingRoute)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(g());
			builder.setTitle(AppResources.StringRes.route_creator);
			builder.setMessage(AppResources.StringRes.create_a_custom_route_question);
			builder.setPositiveButton(AppResources.StringRes.ok, new CreateRouteOkListener(this));
			builder.setNegativeButton(AppResources.StringRes.cancel, new CreateRouteCancelListener(this));
			builder.show();
		}

		if (creatingRoute)
		{
			// A null point means no trail data is available yet, which leads to the still-loading
			// toast below.
			TrailPoint trailPoint = trailHelper.findNearestPrimaryPoint(point.latitude, point.longitude);
			// 0.25 inches
			double maxDistance = new ScaleBarView(g(), mapHolder).getMetersPerInch() * 0.25;
			// The quarter-inch radius scales with zoom: a getMetersPerInch value of 400 gives a
			// maximum distance of 100.
			if (trailPoint != null && trailHelper.isWithinDistance(maxDistance, point,
					new LatLng(trailPoint.getLatitude(), trailPoint.getLongitude())))
			{
				// The old draft line is removed before a pin is added because finishNewRoute draws
				// a new one.
				com.androidmapsextensions.Polyline entry = trailOverlays.get(NEW_ROUTE);
				if (entry != null)
				{
					entry.remove();
				}

				Toast.makeText(g(), AppResources.StringRes.adding_new_route_point_ellipsis, Toast.LENGTH_SHORT).show();
				com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(AppResources.DrawableRes.ic_pin);
				// The pin is labelled with the count before it is added, so the first pin is
				// new_waypoint;0.
				String pinTitle = NEW_WAYPOINT_PREFIX + ";" + routeManager.getPinCount();
				com.androidmapsextensions.MarkerOptions markerOptions = new com.androidmapsextensions.MarkerOptions()
						.position(new LatLng(trailPoint.getLatitude(), trailPoint.getLongitude()))
						.snippet(pinTitle)
						.icon(icon)
						.zIndex(10.0F)
						.clusterGroup(-1);
				com.androidmapsextensions.Marker pin = mapHolder.addMarker(markerOptions);
				newRoutePins.add(pin);
				// A single pin has no segment to build; from the second pin on, the whole draft is
				// rebuilt, and a failure removes the newest pin from the map and from
				// RouteManager's list.
				routeManager.addPin(pin, true);
				// The route must stay connected; otherwise the new pin is dropped again
				if (routeManager.getPinCount() > 1 && !finishNewRoute())
				{
					int index = routeManager.getPinCount() - 1;
					List<com.androidmapsextensions.Marker> pinList = routeManager.getPins();
					pinList.get(index).remove();
					pinList.remove(index);
					for (int i = index; i < pinList.size(); i++)
					{
						pinList.get(i).setTitle(NEW_WAYPOINT_PREFIX + ";" + i);
					}
					routeManager.setPins(pinList);
					popupView.setVisibility(View.GONE);

					// When RouteManager reports false from removePin the draft is abandoned
					// completely: normal layout restored, pins and draft line removed,
					// RouteManager reset, the draft record handled and the previous saved route
					// restored; when it reports true the user is told the trails are not connected
					// and keeps building.
					if (!routeManager.removePin(index))
					{
						creatingRoute = false;

						((FloatingActionButton) rootView.findViewById(AppResources.IdRes.open_menu))
								.setVisibility(View.VISIBLE);
						routeToolsContainer.setVisibility(View.GONE);

						ViewGroup.LayoutParams layoutParams = mapFragment.L().getLayoutParams();
						layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						mapFragment.L().setLayoutParams(layoutParams);

						if (popupView != null)
							popupView.setVisibility(View.GONE);

						routeManager.deleteNewRouteDrafts();
						List<com.androidmapsextensions.Marker> keepPins = routeManager.getPins();
						if (keepPins.size() > 0)
						{
							for (int i = 0; i < keepPins.size(); i++)
							{
								com.androidmapsextensions.Marker keepPin = keepPins.get(i);
								if (keepPin != null)
									keepPin.remove();
							}
						}

						// The temporary route was never drawn when the second pin failed.
						if (trailOverlays.get(NEW_ROUTE) != null)
							trailOverlays.get(NEW_ROUTE).remove();
						trailOverlays.remove(NEW_ROUTE);
						routeManager.reset();

						// Remove it from realm to stay in sync.
						io.realm.RealmResults trailResults = trailLineRealm.f(TrailLine.class)
								.d("selectionId", AppDefaults.Constants.mapKey)
								.d("trailId", NEW_ROUTE)
								.g();
						if (trailResults.size() > 0)
						{
							trailLineRealm.t();
							trailResults.g();
							trailLineRealm.A();
						}

						// The saved route hidden by startNewRoute is redrawn only when
						// isRouteSelected() is false, the same case in which it was hidden.
						if (!trailHelper.isRouteSelected())
							restoreSelectedRoute();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(g());
						builder.setTitle(AppResources.StringRes.trails_not_connected);
						builder.setMessage(AppResources.StringRes.to_create_a_custom_route_you_must_a_pin_to_a_connected_trail_system);
						builder.setPositiveButton(AppResources.StringRes.ok, new NotConnectedOkListener(this));
						builder.show();
					}
				}
			}
			else if (trailPoint == null)
			{
				Toast.makeText(g(), AppResources.StringRes.please_wait_still_loading_data, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(g(), AppResources.StringRes.select_a_point_closer, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Inflates the map layout, shows the menu button and binds the route-pin popup: its
	 * global-layout listener keeps pinOffsetX and pinOffsetY current, its layout params are kept
	 * for PinPositionUpdater, and its remove button goes to RemovePinClickListener. The
	 * orientation listener is enabled here and disabled in ea() and ga().
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		orientationListener = new OrientationChangeListener(this, g(), 3);
		orientationListener.enable();

		rootView = inflater.inflate(AppResources.LayoutRes.map_layout, container, false);
		addMenuButton();

		popupView = rootView.findViewById(AppResources.IdRes.container_popup);
		popupLayoutListener = new LayoutSizeListener();
		popupView.getViewTreeObserver().addOnGlobalLayoutListener(popupLayoutListener);
		popupLayout = (AbsoluteLayout.LayoutParams) popupView.getLayoutParams();
		tvTitle = (TextView) popupView.findViewById(AppResources.IdRes.textview_title);
		tvLength = (TextView) popupView.findViewById(AppResources.IdRes.route_length);
		tvAscent = (TextView) popupView.findViewById(AppResources.IdRes.route_ascent);
		tvDescent = (TextView) popupView.findViewById(AppResources.IdRes.route_descent);
		tvGrade = (TextView) popupView.findViewById(AppResources.IdRes.total_grade);

		removePinButton = (ImageButton) popupView.findViewById(AppResources.IdRes.button_remove_pin);
		removePinButton.setOnClickListener(new RemovePinClickListener(this));

		return rootView;
	}

	/**
	 * Map click handler for trail information: hides the pin popup and the previous trail-point
	 * marker, then, when the nearest trail point lies within a quarter inch on screen, places an
	 * invisible marker on it and opens its info window. The snippet carries, separated by ';', the
	 * trail_point tag, whether the point is on the selected trail, the isRouteSelected flag, the
	 * raw distance, the prefixed display distance and the elevation line; WaypointInfoWindow reads
	 * fields 1 to 3 for the distance label and shows fields 4 and 5.
	 */
	@Override
	public void b(LatLng point)
	{
		popupView.setVisibility(View.GONE);
		clearWaypointMarker();
		// A null point means no trail data is loaded, and the click does nothing more.
		TrailPoint trailPoint = trailHelper.findClosestPoint(point.latitude, point.longitude);
		if (trailPoint == null)
			return;

		// 0.25 inches
		double maxDistance = new ScaleBarView(g(), mapHolder).getMetersPerInch() * 0.25;
		if (trailHelper.isWithinDistance(maxDistance, point,
				new LatLng(trailPoint.getLatitude(), trailPoint.getLongitude())))
		{
			String title = dataStore.getTrailDisplayName(trailPoint.getTrailName());
			boolean isDefaultRoute = trailHelper.isRouteSelected();
			boolean multiTrail = trailHelper.isPrimaryAvailable();
			String[] selectionIds = trailHelper.getSelectionWaypointIds(AppDefaults.Constants.mapKey);
			boolean onSelectedTrail;
			// With isRouteSelected(), a primary trail available and selection ids present, the
			// point counts as on the selected trail when its trail id matches any id in that list;
			// otherwise it must match the current route tag.
			if (isDefaultRoute && multiTrail && selectionIds != null)
			{
				onSelectedTrail = false;
				for (int i = 0; i < selectionIds.length; i++)
				{
					String sid = selectionIds[i];
					if (trailPoint.getTrailId().equals(sid))
					{
						onSelectedTrail = true;
					}
				}
			}
			else if (trailHelper.getCurrentRouteTag().equals(trailPoint.getTrailId()))
			{
				onSelectedTrail = true;
			}
			else
			{
				onSelectedTrail = false;
			}
			// The display distance is computed along the main trail only for a point on a selected
			// trail while the default selection is active.
			boolean mainTrailDistance = trailHelper.isPrimaryAvailable() && trailHelper.isRouteSelected() && onSelectedTrail;

			// The snippet is read back by the info window: flags, distance, labels
			String snippet = "trail_point;" + onSelectedTrail + ";" + isDefaultRoute + ";" + trailPoint.getDistance() + ";";
			snippet = snippet + unitPrefs.getMilePrefix() + " ";
			snippet = snippet + unitPrefs.getDistanceInUnits(trailPoint.getDistance(), mainTrailDistance) + ";";
			snippet = snippet + dataStore.capitalize(B().getString(AppResources.StringRes.elevation));
			snippet = snippet + ": " + unitPrefs.toDisplayElevation(trailPoint.getElevation()) + " " + unitPrefs.getElevationUnit();

			com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(AppResources.DrawableRes.transparent);
			com.androidmapsextensions.MarkerOptions options = new com.androidmapsextensions.MarkerOptions()
					.position(new LatLng(trailPoint.getLatitude(), trailPoint.getLongitude()))
					.title(title)
					.snippet(snippet)
					.icon(icon)
					.anchor(0.5F, 0.5F)
					.clusterGroup(-1);

			// The marker is anchored at its centre with a transparent icon, so only the info
			// window is visible at the tapped trail point.
			pinMarker = mapHolder.addMarker(options);
			pinMarker.showInfoWindow();
		}
	}

	/**
	 * Stores the map handed to this callback and configures it: zoom from i_zoom_level with 0
	 * falling back to the default, three UI setting toggles, the location layer when permitted,
	 * marker, info-window, camera and click listeners, the info-window adapter and the stored map
	 * type. It then reads trail_identity into mapKey and decides whether to start loading the
	 * trail data.
	 */
	@Override
	public void a(com.androidmapsextensions.GoogleMap map)
	{
		mapHolder = map;
		String key = g().getString(AppResources.StringRes.prefs);
		zoomLevel = g().getSharedPreferences(key, 0).getInt("i_zoom_level", AppDefaults.Constants.DEFAULT_ZOOM_LEVEL);
		if (zoomLevel == 0)
			zoomLevel = AppDefaults.Constants.DEFAULT_ZOOM_LEVEL;

		mapHolder.getUiSettings().b(true);
		mapHolder.getUiSettings().i(true);
		if (Build.VERSION.SDK_INT < 23
				|| android.support.v4.content.ContextCompat.checkSelfPermission(g(), "android.permission.ACCESS_FINE_LOCATION") == 0
				&& android.support.v4.content.ContextCompat.checkSelfPermission(g(), "android.permission.ACCESS_COARSE_LOCATION") == 0)
		{
			mapHolder.setMyLocationEnabled(true);
		}
		mapHolder.getUiSettings().e(true);
		mapHolder.setOnMarkerClickListener(createMarkerClickListener());
		mapHolder.setOnInfoWindowClickListener(newInfoWindowClickListener());
		mapHolder.setOnCameraChangeListener(createCameraChangeListener());
		mapHolder.setInfoWindowAdapter(new WaypointInfoWindow());
		mapHolder.setOnMapClickListener((com.androidmapsextensions.GoogleMap.OnMapClickListener) this);
		mapHolder.setOnMapLongClickListener((com.androidmapsextensions.GoogleMap.OnMapLongClickListener) this);
		applyMapType();

		SharedPreferences prefs = g().getSharedPreferences(key, 0);
		boolean showSelector = prefs.getBoolean("pref_show_selector", true);
		boolean firstTime = prefs.getBoolean("first_open", true);
		boolean needsSelection = trailHelper.needsSelection();
		// mapKey is refreshed from preferences here, after applyMapType has already read the map
		// type under the earlier key.
		AppDefaults.Constants.mapKey = prefs.getString("trail_identity",
				g().getString(AppResources.StringRes.default_trail));

		boolean available = g().getResources().getBoolean(AppResources.BoolResources.in_app_available);
		// A load starts when in-app purchases are available and the selector is off, or when they
		// are not available, this is not the first open and no selection is needed. An unfinished
		// task is replaced; a finished one still held in the field starts nothing.
		if (!showSelector && available || !available && !firstTime && !needsSelection)
		{
			if (loadMapTask == null)
			{
				loadMapTask = new LoadMapTask(AppDefaults.Constants.mapKey);
				loadMapTask.execute(new String[0]);
			}
			else if (loadMapTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				loadMapTask.cancel(true);
				loadMapTask = new LoadMapTask(AppDefaults.Constants.mapKey);
				loadMapTask.execute(new String[0]);
			}
		}
		// Cleared after configuration, allowing ensureMapReady to request again should mapHolder
		// later be null.
		mapLoading = false;
	}

	/**
	 * Shows a rename dialog titled with the selected display name; RenameOkListener gets the input
	 * field and both names and RenameCancelListener handles dismissal.
	 */
	void showRenameDialog(String routeName, String selectedName)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(g());
		String alertTitle = String.format(B().getString(AppResources.StringRes.rename_routename), selectedName);
		String alertMessage = String.format(B().getString(AppResources.StringRes.enter_a_new_name_for_routename), selectedName);
		alert.setTitle(alertTitle);
		alert.setMessage(alertMessage);

		EditText input = new EditText(g());
		alert.setView(input);

		alert.setPositiveButton(AppResources.StringRes.ok, new RenameOkListener(this, input, selectedName, routeName));
		alert.setNegativeButton(AppResources.StringRes.cancel, new RenameCancelListener(this));
		alert.show();
	}

	/**
	 * Builds a SpatialTreeNode for a route spanning the map's default box (resource values
	 * overridden by the selector preferences) rather than the route's own extent, inserts all the
	 * route's points, and when selected makes it the secondary route in Globals. The constructor
	 * takes longitudes before latitudes: south-west and north-east longitude, then south-west and
	 * north-east latitude.
	 */
	private SpatialTreeNode createRouteRecord(String routeName, TrailLine trail, boolean selected)
	{
		// Get the default bounding box for this map.
		String keyPrefs = g().getString(AppResources.StringRes.prefs);
		SharedPreferences prefs = g().getSharedPreferences(keyPrefs, 0);
		String key = AppDefaults.Constants.mapKey;

		TypedValue swLatValue = new TypedValue();
		B().getValue(AppResources.DimenRes.opening_lat_southwest, swLatValue, true);
		float lat = swLatValue.getFloat();

		TypedValue swLngValue = new TypedValue();
		B().getValue(AppResources.DimenRes.opening_lng_southwest, swLngValue, true);
		float lng = swLngValue.getFloat();

		TypedValue neLatValue = new TypedValue();
		B().getValue(AppResources.DimenRes.opening_lat_northeast, neLatValue, true);
		float lat1 = neLatValue.getFloat();

		TypedValue neLngValue = new TypedValue();
		B().getValue(AppResources.DimenRes.opening_lng_northeast, neLngValue, true);
		float lng1 = neLngValue.getFloat();

		double swLat = prefs.getFloat("selector_latlng_bounds_swLatitude", lat);
		double swLng = prefs.getFloat("selector_latlng_bounds_swLongitude", lng);
		double neLat = prefs.getFloat("selector_latlng_bounds_neLatitude", lat1);
		double neLng = prefs.getFloat("selector_latlng_bounds_neLongitude", lng1);

		SpatialTreeNode spatialNode = new SpatialTreeNode(AppDefaults.Constants.mapKey,
				routeName, swLng, neLng, swLat, neLat);

		// Insert the trail points
		spatialNode.insertAll(trail.getPointList());

		if (selected)
		{
			Globals.getInstance().setSecondaryRoute(spatialNode);
		}
		return spatialNode;
	}

	/**
	 * OK reopens naming through DuplicateNameOkListener, which receives the rejected name and both
	 * route names.
	 */
	void showDuplicateNameDialog(String newName, String routeName, String selectedName)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(g());
		alert.setTitle(AppResources.StringRes.duplicate_route_name);
		alert.setMessage(AppResources.StringRes.please_choose_a_route_name_that_has_not_already_been_used);
		alert.setPositiveButton(AppResources.StringRes.ok,
				new DuplicateNameOkListener(this, newName, routeName, selectedName));
		alert.show();
	}

	/**
	 * Picks a line colour. With non-standard colours, the color_blind main-trail colour goes to
	 * the current route when isRouteSelected() is false, or to ids in the selection's route list
	 * when it is true, and the side-trail colour to everything else. With standard colours, the
	 * current route gets the fixed route colour when isRouteSelected() is false and every other
	 * line its stored trail colour.
	 */
	private int pickRouteColor(String selectionName, String routeName)
	{
		boolean standardColors = unitPrefs.isStandardColors();
		boolean defaultRoute = trailHelper.isRouteSelected();
		String currentRouteName = trailHelper.getCurrentRouteTag();
		List<String> mainTrails = trailHelper.getRouteIds(selectionName);

		int color;
		if (!standardColors)
		{
			if (!defaultRoute)
			{
				if (currentRouteName.equals(routeName))
					color = android.support.v4.content.ContextCompat.getColor(g(), AppResources.ColorRes.color_blind_maintrail);
				else
					color = android.support.v4.content.ContextCompat.getColor(g(), AppResources.ColorRes.color_blind_sidetrail);
			}
			else
			{
				if (mainTrails.contains(routeName))
					color = android.support.v4.content.ContextCompat.getColor(g(), AppResources.ColorRes.color_blind_maintrail);
				else
					color = android.support.v4.content.ContextCompat.getColor(g(), AppResources.ColorRes.color_blind_sidetrail);
			}
		}
		else
		{
			if (!defaultRoute)
			{
				if (currentRouteName.equals(routeName))
					color = TrailLine.parseHexColor("8000EE76");
				else
					color = trailHelper.getTrailColor(selectionName, routeName);
			}
			else
			{
				color = trailHelper.getTrailColor(selectionName, routeName);
			}
		}
		return color;
	}

	/**
	 * Re-keys a tracked line without redrawing it; a missing old name stores null under the new
	 * name.
	 */
	private void moveTrailOverlay(String oldName, String newName)
	{
		com.androidmapsextensions.Polyline line = trailOverlays.get(oldName);
		trailOverlays.put(newName, line);
		trailOverlays.remove(oldName);
	}

	/**
	 * Without a map it only requests one, and trailId is not kept; a(GoogleMap) later loads the
	 * stored mapKey when its conditions hold. With a map it cancels an unfinished load and starts
	 * one for trailId.
	 */
	public void loadTrailAsync(String trailId)
	{
		if (mapHolder == null)
		{
			ensureMapReady();
		}
		else
		{
			if (loadMapTask != null && loadMapTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				loadMapTask.cancel(true);
			}
			loadMapTask = new LoadMapTask(trailId);
			loadMapTask.execute(new String[0]);
		}
	}

	/**
	 * Creates a main-looper handler, replacing the one ga() nulled, and starts PinPositionUpdater,
	 * which reposts itself every 16ms until ga() removes it.
	 */
	@Override
	public void a(View view, Bundle savedInstanceState)
	{
		super.a(view, savedInstanceState);

		uiHandler = new Handler(Looper.getMainLooper());
		pinUpdater = new PinPositionUpdater();
		uiHandler.post(pinUpdater);
	}

	/**
	 * Runs on RouteDrawTask's worker thread with its own realm, closed at the end, and sets the
	 * primary and secondary spatial routes in Globals for mapKey. With select it only loads the
	 * secondary route for the current route tag. Otherwise it may first replace the stored
	 * default-route node with the in-memory primary route when rebuilding, then loads the current
	 * route's node, and when the default route is still missing loads it or builds it with
	 * TrailDataLoader and stores it.
	 */
	private void saveRouteState(String mapKey, boolean select, boolean rebuild)
	{
		io.realm.Realm realm = openTrailRealm();
		Globals globals = Globals.getInstance();

		String route = trailHelper.getCurrentRouteTag();
		SpatialTreeNode primaryRoute = globals.getPrimaryRoute();

		// A primary route belonging to another map key is dropped so it cannot be saved under this
		// one.
		if (primaryRoute != null && !primaryRoute.getName().equals(mapKey))
		{
			globals.setPrimaryRoute((SpatialTreeNode) null);
		}

		if (select)
		{
			io.realm.RealmResults routeEntries = realm.f(SpatialTreeNode.class)
					.d("selection_id", mapKey)
					.d("route_name", route)
					.g();
			if (routeEntries.size() > 0)
				globals.setSecondaryRoute((SpatialTreeNode) realm.b((io.realm.RealmModel) routeEntries.get(0)));
		}
		else
		{
			boolean loaded = true;
			boolean primarySaved;
			// primarySaved ends true when the in-memory primary route was just written (rebuild)
			// or is kept as is (no rebuild); with no primary route, or a rebuild without one, it
			// is false.
			if (primaryRoute != null && rebuild)
			{
				io.realm.RealmResults routeEntries = realm.f(SpatialTreeNode.class)
						.d("selection_id", mapKey)
						.d("route_name", mapKey)
						.g();
				if (routeEntries.size() > 0)
				{
					realm.t();
					routeEntries.g();
					realm.A();
				}

				realm.t();
				realm.e(primaryRoute);
				realm.A();

				primarySaved = true;
			}
			else if (primaryRoute == null || rebuild)
			{
				primarySaved = false;
			}
			else
			{
				primarySaved = true;
			}

			// Example: primary route present, no rebuild and the current route equal to mapKey
			// skips this block; with no primary route the current route's node is always looked
			// up.
			if (primarySaved && !route.equals(mapKey) || !primarySaved)
			{
				io.realm.RealmResults routeEntries = realm.f(SpatialTreeNode.class)
						.d("selection_id", mapKey)
						.d("route_name", route)
						.g();

				if (routeEntries.size() > 0)
				{
					SpatialTreeNode routeTree = (SpatialTreeNode) realm.b((io.realm.RealmModel) routeEntries.get(0));
					// A stored node for the map key itself becomes the primary route and clears
					// the secondary; a stored node for another route becomes the secondary, and
					// the default route still counts as loaded only when primarySaved is true.
					if (mapKey.equals(route))
					{
						globals.setPrimaryRoute(routeTree);
						globals.setSecondaryRoute(null);
					}
					else
					{
						globals.setSecondaryRoute(routeTree);
						loaded = primarySaved;
					}
				}
				else
				{
					loaded = primarySaved;
				}

				// With the default route still missing, its stored node is used when present;
				// otherwise TrailDataLoader.load is expected to set Globals' primary route, which
				// is then stored if it is non-null.
				if (!loaded)
				{
					io.realm.RealmResults defaultEntries = realm.f(SpatialTreeNode.class)
							.d("selection_id", mapKey)
							.d("route_name", mapKey)
							.g();

					if (defaultEntries.size() != 0)
					{
						globals.setPrimaryRoute((SpatialTreeNode) realm.b((io.realm.RealmModel) defaultEntries.get(0)));
					}
					else
					{
						// Create the spatial tree for the default route.
						new TrailDataLoader(g()).load(g(), mapKey);
						SpatialTreeNode spatialTree = globals.getPrimaryRoute();
						if (spatialTree != null)
						{
							realm.t();
							realm.e(spatialTree);
							realm.A();
						}
					}
				}
			}
		}

		realm.close();
	}

	/**
	 * Line width: the trail width for the trail, or the default line width, scaled by the density
	 * and then by 2.5 for routes or 1.5 for trails, with a floor of 1 before the last scaling.
	 */
	private float computeLineWidth(String routeTag, String selectionName, String routeName)
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float trailWidth;
		// Per-trail widths are read from the realm only when a route name is given and the
		// app_group string equals the value checked here.
		if (routeName != null && a(AppResources.StringRes.app_group).equals("PacificNorthwest"))
		{
			trailWidth = trailHelper.getTrailWidth(trailLineRealm, selectionName, routeName);
		}
		else
		{
			trailWidth = AppDefaults.Constants.defaultLineWidth;
		}
		// densityDpi / 207 is integer division, so 480 dpi gives 2 and a width of 3 becomes 6,
		// times 2.5 for a route is 15; 160 dpi gives 0, the floor lifts the result to 1, and a
		// trail line comes out at 1.5.
		float dpiScaleFactor = metrics.densityDpi / 207;
		float scaled = (!(trailWidth > 0.0F) ? AppDefaults.Constants.defaultLineWidth : trailWidth) * dpiScaleFactor;
		if (scaled < 1.0F)
			scaled = 1.0F;

		double scaleFactor;
		if (!routeTag.equals("temp") && !routeTag.equals("route"))
			scaleFactor = 1.5;
		else
			scaleFactor = 2.5;

		return (float) (scaled * scaleFactor);
	}

	/**
	 * Turns the draft into a saved route named selectedName. onPreExecute, on the UI thread,
	 * leaves route mode, restores the map height, re-keys and recolours the draft line, makes the
	 * name current, renames the route in RouteManager and removes the draft pins; doInBackground
	 * then renames the stored draft TrailLine and stores its SpatialTreeNode in a realm of its
	 * own; onPostExecute notifies the route-loaded listener.
	 */
	class SaveRouteTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Captured when the task is created; doInBackground reads mapKey again directly.
		 */
		String mapId = AppDefaults.Constants.mapKey;
		String selectedName;

		SaveRouteTask(String name)
		{
			selectedName = name;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// A fresh realm is opened because this runs on the worker thread; it is closed before
			// returning.
			io.realm.Realm trailRealm = new RealmInstances().getTrailRealm(g());

			TrailLine trail = (TrailLine) trailRealm.b((io.realm.RealmModel) trailRealm.f(TrailLine.class)
					.d("trailId", NEW_ROUTE)
					.d("selectionId", AppDefaults.Constants.mapKey)
					.i());
			// The rename, the spatial record, the updated line and the NEW_ROUTE lookup below
			// happen between t() and A().
			trailRealm.t();
			trail.setTrailId(selectedName);
			trail.setName(selectedName);
			trailRealm.e(createRouteRecord(selectedName, trail, true));
			trailRealm.e(trail);
			// Delete new route temporary representation from Realm
			trailRealm.f(TrailLine.class).d("trailId", NEW_ROUTE)
					.d("selectionId", AppDefaults.Constants.mapKey)
					.g().g();
			trailRealm.A();
			trailHelper.syncWaypoints(trailRealm);
			trailRealm.close();

			return true;
		}

		@Override
		protected void onPreExecute()
		{
			creatingRoute = false;
			((FloatingActionButton) rootView.findViewById(AppResources.IdRes.open_menu)).setVisibility(View.VISIBLE);

			if (routeToolsContainer != null)
				routeToolsContainer.setVisibility(View.GONE);

			if (popupView != null)
				popupView.setVisibility(View.GONE);

			ViewGroup.LayoutParams layoutParams = mapFragment.L().getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mapFragment.L().setLayoutParams(layoutParams);

			// markRouteAsSelected needs the draft line still keyed under NEW_ROUTE, so it must run
			// before anything else removes that entry.
			markRouteAsSelected(selectedName);
			trailHelper.setCurrentRoute(selectedName);
			routeManager.renameRoute(NEW_ROUTE, selectedName);
			// Clean up markers and drawing.
			routeManager.deleteNewRouteDrafts();
			List<com.androidmapsextensions.Marker> pins = routeManager.getPins();
			if (pins.size() > 0)
			{
				for (int i = 0; i < pins.size(); i++)
				{
					com.androidmapsextensions.Marker pin = pins.get(i);
					if (pin != null)
						pin.remove();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			notifyListener();
		}
	}

	/**
	 * Renames a stored route. The worker waits one second, then renames the TrailLine and any
	 * SpatialTreeNode in a realm of its own; the UI thread shows a spinner before and afterwards
	 * re-keys the overlay and, when the renamed route was current at construction, updates the
	 * current route and its spatial data.
	 */
	class RenameRouteTask extends AsyncTask<String, Void, Boolean>
	{
		ProgressDialog progressDialog;
		String oldName;
		String newName;
		String currentRoute;

		RenameRouteTask(String oldName, String newName)
		{
			this.oldName = oldName;
			this.newName = newName;
			// The current route is read when the task is built, so onPostExecute compares against
			// the route current at that moment.
			currentRoute = new TrailPurchaseHelper(g()).getCurrentRouteTag();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				// An interrupt during this wait returns false, and onPostExecute then leaves the
				// overlay under its old name.
				Thread.sleep(1000L);

				io.realm.Realm realm = new RealmInstances().getTrailRealm(g());

				TrailLine trail = (TrailLine) realm.f(TrailLine.class)
						.d("trailId", oldName)
						.d("selectionId", AppDefaults.Constants.mapKey)
						.i();

				realm.t();
				trail.setTrailId(newName);
				trail.setName(newName);
				realm.A();

				// Update the spatial tree too, if it exists
				io.realm.RealmResults spatialTrees = realm.f(SpatialTreeNode.class)
						.d("route_name", oldName)
						.d("selection_id", AppDefaults.Constants.mapKey)
						.g();
				// The route's spatial node, if one exists for this map key, is renamed in place.
				if (spatialTrees.size() > 0)
				{
					SpatialTreeNode spatialTree = (SpatialTreeNode) spatialTrees.get(0);
					realm.t();
					spatialTree.rename(oldName, newName);
					realm.A();
				}

				realm.close();
				return true;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPreExecute()
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(g());
				progressDialog.setMessage(g().getString(AppResources.StringRes.renaming_route));
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);

				if (!g().isFinishing())
					progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Moves the overlay map entry to the new name on the UI thread, which draws from it.
			if (result)
				moveTrailOverlay(oldName, newName);

			// When the renamed route was current, the in-memory secondary route is renamed if it
			// matches; otherwise RouteDrawTask runs in select mode to reload it from storage.
			if (currentRoute.equals(oldName))
			{
				trailHelper.setCurrentRoute(newName);
				SpatialTreeNode current = Globals.getInstance().getSecondaryRoute();

				if (current != null && current.getName().equals(oldName))
				{
					current.rename(oldName, newName);
				}
				else
				{
					if (routeDrawTask != null && routeDrawTask.getStatus() != AsyncTask.Status.FINISHED)
						routeDrawTask.cancel(true);
					routeDrawTask = new RouteDrawTask(true, false);
					routeDrawTask.execute(new Void[0]);
				}
				trailOverlays.get(newName).setVisible(true);
				if (pinMarker != null && pinMarker.isInfoWindowShown())
					pinMarker.hideInfoWindow();
			}

			notifyListener();
		}
	}

	/**
	 * Loads a trail system's data off the UI thread behind a loading spinner. onPreExecute cancels
	 * route drawing, marks a reload when tracks are new or trails were switched, and picks the
	 * message; doInBackground waits one second, loads map sizes and runs TrailDataLoader.load,
	 * where 1 means success. On success onPostExecute rebuilds the map in a fixed order and clears
	 * the new-data flags; any other status dismisses the spinner, shows a setup-problem alert and
	 * keeps the flags.
	 */
	class LoadMapTask extends AsyncTask<String, Integer, Integer>
	{
		boolean tracksNew;
		String trailId;
		SharedPreferences prefs;

		/**
		 * The SharedPreferences handle is fetched here, on the UI thread, when the task is
		 * created.
		 */
		public LoadMapTask(String key)
		{
			trailId = key;
			String keyStr = g().getString(AppResources.StringRes.prefs);
			prefs = g().getSharedPreferences(keyStr, 0);
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			try
			{
				Thread.sleep(1000L);
				trailHelper.loadMapSizes(trailId);
				// An interrupt during the wait, including one caused by cancel(true), returns -1
				// instead of loading.
				return new TrailDataLoader(g()).load(g(), trailId);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (routeDrawTask != null && routeDrawTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				routeDrawTask.cancel(true);
			}

			String config = g().getString(AppResources.StringRes.prefs);
			SharedPreferences preferences = g().getSharedPreferences(config, 0);

			// tracksNew is kept in a field because onPostExecute passes it to RouteDrawTask as the
			// rebuild flag.
			boolean waypointsNew = preferences.getBoolean("waypoints_new_" + trailId, false);
			tracksNew = preferences.getBoolean("tracks_new_" + trailId, false);
			boolean switchTrails = preferences.getBoolean("switch_trails", true);

			if (tracksNew || switchTrails)
				needsReload = true;

			String loadMessage = B().getString(AppResources.StringRes.loading_map_ellipses);
			if (waypointsNew || tracksNew)
				loadMessage = B().getString(AppResources.StringRes.loading_map_with_updated_data);

			// An older spinner is dismissed so that only the latest is on screen before a new one
			// is shown.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog = new ProgressDialog(g());
			loadingDialog.setMessage(loadMessage);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCanceledOnTouchOutside(false);
			if (!g().isFinishing())
				loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Integer status)
		{
			// Any status other than 1 counts as a failed setup, and loadMapTask keeps pointing at
			// this finished task.
			if (status != 1)
			{
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				AlertDialog.Builder alert = new AlertDialog.Builder(g());
				alert.setMessage(AppResources.StringRes.there_was_a_setup_problem);
				alert.setPositiveButton(AppResources.StringRes.ok, new DownloadDialogClickListener(this));
				alert.show();
			}
			else
			{
				// clear() removes every marker, polyline and tile overlay, which is why the trail
				// lines, the tile overlay and the waypoint markers are added again below;
				// trailOverlays still holds the cleared lines until drawTrails empties it.
				if (mapHolder != null && needsReload)
					mapHolder.clear();

				// Order matters: trail lines first, then screen overlays, the download prompt, the
				// draft cleanup, waypoint sync, markers, camera and listener, and the route draw
				// last.
				restoreSelectedRoute();

				addScaleOverlay();

				if (isOfflineMapType())
					addOfflineTileOverlay(true);

				addFoldedMapButton();

				showMapDownloadPrompt();

				// A draft in progress is dropped when a map load finishes, and its stored
				// NEW_ROUTE record is handled in the realm as well.
				if (creatingRoute)
				{
					creatingRoute = false;
					io.realm.RealmResults trailResults = trailLineRealm.f(TrailLine.class)
							.d("selectionId", AppDefaults.Constants.mapKey)
							.d("trailId", NEW_ROUTE)
							.g();
					if (trailResults.size() > 0)
					{
						trailLineRealm.t();
						trailResults.g();
						trailLineRealm.A();
					}
				}

				String key = g().getString(AppResources.StringRes.prefs);
				SharedPreferences preferences = g().getSharedPreferences(key, 0);
				// The new-waypoints flag is read before it is cleared below; syncing happens only
				// when isRouteSelected() is false.
				if (preferences.getBoolean("waypoints_new_" + trailId, false) && !trailHelper.isRouteSelected())
				{
					trailHelper.syncWaypoints(trailLineRealm);
				}

				loadWaypoints();

				updateCamera();

				notifyListener();

				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				// Route drawing is skipped while Globals reports a route load in progress;
				// RouteDrawTask sets that flag again and LoadWaypointsTask or loadRouteWaypoints
				// clears it.
				if (!Globals.getInstance().isRouteLoading())
				{
					if (routeDrawTask != null && routeDrawTask.getStatus() != AsyncTask.Status.FINISHED)
						routeDrawTask.cancel(true);
					routeDrawTask = new RouteDrawTask(false, tracksNew);
					routeDrawTask.execute(new Void[0]);
				}

				// The new-data and switch flags are cleared only after a successful load, so a
				// failed load retries them next time.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("waypoints_new_" + trailId, false);
				editor.putBoolean("tracks_new_" + trailId, false);
				editor.putBoolean("switch_trails", false);
				editor.commit();

				loadMapTask = null;
			}
		}
	}

	/**
	 * Fills in trail details for waypoints on the current route that have no trail name, using
	 * buildRouteStatusString's "trailName;distance;id" answer, e.g. "Main;3.2;17" sets trail Main,
	 * distance 3.2 and id 17. Waypoints are visited from the last index down. It returns whether
	 * any waypoints matched, and onPostExecute clears the route-loading flag and notifies
	 * routeChangedListener regardless.
	 */
	private class LoadWaypointsTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... voids)
		{
			RealmInstances realmInstances = new RealmInstances();
			io.realm.Realm realm = realmInstances.getWaypointRealm(g());
			io.realm.RealmResults waypoints = realm
					.f(Waypoint.class)
					.d("route_name", trailHelper.getCurrentRouteTag())
					.d()
					.d("trail_name", "")
					.n()
					.d("trail_name", (String) null)
					.f()
					.g();

			// The trail realm is opened only when there are waypoints to update, and it is closed
			// after the waypoint changes.
			int count = waypoints.size();
			boolean changed = false;
			if (count > 0)
			{
				io.realm.Realm trailRealm = realmInstances.getTrailRealm(g());
				realm.t();
				for (int x = count - 1; x >= 0; x--)
				{
					Waypoint waypoint = (Waypoint) waypoints.get(x);
					String trailData = trailHelper.buildRouteStatusString(trailRealm, waypoint);
					if (trailData != null)
					{
						// Answers without exactly three fields are ignored; the literal text
						// "null" or an unparsable number leaves that waypoint value as it was.
						String[] parts = trailData.split(";");
						if (parts.length == 3)
						{
							waypoint.setTrailName(parts[0]);
							if (!parts[1].equals("null"))
							{
								try
								{
									waypoint.setTrailDistanceIfValid(Double.parseDouble(parts[1]));
								}
								catch (NumberFormatException exception)
								{
									// Keep the default value.
								}
							}
							if (!parts[2].equals("null"))
							{
								try
								{
									waypoint.setIdChecked(Integer.parseInt(parts[2]));
								}
								catch (NumberFormatException exception)
								{
									// Keep the default value.
								}
							}
						}
					}
				}
				realm.A();
				trailRealm.close();
				changed = true;
			}
			realm.close();
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			Globals.getInstance().setRouteLoading(false);
			routeChangedListener.onRouteChanged();
		}
	}

	/**
	 * Sets the route-loading flag, then on a worker thread resolves the primary and secondary
	 * spatial routes through saveRouteState; on completion it loads waypoint markers if none are
	 * shown and processes the route's waypoints, whose completion clears the flag.
	 */
	private class RouteDrawTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * The map key is captured when the task is built, so a key change during the run does not
		 * affect which routes are resolved.
		 */
		String mapKey = AppDefaults.Constants.mapKey;
		boolean selectRoute;
		boolean rebuild;

		public RouteDrawTask(boolean select, boolean totalRefresh)
		{
			selectRoute = select;
			rebuild = totalRefresh;
		}

		@Override
		protected String doInBackground(Void... voids)
		{
			Globals.getInstance().setRouteLoading(true);
			saveRouteState(mapKey, selectRoute, rebuild);
			return null;
		}

		@Override
		protected void onPostExecute(String s)
		{
			loadWaypointsIfNeeded();
			loadRouteWaypoints();
		}
	}

	/**
	 * Runs on uiHandler every 16ms. While the popup is visible it projects pinPosition to the
	 * screen and, only when the point moved, places the popup centred above the pin: x minus half
	 * the popup width, y minus the popup height, the pin height and 30px. Example: pin at (500,
	 * 800), popup 200 by 120, pin height 60 puts the popup at (400, 590).
	 */
	private class PinPositionUpdater implements Runnable
	{
		/**
		 * Starting at Integer.MIN_VALUE makes the first projected position count as a move.
		 */
		private int lastX = Integer.MIN_VALUE;
		private int lastY = Integer.MIN_VALUE;

		@Override
		public void run()
		{
			// Re-run after a delay of 16ms
			uiHandler.postDelayed(this, 16L);

			// It reposts itself before this check, so the loop keeps running while the popup is
			// hidden until ga() removes the callback.
			if (pinPosition != null && popupView.getVisibility() == View.VISIBLE)
			{
				Point posInView = mapHolder.getProjection().toScreenLocation(pinPosition);
				if (lastX != posInView.x || lastY != posInView.y)
				{
					popupLayout.x = posInView.x - pinOffsetX;
					popupLayout.y = posInView.y - pinOffsetY - pinHeight - 30;
					popupView.setLayoutParams(popupLayout);
					lastX = posInView.x;
					lastY = posInView.y;
				}
			}
		}
	}

	/**
	 * Keeps pinOffsetX and pinOffsetY in step with the popup's measured size, which is not known
	 * until layout has run.
	 */
	private class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		@Override
		public void onGlobalLayout()
		{
			pinOffsetX = popupView.getWidth() / 2;
			pinOffsetY = popupView.getHeight();
		}
	}

	/**
	 * Supplies 256 by 256 offline tiles through OfflineTileProvider, built with the fragment's
	 * context.
	 */
	private class MapTileProvider extends OfflineTileProvider
	{
		private MapTileProvider(int width, int height)
		{
			super(width, height, RouteMapFragment.this.g());
		}
	}

	/**
	 * Holds a radius and a position; selectActiveWaypoint re-shows an info window only for markers
	 * whose data is of this type.
	 */
	static class TaggedPoint
	{
		int radius;
		private LatLng location;

		public TaggedPoint(int radius, LatLng location)
		{
			this.radius = radius;
			this.location = location;
		}
	}

	/**
	 * Returns to the map's default route: hides the current route's line, makes the map key the
	 * current route, clears the secondary route, reprocesses waypoints, notifies the route-loaded
	 * listener and closes the menu sheet. It expects a line to be tracked under the current route
	 * tag.
	 */
	public class ClearRouteItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return B().getString(AppResources.StringRes.clear_break_route);
		}

		@Override
		public void onSelected()
		{
			Globals globals = Globals.getInstance();
			globals.setRouteLoading(false);
			globals.setElevationProfile(false);
			trailOverlays.get(trailHelper.getCurrentRouteTag()).setVisible(false);
			trailHelper.setCurrentRoute(AppDefaults.Constants.mapKey);
			globals.setSecondaryRoute(null);
			loadRouteWaypoints();
			notifyListener();
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_close;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "ClearRoute";
		}
	}

	/**
	 * Opens a dialog listing saved route names through TrailSelectAdapter, with the current route
	 * passed to the adapter, then closes the menu sheet; a tap goes to SavedRouteClickListener
	 * with the name array.
	 */
	public class SavedRoutesItem implements MenuWidget.Item
	{
		/**
		 * Reference to the enclosing fragment for listeners built from this item.
		 */
		final RouteMapFragment outer = RouteMapFragment.this;

		@Override
		public String getTitle()
		{
			return B().getString(AppResources.StringRes.saved_break_routes);
		}

		@Override
		public void onSelected()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(g());
			builder.setIcon(AppResources.DrawableRes.ic_route_black);
			builder.setTitle(B().getString(AppResources.StringRes.saved_break_routes));

			String[] routeNames = routeManager.getRouteNames();
			String currentRoute = trailHelper.getCurrentRouteTag();

			TrailSelectAdapter adapter = new TrailSelectAdapter(this, g(), AppResources.LayoutRes.row_simple,
					routeNames, routeNames, currentRoute);

			builder.setPositiveButton(AppResources.StringRes.close, new SavedRoutesCloseListener(this));
			builder.setAdapter(adapter, new SavedRouteClickListener(this, routeNames));

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// The title and its divider are recoloured black by looking up the platform alertTitle
			// and titleDivider ids; when either view is missing, neither is recoloured.
			int dividerId = alertDialog.getContext().getResources()
					.getIdentifier("android:id/titleDivider", null, null);
			TextView textViewTitle = (TextView) alertDialog.findViewById(alertDialog.getContext().getResources()
					.getIdentifier("android:id/alertTitle", null, null));
			View divider = alertDialog.findViewById(dividerId);
			if (textViewTitle != null && divider != null)
			{
				divider.setBackgroundColor(Color.BLACK);
				textViewTitle.setTextColor(Color.BLACK);
			}

			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_save;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "SavedRoutes";
		}
	}

	/**
	 * Enters route-building mode through startNewRoute and closes the menu sheet.
	 */
	public class NewRouteItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return B().getString(AppResources.StringRes.create_new_route);
		}

		@Override
		public void onSelected()
		{
			startNewRoute();
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_route;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "NewRoute";
		}
	}

	/**
	 * Passes an intent for the Information screen to a(Intent) and closes the menu sheet.
	 */
	public class AppInfoItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return B().getString(AppResources.StringRes.app_break_info);
		}

		@Override
		public void onSelected()
		{
			Intent infoIntent = new Intent(g(), Information.class);
			a(infoIntent);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_info_black;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "AppInfo";
		}
	}

	/**
	 * Like AppInfoItem but for the TrailInfo screen; its name is the same localised string as its
	 * title.
	 */
	public class TrailInfoItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return B().getString(AppResources.StringRes.app_specific_info_menu_name);
		}

		@Override
		public void onSelected()
		{
			Intent infoIntent = new Intent(g(), TrailInfo.class);
			a(infoIntent);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_trail_info;
		}

		@Override
		public String getName()
		{
			return B().getString(AppResources.StringRes.app_specific_info_menu_name);
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}
	}

	/**
	 * Opens the preferences screen with OPEN_UNITS_PREF set and request code 1, removes the tapped
	 * trail-point marker, whose labels were built with the old units, and closes the menu sheet.
	 */
	public class DistanceUnitsItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return B().getString(AppResources.StringRes.distance_break_units);
		}

		@Override
		public void onSelected()
		{
			Intent unitsIntent = new Intent(g(), PreferencesActivityHC.class);
			unitsIntent.putExtra("OPEN_UNITS_PREF", true);
			startActivityForResult(unitsIntent, 1);
			clearWaypointMarker();
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_ruler;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "Distance\nUnits";
		}
	}

	/**
	 * Same as DistanceUnitsItem but sets OPEN_DIRECTION_PREF, and its name is the localised title.
	 */
	public class DirectionItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.trail_break_direction);
		}

		@Override
		public void onSelected()
		{
			Intent directionIntent = new Intent(g(), PreferencesActivityHC.class);
			directionIntent.putExtra("OPEN_DIRECTION_PREF", true);
			startActivityForResult(directionIntent, 1);
			clearWaypointMarker();
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_direction;
		}

		@Override
		public String getName()
		{
			return a(AppResources.StringRes.trail_break_direction);
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}
	}

	/**
	 * Opens the preferences screen with no extra and request code 1, removes the tapped
	 * trail-point marker and closes the menu sheet.
	 */
	public class SettingsItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.app_settings);
		}

		@Override
		public void onSelected()
		{
			Intent settingsIntent = new Intent(g(), PreferencesActivityHC.class);
			startActivityForResult(settingsIntent, 1);
			clearWaypointMarker();
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_settings;
		}

		@Override
		public String getName()
		{
			return a(AppResources.StringRes.app_settings);
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}
	}

	/**
	 * Opens ParseAccount with request code 1 and closes the menu sheet.
	 */
	public class AccountItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.account_manager);
		}

		@Override
		public void onSelected()
		{
			Intent accountIntent = new Intent(g(), ParseAccount.class);
			startActivityForResult(accountIntent, 1);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_account;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "Account\nManager";
		}
	}

	/**
	 * Passes an intent for TrailRegisterList to a(Intent) and closes the menu sheet.
	 */
	public class CommentsItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.comments);
		}

		@Override
		public void onSelected()
		{
			Intent commentsIntent = new Intent(g(), TrailRegisterList.class);
			a(commentsIntent);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_comments;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "Comments";
		}
	}

	/**
	 * Builds the SMS text and passes a view intent with an sms: URI and the sms_body extra to
	 * a(Intent), then closes the menu sheet.
	 */
	public class TextShareItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.text_break_message);
		}

		@Override
		public void onSelected()
		{
			String text = buildSmsText();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sms:"));
			intent.putExtra("sms_body", text);
			a(intent);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_text_msg;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "TextShare";
		}
	}

	/**
	 * The menu sheet is closed before the snapshot is requested, so it is removed before the map
	 * image is taken.
	 */
	public class EmailShareItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.email);
		}

		@Override
		public void onSelected()
		{
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
			shareByEmail();
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_email;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "EmailShare";
		}
	}

	/**
	 * Passes an intent for PhotoLoader to a(Intent) and closes the menu sheet.
	 */
	public class PhotosItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.manage_photos);
		}

		@Override
		public void onSelected()
		{
			Intent intent = new Intent();
			intent.setClass(g(), PhotoLoader.class);
			a(intent);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_photo;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "Manage Photos";
		}
	}

	/**
	 * Passes an intent for TileLoader to a(Intent) and closes the menu sheet.
	 */
	public class OfflineMapsItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.manage_offline_maps);
		}

		@Override
		public void onSelected()
		{
			Intent mapsIntent = new Intent();
			mapsIntent.setClass(g(), TileLoader.class);
			a(mapsIntent);
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_map;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "Manage Offline Maps";
		}
	}

	/**
	 * Submenu for route actions; the shared savedRoutesItem is placed in both child lists.
	 */
	public class RoutesMenuItem implements MenuWidget.Item
	{
		private List<MenuWidget.Item> children = new ArrayList<MenuWidget.Item>(Arrays.asList(
				new MenuWidget.Item[]{new NewRouteItem(), new ClearRouteItem(), savedRoutesItem}));

		@Override
		public String getTitle()
		{
			return g().getString(AppResources.StringRes.routes);
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			// Once isRouteSelected() is true the list is replaced by one without ClearRouteItem,
			// and the field keeps that shorter list on later calls.
			if (new TrailPurchaseHelper(g()).isRouteSelected())
			{
				children = new ArrayList<MenuWidget.Item>(Arrays.asList(
						new MenuWidget.Item[]{new NewRouteItem(), savedRoutesItem}));
			}
			return children;
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_pencil;
		}

		@Override
		public void onSelected()
		{
		}

		@Override
		public String getName()
		{
			return "RouteMenu - Children";
		}
	}

	/**
	 * Submenu holding the account, app info, trail info and settings items; selecting it does
	 * nothing itself.
	 */
	public class ExtrasMenuItem implements MenuWidget.Item
	{
		private List<MenuWidget.Item> children = new ArrayList<MenuWidget.Item>(Arrays.asList(
				new MenuWidget.Item[]{new AccountItem(), new AppInfoItem(), new TrailInfoItem(), new SettingsItem()}));

		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.settings_break_amp_info);
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return children;
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_settings;
		}

		@Override
		public void onSelected()
		{
		}

		@Override
		public String getName()
		{
			return "Extras - Children";
		}
	}

	/**
	 * Submenu holding the text and email share items; selecting it does nothing itself.
	 */
	public class ShareMenuItem implements MenuWidget.Item
	{
		private List<MenuWidget.Item> children = new ArrayList<MenuWidget.Item>(Arrays.asList(
				new MenuWidget.Item[]{new TextShareItem(), new EmailShareItem()}));

		@Override
		public String getTitle()
		{
			return a(AppResources.StringRes.share);
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return children;
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_share;
		}

		@Override
		public void onSelected()
		{
		}

		@Override
		public String getName()
		{
			return "Share - Children";
		}
	}

	/**
	 * Maps and photos submenu whose shape depends on the photo status read once when the item is
	 * created: with status 3 it is a single action opening TileLoader with no children, otherwise
	 * it has the offline maps and photos children.
	 */
	public class MapsMenuItem implements MenuWidget.Item
	{
		NetworkStatus networkStatus = new NetworkStatus();
		/**
		 * The status is not read again, so the menu keeps the shape it had when built.
		 */
		int connectionType = networkStatus.getPhotoStatus(g());
		private List<MenuWidget.Item> children = new ArrayList<MenuWidget.Item>(Arrays.asList(
				new MenuWidget.Item[]{new OfflineMapsItem(), new PhotosItem()}));

		@Override
		public String getTitle()
		{
			if (connectionType == 3)
				return a(AppResources.StringRes.offline_break_maps);
			return a(AppResources.StringRes.maps_amp_break_photos);
		}

		@Override
		public void onSelected()
		{
			if (connectionType == 3)
			{
				Intent intent = new Intent();
				intent.setClass(g(), TileLoader.class);
				a(intent);
				((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
			}
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			if (connectionType == 3)
				return null;
			return children;
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_download;
		}

		@Override
		public String getName()
		{
			if (connectionType == 3)
				return a(AppResources.StringRes.offline_maps);
			return a(AppResources.StringRes.maps_amp_photos);
		}
	}

	/**
	 * Opens the system location source settings; unlike the other actions, it leaves the menu
	 * sheet attached.
	 */
	public class GpsSettingsItem implements MenuWidget.Item
	{
		@Override
		public String getTitle()
		{
			return g().getString(AppResources.StringRes.gps_break_settings);
		}

		@Override
		public void onSelected()
		{
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			a(intent);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_gps;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}

		@Override
		public String getName()
		{
			return "GPSSettings - No Children";
		}
	}

	/**
	 * With in-app purchases available, it cancels running tasks, asks the host to refresh through
	 * OnMenuRefreshListener and closes the sheet. Otherwise it shows a checking-for-updates toast
	 * and, the first time per item instance, shows the legal notice if needed and starts a trail
	 * sync whose callback goes to RouteLoadCallbackAdapter.
	 */
	public class TrailSelectorItem implements MenuWidget.Item
	{
		/**
		 * Set after the first sync starts, so later selections of the same item only show the
		 * toast.
		 */
		boolean opened = false;
		final RouteMapFragment outer = RouteMapFragment.this;

		@Override
		public String getTitle()
		{
			if (g().getResources().getBoolean(AppResources.BoolResources.in_app_available))
				return B().getString(AppResources.StringRes.trail_selector_menu);
			return g().getString(AppResources.StringRes.refresh_break_map);
		}

		@Override
		public void onSelected()
		{
			Globals globals = Globals.getInstance();
			globals.setRouteLoading(false);
			globals.setElevationProfile(false);
			if (g().getResources().getBoolean(AppResources.BoolResources.in_app_available))
			{
				cancelTasks();
				menuRefreshListener.onMenuRefresh();
				((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
			}
			else
			{
				Toast.makeText(g(), AppResources.StringRes.checking_for_updates_ellipses, Toast.LENGTH_LONG).show();
				if (!opened)
				{
					SelectorActivity selector = new SelectorActivity();
					selector.showLegalNoticeIfNeeded(g());
					selector.setRefreshListener(new RouteLoadCallbackAdapter(this));
					opened = true;
					selector.startTrailSync(g());
				}
			}
		}

		@Override
		public int getIcon()
		{
			if (g().getResources().getBoolean(AppResources.BoolResources.in_app_available))
				return AppResources.DrawableRes.ic_pin_black;
			return AppResources.DrawableRes.ic_reload;
		}

		@Override
		public String getName()
		{
			if (g().getResources().getBoolean(AppResources.BoolResources.in_app_available))
				return "Trail Selector - No Children";
			return "Refresh Map - No Children";
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}
	}

	/**
	 * Only closes the menu sheet; its title is null, and its name is the localised close string.
	 */
	public class CloseItem implements MenuWidget.Item
	{
		@Override
		public void onSelected()
		{
			((LinearLayout) menuSheet.getParent()).removeView(menuSheet);
		}

		@Override
		public int getIcon()
		{
			return AppResources.DrawableRes.ic_delete;
		}

		@Override
		public String getName()
		{
			return a(AppResources.StringRes.close);
		}

		@Override
		public String getTitle()
		{
			return null;
		}

		@Override
		public List<MenuWidget.Item> getChildren()
		{
			return null;
		}
	}

	/**
	 * Fills one reused info-window view according to the marker snippet: my_location,
	 * waypoint;<id>, trail_point;... from the map click handler, or any other snippet read as two
	 * ';'-separated lines. b(Marker) fills and returns that view, and a(Marker) returns null.
	 */
	private class WaypointInfoWindow implements com.androidmapsextensions.GoogleMap.InfoWindowAdapter
	{
		private String subtitle;
		private String firstLine;
		private String secondLine;
		/**
		 * Inflated once when the adapter is created, so each marker refills the same view instead
		 * of inflating a new one.
		 */
		private View infoWindow = g().getLayoutInflater().inflate(AppResources.LayoutRes.infowindow_layout, null);

		WaypointInfoWindow()
		{
		}

		/**
		 * Field 1 of a waypoint snippet is the waypoint id; null is returned when no waypoint has
		 * that id.
		 */
		private String getAlternateId(String snippet)
		{
			String[] infoParts = snippet.split(";");
			Waypoint waypoint = trailHelper.getWaypoint(infoParts[1]);
			if (waypoint != null)
				return waypoint.getAlternateIdValue();
			return null;
		}

		/**
		 * For trail-point snippets: field 1 must be true, meaning the point is on the selected
		 * trail, and field 3 is the distance passed with the marker position to
		 * getDistanceAlongTrail. A negative result is labelled behind, a positive one ahead and
		 * zero nearby alone; -0.8 gives "0.8 <units> behind", and a null result gives no label.
		 */
		private String getTrailDistanceLabel(com.androidmapsextensions.Marker marker)
		{
			String[] distanceArray = marker.getSnippet().split(";");
			if (!Boolean.parseBoolean(distanceArray[1]))
				return null;
			Boolean isImperial = Boolean.valueOf(Boolean.parseBoolean(distanceArray[2]));
			double routeDistance = Double.parseDouble(distanceArray[3]);
			Double distance = trailHelper.getDistanceAlongTrail(routeDistance, marker.getPosition().latitude,
					marker.getPosition().longitude);
			if (distance == null)
				return null;
			String behindAhead;
			if (distance < 0.0)
				behindAhead = RouteMapFragment.this.a(AppResources.StringRes.behind);
			else if (distance > 0.0)
				behindAhead = RouteMapFragment.this.a(AppResources.StringRes.ahead);
			else
				behindAhead = RouteMapFragment.this.a(AppResources.StringRes.nearby);
			String unitLabel = unitPrefs.getDistanceUnitWordPlural();
			String label = String.valueOf(Math.abs(distance.doubleValue())) + " " + unitLabel + " " + behindAhead;
			return behindAhead.equals(RouteMapFragment.this.a(AppResources.StringRes.nearby)) ? behindAhead : label;
		}

		@Override
		public View b(com.androidmapsextensions.Marker marker)
		{
			fillInfoWindow(marker, infoWindow);
			return infoWindow;
		}

		/**
		 * Sets the title, alternate id, distance and two comment lines by snippet type, hiding the
		 * rows that have nothing to show; a null marker leaves the view untouched.
		 */
		private void fillInfoWindow(com.androidmapsextensions.Marker marker, View view)
		{
			if (marker == null)
				return;

			TextView title = (TextView) view.findViewById(AppResources.IdRes.title);
			TextView alternateIdLabel = (TextView) view.findViewById(AppResources.IdRes.alternate_id);
			TextView commentLabel1 = (TextView) view.findViewById(AppResources.IdRes.snippet1);
			TextView distance = (TextView) view.findViewById(AppResources.IdRes.snippet1a);
			TextView commentLabel2 = (TextView) view.findViewById(AppResources.IdRes.snippet2);

			String snippet = marker.getSnippet();
			if (snippet.equals("my_location"))
			{
				String titleStr = g().getString(AppResources.StringRes.my_location);
				String locLabel = "" + marker.getPosition().latitude + marker.getPosition().longitude;
				String locLabel2 = trailHelper.getLocationMessage("my_location");
				title.setText(titleStr);
				alternateIdLabel.setVisibility(View.GONE);
				commentLabel1.setText(locLabel);
				distance.setText(locLabel2);
				commentLabel2.setText("elevation text");
			}
			else if (snippet.startsWith("waypoint"))
			{
				// Waypoint rows come from trailHelper by waypoint id: distance text from both
				// realms, a location message and elevation text, while the alternate id row is
				// shown only when non-empty.
				String alternateId = getAlternateId(snippet);
				String waypointId = snippet.split(";")[1];
				String trailLabel = trailHelper.getWaypointDistanceText(trailLineRealm, waypointRealm, waypointId);
				String elevationLabel = trailHelper.getLocationMessage(waypointId);
				String commentLabel = trailHelper.getElevationText(waypointId);
				title.setText(marker.getTitle());
				if (alternateId != null && !alternateId.equals(""))
					alternateIdLabel.setVisibility(View.VISIBLE);
				else
					alternateIdLabel.setVisibility(View.GONE);
				alternateIdLabel.setText(alternateId);
				commentLabel1.setText(trailLabel);
				if (elevationLabel == null)
					distance.setVisibility(View.GONE);
				else
					distance.setVisibility(View.VISIBLE);
				distance.setText(elevationLabel);
				commentLabel2.setText(commentLabel);
			}
			else if (marker.getSnippet().startsWith("trail_point"))
			{
				// Fields 4 and 5 are the display distance and elevation line written by the map
				// click handler.
				String[] tag = snippet.split(";");
				String trailLabel = tag[4];
				String elevationLabel = tag[5];
				String dist = getTrailDistanceLabel(marker);
				alternateIdLabel.setVisibility(View.GONE);
				title.setText(marker.getTitle());
				commentLabel1.setText(trailLabel);
				if (dist == null)
					distance.setVisibility(View.GONE);
				else
					distance.setVisibility(View.VISIBLE);
				distance.setText(dist);
				commentLabel2.setText(elevationLabel);
			}
			else
			{
				// Other snippets are split at ';' into two lines and need both fields; a first
				// line of a single space moves the second line up and hides the second row, so "
				// ;Trailhead" shows only "Trailhead".
				TextView distance1 = (TextView) view.findViewById(AppResources.IdRes.snippet1a);
				distance1.setVisibility(View.GONE);

				String titleStr = marker.getTitle();
				TextView titleUI = (TextView) view.findViewById(AppResources.IdRes.title);
				if (titleStr != null)
				{
					titleUI.setText(titleStr);
				}

				if (snippet == null)
				{
					distance1.setVisibility(View.GONE);
				}
				else
				{
					String[] lines = snippet.split(";");
					firstLine = lines[0];
					secondLine = lines[1];

					TextView firstInfoLine = (TextView) view.findViewById(AppResources.IdRes.snippet1);
					if (firstLine.equals(" "))
					{
						firstLine = secondLine;
						secondLine = " ";
					}
					if (firstLine != null)
					{
						firstInfoLine.setText(firstLine);
					}
					else
					{
						firstLine = "";
					}

					TextView secondInfoLine = (TextView) view.findViewById(AppResources.IdRes.snippet2);
					if (secondLine != null || !secondLine.equals(" "))
					{
						secondInfoLine.setVisibility(View.VISIBLE);
						secondInfoLine.setText(secondLine);
					}
					if (secondLine.equals(" "))
					{
						secondInfoLine.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public View a(com.androidmapsextensions.Marker marker)
		{
			return null;
		}
	}

	/**
	 * Called after route waypoints are processed, from LoadWaypointsTask or directly from
	 * loadRouteWaypoints.
	 */
	public interface OnRouteChangedListener
	{
		void onRouteChanged();
	}

	/**
	 * The host must implement this; the fragment stores the listener in a(Context).
	 */
	public interface OnRouteUpdatedListener
	{
		void onRouteUpdated();
	}

	/**
	 * Called by TrailSelectorItem when in-app purchases are available.
	 */
	public interface OnMenuRefreshListener
	{
		void onMenuRefresh();
	}

	/**
	 * The host must implement this; the reference stays package-visible for use outside this
	 * class.
	 */
	public interface OnWaypointSelectedListener
	{
		void onWaypointSelected(String waypointId);
	}

	/**
	 * Called through notifyListener after a map load, a route save or rename, and a route clear.
	 */
	public interface OnRouteLoadedListener
	{
		void onRouteLoaded();
	}

	/**
	 * A tap on a pin of the route being built opens the pin's popup with the route's length, ascent,
	 * descent and grade up to that pin; the title ends in "#<pin number>". Other markers keep the
	 * map's own behaviour.
	 */
	static class MarkerClickListener implements com.androidmapsextensions.GoogleMap.OnMarkerClickListener {
		/**
		 * The listener reads and writes the fragment's popup views and route state directly.
		 */
		final RouteMapFragment fragment;

		MarkerClickListener(RouteMapFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean a(com.androidmapsextensions.Marker marker) {
			String title = marker.getTitle();
			if (title == null || !title.startsWith("new_waypoint;") || fragment.popupView == null)
				return false;
			// Example: title new_waypoint;2 gives index 2 and the popup title "#3"; a title
			// without a number after ';' makes parseInt throw.
			int index = Integer.parseInt(title.substring(title.indexOf(';') + 1));
			fragment.pinPosition = marker.getPosition();
			fragment.tvTitle.setText("#" + (index + 1));
			// Statistics come from RouteManager's segment at the pin's index and stay zero when
			// the index is past the list or the segment has no length, as for a first pin.
			List<com.ellelor.hsa_library.model.TrailSegment> segments = fragment.routeManager.getNewRoutePins();
			double length = 0, ascent = 0, descent = 0;
			if (segments != null && index < segments.size() && segments.get(index).getLength() > 0) {
				length = segments.get(index).getLength();
				ascent = segments.get(index).getAscent();
				descent = segments.get(index).getDescent();
			}
			fragment.tvLength.setText(fragment.unitPrefs.formatDistance(length));
			fragment.tvAscent.setText(fragment.unitPrefs.formatElevation(ascent));
			fragment.tvDescent.setText(fragment.unitPrefs.formatElevation(descent));
			// The grade passed to formatGrade is computed by TrailLine.average from ascent,
			// descent and length.
			fragment.tvGrade.setText(fragment.unitPrefs.formatGrade(new TrailLine().average(ascent, descent, length)));
			fragment.popupView.setVisibility(View.VISIBLE);
			// Returning true consumes the click, so the map does not open its own info window or
			// move the camera for a draft pin.
			return true;
		}
	}
}
