/*
 * Gives every screen built on it the same start-up and shutdown work. onCreate injects the
 * subclass's annotated views and click handlers, builds one loading dialog for the screen, and
 * registers for the exit broadcast. onDestroy undoes these in reverse. exitApp() broadcasts
 * synchronously, so every screen registered at that moment has finished by the time the call
 * returns. setStatusBarLightMode is a static helper that changes one status-bar flag of any
 * Activity.
 */
package com.ralralor.zygj.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralralor.zygj.JApplication;
import com.ralralor.zygj.view.Loading.ZLoadingDialog;
import com.ralralor.zygj.view.Loading.Z_TYPE;

import org.xutils.x;

/**
 * Every screen but the splash: xUtils' view injection, a shared loading dialog, and the
 * JApplication.TAG_EXIT broadcast that exitApp() sends to close every open screen.
 */
public class BaseActivity extends AppCompatActivity {
    protected ZLoadingDialog loading;

    /**
     * One receiver per screen instance, so the broadcast finishes each registered screen
     * separately.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code after super.onCreate, so a subclass's @ViewInject fields
        // are already set when its own onCreate goes on, as CollectActivity relies on.
        x.view().inject(this);
        loading = new ZLoadingDialog(this).setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE).setHintText("加载中...");
        // Registered here and unregistered in onDestroy, so a destroyed screen never receives the
        // exit broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(JApplication.TAG_EXIT));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        // A dialog still showing is closed before the screen's window goes away.
        if (loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Closes every open screen of the app.
     */
    public void exitApp() {
        // sendBroadcastSync runs each matching receiver on the calling thread before returning, so
        // this screen finishes as well.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(JApplication.TAG_EXIT));
    }

    /**
     * dark true gives dark status-bar icons (for a light bar), false light ones.
     */
    public static void setStatusBarLightMode(Activity activity, boolean dark) {
        // The light-status-bar flag exists from API 23 (M); on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                // Only this bit is set or cleared; the other system-UI flags already on the decor
                // view are kept.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
