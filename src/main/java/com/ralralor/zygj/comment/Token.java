/*
 * Keeps one process-wide token that is loaded from PreUtils preferences on the first getInstance
 * call. setToken writes memory and preferences together, so the two stay equal.
 */
package com.ralralor.zygj.comment;

import android.content.Context;

import com.ralralor.zygj.utils.PreUtils;

public class Token {
    private String token;

    public static Token tokenInstance = null;

    public static synchronized Token getInstance(Context context) {
        if (tokenInstance == null) {
            tokenInstance = new Token();
            tokenInstance.token = PreUtils.getString(context, "token", "");
        }
        return tokenInstance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(Context context, String token) {
        this.token = token;
        PreUtils.putString(context, "token", token);
    }
}
