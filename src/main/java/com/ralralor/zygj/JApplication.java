/*
 * Prepares process-wide services when the app process starts, before any activity runs. It makes
 * sure the working directory at Constants.WORK_PATH exists, then initializes xUtils with debug
 * logging on, and then the Bugly SDK. The activities later use xUtils through x.app(), x.http(),
 * x.task() and x.image().
 */
package com.ralralor.zygj;

import android.app.Application;

import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.utils.ToastUtils;
import com.tencent.bugly.Bugly;

import java.io.File;

import org.xutils.x;

public class JApplication extends Application {
    public static final String TAG_EXIT = "exit";

    @Override
    public void onCreate() {
        super.onCreate();
        initFile();
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志

        /***** 腾讯Bugly ******/
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /***
     * 创建文件*
     */

    private void initFile() {
        File file = new File(Constants.WORK_PATH);
        if (!file.exists()) {
            try {
                // mkdirs also creates any missing parent folders. A false result only shows a
                // toast, and any thrown exception is ignored, so startup continues either way.
                boolean b = file.mkdirs();
                if (!b) {
                    ToastUtils.showToast(this, "根目录失败", 2000);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Joins versionName and versionCode with two spaces, e.g. "1.2  5", taken from two
     * package-info lookups; returns null if a lookup throws.
     */
    private String getVersionInfo() {
        String versionName = null;
        String pkName = null;
        int versionCode = 0;
        try {
            pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            return versionName + "  " + versionCode;
        } catch (Exception ex) {
        }
        return null;
    }
}
