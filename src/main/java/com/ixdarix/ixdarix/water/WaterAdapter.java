/*
 * Feeds a list of entry maps into rows of the water_listitem layout. getView reuses recycled rows
 * through the WaterListitem cache kept in each row's tag. It fills the title and a media icon
 * chosen by type, asks the shared ImageLoader for the thumbnail, and stripes alternate rows.
 */
package com.ixdarix.ixdarix.water;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> waterList;
	private ImageLoader imageLoader;
	private int mImageThumbSize;

	public WaterAdapter(Context context) {
		mContext = context;
		waterList = new ArrayList<HashMap<String, Object>>();

		imageLoader = ImageLoader.getInstance(context);
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	}

	/**
	 * Replaces the list reference without notifying the list. Callers must follow with
	 * notifyDataSetChanged, and a null list makes getCount throw.
	 */
	public void setData(ArrayList<HashMap<String, Object>> _waterList) {
		waterList = _waterList;
	}

	@Override
	public int getCount() {
		return waterList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return waterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaterListitem viewCache;

		if (convertView == null) {
			// The cast means the adapter must be built with an Activity context.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.water_listitem, null);
			viewCache = new WaterListitem(convertView);
			convertView.setTag(viewCache);
		} else {
			// A recycled row already carries its holder, so no view lookups repeat.
			viewCache = (WaterListitem) convertView.getTag();
		}
		ViewGroup waterListitemView = viewCache.getWaterListitemView();
		ImageView waterListitemThumbnailImageView = viewCache.getWaterListitemThumbnailImageView();
		TextView waterListitemNameLabel = viewCache.getWaterListitemNameLabel();
		ImageView mediaIcon = viewCache.getMediaIcon();

		HashMap<String, Object> water = getItem(position);

		waterListitemNameLabel.setText((String) water.get("title"));
		// type is unboxed, so a missing key throws. 1 picks the mp3 icon; any other value picks
		// the video icon.
		if ((Integer) water.get("type") == 1) {
			mediaIcon.setImageResource(R.drawable.mp3_icon);
		} else {
			mediaIcon.setImageResource(R.drawable.video_icon);
		}
		// A new request is made on each bind, with the size fixed from the thumbnail dimension at
		// construction.
		DownloadBitmap bitmap = new DownloadBitmap();
		bitmap.imageview = waterListitemThumbnailImageView;
		bitmap.Url = (String) water.get("thumbnail_url");
		bitmap.imageSize = mImageThumbSize;
		imageLoader.DisplayImage(bitmap);
		// Both branches set a colour because recycled rows keep their old background. Even
		// positions get the deeper shade and odd ones the lighter.
		if (position % 2 == 0) {
			waterListitemView.setBackgroundColor(Color.rgb(255, 245, 202)); // yellow
		} else {
			waterListitemView.setBackgroundColor(Color.rgb(255, 250, 230)); // yellow
		}
		return convertView;
	}

}
