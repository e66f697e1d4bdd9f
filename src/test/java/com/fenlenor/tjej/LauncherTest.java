/*
 * Launches the app with no stored login, waits for the login activity and checks that its login
 * button is shown.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void withNoStoredLoginTheLauncherOpensTheLoginScreen() {
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        assertTrue(login.findViewById(R.id.activity_login_button).isShown());
    }
}
