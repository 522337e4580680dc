/*
 * Holds one list row's view and looks up the widgets in its three slots, each with a background
 * image, a thumbnail, a progress bar and a delete button. Each getter finds its widget in baseView
 * on its first call and caches it in a field, so later calls for the same row skip the view-tree
 * search. baseView must be the inflated row layout that contains these ids. If an id is absent,
 * the getter returns null and searches again on the next call.
 */
package com.ixdarix.ixdarix.book.bookshelf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixdarix.ixdarix.R;

public class BookshelfListitem {
	/** Properties ----------------------------------------------------*/
	private View baseView;
	
	/*UI Part*/
	private ImageView bookselfListitemThumbnailBG_1, bookselfListitemThumbnailBG_2, bookselfListitemThumbnailBG_3;
	/**
	 * Each of these fields stays null until its matching getter first runs.
	 */
	private ImageView bookselfListitemThumbnail_1, bookselfListitemThumbnail_2, bookselfListitemThumbnail_3;
	private ProgressBar bookselfListitemProgressBar_1, bookselfListitemProgressBar_2, bookselfListitemProgressBar_3;
	private Button bookselfListitemDelBtn_1, bookselfListitemDelBtn_2, bookselfListitemDelBtn_3;
	
	/** Constructors --------------------------------------------------*/
	public BookshelfListitem(View baseView){
		// The constructor does no lookups; widgets are found only when their getters are called.
		this.baseView = baseView;
	}
	
	/** Getter --------------------------------------------------------*/
	public ImageView getBookselfListitemThumbnailBG_1(){
		// Example: the first call for a row runs findViewById and stores the result, and the
		// second call returns the stored view directly.
		if(bookselfListitemThumbnailBG_1==null)bookselfListitemThumbnailBG_1=(ImageView)baseView.findViewById(R.id.bookselfListitemThumbnailBG_1);
		return bookselfListitemThumbnailBG_1;
	}
	
	public ImageView getBookselfListitemThumbnailBG_2(){
		if(bookselfListitemThumbnailBG_2==null)bookselfListitemThumbnailBG_2=(ImageView)baseView.findViewById(R.id.bookselfListitemThumbnailBG_2);
		return bookselfListitemThumbnailBG_2;
	}
	
	public ImageView getBookselfListitemThumbnailBG_3(){
		if(bookselfListitemThumbnailBG_3==null)bookselfListitemThumbnailBG_3=(ImageView)baseView.findViewById(R.id.bookselfListitemThumbnailBG_3);
		return bookselfListitemThumbnailBG_3;
	}
	
	public ImageView getBookselfListitemThumbnail_1(){
		if(bookselfListitemThumbnail_1==null)bookselfListitemThumbnail_1=(ImageView)baseView.findViewById(R.id.bookselfListitemThumbnail_1);
		return bookselfListitemThumbnail_1;
	}
	
	public ImageView getBookselfListitemThumbnail_2(){
		if(bookselfListitemThumbnail_2==null)bookselfListitemThumbnail_2=(ImageView)baseView.findViewById(R.id.bookselfListitemThumbnail_2);
		return bookselfListitemThumbnail_2;
	}
	
	public ImageView getBookselfListitemThumbnail_3(){
		if(bookselfListitemThumbnail_3==null)bookselfListitemThumbnail_3=(ImageView)baseView.findViewById(R.id.bookselfListitemThumbnail_3);
		return bookselfListitemThumbnail_3;
	}
	
	public ProgressBar getBookselfListitemProgressBar_1(){
		// The progress bar and delete button ids end in a bare digit, such as
		// bookselfListitemProgressBar1, not _1 like the image ids, so field and id names differ
		// from here on.
		if(bookselfListitemProgressBar_1==null)bookselfListitemProgressBar_1=(ProgressBar)baseView.findViewById(R.id.bookselfListitemProgressBar1);
		return bookselfListitemProgressBar_1;
	}
	
	public ProgressBar getBookselfListitemProgressBar_2(){
		if(bookselfListitemProgressBar_2==null)bookselfListitemProgressBar_2=(ProgressBar)baseView.findViewById(R.id.bookselfListitemProgressBar2);
		return bookselfListitemProgressBar_2;
	}
	
	public ProgressBar getBookselfListitemProgressBar_3(){
		if(bookselfListitemProgressBar_3==null)bookselfListitemProgressBar_3=(ProgressBar)baseView.findViewById(R.id.bookselfListitemProgressBar3);
		return bookselfListitemProgressBar_3;
	}
	
	public Button getBookselfListitemDelBtn_1(){
		if(bookselfListitemDelBtn_1==null)bookselfListitemDelBtn_1=(Button)baseView.findViewById(R.id.bookselfListitemDelBtn1);
		return bookselfListitemDelBtn_1;
	}
	
	public Button getBookselfListitemDelBtn_2(){
		if(bookselfListitemDelBtn_2==null)bookselfListitemDelBtn_2=(Button)baseView.findViewById(R.id.bookselfListitemDelBtn2);
		return bookselfListitemDelBtn_2;
	}
	
	public Button getBookselfListitemDelBtn_3(){
		if(bookselfListitemDelBtn_3==null)bookselfListitemDelBtn_3=(Button)baseView.findViewById(R.id.bookselfListitemDelBtn3);
		return bookselfListitemDelBtn_3;
	}
		
}
