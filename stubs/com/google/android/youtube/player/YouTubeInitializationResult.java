package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: only
 * SERVICE_MISSING, whose error dialog is a plain message with an OK button.
 */
public enum YouTubeInitializationResult {
	SERVICE_MISSING("The YouTube app is not installed on this device.");

	private final String message;

	private YouTubeInitializationResult(String message) {
		this.message = message;
	}

	/**
	 * The request code is not used: the plain dialog starts nothing.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		// The YouTube library's dialog offers to get the app and uses the request code when it
		// launches that.
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
