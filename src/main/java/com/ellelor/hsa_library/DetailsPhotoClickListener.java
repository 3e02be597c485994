/*
 * Opens PhotoLoader for the waypoint shown in Details, marking the intent as coming from Details.
 * It then clears the global point list and finishes Details.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.view.View;

import java.util.List;

class DetailsPhotoClickListener implements View.OnClickListener {

    final Details details;

    DetailsPhotoClickListener(Details details) {
        this.details = details;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("CAME_FROM_DETAILS", true);
        intent.putExtra("waypoint_id", details.waypointId);
        intent.setClass(details, PhotoLoader.class);
        details.startActivity(intent);
        Globals.getInstance().setPoints((List) null);
        // Finishing removes Details from the back stack, so backing out of PhotoLoader does not
        // return to it.
        details.finish();
    }
}
