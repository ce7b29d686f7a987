/*
 * Part of the host stand-in: Android names an app's process after its package, and Bugly reads
 * that name from /proc/<pid>/cmdline to run only in the app's main process. Robolectric's process
 * (pid 0) has no such file, so this shadow of Bugly's lookup gives the name Android would.
 */
package apphost;

import android.content.Context;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.bugly.crashreport.common.info.AppInfo", isInAndroidSdk = false)
public class ProcessName {

    @Implementation
    public static String a(Context context, int pid) {
        return pid == Process.myPid() ? context.getPackageName() : String.valueOf(pid);
    }
}
