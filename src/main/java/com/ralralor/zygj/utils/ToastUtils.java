/*
 * Shows one toast at once with the given text, for any caller that has a Context.
 */
package com.ralralor.zygj.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * duration is handed to the toast as it is: Toast.LENGTH_LONG (1) shows it long, any other
     * value short.
     */
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
