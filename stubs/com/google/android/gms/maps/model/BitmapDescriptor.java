package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps BitmapDescriptor: a default marker image of a given hue.
 */
public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/**
	 * Google Maps' BitmapDescriptor has no such getter.
	 */
	public float getHue() {
		return hue;
	}
}
