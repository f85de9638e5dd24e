/*
 * Launches the app through the package manager's launcher intent and taps the sign-in button. It
 * then runs the DeviceChoiceActivity that starts until that screen finishes, and reads where it
 * goes next. Success saves server, username, password and device mode and leads to Home, and a
 * later launch then goes straight to Home. A refused account leads back to the login screen with
 * only the mode saved.
 */
package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/** The app's start: launched as Android launches it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() throws Exception {
        Harness.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("iptv_prefs", 0);

    /** Starts the activity that the launcher intent resolves to, with that intent. */
    private Activity launch() throws Exception {
        // Resolves the launcher activity from the app's manifest, as a launcher tap would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    private static Activity start(Intent intent) throws Exception {
        // Builds the class named in the intent's component; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the sign-in from the launcher and returns the screen it ends on. */
    private Intent signIn() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertNotNull(((ImageView) login.findViewById(R.id.login_logo)).getDrawable());
        assertEquals("Version 2.0.16", ((TextView) login.findViewById(R.id.version_label)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).performClick());

        Intent choice = shadowOf(login).getNextStartedActivity();
        assertEquals(DeviceChoiceActivity.class.getName(), choice.getComponent().getClassName());
        Activity device = start(choice);
        // The device screen finishes once its background sign-in ends, whether it succeeded or was
        // refused.
        Harness.waitFor(device::isFinishing);
        // Its next intent is Home on success or Login after a refusal.
        return shadowOf(device).getNextStartedActivity();
    }

    @Test
    public void launcherSignsInWithTheServerAndOpensHome() throws Exception {
        Intent next = signIn();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Harness.SERVER, prefs.getString("server", ""));
        assertEquals(Harness.USER, prefs.getString("username", ""));
        assertEquals(Harness.PASS, prefs.getString("password", ""));
        // Without the leanback feature, the device mode is phone.
        assertEquals("phone", prefs.getString("device_mode", ""));

        // A saved server skips the sign-in on the next start.
        Activity again = launch();
        // The launcher activity now finishes at once and starts Home.
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tvDevicePassesTheTvMode() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Activity login = launch();
        login.findViewById(R.id.btn_login).performClick();
        // With leanback set, the login screen hands "tv" to the device screen as auto_mode.
        assertEquals("tv", shadowOf(login).getNextStartedActivity().getStringExtra("auto_mode"));
    }

    @Test
    public void refusedAccountToastsAndReturnsToLoginWithOnlyTheMode() throws Exception {
        String catalogue = Files.readString(Path.of("stubs/catalogue.tsv"));
        // Blanks every line that begins with account and a tab in the run's copy of the catalogue,
        // so the server refuses the sign-in.
        Files.writeString(Harness.CATALOGUE, catalogue.replaceAll("(?m)^account\t.*$", ""));
        try {
            Intent next = signIn();

            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.contains("server"));
            assertFalse(prefs.contains("username"));
            assertEquals("phone", prefs.getString("device_mode", ""));
        } finally {
            // Restores the copy so later tests find the account again.
            Files.writeString(Harness.CATALOGUE, catalogue);
        }
    }
}
