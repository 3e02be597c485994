// Stand-in for the AWS SDK's BasicAWSCredentials: holds the key pair; the local store asks for no signature.
package com.amazonaws.auth;

public class BasicAWSCredentials {
    final String accessKey;
    final String secretKey;

    /**
     * Unlike the SDK, null keys are accepted here.
     */
    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
