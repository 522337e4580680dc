package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarix.ixdarix.book.Reader.BookSettingActivity;
import com.ixdarix.ixdarix.book.Reader.BookTableContentActivity;
import com.ixdarix.ixdarix.book.Reader.BookThumbActivity;
import com.ixdarix.ixdarix.book.Reader.BookmarkActivity;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

/**
 * Stand-in for the PDF reader's ViewerActivity (a page renderer is not rebuilt here). It is
 * started with the PDF file as intent data and the extras BOOK_KEY (int) and BOOK_FILEPATH (the
 * book folder). It shows the file and the current page, opens the four reader screens for a
 * result, moves to the zero-based page they return under "bookPge", keeps the brightness they
 * return under "darkMode" as a black overlay, and adds a bookmark for the current page.
 */
public class ViewerActivity extends Activity implements View.OnClickListener {

	public static final int REQUEST_TABLE_CONTENT = 1;
	public static final int REQUEST_THUMB = 2;
	public static final int REQUEST_BOOKMARK = 3;
	public static final int REQUEST_SETTING = 4;

	private int bookKey;
	private String filePath;
	/** Zero-based page shown. */
	private int page;
	/** Alpha (0-255) of the black overlay. */
	private int darkMode;

	public TextView pageLabel;
	public Button tableContentBtn;
	public Button thumbBtn;
	public Button bookmarkBtn;
	public Button settingBtn;
	public Button addBookmarkBtn;
	private View darkLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		bookKey = extras.getInt("BOOK_KEY");
		filePath = extras.getString("BOOK_FILEPATH");
		// The setting screen stores the level in these preferences.
		darkMode = getSharedPreferences("Ixdarix_reader", MODE_PRIVATE).getInt("darkMode", 0);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		pageLabel = new TextView(this);
		content.addView(pageLabel);
		tableContentBtn = addButton(content, "Contents");
		thumbBtn = addButton(content, "Pages");
		bookmarkBtn = addButton(content, "Bookmarks");
		settingBtn = addButton(content, "Brightness");
		addBookmarkBtn = addButton(content, "Add bookmark");

		// Not clickable, so touches pass through to the buttons beneath.
		darkLayer = new View(this);
		FrameLayout root = new FrameLayout(this);
		root.addView(content);
		root.addView(darkLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		showPage();
	}

	private Button addButton(LinearLayout parent, String label) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(this);
		parent.addView(button);
		return button;
	}

	private void showPage() {
		String file = getIntent().getData() != null ? getIntent().getData().getLastPathSegment() : filePath;
		pageLabel.setText(file + "\nPage " + (page + 1));
		darkLayer.setBackgroundColor(darkMode << 24);
	}

	public int getPage() {
		return page;
	}

	public int getDarkMode() {
		return darkMode;
	}

	@Override
	public void onClick(View v) {
		if (v == addBookmarkBtn) {
			// Bookmarks and thumbnails count pages from 1.
			BooksDatabase db = BooksDatabase.getInstance(this);
			if (!db.isExistedBookmark(bookKey, page + 1)) {
				db.addBookmark(bookKey, page + 1);
			}
			return;
		}
		Class<?> screen;
		int requestCode;
		if (v == tableContentBtn) {
			screen = BookTableContentActivity.class;
			requestCode = REQUEST_TABLE_CONTENT;
		} else if (v == thumbBtn) {
			screen = BookThumbActivity.class;
			requestCode = REQUEST_THUMB;
		} else if (v == bookmarkBtn) {
			screen = BookmarkActivity.class;
			requestCode = REQUEST_BOOKMARK;
		} else {
			screen = BookSettingActivity.class;
			requestCode = REQUEST_SETTING;
		}
		Intent intent = new Intent(this, screen);
		intent.putExtra("BOOK_KEY", bookKey);
		intent.putExtra("BOOK_FILEPATH", filePath);
		intent.putExtra("BOOK_VIEWPAGE", page);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			page = data.getIntExtra("bookPge", page);
			darkMode = data.getIntExtra("darkMode", darkMode);
			showPage();
		}
	}
}
