/*
 * Lets the reader change the font size level or night mode. Each choice is written to both
 * HipuApplication and PrefsUtil before the dialog returns. Each listener finishes the dialog on
 * its first change, so only one setting changes per visit.
 */
package com.wellatro.photo.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.R;
import com.wellatro.photo.ui.HipuBaseActivity;

import unnamed.PrefsUtil;

/**
 * The font size levels (0 small to 3 huge, the current one checked) and night mode. One tap on a
 * choice keeps it and returns RESULT_OK with "fontSizeChanged" or "nightModeChanged" set to 1; a
 * font change is also broadcast to the open readers.
 */
public class FontOptionDialog extends HipuBaseActivity {
    /**
     * The array index is the level: SIZE_IDS[level] is that level's radio button, and the listener
     * maps a checked id back to its index.
     */
    private static final int[] SIZE_IDS = {R.id.font_option_small, R.id.font_option_normal,
            R.id.font_option_large, R.id.font_option_huge};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.font_option_title);
        setContentView(R.layout.font_option_layout);
        final HipuApplication app = HipuApplication.getInstance();
        RadioGroup sizes = (RadioGroup) findViewById(R.id.font_option_sizes);
        // The current level is checked before the listener is set, so showing it does not count as
        // a change. fontSizeLevel must be between 0 and 3 here.
        sizes.check(SIZE_IDS[app.fontSizeLevel]);
        sizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Scans all four ids. Example: tapping font_option_large stores level 2. An id not
                // in the table leaves the level unchanged, though the broadcast and the result
                // still go out.
                for (int level = 0; level < SIZE_IDS.length; level++) {
                    if (SIZE_IDS[level] == checkedId) {
                        app.fontSizeLevel = level;
                        PrefsUtil.putInt("font_size_level", level);
                    }
                }
                // Sent on every size change, so screens other than the caller can pick up the new
                // level.
                sendBroadcast(new Intent("com.wellatro.photo.news_activity.font_size_changed"));
                returnChange("fontSizeChanged");
            }
        });
        CheckBox night = (CheckBox) findViewById(R.id.font_option_night_mode);
        // Night mode is also set before its listener, so the initial state is not reported as a
        // change.
        night.setChecked(app.nightMode);
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                app.nightMode = on;
                PrefsUtil.putBoolean("night_mode", on);
                returnChange("nightModeChanged");
            }
        });
    }

    private void returnChange(String extra) {
        Intent data = new Intent();
        data.putExtra(extra, 1);
        setResult(RESULT_OK, data);
        finish();
    }
}
