/*
 * Shows one book's detail screen: it reads the book's record from the local database using the key
 * passed in the fragment arguments, fills the labels, star row and buy button, and starts image
 * loads for the cover and for each preview page. It also queues network jobs for the
 * recommended-book list and, when the rating row is tapped, for the current rating. Replies come
 * back through didCompleteNetworkJob or didFailNetworkJob, which dispatch on the job's tag. The
 * book map, bookKey and the views found in onCreateView must be set before any of these requests
 * or callbacks use them. The preview strip snaps to whole pages through onTouch, and lastPage
 * records which page-indicator dot is lit.
 */
package com.ixdarix.ixdarix.book;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.XMLParser.BookListXMLParser;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;
import com.ixdarix.ixdarix.tools.widget.ObservableScrollView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * Implements OnTouchListener so the preview scroll view can snap to pages, and NetworkInterface so
 * NetworkManager can report finished or failed jobs back to this fragment.
 */
@SuppressLint("NewApi")
public class BookDetailFragment extends Fragment implements View.OnTouchListener, NetworkInterface {
	
	private Button bookDetailBuyBtn;
	private Button bookDetailPreviewBtn;
	private LinearLayout recommendedView;
	private LinearLayout pageControl;
	private LinearLayout previewView;
	private RelativeLayout detailLayout;
	private RelativeLayout preiveiwView;
	private LinearLayout ratingLayout;
	private ObservableScrollView previewScrollView;
	private ImageButton closePreviewBtn;
	private ImageView bookDetailThumbnail;
	private TextView bookDetailNameLabel;
	private TextView bookDetailAuthorLabel;
	private TextView bookDetailCompanyLabel;
	private TextView bookDetailFileSizeLabel;
	private TextView bookDetailRatingCountLabel;
	private TextView bookDetailDescLabel;
	private TextView bookDetailMore;
	private ImageView bookDetailMoreBtn;
	private ImageView bookselfListitemBookStar1;
	private ImageView bookselfListitemBookStar2;
	private ImageView bookselfListitemBookStar3;
	private ImageView bookselfListitemBookStar4;
	private ImageView bookselfListitemBookStar5;
	
	/**
	 * Field map for the shown book as returned by DatabaseController.getBookDetail; the keys read
	 * here include Status, BookClass, ProductID, Size, Rating, PreviewImage, BaseURL and
	 * Thumbnail.
	 */
	private HashMap<String, Object> book;
	private String productID;
	/**
	 * Index of the page-indicator dot that is currently lit; onTouch turns this dot off before
	 * lighting the new one.
	 */
	int lastPage;
	String bookKey;
	
	/**
	 * Display width in pixels, used as the width of each preview page so that one page fills the
	 * screen.
	 */
	int screenWidth;
	
	/**
	 * Set while a get-rating request is in flight so that repeated taps on the rating row queue
	 * only one job; it is cleared on success, on an unreadable reply, or on failure.
	 */
	private boolean isProcessRating;
	
		/**
		 * The key is stored in the arguments Bundle rather than a field so that Android restores
		 * it with the fragment; onCreateView reads it back under the same "BookKey" name.
		 */
		public static BookDetailFragment newInstance(String bookKey) {
			BookDetailFragment f = new BookDetailFragment();
			Bundle args = new Bundle();
			args.putString("BookKey", bookKey);		
			f.setArguments(args);
			return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_detail_layout, container, false);
		
		Button backBtn = (Button)view.findViewById(R.id.backBtn);
		Button homeBtn = (Button)view.findViewById(R.id.homeBtn);
		bookDetailThumbnail = (ImageView)view.findViewById(R.id.bookDetailThumbnail);
		bookDetailNameLabel = (TextView)view.findViewById(R.id.bookDetailNameLabel);
		bookDetailAuthorLabel = (TextView)view.findViewById(R.id.bookDetailAuthorLabel);
		bookDetailCompanyLabel = (TextView)view.findViewById(R.id.bookDetailCompanyLabel);
		bookDetailFileSizeLabel = (TextView)view.findViewById(R.id.bookDetailFileSizeLabel);
		bookDetailRatingCountLabel = (TextView)view.findViewById(R.id.bookDetailRatingCountLabel);
		bookDetailDescLabel = (TextView)view.findViewById(R.id.bookDetailDescLabel);
		bookDetailMore = (TextView)view.findViewById(R.id.bookDetailMore);
		bookDetailMoreBtn = (ImageView)view.findViewById(R.id.bookDetailMoreBtn);
		bookDetailPreviewBtn = (Button)view.findViewById(R.id.bookDetailPreviewBtn);
		bookDetailBuyBtn = (Button)view.findViewById(R.id.bookDetailBuyBtn);
		bookselfListitemBookStar1 = (ImageView)view.findViewById(R.id.bookselfListitemBookStar1);
		bookselfListitemBookStar2 = (ImageView)view.findViewById(R.id.bookselfListitemBookStar2);
		bookselfListitemBookStar3 = (ImageView)view.findViewById(R.id.bookselfListitemBookStar3);
		bookselfListitemBookStar4 = (ImageView)view.findViewById(R.id.bookselfListitemBookStar4);
		bookselfListitemBookStar5 = (ImageView)view.findViewById(R.id.bookselfListitemBookStar5);
		recommendedView = (LinearLayout)view.findViewById(R.id.recommendedView);
		
		previewScrollView = (ObservableScrollView)view.findViewById(R.id.previewScrollView);
		ratingLayout = (LinearLayout)view.findViewById(R.id.ratingLayout);
		
		detailLayout = (RelativeLayout)view.findViewById(R.id.detailLayout);
		// This fragment's onTouch is attached here, so lifting a finger on the preview strip runs
		// the page-snapping logic.
		previewScrollView.setOnTouchListener(this);
		previewScrollView.setIsFling(false);
		previewView = (LinearLayout)view.findViewById(R.id.previewView);
		closePreviewBtn = (ImageButton)view.findViewById(R.id.closePreviewBtn);
		preiveiwView = (RelativeLayout)view.findViewById(R.id.preiveiwView);
		pageControl = (LinearLayout)view.findViewById(R.id.pageControl);
		
		// Cleared for each new view, so a rating request left pending in an earlier view does not
		// block taps in this one.
		isProcessRating = false;
		
		// Display.getSize is used on API 14 and above; older devices fall back to
		// Display.getWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}else{
			screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		}
		
		// The description starts at two lines; the "more" handler below raises the limit to 12
		// lines and removes the ellipsis, and it hides the more controls so the expansion cannot
		// be undone.
		bookDetailDescLabel.setMaxLines(2);
		bookDetailMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("onClick", "bookDetailDescLabel");
				bookDetailDescLabel.setMaxLines(12);
				bookDetailDescLabel.setEllipsize(null);
				bookDetailMore.setVisibility(View.GONE);
				bookDetailMoreBtn.setVisibility(View.GONE);
			}
		});
		
		bookDetailBuyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The buy button only acts when Status is "0". For any other status it shows the
				// downloaded label, and a tap does nothing.
				if(book.get("Status").toString().equals("0")){
					
					// Paid books go through in-app billing. The book is first saved on the
					// activity as currentBuyBook so the purchase result can be matched to it.
					// Every other BookClass is handed straight to addDownloadBook.
					if(book.get("BookClass").toString().equals("paidbook")){
						TabFragmentActivity activity = (TabFragmentActivity)getActivity();
						activity.currentBuyBook = book;
						// requestPurchase returns false when the billing request cannot be made;
						// that case is only logged, and no dialog is shown.
						if (!activity.mBillingService.requestPurchase(productID, "inapp", activity.mPayloadContents)) {
				            Log.e("BILLING", "DIALOG_BILLING_NOT_SUPPORTED_ID");
				        }
					}else{
						((TabFragmentActivity)getActivity()).addDownloadBook(book);
					}
				}				
			}
		});
		
		ratingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking and setting the flag before the request means a second tap during the
				// round trip is ignored.
				if(!isProcessRating){
					isProcessRating = true;
					requestForGetRating();
				}
			}
		});
		
		bookDetailPreviewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preview overlay is only shown or hidden here. Its pages are already built by
				// setUpPreviewScrollView during onCreateView.
				preiveiwView.setVisibility(View.VISIBLE);
			}
		});
		
		closePreviewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preiveiwView.setVisibility(View.GONE);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops this fragment's transaction, returning to the screen that opened it, such
				// as a previous detail page opened from a recommendation.
				getFragmentManager().popBackStack();
			}
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Home closes the whole hosting activity, not only this fragment.
				getActivity().finish();
			}
		});
		
		// swallow touches so they don't reach views underneath
		detailLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the detail layout.
				return true;
			}
		});
		
        Bundle bundle = getArguments();
        
        // With no arguments, or no database record for the key, the view is returned with its
        // layout defaults and no requests are made.
        if(bundle!=null){
        	bookKey = bundle.getString("BookKey");
            book = DatabaseController.getInstance(getActivity()).getBookDetail(bookKey);
            
            if(book!=null){
            	
            	// productID is kept in a field because the buy handler passes it to
            	// requestPurchase later.
            	productID = (String)book.get("ProductID");
            	
            	bookDetailNameLabel.setText((String)book.get("Name"));
        		bookDetailAuthorLabel.setText(getString(R.string.Author) + " " + book.get("Author"));
        		bookDetailCompanyLabel.setText(getString(R.string.Publisher) + " " + book.get("Company"));
        		
        		// Size is stored in bytes as a string and shown in megabytes of 1,000,000 bytes
        		// with one decimal; for example "2500000" becomes 2.5 and is displayed as "2.5mb".
        		// A non-numeric value makes parseDouble throw.
        		double size = Double.parseDouble((String)book.get("Size")) / 1000000;
        		DecimalFormat df = new DecimalFormat("########.0");
        		String _size = df.format(size);
        		bookDetailFileSizeLabel.setText(getString(R.string.Size) + " " + _size + "mb");
        		
        		bookDetailRatingCountLabel.setText(book.get("RatingCount") + " Rating");
        		
        		bookDetailDescLabel.setText((String)book.get("Desc"));
        		
        		// The button label follows the same Status and BookClass split as the click
        		// handler: a price for paid books, a free label otherwise, and a downloaded label
        		// with its own background once Status is not "0".
        		if(book.get("Status").toString().equals("0")){
            		if(book.get("BookClass").toString().equals("paidbook")){
            			bookDetailBuyBtn.setText(getString(R.string.BuyNow) + " USD " + book.get("Price"));
            		}else{
            			bookDetailBuyBtn.setText(getString(R.string.FreeBuy));
            		}
            	}else{
            		bookDetailBuyBtn.setText(getString(R.string.Downloaded));
            		bookDetailBuyBtn.setBackgroundResource(R.drawable.detail_button_downloaded);
            	}
        		
        		// The cover is fetched by POST to DOWNLOAD_LINK with the download credentials, the
        		// device ID, the book key, its BaseURL as path and the thumbnail file name.
        		// loadingcover is passed as the default image.
        		ImageLoader imageLoader=ImageLoader.getInstance(getActivity());
        		DownloadBitmap bitmap = new DownloadBitmap();
        		bitmap.imageview = bookDetailThumbnail;
        		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
        		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
        		// getDeviceId needs the phone-state permission, and the same lookup is repeated
        		// for every request built in this class.
        		String udid = ((TelephonyManager)getActivity().getSystemService(
        				getActivity().TELEPHONY_SERVICE)).getDeviceId();
                
        		postParams.add(new BasicNameValuePair("UDID",udid));
        		postParams.add(new BasicNameValuePair("bookid", (String)book.get("BookKey")));
        		postParams.add(new BasicNameValuePair("path", (String)book.get("BaseURL")));
        		postParams.add(new BasicNameValuePair("file", (String)book.get("Thumbnail")));
        		bitmap.postParams = postParams;
        		bitmap.Url = NetworkAddress.DOWNLOAD_LINK;
        		bitmap.imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.book_detail_thumbnail_width);
        		bitmap.postStoreFileName = (String)book.get("Thumbnail");
        		bitmap.defaultImage = R.drawable.loadingcover;
        		bitmap.isPost = true;
        		imageLoader.DisplayImage(bitmap);
        		
        		// All five stars are reset to off first, then the branches below light the first N
        		// stars for Rating "1" to "5". Any other value, such as "0", leaves all five off.
        		bookselfListitemBookStar1.setImageResource(R.drawable.star_off);
    	        bookselfListitemBookStar2.setImageResource(R.drawable.star_off);
    	        bookselfListitemBookStar3.setImageResource(R.drawable.star_off);
    	        bookselfListitemBookStar4.setImageResource(R.drawable.star_off);
    	        bookselfListitemBookStar5.setImageResource(R.drawable.star_off);
    	        if (book.get("Rating").toString().equals("1")){
    	        	bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
    	        }else if (book.get("Rating").toString().equals("2")){
    	        	bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
    	        }else if (book.get("Rating").toString().equals("3")){
    	        	bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar3.setImageResource(R.drawable.star_on);
    	        	
    	        }else if (book.get("Rating").toString().equals("4")){
    	        	bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar3.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar4.setImageResource(R.drawable.star_on);
    	        }else if (book.get("Rating").toString().equals("5")){
    	        	bookselfListitemBookStar1.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar2.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar3.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar4.setImageResource(R.drawable.star_on);
    	        	bookselfListitemBookStar5.setImageResource(R.drawable.star_on);
    	        }

        		
        		// PreviewImage holds a comma-separated list of file names, and each one becomes a
        		// full-width preview page.
        		setUpPreviewScrollView((String)book.get("PreviewImage"), (String)book.get("BookKey"), (String)book.get("BaseURL"));
        		
        		// The recommended list arrives asynchronously in didCompleteNetworkJob under the
        		// RECOMMEND_LINK tag.
        		requestForRecommendedBook(bookKey);
            }
        }
		return view;
	}
	
	// one full-width page per comma-separated preview file, plus a page indicator dot
	private void setUpPreviewScrollView(String previewText, String BookKey, String BaseURL){
		// For example, "p1.jpg,p2.jpg,p3.jpg" gives three pages and three dots. An empty string
		// still gives one page, because split returns a single empty element.
		String[] previewArray = previewText.split(",");
		
		// Only the dot row is cleared here. New page images are appended to whatever previewView
		// already holds.
		pageControl.removeAllViews();
		
		ImageLoader imageLoader=ImageLoader.getInstance(getActivity());
		
		int imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.book_detail_Preview_width);
		
		for (int i = 0; i < previewArray.length; i++) {
			
			String previewFile = previewArray[i];
			ImageView imageView = new ImageView(getActivity());
			// Each page is exactly screenWidth wide. onTouch relies on this by dividing
			// previewView's measured width by its child count to get the page width.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(0xFF000000);
			
			DownloadBitmap bitmap = new DownloadBitmap();
    		bitmap.imageview = imageView;
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
    		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
    		String udid = ((TelephonyManager)getActivity().getSystemService(
    				getActivity().TELEPHONY_SERVICE)).getDeviceId();
            
    		postParams.add(new BasicNameValuePair("UDID",udid));
    		postParams.add(new BasicNameValuePair("bookid", BookKey));
    		postParams.add(new BasicNameValuePair("path", BaseURL));
    		postParams.add(new BasicNameValuePair("file", previewFile));
    		bitmap.postParams = postParams;
    		bitmap.Url = NetworkAddress.DOWNLOAD_LINK;
    		bitmap.imageSize = imageSize;
    		bitmap.postStoreFileName = previewFile;
    		bitmap.defaultImage = R.drawable.loadingcover;
    		bitmap.isPost = true;
    		imageLoader.DisplayImage(bitmap);
			
			ImageView ball = new ImageView(getActivity());
			// Only the first dot starts lit, to match lastPage being reset to 0 at the end.
			if (i == 0) {
				ball.setImageResource(R.drawable.star_on);
			}else{
				ball.setImageResource(R.drawable.star_off);
			} 
			
			pageControl.addView(ball);
			
			previewView.addView(imageView);
		}
		
		// Resetting this keeps onTouch turning off the dot that was actually lit.
		lastPage = 0;
	}
	
	/**
	 * Builds one book_item view per recommended book, loading each thumbnail through the same POST
	 * download as the cover. The caller catches the declared NullPointerException.
	 */
	private void setUpRecommendScrollView(ArrayList<HashMap<String, Object>> _recommendBookList) throws NullPointerException{
		int imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.book_thumbnail_width);
		
		// Cleared first so that a later result replaces the list instead of adding to it.
		recommendedView.removeAllViews();
		
		ImageLoader imageLoader=ImageLoader.getInstance(getActivity());
		
		for (int i = 0; i < _recommendBookList.size(); i++) {
			final HashMap<String, Object> _recommendBook = _recommendBookList.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.book_item, null, false);
			ImageView imageView = (ImageView)view.findViewById(R.id.bookItemThumbnail);
			
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Tapping a recommendation puts a new detail fragment for that book into
                    // contentFragment4. Because the transaction is added to the back stack, the
                    // back button pops it and returns to this book.
                    BookDetailFragment mFragment = BookDetailFragment.newInstance((String)_recommendBook.get("BookKey"));
                    ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,R.anim.slide_in_right,R.anim.slide_out_left);
					ft.replace(R.id.contentFragment4, mFragment, "BOOK");
					ft.addToBackStack("BOOK_DETAIL");
					ft.commit();
				}
				
			});
			
			String bookid = (String)_recommendBook.get("BookKey");
			String baseURL = (String)_recommendBook.get("BaseURL");
			String thumbnail = (String)_recommendBook.get("Thumbnail");
			
			DownloadBitmap bitmap = new DownloadBitmap();
    		bitmap.imageview = imageView;
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
    		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
    		
    		String udid = ((TelephonyManager)getActivity().getSystemService(
    				getActivity().TELEPHONY_SERVICE)).getDeviceId();
            
    		postParams.add(new BasicNameValuePair("UDID",udid));
    		postParams.add(new BasicNameValuePair("bookid", bookid));
    		postParams.add(new BasicNameValuePair("path", baseURL));
    		postParams.add(new BasicNameValuePair("file", thumbnail));
    		bitmap.postParams = postParams;
    		bitmap.Url = NetworkAddress.DOWNLOAD_LINK;
    		bitmap.imageSize = imageSize;
    		bitmap.postStoreFileName = thumbnail;
    		bitmap.defaultImage = R.drawable.loadingcover;
    		bitmap.isPost = true;
    		imageLoader.DisplayImage(bitmap);
			
			recommendedView.addView(view);
		}
	}
	
	/**
	 * Queues a POST job for books related to bookKey. Only the credentials and the book key are
	 * sent, with no device ID. The reply is handled under the RECOMMEND_LINK tag.
	 */
	private void requestForRecommendedBook(String bookKey) {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.RECOMMEND_LINK;
		//-----------------POST PARAMS---------------------
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("u",NetworkAddress.DOWNLOAD_USERNAME));
        postParams.add(new BasicNameValuePair("p",NetworkAddress.DOWNLOAD_PASSWORD));
		postParams.add(new BasicNameValuePair("bookid", bookKey));
		//--------------------------------------------
		networkJob.postParams = postParams;
		// All three jobs in this class use requestMethod 1. The tag set next is the only thing the
		// callbacks use to tell the jobs apart.
		networkJob.requestMethod = 1;
		networkJob.tag = "RECOMMEND_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
    }
	
	/**
	 * Queues the request for the stored rating of bookKey on this device. The reply opens
	 * RatingDialog, and the caller must have set isProcessRating so that a failure can clear it.
	 */
	public void requestForGetRating(){
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.GET_RATING_LINK;
		//-----------------POST PARAMS---------------------
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
        postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
        postParams.add(new BasicNameValuePair("bookid", bookKey));
        String udid = ((TelephonyManager)getActivity().getSystemService(
        		getActivity().TELEPHONY_SERVICE)).getDeviceId();
        postParams.add(new BasicNameValuePair("UDID", udid));
		//--------------------------------------------
		networkJob.postParams = postParams;
		networkJob.requestMethod = 1;
		networkJob.tag = "GET_RATING_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}
	
	/**
	 * Queues a job that sends a rating for bookKey from this device under the RATING_LINK tag.
	 * Neither callback has a branch for that tag, so its reply is not acted on here.
	 */
	public void requestForSetRating(float rating){
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.RATING_LINK;
		//-----------------POST PARAMS---------------------
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
        postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
        // The float is sent in Java's string form, so a rating of 3 is posted as "3.0".
        postParams.add(new BasicNameValuePair("rating",""+ rating));
        postParams.add(new BasicNameValuePair("bookid", bookKey));
        String udid = ((TelephonyManager)getActivity().getSystemService(
        		getActivity().TELEPHONY_SERVICE)).getDeviceId();
        postParams.add(new BasicNameValuePair("UDID", udid));
		//--------------------------------------------
		networkJob.postParams = postParams;
		networkJob.requestMethod = 1;
		networkJob.tag = "RATING_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP triggers snapping. Returning false below lets the scroll view still
        // handle every event itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	float currentPosition = previewScrollView.getScrollX();
        	float pagesCount = previewView.getChildCount();
        	// Worked example: three pages of 1080 px give a measured width of 3240 and a page
        	// width of 1080. With scrollX 1500, currentPage is 1.39, so the fraction is not over
        	// 0.5 and the view snaps to page 1 at 1080. With scrollX 1700, currentPage is 1.57, so
        	// it snaps to page 2 at 2160.
        	float pageLengthInPx = previewView.getMeasuredWidth()/pagesCount;
        	
            // we compute the current page we are on.
            float currentPage = currentPosition / pageLengthInPx;
            
            // Compares only the fractional part, so the view moves to the next page once more than
            // half of it is showing, and back to the current page otherwise.
            Boolean isBehindHalfScreen = (currentPage - (int)currentPage > 0.5);
            
            float currentScrollPosition = 0;
            
            ((ImageView)pageControl.getChildAt(lastPage)).setImageResource(R.drawable.star_off);
            
            if(isBehindHalfScreen){
            	((ImageView)pageControl.getChildAt((int)currentPage+1)).setImageResource(R.drawable.star_on);
            	// The target is the left edge of the chosen page, and the same index becomes the
            	// lit dot and the new lastPage.
            	currentScrollPosition = ((int) currentPage + 1) * pageLengthInPx;
            	lastPage = (int) currentPage + 1;
            	 
            }else{
            	((ImageView)pageControl.getChildAt((int)currentPage)).setImageResource(R.drawable.star_on);
            	currentScrollPosition = ((int) currentPage) * pageLengthInPx;
            	lastPage = (int) currentPage;
            }
            
            // snap to the edge of the chosen page
            previewScrollView.smoothScrollTo((int)currentScrollPosition, 0);
            
        }
        // Not consuming the event leaves the scroll view's own scrolling and fling handling in
        // place.
        return false;
    }
	
	/**
	 * Parses a book-list XML reply into maps through BookListXMLParser. It returns null on any
	 * parser, SAX or IO error, so callers must handle a null result.
	 */
	private ArrayList<HashMap<String, Object>> parserBookstoreXML(byte[] xmlByte) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				// External entity loading is turned off when the parser implementation supports
				// these features. If setting them throws, parsing goes ahead with the factory's
				// defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// feature not supported by this parser implementation
			}
			SAXParser sp = spf.newSAXParser();
			BookListXMLParser bookListXMLParser = new BookListXMLParser();
			sp.parse(new ByteArrayInputStream(xmlByte), bookListXMLParser);
			return bookListXMLParser.getData();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// A null parse result makes size() throw NullPointerException, which the catch below logs.
		// An empty list changes nothing, and a non-empty list is stored in the database and then
		// rendered.
		if(networkJob.tag.toString().equals("RECOMMEND_LINK")){
    		try{
    			ArrayList<HashMap<String, Object>> _bookList = parserBookstoreXML(networkJob.receiveData);
        		if(_bookList.size() > 0){
        			
        			DatabaseController dc = DatabaseController.getInstance(getActivity());
        			dc.storeBookList(_bookList);
        			
        			setUpRecommendScrollView(_bookList);
        		}
    		}
    		catch(NullPointerException e){
    			e.printStackTrace();
    		}
        } else if (networkJob.tag.equals("GET_RATING_LINK")) {
    		try {
    			Log.e("didCompleteNetworkJob", "RATING_LINK " + new String(networkJob.receiveData));
    			String xmlData = new String(networkJob.receiveData);
				//<rating>1</rating>
    			String rating = xmlData.substring(xmlData.indexOf("<rating>") + 8, xmlData.indexOf("</rating>"));
    			// The dialog is given bookKey and the current rating.
    			RatingDialog ratingDialog = RatingDialog.newInstance(bookKey, Float.parseFloat(rating));
				ratingDialog.show(getActivity().getSupportFragmentManager(), "RatingDialog");
    			// The flag is cleared once the dialog is shown. The failure callback clears it for
    			// failed requests, and the catch below for a reply that cannot be read.
    			isProcessRating = false;
			} catch (Exception e) {
				e.printStackTrace();
				isProcessRating = false;
			}
    	}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// Only a failed rating fetch needs handling here, to release the tap guard. Failed
		// recommendation or set-rating jobs leave the screen as it is.
		if(networkJob.tag.equals("GET_RATING_LINK")){
    		isProcessRating = false;
    	}
	}

}
