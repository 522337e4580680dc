/*
 * Shows the page thumbnails of one book in a Gallery and returns the tapped page. onCreate reads
 * the book key, current page and file path from the extras, hands the path to BookThumbAdapter and
 * loads the thumbnail list from BooksDatabase on a background thread. mHandler then sets that list
 * on the adapter and scrolls the gallery to the current page.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BookThumbActivity extends Activity implements AdapterView.OnItemClickListener {

	private BookThumbAdapter mBookThumbAdapter;
	private Gallery bookThumbGallery;
	
	private ArrayList<HashMap<String, Object>> _thumbList;

	private int bookKey;
	private int viewPage;

	private Handler mHandler = new Handler() { 

		public void handleMessage(Message msg1) { 
		// process incoming messages here 

			switch(msg1.what)
			{
			case 1:	

				mBookThumbAdapter.setListData(_thumbList);
				mBookThumbAdapter.notifyDataSetChanged();
				// Selection is made only after the data is set, since the gallery has no items to
				// select before then.
				bookThumbGallery.setSelection(viewPage);
				break;

			}
		} 
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_thumb_layout);

		Bundle extras = getIntent().getExtras();
		bookKey = extras.getInt("BOOK_KEY");
		viewPage = extras.getInt("BOOK_VIEWPAGE");
		String filePath = extras.getString("BOOK_FILEPATH");
		
		bookThumbGallery = (Gallery) findViewById(R.id.bookThumbGallery);
		mBookThumbAdapter = new BookThumbAdapter(this, bookKey);
		mBookThumbAdapter.setThumbnailFilePath(filePath);
		bookThumbGallery.setAdapter(mBookThumbAdapter);
		
		getBookthumbThread();
		
		bookThumbGallery.setOnItemClickListener(this);

	}
	
	private void getBookthumbThread()
	{
		new Thread() { 
			public void run() { 

					BooksDatabase bookDB = BooksDatabase.getInstance(BookThumbActivity.this);
					_thumbList = bookDB.getAllThumb(bookKey);
					Message msg1 = new Message(); 
					msg1.what = 1; 

					mHandler.sendMessage(msg1);  

		}}.start();
	}
	
	// *** Adapter listener *** //
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The gallery position is returned unchanged, so the first thumbnail gives page 0, the
		// same zero-based value the table of contents returns under the same "bookPge" key.
		int bookpage = position;
		
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("bookPge",bookpage);
		returnIntent.putExtras(bundle);
		setResult(RESULT_OK,returnIntent);
		finish();
		
	}
	
}
