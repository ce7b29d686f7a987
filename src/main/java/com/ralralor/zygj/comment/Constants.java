/*
 * Holds app-wide shared values: the base address that request paths are appended to, two HTTP
 * status codes, a Gson that reads and writes dates as yyyy-MM-dd, and the current Login.
 */
package com.ralralor.zygj.comment;

import com.ralralor.zygj.model.Login;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Constants {
    public static String URL_BASE = "http://api.example/";
    public static final int HTTP_SUCESS = 200;
    public static final int HTTP_TOKEN_ERROR = 403;

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    public static final String WORK_PATH = "/sdcard/JManager";

    public static Login login;
}
