package com.ellelor.hsa_library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app under Robolectric, runs it for a while (the
 * "app.seconds" property, 20 by default), prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        // The "app.seconds" property is in seconds: the default 20 runs the app for 20000 ms.
        host.run(Long.getLong("app.seconds", 20) * 1000);
        System.out.println("== Screen: " + host.top().getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println(text);
        }
        // NATIVE graphics mode makes the screenshot hold real rendered pixels.
        host.screenshot("target/screenshot.png");
        System.out.println("== Screenshot: target/screenshot.png");
    }
}
