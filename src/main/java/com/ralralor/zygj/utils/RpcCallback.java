/*
 * Callback for a remote call: progress messages, then either a typed BaseModel result or an
 * exception.
 */
package com.ralralor.zygj.utils;

import com.ralralor.zygj.model.BaseModel;

public interface RpcCallback<T extends BaseModel> {
    void onProgress(String message);

    void onSuccess(T o);

    void onError(Exception ex);
}
