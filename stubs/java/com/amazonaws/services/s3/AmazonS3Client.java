// Stand-in for the AWS SDK's AmazonS3Client: ListObjects (prefix, marker, pages of 1000 keys) and GetObject
// against a local bucket store, a folder whose files are the objects (key = path under the folder, "/"-separated).
// The folder is the system property "hsa.s3.store", else the environment variable HSA_S3_STORE. The app's
// bucket names and endpoint come from hidden strings, so they do not choose the folder.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AmazonS3Client implements AmazonS3 {
    static final int MAX_KEYS = 1000;

    final BasicAWSCredentials credentials;
    String endpoint;

    public AmazonS3Client(BasicAWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Kept only; unlike the SDK client, no request ever goes to this endpoint.
        this.endpoint = endpoint;
    }

    static File store() {
        String dir = System.getProperty("hsa.s3.store", System.getenv("HSA_S3_STORE"));
        if (dir == null || !new File(dir).isDirectory()) {
            throw new AmazonClientException("Unable to reach the bucket store " + dir);
        }
        return new File(dir);
    }

    private static void collect(File dir, String base, TreeMap<String, File> into) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, base + child.getName() + "/", into);
            else into.put(base + child.getName(), child);
        }
    }

    @Override
    public ObjectListing listObjects(ListObjectsRequest request) {
        TreeMap<String, File> files = new TreeMap<>();
        // Unlike the SDK, the bucket name is ignored: every bucket is this one local store.
        collect(store(), "", files);
        String prefix = request.prefix == null ? "" : request.prefix;
        List<S3ObjectSummary> page = new ArrayList<>();
        boolean truncated = false;
        for (String key : files.keySet()) {
            if (!key.startsWith(prefix) || (request.marker != null && key.compareTo(request.marker) <= 0)) continue;
            if (page.size() == MAX_KEYS) {
                truncated = true;
                break;
            }
            page.add(new S3ObjectSummary(key, files.get(key).length()));
        }
        // As the SDK does without a delimiter, the next marker is the last key of a truncated page.
        String next = truncated ? page.get(page.size() - 1).getKey() : null;
        return new ObjectListing(page, next, truncated);
    }

    @Override
    public S3Object getObject(GetObjectRequest request) {
        File file = new File(store(), request.key);
        if (!file.isFile()) throw new AmazonClientException("NoSuchKey: " + request.key);
        try {
            return new S3Object(new S3ObjectInputStream(new FileInputStream(file)));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read " + request.key, e);
        }
    }
}
