// Stand-in for the MoPub SDK: why a request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_UNIT_ID
}
