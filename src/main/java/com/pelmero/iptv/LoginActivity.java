/*
 * Entry screen that records whether the device is a TV. It then forwards straight to HomeActivity
 * when a server is saved, or shows a login button that leads to DeviceChoiceActivity. Its
 * constants name the shared preference file and the keys that the other screens read. HomeActivity
 * sends the user back here when no server is stored, so the two screens hand control to each other
 * based on that one key.
 */
package com.pelmero.iptv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

/**
 * Landing screen shared by phone and TV.
 * It opens the home screen directly when a server is already saved.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String PREFS = "iptv_prefs";
    public static final String KEY_SERVER = "server";
    public static final String KEY_USER = "username";
    public static final String KEY_PASS = "password";
    public static final String KEY_MODE = "device_mode";
    public static final String MODE_TV = "tv";
    public static final String MODE_PHONE = "phone";
    public static final String EXTRA_SKIP_AUTO = "skip_auto";

    /**
     * Device detection wins. Otherwise only a saved "tv" yields true; "phone", a missing value or
     * anything else gives false.
     */
    public static boolean isTvMode(Context context) {
        if (isTelevisionDevice(context)) return true;
        String saved = context.getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_MODE, "");
        if (MODE_TV.equals(saved)) return true;
        if (MODE_PHONE.equals(saved)) return false;
        return false;
    }

    /**
     * A device counts as a TV if the UI mode reports television or the package manager lists
     * either leanback feature. A missing UiModeManager falls back to the feature checks.
     */
    public static boolean isTelevisionDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean uiTv = uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        PackageManager pm = context.getPackageManager();
        return uiTv
                || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String mode = isTelevisionDevice(this) ? MODE_TV : MODE_PHONE;
        // Written on every launch, so the saved mode always follows this device's detection.
        prefs.edit().putString(KEY_MODE, mode).apply();

        // An EXTRA_SKIP_AUTO set to true keeps the login screen up even when a server is saved.
        if (!prefs.getString(KEY_SERVER, "").isEmpty()
                && !getIntent().getBooleanExtra(EXTRA_SKIP_AUTO, false)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        ImageView logo = findViewById(R.id.login_logo);
        logo.setImageResource(R.drawable.spark_tv_logo_horizontal_hq);
        TextView version = findViewById(R.id.version_label);
        version.setText(getString(R.string.version_format, BuildConfig.VERSION_NAME));

        MaterialButton btnLogin = findViewById(R.id.btn_login);
        btnLogin.setText(R.string.login_btn);
        btnLogin.setOnClickListener(v -> {
            Intent intent = new Intent(this, DeviceChoiceActivity.class);
            // The detected mode is passed on as "auto_mode".
            intent.putExtra("auto_mode", mode);
            startActivity(intent);
            finish();
        });

        // On TV the button takes focus at once, so the remote can press it without navigating
        // first.
        if (MODE_TV.equals(mode)) {
            btnLogin.requestFocus();
        }
    }
}
