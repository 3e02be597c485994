/*
 * Inflates the shared trail info layout and fills its text view with the permit information, with
 * links that respond to taps.
 */
package com.ellelor.hsa_library;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the permit information in the trail info screen.
 */
public class PermitInfoFragment extends android.support.v4.app.Fragment {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(AppResources.LayoutRes.trail_info_fragment_layout, container, false);
        TextView infoText = (TextView) view.findViewById(AppResources.IdRes.content1);
        infoText.setText(AppResources.StringRes.permit_info_text);
        // Without LinkMovementMethod the links in the text would show but not react to taps.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
