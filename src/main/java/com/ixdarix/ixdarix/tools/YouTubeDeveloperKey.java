package com.ixdarix.ixdarix.tools;

/**
 * Class dedicated to storing the YouTube Data API developer key.
 */
public class YouTubeDeveloperKey {

	/**
	 * Passed to YouTubeStandalonePlayer.createVideoIntent when a rain row is clicked.
	 */
	public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
	
}
