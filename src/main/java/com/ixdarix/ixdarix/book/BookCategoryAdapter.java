/*
 * Supplies the rows of a list of book categories: each row shows a category's name and its book
 * count, and a language setting read once at construction picks the "Name" or "Name_en" key. The
 * owner replaces the list through setData and must then notify the adapter itself. Rows alternate
 * between two pale background colours by position.
 */
package com.ixdarix.ixdarix.book;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BookCategoryAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<HashMap<String, Object>> bookCat;
	
	private int language; // 0: "Name", otherwise "Name_en"
	
	public BookCategoryAdapter( Context context ){
		mContext = context;
		bookCat = new ArrayList<HashMap<String,Object>>();
		
		// The language is read only here, so a change to the stored setting shows only in adapters
		// created after it.
		SharedPreferences prefs = context.getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
		language = prefs.getInt("language", 0);
	}
	
	public void setData( ArrayList<HashMap<String, Object>> _bookCat ){
		// Keeps the caller's list rather than a copy, and does not notify the list view, so
		// callers follow with notifyDataSetChanged.
		bookCat = _bookCat;
	}
	
	@Override
	public int getCount() {
		return bookCat.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return bookCat.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		BookCategoryListitem viewCache;
		
		// A recycled row already carries its BookCategoryListitem in its tag, so only new rows are
		// inflated and wrapped.
		if (rowView == null) {
			// The context must be an Activity, or this cast fails.
			rowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.book_category_listitem, null);
			viewCache = new BookCategoryListitem(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (BookCategoryListitem) rowView.getTag();
		}
		
		ViewGroup bookCatListitemView = viewCache.getBookCatListitemView();
		TextView bookCatListitemNameLabel = viewCache.getBookCatListitemNameLabel();
		
		HashMap<String, Object> cat = getItem(position);
		
		if( language == 0 ){
			// For example, Name "History" with BookNumber 12 shows as "History (12)", and a
			// missing key prints as null.
			bookCatListitemNameLabel.setText(cat.get("Name")+" ("+cat.get("BookNumber")+")");
		}
		else{
			bookCatListitemNameLabel.setText(cat.get("Name_en")+" ("+cat.get("BookNumber")+")");
		}
		
		// Even positions get the slightly darker colour and odd positions the lighter one.
		if( position % 2 == 0 ){
			bookCatListitemView.setBackgroundColor(Color.rgb(255, 245, 202));
		}
		else{
			bookCatListitemView.setBackgroundColor(Color.rgb(255, 250, 230));
		}
		
		return rowView;
	}

}
