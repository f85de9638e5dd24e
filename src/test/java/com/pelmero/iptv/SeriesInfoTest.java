/*
 * Opens the series detail screen with the extras the Series grid sends, waits for its episode load
 * to end, and reads the episode cards through the adapter. One series has two seasons, switched
 * through a popup menu. Tapping an episode starts the player with the episodes of every season as
 * one playlist. Another series has no episodes and shows a message.
 */
package com.pelmero.iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeriesInfoTest {
    private static final String COVER = Harness.SERVER + "/images/series/301.png";
    private static final String EPISODES = Harness.SERVER + "/series/YOUR_USERNAME/YOUR_PASSWORD/";

    @BeforeClass
    public static void server() throws Exception {
        Harness.start();
    }

    @Before
    public void signedIn() throws Exception {
        Harness.signIn();
    }

    /** Opened as the Series grid opens it. */
    private static SeriesInfoActivity open(int seriesId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesInfoActivity.class)
                .putExtra("series_id", seriesId).putExtra("name", "The Harbour").putExtra("cover", COVER);
        SeriesInfoActivity activity = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
        // The progress view hides once loading ends, whether episodes or the message then show.
        Harness.waitFor(() -> !activity.findViewById(R.id.channels_progress).isShown());
        return activity;
    }

    private static List<String> names(SeriesInfoActivity activity) {
        List<String> names = new ArrayList<>();
        // Each row is expected to be an episode card with a channel_name.
        for (View card : Harness.rows(activity)) names.add(((TextView) card.findViewById(R.id.channel_name)).getText().toString());
        return names;
    }

    @Test
    public void seasonsListEpisodesAndAnEpisodePlaysTheWholeSeries() throws Exception {
        SeriesInfoActivity info = open(301);
        TextView seasonButton = info.findViewById(R.id.category_button);
        assertEquals("The Harbour", ((Toolbar) info.findViewById(R.id.toolbar)).getTitle().toString());
        // Season 1 is selected on opening; its names carry the episode number, as in "1. Arrival".
        assertEquals("Season 1", seasonButton.getText().toString());
        assertEquals(List.of("1. Arrival", "2. Storm", "3. Departure"), names(info));
        // The first episode has its own image; the second falls back to the series cover.
        Harness.waitForRequests("/images/episodes/4001.png", "/images/series/301.png");

        seasonButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // One menu entry per season.
        assertEquals(2, menu.getMenu().size());
        MenuItem second = menu.getMenu().getItem(1);
        assertEquals("Season 2", second.getTitle().toString());
        // Calls the menu's listener as a tap on the entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(second);
        assertEquals("Season 2", seasonButton.getText().toString());
        assertEquals(List.of("1. Return"), names(info));

        RecyclerView grid = info.findViewById(R.id.channels_grid);
        // Clicks the grid's own laid-out holder, so it first waits for the layout to place
        // position 0.
        Harness.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.performClick());
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(EPISODES + "4004.mp4", play.getStringExtra("url"));
        assertEquals("1. Return", play.getStringExtra("name"));
        assertArrayEquals(new String[] {EPISODES + "4001.mp4", EPISODES + "4002.mkv", EPISODES + "4003.mp4",
                EPISODES + "4004.mp4"}, play.getStringArrayExtra("playlist_urls"));
        assertArrayEquals(new String[] {"1. Arrival", "2. Storm", "3. Departure", "1. Return"},
                play.getStringArrayExtra("playlist_names"));
        // Season 1's three episodes fill indices 0 to 2, so the first episode of Season 2 is at 3.
        // Each URL keeps its episode's extension, such as .mkv for 4002.
        assertEquals(3, play.getIntExtra("playlist_index", -1));

        Harness.assertMenuSignsOut(SeriesInfoActivity.class);
    }

    @Test
    public void seriesWithoutEpisodesSaysSo() throws Exception {
        // Series 303 loads no episodes: the message shows and the adapter has no rows.
        SeriesInfoActivity info = open(303);
        TextView message = info.findViewById(R.id.channels_message);
        assertTrue(message.isShown());
        assertEquals(info.getString(R.string.no_episodes), message.getText().toString());
        assertEquals(0, Harness.rows(info).size());
    }
}
