package com.pelmero.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stand-in Xtream server (stubs/XtreamStub.java), run as its own process once for
 * the whole run on a copy of the catalogue that a test may change, and the app's screens under
 * Robolectric.
 */
final class Harness {
    /**
     * HTTPS, served on port 443, which start() checks.
     */
    static final String SERVER = "https://tv.provider.example";
    static final String USER = "YOUR_USERNAME";
    static final String PASS = "YOUR_PASSWORD";
    /**
     * Port for the server's /requested log of paths.
     */
    static final int HTTP_PORT = 18080;
    static final Path CATALOGUE = Path.of("target/stub/catalogue.tsv");

    private Harness() {
    }

    static synchronized void start() throws Exception {
        Files.createDirectories(CATALOGUE.getParent());
        // The copy is replaced on every start(), so each test class begins from the unchanged
        // catalogue, even when the server is already running.
        Files.copy(Path.of("stubs/catalogue.tsv"), CATALOGUE, StandardCopyOption.REPLACE_EXISTING);
        // A server already listening is reused; it reads the same catalogue path.
        if (listening(443)) return;
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "stubs/XtreamStub.java", CATALOGUE.toString(),
                "target/stub", String.valueOf(HTTP_PORT)).redirectErrorStream(true)
                .redirectOutput(new File("target/stub/server.log")).start();
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Gives up after 60 s, or at once if the process dies; its output is in
        // target/stub/server.log.
        long end = System.currentTimeMillis() + 60_000;
        while (!(listening(443) && listening(HTTP_PORT))) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stand-in server did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // Waits at most 500 ms; any failure counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The paths asked of the server since the last call. */
    static String requested() throws Exception {
        // Each call empties the server's log, so calling it only to discard earlier requests is
        // how a test starts afresh.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/requested").openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until each of the expected strings was asked of the server; returns what was asked. */
    static String waitForRequests(String... expected) throws InterruptedException {
        StringBuilder asked = new StringBuilder();
        waitFor(() -> {
            try {
                // Each poll drains the log, so the paths are collected across polls until every
                // expected string has appeared.
                asked.append(requested()).append('\n');
            } catch (Exception e) {
                // If the server cannot be reached, the test fails rather than retrying.
                throw new AssertionError(e);
            }
            for (String e : expected) {
                if (asked.indexOf(e) < 0) return false;
            }
            return true;
        });
        return asked.toString();
    }

    /** Both account menu items clear the saved account and open LoginActivity. */
    static void assertMenuSignsOut(Class<? extends Activity> screen) {
        for (int item : new int[] {R.id.menu_change_account, R.id.menu_logout}) {
            // The account is saved again for each item, because the previous item cleared it.
            saveAccount(PASS);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(activity).clickMenuItem(item);
            // The whole preferences file must be empty, not just the account keys.
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("iptv_prefs", 0).getAll().isEmpty());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Signs in as DeviceChoiceActivity does and starts afresh: nothing asked of the server yet and
     * no artwork cached by an earlier test, so it is fetched again.
     */
    static void signIn() throws Exception {
        saveAccount(PASS);
        requested();
        // Drops Glide's caches, so artwork is requested from the server again.
        Glide.tearDown();
    }

    /** Each row of the screen's grid, bound through its adapter. */
    static List<View> rows(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.channels_grid);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for each position, so rows that were never laid out are
            // included too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** Saves the account as DeviceChoiceActivity does after a sign-in. */
    static void saveAccount(String pass) {
        // commit() writes synchronously, so an activity built right after reads the account.
        RuntimeEnvironment.getApplication().getSharedPreferences("iptv_prefs", Context.MODE_PRIVATE).edit()
                .putString("server", SERVER).putString("username", USER).putString("password", pass).commit();
    }

    /** Runs the main looper, its clock keeping pace, until the background work has made the condition true. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Moves the looper clock ahead 20 ms so delayed tasks run. The real sleep below lets
            // background threads progress, within a 20 s wall-clock limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
