// Stand-in for the AWS SDK's GetObjectRequest.
package com.amazonaws.services.s3.model;

public class GetObjectRequest {
    public final String bucketName;
    public final String key;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }
}
