/*
 * Plays a single stream or a playlist of streams full-screen with ExoPlayer, reading the URLs,
 * names and start index from the launching Intent and loading media through the OkHttp client from
 * NetworkClient.get(). A player listener keeps the channel title in step with the current playlist
 * item, and the remote's channel and media keys step through the playlist. The top overlay is
 * shown together with the controller and hidden on a 2-second timer. Lifecycle callbacks resume
 * and pause playback, hide the system bars, and release the player on destroy.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Created in onCreate and set to null after release in onDestroy; the null checks in the later
     * callbacks rely on that.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private View topOverlay;
    private TextView title;

    /**
     * Parallel to playlistNames: the URL at index i is titled by the name at index i; either array
     * may be null.
     */
    private String[] playlistUrls;
    private String[] playlistNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        playerView = findViewById(R.id.player_view);
        topOverlay = findViewById(R.id.top_overlay);
        title = findViewById(R.id.channel_title);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        playlistUrls = intent.getStringArrayExtra("playlist_urls");
        playlistNames = intent.getStringArrayExtra("playlist_names");
        // Used only on the playlist path; it must be a valid index into playlistUrls.
        int startIndex = intent.getIntExtra("playlist_index", 0);

        // A missing name shows an empty title; a playlist name replaces it when the player moves
        // to another item.
        title.setText(name != null ? name : "");

        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(v -> finish());

        // Controller auto-hides after 2s; the top overlay follows its visibility.
        playerView.setControllerShowTimeoutMs(2000);
        // The cast picks the PlayerView listener overload for the lambda.
        playerView.setControllerVisibilityListener(
                (PlayerView.ControllerVisibilityListener) visibility -> {
                    if (visibility == View.VISIBLE) showTopOverlay();
                    else topOverlay.setVisibility(View.GONE);
                });
        // Shown once at start so the title is visible before the controller first appears.
        showTopOverlay();

        // All media requests go through the shared client from NetworkClient.get(), so streams use
        // that client's configuration.
        OkHttpDataSource.Factory dsFactory =
                new OkHttpDataSource.Factory(NetworkClient.get());

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dsFactory))
                .build();
        playerView.setPlayer(player);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                // Only reports the error; the player is not released and the activity stays open.
                Toast.makeText(PlayerActivity.this, R.string.player_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // Also fires after the seeks in onKeyDown, so the title follows remote-driven
                // channel changes.
                updateTitle();
            }
        });

        // A non-empty playlist takes precedence over the single url extra.
        if (playlistUrls != null && playlistUrls.length > 0) {
            List<MediaItem> items = new ArrayList<>(playlistUrls.length);
            for (String u : playlistUrls) items.add(MediaItem.fromUri(u));
            // Starts at position 0 ms of the item at startIndex.
            player.setMediaItems(items, startIndex, 0);
        } else if (url != null && !url.trim().isEmpty()) {
            player.setMediaItem(MediaItem.fromUri(url));
        } else {
            // With neither a playlist nor a usable url there is nothing to play, so the activity
            // closes without preparing the player; onDestroy still releases it.
            Toast.makeText(this, R.string.player_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        player.prepare();
        // Playback starts as soon as enough media has buffered.
        player.setPlayWhenReady(true);
    }

    private void updateTitle() {
        int idx = player.getCurrentMediaItemIndex();
        // Out-of-range indexes keep the current title; for example, with 3 names and index 3
        // nothing changes.
        if (playlistNames != null && idx >= 0 && idx < playlistNames.length) {
            title.setText(playlistNames[idx]);
        }
    }

    private void showTopOverlay() {
        topOverlay.setVisibility(View.VISIBLE);
        // The hide runs 2000 ms later whether or not the controller is still visible.
        playerView.postDelayed(() -> topOverlay.setVisibility(View.GONE), 2000);
    }

    // TV remotes: channel up/down and media buttons move through the playlist.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only with more than one playlist item; otherwise every key goes to the default
        // handling.
        if (player != null && playlistUrls != null && playlistUrls.length > 1) {
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                player.seekToNextMediaItem();
                // Re-prepares the player if an earlier error left it idle; otherwise prepare has
                // no effect.
                player.prepare();
                // Returning true consumes the key so it is not handled again.
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                player.seekToPreviousMediaItem();
                player.prepare();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    private void hideSystemUi() {
        // API 30 and later use the insets controller; older versions fall back to the deprecated
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsControllerCompat c =
                    new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            // A swipe shows the bars briefly, and they hide again on their own.
            c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            c.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again whenever focus returns, because they can reappear while the window
        // is unfocused.
        if (hasFocus) hideSystemUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // Restarts playback that onPause stopped.
        if (player != null) player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and set to null so that later callbacks skip the player.
        if (player != null) { player.release(); player = null; }
        super.onDestroy();
    }
}
