/*
 * Activity that downloads a trail's photo set from Amazon S3 into app storage, or offers to delete
 * it, and shows the progress in a horizontal ProgressDialog. onCreate reads the stored photo-set
 * size and the intent extras, builds the dialog and wires the start button; a positive dialog
 * click tagged ACTION_START then runs DownloadTask. DownloadTask removes old zip files, lists
 * every object under the trail's AndroidPhotos prefix and copies each one below rootPath, skipping
 * files whose size already matches, while publishing byte counts. Its result decides in
 * onPostExecute whether to go back to Details or to relaunch this activity with a lost-connection
 * prompt, and rootPath, downloadedBytes and lastResult are shared between the activity and the
 * task.
 */
package com.ellelor.hsa_library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.view.MenuItem;
import android.widget.Button;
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

import com.ellelor.hsa_library.AppResources.DrawableRes;
import com.ellelor.hsa_library.AppResources.IdRes;
import com.ellelor.hsa_library.AppResources.LayoutRes;
import com.ellelor.hsa_library.AppResources.StringRes;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PhotoLoader extends android.support.v7.app.AppCompatActivity implements ConfirmDialog.DialogListener {
    /**
     * Static app files directory ending in "/", set by initRootPath in onCreate; DownloadTask
     * stores it as PATH_TO_PHOTOS and builds every local file path on it.
     */
    private static String rootPath;
    /**
     * Request codes read from a dialog's tag in onDialogPositiveClick; ACTION_CANCEL is instead
     * compared with the task's result in onPostExecute.
     */
    private static final int ACTION_START = 1;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_CANCEL = 4;
    /**
     * Both result constants equal 0; doInBackground returns RESULT_SUCCESS only after handling the
     * last listed key.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NONE = 0;

    String photoSetId = null;
    long totalSizeBytes = 1;	// default to 1 to avoid divide by zero error

    private final Context context = this;
    /**
     * Most recent page returned by listObjects; its truncation flag and next marker drive the
     * paging loop in doInBackground.
     */
    ObjectListing objectListing;
    String bucketName;
    String pathPrefix;

    /**
     * Sum of the sizes of all listed objects, accumulated while paging.
     */
    double totalBytes = 0;

    int lastResult = -1;		// none
    /**
     * Running byte total across every key, including files skipped because they already match;
     * each new value is published as progress.
     */
    long downloadedBytes = 0l;
    /**
     * Object whose content stream is being copied to disk.
     */
    private S3Object currentObject;
    private String prefsName;
    /**
     * Created in onCreate; onDialogPositiveClick rebuilds it when it is null, because onPreExecute
     * calls show on it without a check.
     */
    ProgressDialog progressDialog;
    DownloadTask downloadTask;
    private Button startButton;

    /**
     * Both come from the launching intent and are passed back to Details, or forwarded when this
     * activity relaunches itself after a failure.
     */
    String waypointId = "";
    boolean cameFromDetails = false;

    private void initRootPath() {
        rootPath = getFilesDir().toString() + "/";
    }

    final void confirmDelete() {
        new AlertDialog.Builder(this).setMessage(StringRes.are_you_sure_you_want_to_delete_the_photos)
                .setCancelable(false)
                .setPositiveButton(StringRes.yes, new DeletePhotosDialogListener(this))
                .setNegativeButton(StringRes.cancel, new EmptyDialogClickListener(this)).show();

    }

    /**
     * Background download that runs once per instance, which is why onDialogPositiveClick builds a
     * new one for each start; results arrive on the UI thread in onPostExecute.
     */
    class DownloadTask extends AsyncTask<Integer, Integer, Integer> {

        private volatile boolean keepRunning = true;
        final PhotoLoader loader = PhotoLoader.this;
        int failureCount = 0;
        @Override
        protected Integer doInBackground(Integer... params) {
			/*
			 * First, delete the old photos
			 */
            for (int i=2; i<=4; i++) {
                // Deletes photos_2.zip to photos_4.zip from the stored photo folder, e.g. <stored
                // path><suffix>_photos/<photoSetId>/photos_3.zip, falling back to the files
                // directory when no path is stored.
                SharedPreferences sharedPrefs = getSharedPreferences(prefsName,
                        Activity.MODE_PRIVATE);
                String filePath = sharedPrefs.getString("PATH_TO_PHOTOS",
                        getFilesDir().toString() + "/");
                TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(PhotoLoader.this);
                String ending = trailPurchaseHelper.getAppSuffix() + "_photos";
                filePath = filePath + ending + "/"+ photoSetId + "/";
                File file = new File(filePath, "photos_" + i + ".zip");
                if (file.exists()) {
                    file.delete();
                }
            }
            // reset the stored path to the photos
            SharedPreferences sharedPrefs = getSharedPreferences(prefsName,
                    Activity.MODE_PRIVATE);
            // Points PATH_TO_PHOTOS back at rootPath, so rootPath must already be set; onCreate
            // calls initRootPath before the start button can run a task.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("PATH_TO_PHOTOS", rootPath);
            editor.commit();

            String bucketName;
            String encodedMessage = Credentials.encodedBucket;
            bucketName = StringScrambler.decode(encodedMessage);

            String location = getString(StringRes.app_group);
            // For this app group the decoded value holds two comma-separated entries: set IDs
            // starting with "TA" take the second, all others the first. The endpoint below is
            // chosen the same way, so bucket and endpoint stay paired.
            if (location != null && location.equals("AUS_NZ_Hiking")) {
                String bucketNames[] = bucketName.split(",");
                if (photoSetId.startsWith("TA")) {
                    bucketName = bucketNames[1];
                }else {
                    bucketName = bucketNames[0];
                }
            }

            String accessKey;
            String secretKey;
            encodedMessage = Credentials.encodedAccessKey;
            accessKey = StringScrambler.decode(encodedMessage);

            encodedMessage = Credentials.encodedSecretKey;
            secretKey = StringScrambler.decode(encodedMessage);

            // Only keys under "<trail name>/AndroidPhotos" are listed, and the local path of each
            // file is later cut from the text after that segment.
            String pathPrefix = TrailPurchaseHelper.getIosTrailName(context, photoSetId)+"/"+ "AndroidPhotos";


            BasicAWSCredentials credentials =
                    new BasicAWSCredentials(accessKey, secretKey);


            // The endpoint is set on the client before the first request, so listing and downloads
            // both go to the selected endpoint.
            AmazonS3 s3Client = new AmazonS3Client(credentials);
            encodedMessage = Credentials.encodedEndpoint;
            String endPoint = StringScrambler.decode(encodedMessage);
            if (location != null && location.equals("AUS_NZ_Hiking")) {
                String endPoints[] = endPoint.split(",");
                if (photoSetId.startsWith("TA")) {
                    endPoint = endPoints[1];
                }else {
                    endPoint = endPoints[0];
                }
            }

            s3Client.setEndpoint(endPoint);

            ListObjectsRequest listObjectRequest = new ListObjectsRequest()
                    .withBucketName(bucketName)
                    .withPrefix(pathPrefix);

            ArrayList<String> markers = new ArrayList<String>();
            ArrayList<Long> markerSizes = new ArrayList<Long>();
            // Pages through the listing: each page's next marker becomes the start of the next
            // request, until a page is no longer truncated. Keys and sizes land in two parallel
            // lists sharing the same index.
            do {
                try {
                    objectListing = s3Client.listObjects(listObjectRequest);
                } catch (AmazonClientException e) {
                    System.out.println("log tag, AmazonClientException e: "+e);
                    // A listing failure ends the task with the current lastResult, which
                    // onPostExecute treats as a failure unless it equals 0 or 4.
                    return lastResult;
                }
                // Resetting here makes any later exit that does not reach the last key report -1.
                lastResult = -1;
                for(S3ObjectSummary s : objectListing.getObjectSummaries()) {
                    markers.add(s.getKey());
                    markerSizes.add(s.getSize());
                    totalBytes += (double) s.getSize();
                }
                listObjectRequest.setMarker(objectListing.getNextMarker());
            } while (objectListing.isTruncated());
			/*
			 * download files
			 */
            Integer size = markers.size();

            S3ObjectInputStream in = null;
            FileOutputStream out = null;

            // The streams are declared outside the loop so the finally block can close whatever
            // pair is still open when an exception leaves the loop.
            try {
                for (int i=0; i<size; i++) {
                    String key = markers.get(i);

                    try {
                        currentObject = s3Client.getObject(
                                new GetObjectRequest(bucketName, key));
                    } catch (AmazonClientException e) {
                        System.out.println("log tag 2, AmazonClientException e: "+e);
                        return lastResult;
                    }


                    TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(PhotoLoader.this);
                    String ending = trailPurchaseHelper.getAppSuffix() + "_photos";
                    String path = ending + "/" + AppDefaults.Constants.mapKey + "/" ;
                    // Creates the photo-set folder under rootPath before any file or subfolder is
                    // placed in it.
                    File file = new File(rootPath + path);

                    if (!file.exists()) {
                        // create the directory
                        file.mkdirs();
                    }

                    String highDirPath = path;

                    // 13 is the length of "AndroidPhotos" and the +1 skips the following slash,
                    // e.g. key "Trail/AndroidPhotos/a/b.jpg" adds "a/b.jpg".
                    if (!key.endsWith("/")) {
                        // append the part of the key after "AndroidPhotos/"
                        highDirPath += key.substring(key.indexOf("AndroidPhotos") + 13 + 1);
                    }

                    file = new File(rootPath + highDirPath);
                    // Keys ending in "/" are folder markers: they only create the matching local
                    // directory, and the result is success if the marker is the last key.
                    if (key.endsWith("/")) {

                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (i ==  size-1) {
                            // finished all bytes
                            lastResult = RESULT_SUCCESS;
                            return lastResult;
                        }
                        continue;
                    }

                    /*
                     * check for file existence
                     * 	-> if it exists with the expected size, skip file
                     */
                    if (file.exists()) {
                        // markerSizes.get(i) is the listed size of this same key; a matching local
                        // file counts as already downloaded, so its bytes still advance the
                        // progress bar.
                        if (file.length() == markerSizes.get(i)) {	// update the download bar progress
                            downloadedBytes += markerSizes.get(i);
                            publishProgress((int)downloadedBytes);
                            if (i ==  size-1) {
                                // finished all bytes
                                lastResult = RESULT_SUCCESS;
                                return lastResult;
                            }
                            continue;	// file exists, update download bar & proceed
                        }
                    } else {
                        file.delete();
                    }

                    // A file that exists with a different size also reaches this point and is
                    // overwritten, because a new FileOutputStream truncates it.
                    file.createNewFile();

                    in = currentObject.getObjectContent();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int count = 0;

                    // The loop checks isCancelled after each read of up to 1024 bytes, so a cancel
                    // stops the copy within one chunk, and progress is published for every chunk.
                    while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                        downloadedBytes += count;
                        publishProgress((int)downloadedBytes);
                        out.write(buffer, 0, count);
                    }
                    out.flush();

                    // The streams of the last file are closed here before returning. For earlier
                    // files, they are closed below before the next file's streams replace them;
                    // the finally block closes whatever pair is left.
                    if (i ==  size-1) {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                System.out.println("log tag, 1 IOException e: "+e.getMessage());
                            }
                        }
                        try {
                            out.close();
                        } catch (IOException e) {
                            System.out.println("log tag, 2 IOException e: "+e.getMessage());
                        }
                        // finished all bytes
                        lastResult = RESULT_SUCCESS;
                        return lastResult;
                    }
                    // Closing here, before the next iteration reassigns in and out, keeps each
                    // file's streams from staying open while the next file downloads.
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                System.out.println("log tag, 3 IOException e: "+e.getMessage());
                // Both this early return and the fall-through return lastResult once the finally
                // block has run; the timeout check only changes the path.
                if (e.toString().toLowerCase(Locale.US).contains("connection timed out")) {
                    return lastResult;
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        System.out.println("log tag, 4 IOException e: "+e.getMessage());
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        System.out.println("log tag, 5 IOException e: "+e.getMessage());
                    }
                }
            }

            // Reached only when the listing held no keys or an IOException other than a timeout
            // was caught; lastResult is then -1.
            return lastResult;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null) {
                // Progress values are bytes; dividing by 1024 matches the dialog maximum, which is
                // set in kilobytes, e.g. 2048000 bytes shows as 2000.
                progressDialog.setProgress(progress[0] / 1024);
                // Percent of the total: with 512000 bytes done and totalSizeBytes 1024000, the
                // secondary bar is 50.
                progressDialog.setSecondaryProgress((int) (progress[0] * 100L / totalSizeBytes));
            }
        };

        @Override
        protected void onCancelled() {
            keepRunning = false;
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel listener receives this task, so backing out of the dialog is handled by
            // CancelDownloadPrompt2.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new CancelDownloadPrompt2(this));
            progressDialog.show();
        }

        /**
         * Returns the text after the last c; when c is absent lastIndexOf gives -1, so the whole
         * key comes back.
         */
        private String substringAfterLast(String key, char c) {
            return key.substring(key.lastIndexOf(c)+1, key.length());
        }

        /**
         * Returns the text before the last c; when c is absent the end index is -1 and substring
         * throws StringIndexOutOfBoundsException.
         */
        private String substringBeforeLast(String key, char c) {
            return key.substring(0, key.lastIndexOf(c));
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A result of ACTION_CANCEL (4) only cancels and clears downloadTask, leaving the
            // activity open.
            if (result == ACTION_CANCEL){
                if (result == ACTION_CANCEL) {
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                        downloadTask = null;
                    }
                }
            } else if (result != null && result == RESULT_SUCCESS) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // After a success the user goes back to the waypoint they came from; CLEAR_TOP
                // reuses the Details entry already on the back stack.
                if (cameFromDetails) {
                    Intent intent = new Intent();
                    intent.setClass(PhotoLoader.this, Details.class);
                    intent.putExtra("waypoint_id", waypointId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                cancelAndFinish();
            } else {
                // Since a task runs once, this count reaches 1 for each failed task; it is stored
                // so the relaunched activity can decide in onCreate whether to show the
                // lost-connection prompt.
                failureCount++;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SharedPreferences sharedPrefs =
                        getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("show_photoconnection_lost", failureCount);
                editor.commit();
                // The activity restarts itself with LOST_CONNECTION and the same Details extras,
                // so after the prompt the user can start again with a fresh task.
                if (failureCount == 1) {
                    Intent intent = new Intent();
                    intent.setClass(context, PhotoLoader.class);

                    if (cameFromDetails) {
                        intent.putExtra("CAME_FROM_DETAILS", true);
                        intent.putExtra("waypoint_id", waypointId);
                    }
                    intent.putExtra("LOST_CONNECTION", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    cancelAndFinish();
                }


            }
        }

    }

    /**
     * Cancels a task that is still pending or running, with thread interruption, before closing
     * the activity.
     */
    final void cancelAndFinish() {
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
        }
        finish();
    }

    /**
     * photoSetId is taken from AppDefaults.Constants.mapKey, so it is set before DownloadTask or
     * the size text reads it. A missing size defaults to 1 so later divisions by totalSizeBytes
     * cannot divide by zero.
     */
    private void loadPhotoSize() {
        AppDefaults defaults = new AppDefaults();
        SharedPreferences sharedPrefs =
                getSharedPreferences(getString(StringRes.prefs), Activity.MODE_PRIVATE);
        photoSetId = AppDefaults.Constants.mapKey;
        totalSizeBytes = sharedPrefs.getLong("photo_size_"+ photoSetId, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefsName = getString(StringRes.prefs);

        // Only a launch from Details carries a waypoint ID; otherwise waypointId stays "" and
        // success just closes this screen.
        if (getIntent().getBooleanExtra("CAME_FROM_DETAILS", false)) {
            cameFromDetails = true;
            waypointId = getIntent().getStringExtra("waypoint_id");
        }

        loadPhotoSize();
        final SharedPreferences sharedPrefs =
                getSharedPreferences(prefsName, Activity.MODE_PRIVATE);

        if (getIntent().getBooleanExtra("LOST_CONNECTION", false)) {
            // The prompt appears only when the stored failure count is exactly 1, as written by
            // onPostExecute before the relaunch.
            if (sharedPrefs.getInt("show_photoconnection_lost", 0) == 1) {	// show the prompt
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(StringRes.connection_lost)
                        .setMessage(StringRes.the_connection_to_the_server_was_lost)
                        .setCancelable(false)
                        .setPositiveButton(StringRes.ok,
                                new PhotoLoaderDismissListener(this));
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(DrawableRes.ic_title);

        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(LayoutRes.photoloader_layout);
        // Must run before any DownloadTask, which writes rootPath to preferences and builds every
        // file path from it.
        initRootPath();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringRes.downloading_photos)
                +"...("+getString(StringRes.kilobytes_abbreviation)+")");
        progressDialog.setIndeterminate(false);
        // The maximum is in kilobytes to match onProgressUpdate, e.g. 5242880 bytes gives 5120.
        progressDialog.setMax((int)(totalSizeBytes/1024));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);

        final TextView photoSetIdentity = (TextView) findViewById(IdRes.photo_set_identity);
        TrailPurchaseHelper helper = new TrailPurchaseHelper(getApplicationContext());
        GeoHelper geoHelper = new GeoHelper();
        String thisMapsStringName = helper.getNameForSelection(AppDefaults.Constants.mapKey);


        // Unlike loadPhotoSize, a missing size defaults to 0 here. The bytes become KB, then MB
        // via GeoHelper.roundTo with 1, e.g. 3145728 bytes is 3072 KB, about 3 MB.
        double photoSize = sharedPrefs.getLong("photo_size_"+ photoSetId, 0);
        photoSize /= 1024d;
        double photoSizeMb = geoHelper.roundTo(photoSize/1024d, 1);

        String displaySize = photoSizeMb+" "+getString(StringRes.megabytes_abbreviation);

        // Sets below 0.1 MB, such as 51200 bytes (50 KB, about 0.05 MB), are shown in kilobytes
        // instead.
        if (photoSizeMb < 0.1) {
            displaySize = geoHelper.roundTo(photoSize, 1)+" "+getString(StringRes.kilobytes_abbreviation);
        }

        startButton = (Button) findViewById(IdRes.start_button);

        NetworkStatus networkStatus = new NetworkStatus();

        // A photo status of 0 gives the delete screen with a "photos downloaded" line; any other
        // value gives the download screen.
        if (networkStatus.getPhotoStatus(getApplicationContext()) == 0) {
            // -> delete photos screen
            startButton.setText(StringRes.delete_photos);
            String id = thisMapsStringName+" ("+ displaySize+")";
            photoSetIdentity.setText(id + "\n"+getString(StringRes.photos_downloaded));
        } else {
            // -> download photos screen
            startButton.setText(StringRes.start_download);
            String id = thisMapsStringName+" ("+ displaySize+")";
            photoSetIdentity.setText(id);
        }
        /*
         * View click listener
         */
        startButton.setOnClickListener(new DownloadPhotosClickListener(this, helper));
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption lets the copy loop see isCancelled and stop once the
        // activity is gone.
        if (downloadTask != null
                && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Free space on the volume holding path: block size times available blocks, divided by
     * 1048576, e.g. 4096-byte blocks times 262144 free gives 1024 MB, then passed to
     * GeoHelper.roundTo with 1.
     */
    public static float getAvailableMegabytes(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableBytes = blockSize * availableBlocks;
        float availableMegabytes = availableBytes/(1024f*1024f);
        return (float) new GeoHelper().roundTo(availableMegabytes, 1);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While a task is still active, Up cancels it and closes without opening Details;
                // otherwise Up returns to Details first when the user came from there.
                if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    cancelAndFinish();
                } else {	// inactive -> nothing to cancel

                    if (cameFromDetails) {
                        Intent intent = new Intent();
                        intent.putExtra("waypoint_id", waypointId);
                        intent.setClass(this, Details.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    cancelAndFinish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDialogPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // The dialog tag must be a number string; any other tag makes Integer.parseInt throw
        // NumberFormatException.
        int requestCode = Integer.parseInt(dialog.getTag());
        Intent intent = new Intent();
        switch (requestCode) {
            case ACTION_START:
            {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    // This runs when a cancelled download cleared progressDialog.
                    progressDialog.setMessage(getString(StringRes.downloading_photos) + "...("
                            + getString(StringRes.kilobytes_abbreviation) + ")");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMax((int)(totalSizeBytes/1024));
                }
                // A fresh task is needed each time because an AsyncTask can execute only once; the
                // argument 0 is not read by doInBackground.
                downloadTask = null;
                downloadTask = new DownloadTask();
                downloadTask.execute(0);
                break;
            }
            case ACTION_BACK:
            {

                if (cameFromDetails) {
                    intent.setClass(this, Details.class);
                    intent.putExtra("waypoint_id", waypointId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                cancelAndFinish();
                break;
            }
            // Tags other than ACTION_START and ACTION_BACK are ignored.
            default: break;
        }
    }

    @Override
    public void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog) {
        // The tag is parsed but no action follows, so a negative click only closes the dialog, and
        // a non-numeric tag still throws.
        int requestCode = Integer.parseInt(dialog.getTag());
    }
}
