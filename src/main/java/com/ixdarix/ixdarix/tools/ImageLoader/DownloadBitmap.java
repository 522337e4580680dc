package com.ixdarix.ixdarix.tools.ImageLoader;

import java.util.List;

import org.apache.http.NameValuePair;

import android.widget.ImageView;

/**
 * One image request for ImageLoader.DisplayImage: where the image comes from and the view it goes
 * to.
 */
public class DownloadBitmap {
	/** The view the image is set on. */
	public ImageView imageview;
	/** An http(s) address, or a local file path. With isPost it is the address posted to. */
	public String Url;
	/** Neither side of the decoded image is larger than this many pixels; 0 keeps the full size. */
	public int imageSize;
	/** Drawable resource shown until the image is loaded, and kept when loading fails; 0 for none. */
	public int defaultImage;
	/** Fetch by POST of postParams to Url instead of GET. */
	public boolean isPost;
	/** Form fields of the POST; a null value is sent as "". */
	public List<NameValuePair> postParams;
	/** The name the posted image is kept under in the app's cache, and read from the next time. */
	public String postStoreFileName;
}
