// Stand-in for the AWS SDK's ListObjectsRequest, under the obfuscated member names the app calls.
package com.amazonaws.services.s3.model;

public class ListObjectsRequest {
    public String bucketName;
    public String prefix;
    public String marker;

    /** withBucketName */
    public ListObjectsRequest withBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    /** withPrefix */
    public ListObjectsRequest withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /** setMarker */
    public void setMarker(String marker) {
        this.marker = marker;
    }
}
