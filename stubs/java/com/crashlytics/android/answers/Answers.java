// Stand-in for the Answers analytics kit: events are dropped.
package com.crashlytics.android.answers;

public class Answers extends io.fabric.sdk.android.Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }
}
