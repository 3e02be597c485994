/*
 * Map tile source that reads tiles from zip archives on local storage. The constructor finds the
 * map folder for the chosen topo type in prefs. If a single archive named mapKey_maps.zip opens,
 * every tile comes from it; otherwise indexZipFiles records the column range of each zone archive,
 * and each request makes selectZipFile switch the open archive. getTile tries a PNG entry, then a
 * JPG, and returns NO_TILE when neither is read. Reading and archive switching share tileSource
 * and currentZone under the instance lock.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class OfflineTileProvider implements TileProvider {

    /**
     * Chunk size for copying a tile stream into memory; a tile larger than this is simply read in
     * several passes.
     */
    private static final int BUFFER_SIZE = 16384; // 16K buffer
    /**
     * Static, and reassigned by every constructor call.
     */
    private static String mapKey;
    /**
     * True once the single archive has opened; from then on, every request uses the main archive
     * and zone selection is skipped.
     */
    boolean zipAvailable = false;
    /**
     * Folder holding the archives, ending in a slash; it stays empty when prefs hold no map
     * folder.
     */
    private String basePath = "";
    /**
     * Zone number of the archive tileSource was last switched to; -1 means none, and a match lets
     * selectZipFile skip reopening.
     */
    private int currentZone = -1;
    /**
     * Either the open zone archive or the main archive; it is set to null when a request matches
     * no zone.
     */
    private com.android.vending.expansion.zipfile.ZipResourceFile tileSource;
    private final int tileWidth, tileHeight;
    /**
     * Column ranges found in zone archives 1 to 7. They are static, so all provider instances
     * share them and the most recent indexing wins.
     */
    private static int zone1Min, zone2Min, zone3Min, zone4Min, zone5Min, zone6Min, zone7Min;
    private static int zone1Max, zone2Max, zone3Max, zone4Max, zone5Max, zone6Max, zone7Max;

    public OfflineTileProvider(int tileWidth, int tileHeight, Context context) {
        UnitPreferences displayPreferences = new UnitPreferences(context);
        mapKey = AppDefaults.Constants.mapKey;
        SharedPreferences settings = context.getSharedPreferences(context.getString(AppResources.StringRes.prefs), Context.MODE_PRIVATE);
        // The stored topo value falls back to the default topo type resource, then topoValueToType
        // converts it into the folder name used below.
        String currentValue = settings.getString("PREF_MAPS_" + mapKey, context.getString(AppResources.StringRes.default_topo_type));
        currentValue = displayPreferences.topoValueToType(currentValue);
        String DIR_TRAILS = new TrailPurchaseHelper(context).getAppSuffix() + "_maps";
        // The folder is stored per map key and topo type; a folder F gives the base path
        // F/<suffix>_maps/<type>/<mapKey>/.
        String mapFolder = settings.getString("PATH_TO_MAPS_" + AppDefaults.Constants.mapKey + "_" + currentValue, null);
        if (mapFolder != null) {
            // The trailing slash ensures the concatenation below puts a separator after the
            // folder.
            if (!mapFolder.endsWith("/")) {
                mapFolder += "/";
            }
            basePath = mapFolder + DIR_TRAILS + "/" + currentValue + "/" + mapKey + "/";
            // Indexing must run first because it is what sets zipAvailable, which decides whether
            // the main archive is opened.
            indexZipFiles();
            if (zipAvailable) {
                openMainZip();
            }
        }
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * Sets zipAvailable when the single archive opens. Otherwise it scans each zone archive from 1
     * to 7 and stores the lowest and highest leading path number of its entries as that zone's
     * column range.
     */
    private void indexZipFiles() {
        try {
            // Opened only to test that the archive exists and is readable; it is closed at once
            // and opened again later as a ZipResourceFile.
            ZipFile zFile = new ZipFile(basePath + AppDefaults.Constants.mapKey + "_maps.zip");
            zipAvailable = true;
            zFile.close();
            return;
        } catch (IOException e) {
            // A missing single archive is the normal route into per-zone indexing below.
            e.printStackTrace();
        }
        // No single archive: record the column range held by each zone archive
        for (int i = 1; i <= 7; i++) {
            // Starting values such that an archive with no entries leaves min above max, so no
            // column can fall into that zone.
            int minX = 1000000, maxX = 0;
            try {
                ZipFile zFile = new ZipFile(basePath + AppDefaults.Constants.mapKey + "_maps_" + i + ".zip");
                Enumeration enumeration = zFile.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry zEntry = (ZipEntry) enumeration.nextElement();
                    int slashIdx = zEntry.getName().indexOf("/");
                    // Entry names are read as starting with the tile column followed by a slash;
                    // for example, 9372/12540.png gives 9372.
                    int id = Integer.valueOf(zEntry.getName().substring(0, slashIdx));
                    if (id < minX) {
                        minX = id;
                    }
                    if (id > maxX) {
                        maxX = id;
                    }
                }
                zFile.close();
                // Stores the range in the static fields for zone i; a zone whose archive fails to
                // open keeps whatever values it held before.
                if (i == 1) {
                    zone1Min = minX;
                    zone1Max = maxX;
                }
                if (i == 2) {
                    zone2Min = minX;
                    zone2Max = maxX;
                }
                if (i == 3) {
                    zone3Min = minX;
                    zone3Max = maxX;
                }
                if (i == 4) {
                    zone4Min = minX;
                    zone4Max = maxX;
                }
                if (i == 5) {
                    zone5Min = minX;
                    zone5Max = maxX;
                }
                if (i == 6) {
                    zone6Min = minX;
                    zone6Max = maxX;
                }
                if (i == 7) {
                    zone7Min = minX;
                    zone7Max = maxX;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries a PNG entry first and a JPG only if no PNG was read; the tile size comes from the
     * constructor.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        byte[] buffer;
        buffer = readTile(x, y, zoom, ".png");
        if (buffer == null) {
            buffer = readTile(x, y, zoom, ".jpg");
        }
        if (buffer == null) {
            // Returning NO_TILE rather than null tells the map there is no tile at this position,
            // so it does not ask for it again.
            return TileProvider.NO_TILE;
        }
        return new Tile(tileWidth, tileHeight, buffer);
    }

    private byte[] readTile(int x, int y, int zoom, String extension) {
        // getTile may be called concurrently, and the lock keeps archive switching and reading of
        // tileSource and currentZone together.
        synchronized (this) {
            // Without the main archive, the zone is chosen anew on each request from the column
            // and zoom.
            if (!zipAvailable) selectZipFile(x, zoom);
            if (tileSource != null) {
                InputStream in_s = null;
                ByteArrayOutputStream buffer = null;
                try {
                    // Zone archives at zoom 14 and above store entries as column/row without a
                    // zoom prefix, while the main archive and the zoom 10 to 13 archives include
                    // it; for example, zoom 15, x 9372, y 12540 reads 9372/12540.png from a zone
                    // archive.
                    if (zoom >= 14 && !zipAvailable) {
                        in_s = tileSource.getInputStream(x + "/" + y + extension);
                    } else {
                        in_s = tileSource.getInputStream(zoom + "/" + x + "/" + y + extension);
                    }
                    // An absent entry gives a null stream, which returns null and sends getTile on
                    // to the next extension.
                    if (in_s == null) {
                        return null;
                    }
                    buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[BUFFER_SIZE];

                    while ((nRead = in_s.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    buffer.flush();
                    return buffer.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    if (in_s != null) {
                        try {
                            in_s.close();
                        } catch (Exception e) {
                        }
                    }
                    if (buffer != null) {
                        try {
                            buffer.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Zoom 10 to 12 use archive 9 and zoom 13 uses archive 8 whatever the column. Zoom 14 picks
     * archive 6 or 7, and zoom 15 picks archives 1 to 5, by the indexed column ranges, with the
     * first match winning. Any other zoom, or a column outside every range, clears tileSource and
     * sets the zone to -1. Example: at zoom 15, column 9372 with zone 1 not covering it and zone 2
     * covering 9300 to 9399 selects archive 2.
     */
    private void selectZipFile(int tileCol, int cachedZoom) {
        // Pick the zone archive holding the tile column at this zoom level
        int filetype = 0;
        if (cachedZoom == 10 || cachedZoom == 11 || cachedZoom == 12) {
            filetype = 9;
        } else if (cachedZoom == 13) {
            filetype = 8;
        } else if (cachedZoom == 14 && tileCol >= zone6Min && tileCol <= zone6Max) {
            filetype = 6;
        } else if (cachedZoom == 14 && tileCol >= zone7Min && tileCol <= zone7Max) {
            filetype = 7;
        } else if (cachedZoom == 15 && tileCol >= zone1Min && tileCol <= zone1Max) {
            filetype = 1;
        } else if (cachedZoom == 15 && tileCol >= zone2Min && tileCol <= zone2Max) {
            filetype = 2;
        } else if (cachedZoom == 15 && tileCol >= zone3Min && tileCol <= zone3Max) {
            filetype = 3;
        } else if (cachedZoom == 15 && tileCol >= zone4Min && tileCol <= zone4Max) {
            filetype = 4;
        } else if (cachedZoom == 15 && tileCol >= zone5Min && tileCol <= zone5Max) {
            filetype = 5;
        } else {
            tileSource = null;
            filetype = -1;
        }
        // A request in the same zone as the last one keeps the archive already open, so
        // consecutive tiles do not reopen the file.
        if (currentZone == filetype) {
            return;
        }
        try {
            // The zone is recorded before the open, so a failed open is not retried while requests
            // stay in that zone.
            currentZone = filetype;
            if (currentZone == -1) {
                return;
            }
            tileSource = new com.android.vending.expansion.zipfile.ZipResourceFile(basePath + AppDefaults.Constants.mapKey + "_maps_" + filetype + ".zip");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the single archive as the source for all zooms; if the open fails, tileSource stays
     * null and every tile comes back as NO_TILE.
     */
    private void openMainZip() {
        try {
            tileSource = new com.android.vending.expansion.zipfile.ZipResourceFile(basePath + AppDefaults.Constants.mapKey + "_maps.zip");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
