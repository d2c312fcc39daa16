/*
 * Shows the steps for granting usage access, with parts of the step text coloured, and a button
 * that opens the device settings. On every resume, including the first, it checks for usage access
 * and, once it is granted, replaces itself with DataUsageActivity.
 */
package com.ixnebex.speedtesttv.ui.datausage;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.system.AppLog;
import app.system.PermissionHelper;
import app.system.ScreenUtils;
import app.views.ViewIds;

import com.ixnebex.speedtesttv.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DataUsageSettingsActivity extends AppCompatActivity {

    
    /**
     * Caches each view found by findCachedView by its id; nothing in this class clears it.
     */
    public Map<Integer, View> viewCache= new LinkedHashMap();

    static {
        new DataUsageSettingsActivity.Companion(null);
    }
    
    private final int getStepsColor() {
        return ContextCompat.getColor(this, R.color.data_usage_setting_steps);
    }

    private final  void setupStepsText() {
        ((TextView) findCachedView(ViewIds.stepsText)).setText("");
        SpannableString spannableString = new SpannableString(getString(R.string.data_usage_settings_steps));
        int stepsColor = getStepsColor();
        // These character ranges are fixed offsets into the string resource's text, so editing or
        // translating the text needs them changed too; an end past the text length makes setSpan
        // throw IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(stepsColor), 0, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(stepsColor), 26, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(stepsColor), 82, 90, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findCachedView(ViewIds.stepsText)).setText(spannableString);
    }

    private final  void openDataUsage() {
        startActivity(new Intent(this, DataUsageActivity.class));
        // finish takes this screen off the back stack, so going back from the data usage screen
        // does not return here.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the main settings screen; if that fails, a toast is shown and the exception is logged
     * instead of crashing.
     */
    private final  void openSystemSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            Toast.makeText(this, R.string.unable_to_open_setting, Toast.LENGTH_LONG).show();
            AppLog.log("DataUsageSettingsActivity", "openSettings() - " + e);
        }
    }

    
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.INSTANCE.enableFullScreen(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView( R.layout.activity_data_usage_permission_settings);
        setupStepsText();

        ((Button) findCachedView(ViewIds.openSettingsButton)).setOnClickListener(view -> {
            openSystemSettings();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume catches the return from the settings screen after access has
        // been granted.
        if (PermissionHelper.isUsageStatsAllowed(this)) {
            openDataUsage();
        }
    }

    /**
     * Same lookup as in DataUsageActivity: a missing id returns null and is not cached.
     */
    public View findCachedView( int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View found = findViewById(id);
            if (found == null) {
                return null;
            }
            viewCache.put(id, found);
            return found;
        }
        return view;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
