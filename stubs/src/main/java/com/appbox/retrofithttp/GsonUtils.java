// Stand-in for the appbox HTTP library's shared Gson.
package com.appbox.retrofithttp;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
