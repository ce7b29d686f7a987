/*
 * Builds an xUtils request for a path under Constants.URL_BASE, with an optional JSON body and a
 * connect timeout; a time of 0 means 30000 ms.
 */
package com.ralralor.zygj.comment;

import com.ralralor.zygj.utils.PreUtils;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class JRequestParams extends RequestParams {
    public JRequestParams(String uri, JSONObject object, int time) {
        super(Constants.URL_BASE + uri);
        setConnectTimeout(time == 0 ? 30000 : time);
        if (null != object) {
            setBodyContent(object.toString());
        }
        // Any path that does not contain "login" sends the stored session id as a JSESSIONID
        // cookie header and turns off automatic cookies; login paths rely on automatic cookies
        // instead.
        if (!uri.contains("login")) {
            String sessionId = PreUtils.getString(x.app(), "Cookie", "");
            addHeader("Cookie", "JSESSIONID=" + sessionId);
            setUseCookie(false);
            addHeader("Content-Type", "application/json;charset=UTF-8");
        } else {
            setUseCookie(true);
        }
    }

}
