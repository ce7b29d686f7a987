/*
 * About screen whose layout, views and click handlers are bound through xUtils annotations. The
 * back button finishes the activity, the check-version button asks Bugly's Beta module to look for
 * an upgrade, and onCreate paints the status bar white with the light-status-bar flag set.
 */
package com.ralralor.zygj.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.bugly.beta.Beta;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.version)
    TextView versionTextView;
    /**
     * 返回
     */
    @Event(R.id.back)
    private void back(View view) {
        finish();
    }

    /**
     * 更新
     */
    @Event(R.id.check_version)
    private void check(View view) {
        Beta.checkUpgrade();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }
}
