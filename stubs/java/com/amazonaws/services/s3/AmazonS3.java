// Stand-in for the AWS SDK's AmazonS3 interface, under the obfuscated member names the app calls.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;

public interface AmazonS3 {
    /** setEndpoint */
    void setEndpoint(String endpoint);

    /** listObjects */
    ObjectListing listObjects(ListObjectsRequest request);

    /** getObject */
    S3Object getObject(GetObjectRequest request);
}
