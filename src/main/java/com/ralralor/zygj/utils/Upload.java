/*
 * Sends one image to the server as a multipart POST and translates xUtils' callbacks onto the
 * app's RpcCallback. The caller therefore sees only progress text, a parsed model, or an
 * exception. The request carries the same token header as the app's other requests.
 */
package com.ralralor.zygj.utils;

import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.BaseModel;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Upload {

    /**
     * Posts the file as multipart with userId and the token header. Progress is reported as a
     * percentage text, the reply is parsed into clazz for onSuccess, and a failure goes to onError.
     */
    public static <T extends BaseModel> void uploadImg(String url, String filePath, int userId,
                                                       final RpcCallback<T> callback, final Class<T> clazz) {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        params.addHeader("token", Token.getInstance(x.app()).getToken());
        params.addBodyParameter("userId", "" + userId);
        // Sent under the field name file and always declared as image/jpeg, whatever the file's
        // real format.
        params.addBodyParameter("file", new File(filePath), "image/jpeg");
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Download progress and an unknown total of 0 are skipped; the guard also prevents
                // a division by zero. With 512 of 2048 bytes sent, the integer percentage is
                // 512*100/2048 = 25.
                if (isUploading && total > 0) {
                    callback.onProgress("上传中 " + (current * 100 / total) + "%");
                }
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(Constants.GSON.fromJson(result, clazz));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // xUtils reports any Throwable, but the callback takes an Exception, so an Error
                // is wrapped in one.
                callback.onError(ex instanceof Exception ? (Exception) ex : new Exception(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled upload also reaches the caller as an error, carrying the
                // CancelledException itself.
                callback.onError(cex);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
