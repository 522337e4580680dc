/*
 * Shows one book's bookmarks and returns the chosen page to the activity that started it. onCreate
 * reads the book key and file path from the intent extras and hands them to a BookmarkAdapter. It
 * then starts a thread that loads the bookmarks from BooksDatabase, stores them in _bookmarkList
 * and posts message 1. The handler then gives that list to the adapter on the UI thread. The edit
 * button toggles the adapter's edit mode, and a tap on a row finishes the activity with that row's
 * page.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private int bookKey;
	private ListView bookmarkListView;
	private BookmarkAdapter mBookmarkAdapter;
	private ArrayList<HashMap<String, Object>> _bookmarkList;
	private Button editBtn;
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so it runs
	 * messages there. Only what 1 is acted on; any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
			 switch (msg.what){
        	case 1:
        		mBookmarkAdapter.setListData(_bookmarkList);
        		mBookmarkAdapter.notifyDataSetChanged();
        		break;
        	}
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_bookmark_layout);
		
		editBtn = (Button) findViewById(R.id.editBtn);

		Bundle bundle = getIntent().getExtras();
		// BOOK_KEY and BOOK_FILEPATH are expected extras. getExtras returns null when the intent
		// has none, and this call then throws.
		bookKey = bundle.getInt("BOOK_KEY");
		
		String filePath = bundle.getString("BOOK_FILEPATH");
		
		_bookmarkList = new ArrayList<HashMap<String, Object>>();
		bookmarkListView = (ListView) findViewById(R.id.bookmarkListView);
		mBookmarkAdapter = new BookmarkAdapter(this, bookKey);
		mBookmarkAdapter.setBookID(bookKey);
		mBookmarkAdapter.setThumbnailFilePath(filePath);
		bookmarkListView.setAdapter(mBookmarkAdapter); 
		bookmarkListView.setOnItemClickListener(this);
		
		getBookmarkThread();
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void backBtnPress(View v) {
		finish();
	}
	
	public void editBtnPress(View v) {
		if (mBookmarkAdapter.editMode) {
			editBtn.setText(R.string.edit);
			mBookmarkAdapter.setEditMode(false);
			mBookmarkAdapter.notifyDataSetChanged();
		}
		else {
			editBtn.setText(R.string.complete);
			mBookmarkAdapter.setEditMode(true);
			mBookmarkAdapter.notifyDataSetChanged();
		}
	}
	
	private void getBookmarkThread() {
		Thread thread =  new Thread() {
    		@Override
    		public void run() {
    			BooksDatabase bookDB = BooksDatabase.getInstance(BookmarkActivity.this);
    			_bookmarkList = bookDB.getBookmark(bookKey);

    			Message msg = new Message();
    			msg.what = 1;
    			mHandler.sendMessage(msg);
    		}
    	};
    	thread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// bookPage is stored as text and parsed here, so a non-numeric value throws
		// NumberFormatException. The page sent back is one less than the stored one: "5" becomes
		// 4, returned under the bookPge key with RESULT_OK.
		int bookpage =  Integer.parseInt((String) mBookmarkAdapter.getItem(position).get("bookPage"));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bookpage -= 1;
		bundle.putInt("bookPge", bookpage);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
        finish();
		
	}

}
