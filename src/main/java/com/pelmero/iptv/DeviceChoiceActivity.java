/*
 * Sets the device mode, phone or TV screen, and then logs in. The mode comes from the "auto_mode"
 * extra when that holds one of the two known values, and otherwise from the user pressing a
 * button. The chosen mode is saved, then a fixed server, username and password are checked on a
 * background thread. On success the credentials are saved and HomeActivity opens; on failure or an
 * exception a toast is shown and LoginActivity opens. The busy flag keeps a second login from
 * starting while one runs.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceChoiceActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private ProgressBar progress;
    private ImageView preview;
    /**
     * True while a credential check is running; guards choose and attemptLogin and disables both
     * buttons.
     */
    private boolean busy;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String auto = getIntent().getStringExtra("auto_mode");
        // Only the two known mode values count as automatic; any other value, or no extra, shows
        // the choice screen.
        boolean automatic = LoginActivity.MODE_PHONE.equals(auto) || LoginActivity.MODE_TV.equals(auto);
        setContentView(automatic ? R.layout.activity_connecting : R.layout.activity_device_choice);
        prefs = getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE);
        progress = findViewById(R.id.progress_login);
        preview = findViewById(R.id.device_preview);
        MaterialButton btnPhone = findViewById(R.id.btn_device_phone);
        MaterialButton btnScreen = findViewById(R.id.btn_device_screen);

        // In automatic mode the login starts at once and no button listeners are attached.
        if (automatic) {
            choose(auto);
            return;
        }

        btnPhone.setOnClickListener(v -> choose(LoginActivity.MODE_PHONE));
        btnScreen.setOnClickListener(v -> choose(LoginActivity.MODE_TV));
        // Focusing a button previews its layout: portrait for phone, landscape for screen.
        btnPhone.setOnFocusChangeListener((v, f) -> {
            applyChoiceFocus(v, f);
            if (f) {
                preview.setImageResource(R.drawable.spark_tv_portrait);
            }
        });
        btnScreen.setOnFocusChangeListener((v, f) -> {
            applyChoiceFocus(v, f);
            if (f) {
                preview.setImageResource(R.drawable.spark_tv_landscape);
            }
        });
        btnPhone.requestFocus();
    }

    private void applyChoiceFocus(View view, boolean focused) {
        // Scales the focused button by 6% and raises its elevation; losing focus resets both.
        view.animate().scaleX(focused ? 1.06f : 1f).scaleY(focused ? 1.06f : 1f).setDuration(120).start();
        view.setElevation(focused ? 12f : 0f);
    }

    private void choose(String mode) {
        if (busy) {
            return;
        }
        preview.setImageResource(LoginActivity.MODE_TV.equals(mode)
                ? R.drawable.spark_tv_landscape : R.drawable.spark_tv_portrait);
        // The mode is saved before the login attempt, so it stays stored even if login fails.
        prefs.edit().putString(LoginActivity.KEY_MODE, mode).apply();
        attemptLogin();
    }

    private void attemptLogin() {
        if (busy) {
            return;
        }
        String server = XtreamApi.normalizeServer("https://tv.provider.example");
        String user = "YOUR_USERNAME";
        String pass = "YOUR_PASSWORD";
        setBusy(true);
        executor.execute(() -> {
            boolean ok;
            try {
                ok = new XtreamApi().validateCredentials(server, user, pass);
            } catch (Exception e) {
                runOnUiThread(() -> {
                    setBusy(false);
                    Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                });
                return;
            }
            runOnUiThread(() -> {
                setBusy(false);
                if (ok) {
                    // The credentials are saved only after they have been validated.
                    // CategoryContentActivity later reads them under these keys.
                    prefs.edit()
                            .putString(LoginActivity.KEY_SERVER, server)
                            .putString(LoginActivity.KEY_USER, user)
                            .putString(LoginActivity.KEY_PASS, pass)
                            .apply();
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                } else {
                    Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            });
        });
    }

    /**
     * Shows or hides progress and enables or disables both choice buttons in one step.
     */
    private void setBusy(boolean b) {
        busy = b;
        progress.setVisibility(b ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_device_phone).setEnabled(!b);
        findViewById(R.id.btn_device_screen).setEnabled(!b);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a credential check that is still running when the activity is destroyed.
        executor.shutdownNow();
    }
}
