/*
 * Caches the child views of one list row. It keeps the row's root view and finds each child by id
 * on the first request, so later binds of a recycled row skip findViewById. Each getter follows
 * the same lazy pattern.
 */
package com.ixdarix.ixdarix.water;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class WaterListitem {
	private View baseView;

	private ViewGroup waterListitemView;
	private ImageView waterListitemThumbnailImageView;
	private TextView waterListitemNameLabel;
	private ImageView mediaIcon;

	public WaterListitem(View base) {
		baseView = base;
	}

	public ViewGroup getWaterListitemView() {
		// A null field means not looked up yet. If the id is absent, findViewById returns null and
		// the lookup repeats on the next call.
		if (waterListitemView == null) {
			waterListitemView = (ViewGroup) baseView.findViewById(R.id.waterListitemView);
		}
		return waterListitemView;
	}

	public ImageView getWaterListitemThumbnailImageView() {
		if (waterListitemThumbnailImageView == null) {
			waterListitemThumbnailImageView = (ImageView) baseView
			    .findViewById(R.id.waterListitemThumbnailImageView);
		}
		return waterListitemThumbnailImageView;
	}

	public TextView getWaterListitemNameLabel() {
		if (waterListitemNameLabel == null) {
			waterListitemNameLabel = (TextView) baseView.findViewById(R.id.waterListitemNameLabel);
		}
		return waterListitemNameLabel;
	}

	public ImageView getMediaIcon() {
		if (mediaIcon == null) {
			mediaIcon = (ImageView) baseView.findViewById(R.id.mediaIcon);
		}
		return mediaIcon;
	}
}
