/*
 * Each test opens a grid screen under Robolectric against the server that Harness starts. It runs
 * the main looper until the expected requests appear in the server's log, then checks the rows by
 * binding every adapter position into a detached view. Header rows are told apart from items by
 * the presence of a section_title view. Clicks are checked through the intent Robolectric records,
 * so no second screen actually starts.
 */
package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Live TV, Movies and Series grids against the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
    /**
     * Query prefix as it appears in the server's request log. waitForRequests matches by
     * substring, so the newline after a streams action means a request carrying further parameters
     * after that action does not count.
     */
    private static final String ACCOUNT = "username=YOUR_USERNAME&password=YOUR_PASSWORD&action=";

    @BeforeClass
    public static void server() throws Exception {
        Harness.start();
    }

    /**
     * Runs before each test: saves a valid account, empties the request log and drops cached
     * artwork, so every test's image requests reach the server again.
     */
    @Before
    public void signedIn() throws Exception {
        Harness.signIn();
    }

    /** Opens the screen and waits until it asked the server for its lists and its first artwork. */
    private static <A extends Activity> A open(Class<A> type, String... expected) throws Exception {
        A activity = Robolectric.buildActivity(type).setup().get();
        Harness.waitForRequests(expected);
        return activity;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : Harness.rows(activity)) {
            TextView header = row.findViewById(R.id.section_title);
            // A row with a section_title is a header and gets a "# " prefix, so header "News"
            // reads "# News"; any other row must have a channel_name.
            texts.add((header != null ? "# " : "") + ((TextView) (header != null ? header : row.findViewById(R.id.channel_name))).getText());
        }
        return texts;
    }

    private static Intent click(Activity activity, int row) {
        // performClick returns false when the row has no click listener, so an unclickable item
        // fails here rather than as a null intent below.
        assertTrue(Harness.rows(activity).get(row).performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String categoryButton(Activity activity) {
        return ((TextView) activity.findViewById(R.id.category_button)).getText().toString();
    }

    /**
     * Binds a row to an item whose artwork is still loading and, as a recycled row, to an item
     * with none; a second row waits for the artwork, after which the recycled row still shows the
     * plain colour.
     */
    private static void assertReboundRowKeepsThePlainColour(Activity activity, int withArtwork, int without) throws Exception {
        activity.findViewById(R.id.category_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        RecyclerView grid = activity.findViewById(R.id.channels_grid);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(grid, adapter.getItemViewType(withArtwork));
        RecyclerView.ViewHolder loaded = adapter.createViewHolder(grid, adapter.getItemViewType(withArtwork));
        // Order matters: recycled starts a load for the item with artwork and is then rebound to
        // the item without. Because loaded asks for the same artwork, once it shows, the older
        // load on recycled would also have finished had rebinding not dropped it.
        adapter.bindViewHolder(recycled, withArtwork);
        adapter.bindViewHolder(loaded, withArtwork);
        adapter.bindViewHolder(recycled, without);
        ImageView artwork = loaded.itemView.findViewById(R.id.channel_logo);
        // A ColorDrawable means the plain colour; anything else means the artwork arrived.
        Harness.waitFor(() -> !(artwork.getDrawable() instanceof ColorDrawable));
        assertTrue(((ImageView) recycled.itemView.findViewById(R.id.channel_logo)).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void aRowReboundToAnItemWithoutArtworkDropsTheOlderLoad() throws Exception {
        assertReboundRowKeepsThePlainColour(open(LiveActivity.class, "/images/live/101.png"), 4, 7);
        assertReboundRowKeepsThePlainColour(open(VodActivity.class, "/images/vod/201.png"), 4, 6);
    }

    @Test
    public void liveShowsFirstCategoryThenAllAndPlaysAChannel() throws Exception {
        LiveActivity live = open(LiveActivity.class,
                ACCOUNT + "get_live_categories", ACCOUNT + "get_live_streams\n", "/images/live/101.png");
        assertEquals("Live TV", ((Toolbar) live.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("News", categoryButton(live));
        assertEquals(List.of("# News", "World News 24", "Business Today"), texts(live));
        GridLayoutManager layout = (GridLayoutManager) ((RecyclerView) live.findViewById(R.id.channels_grid)).getLayoutManager();
        // The grid has 2 spans: the header at position 0 takes both, and the item at 1 takes one.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));

        live.findViewById(R.id.category_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Music", list.getAdapter().getItem(3));
        // Item 0 of four is "All". The rows then list every section, while "Music", though offered
        // in the dialog, gets no rows.
        list.performItemClick(null, 0, 0);
        assertEquals("All", categoryButton(live));
        assertEquals(List.of("# News", "World News 24", "Business Today", "# Sports", "Goal Arena",
                "Stadium Radio", "# Other", "Local Access"), texts(live));
        Harness.waitForRequests("/img/live/105.png");

        // Position 2 is Business Today, stream 102, whose play URL joins server, account and
        // stream id with a .ts suffix.
        Intent play = click(live, 2);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Harness.SERVER + "/live/YOUR_USERNAME/YOUR_PASSWORD/102.ts", play.getStringExtra("url"));
        assertEquals("Business Today", play.getStringExtra("name"));
    }

    @Test
    public void moviesPlayWithTheirContainer() throws Exception {
        VodActivity vod = open(VodActivity.class,
                ACCOUNT + "get_vod_categories", ACCOUNT + "get_vod_streams\n", "/images/vod/201.png");
        assertEquals(List.of("# Action", "Fast Bridge", "Night Chase"), texts(vod));
        // The movies at positions 1 and 2 get different extensions, so each URL carries its
        // movie's own container.
        assertEquals(Harness.SERVER + "/movie/YOUR_USERNAME/YOUR_PASSWORD/201.mkv", click(vod, 1).getStringExtra("url"));
        assertEquals(Harness.SERVER + "/movie/YOUR_USERNAME/YOUR_PASSWORD/203.mp4", click(vod, 2).getStringExtra("url"));
    }

    @Test
    public void seriesOpenTheirDetailAndTheMenuRefreshesOrSignsOut() throws Exception {
        SeriesActivity series = open(SeriesActivity.class,
                ACCOUNT + "get_series_categories", ACCOUNT + "get_series\n", "/images/series/301.png");
        assertEquals(List.of("# Drama", "The Harbour", "Coming Soon"), texts(series));
        Intent detail = click(series, 1);
        assertEquals(SeriesInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(301, detail.getIntExtra("series_id", 0));
        assertEquals("The Harbour", detail.getStringExtra("name"));
        assertEquals(Harness.SERVER + "/images/series/301.png", detail.getStringExtra("cover"));

        shadowOf(series).clickMenuItem(R.id.menu_refresh);
        Harness.waitForRequests(ACCOUNT + "get_series_categories", ACCOUNT + "get_series\n");

        Harness.assertMenuSignsOut(SeriesActivity.class);
    }

    @Test
    public void refusedLoadShowsTheError() throws Exception {
        // A wrong password makes the server refuse the lists; the test waits only for the message
        // to show, not for requests.
        Harness.saveAccount("wrong");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        TextView message = live.findViewById(R.id.channels_message);
        Harness.waitFor(message::isShown);
        assertEquals(live.getString(R.string.load_error), message.getText().toString());
    }
}
