// Stand-in for the appbox HTTP library's result callback.
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

/** Receives a request's response body, or its failure, on the main thread. */
public abstract class SimpleCallBack<T> {
    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
