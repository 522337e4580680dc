package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: builds the intent that
 * plays a video in the YouTube app (package com.google.android.youtube). Whether the app is there
 * is left to the caller's PackageManager check.
 */
public final class YouTubeStandalonePlayer {

	private YouTubeStandalonePlayer() {
	}

	/**
	 * ACTION_VIEW of the video's watch address, for the YouTube app only; the key, start time,
	 * autoplay and lightbox choice ride along as extras.
	 */
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
		intent.setPackage(YouTubeIntents.YOUTUBE_PACKAGE);
		intent.putExtra("developer_key", developerKey);
		intent.putExtra("start_time_millis", timeMillis);
		intent.putExtra("autoplay", autoplay);
		intent.putExtra("lightbox_mode", lightboxMode);
		return intent;
	}
}
