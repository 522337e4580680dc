/*
 * Shows a book store screen: ranked books split into free books, free magazines and paid books,
 * above a banner that rotates through ad images. onCreateView queues network jobs with the shared
 * NetworkManager, and the replies come back through didCompleteNetworkJob or didFailNetworkJob,
 * routed by each job's tag. Ranking replies are parsed from XML, stored in the database and
 * appended to bookList, and changeCat filters that list by "BookClass" into the adapter. The
 * banner reply is JSON whose "banner" strings fill abvList, after which a timer drives UIHandler
 * to cycle through them. When a request fails, a saved banner file or the database copy of the
 * book list is used instead.
 */
package com.ixdarix.ixdarix.book;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.XMLParser.BookListXMLParser;
import com.ixdarix.ixdarix.book.bookshelf.BookshelfFragment;
import com.ixdarix.ixdarix.tools.FileManager;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

@SuppressLint("NewApi")
public class BookFragment extends Fragment implements NetworkInterface {
	
	private ListView bookstoreListView;
	private BookStoreAdapter bookstoreAdapter;
	private ProgressBar loadingProgressBar;
	private Button freeBookBtn, freeMagBtn, paidBookBtn, catBtn;
	private ImageView bookAdBannerView;
	/**
	 * Every book from every ranking reply, in arrival order; changeCat copies the matching entries
	 * into a new list for the adapter, so the adapter never holds this list itself.
	 */
	private ArrayList<HashMap<String, Object>> bookList;
	/**
	 * Banner image URLs from the "banner" field of each reply entry, in order; advPosition indexes
	 * into it and setupAdvBanner reads from it.
	 */
	private ArrayList<String> abvList;
	/**
	 * Null until initBannerTimer starts a timer; a non-null value stops a second timer from
	 * starting.
	 */
	private Timer mTimer;
	/**
	 * Outlives view rebuilds because onCreate runs once per instance, and onActivityCreated
	 * reapplies it to each new view.
	 */
	private String selectedCat;
	static String FREE = "FREE";
	static String MAG = "MAG";
	static String PAID = "PAID";
	/**
	 * screenWidth is the display width in pixels, passed as the banner image size; advPosition is
	 * the next banner to show, kept in the range 0 to abvList.size() - 1.
	 */
	int screenWidth, advPosition;

	/**
	 * Puts num in the argument bundle, which the framework keeps when it re-creates the fragment.
	 */
	public static BookFragment newInstance(int num) {
		BookFragment f = new BookFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created here rather than in onCreateView, so when the fragment comes back
		// from the back stack its data is kept and the size checks in onCreateView skip the
		// refetch.
		bookList = new ArrayList<HashMap<String, Object>>();
		abvList = new ArrayList<>();
		selectedCat = FREE;
		advPosition = 0;
		// On ICE_CREAM_SANDWICH and later the width comes from getSize; older releases fall back
		// to the deprecated getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point pointSize = new Point();
			display.getSize(pointSize);
			screenWidth = pointSize.x;
		} else {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();  // deprecated
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_store_layout, container, false);

		Button backBtn = (Button) view.findViewById(R.id.backBtn);
		Button homeBtn = (Button) view.findViewById(R.id.homeBtn);
		Button bookselfBtn = (Button) view.findViewById(R.id.bookselfBtn);
		
		bookAdBannerView = (ImageView) view.findViewById(R.id.bookAdBannerView);
		freeBookBtn = (Button) view.findViewById(R.id.freeBookBtn);
		freeMagBtn = (Button) view.findViewById(R.id.freeMagBtn);
		paidBookBtn = (Button) view.findViewById(R.id.paidBookBtn);
		catBtn = (Button) view.findViewById(R.id.catBtn);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
		
		// A new adapter is made for each view and starts empty; changeCat in onActivityCreated
		// fills it from bookList.
		bookstoreAdapter = new BookStoreAdapter(getActivity());
		bookstoreListView = (ListView) view.findViewById(R.id.bookstoreListView);
		bookstoreListView.setAdapter(bookstoreAdapter);

		// Back and home both finish the hosting activity.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		
		bookselfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bookshelf replaces this fragment in contentFragment4 and goes on the back
				// stack, so pressing back returns here with this instance and its lists intact.
				BookshelfFragment mFragment = BookshelfFragment.newInstance(1);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.contentFragment4, mFragment, "BOOK");
				ft.addToBackStack(null);
				ft.commit();
			}
			
		});

		freeBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCat(FREE);
			}
		});
		
		freeMagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCat(MAG);
			}
		});
		
		paidBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCat(PAID);
			}
		});
		
		catBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookCategoryFragment mFragment = BookCategoryFragment.newInstance(1);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.contentFragment4, mFragment, "BOOK");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		bookstoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current filtered list, not bookList, so the
				// key must come from getItem.
				BookDetailFragment mFragment = BookDetailFragment.newInstance((String) bookstoreAdapter
						.getItem(position).get("BookKey"));
	        	FragmentTransaction ft = getFragmentManager().beginTransaction();
	        	// The four animations are for enter, exit, pop enter and pop exit, in that order.
	        	ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
	        	ft.replace(R.id.contentFragment4, mFragment, "BOOK");
	        	ft.addToBackStack("BOOK_DETAIL");
	    		ft.commit();
				bookstoreAdapter.notifyDataSetChanged();
			}

		});

		// Both requests share one tag, so each reply is handled and appended on its own, in
		// whatever order they arrive.
		if (bookList.size() == 0) {
			requestForFreeBookList();
			requestForPaidBookList();
		}
		
		// The banner is fetched only once as well. A rebuilt view is served by the running timer.
		if (abvList.size() == 0) {
			loadingAdBanner();
		} else {
			loadingProgressBar.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, when the adapter and buttons exist, and restores the category
		// that was shown before the view was rebuilt.
		changeCat(selectedCat);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner timer ends with the fragment.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * A daemon timer that fires immediately and then every 5000 ms. Its thread must not touch
	 * views, so it only posts a message to UIHandler. One runs per fragment, and none without
	 * banners or for a fragment already gone.
	 */
	private void initBannerTimer() {
		if (abvList.size() == 0 || mTimer != null || getActivity() == null) {
			return;
		}
        // A daemon timer does not keep the process alive on its own.
        mTimer =new Timer(true);
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
            	UIHandler.sendEmptyMessage(0);
            }
 
        };
 
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 5000);
    }
 
    /**
     * Created without a looper, so it binds to the looper of the thread that constructs the
     * fragment, and handleMessage runs there rather than on the timer thread.
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
            	// Shows the current banner, then advances and wraps: with 3 banners it shows 0, 1,
            	// 2, then advPosition reaches 3, is reset to 0, and the cycle repeats.
            	setupAdvBanner(advPosition);
            	advPosition++;
            	if (advPosition >= abvList.size()) {
            		advPosition = 0;
            	}
            }
            
        }
    };

	/**
	 * The banner job sets method 0 and no post parameters, unlike the list requests, which set
	 * method 1 with parameters.
	 */
	private void loadingAdBanner() {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.ADBANNER;
		networkJob.requestMethod = 0;
		networkJob.tag = "ADBANNER";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);		// Add Job to NetworkManager and the request will scheduled by the NetworkManager object 
	}
	
	@SuppressWarnings("deprecation")
	public void requestForRegister() {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.REGISTER_LINK;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
		String udid = ((TelephonyManager) getActivity().getSystemService(
                getActivity().TELEPHONY_SERVICE)).getDeviceId();
		postParams.add(new BasicNameValuePair("UDID", udid));
		networkJob.postParams = postParams;
		
		networkJob.requestMethod = 1;
		networkJob.tag = "REGISTER";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);		// Add Job to NetworkManager and the request will scheduled by the NetworkManager object 
	}

	/**
	 * Asks for ranks 0 to 20 with type "0"; requestForPaidBookList differs only in sending type
	 * "1".
	 */
	public void requestForFreeBookList() {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.RANKING_LINK;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
		postParams.add(new BasicNameValuePair("startrank", "0"));
		postParams.add(new BasicNameValuePair("endrank", "20"));
		postParams.add(new BasicNameValuePair("type", "0"));
		networkJob.postParams = postParams;
		
		networkJob.requestMethod = 1;
		networkJob.tag = "RANKING_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);		// Add Job to NetworkManager and the request will scheduled by the NetworkManager object 
	}
	
	public void requestForPaidBookList() {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.RANKING_LINK;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
		postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
		postParams.add(new BasicNameValuePair("startrank", "0"));
		postParams.add(new BasicNameValuePair("endrank", "20"));
		postParams.add(new BasicNameValuePair("type", "1"));
		networkJob.postParams = postParams;
		
		networkJob.requestMethod = 1;
		networkJob.tag = "RANKING_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);		// Add Job to NetworkManager and the request will scheduled by the NetworkManager object 
	}
	
	/**
	 * Parses a ranking reply with BookListXMLParser and returns its list; a null return tells
	 * didCompleteNetworkJob that the reply is unusable.
	 */
	private ArrayList<HashMap<String, Object>> parserBookstoreXML(byte[] xmlByte) {
		try
	    {
	        //create the factory
	        SAXParserFactory spf = SAXParserFactory.newInstance();

	        // Do not resolve external entities where the parser supports turning them off
	        try {
	        	// setFeature throws when a parser does not support a feature; that is caught here
	        	// so parsing still goes ahead.
	        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }

	        //create the parser
	        SAXParser sp = spf.newSAXParser();

	        //create the Handler to handle each of the elements extracted by the parser
	        BookListXMLParser bookListXMLParser = new BookListXMLParser();

	        //parse the webpage to retrieve the data
	        sp.parse(new ByteArrayInputStream(xmlByte), bookListXMLParser);
	        
	        return bookListXMLParser.getData();
	    }
	    catch(ParserConfigurationException pce)
	    {
			pce.printStackTrace();
	    }
	    catch(SAXException se)
	    {
			se.printStackTrace();
	    }
	    catch (IOException e)
	    {
			e.printStackTrace();
	    }
		
		return null;
	}
	
	/**
	 * Stores the category, fills the adapter with the matching books and marks that category's
	 * button as on. A name other than FREE, MAG or PAID leaves the data and buttons as they were,
	 * but still refreshes the list and scrolls it.
	 */
	private void changeCat(String catName) {
		selectedCat = catName;
		if(catName.equals(FREE)) {
			bookstoreAdapter.setData(getFreeBook(bookList));
			freeBookBtn.setBackgroundResource(R.drawable.book_1_button_on);
			freeMagBtn.setBackgroundResource(R.drawable.book_2_button);
			paidBookBtn.setBackgroundResource(R.drawable.book_3_button);
		} else if(catName.equals(MAG)) {
			bookstoreAdapter.setData(getMagBook(bookList));
			freeBookBtn.setBackgroundResource(R.drawable.book_1_button);
			freeMagBtn.setBackgroundResource(R.drawable.book_2_button_on);
			paidBookBtn.setBackgroundResource(R.drawable.book_3_button);
		} else if(catName.equals(PAID)) {
			bookstoreAdapter.setData(getPaidBook(bookList));
			freeBookBtn.setBackgroundResource(R.drawable.book_1_button);
			freeMagBtn.setBackgroundResource(R.drawable.book_2_button);
			paidBookBtn.setBackgroundResource(R.drawable.book_3_button_on);
		}
		bookstoreAdapter.notifyDataSetChanged();
		// Jumps back to the first row so a new category is not shown partway down.
		bookstoreListView.setSelection(0);
	}
	
	/**
	 * Keeps the books whose "BookClass" is exactly "freebook", in their original order; getMagBook
	 * and getPaidBook do the same for "freemag" and "paidbook". Every entry must have a BookClass
	 * value, because a missing one makes toString throw a NullPointerException.
	 */
	private ArrayList<HashMap<String, Object>> getFreeBook(ArrayList<HashMap<String, Object>> _bookList) {
		ArrayList<HashMap<String, Object>> freeBookList = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < _bookList.size(); i++) {
			HashMap<String, Object> book = _bookList.get(i);
			if(book.get("BookClass").toString().equals("freebook")) {
				freeBookList.add(book);
			}
		}
		return freeBookList;
	}

	private ArrayList<HashMap<String, Object>> getMagBook(ArrayList<HashMap<String, Object>> _bookList) {
		ArrayList<HashMap<String, Object>> magBookList = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < _bookList.size(); i++) {
			HashMap<String, Object> book = _bookList.get(i);
			if(book.get("BookClass").toString().equals("freemag")) {
				magBookList.add(book);
			}
		}
		return magBookList;
	}
	
	private ArrayList<HashMap<String, Object>> getPaidBook(ArrayList<HashMap<String, Object>> _bookList) {
		ArrayList<HashMap<String, Object>> paidBookList = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < _bookList.size(); i++) {
			HashMap<String, Object> book = _bookList.get(i);
			if(book.get("BookClass").toString().equals("paidbook")) {
				paidBookList.add(book);
			}
		}
		return paidBookList;
	}
	
	/**
	 * _advPosition must be a valid index into abvList; ImageLoader loads that URL into the banner
	 * view, sized to the screen width, with R.drawable.banner as the default image.
	 */
	private void setupAdvBanner(int _advPosition) {
		DownloadBitmap bitmap = new DownloadBitmap();
		bitmap.imageview = bookAdBannerView;
		bitmap.Url = abvList.get(_advPosition);
		bitmap.imageSize = screenWidth;
		bitmap.defaultImage = R.drawable.banner;
		ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
		imageLoader.DisplayImage(bitmap);
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		if (networkJob.tag.equals("REGISTER")) {
		}
		
		if (networkJob.tag.equals("ADBANNER")) {
			try {
				// The reply bytes are decoded with the platform's default charset and must have
				// the shape {"podcast":[{"banner":...},...]}.
				JSONObject jsonObject = new JSONObject(new String(networkJob.receiveData));
				JSONArray bannerArray = jsonObject.getJSONArray("podcast");
				String bannerText;
				for(int i = 0; i < bannerArray.length(); i++) {
					bannerText = bannerArray.getJSONObject(i).getString("banner");
					abvList.add(bannerText);
				}
				// If a JSONException hits midway, the banners already added stay in abvList, but
				// this call and the file save are skipped.
				initBannerTimer();
				// Save JSON File
				if (getActivity() != null) {
					FileManager fileManager = FileManager.getInstance();
					// The raw reply is kept so that didFailNetworkJob can rebuild abvList from it
					// when a later request fails.
					fileManager.writeFile("ADBANNER.json", networkJob.receiveData, getActivity());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// End loading progressbar
			loadingProgressBar.setVisibility(View.GONE);
		}
		
		if (networkJob.tag.equals("RANKING_LINK")) {
			ArrayList<HashMap<String, Object>> _bookList = parserBookstoreXML(networkJob.receiveData);
			// A reply that does not parse is taken as a failed request.
			if (_bookList == null) {
				didFailNetworkJob(networkJob);
				return;
			}
			// Save into Database
			DatabaseController dc = DatabaseController.getInstance(getActivity());
			// Storing the list lets didFailNetworkJob rebuild bookList from the database when a
			// later ranking request fails.
			dc.storeBookList(_bookList);
			
			// Each reply is appended, so after both replies bookList holds the free and the paid
			// rankings; changeCat(FREE) then switches the view back to the free category on every
			// reply.
			bookList.addAll(_bookList);
			changeCat(FREE);
			
			// Save XML File
			if (getActivity() != null) {
				FileManager fileManager = FileManager.getInstance();
				// The raw reply bytes are written under this file name as they were received.
				fileManager.writeFile("RANKING_LINK.json", networkJob.receiveData, getActivity());
			}
		}
		
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// When the banner request fails, the banner list is read from "ADBANNER.json", the reply
		// that didCompleteNetworkJob saved. The progress bar is hidden only while the
		// fragment is attached.
		if (networkJob.tag.equals("ADBANNER")) {
			if (getActivity() != null) {
				FileManager fileManager = FileManager.getInstance();
				byte[] cacheFile = fileManager.readFile("ADBANNER.json", getActivity());
				
				try {
					JSONObject jsonObject = new JSONObject(new String(cacheFile));
					JSONArray bannerArray = jsonObject.getJSONArray("podcast");
					String bannerText;
					for(int i = 0; i < bannerArray.length(); i++) {
						bannerText = bannerArray.getJSONObject(i).getString("banner");
						abvList.add(bannerText);
					}
					initBannerTimer();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// End loading progressbar
				loadingProgressBar.setVisibility(View.GONE);
			}
		}
		
		if (networkJob.tag.equals("RANKING_LINK")) {
			// Load Database from Cache
			DatabaseController dc = DatabaseController.getInstance(getActivity());
			// The database copy replaces bookList rather than adding to it.
			bookList = dc.getBookList();
			
			changeCat(FREE);
		}
	}

}
