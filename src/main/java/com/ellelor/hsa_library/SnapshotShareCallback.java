/*
 * Shares the route map by email. The map snapshot is saved as a JPEG in the temp external files
 * directory. A mailto intent is then built with the route name in the subject and HTML share text.
 * The image is attached for every package except one.
 */
package com.ellelor.hsa_library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.androidmapsextensions.GoogleMap;

class SnapshotShareCallback implements GoogleMap.SnapshotReadyCallback {
    final RouteMapFragment fragment;

    SnapshotShareCallback(RouteMapFragment parent) {
        fragment = parent;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        FileOutputStream out = null;
        File file = null;
        try {
            String tempDir = fragment.g()
                    .getExternalFilesDir("temp") + "/screenshot.jpg";
            file = new File(tempDir);
            // Any earlier screenshot is deleted first, so the file holds only this snapshot.
            if (file.exists())
                file.delete();
            file.createNewFile();
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the bytes go through a memory buffer and
            // are written to the file in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            byte[] ba = bao.toByteArray();
            out = new FileOutputStream(file);
            out.write(ba);
            out.flush();
            out.close();
        } catch (Throwable t) {
            t.printStackTrace();
            // A missing or partial image is not attached.
            file = null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        Uri uri = null;
        if (file != null)
            uri = Uri.fromFile(file);

        String shareText = fragment.buildShareText();

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps and leaves the
        // recipient empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "", null));

        String state = fragment.trailHelper.getCurrentRouteName();
        new TrailPurchaseHelper(fragment.g()).getAppSuffix();
        String groupName = fragment.B().getString(AppResources.StringRes.hike);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                String.format(fragment.B().getString(AppResources.StringRes.email_subjectline_my_trailname_hike),
                        state, groupName));

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareText));
        String packageName = fragment.g().getPackageName();
        // For this package the subject set above is overwritten, because putExtra replaces a value
        // under the same key, and no image is attached.
        if (packageName.equals("com.ellelor.arizonatrail")) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(fragment.B().getString(AppResources.StringRes.greetings_from_the_trailname),"Arizona Trail"));
        } else if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        fragment.a(emailIntent);

    }
}
