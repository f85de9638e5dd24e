/*
 * Shows one series. On creation it reads the saved server and credentials, and opens the login
 * screen instead when no server is stored. It then fetches the series' seasons on a single
 * background thread and fills a grid with the first season's episodes. The season button opens a
 * popup built from the same seasons list, and choosing an entry rebuilds the grid for that season.
 * Episodes are turned into LiveStream objects so the grid can reuse ChannelAdapter, and tapping
 * one sends PlayerActivity that episode plus a playlist of every episode across all seasons.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.pelmero.iptv.model.Episode;
import com.pelmero.iptv.model.LiveStream;
import com.pelmero.iptv.model.Season;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shows a series' seasons and plays the chosen episode. */
public class SeriesInfoActivity extends AppCompatActivity {

    /**
     * server, user and pass come from the login preferences and seriesCover from the launching
     * Intent; seriesCover is the fallback artwork for episodes without their own image.
     */
    private String server, user, pass, seriesCover;
    private int seriesId;

    private MaterialToolbar toolbar;
    private MaterialButton seasonButton;
    private RecyclerView episodeGrid;
    private View progress;
    private TextView messageView;

    /**
     * Seasons in the order the API returned them; a season's index here is also its popup menu
     * item id, and this list is only written on the UI thread.
     */
    private final List<Season> seasons = new ArrayList<>();
    /**
     * Shared by reference with episodeAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<LiveStream> episodes = new ArrayList<>(); // current season, as playables
    private ChannelAdapter episodeAdapter;
    private int selectedSeason = 0;
    /**
     * Set while loadEpisodes rebuilds the grid; a call that arrives meanwhile returns without
     * doing anything.
     */
    private boolean loading;
    private boolean tv;

    /**
     * One worker thread, so fetches run one after another; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE);
        server = prefs.getString(LoginActivity.KEY_SERVER, "");
        user = prefs.getString(LoginActivity.KEY_USER, "");
        pass = prefs.getString(LoginActivity.KEY_PASS, "");
        // Without a stored server no request can be built, so the user is sent to log in and this
        // screen closes before the grid is set up.
        if (server.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // A missing series_id becomes 0, which is still sent to the API.
        seriesId = getIntent().getIntExtra("series_id", 0);
        String name = getIntent().getStringExtra("name");
        seriesCover = getIntent().getStringExtra("cover");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On TV the toolbar shows no title; elsewhere it shows the series name, or the generic
        // series title when no name was passed.
        if (LoginActivity.isTvMode(this)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setTitle(null);
        } else {
            setTitle(name != null ? name : getString(R.string.series_title));
        }

        seasonButton = findViewById(R.id.category_button); // reuse: it's the picker button
        seasonButton.setOnClickListener(v -> showSeasonMenu());

        episodeGrid = findViewById(R.id.channels_grid);
        progress = findViewById(R.id.channels_progress);
        messageView = findViewById(R.id.channels_message);

        tv = LoginActivity.isTvMode(this);
        // Five columns on TV, three in landscape and two in portrait.
        int span = tv ? 5
                : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? 3 : 2);
        episodeGrid.setLayoutManager(new GridLayoutManager(this, span));
        episodeGrid.setItemAnimator(null);
        episodeGrid.setHasFixedSize(true);
        episodeGrid.setItemViewCacheSize(tv ? 15 : 8);
        episodeAdapter = new ChannelAdapter(episodes, this::openEpisode, tv);
        episodeGrid.setAdapter(episodeAdapter);

        loadSeasons();
    }

    private void loadSeasons() {
        showProgress(true);
        executor.execute(() -> {
            try {
                // Runs on the worker thread; the seasons and episodes lists are only touched
                // inside the runOnUiThread block.
                List<Season> result = new XtreamApi().getSeriesInfo(server, user, pass, seriesId);
                runOnUiThread(() -> {
                    seasons.clear();
                    seasons.addAll(result);
                    // With no seasons the progress is hidden and the empty message shown; the
                    // season button keeps its previous text.
                    if (seasons.isEmpty()) {
                        showProgress(false);
                        showMessage(getString(R.string.no_episodes));
                        return;
                    }
                    selectedSeason = 0;
                    seasonButton.setText(seasonName(0));
                    loadEpisodes(0);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    showProgress(false);
                    showMessage(getString(R.string.load_error));
                    Toast.makeText(this, R.string.load_error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private String seasonName(int index) {
        // The label uses the season's own number, not its list position, so a list whose first
        // entry is season 2 labels index 0 with 2.
        return getString(R.string.season_prefix) + seasons.get(index).number;
    }

    private void showSeasonMenu() {
        PopupMenu popup = new PopupMenu(this, seasonButton);
        for (int i = 0; i < seasons.size(); i++) {
            // The item id is the list index, which the click listener reads back.
            popup.getMenu().add(0, i, 0, seasonName(i));
        }
        popup.setOnMenuItemClickListener(item -> {
            int index = item.getItemId();
            // The range check guards against an id that no longer matches the seasons list.
            if (index >= 0 && index < seasons.size()) {
                selectedSeason = index;
                seasonButton.setText(seasonName(index));
                loadEpisodes(index);
            }
            return true;
        });
        popup.show();
    }

    private void loadEpisodes(int seasonIndex) {
        // Skips re-entrant calls and out-of-range indexes, e.g. index 3 when only three seasons
        // exist.
        if (loading) return;
        if (seasonIndex < 0 || seasonIndex >= seasons.size()) return;
        loading = true;
        showProgress(true);
        episodes.clear();
        Season s = seasons.get(seasonIndex);
        // Each episode's id becomes the streamId, and its name becomes the episode number, a dot
        // and the title (e.g. "4. Pilot"); a missing or empty image falls back to the series
        // cover.
        for (Episode ep : s.episodes) {
            LiveStream ls = new LiveStream();
            ls.streamId = ep.id;
            ls.name = ep.episodeNum + ". " + ep.title;
            ls.streamIcon = ep.imageUrl != null && !ep.imageUrl.isEmpty()
                    ? ep.imageUrl : seriesCover;
            ls.containerExtension = ep.containerExtension;
            episodes.add(ls);
        }
        // The whole grid is redrawn because the list was rebuilt from scratch.
        episodeAdapter.notifyDataSetChanged();
        showProgress(false);
        if (episodes.isEmpty()) {
            showMessage(getString(R.string.no_episodes));
        } else {
            messageView.setVisibility(View.GONE);
        }
        loading = false;
        // On TV focus moves to the first focusable card; posting defers this until the grid has
        // laid out the new children.
        if (tv) {
            episodeGrid.post(() -> {
                for (int i = 0; i < episodeGrid.getChildCount(); i++) {
                    View child = episodeGrid.getChildAt(i);
                    if (child.isFocusable()) { child.requestFocus(); break; }
                }
            });
        }
    }

    /** Plays the tapped episode and carries the whole series as a playlist. */
    private void openEpisode(LiveStream s) {
        // Builds a flat playlist of every episode in season order, and start records the tapped
        // one's position; e.g. with three episodes in the first season, tapping the first episode
        // of the second season gives start 3. If no episode id matches, start stays 0.
        List<String> urls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int start = 0;
        for (Season se : seasons) {
            for (Episode ep : se.episodes) {
                if (ep.id == s.streamId) start = urls.size();
                urls.add(XtreamApi.seriesEpisodeUrl(server, user, pass, ep.id, ep.containerExtension));
                names.add(ep.episodeNum + ". " + ep.title);
            }
        }
        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("url", urls.get(start));
        i.putExtra("name", names.get(start));
        if (!urls.isEmpty()) {
            i.putExtra("playlist_urls", urls.toArray(new String[0]));
            i.putExtra("playlist_names", names.toArray(new String[0]));
            i.putExtra("playlist_index", start);
        }
        startActivity(i);
    }

    private void showProgress(boolean show) {
        // Showing progress also hides any earlier message; hiding progress leaves the message as
        // it was.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) messageView.setVisibility(View.GONE);
    }

    private void showMessage(String msg) {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both account items clear every stored login preference and return to LoginActivity, so
        // this screen would redirect to login if opened again.
        if (id == R.id.menu_change_account) {
            getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        } else if (id == R.id.menu_logout) {
            getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a fetch still running when the screen goes away.
        executor.shutdownNow();
    }
}
