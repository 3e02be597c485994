/*
 * Draws a one-inch map scale bar in the corner of this widget over a Google map. On each draw,
 * onDraw saves the canvas and calls drawScaleBar, which builds black paints and runs the
 * horizontal and then the vertical painter. Each painter converts two screen points one inch
 * apart, around the view centre, into LatLng through the map projection, measures the ground
 * distance with Location.distanceTo, and labels the bar through formatDistance. The
 * showHorizontalBar and showVerticalBar flags choose which bars are painted, and each bar adds or
 * omits its end caps to fit the other.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.GeoHelper;
import com.androidmapsextensions.GoogleMap;

public class ScaleBarView extends android.support.v7.widget.C {

    /**
     * Source of the projection; while it or its projection is null, nothing is drawn.
     */
    private GoogleMap mapHolder;

    /**
     * Physical pixels per inch from the display metrics, so xDpi pixels across is one inch on
     * screen. That pixel length is both the bar length and the span that gets measured.
     */
    float xDpi;
    float yDpi;
    /**
     * Padding, bar thickness and text size are in pixels, not density-independent units.
     */
    float paddingX = 10;
    float paddingY = 10;
    float barThickness = 10;
    int textSize = 50;
    /**
     * imperial picks miles and feet; nautical is only consulted when imperial is false.
     */
    boolean imperial = true;
    boolean nautical = false;
    boolean showHorizontalBar = true;
    boolean showVerticalBar = false;

    public ScaleBarView(Context context, GoogleMap mapHolder) {
        super(context);
        this.mapHolder = mapHolder;
        // The DPI values are read once here, so later changes to the display metrics are not
        // picked up.
        xDpi = context.getResources()
                .getDisplayMetrics()
                .xdpi;
        yDpi = context.getResources()
                .getDisplayMetrics()
                .ydpi;
    }

    private void drawScaleBar( Canvas canvas ) {
        // Both checks let the widget exist before the map is ready without drawing anything.
        if(mapHolder == null) return;
        if( mapHolder.getProjection() == null ) return;
        // New paints are built on every draw, so textSize and barThickness changes take effect on
        // the next frame.
        Paint scaleBarPaint = new Paint();
        scaleBarPaint.setColor( Color.BLACK );
        scaleBarPaint.setAntiAlias( true );
        scaleBarPaint.setStrokeWidth( barThickness );

        Paint textPaint = new Paint();
        textPaint.setColor( Color.BLACK );
        textPaint.setAntiAlias( true);
        textPaint.setTextSize( textSize );
        // Runs first; the vertical painter later rotates the canvas, which would skew anything
        // drawn after it.
        drawHorizontalScale( canvas, textPaint, scaleBarPaint );
        // draws a scale bar on the left, facing up
        drawVerticalScale( canvas, textPaint, scaleBarPaint );
    }

    /**
     * Vertical variant, drawn only when showVerticalBar is set. It measures one inch along the screen's
     * vertical centre line.
     */
    private void drawVerticalScale( Canvas canvas, Paint textPaint, Paint scaleBarPaint )
    {
        // The distance is measured even when the vertical bar is hidden, because showVerticalBar
        // is only checked after the measurement.
        Projection map = mapHolder.getProjection();
        if(map != null) {
            // get locations
            Location location1 = new Location( "ScaleBar location p1" );
            Location location2 = new Location( "ScaleBar location p2" );
            // The points sit half an inch above and below the centre. With height 1000 and yDpi
            // 400 they are y=300 and y=700, 400 pixels or one inch apart.
            LatLng p1 = map.fromScreenLocation( new Point( getWidth() / 2, (int) ( getHeight() / 2 - yDpi / 2f ) ));
            LatLng p2 = map.fromScreenLocation( new Point( getWidth() / 2, (int) ( getHeight() / 2 + yDpi / 2f ) ));
            // get actual distance - distance gives meters
            location1.setLatitude( p1.latitude );
            location2.setLatitude( p2.latitude );
            location1.setLongitude( p1.longitude );
            location2.setLongitude( p2.longitude );
            // distanceTo returns metres along the earth's surface, so this is metres per vertical
            // inch at the centre.
            float metersPerInch = location1.distanceTo( location2 );

            if( showVerticalBar )
            {
                String lengthText = formatDistance( metersPerInch, imperial, nautical );
                // get bounds for rotated text
                Rect bounds = new Rect();
                textPaint.getTextBounds( lengthText, 0, lengthText.length(), bounds );
                // The tick overhang is one fifth of the label height; for a 35-pixel-high label it
                // is 7 pixels.
                double shortTick = (double) bounds.height() / 5.0;
                // The bar runs one inch down from the top padding; the second rectangle is the
                // bottom cap, long enough to shelter the turned label.
                canvas.drawRect(  paddingX, paddingY, paddingX + barThickness, paddingY + yDpi, scaleBarPaint );
                canvas.drawRect( paddingX, paddingY + yDpi, paddingX + bounds.height() + barThickness + (int) shortTick, paddingY + yDpi + barThickness, scaleBarPaint );
                // Without the horizontal bar above, so the vertical bar gets its
                // own top cap.
                if( !showHorizontalBar )
                {
                    // need a top
                    canvas.drawRect( paddingX, paddingY, paddingX + bounds.height() + barThickness + (int) shortTick, paddingY + barThickness, scaleBarPaint );
                }
                // The anchor sits right of the bar past the tick, and halfway down it lowered by
                // half the text width, so after the turn the label is centred along the bar.
                float locX = paddingX + bounds.height() + barThickness + (int) shortTick;
                float locY = paddingY + yDpi / 2f  + bounds.width() / 2;
                // Turning minus 90 degrees about the anchor makes the text read upward along the
                // bar.
                canvas.rotate( -90, locX, locY );
                canvas.drawText( lengthText, locX, locY + (int) shortTick, textPaint );
            }
        }
    }

    /**
     * Returns -1 when there is no projection. Otherwise it returns the ground distance across one
     * horizontal inch at the view centre, as the drawn scale does.
     */
    public double getMetersPerInch()
    {
        double metersPerInch = -1;
        Projection map = mapHolder.getProjection();
        if(map != null) {
            // Uses the same half-inch-either-side horizontal points as drawHorizontalScale, so it
            // matches the label whether or not a bar is shown. Unlike drawScaleBar, it has no null
            // check on mapHolder.
            LatLng p1 = map.fromScreenLocation( new Point( (int) ( getWidth() / 2 - xDpi / 2f ), getHeight() / 2 ));
            LatLng p2 = map.fromScreenLocation( new Point( (int) ( getWidth() / 2 + xDpi / 2f ), getHeight() / 2 ));
            Location location1 = new Location( "ScaleBar location p1" );
            Location location2 = new Location( "ScaleBar location p2" );
            location1.setLatitude( p1.latitude );
            location2.setLatitude( p2.latitude );
            location1.setLongitude( p1.longitude );
            location2.setLongitude( p2.longitude );
            metersPerInch = location1.distanceTo( location2 );
        }
        return metersPerInch;
    }

    @Override
    public void onDraw( Canvas canvas )
    {
        // The save and restore undo the rotation that drawVerticalScale leaves on the canvas.
        canvas.save();
        drawScaleBar( canvas );
        canvas.restore();
    }

    public void setTextSize( int size )
    {
        // Only stored; the new size applies when the view next draws.
        textSize = size;
    }

    public void setImperial( boolean imperial )
    {
        // Only stored; the unit change appears on the next draw.
        this.imperial = imperial;
    }

    /**
     * Draws the one-inch horizontal bar only when showHorizontalBar is set. The label sits centred below
     * it, between the end ticks.
     */
    private void drawHorizontalScale( Canvas canvas, Paint textPaint, Paint scaleBarPaint ) {
        // draws a horizontal scale bar along the top, with the label below it
        Projection map = mapHolder.getProjection();
        if(map != null) {
            // The points lie half an inch left and right of the centre. With width 1080 and xDpi
            // 420 they are x=330 and x=750.
            LatLng p1 = map.fromScreenLocation( new Point( (int) ( getWidth() / 2 - xDpi / 2f ), getHeight() / 2 ));
            LatLng p2 = map.fromScreenLocation( new Point( (int) ( getWidth() / 2 + xDpi / 2f ), getHeight() / 2 ));
            Location location1 = new Location( "ScaleBar location p1" );
            Location location2 = new Location( "ScaleBar location p2" );
            location1.setLatitude( p1.latitude );
            location2.setLatitude( p2.latitude );
            location1.setLongitude( p1.longitude );
            location2.setLongitude( p2.longitude );
            float metersPerInch = location1.distanceTo( location2 );
            if( showHorizontalBar )
            {
                String lengthText = formatDistance( metersPerInch, imperial, nautical );

                Rect bounds = new Rect();
                textPaint.getTextBounds( lengthText, 0, lengthText.length(), bounds );
                double shortTick = (double) bounds.height() / 5.0;
                // The main bar is one inch long and barThickness high, at the top-left padding.
                canvas.drawRect( paddingX, paddingY, paddingX + xDpi, paddingY + barThickness, scaleBarPaint );
                // The right end tick drops below the bar by the label height plus the short tick,
                // framing the label.
                canvas.drawRect( paddingX + xDpi, paddingY, paddingX + xDpi + barThickness, paddingY + bounds.height() + barThickness + (int) shortTick, scaleBarPaint );
                // With the vertical bar drawn, its own strip forms the left end, so this left tick
                // is only added without it.
                if( !showVerticalBar )
                {
                    canvas.drawRect( paddingX, paddingY, paddingX + barThickness, paddingY + bounds.height() + barThickness + (int) shortTick, scaleBarPaint );
                }
                // Centred on the bar, with the baseline at the bottom of the end ticks.
                // bounds.width() / 2 is integer division, so odd widths round down.
                canvas.drawText( lengthText, paddingX + xDpi / 2f - bounds.width() / 2, paddingY + bounds.height() + barThickness + (int) shortTick, textPaint );
            }
        }
    }

    /**
     * Returns a label such as a number and a unit. The imperial and metric branches pass the value
     * to GeoHelper.roundTo and take unit names from string resources; the nautical branch joins
     * raw doubles to literal " nm" and " ft" suffixes.
     */
    private String formatDistance( float meters, boolean imperial, boolean nautical ) {

        GeoHelper mGeoHelper = new GeoHelper();

        if( imperial ) {
            if( (double) meters >= 1609.344 // 1 mile
                    ) {
                // Example: 3218.688 m gives 2.0 miles before rounding to two places.
                return mGeoHelper.roundTo( (double) meters / 1609.344, 2 ) + " " + getContext().getString( AppResources.StringRes.miles_abbreviated );
            } else
            if( (double) meters >= 160.9344 // 1/10 mile
                    ) {
                // Dividing by 160.9344 and then by 10 equals dividing by 1609.344, so 804.672 m
                // gives 0.5 miles here as well.
                return mGeoHelper.roundTo( (double) meters / 160.9344 / 10d, 2 ) + " " + getContext().getString( AppResources.StringRes.miles_abbreviated );
            } else {
                // Below a tenth of a mile the label is in feet: 100 m × 3.2808399 gives 328.08399
                // before rounding to one place.
                return mGeoHelper.roundTo( (double) meters * 3.28083990d, 1 ) + " " + getContext().getString( AppResources.StringRes.feet_abbreviated );
            }
        } else {
            if( nautical ) {
                if( meters >= 1852f // 1 nautical mile
                        ) {
                    return meters / 1852f + " nm";
                } else
                if( meters >= 185f // 1/10 nm,
                        ) {
                    // meters / 185.2 / 10 is meters / 1852, so 926 m gives 0.5 nm.
                    return (double) meters / 185.2 / 10d + " nm";
                } else {
                    return (double) meters * 3.28083990d + " ft";
                }
            } else {
                if( meters >= 1000f // 1 km
                        ) {
                    return mGeoHelper.roundTo( meters / 1000f, 2 ) + " " + getContext().getString( AppResources.StringRes.kilometers_abbreviated );
                } else if( meters > 500
                        ) {
                    // meters / 100 / 10 is meters / 1000, so 750 m gives 0.75 km. Exactly 500 m
                    // falls through to the metres branch because the test is strict.
                    return mGeoHelper.roundTo( (double) meters / 100d / 10d, 2 ) + " " + getContext().getString( AppResources.StringRes.kilometers_abbreviated );
                } else {
                    return mGeoHelper.roundTo( meters, 1 ) + " " + getContext().getString( AppResources.StringRes.meters_abbreviation );
                }
            }
        }
    }

}
