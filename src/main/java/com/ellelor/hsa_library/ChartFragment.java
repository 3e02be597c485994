package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.hsa_library.floatingbutton.FloatingActionButton;
import com.ellelor.hsa_library.hellocharts.gesture.ZoomType;
import com.ellelor.hsa_library.hellocharts.listener.LineChartOnValueSelectListener;
import com.ellelor.hsa_library.hellocharts.listener.ViewportChangeListener;
import com.ellelor.hsa_library.hellocharts.model.Axis;
import com.ellelor.hsa_library.hellocharts.model.Line;
import com.ellelor.hsa_library.hellocharts.model.LineChartData;
import com.ellelor.hsa_library.hellocharts.model.PointValue;
import com.ellelor.hsa_library.hellocharts.model.ValueShape;
import com.ellelor.hsa_library.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import com.ellelor.hsa_library.hellocharts.view.LineChartView;
import com.ellelor.hsa_library.hellocharts.view.PreviewLineChartView;
import com.ellelor.hsa_library.model.TrailLine;
import com.ellelor.hsa_library.model.TrailPoint;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.DataStore;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ChartFragment shows the preview graph and the 'main' chart for the current selection and allows
 * the user to navigate along the trail by moving the 'my_location' pointer as they hike the trail,
 * by swiping, zooming etc.
 * <p/>
 * Uses HelloCharts to display data
 *
 */
public class ChartFragment extends android.support.v4.app.Fragment {
    private static final String SPACE = " ";
    //Width of the visible distance range around a point
    private static final float VIEWPORT_WIDTH = 5.0F;
    private static final GeoHelper geoHelper = new GeoHelper();
    TrailPurchaseHelper trailRepository;
    private UnitPreferences unitFormatter;
    private View rootView;
    //The chart itself
    private LineChartView chartView;
    private PreviewLineChartView previewChartView;
    //Data source (lines to display) for the main chart and the preview chart
    private LineChartData lineData;
    private LineChartData previewLineData;
    //Smallest distance on the shown trails
    private double minDistance;
    //The current trail/waypoint data range
    private float distanceRange;
    //Elevation range of the waypoints
    private float minElevation;
    private float maxElevation;
    private String trailName;
    WaypointSelectedListener waypointListener;
    //Waypoints of the current selection, ordered by trail distance
    private io.realm.RealmResults<Waypoint> waypoints;
    private DataStore labelFormatter = new DataStore();
    List<Line> dataLines = new ArrayList<>();
    List<Line> markerLines = new ArrayList<>();

    //Set when the chart has data loaded/created
    boolean chartLoaded = false;

    //Id of the touched point (a waypoint id or "my_location")
    String selectedName = "";

    //Prevent loops between the preview chart and the 'main' chart if auto-panning values are set
    public boolean isSyncingMain = false;
    public boolean isSyncingPreview = false;

    /**
     * Get the coordinates found nearest the user's current location on the current hiking route
     *
     * @return the point found nearest the user's current location
     */
    private TrailPoint getNearestPoint() {
        Location location = geoHelper.getStoredLocation(g());
        // Assumes a stored location is always available; a null location would throw here.
        return trailRepository.findNearestForRoute(location.getLatitude(), location.getLongitude());
    }

    /**
     * Get the coordinates of the nearest waypoint to this location
     *
     * @return the point found nearest the user's current location
     */
    private TrailPoint getNearestWaypoint() {
        Location location = geoHelper.getStoredLocation(g());
        return trailRepository.findClosestPoint(location.getLatitude(), location.getLongitude());
    }

    /**
     * Get the distinct icon group names of the waypoints, one for each data series
     *
     * @return the group names
     */
    private ArrayList<String> getWaypointNames() {
        //waypoints ordered by distance
        ArrayList<String> icons = new ArrayList<String>();
        int size = waypoints.size();
        for (int i = 0; i < size; i++) {
            Waypoint wpt = waypoints.get(i);
            // Points with id -1 are skipped here; buildDataLines still matches every waypoint in a
            // group by name without this check.
            if (wpt.getIdValue() == -1) //Ignore elevation interpolation points
                continue;
            // The first raw icon part is the group key; one series is built per distinct key, in
            // the order each key first appears along the trail.
            String name = wpt.getIconsRawParts()[0];
            if (icons.size() == 0) {
                icons.add(name);
            } else {
                int j = 0;
                boolean matches = false;
                for (j = 0; j < icons.size(); j++) {
                    if (name.equals(icons.get(j))) {
                        matches = true;
                        break;
                    }
                }
                if (!matches) {
                    icons.add(name);
                }
            }
        }//END: for each waypoint
        return icons;
    }

    /**
     * Return a description of our status relative to the selected trail (on trail; 0.4 miles off trail, 2.0 km off trail; etc.)
     *
     * @return Distance info string or null if not available
     */
    private String getDistanceLabel() {
        Location location = geoHelper.getStoredLocation(g());
        TrailPoint point = trailRepository.findNearestForRoute(location.getLatitude(), location.getLongitude());  //Route or straight line point
        if (point == null) return null;
        double typicalOffTrail = geoHelper.haversineDistance(location.getLatitude(), point.getLatitude(),
                location.getLongitude(), point.getLongitude());
        String unit = unitFormatter.getDistanceUnitWordPlural();

        // Within 15 meters counts as on trail; up to 100 is shown in elevation units; beyond that
        // in distance units. Null is returned when there is no nearby point or the distance
        // converts to zero or less.
        if (typicalOffTrail <= 15) {
            return g().getString(AppResources.StringResources.on_trail);
        } else if (typicalOffTrail <= 100) {
            String abbv = unitFormatter.getElevationUnit().toLowerCase();
            return String.valueOf((double) unitFormatter.toDisplayElevation(typicalOffTrail)) + SPACE + abbv + SPACE +
                    g().getString(AppResources.StringResources.off_trail);
        } else if (unitFormatter.convertToDisplayDistance(typicalOffTrail) > 0) {
            return String.valueOf((unitFormatter.convertToDisplayDistance(typicalOffTrail))) + SPACE + unit + SPACE + g().getString(AppResources.StringResources.off_trail);
        }
        return null;
    }

    /**
     * For each series that we have, for each waypoint in the series, add a point at the waypoint's distance; distance units are user-preference based
     *
     * @return true
     */
    private boolean buildDataLines() {
        // Starts outside any real elevation range so the first waypoint sets both bounds; with no
        // waypoints the bounds stay reversed at 9000 and -100.
        minElevation = 9000;
        maxElevation = -100;
        ArrayList<String> icons = getWaypointNames(); //The series
        boolean useRoute = trailRepository.isRouteSelected();
        int size = icons.size();
        int waySize = waypoints.size();
        for (int i = 0; i < size; i++) {
            String wptName = icons.get(i);

            List<PointValue> pointData = new ArrayList<>();
            for (int j = 0; j < waySize; j++) {
                Waypoint wpt = waypoints.get(j);
                String wptGroupName = wpt.getIconsRawParts()[0];
                if (wptGroupName.equals(wptName)) {
                    double elevationMeters = wpt.getElevationValue();
                    PointValue point = new PointValue((float) unitFormatter.getDistanceInUnits(wpt.getTrailDistanceValue(), useRoute),
                            unitFormatter.toDisplayElevation(elevationMeters));
                    if (elevationMeters < minElevation) {
                        minElevation = (float) elevationMeters;
                    }
                    if (elevationMeters > maxElevation) {
                        maxElevation = (float) elevationMeters;
                    }
                    // The waypoint id stored on the point is what showInfoDialog reads back to
                    // look up the waypoint.
                    point.setTag(wpt.getWaypointIdValue()); //Waypoint ID
                    pointData.add(point);
                }
            }//Done with point
            Line thisLine = new Line(pointData);
            thisLine.a(ValueShape.CUSTOM, wptName);
            thisLine.e(false);
            thisLine.f(true);
            dataLines.add(thisLine);
        }
        return true;
    }

    /**
     * Update the maximum and current viewports for the main and microchart based on our selected trail range
     */
    private void updateViewports() {
        boolean useTrail = trailRepository.isRouteSelected();

        Viewport viewport = new Viewport(chartView.getMaximumViewport());

        viewport.a = (float) unitFormatter.getDistanceInUnits(minDistance, useTrail);
        if (!unitFormatter.isDirectionDefault() && useTrail) {
            // For the secondary direction distances count down, so the window runs from minimum
            // minus range up to minimum. For example a minimum of 0 and a range of 40 gives 0 to
            // -40.
            viewport.a -= distanceRange; //In secondary direction we start at end and count down: 0 to -range.
        }
        viewport.c = (viewport.a + distanceRange);
        viewport.d = unitFormatter.toDisplayElevation(minElevation);
        viewport.b = unitFormatter.toDisplayElevation(maxElevation);

        //Expand it 5% on each side so first/last points are not tight to axes
        float top = viewport.b;
        float bottom = viewport.d;
        float right = viewport.c;
        float left = viewport.a;
        // Pads each side by 5% of its span. An X range of 0 to 40 becomes -2 to 42.
        float deltaY = (top - bottom) * .05f;
        float deltaX = (right - left) * .05f;
        viewport.b = top + deltaY; //Top
        viewport.d = bottom - deltaY; //Bottom
        viewport.a = left - deltaX;  //Left
        viewport.c = right + deltaX; //Right

        // Records the padded top before the branch below changes it, so the preview in the else
        // branch keeps a top without the extra padding.
        float MinBorderVisible = viewport.b;
        String trailKey = g().getString(AppResources.StringResources.app_group);
        if (g().getResources().getBoolean(AppResources.BoolResources.in_app_available) &&
                (
                        trailKey.equals("Florida") || trailName.equals("PNT05PacificNorthwestTrailDemo")
                )
                ) {
            // For this case the main chart top is at least 500, and a bottom above zero drops to
            // -100, so low flat trails still get vertical room.
            if (viewport.b < 500) {
                viewport.b = 500;
            }
            if (viewport.d > 0) {
                viewport.d = -100;
            }
            chartView.setMaximumViewport(viewport);

            //Preview area keeps a top of at least 1000
            Viewport pv = new Viewport(viewport.a, viewport.b, viewport.c, viewport.d);
            if (pv.b < 1000) pv.b = 1000;
            previewChartView.setMaximumViewport(pv);
        } else {
            // The main chart gets a second padding step on top so its top sits above the preview's
            // top.
            viewport.b = viewport.b + deltaY;
            chartView.setMaximumViewport(viewport);

            Viewport pv = new Viewport(viewport.a, MinBorderVisible, viewport.c, viewport.d);

            previewChartView.setMaximumViewport(pv);
        }
        // Turns off automatic viewport calculation so the maximum viewport set above is not
        // replaced when data changes.
        chartView.setViewportCalculationEnabled(false);

        double myLat = geoHelper.getStoredLocation(g()).getLatitude();
        double myLng = geoHelper.getStoredLocation(g()).getLongitude();
        TrailPoint point = trailRepository.findNearestForRoute(myLat, myLng);
        boolean routing = trailRepository.isRouteSelected();

        //Set the starting viewport to -2.5 to +2.5 around nearest point
        Viewport np = new Viewport(previewChartView.getMaximumViewport());

        //Start at the selected waypoint when hints are shown
        Globals globals = Globals.getInstance();
        // When hints are shown the window centres on the selected waypoint; otherwise it centres
        // on the point nearest the stored location; with neither it starts at the trail minimum.
        if (globals.isShowHints()) {
            String waypointId = globals.getSelectedWaypointId();
            Waypoint waypoint = trailRepository.getWaypoint(waypointId);
            if (waypoint != null) {
                // Puts a window VIEWPORT_WIDTH wide centred on the point. A point at 12.0 units
                // shows 9.5 to 14.5.
                np.a = (float) unitFormatter.getDistanceInUnits(waypoint.getTrailDistanceValue(), routing)
                        - (VIEWPORT_WIDTH / 2);
                np.c = np.a + (VIEWPORT_WIDTH);
                np = fitYToVisiblePoints(np);
            }
        } else if (point != null) {
            np.a = (float) unitFormatter.getDistanceInUnits(point.getDistance(), routing)
                    - (VIEWPORT_WIDTH / 2);
            np.c = np.a + (VIEWPORT_WIDTH);
            np = fitYToVisiblePoints(np);
        } else {
            np.a = (float) unitFormatter.getDistanceInUnits(minDistance, routing);
            np.c = np.a + (VIEWPORT_WIDTH);
            np = fitYToVisiblePoints(np);
        }

        previewChartView.setCurrentViewport(np);
        chartView.setCurrentViewport(np);

        previewChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
    }


    /** Sets the X (bottom) and Y (left) axes of the preview chart
     * */
    private void setupAxes() {
        Axis markerXAxis = new Axis();
        Axis markerYAxis = new Axis().b(true);

        previewLineData.b(markerXAxis);
        previewLineData.a(markerYAxis);
    }

    /**
     * Zoom the chart to accomodate the current location if it is different the the nearest point on the chart
     */
    public void resetZoomToLocation() {
        Viewport np = new Viewport(previewChartView.getMaximumViewport());

        boolean routing = trailRepository.isRouteSelected();
        double myLat = geoHelper.getStoredLocation(g()).getLatitude();
        double myLng = geoHelper.getStoredLocation(g()).getLongitude();
        TrailPoint point = trailRepository.findNearestForRoute(myLat, myLng);

        if (point != null) {
            np.a = (float) unitFormatter.getDistanceInUnits(point.getDistance(), routing)
                    - (VIEWPORT_WIDTH / 2);
            np.c = np.a + (VIEWPORT_WIDTH);
            //Fit the Y range
            np = fitYToVisiblePoints(np);

            previewChartView.setCurrentViewport(np);
            chartView.setCurrentViewport(np);

            previewChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);

            refreshIfMoved(point);
        }
    }

    /**
     * Handle value-selection changed
     */
    private class ValueClickListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            showInfoDialog(value);
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Replace the 'my_location' line with one at the route point nearest the current location
     *
     * @return true if the line was added
     */
    public boolean addMyLocationLine() {
        //Overly complex removal
        if (dataLines != null && dataLines.size() > 0) {
            for (int i = 0; i < dataLines.size(); i++) {
                Line thisLine = dataLines.get(i);
                if (thisLine.getName() != null && thisLine.getName().equals("my_location")) {
                    // Removing by index while counting up skips the element that shifts into slot
                    // i, so two adjacent 'my_location' lines in a row leave the second one behind.
                    dataLines.remove(i);
                }
            }
        }

        List<PointValue> pointData = new ArrayList<>();
        TrailPoint point = getNearestPoint();  //Trail vs route point
        if (point != null) {
            float distance = getDistanceX(point);
            float elevation = getElevationY(point);
            PointValue waypoint = new PointValue(distance, elevation);
            waypoint.setTag("my_location");
            pointData.add(waypoint);

            Line dataLine = new Line(pointData);
            dataLine.setName("my_location");
            dataLine.a(ValueShape.CUSTOM, "my_location");
            dataLine.e(false);
            dataLine.f(true);
            dataLines.add(dataLine);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Updates 'my_location' data series based on nearest location point
     * Creates the line if it does not already exist
     */
    public boolean refreshMyLocation() {
        if (chartView == null) return false;
        Viewport p = chartView.getCurrentViewport();

        String labelToFind = "my_location";
        if (dataLines != null && dataLines.size() > 0) {
            boolean foundMyLocation = false;
            for (int i = 0; i < dataLines.size(); i++) {
                Line thisLine = dataLines.get(i);
                // Each line before the 'my_location' line calls addMyLocationLine, which replaces
                // the location line every time; only the first match in later passes stops this.
                if (chartView == null || thisLine.getName() == null || !thisLine.getName().equals(labelToFind)) {
                    if (foundMyLocation == false) { //Add the line while it has not been found yet
                        addMyLocationLine();
                    }
                    continue;
                }
                foundMyLocation = true;
                chartView.cancelDataAnimation();
                for (int j = 0; j < thisLine.m().size(); j++) {
                    PointValue point = (PointValue) thisLine.m().get(j);
                    TrailPoint routePoint = getNearestPoint();  //Trail vs route point
                    if (routePoint != null) {
                        thisLine.f(true);
                        // Moves the existing point to the nearest route point in place instead of
                        // rebuilding the line.
                        point.set(getDistanceX(routePoint), getElevationY(routePoint));

                        //Refresh chart -- but not if showing hints; then it is already in the position we want
                        if (!Globals.getInstance().isShowHints()) {
                            boolean routing = trailRepository.isRouteSelected();
                            p.a = (float) unitFormatter.getDistanceInUnits(((routePoint.getDistance())),
                                    routing) - (VIEWPORT_WIDTH / 2);
                            p.c = p.a + (VIEWPORT_WIDTH);
                            // Keeps the X start so the window can be rebuilt if fitting fails
                            // because the chart has no lines.
                            float saveA = p.a;
                            Viewport fitted = fitYToVisiblePoints(p);
                            if (fitted != null) {
                                p = fitted;
                            } else {
                                p.a = saveA;
                                p.c = p.a + (VIEWPORT_WIDTH);
                            }
                            previewChartView.setCurrentViewport(p);
                            chartView.setCurrentViewport(p);
                        }
                    } else {
                        thisLine.f(false);
                    }
                }
                //Update display
                chartView.startDataAnimation();
            }
        } else {
            // With an empty list the location line is added without any other series present.
            addMyLocationLine();
        }
        return true;
    }

    @Override
    public void ja() {
        super.ja();

        // When the primary trail is not available and a route is selected there is nothing to
        // chart, so loading is skipped; the same rule is applied in ensureDataLoaded and
        // onPreExecute.
        if (!trailRepository.isPrimaryAvailable()) {
            if (trailRepository.isRouteSelected()) return;
        }

        if (!chartLoaded || dataLines == null || dataLines.size() == 0) {
            if (g() != null) loadChartData(g());
        } else {
            updateViewports();
        }
        TextView msg = (TextView) rootView.findViewById(AppResources.IdRes.default_message);
        msg.setVisibility(View.GONE);
    }

    /**
     * Add the required axis labels to the main chart
     *
     * @param context
     * @return true
     */
    private boolean addAxisLabels(Context context) {
        Axis topAxis = new Axis().b(true);
        String upperActivity = context.getString(AppResources.StringResources.distance).toUpperCase(Locale.US);
        String distanceLabel = upperActivity + " (" + unitFormatter.getDistanceUnitWordPlural() + ")";
        topAxis.a(distanceLabel);
        topAxis.c(Color.BLACK);
        topAxis.d(12);

        //Left axis: Y-value labels and lines
        Axis leftAxis = new Axis().b(true);
        upperActivity = context.getString(AppResources.StringResources.elevation).toUpperCase(Locale.US);
        String elevationLabel = upperActivity + " (" + unitFormatter.getElevationUnit() + ")";
        leftAxis.a(elevationLabel);
        leftAxis.c(Color.BLACK);
        leftAxis.d(12);
        leftAxis.d(true);

        //Bottom XAxis - add values
        lineData.b(topAxis);
        lineData.a(leftAxis);
        return true;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        k(true);
        unitFormatter = new UnitPreferences(g());
        this.trailRepository = new TrailPurchaseHelper(g());
    }

    /**
     * A float representation of a rounded distance (ie user units miles, kilos or hikers) for display
     *
     * @param point
     * @return
     */
    private float getDistanceX(TrailPoint point) {
        boolean useTrail = trailRepository.isRouteSelected();
        return (float) unitFormatter.getDistanceInUnits(point.getDistance(), useTrail);
    }

    /**
     * A float representation of an elevation in current user units (ie feet, meters)
     *
     * @param point
     * @return
     */
    private float getElevationY(TrailPoint point) {
        double elevationMeters = point.getElevation();
        return unitFormatter.toDisplayElevation(elevationMeters);
    }

    public void loadChartData(Context context) {
        new LoadChartTask(context).execute(new Void[0]);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        try {
            waypointListener = (WaypointSelectedListener) context;
        } catch (ClassCastException e) {
            // The host activity must implement WaypointSelectedListener; any other context fails
            // while attaching.
            throw new ClassCastException(context.toString() + " must implement OnWaypointSelectedListener");
        }
    }

    /**
     * Get the route data from the densified trails
     */
    private List<Line> queryTrailLines(io.realm.Realm trailDb) {
        boolean useTrail = trailRepository.isRouteSelected();
        List<Line> lines = new ArrayList<>();
        double maxDistance = 0d;
        // Starts at the largest double so the first trail's start distance becomes the minimum.
        minDistance = Double.MAX_VALUE;

        if (!useTrail) {  //use primary trail
            io.realm.RealmResults<TrailLine> routes = trailDb.f(TrailLine.class).
                    d("selectionId", AppDefaults.Constants.mapKey).d("trailId", trailRepository.getCurrentRouteTag()).
                    g();
            if (routes.size() <= 0) return null;
            TrailLine trail = routes.get(0);
            io.realm.RealmList<TrailPoint> routePoints = trail.getPointList();
            // Assumes the trail has at least one point; an empty point list throws here.
            double thisDistance = routePoints.get(0).getDistance();
            double lastDistance = routePoints.get(routePoints.size() - 1).getDistance();
            if (thisDistance < minDistance) {
                minDistance = thisDistance;
            }
            // With a single trail the maximum is its last distance only when that is positive;
            // otherwise it stays 0.
            if (lastDistance > 0) {
                maxDistance = lastDistance;
            }
            //Step through the points so that about one point is kept per 161 distance units
            int increment;
            int chartySize = 161;
            // Increment is 161 divided by the average distance per stored point. For example 1000
            // points over 16100 distance units average 16.1 apart, giving an increment of 10;
            // dense or short trails fall below 1 and are clamped to keep every point.
            increment = (int) (chartySize / (Math.abs((thisDistance - lastDistance)) / (double) routePoints.size()));
            if (increment < 1) {
                increment = 1;
            }

            List<PointValue> trailPoints = new ArrayList<>();
            int m = routePoints.size();
            // Stepping by increment can skip the last point, so it is appended again after the
            // loop; when the step lands exactly on the last index that point appears twice.
            for (int j = 0; j < m; j += increment) {
                float displayDistance = (float) unitFormatter.getDistanceInUnits(routePoints.get(j).getDistance(), useTrail);
                float elevation = unitFormatter.toDisplayElevation(routePoints.get(j).getElevation());
                PointValue pv = new PointValue(displayDistance, elevation);
                trailPoints.add(pv);
            }
            float displayDistance = (float) unitFormatter.getDistanceInUnits(routePoints.get(routePoints.size() - 1).getDistance(), useTrail);
            float elevation = unitFormatter.toDisplayElevation(routePoints.get(routePoints.size() - 1).getElevation());
            PointValue pv = new PointValue(displayDistance, elevation);
            trailPoints.add(pv);
            Line thisLine = new Line(trailPoints);
            thisLine.b(TrailLine.parseHexColor(trail.getColorString()));
            lines.add(thisLine);
        } else { //Routes
            String[] selectedTrail = trailRepository.getSelectionWaypointIds(AppDefaults.Constants.mapKey);
            // A null result means no route selection, so the chart load fails.
            if (selectedTrail == null) return null;

            for (int i = 0; i < selectedTrail.length; i++) {
                io.realm.RealmResults<TrailLine> routes = trailDb.f(TrailLine.class).
                        d("selectionId", AppDefaults.Constants.mapKey).d("trailId", selectedTrail[i]).g();
                if (routes.size() > 0) {
                    TrailLine trail = routes.get(0);
                    io.realm.RealmList<TrailPoint> routePoints = trail.getPointList();
                    double thisDistance = routePoints.get(0).getDistance();
                    double lastDistance = routePoints.get(routePoints.size() - 1).getDistance();
                    if (thisDistance < minDistance) {
                        minDistance = thisDistance;
                    }
                    if (lastDistance > maxDistance) {
                        maxDistance = lastDistance;
                    }
                    //Step through the points so that about one point is kept per 161 distance units
                    int increment;
                    int chartySize = 161;
                    increment = (int) (chartySize / (Math.abs((thisDistance - lastDistance)) / (double) routePoints.size()));
                    if (increment < 1) {
                        increment = 1;
                    }

                    List<PointValue> trailPoints = new ArrayList<>();
                    int m = routePoints.size();
                    for (int j = 0; j < m; j += increment) {
                        TrailPoint point = routePoints.get(j);
                        double distance = point.getDistance();
                        float displayDistance = (float) unitFormatter.getDistanceInUnits(distance, useTrail);
                        float elevation = unitFormatter.toDisplayElevation(point.getElevation());
                        PointValue pv = new PointValue(displayDistance, elevation);
                        trailPoints.add(pv);
                    }
                    float displayDistance = (float) unitFormatter.getDistanceInUnits(routePoints.get(routePoints.size() - 1).getDistance(), useTrail);
                    float elevation = unitFormatter.toDisplayElevation(routePoints.get(routePoints.size() - 1).getElevation());
                    PointValue pv = new PointValue(displayDistance, elevation);
                    trailPoints.add(pv);
                    Line thisLine = new Line(trailPoints);
                    thisLine.b(TrailLine.parseHexColor(trail.getColorString()));
                    lines.add(thisLine);
                }
            }
        }
        // Range covers the full span from the lowest start to the highest end across all lines, in
        // display units.
        distanceRange = (float) unitFormatter.convertToDisplayDistance(Math.abs(minDistance - maxDistance));
        return lines;
    }

    /**
     * Ensure data is loaded for screen displays
     *
     * @param context
     */
    public void ensureDataLoaded(Context context) {
        if (trailRepository == null) {
            trailRepository = new TrailPurchaseHelper(context);
        }

        if (!trailRepository.isPrimaryAvailable()) {
            if (trailRepository.isRouteSelected()) return;
        }

        if (!chartLoaded) {
            loadChartData(context);
        }
        TextView msg = (TextView) rootView.findViewById(AppResources.IdRes.default_message);
        msg.setVisibility(View.GONE);
    }

    private Line mergeLines(List<Line> lines) {
        List<PointValue> allPoints = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            List<PointValue> points = lines.get(i).m();
            //Optimization: drop down to fewer points because this is only for the preview chart and preview chart is smaller than the 'real' chart for performance
            int maxDensity = 10;
            // Keeps every tenth point of each line to make the preview lighter; a line's last
            // point is kept only when its index is a multiple of 10.
            for (int j = 0; j < lines.get(i).m().size(); j = j += maxDensity) {
                PointValue point = points.get(j);
                allPoints.add(point);
            }
        }
        Line theLine = new Line(allPoints);
        return theLine;
    }


    /**
     * Compares location of 'my_location' line to our location and re-draws if it is more than 0.1 display units away
     *
     * @param routePoint The trail or route point nearest to this time's location
     */
    public void refreshIfMoved(TrailPoint routePoint) {
        if (dataLines != null && dataLines.size() > 0) {
            for (int i = 0; i < dataLines.size(); i++) {
                Line thisLine = dataLines.get(i);
                if (chartView == null || thisLine.getName() == null || !thisLine.getName().equals("my_location")) {
                    continue;
                }
                for (int j = 0; j < thisLine.m().size(); j++) {
                    PointValue point = (PointValue) thisLine.m().get(j);
                    // Redraws only when the location marker is more than 0.1 display units from
                    // the nearest route point, which avoids rebuilding the viewport on small
                    // jitters.
                    if (Math.abs((double) point.getX() - (double) getDistanceX(routePoint)) > 0.1) {
                        refreshMyLocation();
                        break;
                    }
                }//Done with point
            }
        }
    }

    /**
     * Apply the marker style to the line and add it to the preview lines
     *
     * @param thisLine
     */
    private void styleMarkerLine(Line thisLine) {
        thisLine.b(ChartUtils.DEFAULT_DARKEN_COLOR);
        thisLine.f(false);
        thisLine.e(true);
        markerLines.add(thisLine);
    }

    /**
     * The task to get and format the waypoint and trail data
     */
    class LoadChartTask extends AsyncTask<Void, Void, Boolean> {
        private boolean skipLoad = false;
        private Context context;

        public LoadChartTask(Context context) {
            this.context = context;
        }

        ChartFragment getFragment() {
            return ChartFragment.this;
        }

        @Override
        protected Boolean doInBackground(Void... values) {
            // Set in onPreExecute when there is nothing to load; the result false leaves the chart
            // unchanged in onPostExecute.
            if (skipLoad) return false;

            RealmInstances repository = new RealmInstances();
            io.realm.Realm waypointsDb = repository.openWaypointsRealm(g());
            io.realm.Realm trailDb = repository.openTrailLineRealm(g());

            //Get waypoints
            queryWaypoints(waypointsDb);

            //If we have no waypoints skip load
            if (waypoints.size() == 0) {
                // Both databases are closed on every exit path from this method.
                chartLoaded = false;
                waypointsDb.close();
                trailDb.close();
                return false;
            }

            List<Line> lines = queryTrailLines(trailDb);

            if (lines == null) {
                waypointsDb.close();
                trailDb.close();
                return false;
            }
            Line thisLine = mergeLines(lines);


            // The merged preview line goes into markerLines before the trail lines, so index 0 of
            // the preview data is the merged line.
            styleMarkerLine(thisLine);
            // Trail lines go into dataLines before the waypoint series, so index 0 of the main
            // chart is a trail line, which fitYToVisiblePoints relies on.
            addMarkerLines(lines); //The list of trail series

            //Add the X (distance) Y (elevation) data points
            buildDataLines();

            previewLineData = new LineChartData(markerLines);
            lineData = new LineChartData(dataLines); /// a line segment for each type of pin

            //Add X and Y axis labels
            if (!addAxisLabels(context)) {
                waypointsDb.close();
                trailDb.close();
                return false;
            }

            setupAxes();

            waypointsDb.close();
            trailDb.close();
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TextView chartTitle = (TextView) rootView.findViewById(AppResources.IdRes.chart_title);
            TextView msg = (TextView) rootView.findViewById(AppResources.IdRes.default_message);
            View separator = rootView.findViewById(AppResources.IdRes.separator);
            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(AppResources.IdRes.open_elevation_menu);
            if (trailRepository == null) {
                trailRepository = new TrailPurchaseHelper(context);
            }

            if (!trailRepository.isPrimaryAvailable()) {
                if (trailRepository.isRouteSelected()) {
                    chartTitle.setVisibility(View.GONE);
                    msg.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.GONE);
                    fab.setVisibility(View.GONE);
                    if (chartView != null) {
                        chartView.setVisibility(View.GONE);
                    }
                    if (previewChartView != null) {
                        previewChartView.setVisibility(View.GONE);
                    }
                    skipLoad = true;
                    return;
                }
            }
            msg.setVisibility(View.GONE);
            separator.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new ForwardClickListener(this));

            chartView = (LineChartView) rootView.findViewById(AppResources.IdRes.chart);
            chartView.setVisibility(View.VISIBLE);
            chartView.setScrollEnabled(true);
            chartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
            chartView.setOnValueTouchListener(new ChartFragment.ValueClickListener());

            previewChartView = (PreviewLineChartView) rootView.findViewById(AppResources.IdRes.chart_preview);
            previewChartView.setVisibility(View.VISIBLE);
            if (!trailRepository.isPrimaryAvailable()) {
                if (trailRepository.isRouteSelected()) {
                    chartLoaded = false;
                    skipLoad = true;
                }
            }

            // Both lists are cleared before the background load, so a reload does not add a second
            // copy of each series.
            if (dataLines != null) dataLines.clear();
            if (markerLines != null) markerLines.clear();

            trailName = AppDefaults.Constants.mapKey;
            String selectionName;
            selectionName = trailRepository.getNameForSelection(trailName);
            String label;
            if (!trailRepository.isRouteSelected()) {
                label = selectionName + ": " + trailRepository.getCurrentRouteTag();
            } else {
                label = selectionName + " (" + unitFormatter.getCurrentSelectionLabel() + ")";
            }

            chartTitle.setVisibility(View.VISIBLE);
            chartTitle.setText(label);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success == true) {
                //Add our location to the my_location series
                addMyLocationLine();
                // Data must be set before updateViewports, which reads the maximum viewport and
                // the lines of the chart.
                chartView.setLineChartData(lineData);
                chartView.setMaxZoom(distanceRange);
                chartView.setViewportChangeListener(new ChartFragment.MainViewportListener());

                previewChartView.setLineChartData(previewLineData);
                // The preview allows one fifth of the main chart's zoom. A 40-unit range gives a
                // main maximum of 40 and a preview of 8.
                previewChartView.setMaxZoom(distanceRange / 5.0f);
                previewChartView.setViewportChangeListener(new ChartFragment.PreviewViewportListener());

                updateViewports();
                chartLoaded = true;
            }
        }
    }

    private void queryWaypoints(io.realm.Realm waypointsDb) {
        String selectionStringKey = AppDefaults.Constants.mapKey;
        String routeTagKey = trailRepository.getCurrentRouteTag();
        waypoints = ((io.realm.OrderedRealmCollection) waypointsDb.f(Waypoint.class).
                d("selection_id", selectionStringKey).d("route_name", routeTagKey).
                b("_id", Integer.valueOf(-1)). //Ignore elevation-interpolation points
                g()).a("trail_distance");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        h(true);

        rootView = inflater.inflate(AppResources.LayoutRes.chart_layout, container, false);

        return rootView;
    }

    private void addMarkerLines(List<Line> lines) {
        for (int i = 0; i < lines.size(); i++) {
            Line thisLine = lines.get(i);
            thisLine.f(false);
            thisLine.e(true);
            dataLines.add(thisLine);
        }
    }

    /**
     * Fit the Y range of the viewport to the points inside its X range; null if the chart has no lines
     */
    private Viewport fitYToVisiblePoints(Viewport np) {
        List<Line> ls = chartView.getLineChartData().n();
        // Clearing chartLoaded makes the next resume reload data. Callers other than
        // refreshMyLocation do not check for a null result.
        if (ls == null || ls.size() == 0) {
            chartLoaded = false;
            return null;
        }
        // Only the first line is scanned, so the Y fit follows whichever series sits at index 0 of
        // the main chart data.
        List<PointValue> vals = ls.get(0).m();  //NOTE Assumes main data chart

        // The initial values are swapped on purpose: maxY starts at the bottom and minY at the
        // top, so the loop below only needs to raise maxY and lower minY toward the visible
        // points.
        float maxY = chartView.getMaximumViewport().d;
        float minY = chartView.getMaximumViewport().b;
        int startIndex = 0;
        int endIndex = 0;
        boolean startFound = false;
        boolean endFound = false;
        //find points for our finite viewport to be sure to be cover the available points
        boolean directionIsDefault = unitFormatter.isDirectionDefault();

        for (int i = 0; i < vals.size(); i++) {
            if (directionIsDefault) {
                // In the default direction distances increase along the list, so start is the
                // first point at or past the left edge and end is the first point at or past the
                // right edge, or the last point if none is.
                if (!startFound && vals.get(i).getX() >= np.a) {  //We look for start
                    startIndex = i;
                    startFound = true;
                }
                // The last index always ends the search, so endIndex stays valid even when the
                // viewport runs past the data.
                if (!endFound && vals.get(i).getX() >= np.c || i == vals.size() - 1) {
                    endIndex = i;
                    endFound = true;
                }
            } else {  //if not directionDefault we are heading away from our Id-0
                // In the other direction distances run downward, so start is the first point at or
                // below the right edge and end is the first point at or below the left edge.
                if (!startFound && vals.get(i).getX() <= np.c) { //Look for start (is the higher value)
                    startIndex = i;
                    startFound = true;
                }
                if (!endFound && vals.get(i).getX() <= np.a || i == vals.size() - 1) {   //go back for lower value
                    endIndex = i;
                    endFound = true;
                }
            } //END: if not default direction
            if (startFound && endFound) {
                break;
            }
        }

        //Check values through our viewport and widen the Y range as needed
        for (int i = startIndex; i <= endIndex; i++) {
            if (vals.get(i).getY() > maxY) {
                maxY = vals.get(i).getY();
            }
            if (vals.get(i).getY() < minY) {
                minY = vals.get(i).getY();
            }
        }


        // Padding is 5% of the full maximum height, not of the fitted range. A maximum of -100 to
        // 900 adds 50 above and below.
        float maxGap = chartView.getMaximumViewport().b - chartView.getMaximumViewport().d;
        float deltaY = maxGap * .05f;
        maxY += deltaY; //as above
        minY -= deltaY;

        Viewport p = new Viewport(np.a, maxY, np.c, minY);

        p.b = maxY;
        p.d = minY;
        return p;
    }

    /**
     * Listener: Main Chart Viewport Change
     */
    private class MainViewportListener implements ViewportChangeListener {
        @Override
        public void onViewportChanged(Viewport viewport) {
            // Flags stop the two listeners from echoing each other's changes: each sets the
            // other's flag while pushing its viewport across.
            if (!isSyncingMain) {
                isSyncingPreview = true;
                previewChartView.setCurrentViewport(viewport);
                isSyncingPreview = false;
            }
        }
    }

    /**
     * Listener: Preview Chart View port change
     */
    private class PreviewViewportListener implements ViewportChangeListener {

        @Override
        public void onViewportChanged(Viewport viewport) {
            if (!isSyncingPreview) {
                isSyncingMain = true;
                chartView.setCurrentViewport(viewport);
                isSyncingMain = false;
            }
        }
    }

    private void showInfoDialog(PointValue point) {
        AlertDialog.Builder builder = new AlertDialog.Builder(g());
        LayoutInflater inflater = g().getLayoutInflater();
        View view = inflater.inflate(AppResources.LayoutRes.infowindow_layout, null);
        TextView title = (TextView) view.findViewById(AppResources.IdRes.title);
        TextView alternateId = (TextView) view.findViewById(AppResources.IdRes.alternate_id);
        TextView snippet1 = (TextView) view.findViewById(AppResources.IdRes.snippet1);
        TextView snippet1a = (TextView) view.findViewById(AppResources.IdRes.snippet1a);
        TextView snippet2 = (TextView) view.findViewById(AppResources.IdRes.snippet2);
        int color = Color.DKGRAY;
        title.setTextColor(color);
        title.setPadding(20, 10, 0, 0);
        alternateId.setTextColor(color);
        alternateId.setPadding(20, 10, 0, 0);

        String name;
        String msg;

        // The point value holds either a waypoint id or 'my_location', set when the series is
        // built.
        selectedName = (String) point.getTag();
        //selectedName is the Id of the touched point: a waypoint id or my_location
        if (selectedName.equals("my_location")) {
            name = g().getString(AppResources.StringResources.my_location);
            msg = getDistanceLabel();
        } else {
            name = trailRepository.getWaypointName(selectedName);

            msg = trailRepository.getLocationMessage(selectedName);
            Waypoint waypoint = trailRepository.getWaypoint(selectedName);
            if (waypoint != null) {
                String comments = waypoint.getAlternateIdValue();
                if (comments != null && !comments.equals("")) {
                    alternateId.setVisibility(View.VISIBLE);
                    alternateId.setText(comments);
                } else {
                    alternateId.setVisibility(View.GONE);
                }
            }
        }
        title.setText(name);
        String distance;
        if (selectedName.equals("my_location")) {
            Location location = geoHelper.getStoredLocation(g());
            // A latitude or longitude of exactly zero is treated as no stored location, and the
            // distance line stays empty.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                TrailPoint nearestPoint = trailRepository.findNearestForRoute(location.getLatitude(), location.getLongitude());
                // Assumes a nearest point exists whenever the location is set; a null here would
                // throw.
                double distanceTotal = nearestPoint.getDistance();
                String trailText = unitFormatter.getDistanceSingularLabel();
                boolean routing = trailRepository.isRouteSelected();
                double temp = unitFormatter.getDistanceInUnits(distanceTotal, routing);
                distance = trailText + SPACE + temp;
            } else {
                distance = "";
            }
        } else {
            RealmInstances repository = new RealmInstances();
            io.realm.Realm trailDb = repository.openTrailLineRealm(g());
            io.realm.Realm locationsDb = repository.openWaypointsRealm(g());

            distance = trailRepository.getWaypointDistanceText(trailDb, locationsDb, (String) selectedName);

            trailDb.close();
            locationsDb.close();
        }

        snippet1.setText(distance);
        snippet1.setVisibility(View.VISIBLE);

        if (msg != null && !msg.equals("")) {
            snippet1a.setVisibility(View.VISIBLE);
            snippet1a.setText(msg);
            // If we are off trail then hide the distance label
            String trailString = B().getString(AppResources.StringResources.off_mile_x_of_the_trailname);
            // An off-trail message replaces the distance line, so the distance is hidden.
            if (msg.startsWith(trailString)) {
                snippet1.setVisibility(View.GONE);
            }
        } else {
            snippet1a.setVisibility(View.GONE);
        }
        //Elevation
        String elevationString = B().getString(AppResources.StringResources.elevation);
        String elev = String.valueOf((int) (point.getY())) + SPACE + unitFormatter.getElevationUnit();
        snippet2.setText(labelFormatter.formatLabel(elevationString) + ": " + elev);
        snippet2.setVisibility(View.VISIBLE);

        snippet1.setPadding(20, 0, 0, 0);
        snippet1a.setPadding(20, 0, 0, 0);
        snippet2.setPadding(20, 0, 0, 10);

        String positiveTextkey = g().getString(AppResources.StringResources.detail_page);
        if (selectedName.equals("my_location")) {
            // An empty label leaves the location dialog without a visible detail button.
            positiveTextkey = "";
        }
        builder.setView(view).setView(view)
                .setPositiveButton(positiveTextkey, new LocationPickListener(this))
                .setNegativeButton(AppResources.StringResources.close, new SettingsDialogClickListener(this));
        AlertDialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Upper-left corner
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Places the dialog 100 pixels from the upper-left corner so it is less likely to cover
        // the centre of the chart.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 100;
        params.y = 100;

        dialog.show();
    }


    //---------------------------------------------------------
    //region Interfaces
    public interface WaypointSelectedListener {
        void onWaypointSelected(String trailId);
    }
    //endregion
}
