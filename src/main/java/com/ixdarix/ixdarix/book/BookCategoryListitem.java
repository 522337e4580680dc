/*
 * Holds the two views of a category row, looking each up by id on first request and reusing it
 * afterwards; BookCategoryAdapter keeps one instance in each row's tag.
 */
package com.ixdarix.ixdarix.book;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class BookCategoryListitem {
	private View baseView;
	
	private ViewGroup bookCatListitemView;
	private TextView bookCatListitemNameLabel;
	
	public BookCategoryListitem( View view ){
		baseView = view;
	}
	
	public ViewGroup getBookCatListitemView(){
		if( bookCatListitemView == null ){
			bookCatListitemView = (ViewGroup) baseView.findViewById(R.id.bookCatListitemView);
		}
		return bookCatListitemView;
	}
	
	public TextView getBookCatListitemNameLabel(){
		if( bookCatListitemNameLabel == null ){
			bookCatListitemNameLabel = (TextView) baseView.findViewById(R.id.bookCatListitemNameLabel);
		}
		return bookCatListitemNameLabel;
	}
}
