// Stand-in for the AWS SDK's S3Object, under the obfuscated member name the app calls.
package com.amazonaws.services.s3.model;

public class S3Object {
    final S3ObjectInputStream content;

    public S3Object(S3ObjectInputStream content) {
        this.content = content;
    }

    /** getObjectContent */
    public S3ObjectInputStream getObjectContent() {
        return content;
    }
}
