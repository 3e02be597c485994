// Stand-in for the AWS SDK's ObjectListing, under the obfuscated member names the app calls.
package com.amazonaws.services.s3.model;

import java.util.List;

public class ObjectListing {
    final List<S3ObjectSummary> summaries;
    final String nextMarker;
    final boolean truncated;

    public ObjectListing(List<S3ObjectSummary> summaries, String nextMarker, boolean truncated) {
        this.summaries = summaries;
        this.nextMarker = nextMarker;
        this.truncated = truncated;
    }

    /** getObjectSummaries */
    public List<S3ObjectSummary> getObjectSummaries() {
        return summaries;
    }

    /** getNextMarker */
    public String getNextMarker() {
        return nextMarker;
    }

    /** isTruncated */
    public boolean isTruncated() {
        return truncated;
    }
}
