/*
 * Loads the page given as the url extra into the layout's web view. The back button only finishes
 * the screen; it does not step back through the web view's history.
 */
package com.wellatro.photo.ui.content;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.HipuBaseActivity;

/**
 * Shows the "url" extra in a web view, with a back button.
 */
public class HipuWebViewActivity extends HipuBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hipu_web_view_layout);
        ((WebView) findViewById(R.id.hipu_web_view)).loadUrl(getIntent().getStringExtra("url"));
    }

    public void onBackClicked(View view) {
        finish();
    }
}
