// Stand-in for the appbox HTTP library's entry point.
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.request.PostRequest;

public class RetrofitHttpManager {
    /** A form POST to url; nothing is sent until execute. */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
