/*
 * Turns a list of bookmark maps into rows showing the chapter label, the saved time, a page
 * thumbnail and, in edit mode, a delete button. BookmarkActivity supplies the list, book ID,
 * thumbnail base path and edit mode through the setters, then calls notifyDataSetChanged. getView
 * reads the addDate, bookChapter, thumbFile and bookPage keys of each map. Deleting removes the
 * bookmark in BooksDatabase and reloads the list from there.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BookmarkAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> bookmarkList;
	private String filePath;
	private int bookID;
	
	ImageLoader imageLoader;
	int mImageThumbSize;
	public boolean editMode;
	
	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater.
	 */
	public BookmarkAdapter(Context _mContext, int bookID) {
		mContext = _mContext;
		bookmarkList = new ArrayList<HashMap<String, Object>>();
		
		mImageThumbSize = mContext.getResources().getDimensionPixelSize(R.dimen.book_thumbnail_width);
		imageLoader = ImageLoader.getInstance(mContext);
		
		editMode = false;
	}
	
	@Override
	public int getCount() {
		// A null list, which setListData accepts, counts as zero rows.
		return bookmarkList == null?0:bookmarkList.size();
	}

	public void setBookID(int bookID) {
		this.bookID = bookID;
	}
	
	public void setListData(ArrayList<HashMap<String, Object>> _bookmarkList) {
		bookmarkList = _bookmarkList;
	}
	
	public void setThumbnailFilePath(String _filePath) {
		filePath = _filePath;
	}
	
	public void setEditMode(boolean mode) {
		editMode = mode;
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) {
		return bookmarkList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookmarkListitem viewCache;
		View rowView = convertView;
		// New rows are inflated once and get a BookmarkListitem as their tag; recycled rows reuse
		// that holder. Every value below must therefore be set on each call, or a recycled row
		// keeps the previous row's text, image or button state.
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(R.layout.reader_bookmark_listitem, null);
			viewCache = new BookmarkListitem(rowView);
			rowView.setTag(viewCache);
		}
		else {
			viewCache = (BookmarkListitem) rowView.getTag();
		}
		
		TextView bookmarkItemLabel = viewCache.getBookmarkItemLabel();
		TextView addDateItemLabel = viewCache.getAddDateItemLabel();
		ImageView pageThumbnailImageView = viewCache.getPageThumbnailImageView();
		Button deleteBtn = viewCache.getDeleteBtn();
		
		HashMap<String, Object> bookmarkInfo = getItem(position);
		// addDate holds epoch milliseconds as text, and parseLong throws on anything else.
		// setUpCalendar reads the value in the default time zone.
		Long addDate = Long.parseLong((String) bookmarkInfo.get("addDate"));
		Calendar addCalendar = setUpCalendar(addDate);
		
		bookmarkItemLabel.setText(bookmarkInfo.get("bookChapter")+ " Page");
		
		// Calendar.MONTH counts from 0, hence the +1. Only the minute is padded to two digits: a
		// minute of 7 prints as "07", while an hour or second of 7 prints as "7".
		int month = addCalendar.get(Calendar.MONTH)+1;
		String minute;
		int theMinute = addCalendar.get(Calendar.MINUTE);
		if (theMinute >9) {
			minute = theMinute + "";
		}
		else {
			minute = "0"+theMinute;
		}
		addDateItemLabel.setText(addCalendar.get(Calendar.YEAR)+"-"+month+"-"+addCalendar.get(Calendar.DAY_OF_MONTH)+" "+addCalendar.get(Calendar.HOUR_OF_DAY)+":"+minute+":"+addCalendar.get(Calendar.SECOND));
		TextPaint tp = bookmarkItemLabel.getPaint(); 
		tp.setFakeBoldText(true);
		
		String filename = (String) bookmarkInfo.get("thumbFile");
		Log.v("filename", "filename: "+filename);
		pageThumbnailImageView.setTag(filename);
		
		DownloadBitmap bitmap = new DownloadBitmap();
		bitmap.imageview = pageThumbnailImageView;
		// The thumbnail path is the book's file path, then /Thumb/, then thumbFile. loadingcover
		// is passed as the default image, and imageSize is the book_thumbnail_width dimension in
		// pixels.
		bitmap.Url = filePath+"/Thumb/"+bookmarkInfo.get("thumbFile");
		bitmap.imageSize = mImageThumbSize;
		bitmap.defaultImage = R.drawable.loadingcover;
		imageLoader.DisplayImage(bitmap);
		
		final String bookPage = (String) bookmarkInfo.get("bookPage");
		if (editMode) {
			deleteBtn.setVisibility(View.VISIBLE);
			// The listener is set again on each bind, so it deletes the bookPage of the row now
			// shown rather than the row this view held before. After the delete, the list is read
			// again from the database on the UI thread and the view is refreshed.
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					BooksDatabase db = BooksDatabase.getInstance(mContext);
					db.deleteBookmark(bookID,bookPage);
					
					setListData(db.getBookmark(bookID));
					notifyDataSetChanged();
				}
				
			});
		}
		else {
			deleteBtn.setVisibility(View.GONE);
		}
		
		return rowView;
	}
	
	private Calendar setUpCalendar(long milliseconds) {
		Calendar dataCalendar = Calendar.getInstance();
		dataCalendar.setTimeInMillis(milliseconds);
		
		return dataCalendar;
	}

}
