// Stand-in for the Millennial Media SDK: only the members this game calls; no network.
package com.millennialmedia.android;

public class MMRequest {
}
