/*
 * Drives the settings screen as the map menu opens it, on top of a main screen launched for a
 * returning user. launchReturningUser seeds the preferences and starts the app, open starts
 * PreferencesActivityHC with the menu's extras, and choose taps an entry in the list dialog that
 * the screen shows. Each test then checks the stored preference, which activity ends on top, and,
 * for units, the text that the scale bar draws. Every step goes through the one Host, which
 * launches, opens, runs and reports the top activity.
 */
package com.ellelor.hsa_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellelor.hsa_library.utils.ScaleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as the map menu opens it (PreferencesActivityHC with the menu's extras), over
 * the main screen of a returning user, and the main screen's reactions to the choices.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit 4 creates a new instance of the test class for each test method, so every test gets a
     * fresh Host and none shares activities with another.
     */
    private final Host host = new Host();

    private Activity launchReturningUser() throws Exception {
        // The values are committed before host.launch so the main screen reads them on its first
        // start. commit() writes synchronously, unlike apply(). trail_identity also supplies the
        // suffix of the PREF_MAPS_ key checked further down.
        RuntimeEnvironment.getApplication().getSharedPreferences("hsa_prefs", 0).edit()
                .putBoolean("legal_notice", true).putBoolean("new_legal_notice", true)
                .putBoolean("pref_show_selector", false).putString("trail_identity", "NE01SampleTrail").commit();
        Activity main = host.launch();
        host.run(2000);
        return main;
    }

    /** Taps the entry of the list dialog that the settings screen opened. */
    private void choose(String entry) throws Exception {
        // Relies on the newest AlertDialog being the settings screen's list. A dialog opened after
        // it would be searched instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by their String.valueOf text. Every match is clicked, and if
            // there is none nothing is clicked and the later asserts fail.
            if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Gives the click's effects (preference write, closing, any new activity) time to run
        // before the asserts.
        host.run(500);
    }

    /** The texts the map's scale bar draws. */
    private static List<String> scaleTexts(Activity main) {
        ViewGroup scale = (ViewGroup) main.getWindow().getDecorView().findViewWithTag("scale_container");
        // Expects the ScaleBarView to be the container's last child. The instanceof assert fails
        // fast if the layout puts something else there.
        View bar = scale.getChildAt(scale.getChildCount() - 1);
        assertTrue(bar instanceof ScaleBarView);
        // The bar is given an exact 600×600 size and layout by hand so it has bounds to draw into
        // off screen.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 600);
        List<String> texts = new ArrayList<>();
        // Only this drawText(String, float, float, Paint) overload is recorded. Text drawn through
        // another overload would not appear in the list.
        bar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void metricUnitsFromTheMapMenuChangeTheScaleBar() throws Exception {
        Activity main = launchReturningUser();
        Intent units = new Intent(main, PreferencesActivityHC.class);
        units.putExtra("OPEN_UNITS_PREF", true);
        host.open(units);
        host.run(200);
        choose("Metric");
        // The units choice lands in the default shared preferences, not in "hsa_prefs", stored as
        // the lower-case value "metric".
        assertEquals("metric", PreferenceManager.getDefaultSharedPreferences(main).getString("PREF_UNITS", null));
        // Picking an entry closes the settings screen and returns to main without opening another
        // activity.
        assertEquals(main, host.top());
        // The main screen's reaction redraws the map's scale bar in kilometres or metres.
        List<String> scale = scaleTexts(main);
        // Exactly one text is expected, for example "1.5 km" or "300 m". A second line or an
        // imperial label fails, and the message shows the list.
        assertTrue(scale.toString(), scale.size() == 1 && scale.get(0).matches("[0-9.]+ k?m"));
    }

    @Test
    public void anOfflineMapTypeWithNoMapsOpensTheMapDownload() throws Exception {
        Activity main = launchReturningUser();
        Intent maps = new Intent(main, PreferencesActivityHC.class);
        maps.putExtra("OPEN_MAPSPREF", true);
        // The test starts with map type "1". Choosing "Topo (feet)" without any downloaded maps
        // must store "-1" and pass "-1" on to the download screen.
        maps.putExtra("TOPO_TYPE", "1");
        maps.putExtra("OPEN_FROM_MAP", true);
        host.open(maps);
        host.run(200);
        choose("Topo (feet)");
        // The key is "PREF_MAPS_" plus the trail_identity that launchReturningUser stored.
        assertEquals("-1", main.getSharedPreferences("hsa_prefs", 0).getString("PREF_MAPS_NE01SampleTrail", null));
        assertEquals(TileLoader.class, host.top().getClass());
        assertEquals("-1", host.top().getIntent().getStringExtra("TOPO_TYPE"));
    }
}
