/*
 * Launching the main screen without a signed-in session opens the login screen, whose email input
 * exists and whose form is shown.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void withoutSessionTheLauncherOpensTheLoginScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();

        LoginActivity login = next(LoginActivity.class);
        assertNotNull(login.emailInput);
        assertEquals(android.view.View.VISIBLE, login.formView.getVisibility());
    }
}
