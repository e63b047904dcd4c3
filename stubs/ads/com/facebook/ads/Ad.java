// Stand-in for the Facebook Audience Network SDK: a loaded ad.
package com.facebook.ads;

public interface Ad {
}
