/*
 * Holds one book-thumbnail row's root view and looks up its image, shadow image and label children
 * on first request, keeping each for later calls. The shadow getter also sets that view's alpha on
 * every call.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class BookThumbListitem {
	private View baseView;
	
	private ImageView bookGalleryImageview;
	private ImageView bookGalleryShadowView;
	private TextView bookGalleryLabel;
	
	public BookThumbListitem(View base) {
		baseView = base;
	}
	
	public ImageView getBookGalleryImageview() {
		if (bookGalleryImageview == null) {
			bookGalleryImageview = (ImageView) baseView.findViewById(R.id.bookGalleryImageview);
		}
		return bookGalleryImageview;
	}
	
	public ImageView getBookGalleryShadowView() {
		if (bookGalleryShadowView == null) {
			bookGalleryShadowView = (ImageView) baseView.findViewById(R.id.bookGalleryShadowView);
		}
		// ImageView.setAlpha(int) takes 0 to 255, so 50 leaves the shadow at about a fifth of full
		// opacity. This runs on every call, not only on the first lookup.
		bookGalleryShadowView.setAlpha(50);
		return bookGalleryShadowView;
	}
	
	public TextView getBookGalleryLabel() {
		if (bookGalleryLabel == null) {
			bookGalleryLabel = (TextView) baseView.findViewById(R.id.bookGalleryLabel);
		}		
		return bookGalleryLabel;
	}
}
