/*
 * Holds the widgets of one bookstore list row so each is searched for only once. The constructor
 * stores the row's root view, and each getter calls findViewById beneath that root on its first
 * use, then returns the stored widget on later calls. One holder belongs to one inflated row view,
 * since every lookup is scoped to that view.
 */
package com.ixdarix.ixdarix.book;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class BookstoreListitem {

	/**
	 * Root of one inflated row; every getter searches only beneath it, so a holder built on one
	 * row never returns widgets from another.
	 */
	private View baseView;
	
	/**
	 * Each widget field stays null until its getter first runs, then keeps the view it found for
	 * all later calls.
	 */
	private ViewGroup bookselfListitemView;
	private ImageView bookselfListitemThumbnail;
	private TextView bookselfListitemBookNameLabel;
	private TextView bookselfListitemBookAuthorLabel;
	private TextView bookselfListitemBookPriceLabel;
	private Button bookselfListitemBookPriceBtn;

	/**
	 * Five separate star views, each with its own id and getter; the holder only finds them and
	 * leaves their images to the caller.
	 */
	private ImageView bookselfListitemBookStar1;
	private ImageView bookselfListitemBookStar2;
	private ImageView bookselfListitemBookStar3;
	private ImageView bookselfListitemBookStar4;
	private ImageView bookselfListitemBookStar5;
	
	/**
	 * Stores the root only and does no lookups here, so getters that are never called cost
	 * nothing.
	 */
	public BookstoreListitem(View _baseView) {
		super();
		baseView = _baseView;
	}

	public ViewGroup getBookselfListitemView() {

		// If the id is absent from the row layout, findViewById gives null, the field stays null
		// and the search is repeated on each call.
		if (bookselfListitemView == null) {

			bookselfListitemView = (ViewGroup) baseView.findViewById(R.id.bookselfListitemView);
		}
		return bookselfListitemView;
	}

	public ImageView getBookselfListitemThumbnail() {

		if (bookselfListitemThumbnail== null) {

			bookselfListitemThumbnail= (ImageView) baseView.findViewById(R.id.bookselfListitemThumbnail);
		}
		return bookselfListitemThumbnail;
	}
	
	public TextView getBookselfListitemBookNameLabel() {
		
		if (bookselfListitemBookNameLabel == null) {

			bookselfListitemBookNameLabel = (TextView) baseView.findViewById(R.id.bookselfListitemBookNameLabel);
		}
		return bookselfListitemBookNameLabel;
	}

	public TextView getBookselfListitemBookAuthorLabel() {
		
		if (bookselfListitemBookAuthorLabel== null) {

			bookselfListitemBookAuthorLabel= (TextView) baseView.findViewById(R.id.bookselfListitemBookAuthorLabel);
		}
		return bookselfListitemBookAuthorLabel;
	}

	public TextView getBookselfListitemBookPriceLabel() {
		
		if (bookselfListitemBookPriceLabel== null) {

			bookselfListitemBookPriceLabel= (TextView) baseView.findViewById(R.id.bookselfListitemBookPriceLabel);
		}
		return bookselfListitemBookPriceLabel;
	}

	public Button getBookselfListitemBookPriceBtn() {
		
		if (bookselfListitemBookPriceBtn== null) {

			bookselfListitemBookPriceBtn= (Button) baseView.findViewById(R.id.bookselfListitemBookPriceBtn);
		}
		return bookselfListitemBookPriceBtn;
	}

	public ImageView getBookselfListitemBookStar1() {

		if (bookselfListitemBookStar1== null) {

			bookselfListitemBookStar1= (ImageView) baseView.findViewById(R.id.bookselfListitemBookStar1);
		}
		return bookselfListitemBookStar1;
	}

	public ImageView getBookselfListitemBookStar2() {
		
		if (bookselfListitemBookStar2== null) {

			bookselfListitemBookStar2= (ImageView) baseView.findViewById(R.id.bookselfListitemBookStar2);
		}
		return bookselfListitemBookStar2;
	}

	public ImageView getBookselfListitemBookStar3() {
		
		if (bookselfListitemBookStar3== null) {

			bookselfListitemBookStar3= (ImageView) baseView.findViewById(R.id.bookselfListitemBookStar3);
		}
		return bookselfListitemBookStar3;
	}

	public ImageView getBookselfListitemBookStar4() {
		
		if (bookselfListitemBookStar4== null) {

			bookselfListitemBookStar4= (ImageView) baseView.findViewById(R.id.bookselfListitemBookStar4);
		}
		return bookselfListitemBookStar4;
	}

	public ImageView getBookselfListitemBookStar5() {
		
		if (bookselfListitemBookStar5== null) {

			bookselfListitemBookStar5= (ImageView) baseView.findViewById(R.id.bookselfListitemBookStar5);
		}
		return bookselfListitemBookStar5;
	}
	
}
