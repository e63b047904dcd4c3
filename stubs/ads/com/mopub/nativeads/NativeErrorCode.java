// Stand-in for the MoPub SDK, which can't be had here: why a request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_UNIT_ID
}
