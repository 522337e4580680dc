/*
 * Binds a list of chapter maps to the rows of a ListView, showing each chapter's HTML-formatted
 * title and its page number. Rows reuse convertView with a BookChapterListitem kept in the view
 * tag, so widget lookups happen once per inflated row. setListData swaps the backing list by
 * reference, and the caller must call notifyDataSetChanged afterwards.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BookChapterAdapter extends BaseAdapter {
	 
	private	Context		mContext;
	private ArrayList<HashMap<String, Object>> chapterList;
	
	public BookChapterAdapter(Context context) 
	{
		mContext = context;
		chapterList = new ArrayList<HashMap<String, Object>>();
	}

	public void setListData(ArrayList<HashMap<String, Object>> _chapterList) {
		
		chapterList = _chapterList;
	}
	
	@Override
	public int getCount() {
		return chapterList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return chapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id passed to click listeners tells rows apart in no way;
		// callers go by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {


		View v = convertview;

		BookChapterListitem viewCache;

		if (v == null) {
		    // mContext must be an Activity for this cast to succeed; the row is inflated with no
		    // parent.
		    v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.reader_tablecontent_listitem, null);
		    viewCache = new BookChapterListitem(v);
		    v.setTag(viewCache);

			} else {
				viewCache = (BookChapterListitem) v.getTag();
			}

			TextView chapterItemLabel = viewCache.getChapterItemLabel();
			
			TextView chapterPageNumItemLabel = viewCache.getChapterPageNumItemLabel();

			HashMap<String, Object> chapterInfo = getItem(position);
		
			chapterItemLabel.setText(Html.fromHtml((String) chapterInfo.get("bookTitle")));
			
			// A page number of "0" is not shown
			if(chapterInfo.get("bookPage").equals("0"))
			{
				// INVISIBLE rather than GONE keeps the label's space, so titles stay lined up
				// across rows.
				chapterPageNumItemLabel.setVisibility(View.INVISIBLE);
			}
			else
			{
				chapterPageNumItemLabel.setVisibility(View.VISIBLE);
			}
			
			chapterPageNumItemLabel.setText("P." + chapterInfo.get("bookPage"));
			
			
			
			chapterItemLabel.getPaint().setFakeBoldText(true); 
			

		
		return v;
	}

}
