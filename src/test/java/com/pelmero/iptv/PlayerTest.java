/*
 * Starts PlayerActivity with intent extras naming a stream or a playlist, then waits through the
 * main looper for the media player to become ready or fail. It checks the title, the requests the
 * server saw and how remote keys step through the playlist. Each screen that played is driven
 * through pause, stop and destroy at the end.
 */
package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String LIVE = Harness.SERVER + "/live/YOUR_USERNAME/YOUR_PASSWORD/";

    @BeforeClass
    public static void server() throws Exception {
        Harness.start();
    }

    /**
     * setClass points the caller's intent at PlayerActivity, and setup runs it to the resumed
     * state.
     */
    private static ActivityController<PlayerActivity> player(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
    }

    private static String title(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.channel_title)).getText().toString();
    }

    /** Presses a remote key on the player screen; true when the screen handled it. */
    private static boolean press(PlayerActivity player, int keyCode) {
        // Calls onKeyDown directly, skipping view dispatch, so the result is the screen's own
        // answer.
        return player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The player gets the stream from the server and is ready to play it, with no error. */
    private static void assertPlays(PlayerActivity activity) throws InterruptedException {
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // Stops on an error too, so a failure is reported by the assertion below rather than as a
        // timeout.
        Harness.waitFor(() -> player.getPlaybackState() == Player.STATE_READY || player.getPlayerError() != null);
        assertNull(player.getPlayerError());
    }

    @Test
    public void playsFromTheServerAndStepsThroughThePlaylist() throws Exception {
        Harness.requested();
        ActivityController<PlayerActivity> single = player(new Intent()
                .putExtra("url", LIVE + "105.m3u8").putExtra("name", "Stadium Radio"));
        assertEquals("Stadium Radio", title(single.get()));
        assertPlays(single.get());
        Harness.waitForRequests("/live/YOUR_USERNAME/YOUR_PASSWORD/105.m3u8");
        single.pause().stop().destroy();

        ActivityController<PlayerActivity> controller = player(new Intent()
                .putExtra("url", LIVE + "103.ts").putExtra("name", "Goal Arena")
                .putExtra("playlist_urls", new String[] {LIVE + "101.ts", LIVE + "102.ts", LIVE + "103.ts"})
                .putExtra("playlist_names", new String[] {"World News 24", "Business Today", "Goal Arena"})
                .putExtra("playlist_index", 2));
        PlayerActivity player = controller.get();
        assertEquals("Goal Arena", title(player));
        assertPlays(player);
        Harness.waitForRequests("/live/YOUR_USERNAME/YOUR_PASSWORD/103.ts");

        // Channel down from index 2 goes to index 1, Business Today; media next then returns to
        // index 2.
        assertTrue(press(player, KeyEvent.KEYCODE_CHANNEL_DOWN));
        Harness.waitFor(() -> title(player).equals("Business Today"));
        assertTrue(press(player, KeyEvent.KEYCODE_MEDIA_NEXT));
        Harness.waitFor(() -> title(player).equals("Goal Arena"));

        player.findViewById(R.id.btn_back).performClick();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
    }

    /** An item that is no media at all fails at once: the account's JSON from the server. */
    @Test
    public void afterAChannelFailsTheRemoteSwitchesToOneThatPlays() throws Exception {
        String notMedia = Harness.SERVER + "/player_api.php?username=YOUR_USERNAME&password=YOUR_PASSWORD";
        // No url or index extra is given. Entry 101 sits between two entries that fail, so a step
        // either way from it reaches a failing entry, and the step back plays again.
        ActivityController<PlayerActivity> controller = player(new Intent().putExtra("playlist_urls",
                new String[] {notMedia, LIVE + "101.ts", notMedia}));
        PlayerActivity activity = controller.get();
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        Harness.waitFor(() -> player.getPlayerError() != null);
        assertEquals(activity.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());

        assertTrue(press(activity, KeyEvent.KEYCODE_CHANNEL_UP));
        // Passing here needs the switch to clear the earlier error, since assertPlays requires no
        // player error.
        assertPlays(activity);
        assertTrue(press(activity, KeyEvent.KEYCODE_CHANNEL_UP));
        Harness.waitFor(() -> player.getPlayerError() != null);
        assertTrue(press(activity, KeyEvent.KEYCODE_CHANNEL_DOWN));
        assertPlays(activity);
        controller.pause().stop().destroy();
    }

    @Test
    public void nothingToPlayShowsTheErrorAndCloses() {
        // An intent with no url and no playlist closes the screen at once.
        PlayerActivity player = player(new Intent()).get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
    }
}
