/*
 * Hosts the app's nine-tab screen: a row of scrollable menu buttons picks which of nine fragments
 * in the layout is shown, and the same activity is the hub for book downloads and in-app
 * purchases. onCreate applies the saved language, finds the fragments and buttons, and opens the
 * tab given in the launching intent; changeTabIcon does every switch, both for clicks and for that
 * intent. While the activity is started it is bound to BookDownloadService and registered as a
 * purchase observer. While resumed it receives progress broadcasts and passes them to the current
 * bookshelf fragment. Book status in the database is set to "1" when queued, "2" on success, "3"
 * on failure and "0" on delete, each by one of the download methods below.
 */
package com.ixdarix.ixdarix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.about.AboutFragment;
import com.ixdarix.ixdarix.book.BookFragment;
import com.ixdarix.ixdarix.book.bookshelf.BookDownloadService;
import com.ixdarix.ixdarix.book.bookshelf.BookshelfFragment;
import com.ixdarix.ixdarix.book.bookshelf.Core.BookMaterial;
import com.ixdarix.ixdarix.contactus.ContactUsFragment;
import com.ixdarix.ixdarix.global.GlobalThranguFragment;
import com.ixdarix.ixdarix.hkThrangus.HKThrangusFragment;
import com.ixdarix.ixdarix.information.InformationFragment;
import com.ixdarix.ixdarix.rain.RainFragment;
import com.ixdarix.ixdarix.tools.Billing.Consts;
import com.ixdarix.ixdarix.tools.Billing.PurchaseObserver;
import com.ixdarix.ixdarix.tools.Billing.ResponseHandler;
import com.ixdarix.ixdarix.tools.widget.ObservableScrollView;
import com.ixdarix.ixdarix.tools.widget.ScrollViewListener;
import com.ixdarix.ixdarix.water.WaterFragment;
import com.ixdarix.ixdarix.youtube.YoutubeWebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TabFragmentActivity extends FragmentActivity implements View.OnClickListener, ScrollViewListener {
	
	/**
	 * Tab ids, 1 to 9, in the same order as buttons tabMeun1 to tabMeun9 and slots
	 * contentFragment1 to contentFragment9; they are also the int values read from the TAB extra.
	 */
	public static final int ABOUT = 1;
	public static final int HK_THRANGU = 2;
	public static final int GLOBAL_INFORMATION = 3;
	public static final int BOOKSTORE = 4;
	public static final int RAIN = 5;
	public static final int WATER = 6;
	public static final int YOUTUBE = 7;
	public static final int GLOBAL_THRANGU = 8;
	public static final int CONTACT_US = 9;
	
	
	public static final String TAG = "TabFragmentActivity";
	
	/**
	 * Preference key set to true after a successful restore of transactions; see
	 * BookPurchaseObserver.
	 */
	public static final String DB_INITIALIZED = "db_initialized";
    public BillingService mBillingService;
    public BookPurchaseObserver mBookPurchaseObserver;
    public String mPayloadContents = null; 

    
    private AboutFragment aboutFragment;
    private HKThrangusFragment hkThrangusFragment;
    private InformationFragment informationFragment;
    private BookFragment bookFragment;
    private BookshelfFragment bookshelfFragment;
    private RainFragment rainFragment;
    private WaterFragment waterFragment;
    private YoutubeWebFragment youtubeWebFragment;
    private GlobalThranguFragment globalThranguFragment;
    private ContactUsFragment contactUsFragment;
    
	private ObservableScrollView menuScrollView;
	private LinearLayout menuView;
	private Button tabMeun1;
	private Button tabMeun2;
	private Button tabMeun3;
	private Button tabMeun4;
	private Button tabMeun5;
	private Button tabMeun6;
	private Button tabMeun7;
	private Button tabMeun8;
	private Button tabMeun9;
	private ImageView menuLeftArrow;
	private ImageView menuRightArrow;
	
	/**
	 * Key of the int extra read in onCreate to pick the opening tab, one of the ids above.
	 */
	public static final String TAB = "TAB";
	
	/**
	 * Set only by changeTabIcon; onBackPressed reads it to decide whether the contact tab handles
	 * Back first. It stays 0 until a tab is chosen.
	 */
	public int selectedTab;
	
	/**
	 * Created on the main thread in onCreate and passed to the purchase observer's constructor.
	 */
	public Handler mHandler;
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved language choice: 0, also the default when nothing is stored, loads Chinese,
		// and any other value loads English. It is applied to the base context's resources before
		// setContentView so that the layout and its strings inflate in that locale.
		SharedPreferences prefs = getSharedPreferences("Ixdarix_laguage", MODE_PRIVATE);
		int language = prefs.getInt("language", 0);
		if (language == 0) {
			String languageToLoad  = "zh";
			Locale locale = new Locale(languageToLoad); 
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			String languageToLoad  = "en";
			Locale locale = new Locale(languageToLoad); 
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		
		setContentView(R.layout.main_tab_layout);
		mHandler = new Handler();

		// Both billing objects are made here, but the observer is registered with ResponseHandler
		// only in onStart, and the service is unbound in onDestroy.
		mBookPurchaseObserver = new BookPurchaseObserver(mHandler);

        mBillingService = new BillingService();
        mBillingService.setContext(this);
		
		// Each slot in main_tab_layout holds a fragment declared in the layout. These fields keep
		// the instances found at creation, while slots 3, 4 and 8 may later hold other pages,
		// which changeTabIcon looks up by id instead.
		aboutFragment = (AboutFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment1);
		hkThrangusFragment = (HKThrangusFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment2);
		informationFragment = (InformationFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment3);
		bookFragment = (BookFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment4);
		rainFragment = (RainFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment5);
		waterFragment = (WaterFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment6);
		youtubeWebFragment = (YoutubeWebFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment7);
		globalThranguFragment = (GlobalThranguFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment8);
		contactUsFragment = (ContactUsFragment)getSupportFragmentManager().findFragmentById(R.id.contentFragment9);

		menuScrollView = (ObservableScrollView)findViewById(R.id.menuScrollView);
		menuView = (LinearLayout)findViewById(R.id.menuView);
		tabMeun1 = (Button)findViewById(R.id.tabMeun1);
		tabMeun2 = (Button)findViewById(R.id.tabMeun2);
		tabMeun3 = (Button)findViewById(R.id.tabMeun3);
		tabMeun4 = (Button)findViewById(R.id.tabMeun4);
		tabMeun5 = (Button)findViewById(R.id.tabMeun5);
		tabMeun6 = (Button)findViewById(R.id.tabMeun6);
		tabMeun7 = (Button)findViewById(R.id.tabMeun7);
		tabMeun8 = (Button)findViewById(R.id.tabMeun8);
		tabMeun9 = (Button)findViewById(R.id.tabMeun9);
		menuLeftArrow = (ImageView)findViewById(R.id.menuLeftArrow);
		menuRightArrow = (ImageView)findViewById(R.id.menuRightArrow);
		
		// All nine buttons share this activity as their listener; onClick tells them apart by
		// identity.
		menuScrollView.setScrollViewListener(this);
		tabMeun1.setOnClickListener(this);
		tabMeun2.setOnClickListener(this);
		tabMeun3.setOnClickListener(this);
		tabMeun4.setOnClickListener(this);
		tabMeun5.setOnClickListener(this);
		tabMeun6.setOnClickListener(this);
		tabMeun7.setOnClickListener(this);
		tabMeun8.setOnClickListener(this);
		tabMeun9.setOnClickListener(this);
		

		// Without extras no tab is selected here, so the fragments stay as the layout shows them
		// and no button is marked on. A bundle without the TAB key reads as 0: every button is
		// reset to its off look and no case of the switch matches.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			changeTabIcon(bundle.getInt(TAB));
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(mBookPurchaseObserver);
        // Bind to the service
        Intent intent = new Intent(this, BookDownloadService.class);
        // mBookDownloadService stays null until onServiceConnected runs, so the download methods
        // below must tolerate a null service. mBound is set here, so onStop unbinds even when
        // the connection has not come yet.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

	@Override
	public void onResume() {
	   // A fresh receiver is registered on every resume and unregistered in onPause, so broadcasts
	   // with action SERVICE_IDENTIFIER reach the activity only while it is in the foreground.
	   IntentFilter mIntentFilter = new IntentFilter(SERVICE_IDENTIFIER); 
	   mServiceReceiver = new ServiceReceiver(); 
	   registerReceiver(mServiceReceiver, mIntentFilter);
	   super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if (mServiceReceiver != null) unregisterReceiver(mServiceReceiver);
	}

	@Override
    protected void onStop() {
        super.onStop();
        // Purchase callbacks stop here, matching the register call in onStart.
        ResponseHandler.unregister(mBookPurchaseObserver);
        
        // Unbind from the service
        if (mBound) {
            // Reached only when bindService returned true and no disconnect has cleared the flag
            // since.
            unbindService(mConnection);
            mBound = false;
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing service that was given this context in onCreate.
        mBillingService.unbind();
    }

	

	@Override
	public void onClick(View v) {
		// Button n opens tab id n: tabMeun1 is ABOUT, tabMeun4 is BOOKSTORE and tabMeun9 is
		// CONTACT_US. Any other view is ignored.
		if (v == tabMeun1) {
			changeTabIcon(ABOUT);
		} else if (v == tabMeun2) {
			changeTabIcon(HK_THRANGU);
		} else if (v == tabMeun3) {
			changeTabIcon(GLOBAL_INFORMATION);
		} else if (v == tabMeun4) {
			changeTabIcon(BOOKSTORE);
		} else if (v == tabMeun5) {
			changeTabIcon(RAIN);
		} else if (v == tabMeun6) {
			changeTabIcon(WATER);
		} else if (v == tabMeun7) {
			changeTabIcon(YOUTUBE);
		} else if (v == tabMeun8) {
			changeTabIcon(GLOBAL_THRANGU);
		} else if (v == tabMeun9) {
			changeTabIcon(CONTACT_US);
		}
	}


	/**
	 * Records the tab and turns every button to its off drawable. For ids 1 to 9 it then shows one
	 * content slot in a single transaction and gives only the chosen button its _on drawable. For
	 * example, tab 4 shows whatever fragment slot 4 now holds (the book fragment, or a bookshelf
	 * page put there by addDownloadBook), hides slots 3 and 8 and the other fixed fragments, and
	 * sets footer_new4_button_on.
	 */
	private void changeTabIcon(int tab) {
		selectedTab = tab;
		tabMeun1.setBackgroundResource(R.drawable.footer_new1_button);
		tabMeun2.setBackgroundResource(R.drawable.footer_new2_button);
		tabMeun3.setBackgroundResource(R.drawable.footer_new3_button);
		tabMeun4.setBackgroundResource(R.drawable.footer_new4_button);
		tabMeun5.setBackgroundResource(R.drawable.footer_new5_button);
		tabMeun6.setBackgroundResource(R.drawable.footer_new6_button);
		tabMeun7.setBackgroundResource(R.drawable.footer_new7_button);
		tabMeun8.setBackgroundResource(R.drawable.footer_new8_button);
		tabMeun9.setBackgroundResource(R.drawable.footer_new9_button);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A page opened inside a tab (event or centre detail, bookstore pages, bookshelf) takes
		// that tab's fragment's place in its slot, so it is shown and hidden with the tab too.
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.contentFragment3);
		if (tab == GLOBAL_INFORMATION) ft.show(page); else ft.hide(page);
		page = getSupportFragmentManager().findFragmentById(R.id.contentFragment4);
		if (tab == BOOKSTORE) ft.show(page); else ft.hide(page);
		page = getSupportFragmentManager().findFragmentById(R.id.contentFragment8);
		if (tab == GLOBAL_THRANGU) ft.show(page); else ft.hide(page);
		// Each case shows its own fixed fragment, hides the other eight, and commits them together
		// with the three slot-page changes queued above. Only then does it set its button's on
		// drawable.
		switch (tab) {
		case ABOUT:
			ft.show(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun1.setBackgroundResource(R.drawable.footer_new1_button_on);
			break;
		case HK_THRANGU:
			ft.hide(aboutFragment);
			ft.show(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun2.setBackgroundResource(R.drawable.footer_new2_button_on);
			break;
		case GLOBAL_INFORMATION:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.show(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun3.setBackgroundResource(R.drawable.footer_new3_button_on);
			break;
		case BOOKSTORE:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.show(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun4.setBackgroundResource(R.drawable.footer_new4_button_on);
			break;
		case RAIN:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.show(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun5.setBackgroundResource(R.drawable.footer_new5_button_on);
			break;
		case WATER:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.show(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun6.setBackgroundResource(R.drawable.footer_new6_button_on);
			break;
		case YOUTUBE:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.show(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun7.setBackgroundResource(R.drawable.footer_new7_button_on);
			break;
		case GLOBAL_THRANGU:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.show(globalThranguFragment);
			ft.hide(contactUsFragment);
			ft.commit();
			tabMeun8.setBackgroundResource(R.drawable.footer_new8_button_on);
			break;
		case CONTACT_US:
			ft.hide(aboutFragment);
			ft.hide(hkThrangusFragment);
			ft.hide(informationFragment);
			ft.hide(bookFragment);
			ft.hide(rainFragment);
			ft.hide(waterFragment);
			ft.hide(youtubeWebFragment);
			ft.hide(globalThranguFragment);
			ft.show(contactUsFragment);
			ft.commit();
			tabMeun9.setBackgroundResource(R.drawable.footer_new9_button_on);
			break;
		}
	}




	/**
	 * On the contact tab Back first closes its open phone or map overlay, and goes on only when
	 * none is open.
	 */
	@Override
	public void onBackPressed() {
		// Any other tab, or selectedTab still at 0, goes straight to the default Back handling,
		// which pops a bookshelf page pushed by addDownloadBook before leaving the activity.
		if (selectedTab != CONTACT_US || contactUsFragment.onBackPressed()) super.onBackPressed();
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Both arrows start visible, and each is hidden at its end of the menu. With a menu 900
		// wide in a scroll view 600 wide, x = 0 hides the left arrow and any x of 300 or more
		// hides the right one; in between, both show.
		menuLeftArrow.setVisibility(View.VISIBLE);
		menuRightArrow.setVisibility(View.VISIBLE);
		if (x == 0) {
			menuLeftArrow.setVisibility(View.INVISIBLE);
		}
		if (x >= (menuView.getWidth() - scrollView.getWidth())) {
			menuRightArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Takes the bare book key; the service keeps progress under "BOOK_" + key. Returns -1 when the
	 * download service is not bound yet.
	 */
	public int getDownloadProgress(String bookKey) {
		if (mBookDownloadService != null) {
			return mBookDownloadService.getDownloadProgress("BOOK_" + bookKey);
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns the service's queue of book maps, or null when the service is not bound, so callers
	 * must handle null.
	 */
	public ArrayList<HashMap<String, Object>> getDownloadQueue() {
		if (mBookDownloadService != null) {
			return mBookDownloadService.getDownloadQueue();
		} else {
			return null;
		}
	}
	
	/**
	 * Sets status "2", the downloaded state, for the given key.
	 */
	public void successDownloadedBook(String filepath, String bookKey) {
		DatabaseController dc = DatabaseController.getInstance(this);
		dc.setBookStatus(bookKey, "2");
	}
	
	/**
	 * Sets status "3", so the book is recorded as failed rather than left in the queued state "1".
	 */
	public void failDownloadedBook(String bookKey) {
		DatabaseController dc = DatabaseController.getInstance(this);
		dc.setBookStatus(bookKey, "3");
	}
	
	/**
	 * Lets a bookshelf fragment created elsewhere receive progress updates from ServiceReceiver;
	 * addDownloadBook replaces it with the one it creates.
	 */
	public void setBookshelfFragment(BookshelfFragment _bookshelfFragment) {
		bookshelfFragment = _bookshelfFragment;
	}
	
	/**
	 * Acts only when the service is bound. It queues the book map, which must hold its key under
	 * "BookKey", and marks the book "1". It then puts a new bookshelf fragment in slot 4, tagged
	 * "BOOK" and on the back stack so that Back returns to the page it replaced. When the service
	 * is not bound, nothing is queued or changed.
	 */
	public void addDownloadBook(HashMap<String, Object> book) {
		if (mBookDownloadService != null) {
			mBookDownloadService.downloadBook(book);
			DatabaseController dc = DatabaseController.getInstance(this);
			dc.setBookStatus((String) book.get("BookKey"), "1");	
			
			bookshelfFragment = BookshelfFragment.newInstance(BOOKSTORE);
	         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	         ft.replace(R.id.contentFragment4, bookshelfFragment, "BOOK");
	         ft.addToBackStack(null);
	         ft.commit();
		}
	}
	
	/**
	 * The purchase path: it loads the book's details by key and downloads the book only when
	 * getDownloadProgress returns -1 for that key. Any other value leaves everything unchanged;
	 * otherwise it follows the same steps as the map overload.
	 */
	public void addDownloadBook(String bookKey) {
		if (mBookDownloadService != null) {
			if (getDownloadProgress(bookKey) == -1) {
				DatabaseController dc = DatabaseController.getInstance(this);
				HashMap<String, Object> book = dc.getBookDetail(bookKey);
				mBookDownloadService.downloadBook(book);
				dc.setBookStatus((String) book.get("BookKey"), "1");
				
				bookshelfFragment = BookshelfFragment.newInstance(BOOKSTORE);
		         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		         ft.replace(R.id.contentFragment4, bookshelfFragment, "BOOK");
		         ft.addToBackStack(null);
		         ft.commit();
			}
		}
	}
	
	/**
	 * Resets status to "0" before BookMaterial deletes the book's stored material under the same
	 * id.
	 */
	public void deleteBook(String bookID) {
		DatabaseController dc = DatabaseController.getInstance(this);
		dc.setBookStatus(bookID, "0");
		
		BookMaterial bookMaterial = new BookMaterial(this);
		bookMaterial.deleteBook(bookID);
	}
	
	/**
	 * Intent action the receiver is registered for in onResume; the receiver reads the "bookKey"
	 * and "Progress" extras of these broadcasts.
	 */
	public static String SERVICE_IDENTIFIER = "IXDARIX_SERVICE_IDENTIFIER";
	private BookDownloadService mBookDownloadService; 
	private ServiceReceiver mServiceReceiver; 
	public HashMap<String, Object> currentBuyBook;
	
	/**
	 * Forwards each progress broadcast to the current bookshelf fragment. A broadcast without
	 * extras, or one arriving while no bookshelf fragment is set, is dropped. A missing "Progress"
	 * extra reads as 0.
	 */
	public class ServiceReceiver extends BroadcastReceiver { 

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras(); 
			if (bundle != null) {
				String bookKey = bundle.getString("bookKey");
				int progress = bundle.getInt("Progress");
				if (bookshelfFragment != null) bookshelfFragment.downloadProgress(bookKey, progress);
			}
		}
	}

	/**
	 * True from a successful bindService in onStart until onStop unbinds or the service
	 * disconnects.
	 */
	boolean mBound = false;
	/**
	 * Stores the service instance taken from its binder; the download methods check that field for
	 * null rather than checking mBound.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
		        IBinder service) {
		// Bound to BookDownloadService; keep its instance from the binder
		    BookDownloadService.DownloadBookBinder binder = (BookDownloadService.DownloadBookBinder) service;
		    mBookDownloadService = binder.getService();
		    mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

    /**
     * Registered with ResponseHandler between onStart and onStop. A purchased state starts the
     * book download, and a successful restore writes DB_INITIALIZED.
     */
    private class BookPurchaseObserver extends PurchaseObserver {
        public BookPurchaseObserver(Handler handler) {
            super(TabFragmentActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            if (type == null || type.equals("inapp")) {
                if (supported) {
                } else {
                }
            } else if (type.equals("subs")) {
            } else {
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // The purchased item id is used directly as the book key, so store item ids have to
            // match the database's book keys.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	addDownloadBook(itemId);
            }

        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            } else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
            } else {
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Records a successful restore in this activity's own preferences, separate from the
            // "Ixdarix_laguage" file read in onCreate.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // record in preferences
                SharedPreferences prefs = TabFragmentActivity.this.getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
            }
        }
    }

    public enum Managed {
        MANAGED,
        UNMANAGED,
        SUBSCRIPTION
    }
}
