/*
 * Caches the child views of one bookmark row. Each getter looks its view up under the row's root
 * view the first time it is called and returns the stored reference after that. BookmarkAdapter
 * keeps one instance per row as the row's tag, so recycled rows skip repeated findViewById
 * searches.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class BookmarkListitem {
	private View baseView;
	
	private TextView bookmarkItemLabel;
	private TextView addDateItemLabel;
	private ImageView pageThumbnailImageView;
	private Button deleteBtn;
	
	public BookmarkListitem(View base) {
		baseView = base;
	}
	
	public TextView getBookmarkItemLabel() {
		if (bookmarkItemLabel == null) {
			bookmarkItemLabel = (TextView) baseView.findViewById(R.id.bookmarkItemLabel);
		}
		return bookmarkItemLabel;
	}
	
	public TextView getAddDateItemLabel() {
		if (addDateItemLabel == null) {
			addDateItemLabel = (TextView) baseView.findViewById(R.id.addDateItemLabel);
		}
		return addDateItemLabel;
	}
	
	public ImageView getPageThumbnailImageView() {
		if (pageThumbnailImageView == null) {
			pageThumbnailImageView = (ImageView) baseView.findViewById(R.id.pageThumbnailImageView);
		}		
		return pageThumbnailImageView;
	}
	
	public Button getDeleteBtn() {
		if (deleteBtn == null) {
			deleteBtn = (Button) baseView.findViewById(R.id.deleteBtn);
		}		
		return deleteBtn;
	}
}
