package com.talrira.fsadsdk.advertising.video;

import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Providers are keyed by getName(), so names must be unique.
 */
public class VideoManager {
	Map<String, VideoAdProvider> videoProviders = new HashMap<String, VideoAdProvider>();

	/**
	 * Add a video provider, unless one with the same name is already registered.
	 * @param videoAdProvider
	 */
	public void addVideoAdProvider(VideoAdProvider videoAdProvider) {		
		// A later provider with a taken name is ignored rather than replacing the first.
		if (videoProviders.containsKey(videoAdProvider.getName()) == false) {
			videoProviders.put(videoAdProvider.getName(), videoAdProvider);
		}		
	}
}
