/*
 * Sets up the trail info screen: two buttons that switch the content of one fragment container,
 * the info text fragment placed in it on first start, and an up button that closes the screen.
 */
package com.ellelor.hsa_library;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Trail info screen: the info text, or the permit information, in one container.
 */
public class TrailInfo extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trail_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.trail_info_button).setOnClickListener(new TrailInfoClickListener(this));
        findViewById(R.id.permit_info_button).setOnClickListener(new TrailInfoFragmentOpener(this));
        // This runs only on first creation. After a recreation, the fragment manager puts back the
        // fragment that was showing, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.t_info_fragment_container, new TrailInfoTextFragment(), null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes this activity and goes back to the screen that started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
