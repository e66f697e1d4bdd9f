package com.fenlenor.tjej;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: launches the manifest's launcher activity under Robolectric against the backend
 * that the tjej.api.url setting names, follows it for a few seconds and prints the screen it
 * reaches. Run with: mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppDriver app = AppDriver.launch();
        long end = System.currentTimeMillis() + Long.getLong("tjej.start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) app.step();
        System.out.println(app.screen());
    }
}
