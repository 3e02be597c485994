// Stand-in for the AWS SDK's S3ObjectSummary, under the obfuscated member names the app calls.
package com.amazonaws.services.s3.model;

public class S3ObjectSummary {
    final String key;
    final long size;

    public S3ObjectSummary(String key, long size) {
        this.key = key;
        this.size = size;
    }

    /** getKey */
    public String getKey() {
        return key;
    }

    /** getSize */
    public long getSize() {
        return size;
    }
}
