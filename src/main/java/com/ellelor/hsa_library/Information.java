/*
 * Builds its layout in code as a vertical column: a title line with the app's long name and
 * version, then a terms view.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The map menu's app information: the app's name and version above its terms of use.
 */
public class Information extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the package lookup fails, the version stays empty and the title ends with a space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getString(R.string.app_name_long) + " " + version);
        title.setTextSize(20);
        // The padding is in pixels on the left, top and right, with none below so the terms follow
        // the title directly.
        title.setPadding(32, 32, 32, 0);
        layout.addView(title);
        layout.addView(new TermsLinkView(this, 1));
        setContentView(layout);
    }
}
