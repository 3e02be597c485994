// Stand-in for the AWS SDK's AmazonClientException: what the S3 stand-in throws when the store or a key cannot be read.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
