/*
 * Home screen with three section cards (live, movies, series) that open their screens and can each
 * refresh their content count in the background. onCreate sends the user to LoginActivity when no
 * server is saved. Otherwise it picks a wide or phone layout, fills each card through setupOption
 * and wires directional focus, with extra key handling on TV. A refresh runs on a two-thread
 * executor and posts its progress to the UI thread. On success it stores the finish time under
 * "last_refresh_<section>" in the shared preferences, and on success or failure finishRefresh
 * clears the section's busy flag. The executor is shut down in onDestroy, and the options menu
 * clears all saved preferences before returning to login.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeActivity extends AppCompatActivity {

    /**
     * Section numbers index the refreshing array and form the preference key suffix, so they must
     * stay within 0..2.
     */
    private static final int SECTION_LIVE = 0;
    private static final int SECTION_MOVIES = 1;
    private static final int SECTION_SERIES = 2;

    private SharedPreferences prefs;
    /**
     * Two worker threads, so if all three sections refresh at once the third waits in the
     * executor's queue.
     */
    private final ExecutorService refreshExecutor = Executors.newFixedThreadPool(2);
    /**
     * Busy flag per section; it is read and written only on the UI thread (refreshSection runs
     * from a click and finishRefresh from runOnUiThread), so it takes no locking.
     */
    private final boolean[] refreshing = new boolean[3];
    private boolean tvMode;
    /**
     * Card given focus again in onResume on TV; starts at the live card.
     */
    private int lastFocusedCardId = R.id.card_live;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TV is judged from the device itself here, not from the mode saved by LoginActivity.
        tvMode = LoginActivity.isTelevisionDevice(this);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // TV devices always get the wide layout; phones get it only in landscape, and the choice
        // is made again whenever the activity is recreated, for example on rotation.
        setContentView(tvMode || landscape ? R.layout.activity_home_wide : R.layout.activity_home_phone);

        prefs = getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE);
        // Without a saved server there is nothing to load; returning here keeps the rest of setup
        // from running on a finishing activity.
        if (prefs.getString(LoginActivity.KEY_SERVER, "").isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only layouts that contain a brand_lockup view hide the toolbar title, so the brand and
        // the title never show together.
        if (findViewById(R.id.brand_lockup) != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            toolbar.setTitle(null);
        }

        setupOption(R.id.card_live, R.drawable.ic_live, R.string.live_title, R.string.live_subtitle,
                R.drawable.home_card_live_gradient, LiveActivity.class, SECTION_LIVE);
        setupOption(R.id.card_movies, R.drawable.ic_movie, R.string.movies_title, R.string.movies_subtitle,
                R.drawable.home_card_movies_gradient, VodActivity.class, SECTION_MOVIES);
        setupOption(R.id.card_series, R.drawable.ic_series, R.string.series_title, R.string.series_subtitle,
                R.drawable.home_card_series_gradient, SeriesActivity.class, SECTION_SERIES);
        TextView version = findViewById(R.id.version_label);
        if (version != null) {
            version.setText(getString(R.string.version_format, BuildConfig.VERSION_NAME));
        }

        // TV links the cards in a left/right row; the phone links put movies below live and series
        // right of movies, with up from either leading back to live.
        if (tvMode) {
            findViewById(R.id.card_live).setNextFocusRightId(R.id.card_movies);
            findViewById(R.id.card_movies).setNextFocusLeftId(R.id.card_live);
            findViewById(R.id.card_movies).setNextFocusRightId(R.id.card_series);
            findViewById(R.id.card_series).setNextFocusLeftId(R.id.card_movies);
            setupFocus(R.id.card_live);
            setupFocus(R.id.card_movies);
            setupFocus(R.id.card_series);
            // Must follow setupOption, because it looks up the refresh buttons inside the filled
            // cards.
            configureTvRefreshFocus();
        } else {
            findViewById(R.id.card_live).setNextFocusDownId(R.id.card_movies);
            findViewById(R.id.card_movies).setNextFocusUpId(R.id.card_live);
            findViewById(R.id.card_movies).setNextFocusRightId(R.id.card_series);
            findViewById(R.id.card_series).setNextFocusLeftId(R.id.card_movies);
            findViewById(R.id.card_series).setNextFocusUpId(R.id.card_live);
        }
    }

    /**
     * Records the last focused card for onResume and gives a focused card a slight zoom (scale
     * 1.035) and higher elevation (12 versus 4). cancel stops a half-run animation, so quick focus
     * moves do not leave a card at an in-between size.
     */
    private void setupFocus(int cardId) {
        View card = findViewById(cardId);
        card.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusedCardId = cardId;
            }
            float target = hasFocus ? 1.035f : 1f;
            v.animate().cancel();
            v.animate().scaleX(target).scaleY(target).setDuration(150).start();
            v.setElevation(hasFocus ? 12f : 4f);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tvMode) {
            View target = findViewById(lastFocusedCardId);
            if (target != null) {
                // Posting defers the request until the view is ready after resume, so focus lands
                // on the card the user left.
                target.post(target::requestFocus);
            }
        }
    }

    /**
     * Fills one card's icon, texts and background, then wires its refresh button and its open
     * action. The section value selects both the preference key and the refreshing slot.
     */
    private void setupOption(int cardId, int iconRes, int titleRes, int subtitleRes, int backgroundRes,
                             Class<?> target, int section) {
        View card = findViewById(cardId);
        View surface = card.findViewById(R.id.option_surface);
        if (surface != null) {
            surface.setBackgroundResource(backgroundRes);
        }
        ((ImageView) card.findViewById(R.id.option_icon)).setImageResource(iconRes);
        ((TextView) card.findViewById(R.id.option_title)).setText(titleRes);
        ((TextView) card.findViewById(R.id.option_subtitle)).setText(subtitleRes);

        TextView status = card.findViewById(R.id.refresh_status);
        // For example, section 1 reads "last_refresh_1". A value of 0 means the section was never
        // refreshed, and the status text then keeps what the layout shows.
        long lastRefresh = prefs.getLong("last_refresh_" + section, 0);
        if (lastRefresh > 0) {
            status.setText(formatRefreshStatus(lastRefresh));
        }

        ImageButton refresh = card.findViewById(R.id.btn_refresh);
        refresh.setOnClickListener(v -> refreshSection(card, section));
        refresh.setOnFocusChangeListener((v, hasFocus) -> {
            v.animate().cancel();
            v.animate().scaleX(hasFocus ? 1.14f : 1f).scaleY(hasFocus ? 1.14f : 1f).setDuration(90).start();
            // Unfocused buttons rest at 0.9 alpha; finishRefresh restores the same values.
            v.setAlpha(hasFocus ? 1f : 0.9f);
        });
        card.setOnClickListener(v -> {
            startActivity(new Intent(this, target));
            // Runs right after startActivity so the custom transition replaces the default one.
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        });
    }

    /**
     * Adds D-pad paths between each card and its refresh button. Down from a card goes to its
     * button; from a button, up returns to the card and left/right move along the row of buttons.
     */
    private void configureTvRefreshFocus() {
        View liveCard = findViewById(R.id.card_live);
        View moviesCard = findViewById(R.id.card_movies);
        View seriesCard = findViewById(R.id.card_series);
        View liveRefresh = liveCard.findViewById(R.id.btn_refresh);
        View moviesRefresh = moviesCard.findViewById(R.id.btn_refresh);
        View seriesRefresh = seriesCard.findViewById(R.id.btn_refresh);

        bindVerticalFocus(liveCard, liveRefresh);
        bindVerticalFocus(moviesCard, moviesRefresh);
        bindVerticalFocus(seriesCard, seriesRefresh);

        // Null neighbours at the row ends make moveRefreshFocus return false, which leaves the key
        // to the default focus search.
        liveRefresh.setOnKeyListener((v, keyCode, event) -> moveRefreshFocus(event, keyCode, liveCard, null, moviesRefresh));
        moviesRefresh.setOnKeyListener((v, keyCode, event) -> moveRefreshFocus(event, keyCode, moviesCard, liveRefresh, seriesRefresh));
        seriesRefresh.setOnKeyListener((v, keyCode, event) -> moveRefreshFocus(event, keyCode, seriesCard, moviesRefresh, null));
    }

    private void bindVerticalFocus(View card, View refresh) {
        card.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                refresh.requestFocus();
                return true;
            }
            return false;
        });
    }

    /**
     * Acts only on key-down, so one press moves focus once and the matching key-up is left
     * unhandled. The result is whether focus moved, and true marks the key as consumed.
     */
    private boolean moveRefreshFocus(KeyEvent event, int keyCode, View card, View left, View right) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return card.requestFocus();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && left != null) {
            return left.requestFocus();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && right != null) {
            return right.requestFocus();
        }
        return false;
    }

    private void refreshSection(View card, int section) {
        // A second tap while the section is loading is ignored, so a section never runs two jobs
        // at once.
        if (refreshing[section]) {
            return;
        }
        refreshing[section] = true;
        ImageButton button = card.findViewById(R.id.btn_refresh);
        ProgressBar progress = card.findViewById(R.id.refresh_progress);
        TextView percent = card.findViewById(R.id.refresh_percent);
        TextView status = card.findViewById(R.id.refresh_status);

        // This runs on the UI thread, so setRefreshProgress with 0 applies at once and the bar
        // starts empty before any worker step.
        button.setAlpha(0.72f);
        progress.setVisibility(View.VISIBLE);
        percent.setVisibility(View.VISIBLE);
        status.setText(R.string.refreshing_content);
        setRefreshProgress(progress, percent, 0);

        // Credentials are read here on the UI thread and captured by the worker task.
        String server = XtreamApi.normalizeServer(prefs.getString(LoginActivity.KEY_SERVER, ""));
        String user = prefs.getString(LoginActivity.KEY_USER, "");
        String pass = prefs.getString(LoginActivity.KEY_PASS, "");
        refreshExecutor.execute(() -> {
            try {
                XtreamApi api = new XtreamApi();
                // The progress marks are fixed steps, not measured ones: 12 before the category
                // call, 52 after it, 92 after the item list. They are posted in order to the UI
                // queue, so the final 100 shows last.
                setRefreshProgress(progress, percent, 12);
                int total;
                if (section == SECTION_LIVE) {
                    // The category list is fetched only so a failure there fails the refresh; its
                    // result is discarded.
                    api.getLiveCategories(server, user, pass);
                    setRefreshProgress(progress, percent, 52);
                    // total is the size of the returned list and appears in the completion text.
                    total = api.getLiveStreams(server, user, pass, null).size();
                } else if (section == SECTION_MOVIES) {
                    api.getVodCategories(server, user, pass);
                    setRefreshProgress(progress, percent, 52);
                    total = api.getVodStreams(server, user, pass, null).size();
                } else {
                    api.getSeriesCategories(server, user, pass);
                    setRefreshProgress(progress, percent, 52);
                    total = api.getSeries(server, user, pass, null).size();
                }
                setRefreshProgress(progress, percent, 92);
                long now = System.currentTimeMillis();
                // Stored only on success, so after a failed refresh the card still shows the
                // previous time on the next launch.
                prefs.edit().putLong("last_refresh_" + section, now).apply();
                runOnUiThread(() -> {
                    setRefreshProgress(progress, percent, 100);
                    status.setText(getString(R.string.refresh_complete, total, shortTime(now)));
                    finishRefresh(section, button, progress, percent);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    status.setText(R.string.refresh_failed);
                    finishRefresh(section, button, progress, percent);
                    Toast.makeText(this, R.string.load_error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Can be called from any thread: on the UI thread it applies at once, elsewhere it is posted.
     * For example, 52 shows as "52%", and Locale.US keeps Western digits whatever the device
     * locale.
     */
    private void setRefreshProgress(ProgressBar progress, TextView percent, int value) {
        runOnUiThread(() -> {
            progress.setProgress(value);
            percent.setText(String.format(Locale.US, "%d%%", value));
        });
    }

    /**
     * Must run on the UI thread. Alpha returns to 1 if the button still has focus and to 0.9
     * otherwise, matching its focus listener. The bar and percent stay visible for 900 ms so the
     * final value is seen before they hide.
     */
    private void finishRefresh(int section, ImageButton button, ProgressBar progress, TextView percent) {
        refreshing[section] = false;
        button.setAlpha(button.hasFocus() ? 1f : 0.9f);
        progress.postDelayed(() -> {
            progress.setVisibility(View.GONE);
            percent.setVisibility(View.GONE);
        }, 900);
    }

    private String formatRefreshStatus(long time) {
        return getString(R.string.last_refresh_time, shortTime(time));
    }

    /**
     * Time of day only, in the device locale's short format.
     */
    private String shortTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running refresh tasks and drops queued ones.
        refreshExecutor.shutdownNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both menu items clear every saved preference (server, credentials, device mode and
        // refresh times) and open login. LoginActivity then finds no server and shows its own
        // screen.
        if (id == R.id.menu_change_account) {
            getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        if (id == R.id.menu_logout) {
            getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
