/*
 * Caches the two text views of a table-of-contents row, looking each up under the row's root view
 * on first request and returning the stored reference afterwards.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.view.View;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class BookChapterListitem {

	private View baseView;

	private TextView chapterItemLabel;
	private TextView chapterPageNumItemLabel;
	
	public BookChapterListitem(View _baseView) {
		
		super();
		baseView = _baseView;
	}

	public TextView getChapterItemLabel() {

		// A null lookup result is not cached, so a missing id is searched for again on each call.
		if (chapterItemLabel == null) {

			chapterItemLabel = (TextView) baseView.findViewById(R.id.readerChapterItemLabel);
		}
		return chapterItemLabel;
	}
	
	public TextView getChapterPageNumItemLabel() {

		if (chapterPageNumItemLabel == null) {

			chapterPageNumItemLabel = (TextView) baseView.findViewById(R.id.readerChapterPageNumItemLabel);
		}
		return chapterPageNumItemLabel;
	}
}
