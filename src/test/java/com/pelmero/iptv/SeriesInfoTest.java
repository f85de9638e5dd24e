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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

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
    private static final String COVER = StubServer.SERVER + "/images/series/301.png";
    private static final String EPISODES = StubServer.SERVER + "/series/YOUR_USERNAME/YOUR_PASSWORD/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        StubServer.saveAccount(StubServer.PASS);
        StubServer.requested();
        Glide.tearDown(); // so artwork is fetched again rather than taken from an earlier test's cache
    }

    /** Opened as the Series grid opens it. */
    private static SeriesInfoActivity open(int seriesId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesInfoActivity.class)
                .putExtra("series_id", seriesId).putExtra("name", "The Harbour").putExtra("cover", COVER);
        SeriesInfoActivity activity = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
        StubServer.waitFor(() -> !activity.findViewById(R.id.channels_progress).isShown());
        return activity;
    }

    private static List<View> cards(SeriesInfoActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.channels_grid);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(holder.itemView);
        }
        return cards;
    }

    private static List<String> names(SeriesInfoActivity activity) {
        List<String> names = new ArrayList<>();
        for (View card : cards(activity)) names.add(((TextView) card.findViewById(R.id.channel_name)).getText().toString());
        return names;
    }

    @Test
    public void seasonsListEpisodesAndAnEpisodePlaysTheWholeSeries() throws Exception {
        SeriesInfoActivity info = open(301);
        TextView seasonButton = info.findViewById(R.id.category_button);
        assertEquals("Season 1", seasonButton.getText().toString());
        assertEquals(List.of("1. Arrival", "2. Storm", "3. Departure"), names(info));
        StringBuilder asked = new StringBuilder();
        StubServer.waitFor(() -> {
            try {
                asked.append(StubServer.requested());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The first episode has its own image; the second falls back to the series cover.
            return asked.indexOf("/images/episodes/4001.png") >= 0 && asked.indexOf("/images/series/301.png") >= 0;
        });

        seasonButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, menu.getMenu().size());
        MenuItem second = menu.getMenu().getItem(1);
        assertEquals("Season 2", second.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(second);
        assertEquals("Season 2", seasonButton.getText().toString());
        assertEquals(List.of("1. Return"), names(info));

        RecyclerView grid = info.findViewById(R.id.channels_grid);
        StubServer.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.performClick());
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(EPISODES + "4004.mp4", play.getStringExtra("url"));
        assertEquals("1. Return", play.getStringExtra("name"));
        assertArrayEquals(new String[] {EPISODES + "4001.mp4", EPISODES + "4002.mkv", EPISODES + "4003.mp4",
                EPISODES + "4004.mp4"}, play.getStringArrayExtra("playlist_urls"));
        assertArrayEquals(new String[] {"1. Arrival", "2. Storm", "3. Departure", "1. Return"},
                play.getStringArrayExtra("playlist_names"));
        assertEquals(3, play.getIntExtra("playlist_index", -1));

        shadowOf(info).clickMenuItem(R.id.menu_logout);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("iptv_prefs", 0).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seriesWithoutEpisodesSaysSo() throws Exception {
        SeriesInfoActivity info = open(303);
        TextView message = info.findViewById(R.id.channels_message);
        assertTrue(message.isShown());
        assertEquals(info.getString(R.string.no_episodes), message.getText().toString());
        assertEquals(0, cards(info).size());
    }
}
