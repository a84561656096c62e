// Stand-in for the Baidu Mobads SDK native load error codes.
package com.baidu.mobads.sdk.api;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
