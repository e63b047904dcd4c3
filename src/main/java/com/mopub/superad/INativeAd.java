/*
 * A single load method, so a lambda can serve as the next ad.
 */
package com.mopub.superad;

public interface INativeAd {
    void load();
}
