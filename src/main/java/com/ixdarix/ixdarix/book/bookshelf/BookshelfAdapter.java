/*
 * Feeds a shelf list in which each row shows three book cells, each book being a HashMap read
 * through keys such as "BookKey", "BaseURL", "Thumbnail", "Status" and "filePath". setData
 * supplies the list, setProgress records progress numbers by book key and setIsEdit toggles the
 * delete buttons; getView reads all three and binds cells position*3 to position*3+2 of one row.
 * Cover images are requested through the shared ImageLoader as POST downloads. Taps go back to the
 * host TabFragmentActivity: delete removes the book and calls deleteBook, a tap on a finished book
 * whose PDF is found opens ViewerActivity, and other taps call addDownloadBook. The context given
 * must be that activity, since getView and the listeners cast it.
 */
package com.ixdarix.ixdarix.book.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ebookdroid.ui.viewer.ViewerActivity;

public class BookshelfAdapter extends BaseAdapter {

	/**
	 * Flat list of books in shelf order; cell n of the grid is entry n, so row r shows entries 3r,
	 * 3r+1 and 3r+2.
	 */
	private ArrayList<HashMap<String, Object>> bookList;
	/**
	 * Cast to Activity for its inflater and to TabFragmentActivity in the click handlers, so it
	 * must be that activity and not an application context.
	 */
	private Context mContext;
	/**
	 * Shared loader obtained once from the context; each bound cell hands it a DownloadBitmap
	 * request.
	 */
	private ImageLoader imageLoader;
	/**
	 * Pixel size passed with each cover request, read from the thumbnail background width
	 * dimension.
	 */
	private int mImageThumbSize;
	/**
	 * Maps a book's "BookKey" to an Integer progress value; getView reads it for books whose
	 * Status is "1", and a key with no entry is treated as -1.
	 */
	private HashMap<String, Object>	updateProgressList;
	/**
	 * When true, getView shows the delete button on every occupied cell and thumbnail taps do
	 * nothing.
	 */
	boolean isEdit;

	public BookshelfAdapter(Context _context) {
		mContext = _context;
		this.bookList = new ArrayList<HashMap<String, Object>>();
		// getInstance returns the loader kept by the ImageLoader class, so adapters built on the
		// same context share its work.
		imageLoader = ImageLoader.getInstance(_context);
		mImageThumbSize = _context.getResources().getDimensionPixelSize(
				R.dimen.bookshelf_thumbnailBG_width);
		updateProgressList = new HashMap<String, Object>();
		
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so the delete buttons' remove calls
	 * change the caller's list too; the caller must call notifyDataSetChanged for the new data to
	 * appear.
	 */
	public void setData(ArrayList<HashMap<String, Object>> _bookList) {
		bookList = _bookList;
	}

	/**
	 * Only stores the value; the cell redraws with it the next time getView binds that row, so the
	 * caller has to trigger a refresh. 101 marks the book complete on that bind, -1, 0 and 100
	 * show a spinning bar, and any other value is drawn as a percentage.
	 */
	public void setProgress(String bookID, int progress)
	{
		updateProgressList.put(bookID, progress);
	}
	
	@Override
	public int getCount() {

		// This is the number of rows, three books to a row, and it is never below 3, so an empty
		// shelf still draws three rows of empty cells. With 7 books it reports 3 rows, the last
		// holding one book.
		return Math.max((this.bookList.size() + 2) / 3, 3);

	}
	/**
	 * Takes effect on the next bind; the caller must refresh the list for buttons to appear or
	 * vanish.
	 */
	public void setIsEdit(boolean _isEdit){
		isEdit = _isEdit;
	}
	
	public boolean getIsEdit(){
		return isEdit;
	}
	
	/**
	 * Here position is a book index, not a row index, because getView calls it with cell numbers.
	 */
	@Override
	public HashMap<String, Object> getItem(int position) {

		HashMap<String, Object> bookItem = null;

		try {
			// An index past the end throws from ArrayList.get, and the catch turns that into null,
			// which getView reads as an empty cell; for 7 books, cells 7 and 8 of row 2 come back
			// null.
			bookItem = this.bookList.get(position);
		} catch (Exception e) {
			bookItem = null;
		}

		return bookItem;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds one row of three cells, setting visibility, dimming, progress and fresh click
	 * listeners on each every time, since a recycled row still holds the last book's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		BookshelfListitem	viewCache;

		// A null convertView means no recycled row is on hand, so the layout is inflated and its
		// child lookups cached once in a BookshelfListitem kept as the tag.
		if (rowView == null) {

			LayoutInflater inflater = ((Activity) this.mContext)
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.bookself_item, null);
			// configure viewholder
			viewCache = new BookshelfListitem(rowView);
			rowView.setTag(viewCache);

		} else {
			// A recycled row keeps the holder set as its tag when first inflated, so the child
			// views need not be found again.
			viewCache = (BookshelfListitem) rowView.getTag();
		}
		// fill data

		ImageView bookselfListitemThumbnailBG_1 = viewCache
				.getBookselfListitemThumbnailBG_1();
		ImageView bookselfListitemThumbnail_1 = viewCache
				.getBookselfListitemThumbnail_1();

		ProgressBar	bookselfListitemProgressBar_1 = viewCache.getBookselfListitemProgressBar_1();
		Button	bookselfListitemDelBtn_1 = viewCache.getBookselfListitemDelBtn_1();
		
		ImageView bookselfListitemThumbnailBG_2 = viewCache
				.getBookselfListitemThumbnailBG_2();
		ImageView bookselfListitemThumbnail_2 = viewCache
				.getBookselfListitemThumbnail_2();

		ProgressBar	bookselfListitemProgressBar_2 = viewCache.getBookselfListitemProgressBar_2();
		Button	bookselfListitemDelBtn_2 = viewCache.getBookselfListitemDelBtn_2();
		
		ImageView bookselfListitemThumbnailBG_3 = viewCache
				.getBookselfListitemThumbnailBG_3();
		ImageView bookselfListitemThumbnail_3 = viewCache
				.getBookselfListitemThumbnail_3();

		ProgressBar	bookselfListitemProgressBar_3 = viewCache.getBookselfListitemProgressBar_3();
		Button	bookselfListitemDelBtn_3 = viewCache.getBookselfListitemDelBtn_3();
		
		// First book index for this row: row 2 starts at cell 6 and covers cells 6, 7 and 8.
		int cellCounter = position * 3;

		// book One
		bookselfListitemDelBtn_1.setVisibility(View.GONE);
		bookselfListitemDelBtn_2.setVisibility(View.GONE);
		bookselfListitemDelBtn_3.setVisibility(View.GONE);
		
		// Declared final so the click listeners below can capture the book bound in this pass.
		final HashMap<String, Object> book1 = getItem(cellCounter);

		if (book1 != null) {
			bookselfListitemThumbnailBG_1.setVisibility(View.VISIBLE);
			bookselfListitemThumbnail_1.setVisibility(View.VISIBLE);

			// One request object per cell, carrying the target view, POST form fields, size, the
			// name to store the file under and the placeholder shown while loading.
			DownloadBitmap bmp = new DownloadBitmap();
			bmp.imageview = bookselfListitemThumbnail_1;
			bmp.Url = (String) book1.get("BaseURL") + book1.get("Thumbnail");

			// Form fields name the book key, its base path and the thumbnail file so the download
			// link can locate the cover.
			ArrayList<NameValuePair> postParams;
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("u",
					NetworkAddress.DOWNLOAD_USERNAME));
			postParams.add(new BasicNameValuePair("p",
					NetworkAddress.DOWNLOAD_PASSWORD));
			// Asks the telephony service for the device id on every bind and sends it as the
			// "UDID" field.
			String udid = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			postParams.add(new BasicNameValuePair("UDID", udid));
			postParams.add(new BasicNameValuePair("bookid",
					(String) book1.get("BookKey")));
			postParams.add(new BasicNameValuePair("path",
					(String) book1.get("BaseURL")));
			postParams.add(new BasicNameValuePair("file",
					(String) book1.get("Thumbnail")));

			bmp.postParams = postParams;
			// The final URL is the download link, so the cover is fetched by a POST to it with the
			// thumbnail path in the fields above instead of in the URL.
			bmp.Url = NetworkAddress.DOWNLOAD_LINK;
			bmp.imageSize = mImageThumbSize;
			bmp.isPost = true;
			// Stored under the thumbnail's own name from the book map.
			bmp.postStoreFileName = (String) book1.get("Thumbnail");
			bmp.defaultImage = R.drawable.loadingcover;

			imageLoader.DisplayImage(bmp);
			
			if(isEdit){
				bookselfListitemDelBtn_1.setVisibility(View.VISIBLE);
			}
			
			// -1 stands for no recorded progress, which the Status "1" branch draws like 0 and 100
			// as a spinning bar.
			int updateProgress01 = -1;
			

			// Looks up by the book's "BookKey" value, which must match the key the caller passed
			// to setProgress.
			if (updateProgressList.get(book1.get("BookKey")) != null) {
				updateProgress01 = (Integer) updateProgressList.get(book1.get("BookKey"));
			}
			Log.e("TabFragment", "Book 1 updateProgress " + updateProgress01);
			// Status is compared with equals on the stored object, so a book map without "Status"
			// throws here; values other than "1", "2" and "3" leave alpha and the bar as the
			// recycled row had them.
			if (book1.get("Status").equals("1"))// downloading
			{
				if (updateProgress01 == -1) {
					bookselfListitemThumbnail_1.setAlpha(50);
					bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_1.setIndeterminate(true);

				} else if (updateProgress01 == 0) {
					bookselfListitemThumbnail_1.setAlpha(50);
					bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_1.setIndeterminate(true);

				} else if (updateProgress01 == 100) {
					bookselfListitemThumbnail_1.setAlpha(50);
					bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_1.setIndeterminate(true);

				} else if (updateProgress01 == 101) {
					// Writes "2" into the book map itself, so later binds and the thumbnail tap
					// handler treat this book as complete without a new progress value.
					book1.put("Status", "2");// complete
					bookselfListitemThumbnail_1.setAlpha(255);
					bookselfListitemProgressBar_1.setVisibility(View.GONE);

				} else {
					// Values 1 to 99 and any others not matched above are shown as a determinate
					// bar, for example 42 fills 42 of the bar's range.
					bookselfListitemThumbnail_1.setAlpha(50);
					bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_1.setIndeterminate(false);
					bookselfListitemProgressBar_1.setProgress(updateProgress01);
				}

			} else if (book1.get("Status").equals("3")) {
				// Status "3" draws the cover dimmed but with no bar.
				bookselfListitemThumbnail_1.setAlpha(50);
				bookselfListitemProgressBar_1.setVisibility(View.GONE);
			} else if (book1.get("Status").equals("2")) {
				bookselfListitemThumbnail_1.setAlpha(255);
				bookselfListitemProgressBar_1.setVisibility(View.GONE);
			}

		} else {
			// An empty cell hides its views but keeps their space, so a short last row still lines
			// up its cells.
			bookselfListitemThumbnailBG_1.setVisibility(View.INVISIBLE);
			bookselfListitemThumbnail_1.setVisibility(View.INVISIBLE);
			bookselfListitemProgressBar_1.setVisibility(View.INVISIBLE);
		}

		// book 2
		cellCounter++;

		// Second cell of the row, cell index position*3+1; getItem yields null past the end of the
		// list.
		final HashMap<String, Object> book2 = getItem(cellCounter);

		// Same binding as the first cell, with its own request object and progress lookup.
		if (book2 != null) {
			bookselfListitemThumbnailBG_2.setVisibility(View.VISIBLE);
			bookselfListitemThumbnail_2.setVisibility(View.VISIBLE);

			DownloadBitmap bmp = new DownloadBitmap();
			bmp.imageview = bookselfListitemThumbnail_2;
			bmp.Url = (String) book2.get("BaseURL") + book2.get("Thumbnail");

			ArrayList<NameValuePair> postParams;
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("u",
					NetworkAddress.DOWNLOAD_USERNAME));
			postParams.add(new BasicNameValuePair("p",
					NetworkAddress.DOWNLOAD_PASSWORD));
			String udid = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			postParams.add(new BasicNameValuePair("UDID", udid));
			postParams.add(new BasicNameValuePair("bookid",
					(String) book2.get("BookKey")));
			postParams.add(new BasicNameValuePair("path",
					(String) book2.get("BaseURL")));
			postParams.add(new BasicNameValuePair("file",
					(String) book2.get("Thumbnail")));

			bmp.postParams = postParams;
			bmp.Url = NetworkAddress.DOWNLOAD_LINK;
			bmp.imageSize = mImageThumbSize;
			bmp.isPost = true;
			bmp.postStoreFileName = (String) book2.get("Thumbnail");
			bmp.defaultImage = R.drawable.loadingcover;
			imageLoader.DisplayImage(bmp);

			
			int updateProgress02 = -1;

			if (updateProgressList.get(book2.get("BookKey")) != null) {
				updateProgress02 = (Integer) updateProgressList.get(book2.get("BookKey"));
			}
			Log.e("TabFragment", "Book 2 updateProgress: " + updateProgress02);

			
			// Same status and progress handling as the first cell.
			if (book2.get("Status").equals("1"))// downloading
			{
				if (updateProgress02 == -1) {
					bookselfListitemThumbnail_2.setAlpha(50);
					bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_2.setIndeterminate(true);

				} else if (updateProgress02 == 0) {
					bookselfListitemThumbnail_2.setAlpha(50);
					bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_2.setIndeterminate(true);

				} else if (updateProgress02 == 100) {
					bookselfListitemThumbnail_2.setAlpha(50);
					bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_2.setIndeterminate(true);

				} else if (updateProgress02 == 101) {
					book2.put("Status", "2");// complete
					bookselfListitemThumbnail_2.setAlpha(255);
					bookselfListitemProgressBar_2.setVisibility(View.GONE);

				} else {
					bookselfListitemThumbnail_2.setAlpha(50);
					bookselfListitemProgressBar_2.setIndeterminate(false);
					bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_2.setProgress(updateProgress02);
				}

			} else if (book2.get("Status").equals("3")) {
				bookselfListitemThumbnail_2.setAlpha(50);
				bookselfListitemProgressBar_2.setVisibility(View.GONE);
			} else if (book2.get("Status").equals("2")) {
				bookselfListitemThumbnail_2.setAlpha(255);
				bookselfListitemProgressBar_2.setVisibility(View.GONE);
			}
			
			// Shown after the status handling here, unlike the first cell, which has no effect on
			// the result since both run in the same bind.
			if(isEdit){
				bookselfListitemDelBtn_2.setVisibility(View.VISIBLE);
			}
			
		} else {
			bookselfListitemThumbnailBG_2.setVisibility(View.INVISIBLE);
			bookselfListitemThumbnail_2.setVisibility(View.INVISIBLE);
			bookselfListitemProgressBar_2.setVisibility(View.INVISIBLE);
		}

		// book 3
		cellCounter++;

		// Third cell, index position*3+2.
		final HashMap<String, Object> book3 = getItem(cellCounter);

		if (book3 != null) {
			bookselfListitemThumbnailBG_3.setVisibility(View.VISIBLE);
			bookselfListitemThumbnail_3.setVisibility(View.VISIBLE);

			DownloadBitmap bmp = new DownloadBitmap();
			bmp.imageview = bookselfListitemThumbnail_3;
			bmp.Url = (String) book3.get("BaseURL") + book3.get("Thumbnail");

			ArrayList<NameValuePair> postParams;
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("u",
					NetworkAddress.DOWNLOAD_USERNAME));
			postParams.add(new BasicNameValuePair("p",
					NetworkAddress.DOWNLOAD_PASSWORD));
			String udid = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			postParams.add(new BasicNameValuePair("UDID", udid));
			postParams.add(new BasicNameValuePair("bookid",
					(String) book3.get("BookKey")));
			postParams.add(new BasicNameValuePair("path",
					(String) book3.get("BaseURL")));
			postParams.add(new BasicNameValuePair("file",
					(String) book3.get("Thumbnail")));

			bmp.postParams = postParams;
			bmp.Url = NetworkAddress.DOWNLOAD_LINK;
			bmp.imageSize = mImageThumbSize;
			bmp.isPost = true;
			bmp.postStoreFileName = (String) book3.get("Thumbnail");
			bmp.defaultImage = R.drawable.loadingcover;
			imageLoader.DisplayImage(bmp);

			
			int updateProgress03 = -1;

			if (updateProgressList.get(book3.get("BookKey")) != null) {
				updateProgress03 = (Integer) updateProgressList.get(book3.get("BookKey"));
			}

			Log.e("TabFragment", "Book 3 updateProgress " + updateProgress03);
			if (book3.get("Status").equals("1"))// downloading
			{
				if (updateProgress03 == -1) {
					bookselfListitemThumbnail_3.setAlpha(50);
					bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_3.setIndeterminate(true);

				} else if (updateProgress03 == 0) {
					bookselfListitemThumbnail_3.setAlpha(50);
					bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_3.setIndeterminate(true);

				} else if (updateProgress03 == 100) {
					bookselfListitemThumbnail_3.setAlpha(50);
					bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_3.setIndeterminate(true);

				} else if (updateProgress03 == 101) {
					book3.put("Status", "2");// complete
					bookselfListitemThumbnail_3.setAlpha(255);
					bookselfListitemProgressBar_3.setVisibility(View.GONE);
				} else {
					bookselfListitemThumbnail_3.setAlpha(50);
					bookselfListitemProgressBar_3.setIndeterminate(false);
					bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
					bookselfListitemProgressBar_3.setProgress(updateProgress03);
				}

			} else if (book3.get("Status").equals("3")) {
				bookselfListitemThumbnail_3.setAlpha(50);
				bookselfListitemProgressBar_3.setVisibility(View.GONE);
			} else if (book3.get("Status").equals("2")) {
				bookselfListitemThumbnail_3.setAlpha(255);
				bookselfListitemProgressBar_3.setVisibility(View.GONE);
			}

			if(isEdit){
				bookselfListitemDelBtn_3.setVisibility(View.VISIBLE);
			}
		} else {
			bookselfListitemThumbnailBG_3.setVisibility(View.INVISIBLE);
			bookselfListitemThumbnail_3.setVisibility(View.INVISIBLE);
			bookselfListitemProgressBar_3.setVisibility(View.INVISIBLE);
		}


		// Listeners are reset on each bind so a recycled row's buttons act on the books of this
		// bind, not of the row's last use.
		bookselfListitemDelBtn_1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if(book1 != null){
						// Removes by object identity from the shared list, then refreshes so the
						// following books shift back by one cell.
						bookList.remove(book1);
						notifyDataSetChanged();

						((TabFragmentActivity)mContext).deleteBook((String)book1.get("BookKey"));
				}
			}
			
		});
		
		bookselfListitemDelBtn_2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if(book2 != null){
						bookList.remove(book2);
						notifyDataSetChanged();

						((TabFragmentActivity)mContext).deleteBook((String)book2.get("BookKey"));
				}
			}
			
		});
		
		bookselfListitemDelBtn_3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if(book3 != null){
						bookList.remove(book3);
						notifyDataSetChanged();

						((TabFragmentActivity)mContext).deleteBook((String)book3.get("BookKey"));
				}
			}
			
		});
				
		
		// Tapping the cover background opens, or starts downloading, the first cell's book.
		bookselfListitemThumbnailBG_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (book1 != null){
					// In edit mode the tap is ignored so only the delete button acts.
					if(!isEdit)
					{
						String filePath = (String)book1.get("filePath");
						String Status = (String) book1.get("Status");
						// Only a book marked "2" is looked for on disk; any other status goes
						// straight to addDownloadBook and shows a spinning bar.
						if (Status.equals("2")) {
							if (filePath != null) {
								// list returns null when the path is not a readable directory,
								// which the loop's null check handles.
								String[] children = new File(filePath).list();
								String pdffile = null;
								for (int i = 0; children != null && i < children.length; i++) {
									// Takes the first file whose name contains ".pdf" after
									// position 0, so "book.pdf" matches at index 4 while a name
									// starting with ".pdf" is skipped.
									if (children[i].indexOf(".pdf") > 0) {
										pdffile = children[i];
										break;
									}
								}
								boolean exist = false;
								// Checks the chosen file still exists before opening it; a missing
								// file falls through to a new download.
								if (pdffile != null && new File(filePath, pdffile).exists()) {
									exist = true;
								}
								if (exist) {
									// Builds a file URI from the folder and the PDF name, then
									// fixes the target to ViewerActivity with setClass.
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("file:///" + filePath + "/" + pdffile));
									
									// Set the particular activity self defined in the current
									// application to handle the intent
									intent.setClass(mContext, ViewerActivity.class);
									
									Bundle bundle = new Bundle();
	
									// BookKey must be a decimal string here, as parseInt throws
									// NumberFormatException otherwise.
									bundle.putInt("BOOK_KEY", Integer
											.parseInt((String) book1
													.get("BookKey")));
	
									bundle.putString("BOOK_FILEPATH", filePath);
	
									intent.putExtras(bundle);
									mContext.startActivity(intent);
	
								} else {
									// No PDF found in the folder, so the book is queued for
									// download again and the bar spins until progress arrives.
									bookselfListitemProgressBar_1.setIndeterminate(true);
									bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);
									((TabFragmentActivity)mContext).addDownloadBook((String)book1.get("BookKey"));
								}
							} else {
								// A finished book with no "filePath" entry is also queued for
								// download.
								bookselfListitemProgressBar_1.setIndeterminate(true);
								bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);

								((TabFragmentActivity)mContext).addDownloadBook((String)book1.get("BookKey"));
							}
						} else {
							bookselfListitemProgressBar_1.setIndeterminate(true);
							bookselfListitemProgressBar_1.setVisibility(View.VISIBLE);

							((TabFragmentActivity)mContext).addDownloadBook((String)book1.get("BookKey"));
						}
					}
				}
				else
					Toast.makeText(mContext, R.string.waiting, Toast.LENGTH_SHORT)
					.show();
			}

		});

		// Same open-or-download handling for the second cell's book.
		bookselfListitemThumbnailBG_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (book2 != null){
					if(!isEdit)
					{
						
						String Status = (String) book2.get("Status");
						String filePath = (String)book2.get("filePath");
						if (Status.equals("2")) {
							if (filePath != null) {
								String[] children = new File(filePath).list();
								String pdffile = null;
								for (int i = 0; children != null && i < children.length; i++) {
									if (children[i].indexOf(".pdf") > 0) {
										pdffile = children[i];
										break;
									}
								}
								boolean exist = false;
								if (pdffile != null && new File(filePath, pdffile).exists()) {
									exist = true;
								}
								if (exist) {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("file:///" + filePath + "/" + pdffile));
									// Set the particular activity self defined in the current
									// application to handle the intent
									
									intent.setClass(mContext, ViewerActivity.class);
									
									Bundle bundle = new Bundle();
	
									bundle.putInt("BOOK_KEY", Integer
											.parseInt((String) book2
													.get("BookKey")));
	
									bundle.putString("BOOK_FILEPATH", filePath);
	
									intent.putExtras(bundle);
									mContext.startActivity(intent);
	
								} else {
									bookselfListitemProgressBar_2.setIndeterminate(true);
									bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
									((TabFragmentActivity)mContext).addDownloadBook((String)book2.get("BookKey"));
								}
							} else {
								bookselfListitemProgressBar_2.setIndeterminate(true);
								bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
								((TabFragmentActivity)mContext).addDownloadBook((String)book2.get("BookKey"));
							}
						} else {
							bookselfListitemProgressBar_2.setIndeterminate(true);
							bookselfListitemProgressBar_2.setVisibility(View.VISIBLE);
							((TabFragmentActivity)mContext).addDownloadBook((String)book2.get("BookKey"));
						}
					}
				}
				else
					Toast.makeText(mContext, R.string.waiting, Toast.LENGTH_SHORT)
					.show();
			}

		});

		// Same open-or-download handling for the third cell's book.
		bookselfListitemThumbnailBG_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (book3 != null){
					if(!isEdit)
					{
						
						String Status = (String) book3.get("Status");
						String filePath = (String)book3.get("filePath");
						if (Status.equals("2")) {
							if (filePath != null) {
								String[] children = new File(filePath).list();
								String pdffile = null;
								for (int i = 0; children != null && i < children.length; i++) {
									if (children[i].indexOf(".pdf") > 0) {
										pdffile = children[i];
										break;
									}
								}
								boolean exist = false;
								if (pdffile != null && new File(filePath, pdffile).exists()) {
									exist = true;
								}
								if (exist) {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("file:///" + filePath + "/" + pdffile));
									// Set the particular activity self defined in the current
									// application to handle the intent
									
									intent.setClass(mContext, ViewerActivity.class);
									
									Bundle bundle = new Bundle();
	
									bundle.putInt("BOOK_KEY", Integer
											.parseInt((String) book3
													.get("BookKey")));
	
									bundle.putString("BOOK_FILEPATH", filePath);
	
									intent.putExtras(bundle);
									mContext.startActivity(intent);
	
								} else {
									bookselfListitemProgressBar_3.setIndeterminate(true);
									bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
									
									((TabFragmentActivity)mContext).addDownloadBook((String)book3.get("BookKey"));
								}
							} else {
								bookselfListitemProgressBar_3.setIndeterminate(true);
								bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
								((TabFragmentActivity)mContext).addDownloadBook((String)book3.get("BookKey"));
							}
						} else {
							bookselfListitemProgressBar_3.setIndeterminate(true);
							bookselfListitemProgressBar_3.setVisibility(View.VISIBLE);
							((TabFragmentActivity)mContext).addDownloadBook((String)book3.get("BookKey"));
						}
					}
				}
				else
				Toast.makeText(mContext, R.string.waiting, Toast.LENGTH_SHORT)
				.show();
			}

		});
		// Returned with its holder tag intact so the list can hand it back as convertView later.
		return rowView;
	}
}
