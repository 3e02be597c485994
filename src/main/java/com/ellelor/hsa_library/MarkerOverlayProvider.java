/*
 * Builds map cluster icons by choosing one of five bundled bitmaps by marker count and drawing the
 * count, centred in white, on a copy. Finished descriptors are cached by count in an LRU cache of
 * up to 128 entries, so a repeated size reuses its icon instead of redrawing it.
 */
package com.ellelor.hsa_library;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

public class MarkerOverlayProvider implements com.androidmapsextensions.ClusterOptionsProvider {

    /**
     * Exclusive upper bounds, paired by index with ICON_RES_IDS; the last is Integer.MAX_VALUE so
     * that counts of 10000 and above still get the fifth icon.
     */
    private final static int[] THRESHOLDS = {10, 100, 1000, 10000, Integer.MAX_VALUE};
    private final static int[] ICON_RES_IDS = {
            R.drawable.m1, R.drawable.m2, R.drawable.m3,
            R.drawable.m4, R.drawable.m5
    };

    private final Paint textPaint;
    private final Rect textBounds;

    /**
     * Decoded once in the constructor and afterwards only copied, never drawn on.
     */
    private final Bitmap[] bitmaps;
    private com.androidmapsextensions.ClusterOptions anchor;

    private android.support.v4.util.LruCache<Integer, com.google.android.gms.maps.model.BitmapDescriptor> iconCache =
            new android.support.v4.util.LruCache<Integer, com.google.android.gms.maps.model.BitmapDescriptor>(128);

    public MarkerOverlayProvider(Resources resources) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        // A 0.5/0.5 anchor centres each icon on the cluster position.
        anchor = new com.androidmapsextensions.ClusterOptions().anchor(0.5f, 0.5f);

        bitmaps = new Bitmap[ICON_RES_IDS.length];
        for (int i = 0; i < ICON_RES_IDS.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(resources, ICON_RES_IDS[i]);
        }

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(resources.getDimension(R.dimen.text_size));
    }

    @Override
    public com.androidmapsextensions.ClusterOptions a(List<com.androidmapsextensions.Marker> features) {
        int clusterSize = features.size();

        // see if we have already the icon for the given cluster size cached

        com.google.android.gms.maps.model.BitmapDescriptor descriptor = iconCache.get(clusterSize);

        if (null != descriptor) {
            return anchor.icon(descriptor);
        }

        // create a new cluster icon for the given size

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            int threshold = THRESHOLDS[i];
            // For 250 markers, the bounds 10 and 100 fail and 250 < 1000 selects m3.
            if (clusterSize < threshold) {
                float clusterLabelOffset;

                // Decoded resource bitmaps are immutable and a Canvas needs a mutable bitmap, so
                // the label goes on an ARGB_8888 copy.
                Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                String clusterLabel = String.valueOf(clusterSize);

                textPaint.getTextBounds(clusterLabel, 0, clusterLabel.length(), textBounds);
                // Centres the label vertically, with textBounds.top negative above the baseline:
                // for a 50px bitmap and bounds top -20, height 20, the baseline is (50-20)/2+20 =
                // 35 and the text spans 15 to 35.
                clusterLabelOffset = (b.getHeight() - textBounds.height()) / 2.0f - textBounds.top;

                Canvas canvas = new Canvas(b);
                canvas.drawText(clusterLabel, b.getWidth() / 2.0f, clusterLabelOffset, textPaint);

                com.google.android.gms.maps.model.BitmapDescriptor fancyCluster = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(b);
                iconCache.put(clusterSize, fancyCluster);

                return anchor.icon(fancyCluster);

            }
        }
        return null;
    }
}
