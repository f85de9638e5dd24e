/*
 * Checks the home screen's three cards. Each card opens its section, and each refresh button
 * reloads that section from the server and shows the outcome in the card's status line. On
 * success, the refresh stores the time under a key numbered by the card: live is 0 and movies is
 * 1. Other tests check which setups get the wide layout, the one with a brand lockup.
 */
package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() throws Exception {
        Harness.start();
    }

    /**
     * Same preferences file that the app and Harness use; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("iptv_prefs", 0);

    @Before
    public void signedIn() {
        Harness.saveAccount(Harness.PASS);
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String status(View card) {
        return ((TextView) card.findViewById(R.id.refresh_status)).getText().toString();
    }

    @Test
    public void cardsOpenSectionsRefreshAndMenuSignsOut() throws Exception {
        HomeActivity home = home();
        // A portrait phone gets the narrow layout, which has no brand lockup.
        assertNull(home.findViewById(R.id.brand_lockup));
        int[] cards = {R.id.card_live, R.id.card_movies, R.id.card_series};
        Class<?>[] screens = {LiveActivity.class, VodActivity.class, SeriesActivity.class};
        for (int i = 0; i < cards.length; i++) {
            assertTrue(home.findViewById(cards[i]).performClick());
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        View movies = home.findViewById(R.id.card_movies);
        assertEquals(home.getString(R.string.refresh_content), status(movies));
        // Empties the request log so the requests matched below come from this refresh.
        Harness.requested();
        movies.findViewById(R.id.btn_refresh).performClick();
        // The status begins with the count of items loaded.
        Harness.waitFor(() -> status(movies).startsWith("4 items"));
        Harness.waitForRequests("action=get_vod_categories", "action=get_vod_streams");
        long time = prefs.getLong("last_refresh_1", 0);
        assertTrue(time > 0);

        HomeActivity next = home();
        // A new screen reads the stored time back and shows it in the short time format; live was
        // never refreshed, so it keeps the prompt.
        assertEquals(next.getString(R.string.last_refresh_time,
                        java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new java.util.Date(time))),
                status(next.findViewById(R.id.card_movies)));
        assertEquals(next.getString(R.string.refresh_content), status(next.findViewById(R.id.card_live)));

        Harness.assertMenuSignsOut(HomeActivity.class);
    }

    @Test
    public void refusedRefreshShowsFailure() throws Exception {
        Harness.saveAccount("wrong");
        HomeActivity home = home();
        View live = home.findViewById(R.id.card_live);
        live.findViewById(R.id.btn_refresh).performClick();
        Harness.waitFor(() -> status(live).equals(home.getString(R.string.refresh_failed)));
        assertEquals(home.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        // A failed refresh stores no time, so the default 0 comes back.
        assertEquals(0, prefs.getLong("last_refresh_0", 0));
    }

    @Test
    public void tvGetsTheWideLayoutAndDownReachesRefresh() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        HomeActivity home = home();
        assertNotNull(home.findViewById(R.id.brand_lockup));
        View series = home.findViewById(R.id.card_series);
        series.requestFocus();
        // In the lockup layout, DPAD down from a card moves focus to that card's own refresh
        // button.
        series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(series.findViewById(R.id.btn_refresh).isFocused());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePhoneGetsTheWideLayout() {
        assertNotNull(home().findViewById(R.id.brand_lockup));
    }
}
