/*
 * Shows an HTML page bundled in the app's assets inside a WebView, under a white status bar, and
 * closes the screen when the back control is tapped. The layout, the WebView field and the click
 * handler are bound through xUtils annotations rather than by manual lookups.
 */
package com.ralralor.zygj.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralralor.zygj.R;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    WebView protocolWebView;

    static final String mimeType = "text/html";
    static final String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);

        protocolWebView.loadUrl("file:///android_asset/portocol.htm");
    }

    /**
     * Bound to the back view by xUtils; finishing sets no result, so a caller gets the default
     * cancelled result.
     */
    @Event(R.id.back)
    private void back(View v) {
        ProtocolActivity.this.finish();
    }

}
