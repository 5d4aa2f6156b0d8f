// Stand-in for the Amazon Mobile Ads SDK: only the members this game calls; no network.
package com.amazon.device.ads;

public interface Ad {
}
