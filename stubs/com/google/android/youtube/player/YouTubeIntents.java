package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeIntents: builds intents that open content
 * in the YouTube app (package com.google.android.youtube).
 */
public final class YouTubeIntents {

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private YouTubeIntents() {
	}

	/**
	 * ACTION_VIEW of the playlist's address, for the YouTube app only.
	 */
	public static Intent createOpenPlaylistIntent(Context context, String playlistId) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=" + Uri.encode(playlistId)));
		intent.setPackage(YOUTUBE_PACKAGE);
		return intent;
	}
}
