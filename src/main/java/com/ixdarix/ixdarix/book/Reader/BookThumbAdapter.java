/*
 * Binds thumbnail maps to gallery items, labelling each with its one-based page number and loading
 * the page image through the shared ImageLoader. Item views are reused with a BookThumbListitem
 * kept in the view tag. Each bind sends two load requests for the same file, one for the page
 * image view and one for its shadow view. Both requests are sized to the book_detail_Preview_width
 * dimension and show the loading cover until the image arrives.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BookThumbAdapter extends BaseAdapter {
	 
	private	Context		mContext;
	private ArrayList<HashMap<String, Object>> thumbList;
	
	int mImageThumbSize;
	
	private int bookid;
	private String filePath;
	
	ImageLoader imageLoader;
	
	public BookThumbAdapter(Context context, int bookid) 
	{
		mContext = context;
		thumbList = new ArrayList<HashMap<String, Object>>();
		// Thumbnail size in pixels, read once from resources and reused for every load request.
		mImageThumbSize = mContext.getResources().getDimensionPixelSize(R.dimen.book_detail_Preview_width);
		imageLoader = ImageLoader.getInstance(context);
		
	}

	public void setListData(ArrayList<HashMap<String, Object>> _bookList) {
		
		thumbList = _bookList;
	}
	
	/**
	 * Must be called before the gallery binds any items; if it is unset, each URL begins with
	 * "null/Thumb/".
	 */
	public void setThumbnailFilePath(String _filePath){
		filePath = _filePath;
	}
	
	@Override
	public int getCount() {
		return thumbList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return thumbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {


		View v = convertview;

		BookThumbListitem viewCache;

		if (v == null) {
		    v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.reader_thumb_galleryitem, null);

		    viewCache = new BookThumbListitem(v);
		    v.setTag(viewCache);

			} else {
				viewCache = (BookThumbListitem) v.getTag();
			}

			// Page label, numbered from 1
			TextView bookGalleryLabel = viewCache.getBookGalleryLabel();
			int previewPages = position+1;
			String previewPageLabelString = String.valueOf(previewPages);
			bookGalleryLabel.setText(previewPageLabelString+" Page");

			
			HashMap<String, Object> thumbInfo = getItem(position);
		
			String fileName = (String) thumbInfo.get("filename");		

			ImageView bookGalleryImageview = viewCache.getBookGalleryImageview();
			ImageView shadowImageview = viewCache.getBookGalleryShadowView();
			
    	DownloadBitmap dImage = new DownloadBitmap();
    	dImage.imageview = bookGalleryImageview;
    	// Thumbnails sit in a Thumb folder under the book path, so "/books/7" and "p3.jpg" give
    	// "/books/7/Thumb/p3.jpg".
    	dImage.Url = filePath+"/Thumb/"+fileName;
    	dImage.imageSize = mImageThumbSize;
    	dImage.defaultImage = R.drawable.loadingcover;
    	
    	imageLoader.DisplayImage(dImage);
    	
    	// A separate request object is built for the shadow view rather than changing the first
    	// one after it was handed to the loader.
    	dImage = new DownloadBitmap();
    	dImage.imageview = shadowImageview;
    	dImage.Url = filePath+"/Thumb/"+fileName;
    	dImage.imageSize = mImageThumbSize;
    	dImage.defaultImage = R.drawable.loadingcover;
    	
    	imageLoader.DisplayImage(dImage);
		
		return v;
	}

}
