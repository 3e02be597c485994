/*
 * Lets the user pick a map type and a storage location, then downloads that map set's .zip
 * archives from an S3 bucket into app storage. Once the stored files match the expected size, it
 * offers to delete them instead. onCreate reads the map type from the intent, sizes the set
 * through initMapSetSizes and builds the radio groups. It then calls updateDownloadState and
 * refreshStorageOptions, which together decide which options and storage rows show.
 * DownloadMapsTask lists the bucket prefix, writes each archive under storageBasePath and
 * publishes cumulative kilobytes to the shared progressDialog. On success it saves the map type in
 * two preference files and finishes; on failure it relaunches this activity with a LOST_CONNECTION
 * extra.
 */
package com.ellelor.hsa_library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.ellelor.hsa_library.AppDefaults.Constants;
import com.ellelor.hsa_library.utils.FileStorage;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Provides a selection of map styles to download then downloads them in the user-specified storage location.  Maps are downloaded using AWS.
 */
public class TileLoader extends android.support.v7.app.AppCompatActivity implements ConfirmDialog.DialogListener {

    /**
     * Action codes travel as the numeric tag of a ConfirmDialog; onDialogPositiveClick parses the
     * tag and compares it with these values, so startDownload's tag "1" means ACTION_START.
     */
    private static final int ACTION_START = 1;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_CANCEL = 4;

    private String prefsName;
    /**
     * Entries of the map_types array; each entry "-1" to "-4" makes one map type radio visible in
     * onCreate.
     */
    private String[] mapTypes;
    
    /**
     * Shared by initMapSetSizes, startDownload, onDialogPositiveClick and the task; its maximum
     * and progress are counted in kilobytes.
     */
    ProgressDialog progressDialog;
    private DownloadMapsTask downloadTask;

    RadioButton downloadAllRadio;
    RadioButton downloadNoneRadio;
    private RadioGroup mapTypeRadioGroup;
    private RadioGroup downloadRadioGroup;

    private RadioButton feetRadio;
    private RadioButton metersRadio;
    private RadioButton satelliteRadio;
    private RadioButton openStreetMapRadio;
    private TextView downloadHeader;
    private TextView downloadHeader2;
    RadioGroup storageRadioGroup;
    private RadioButton defaultStorageRadio;
    private RadioButton sdCardStorageRadio;
    
    private S3Object s3Object;
    private TextView mapSetIdentity;

    String tileKey;
    String tileName;
    String currentMapType;
    /**
     * mapSetId and mapFileName both come from Constants.mapKey in initMapSetSizes; mapFileName is
     * the last segment of the bucket prefix and of the local map directory.
     */
    String mapSetId = null;
    private String mapFileName = null;
    /**
     * Map type name taken from the intent and copied into currentMapType, which then selects the
     * size, the bucket folder and the preference keys.
     */
    private String topoType;

    /**
     * Expected size of the selected set in bytes, compared exactly with the stored directory size;
     * 0 makes the label omit a size.
     */
    double downloadSizeBytes = 0.0;
    private double downloadSizeMb = 0.0;
    
    Button startButton;
    /**
     * Holds the most recent page of the bucket listing while the task pages through it.
     */
    ObjectListing objectListing;

    /**
     * Directory prefix ending in '/', derived in refreshStorageOptions; the task saves it in
     * preferences and prepends it to each object key's folder.
     */
    String storageBasePath = null;
    String sdCardPath;
    String internalStoragePath;
    TextView storageHeader;

    private final Context context = this;

    /**
     * Cleared by refreshStorageOptions when any location fails the write probe; later calls to
     * updateDownloadState then leave the storage choice hidden.
     */
    boolean storageWritable = true;
    double bytesTotal = 0.0;
    /**
     * Task result: -1 until a run reaches its last key without error, 0 on success.
     */
    int downloadResult = -1;
    /**
     * Cumulative bytes over all keys, including files already stored, so progress also moves past
     * archives that are skipped.
     */
    long bytesDownloaded = 0;
    /**
     * Size of the stored map directory as measured by updateDownloadState.
     */
    long localFileSize = 0;

    
    /**
     * Returns a label indicating the size of the download.
     * @return String showing size of download
     */
    private String getDownloadLabel() {
        String downloadLabel = null;
        double downloadSize = downloadSizeBytes;
        // Example: downloadSizeBytes 40960 with downloadSizeMb 0 takes the kilobyte form,
        // 40960/1024 = 40; any positive downloadSizeMb takes the megabyte form instead.
        if (downloadSize == 0) {
            downloadLabel = getString(R.string.download_maps);
        } else {
            // downloadSizeMb is set by initMapSetSizes, so that method must run before the label
            // is built.
            if (downloadSizeMb > 0) {
                downloadLabel = getString(R.string.download_maps) + " (" + downloadSizeMb + " " + getString(R.string.megabytes_abbreviation) + ")";
            } else {
                downloadLabel = getString(R.string.download_maps) + " (" + (int) (downloadSize / 1024) + " " + getString(R.string.kilobytes_abbreviation) + ")";
            }
        }
        return downloadLabel;
    }

    /**
     * Initializes size information for downloadable maps
     */
    final void initMapSetSizes() {

    	   GeoHelper formatter = new GeoHelper();

           // Both identifiers are fixed to Constants.mapKey, so the set named by that constant is
           // the one sized and downloaded.
           mapSetId = Constants.mapKey;
           mapFileName = mapSetId;

           // loadMapSizes is called before the Constants size fields are read below.
           new TrailPurchaseHelper(getApplicationContext()).loadMapSizes(mapSetId);
           // An unmatched currentMapType leaves downloadSizeBytes at its previous value, and a
           // null one throws here, so currentMapType must be set first.
           if (currentMapType.equals("feet")) {
               downloadSizeBytes = Constants.feetMapSize;   
           } else if (currentMapType.equals("meters")) {
               downloadSizeBytes = Constants.metersMapSize;
           } else if (currentMapType.equals("satellite")) {
               downloadSizeBytes = Constants.satelliteMapSize;  
           } else if (currentMapType.equals("openstreetmap")) {
               downloadSizeBytes = Constants.openStreetMapSize;
           }
           if (progressDialog == null) {
        	   createProgressDialog();
               }
           // The maximum is in kilobytes, matching what the task publishes; 52428800 bytes gives
           // 51200.
           progressDialog.setMax((int)(downloadSizeBytes/1024));

           // Megabytes passed to roundTo with 1 as its second argument; 52428800 bytes is 50.0
           // before rounding.
           downloadSizeMb = formatter.roundTo((double)((downloadSizeBytes/1024)/1024),1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        prefsName = getString(R.string.prefs);

        mapTypes = getResources().getStringArray(R.array.map_types);

        // Created before initMapSetSizes, which sets its maximum.
        createProgressDialog();

        // Set only by the task's failure path when it relaunches this activity.
        boolean lostConnection = getIntent().getBooleanExtra("LOST_CONNECTION", false);

        if (lostConnection) {
            SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The task writes its failure count into this key before relaunching; the alert shows
            // only when that count is 1.
            if (prefs.getInt("show_mapconnection_lost", 0) == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TileLoader.this);
                builder.setTitle(R.string.connection_lost)
                        .setMessage(R.string.the_connection_to_the_server_was_lost)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new ConnectionLostOkListener(this));
                AlertDialog downloadMapsAlert = builder.create();
                downloadMapsAlert.show();
            }
        }

        // The TOPO_TYPE extra holds the stored value form, converted here to the type name
        // compared below; the task converts back with topoTypeToValue.
        topoType = new UnitPreferences(getApplicationContext()).topoValueToType(getIntent().getStringExtra("TOPO_TYPE"));

        currentMapType = topoType;

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.ic_title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.tileloader_layout);

        // Must run after currentMapType is set and before the app group check below, which reads
        // the mapSetId assigned there.
        initMapSetSizes();

        startButton = (Button)findViewById(R.id.start_button);
        
        mapTypeRadioGroup = (RadioGroup)findViewById(R.id.maptype_radiogroup);
        feetRadio = (RadioButton)findViewById(R.id.download_topo_feet);
        metersRadio = (RadioButton)findViewById(R.id.download_topo_metric);
        satelliteRadio = (RadioButton)findViewById(R.id.download_satellite);
        openStreetMapRadio = (RadioButton)findViewById(R.id.download_openstreetmap);

        String appGroupName = getString(R.string.app_group);
        // The alternative labels for the metric topo and OpenStreetMap options apply only in this
        // app group and for map set ids with these prefixes.
        if ((appGroupName != null) && appGroupName.equals("AUS_NZ_Hiking")) {
            if ((mapSetId != null) && (mapSetId.startsWith("TA") || mapSetId.startsWith("20h_20nz"))) {
                metersRadio.setText(R.string.topo_meters_map_type_TA);
                openStreetMapRadio.setText(R.string.openstreetmap_map_type_TA);	
            }
        }

        downloadRadioGroup = (RadioGroup)findViewById(R.id.download_radiogroup);
        downloadAllRadio =(RadioButton)findViewById(R.id.download_all_maps);
        downloadNoneRadio = (RadioButton)findViewById(R.id.download_no_maps);

        // 31 dp in pixels, used to indent radios whose button circle is hidden so their text still
        // lines up.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, getResources().getDisplayMetrics());
        storageRadioGroup = (RadioGroup)findViewById(R.id.storage_location);
        defaultStorageRadio = (RadioButton)findViewById(R.id.default_storage);
        sdCardStorageRadio = (RadioButton)findViewById(R.id.sdcard_storage);
        storageHeader = (TextView)findViewById(R.id.storage_header);

        downloadHeader = (TextView)findViewById(R.id.download_header);
        downloadHeader2 = (TextView)findViewById(R.id.download_header2);

        if (mapTypes.length > 1) {
            downloadHeader.setVisibility(View.VISIBLE);
        } else {
            downloadHeader2.setText(getString(R.string.action) + ":");		
        }

        int count = 0;

        // Each map_types entry "-1" to "-4" reveals the matching radio; count records how many
        // became visible.
        for (int i=0; i<mapTypes.length; i++) {
            if (mapTypes[i].equals("-1")) {
                feetRadio.setVisibility(View.VISIBLE);
                count+=1;
            } else if (mapTypes[i].equals("-2")) {
                metersRadio.setVisibility(View.VISIBLE);
                count+=1;
            } else if (mapTypes[i].equals("-3")) {
                satelliteRadio.setVisibility(View.VISIBLE);
                count+=1;
            } else if (mapTypes[i].equals("-4")) {
                openStreetMapRadio.setVisibility(View.VISIBLE);
                count+=1;
            }
        }

        // With a single option there is nothing to choose, so each radio's button drawable is made
        // transparent and replaced by the padding.
        if (count == 1) {
            feetRadio.setButtonDrawable(android.R.color.transparent);
            feetRadio.setPadding(padding, 0, 0, 0);
            metersRadio.setButtonDrawable(android.R.color.transparent);
            metersRadio.setPadding(padding, 0, 0, 0);
            satelliteRadio.setButtonDrawable(android.R.color.transparent);
            satelliteRadio.setPadding(padding, 0, 0, 0);
            openStreetMapRadio.setButtonDrawable(android.R.color.transparent);
            openStreetMapRadio.setPadding(padding, 0, 0, 0);	
        }

        // The radio matching the incoming type is checked before the listener is attached, so this
        // initial check does not reach MapTypeCheckListener.
        if (topoType.equals("feet")) {
            mapTypeRadioGroup.check(R.id.download_topo_feet);
        } else if (topoType.equals("meters")) {
            mapTypeRadioGroup.check(R.id.download_topo_metric);
        } else if (topoType.equals("satellite")) {
            mapTypeRadioGroup.check(R.id.download_satellite);
        } else if (topoType.equals("openstreetmap")) {
            mapTypeRadioGroup.check(R.id.download_openstreetmap);
        }

        mapTypeRadioGroup.setOnCheckedChangeListener(new MapTypeCheckListener(this));

        mapSetIdentity = (TextView)findViewById(R.id.map_set_identity);
        String mapSetName = new TrailPurchaseHelper(getApplicationContext()).getNameForSelection(Constants.mapKey);
        mapSetIdentity.setText(mapSetName);

        // As with the map type, the default is checked before MapDownloadCheckListener is
        // attached.
        downloadRadioGroup.check(R.id.download_all_maps);	

        if(downloadAllRadio.getText().equals("INSTALLATION COMPLETE")) {
            downloadNoneRadio.setVisibility(View.VISIBLE);
        }

        downloadRadioGroup.setOnCheckedChangeListener(new MapDownloadCheckListener(this));

        // The second option always reads as a delete action; updateDownloadState decides whether
        // it is visible.
        downloadNoneRadio.setText(R.string.delete_maps);
        // updateDownloadState runs first, so refreshStorageOptions can read the label it sets;
        // storageWritable is still true at this point, so the storage rows may show and then be
        // hidden again if a location fails the probe.
        updateDownloadState();
        refreshStorageOptions();
        startButton.setOnClickListener(new MapDownloadButtonListener(this));
    }
    
    @Override
    protected void onDestroy() {
    	
        // Cancelling with interruption makes the read loop stop at its next isCancelled check.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
           downloadTask.cancel(true);
            }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // The action bar's up button acts as cancel: any running task is cancelled and the
        // activity finishes.
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    
    // Deletes the contents of a directory, leaving the directory itself in place
    private void deleteRecursive(File fileOrDirectory) {
    	
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Subdirectories are emptied before their own delete, since File.delete
                    // removes only empty directories; a non-directory argument is left untouched.
                    if (child.isDirectory()) {
                        deleteRecursive(child);
                    }
                    child.delete();
                }
            }
        }
    }

    /**
     * Prompts user to confirm download if WiFi not present, otherwise starts download task 
     */
    final void startDownload() {
    	
        TrailPurchaseHelper helper = new TrailPurchaseHelper(getApplicationContext());

        // Without Wi-Fi, or without any connection, the user is asked first; the dialog tag "1"
        // equals ACTION_START, so confirming starts the same task in onDialogPositiveClick.
        if (!helper.isWifiConnected() || !helper.isOnline()) {
                    new ConfirmDialog().show(getSupportFragmentManager(), "1");
        } else {
            // The dialog is rebuilt only if it is missing, with its maximum again in kilobytes.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.downloading_maps) + "... (" + getString(R.string.kilobytes_abbreviation) + ")");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax((int)(downloadSizeBytes/1024));
            }

            downloadTask = null;
            // An AsyncTask instance can execute only once, so each start creates a new one;
            // doInBackground does not read the Integer argument.
            downloadTask = new DownloadMapsTask();

            downloadTask.execute((Integer)0);
        }
    }

    /**
     * Cancels download and finishes activity
     *
     */
    final void cancelAndFinish() {
    	
        // Only an unfinished task is cancelled; the activity finishes in either case.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
        }

        finish();	
    }

    /**
     * Empties the given directory through deleteRecursive and fetches nothing; the directory
     * itself stays in place.
     */
    static void downloadFiles(TileLoader loader, File file) {
        loader.deleteRecursive(file);
    }

    /**
     * Asynchronous task to download map archives from AWS into the user-specified storage location
     * 
     */
    class DownloadMapsTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Starts at 0 for each task instance, so the failure path in onPostExecute writes 1.
         */
        int failureCount = 0;
        final TileLoader loader = TileLoader.this;

        private DownloadMapsTask() {}

        @Override
        protected Integer doInBackground(Integer... params) {

            // Reset at the start of each run so progress restarts from zero.
            bytesDownloaded = 0;

            String currentMaps = getString(R.string.prefs);
            SharedPreferences mapPrefs = getSharedPreferences(currentMaps,Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mapPrefs.edit();
            // The storage path is saved before any file is fetched, so updateDownloadState can
            // later find a partial set and offer both download and delete.
            edit.putString("PATH_TO_MAPS_" + Constants.mapKey + "_" + currentMapType, storageBasePath);
            edit.commit(); 

            // The bucket name and the two credential strings are decoded at run time from
            // Credentials and passed to the client.
            String awsID = StringScrambler.decode(Credentials.encodedBucket);
            TrailPurchaseHelper helper = new TrailPurchaseHelper(context);
            String mapFolder = helper.getAppSuffix()+"_maps";
            // Listing prefix, for example X_maps/feet/SET for suffix X, type feet and map file
            // SET; keys below it keep this folder layout locally.
            String bucketPath = mapFolder + "/" + currentMapType + "/" + mapFileName;
            String key = StringScrambler.decode(Credentials.encodedAccessKey);

            String region = StringScrambler.decode(Credentials.encodedSecretKey);
            BasicAWSCredentials s3Credentials = new BasicAWSCredentials(key, region);

            final AmazonS3 s3 = new AmazonS3Client(s3Credentials);

            ListObjectsRequest objectRequest = new ListObjectsRequest().withBucketName(awsID).withPrefix(bucketPath);

            ArrayList<String> objectKeys = new ArrayList<String>();
            ArrayList<Long> objectSizes = new ArrayList<Long>();

            // Listings arrive in pages; the next marker is fed back until a page is no longer
            // truncated, collecting every key and its size in matching order.
            do {
                try {
                    objectListing = s3.listObjects(objectRequest);
                }  catch (AmazonClientException ce) {
                	// A listing failure returns the current downloadResult, which is -1 unless an
                	// earlier run set it, so onPostExecute takes the failure branch.
                	return downloadResult;
                }

                for (S3ObjectSummary awsObjectSummary : objectListing.getObjectSummaries()) {
                    objectKeys.add(awsObjectSummary.getKey());
                    objectSizes.add(awsObjectSummary.getSize());
                    bytesTotal = bytesTotal + awsObjectSummary.getSize();
                }

                objectRequest.setMarker(objectListing.getNextMarker());

            } while (objectListing.isTruncated());

            // objectSizes.get(i) pairs with objectKeys.get(i), and i == size-1 marks the last key,
            // where success is decided.
            for (int i = 0; i < objectKeys.size(); i++)
            {	
            	String objectKey = objectKeys.get(i);
            	
                S3ObjectInputStream inputStream = null;
                FileOutputStream outputStream = null;

                // Only .zip keys are fetched; other keys are skipped, although a non-zip last key
                // still sets success.
                if (objectKey.endsWith(".zip") == true) {

                    // The key is split at its last slash: X_maps/feet/SET/a.zip gives folder
                    // X_maps/feet/SET and name a.zip, stored under storageBasePath plus that
                    // folder.
                    int path = objectKey.lastIndexOf("/");
                    String fileName = objectKey.substring(path+1, objectKey.length());
                    String filePath = objectKey.substring(0, path);
                    String downloadPath = storageBasePath + filePath;

                    File files = new File(downloadPath, fileName);
                    
                    // A local file whose length differs from the listed size is treated as
                    // incomplete and deleted, so it is fetched again below.
                    if (files.exists() && (files.length() != objectSizes.get(i))) {
                        files.delete();
                    }

                    if (!files.exists()) {
                       
                        File downloadDir = new File(downloadPath);
                        
                        if (!downloadDir.exists()) {
                        
                            // mkdirs creates every missing parent below storageBasePath.
                            downloadDir.mkdirs();
                        }

                        try {
                        	
                            s3Object = s3.getObject(new GetObjectRequest(awsID, objectKey));
                            files.createNewFile();

                            inputStream = s3Object.getObjectContent();
                            int connectionLength = -1;

                            outputStream = new FileOutputStream(files);

                            // Copies in 1 KB chunks, stopping at end of stream or as soon as the
                            // task is cancelled.
                            byte buf[] = new byte[1024];

                            int progress = 0;
                            while ((connectionLength = inputStream.read(buf))!= -1 && !isCancelled()) {
                                bytesDownloaded += connectionLength;

                                // Progress is cumulative KB over all files, so it stays in int
                                // range for sets far above 2 GB.
                                progress = (int)(bytesDownloaded/1024);
                                publishProgress(progress);
                                outputStream.write(buf, 0, connectionLength);
                            }

                            outputStream.flush();
                            outputStream.close();

                            // Finishing the last key returns success directly, without going
                            // through downloadResult.
                            if (objectKeys.size()-1 == i) {
                                System.out.println("log tag, objectKeys.size() -1 == i");
                                return 0;
                            }

                            // After a cancel the loop breaks; because the task was cancelled,
                            // AsyncTask then calls onCancelled instead of onPostExecute.
                            if (isCancelled()) {
                                break;
                            }
                          
                        } catch (AmazonClientException ce) {
                        	
                            // An S3 failure is reported as a failure, on the last key too: its
                            // archive was not written, though every earlier key was handled.
                            if (objectKeys.size()-1 == i) {
                            	downloadResult = -1;
                            }

                            return downloadResult;
                            
                        } catch (IOException ioEx) {

                            String ex = ioEx.toString();
                            ex = ex.toLowerCase(Locale.US);
                            // Any IOException ends the task as a failure, as this key's archive is
                            // missing or short; a "connection timed out" one is also logged.
                            if(ex.contains("connection timed out")) {
                            	
                                System.out.println("log tag, IOException is " + ioEx.getMessage() + " for key "+objectKey);
                            }
                            downloadResult = -1;
                            return downloadResult;

                        } finally {

                            // Streams are closed here on every path, including the early returns,
                            // and close errors are ignored; closing the already closed output
                            // stream again does nothing.
                            if (inputStream != null) {

                                try {
                                    inputStream.close();
                                } catch (IOException e) {

                                }
                            }

                            if (outputStream != null) {

                                try {
                                    outputStream.close();
                                } catch (IOException e) {

                                }
                            }
                        }
                    } else {

                        // A file already stored at the right size is skipped, but its size still
                        // counts toward progress, so the bar covers the whole set.
                        bytesDownloaded += objectSizes.get(i);
                        int progress = (int)(bytesDownloaded/1024);

                        publishProgress(progress);

                        // When the last key is already stored, the run succeeds without a fetch.
                        if (objectKeys.size()-1 == i) {
                        	downloadResult = 0;
                            break;
                        }
                    }
                } else {

                    if (objectKeys.size()-1 == i) {
                        downloadResult = 0;
                    }
                }
            }

            // Reached when the loop ends without an early return; with no keys at all this is
            // still -1, so an empty listing counts as a failure.
            return downloadResult;
        } 

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (progressDialog != null) {
            	
            	// The task publishes KB, as setMax (downloadSizeBytes/1024) counts; the secondary
            	// bar is a percentage of downloadSizeBytes. If downloadSizeBytes is 0, the
            	// division yields Infinity and the int cast gives Integer.MAX_VALUE.
            	progressDialog.setProgress(values[0]);
                // Example: 25600 KB published with downloadSizeBytes 52428800 gives
                // 100*1024*25600/52428800 = 50, while the primary bar sits at 25600 of its 51200
                // maximum.
                progressDialog.setSecondaryProgress((int) (100 * 1024.0 * values[0] / downloadSizeBytes));
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Back on the dialog cancels through CancelDownloadPrompt, while touches outside the
            // dialog were already set not to dismiss it.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new CancelDownloadPrompt(this));

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {

        	// A result of 4, the ACTION_CANCEL value, cancels and clears the task instead of
        	// reporting success or failure.
        	if (result == 4) {

        		if (downloadTask != null) {
        			downloadTask.cancel(true);
	        		downloadTask = null;  
        		}
	            
	        } else {
	
	            // result is null-checked before unboxing; 0 is the only success value.
	            if (result != null && result == 0) {
	
	                UnitPreferences unitPrefs = new UnitPreferences(getApplicationContext());
	                // The type name is converted back to its stored value form, the same form
	                // onCreate reads from TOPO_TYPE.
	                String topoType = unitPrefs.topoTypeToValue(currentMapType);
	
	                String PREFS_NAME = getString(R.string.prefs);
	                SharedPreferences mapPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
	                SharedPreferences.Editor edit = mapPrefs.edit();
	                SharedPreferences.Editor defaultEdit = defaultPrefs.edit();
	
	                // The choice is stored per map set in the app's preference file and globally
	                // in the default preferences.
	                edit.putString("PREF_MAPS_" + Constants.mapKey, topoType);
	                defaultEdit.putString("PREF_MAPS", topoType); 
	                
	                edit.commit();
	                defaultEdit.commit();

	                if (progressDialog != null) {
	                    progressDialog.dismiss();
	                }
	
	                // The dialog is dismissed before finishing so it does not outlive the activity
	                // window.
	                cancelAndFinish();	
	
	            } else {
	
	                failureCount = failureCount + 1;
	
	                if (progressDialog != null) {
	                    progressDialog.dismiss();
	                }
	
	                SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = prefs.edit();
	                // The relaunched activity reads this key in onCreate to decide whether to show
	                // the connection-lost alert.
	                edit.putInt("show_mapconnection_lost", failureCount);
	                edit.commit();
	
	                if (failureCount == 1) {

	                    Intent tileLoader = new Intent();
		
	                    tileLoader.setClass(context, TileLoader.class);
		
	                    tileLoader.putExtra("LOST_CONNECTION", true);
	                    // The relaunch carries the same map type, so the new instance opens on the
	                    // selection that failed.
	                    tileLoader.putExtra("TOPO_TYPE", new UnitPreferences(context).topoTypeToValue(currentMapType));
	
	                    // With CLEAR_TOP, an existing TileLoader in the back stack has every
	                    // activity above it closed; cancelAndFinish then ends this instance.
	                    tileLoader.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	                    startActivity(tileLoader);
	                    cancelAndFinish();
	                }
	            }
	        }
	    }
	}

    /**
     * Depending on the dialog's tag, starts the download or cancels download and finishes the activity
     */
    @Override
    public void onDialogPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // The tag is parsed as an integer, so a dialog shown with a non-numeric tag throws
        // NumberFormatException here.
        Integer action = Integer.parseInt(dialog.getTag());

    
        if (action == ACTION_START) {
        	
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                // This runs when a cancelled download cleared progressDialog.
                progressDialog.setMessage(getString(R.string.download_maps) + "..." + "("+getString(R.string.kilobytes_abbreviation)+")");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax((int)(downloadSizeBytes/1024));
            }

                // A new task is created each time, since an AsyncTask instance can execute only
                // once.
                downloadTask = null;
                downloadTask = new DownloadMapsTask();
                downloadTask.execute((Integer)0);

        } else if (action == ACTION_BACK) {
        	
            // ACTION_BACK ends the activity; any other tag, ACTION_CANCEL included, does nothing
            // here.
            cancelAndFinish();
        }
    }

    @Override
    public void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog) {
    	
        Integer action = Integer.parseInt(dialog.getTag());


    }

    /**
     * Free bytes are the block size times the available blocks, each cast to long before
     * multiplying so large volumes cannot overflow int; 4096 × 262144 = 1073741824 bytes gives
     * 1024.0 MB before roundTo.
     */
    public static float getFreeSpaceMb(File path) {
    	
    	StatFs stats = new StatFs(path.getPath());
        long bytesAvailable = (long)stats.getBlockSize() * (long)stats.getAvailableBlocks();
        GeoHelper formatter = new GeoHelper();
        
        return (float)formatter.roundTo((float)bytesAvailable/(1024.f*1024.f),1);
    }

    /**
     * Tests writability by creating the directory if needed, then creating and deleting a .probe
     * file in it. Returns false for null, for a directory that cannot be made, for a probe that
     * cannot be created, or on IOException. A stale probe is removed first so that createNewFile
     * can succeed.
     */
    private static boolean canWriteTo( File dir ) {
    	
        if ( dir == null )
            return false;

        boolean canCreate = false;

        File file = new File( dir.toString() );

        if ( !file.isDirectory() )
            canCreate = file.mkdirs();

        if ( !canCreate && !file.isDirectory() )
            return false;

        file = new File( dir.toString(), ".probe" );

        try {
            if ( file.exists() ) {
                file.delete();
            }

            if ( !file.createNewFile() )
                return false;

            file.delete();
            return true;
        } catch ( IOException e ) {
            return false;
        }
    }

    /**
     * Builds a horizontal, determinate dialog counted in kilobytes that ignores outside touches;
     * initMapSetSizes sets its maximum later.
     */
    final void createProgressDialog() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.downloading_maps) + "...(" + getString(R.string.kilobytes_abbreviation) + ")");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);	
    }

    /**
     * Offers a download or a delete, depending on whether the selected maps are already stored completely
     */
    final void updateDownloadState() {
    	
        // Sizes are recomputed first, since currentMapType may have changed since the last call.
        initMapSetSizes();

        String currentMaps = getString(R.string.prefs);
        SharedPreferences mapPrefs = context.getSharedPreferences(currentMaps,Context.MODE_PRIVATE);
        // Saved by the task when a download begins; null means this set and type were never
        // started here.
        String availableMap = mapPrefs.getString("PATH_TO_MAPS_"+Constants.mapKey  + "_" + currentMapType, null);

        TrailPurchaseHelper helper = new TrailPurchaseHelper(this);
        String mapFolder = helper.getAppSuffix()+"_maps";

        String filePath = "";

        if (availableMap != null) {
            // The expected directory is the saved base plus folder, type and mapFileName, the same
            // layout the task builds from object keys.
            filePath = availableMap + mapFolder + "/" +currentMapType + "/" + mapFileName;
        }

        File files = new File(filePath);

        if(files.exists()) {
        	FileStorage s = new FileStorage();
            localFileSize = s.directorySize(files);

            // Any difference from the expected byte count, larger or smaller, offers a download; a
            // non-zero local size also offers deletion.
            if(localFileSize != downloadSizeBytes) {
                downloadAllRadio.setText(getDownloadLabel());
                downloadAllRadio.setVisibility(View.VISIBLE);
                downloadAllRadio.setChecked(true);

                // An empty directory has nothing to delete, so only the download option shows,
                // without its radio circle.
                if (localFileSize == 0) {
                    downloadNoneRadio.setVisibility(View.GONE);
                    downloadAllRadio.setButtonDrawable(android.R.color.transparent);
                } else {
                    downloadNoneRadio.setVisibility(View.VISIBLE);
                }

                startButton.setText(R.string.start_download);

                if (storageWritable) {
                    storageHeader.setVisibility(View.VISIBLE);
                    storageRadioGroup.setVisibility(View.VISIBLE);
                }
            }
            // An exact match means the set is complete: only delete is offered, and the storage
            // choice is hidden since nothing more will be written.
            if(localFileSize == downloadSizeBytes) {
                downloadAllRadio.setVisibility(View.GONE);
                downloadNoneRadio.setChecked(true);
                startButton.setText(R.string.delete_maps);
                storageHeader.setVisibility(View.GONE);
                storageRadioGroup.setVisibility(View.GONE);
                downloadNoneRadio.setVisibility(View.VISIBLE);
            }
        } else {
            downloadAllRadio.setText(getDownloadLabel());
            downloadNoneRadio.setVisibility(View.GONE);
            startButton.setText(R.string.start_download);

            if (storageWritable) {
                storageHeader.setVisibility(View.VISIBLE);
                storageRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the storage locations the maps can be written to, with their free space
     */
    final void refreshStorageOptions() {

        int maxStorageOptions = 0;

        TrailPurchaseHelper helper = new TrailPurchaseHelper(this);
        String mapFolder = helper.getAppSuffix()+"_maps";

        boolean hasInternalStorage = false;
        boolean hasSDCardStorage = false;

        // One directory per storage volume for the map folder type, with the primary external
        // storage first.
        File[] locations = android.support.v4.content.ContextCompat.getExternalFilesDirs(this, mapFolder);

        // storageBasePath is taken from entry 0 by cutting off the map folder segment and keeping
        // the trailing slash, so /storage/emulated/0/Android/data/pkg/files/X_maps becomes
        // /storage/emulated/0/Android/data/pkg/files/.
        int separator = locations[0].toString().lastIndexOf("/");
        storageBasePath = locations[0].toString().substring(0, separator+1);

        // Compared with the installation_complete string; once the label reads that, the storage
        // choices stay hidden.
        if (downloadAllRadio.getText().equals(getString(R.string.installation_complete))) {
            storageRadioGroup.setVisibility(View.GONE);
            storageHeader.setVisibility(View.GONE);

        } else {
            storageRadioGroup.setVisibility(View.VISIBLE);
            storageHeader.setVisibility(View.VISIBLE);

            sdCardStorageRadio.setVisibility(View.GONE);

            // Every location is probed; a single failure hides the storage choice and the method
            // returns before any labels are built.
            boolean anyUnwritable = false;
          
            for (int i = 0; i < locations.length; i++) {
    	
            	boolean canWrite = canWriteTo(locations[i]);

            	if (!canWrite) {
                    storageWritable = false;
                    storageRadioGroup.setVisibility(View.GONE);
                    storageHeader.setVisibility(View.GONE);
                    anyUnwritable = true;
            	}
            }
            
            if (anyUnwritable) {            
                return;	
            }

            for (int i=0; i < locations.length; i++) {
            
            	float freeSpaceMb = getFreeSpaceMb(locations[i]);
                String freeSpaceLabel = " ("+freeSpaceMb +" " + getString(R.string.megabytes_abbreviation) + " " + getString(R.string.available) + ")";

                // Labels switch to gigabytes above 1000 MB; 1024.0 MB becomes 1.0 before rounding.
                if (freeSpaceMb > 1000) {
                    freeSpaceLabel = " ("+ new GeoHelper().roundTo((float)freeSpaceMb/1024.f, 1) + " " + getString(R.string.gigabytes_abbreviation) + " " + getString(R.string.available) + ")";
                }

                // Paths containing "emulated" are taken as internal storage and paths naming
                // sdcard or sd_card as the card; a path matching neither gets no label in this
                // loop.
                if (locations[i].toString().contains("emulated")) {
               
                	hasInternalStorage = true;
                    internalStoragePath = locations[i].toString();
                    String storageLabel = getString(R.string.internal_storage) + freeSpaceLabel; 
                    defaultStorageRadio.setText(storageLabel);
                    maxStorageOptions += 1;

                } else if ((locations[i].toString().toLowerCase().contains("sdcard") || locations[i].toString().toLowerCase().contains("sd_card")) && !locations[i].toString().contains("emulated")) {
                	
                	hasSDCardStorage = true;
                    sdCardPath = locations[i].toString();
                    String storageLabel = getString(R.string.sdcard) + freeSpaceLabel; 
                    sdCardStorageRadio.setText(storageLabel);
                    sdCardStorageRadio.setVisibility(View.VISIBLE);
                    maxStorageOptions += 1;
                }	
            }

            if (!storageWritable) {
                return;
            } else {

                // When path names did not identify both kinds, the fallbacks below label locations
                // by their trimmed paths instead.
                if (!hasInternalStorage || !hasSDCardStorage) {

                    if (!hasInternalStorage && !hasSDCardStorage) {

                        // Neither kind was recognised: entry 0 fills the default radio and entry
                        // 1, if present, the card radio; any further entries are ignored.
                        for (int i = 0; i< locations.length; i++) {

                            String trimmedStoragePath = "";
                            String path = locations[i].toString().toLowerCase();
                            // The app-specific tail is cut at /android/, else /data/, else the
                            // package name; /storage/ABCD-1234/Android/data/pkg/files/X_maps cuts
                            // at index 18 to /storage/ABCD-1234, while an index of 0 or no match
                            // keeps the whole path.
                            int dataPathIndex = path.indexOf("/android/");

                            if (dataPathIndex == -1) {
                                dataPathIndex = path.indexOf("/data/");	
                            }
                            if (dataPathIndex == -1) {
                                dataPathIndex = path.indexOf(getPackageName());
                            }
                            if (dataPathIndex > 0) {
                                trimmedStoragePath = locations[i].toString().substring(0, dataPathIndex);
                            } else {
                                trimmedStoragePath = locations[i].toString();			
                            }

                            float freeSpaceMb = getFreeSpaceMb(locations[i]);
                            String freeSpaceLabel = " ("+freeSpaceMb +" " + getString(R.string.megabytes_abbreviation) + " " + getString(R.string.available) + ")";

                            if (freeSpaceMb > 1000) {
                                freeSpaceLabel = " ("+ new GeoHelper().roundTo((float)freeSpaceMb/1024.f, 1) + " " + getString(R.string.gigabytes_abbreviation) + " " + getString(R.string.available) + ")";
                            }

                            if ( i == 0) {
                                defaultStorageRadio.setText(trimmedStoragePath + freeSpaceLabel);
                                internalStoragePath = locations[i].toString();
                                maxStorageOptions +=1;
                            }
                            if (i == 1) {
                                sdCardStorageRadio.setText(trimmedStoragePath+freeSpaceLabel);
                                sdCardPath = locations[i].toString();
                                sdCardStorageRadio.setVisibility(View.VISIBLE);
                                maxStorageOptions +=1;
                            }
                        }
                    } else if (hasInternalStorage && !hasSDCardStorage) {

                        // Internal storage was found but no card: the first location without
                        // "emulated" becomes the card option.
                        for (int i = 0; i< locations.length; i++) {

                            if (!locations[i].toString().toLowerCase().contains("emulated")) {
                            
                            	String trimmedStoragePath = "";
                                String path = locations[i].toString().toLowerCase();
                                int dataPathIndex = path.indexOf("/android/");

                                if (dataPathIndex == -1) {
                                    dataPathIndex = path.indexOf("/data/");	
                                }
                                if (dataPathIndex == -1) {
                                    dataPathIndex = path.indexOf(getPackageName());
                                }
                                if (dataPathIndex > 0) {
                                    trimmedStoragePath = locations[i].toString().substring(0, dataPathIndex);
                                } else {
                                    trimmedStoragePath = locations[i].toString();			
                                }

                                float freeSpaceMb = getFreeSpaceMb(locations[i]);
                                String freeSpaceLabel = " ("+freeSpaceMb +" " + getString(R.string.megabytes_abbreviation) + " " + getString(R.string.available) + ")";

                                if (freeSpaceMb > 1000) {
                                    freeSpaceLabel = " ("+ new GeoHelper().roundTo((float)freeSpaceMb/1024.f, 1) + " " + getString(R.string.gigabytes_abbreviation) + " " + getString(R.string.available) + ")";
                                }

                                sdCardStorageRadio.setText(trimmedStoragePath + freeSpaceLabel);
                                sdCardPath = locations[i].toString();						
                                sdCardStorageRadio.setVisibility(View.VISIBLE);
                                maxStorageOptions +=1;

                                break;
                            }
                        }
                    } else if (!hasInternalStorage && hasSDCardStorage) {

                        // A card was found but no internal storage: the first location naming
                        // neither sdcard nor sd_card becomes the default option.
                        for (int i = 0; i< locations.length; i++) {

                            if (!locations[i].toString().toLowerCase().contains("sdcard") && !locations[i].toString().toLowerCase().contains("sd_card")) {
                            	
                            	String trimmedStoragePath = "";
                                String path = locations[i].toString().toLowerCase();
                                int dataPathIndex = path.indexOf("/android/");

                                if (dataPathIndex == -1) {
                                    dataPathIndex = path.indexOf("/data/");	
                                }
                                if (dataPathIndex == -1) {
                                    dataPathIndex = path.indexOf(getPackageName());
                                }
                                if (dataPathIndex > 0) {
                                    trimmedStoragePath = locations[i].toString().substring(0, dataPathIndex);
                                } else {
                                    trimmedStoragePath = locations[i].toString();			
                                }

                                float freeSpaceMb = getFreeSpaceMb(locations[i]);
                                String	freeSpaceLabel = " ("+freeSpaceMb +" " + getString(R.string.megabytes_abbreviation) + " " + getString(R.string.available) + ")";

                                if (freeSpaceMb > 1000) {
                                    freeSpaceLabel = " ("+ new GeoHelper().roundTo((float)freeSpaceMb/1024.f, 1) + " " + getString(R.string.gigabytes_abbreviation) + " " + getString(R.string.available) + ")";
                                }

                                defaultStorageRadio.setText(trimmedStoragePath + freeSpaceLabel);
                                internalStoragePath = locations[i].toString();	
                                maxStorageOptions +=1;

                                break;
                            }
                        }
                    }	
                }

                // A single storage option gets the same hidden circle and 31 dp indent as a lone
                // map type in onCreate.
                if (maxStorageOptions == 1) {

                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, getResources().getDisplayMetrics());
                    defaultStorageRadio.setButtonDrawable(android.R.color.transparent);
                    defaultStorageRadio.setPadding(padding, 0, 0, 0);
                    sdCardStorageRadio.setButtonDrawable(android.R.color.transparent);
                    sdCardStorageRadio.setPadding(padding, 0, 0, 0);
                }

                // The listener is attached only after every location has passed the write probe.
                storageRadioGroup.setOnCheckedChangeListener(new StorageSelectionListener(this));

            }
        }
    }
}
