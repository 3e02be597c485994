/*
 * Reads and writes per-map data files under the app's internal files directory, one subfolder per
 * map key, and records their state in the app's shared preferences. JSON goes through json-simple:
 * readJsonFile and parseObject return null on failure, while writeJsonFile reports a boolean.
 * saveWaypoints and saveTracks write raw bytes and then set updated, new and exist preferences
 * keyed by the map prefix. migrateStorage moves map archives and photo zips from older folder
 * layouts into per-trail folders and stores each new base path in preferences. Only writes made
 * through writeJsonFile are serialized on fileLock.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ellelor.hsa_library.R;
import com.ellelor.hsa_library.AppDefaults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileStorage {
    /**
     * Static, so it is shared by every FileStorage instance; only writeJsonFile takes it, so
     * saveWaypoints, saveTracks and the copy methods are not serialized against it.
     */
    final static Object fileLock = new Object();

    /**
     * Parses a JSON string into a JSONObject. Returns null if the text does not parse.
     */
    public org.json.simple.JSONObject parseObject(String json) {
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        try {
            // Throws ClassCastException, which is not caught, if the parsed top-level value is not
            // a JSONObject.
            return (org.json.simple.JSONObject)parser.parse(json);
        } catch (org.json.simple.parser.ParseException e) {
            // A parse failure is logged and turned into null, so callers must null-check the
            // result.
            e.printStackTrace();
            return null;
        }
    }

    public org.json.simple.JSONObject readJsonFile(Context ctx, String mapKey, String fileName)
    {
        // The path is filesDir/mapKey/, and fileName is appended as given, so it may name a file
        // in a subfolder.
        String root = ctx.getFilesDir() + "/" + mapKey + "/";

        // Stays null when the file is missing, because the FileNotFoundException branch only logs
        // and then falls through to return vals.
        org.json.simple.JSONObject vals = null;
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        try (FileReader fileReader = new FileReader(root + fileName)) {
            vals = (org.json.simple.JSONObject)parser.parse(fileReader);
        } catch (FileNotFoundException e) {
            System.out.println("log tag, " + "error reading " + fileName );
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (ClassCastException e) {
            return null;
        }
        return vals;
    }

    public boolean fileExists(Context ctx, String mapKey, String fileName) {
        // Builds the same filesDir/mapKey/fileName path as readJsonFile, so true here means
        // readJsonFile will at least find the file.
        String root = ctx.getFilesDir() + "/" + mapKey + "/";
        File file = new File(root + fileName);
        return (file.exists());
    }


    /**
     * Always writes under the AppDefaults.Constants.mapKey folder, whatever map the caller means. Unlike
     * saveWaypoints, it never creates that folder; if the folder is missing, this returns false.
     */
    public boolean writeJsonFile(Context ctx, String fileName, org.json.simple.JSONObject root) {
        String data_root = getDataRoot(ctx);

        try {
            // The lock covers opening, writing and closing, so two concurrent writeJsonFile calls
            // cannot interleave their bytes in one file.
            synchronized (fileLock) {
              try (FileOutputStream fos = new FileOutputStream(new File(data_root + fileName))) {
                  // getBytes uses the platform default charset, which on Android is UTF-8.
                  fos.write(root.toJSONString().getBytes());
              }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes bytes to filesDir/prefix/waypoints.json, replacing any earlier file, then records the
     * timestamp and flags under keys ending in the prefix; for prefix "trail" the keys are
     * waypoints_updated_trail, waypoints_new_trail and waypoints_exist_trail.
     */
    public void saveWaypoints(Context context, byte[] bytes, long timestamp, String prefix) {
        String waypoints_updated = "waypoints_updated_" + prefix;
        String waypoints_new = "waypoints_new_" + prefix;
        String waypoints_exist = "waypoints_exist_" + prefix;

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String data_root = context.getFilesDir() + "/" + prefix + "/";
        try {
            File root = new File( data_root);
            // mkdirs creates the map folder and any missing parents; its result is not checked, so
            // a failure shows up as FileNotFoundException when the file is opened.
            if(!root.exists()){
                root.mkdirs();
            }
            try (FileOutputStream fileOutput = new FileOutputStream(data_root + "waypoints.json")) {
                fileOutput.write(bytes);
            }
            // Preferences change only after the write succeeded; an IOException jumps to the catch
            // and leaves every flag as it was.
            editor.putLong(waypoints_updated, timestamp);
            editor.putBoolean(waypoints_new, true);
            // An empty payload still updates the timestamp and the new flag but never sets exist,
            // and nothing in this class clears an exist flag set earlier.
            if (bytes.length > 0) {
                editor.putBoolean(waypoints_exist, true);
            }
            // commit writes synchronously, so the flags are stored before this method returns.
            editor.commit();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("log tag, " + "FileNotFoundException e " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("log tag, " + "IOException e " + e.getMessage());
        }
    }


    /**
     * Same steps as saveWaypoints, but the file is filesDir/prefix/tracks.ghon and the preference
     * keys start with tracks_.
     */
    public void saveTracks(Context context, byte[] bytes, long timestamp, String prefix) {

        String tracks_updated = "tracks_updated_" + prefix;
        String tracks_new = "tracks_new_" + prefix;
        String tracks_exist = "tracks_exist_" + prefix;

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String data_root = context.getFilesDir() + "/" + prefix + "/";
        String filename = data_root + "tracks.ghon";

        try {
            File root = new File( data_root);
            if(!root.exists()){
                root.mkdirs();
            }

            try (FileOutputStream fileOutput = new FileOutputStream(filename)) {
                fileOutput.write(bytes);
            }

            editor.putLong(tracks_updated, timestamp);
            editor.putBoolean(tracks_new, true);
            if (bytes.length > 0) {
                editor.putBoolean(tracks_exist, true);
            }
            editor.commit();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("log tag, " + "FileNotFoundException e " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("log tag, " + "IOException e " + e.getMessage());
        }
    }



    /**
     * Folder for the map in AppDefaults.Constants.mapKey, with a trailing slash so a file name can be
     * appended directly.
     */
    private String getDataRoot(Context ctx) {
        String mapKey = AppDefaults.Constants.mapKey;
        String root = ctx.getFilesDir() + "/" + mapKey + "/";
        return root;
    }


    /**
     * Expects a filename of the form mapKey_type and splits it at the last underscore, so
     * "big_loop_tracks" gives map key "big_loop" and type "tracks". A name with no underscore
     * makes lastIndexOf return -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public void copyRawResource(Context ctx, int id, String filename) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.prefs), Context.MODE_PRIVATE);

        int splitIndex = filename.lastIndexOf("_");
        String mapkey = filename.substring(0,splitIndex);
        String mapType = filename.substring(splitIndex+1);
        String data_root = ctx.getFilesDir() + "/" + mapkey + "/";

        // The three known types are mapped to their on-disk names; any other type matches neither
        // branch below, and the call then does nothing.
        if (mapType.equals("tracks")) {
            mapType = "tracks.ghon";
        }

        if (mapType.equals("waypoints")) {
            mapType = "waypoints.json";
        }

        if (mapType.equals("routes")) {
            mapType = "routes.json";
        }

        try {
            if (mapType.equals("tracks.ghon") || mapType.equals("waypoints.json")) {
                File root = new File(data_root);
                if (!root.exists()) {
                    root.mkdirs();
                }

                // The raw resource is copied in 1 KB chunks, overwriting any existing file; the
                // finally block closes both streams even if a read or write fails.
                InputStream inputStream = ctx.getResources().openRawResource(id);
                FileOutputStream fileOutputStream = new FileOutputStream(data_root + mapType);

                byte buf[] = new byte[1024];
                int len;
                try {
                    while ((len = inputStream.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, len);
                    }
                } finally {
                    inputStream.close();
                    fileOutputStream.close();
                }
            } else if (mapType.equals("routes.json")) {
                // Routes are not written to a file: the resource text is stored in preferences
                // under my_routes_ followed by the map key.
                InputStream read = ctx.getResources().openRawResource(id);
                InputStreamReader iReader = new InputStreamReader(read);
                BufferedReader buffReader = new BufferedReader(iReader);
                String line;
                StringBuilder value = new StringBuilder();

                // readLine drops line breaks, so a multi-line resource is stored as one line,
                // joined end to end.
                while ((line = buffReader.readLine()) != null) {
                    value.append(line);
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("my_routes_" + mapkey, value.toString());
                editor.commit();

                buffReader.close();
                iReader.close();
                read.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums file sizes recursively; a folder that cannot be listed, or a path that is not a folder,
     * adds 0.
     */
    public static long directorySize(File directory) {
        long length = 0;
        if (directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    length += file.length();
                } else {
                    length += directorySize(file);
                }
            }
        }
        return length;
    }

    /**
     * Runs three moves in order. First, loose map files (or, with in-app purchases, one maps zip
     * per type) go into the default trail's folder. Second, per-trail subfolders move from the old
     * external layout into the new one. Third, photo zips move into the default trail's photo
     * folder. Each map move saves a PATH_TO_MAPS_<trail>_<type> preference holding the parent of
     * the new maps folder.
     */
    public void migrateStorage(Context context) {
        String mapTypeNames[];
        String externalStorage;
        String filesDir;

        // The in_app_available flag picks the branch: without in-app purchases every loose file
        // counts as the default trail's; with it only one maps zip per type is moved.
        if (!context.getResources().getBoolean(R.bool.in_app_available)) {
            mapTypeNames = context.getResources().getStringArray(R.array.map_type_names);
            TrailPurchaseHelper mTrailPurchaseHelper = new TrailPurchaseHelper(context);
            String app_suffix = mTrailPurchaseHelper.getAppSuffix();
            app_suffix += "_maps";

            // externalStorage is the old path, built by hand from the external storage root;
            // filesDir is the folder getExternalFilesDir returns for the same suffix.
            externalStorage = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/" + app_suffix;
            File file = context.getExternalFilesDir(app_suffix);
            // getExternalFilesDir returns null when shared storage is unavailable; the whole
            // migration, photos included, is then skipped.
            if (file == null) {
                return;
            }
            filesDir = file.toString();

            String default_trail = context.getString(R.string.default_trail);
            /**
             * without in app purchasing, loose map files of each map type are moved into the
             * folder of the default trail
             */
            for (int j = 0; j < mapTypeNames.length; j++) {
                String map_type_path = externalStorage + "/" + mapTypeNames[j];
                File map_type = new File(map_type_path);
                if (map_type.exists()) {
                    File files[] = map_type.listFiles();
                    for (int k = 0; k < files.length; k++) {
                        if (files[k].isFile()) {
                            try {
                                String in_sdcard_path = externalStorage + "/" + mapTypeNames[j] + "/" + files[k].getName();
                                File internal;
                                File in_sdcard = new File(in_sdcard_path);
                                // With type "topo" and default trail "main", for example,
                                // old/topo/a.zip goes to filesDir/topo/main/a.zip.
                                String out_path = filesDir + "/" + mapTypeNames[j] + "/" + default_trail;
                                File new_fold = new File(out_path);
                                if (!new_fold.exists()) {
                                    new_fold.mkdirs();
                                }

                                out_path = new_fold.toString() + "/" + files[k].getName();
                                internal = new File(out_path);
                                FileInputStream fr = new FileInputStream(in_sdcard);
                                FileOutputStream fo = new FileOutputStream(internal);
                                byte buff[] = new byte[1024];
                                int byte_read = 0;
                                while ((byte_read = fr.read(buff)) > 0) {
                                    fo.write(buff, 0, byte_read);
                                }
                                fr.close();
                                fo.close();

                                in_sdcard.delete();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException e) {
                                e.printStackTrace();
                                continue;
                            }
                            // Reached only after the copy succeeded; a failed copy keeps the source
                            // file and the old path.
                            files[k].delete();
                            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // out_path is filesDir cut just after its last slash, the folder that
                            // holds the suffix maps folder: for a filesDir of ".../files/x_maps"
                            // it is ".../files/".
                            String out_path = filesDir.substring(0, filesDir.lastIndexOf("/") + 1);
                            editor.putString("PATH_TO_MAPS_" + default_trail + "_" + mapTypeNames[j], out_path);
                            editor.apply();
                        }
                    }
                    // delete removes the type folder only when it is empty, so a folder that still
                    // holds trail subfolders survives for the per-trail pass below.
                    map_type.delete();
                }
            }
        }
        else {
            mapTypeNames = context.getResources().getStringArray(R.array.map_type_names);
            TrailPurchaseHelper mTrailPurchaseHelper = new TrailPurchaseHelper(context);
            String app_suffix = mTrailPurchaseHelper.getAppSuffix();
            app_suffix += "_maps";

            externalStorage = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/" + app_suffix;
            File file = context.getExternalFilesDir(app_suffix);
            if (file == null) {
                return;
            }
            filesDir = file.toString();

            String default_trail = context.getString(R.string.default_trail);
            for (int i = 0; i < mapTypeNames.length; i++) {
                // Only part 1 of the app's own maps archive is looked for; it is renamed to
                // <default trail>_maps.zip inside the trail folder.
                String fname = mTrailPurchaseHelper.getAppSuffix() + "_maps_1.zip";
                String in_dir = externalStorage + "/" + mapTypeNames[i] + "/" + fname;
                try {
                    File file1 = new File(in_dir);
                    if (file1.exists()) {
                        String new_fold = filesDir + "/" + mapTypeNames[i] + "/" + default_trail;

                        File off_line_trail = new File(new_fold);
                        if (!off_line_trail.exists()) {
                            off_line_trail.mkdirs();
                        }

                        String out_dir = filesDir + "/" + mapTypeNames[i] + "/" + default_trail + "/" + default_trail + "_maps.zip";
                        File internal_maps_zip = new File(out_dir);

                        FileInputStream fr = new FileInputStream(file1);
                        FileOutputStream fo = new FileOutputStream(internal_maps_zip);
                        byte buff[] = new byte[1024];
                        int byte_read = 0;
                        while ((byte_read = fr.read(buff)) > 0) {
                            fo.write(buff, 0, byte_read);
                        }

                        fr.close();
                        fo.close();
                        // The source is deleted only after the copy loop and both closes finished
                        // without an exception.
                        file1.delete();
                        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        String out_path = filesDir.substring(0, filesDir.lastIndexOf("/") + 1);
                        editor.putString("PATH_TO_MAPS_" + default_trail + "_" + mapTypeNames[i], out_path);
                        editor.apply();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * here, we move files from old structure on sdcard into new structure on sdcard
         */
        for (int j = 0; j < mapTypeNames.length; j++) {
            String map_dir = externalStorage + "/" + mapTypeNames[j];
            File map_type = new File(map_dir);
            // listFiles returns null for a missing folder; that null is never used, because the
            // loop runs only when the folder exists.
            File trails[] = map_type.listFiles();

            if (map_type.exists()) {
                for (int k = 0; k < trails.length; k++)
                    if (trails[k].isDirectory()) {
                        try {
                            String in_sdcard_path1 = externalStorage + "/" + mapTypeNames[j] + "/" + trails[k].getName();
                            File in_sdcard_dir = new File(in_sdcard_path1);

                            File off_line_trail;
                            String new_fold1 = filesDir + "/" + mapTypeNames[j] + "/" + trails[k].getName();
                            off_line_trail = new File(new_fold1);
                            if (!off_line_trail.exists()) {
                                off_line_trail.mkdirs();
                            }

                            // parts 1 to 9 of the trail's maps, then its .nomedia file
                            for (int i = 1; i <= 10; i++) {
                                String fname;
                                if (i != 10) {
                                    fname = in_sdcard_dir.toString() + "/" + trails[k].getName() + "_maps_" + i + ".zip";
                                } else {
                                    fname = in_sdcard_dir.toString() + "/.nomedia";
                                }

                                File in_sdcard = new File(fname);
                                if (in_sdcard.exists()) {
                                    File internal;
                                    if (!(i == 10)) {
                                        String out_path = off_line_trail.toString() + "/" + trails[k].getName() + "_maps_" + i + ".zip";
                                        internal = new File(out_path);
                                    } else {
                                        String out_path = off_line_trail.toString() + "/.nomedia";
                                        internal = new File(out_path);
                                    }

                                    FileInputStream fr = new FileInputStream(in_sdcard);
                                    FileOutputStream fo = new FileOutputStream(internal);
                                    byte buff[] = new byte[1024];
                                    int byte_read = 0;
                                    while ((byte_read = fr.read(buff)) > 0) {
                                        fo.write(buff, 0, byte_read);
                                    }
                                    fr.close();
                                    fo.close();
                                    in_sdcard.delete();
                                }
                            }
                            // in_sdcard_dir and trails[k] both name the old trail folder; it is
                            // removed only if every file in it was moved out.
                            in_sdcard_dir.delete();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This runs even after a caught exception, so the trail's path preference
                        // is written whether or not its copy finished.
                        trails[k].delete();
                        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        String out_path = filesDir.substring(0, filesDir.lastIndexOf("/") + 1);
                        editor.putString("PATH_TO_MAPS_" + trails[k].getName() + "_" + mapTypeNames[j], out_path);
                        editor.apply();

                    }
                map_type.delete();
            }
        }

        TrailPurchaseHelper mTrailPurchaseHelper = new TrailPurchaseHelper(context);
        String app_suffix = mTrailPurchaseHelper.getAppSuffix();
        app_suffix += "_photos";

        // Photos live in internal storage under filesDir/<suffix>_photos, not in the external maps
        // folders.
        String filesLoc = context.getFilesDir().toString() + "/" + app_suffix;

        if (!context.getResources().getBoolean(R.bool.in_app_available)) {

            try {
            // Without in-app purchases up to four photo zips move into the default trail's folder
            // and keep their names; with it only photos_1.zip does.
            final String filenames[] = {"/photos_1.zip", "/photos_2.zip", "/photos_3.zip", "/photos_4.zip"};

            String default_trail = context.getString(R.string.default_trail);
            for (int i = 0; i < filenames.length; i++) {
                String fname = filesLoc + filenames[i];
                File file = new File(fname);
                if (file.exists()) {
                    String new_fold = filesLoc + "/" + default_trail;

                    File off_line_trail = new File(new_fold);
                    if (!off_line_trail.exists()) {
                        off_line_trail.mkdirs();
                    }

                    String out_dir = filesLoc + "/" + default_trail + filenames[i];
                    File internal = new File(out_dir);

                    FileInputStream fr = new FileInputStream(file);
                    FileOutputStream fo = new FileOutputStream(internal);
                    byte buff[] = new byte[1024];
                    int byte_read = 0;
                    while ((byte_read = fr.read(buff)) > 0) {
                        fo.write(buff, 0, byte_read);
                    }

                    fr.close();
                    fo.close();
                    file.delete();
                }
            }
                // The top-level .nomedia marker is deleted after the zips have moved.
                File nomedfile = new File(filesLoc + "/.nomedia");
                if (nomedfile.exists()) {
                    nomedfile.delete();
                }
                File offLimed = new File(filesLoc + "/" + default_trail + "/.nomedia");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String fname = filesLoc + "/photos_1.zip";

                File file = new File(fname);
                if (file.exists()) {
                    String default_trail = context.getString(R.string.default_trail);
                    String new_fold = filesLoc + "/" + default_trail;

                    File off_line_trail = new File(new_fold);
                    if (!off_line_trail.exists()) {
                        off_line_trail.mkdirs();
                    }

                    String out_dir = filesLoc + "/" +default_trail + "/photos_1.zip";
                    File internal = new File(out_dir);

                    FileInputStream fr = new FileInputStream(file);
                    FileOutputStream fo = new FileOutputStream(internal);
                    byte buff[] = new byte[1024];
                    int byte_read = 0;
                    while ((byte_read = fr.read(buff)) > 0) {
                        fo.write(buff, 0, byte_read);
                    }

                    fr.close();
                    fo.close();
                    file.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
