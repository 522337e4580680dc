/*
 * Feeds a ListView with one row per book map: name, author, price, a thumbnail, a Free or Buy
 * button label, a rating of up to five stars and an alternating background. setData only swaps the
 * list reference, so the caller must call notifyDataSetChanged afterward, as BookFragment's
 * changeCat does. Rows are recycled through a BookstoreListitem holder kept in each row's tag, and
 * the thumbnail is requested through the shared ImageLoader.
 */
package com.ixdarix.ixdarix.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookStoreAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, Object>> bookList;
	private ImageLoader imageLoader;
	private int mImageThumbSize;

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater; the
	 * thumbnail size is read from a dimension resource in pixels.
	 */
	public BookStoreAdapter(Context context) {
		mContext = context;
		bookList = new ArrayList<HashMap<String, Object>>();
		imageLoader = ImageLoader.getInstance(context);
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, and an empty list gives zero rows.
	 */
	public void setData(ArrayList<HashMap<String, Object>> _bookList) {
		bookList = _bookList;
	}

	@Override
	public int getCount() {
		return bookList.size();
	}
	
	@Override
	public HashMap<String, Object> getItem(int position) {
		return bookList.get(position);
	}
	
	/**
	 * Every row reports id 0, so callers go by position, as BookFragment does through getItem.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		BookstoreListitem viewCache;
		
		// A new row is inflated only when there is no view to reuse, and its holder is stored in
		// the tag so later calls skip the findViewById lookups.
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(
					R.layout.book_store_listitem, null);
			
			viewCache = new BookstoreListitem(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (BookstoreListitem) rowView.getTag();
		}

		ViewGroup bookselfListitemView = viewCache.getBookselfListitemView();
		ImageView bookselfListitemThumbnail = viewCache.getBookselfListitemThumbnail();
		TextView bookselfListitemBookNameLabel = viewCache.getBookselfListitemBookNameLabel();
		TextView bookselfListitemBookAuthorLabel = viewCache.getBookselfListitemBookAuthorLabel();
		TextView bookselfListitemBookPriceLabel = viewCache.getBookselfListitemBookPriceLabel();
		Button bookselfListitemBookPriceBtn = viewCache.getBookselfListitemBookPriceBtn();
		ImageView bookselfListitemBookStar1 = viewCache.getBookselfListitemBookStar1();
		ImageView bookselfListitemBookStar2 = viewCache.getBookselfListitemBookStar2();
		ImageView bookselfListitemBookStar3 = viewCache.getBookselfListitemBookStar3();
		ImageView bookselfListitemBookStar4 = viewCache.getBookselfListitemBookStar4();
		ImageView bookselfListitemBookStar5 = viewCache.getBookselfListitemBookStar5();

		HashMap<String, Object> book = getItem(position);
		bookselfListitemBookNameLabel.setText((String) book.get("Name"));
		// Concatenating a missing Author or Price value gives the text "null".
		bookselfListitemBookAuthorLabel.setText(mContext.getString(R.string.Author) + book.get("Author"));
		bookselfListitemBookPriceLabel.setText("USD " + book.get("Price"));
		
		DownloadBitmap bitmap = new DownloadBitmap();
		bitmap.imageview = bookselfListitemThumbnail;
		bitmap.Url = (String) book.get("BaseURL") + book.get("Thumbnail");
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
		String udid = ((TelephonyManager) mContext.getSystemService(
                mContext.TELEPHONY_SERVICE)).getDeviceId();
		postParams.add(new BasicNameValuePair("UDID", udid));
		postParams.add(new BasicNameValuePair("bookid", (String) book.get("BookKey")));
		postParams.add(new BasicNameValuePair("path", (String) book.get("BaseURL")));
		postParams.add(new BasicNameValuePair("file", (String) book.get("Thumbnail")));
		bitmap.postParams = postParams;
		// The URL set above is replaced here, so the image is requested from DOWNLOAD_LINK with
		// the book's path and file sent as post parameters.
		bitmap.Url = NetworkAddress.DOWNLOAD_LINK;
		
		bitmap.imageSize = mImageThumbSize;		
		bitmap.isPost = true;
		bitmap.postStoreFileName = (String) book.get("Thumbnail");
		bitmap.defaultImage = R.drawable.loadingcover;
		
		imageLoader.DisplayImage(bitmap);
		
		// Both visibility states are set because recycled rows keep whatever the previous book
		// left. A price of "0" hides the USD label and labels the button Free, and any other price
		// shows the label and labels the button Buy.
		if(book.get("Price").toString().equals("0")) {
			bookselfListitemBookPriceLabel.setVisibility(View.GONE);
			bookselfListitemBookPriceBtn.setText(R.string.Free);
		} else {
			bookselfListitemBookPriceLabel.setVisibility(View.VISIBLE);
			bookselfListitemBookPriceBtn.setText(R.string.Buy);
		}
		
		// Rating
		bookselfListitemBookStar1.setImageResource(R.drawable.star_off);
		bookselfListitemBookStar2.setImageResource(R.drawable.star_off);
		bookselfListitemBookStar3.setImageResource(R.drawable.star_off);
		bookselfListitemBookStar4.setImageResource(R.drawable.star_off);
		bookselfListitemBookStar5.setImageResource(R.drawable.star_off);
		// All five stars were set to off just above because recycled rows keep old images. A
		// rating of "3" then turns stars 1 to 3 on, and any value other than "1" to "5" leaves
		// every star off. A missing Rating makes toString throw a NullPointerException.
		if(book.get("Rating").toString().equals("1")) {
			bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
		} else if(book.get("Rating").toString().equals("2")) {
			bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
		} else if(book.get("Rating").toString().equals("3")) {
			bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar3.setImageResource(R.drawable.star_on);
		} else if(book.get("Rating").toString().equals("4")) {
			bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar3.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar4.setImageResource(R.drawable.star_on);
		} else if(book.get("Rating").toString().equals("5")) {
			bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar3.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar4.setImageResource(R.drawable.star_on);
			bookselfListitemBookStar5.setImageResource(R.drawable.star_on);
		}
		
		// Even positions (0, 2, 4 and so on) get rgb(255, 245, 202) and odd positions get the
		// paler rgb(255, 250, 230), giving striped rows.
		if(position%2 == 0)
		{
			bookselfListitemView.setBackgroundColor(Color.rgb(255, 245, 202));
		}
		else
		{
			bookselfListitemView.setBackgroundColor(Color.rgb(255, 250, 230));
		}

		return rowView;
	}

}
