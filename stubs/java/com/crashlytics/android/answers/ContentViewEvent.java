// Stand-in for the Answers content-view event.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    public ContentViewEvent putContentName(String name) {
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        return this;
    }
}
