/*
 * Downloads books one at a time, unpacks each, and reports progress through status bar
 * notifications and broadcasts. Clients bind to reach the service instance and call downloadBook.
 * downloadBookQueue holds the pending books, with the one being downloaded at index 0, and only
 * that head has a network job. NetworkManager calls back through NetworkAdvInferface: progress
 * updates the notification, the progress map and a broadcast; completion hands the saved file to
 * UnZipTask and starts the next book; failure marks the book and starts the next. A book's
 * notification, job tag and progress entry all use BOOK_ followed by its BookKey.
 */
package com.ixdarix.ixdarix.book.bookshelf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.MainActivity;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkAdvInferface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;
import com.ixdarix.ixdarix.book.bookshelf.Core.BookMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookDownloadService extends Service implements NetworkAdvInferface {
	
	private final IBinder mBinder = new DownloadBookBinder();
	/**
	 * Each entry is a book map read for BookKey, BaseURL, MaterialLink and Name. Index 0 is the
	 * book whose request is running.
	 */
	private ArrayList<HashMap<String, Object>> downloadBookQueue;
	
	/**
	 * Keyed by job tag. updateNotification reads entries from here, so displayNotification must
	 * have run for a tag first.
	 */
	private HashMap<String, Notification> notificationList;
	/**
	 * Keyed by the full job tag, such as BOOK_42, not by the bare BookKey.
	 */
	private HashMap<String, Integer> downloadedProgressList;
	private NotificationManager mNotificationManager;
	private int currentProgress;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override 
	public void onCreate() {
		Log.d("SERVICE-ONCOMMAND", "onCreate");
		currentProgress = 0;
		notificationList = new HashMap<String, Notification>();
		downloadedProgressList = new HashMap<String, Integer>();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		downloadBookQueue = new ArrayList<HashMap<String, Object>>();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return startId;
	}
	
	/**
	 * onBind returns this binder, which gives clients in the same process direct calls on the
	 * service instance.
	 */
	public class DownloadBookBinder extends Binder {
        public BookDownloadService getService() {
            return BookDownloadService.this;
        }
    } 
	
	/**
	 * A book whose BookKey is already queued, including the one downloading, is ignored. A request
	 * starts only when this book becomes the head; otherwise startNextDownload starts it
	 * later.
	 */
	public void downloadBook(HashMap<String, Object> queuebook) {
		for (int i = 0; i < downloadBookQueue.size(); i++) {
			if (downloadBookQueue.get(i).get("BookKey").equals(queuebook.get("BookKey"))) {
				return;
			}
		}
		
		downloadBookQueue.add(queuebook);
		
		// A size of 1 right after adding means nothing was downloading, so this book starts now.
		// The request built here is the same as the one in startNextDownload, and the two must be
		// changed together.
		if (downloadBookQueue.size() == 1) {
			HashMap<String,Object> book = downloadBookQueue.get(0);
			NetworkJob networkJob = new NetworkJob();
			networkJob.networkInterface = this;
			networkJob.url = NetworkAddress.DOWNLOAD_LINK;
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
			postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			// getDeviceId needs the phone-state permission. Its value is sent as UDID, along with
			// the fixed credentials from NetworkAddress and the book's key, base URL and file
			// name.
			String udid = manager.getDeviceId();
			postParams.add(new BasicNameValuePair("UDID", udid));
			postParams.add(new BasicNameValuePair("bookid", (String) book.get("BookKey")));
			postParams.add(new BasicNameValuePair("path", (String) book.get("BaseURL")));
			postParams.add(new BasicNameValuePair("file", (String) book.get("MaterialLink")));
			postParams.add(new BasicNameValuePair("r", "1"));
			
			networkJob.postParams = postParams;
			networkJob.requestMethod = 1;//1=post
			networkJob.tag = "BOOK_"+book.get("BookKey");
			networkJob.isSaveFile = true;
			// The response is written to the cache directory under the MaterialLink name. Any file
			// already there under that name is deleted before the job is queued.
			networkJob.saveFile = new File (getCacheDir(), (String) book.get("MaterialLink"));
			if (networkJob.saveFile.exists()) {
				networkJob.saveFile.delete();
			}
			NetworkManager mNetworkManager = NetworkManager.getInstance();
			mNetworkManager.addJob(networkJob);
		}
		
		// Every newly queued book gets a notification with an indeterminate bar, even while it
		// waits. startNextDownload posts it again under the same tag, which replaces it.
		displayNotification((String) queuebook.get("Name"), "BOOK_"+queuebook.get("BookKey"));
	}
	
	public int getDownloadProgress(String bookKey) {
		Integer progress = downloadedProgressList.get(bookKey);
		// The lookup key must be the job tag, such as BOOK_42, because that is how
		// didProgressNetworkJob stores entries. -1 means no progress has been reported for it.
		return progress != null?progress:-1;
	}
	
	public ArrayList<HashMap<String, Object>> getDownloadQueue() {
		return downloadBookQueue;
	}
	
	@SuppressWarnings("static-access")
	public void displayNotification(String bookName, String bookid) {
		Log.e("BookDownloadService", "displayNotification");
		Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
		// Every notification uses id 0, so only the tag tells books apart, and notifying again
		// with the same tag replaces that book's notification.
		int NOTIFY_ID = 0;
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP); 
		
		// Tapping the notification opens MainActivity, reusing the instance if it is already on
		// top.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		// Ongoing and no-clear keep the user from dismissing the notification while the book
		// downloads.
		notification.flags += notification.FLAG_ONGOING_EVENT; 
	    notification.flags += notification.FLAG_NO_CLEAR;     
	    notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);    
	    notification.contentIntent = contentIntent;
	    notification.contentView.setProgressBar(R.id.status_progress, 100, 0, true);
	    notification.contentView.setTextViewText(R.id.status_text, bookName);

	    notificationList.put(bookid, notification);
	    mNotificationManager.notify(bookid, NOTIFY_ID, notification);
	}
	
	/**
	 * progress is a 0–100 percentage, and 101 means unpacked. currentProgress is shared by all
	 * books. A changed value below 100 moves the bar; 100 shows the unpacking spinner and 101 the
	 * completed text.
	 */
	public void updateNotification(String tag, int progress) {
		// A value below 100 that equals currentProgress triggers no notify. Because
		// currentProgress is shared, 40 for one book followed by 40 for another also leaves the
		// second book's bar unchanged.
		if (currentProgress != progress && progress < 100) {
			currentProgress = progress;
	        
			Notification notification = notificationList.get(tag);
			notification.contentView.setProgressBar(R.id.status_progress, 100, currentProgress, false);
			int NOTIFY_ID = 0;
			mNotificationManager.notify(tag, NOTIFY_ID, notification);
		}
		else if (progress == 100) { //Loading Notification
			Notification notification = notificationList.get(tag);
			notification.contentView.setProgressBar(R.id.status_progress, 100, currentProgress, true);
			int NOTIFY_ID = 0;
			mNotificationManager.notify(tag, NOTIFY_ID, notification);
		}
		else if (progress > 100) { //Completed Notification
			Notification notification = notificationList.get(tag);
			notification.contentView.setTextViewText(R.id.status_text, "Downloading Complete ");
			notification.contentView.setViewVisibility(R.id.status_progress, View.GONE);
			// Assigning the flags rather than adding to them drops ongoing and no-clear, so the
			// completed notification can be dismissed.
			notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;  
			
			int NOTIFY_ID = 0;
			mNotificationManager.notify(tag, NOTIFY_ID, notification);
		}
	}

	private void sendBroadcastReceiver(String bookId, int progress) {
		// Receivers registered for TabFragmentActivity.SERVICE_IDENTIFIER get the bare book key,
		// such as 42, and the progress value, which is 101 once the book is unpacked.
		Intent si = new Intent(TabFragmentActivity.SERVICE_IDENTIFIER);
		Bundle returnBundle = new Bundle();
		returnBundle.putString("bookKey", bookId);
		returnBundle.putInt("Progress", progress);
		si.putExtras(returnBundle);
		sendBroadcast(si);
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob _networkJob) {
		//Book
		if (_networkJob.tag.toString().startsWith("BOOK_")) {
			// Unpacking runs in the background while the head is removed and the next download
			// starts at once, so the next book's download can overlap this unzip.
			new UnZipTask().execute(_networkJob);
			downloadBookQueue.remove(0);
			startNextDownload();
		}
	}

	/**
	 * Starts the book now at the head of the queue, once the one before it has finished or failed.
	 */
	private void startNextDownload() {
		if (!downloadBookQueue.isEmpty()) {
			HashMap<String,Object> book = downloadBookQueue.get(0);
			NetworkJob networkJob = new NetworkJob();
			networkJob.networkInterface = this;
			networkJob.url = NetworkAddress.DOWNLOAD_LINK;
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
			postParams.add(new BasicNameValuePair("p", NetworkAddress.DOWNLOAD_PASSWORD));
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			String udid = manager.getDeviceId();
			postParams.add(new BasicNameValuePair("UDID", udid));
			postParams.add(new BasicNameValuePair("bookid", (String) book.get("BookKey")));
			postParams.add(new BasicNameValuePair("path", (String) book.get("BaseURL")));
			postParams.add(new BasicNameValuePair("file", (String) book.get("MaterialLink")));
			postParams.add(new BasicNameValuePair("r", "1"));
			
			networkJob.postParams = postParams;
			networkJob.requestMethod = 1;//1=post
			networkJob.tag = "BOOK_"+book.get("BookKey");
			networkJob.isSaveFile = true;
			networkJob.saveFile = new File (getCacheDir(), (String) book.get("MaterialLink"));
			if (networkJob.saveFile.exists()) {
				networkJob.saveFile.delete();
			}
			NetworkManager mNetworkManager = NetworkManager.getInstance();
			mNetworkManager.addJob(networkJob);
			
			displayNotification((String) book.get("Name"), "BOOK_"+book.get("BookKey"));
		}
	}
	
	public class UnZipTask extends AsyncTaskEx<NetworkJob, Void, NetworkJob> {
		@Override
	    protected NetworkJob doInBackground(NetworkJob... file) {
			BookMaterial mBookMaterial = new BookMaterial(BookDownloadService.this);
			// FirstLoad is given the saved file and the tag. Its result becomes unzipFile, which
			// onPostExecute saves as the book's file path when it is not null.
			file[0].unzipFile = mBookMaterial.FirstLoad(BookDownloadService.this, file[0].saveFile, (String) file[0].tag);
	        return file[0];
	    }
		
	    protected void onPostExecute(NetworkJob file) {
	    	// 101 marks the book as downloaded and unpacked
	    	updateNotification((String) file.tag, 101);
			String id = (String) file.tag;
	    	// Strips the tag prefix: BOOK_42 gives 42, the key used for the broadcast and the
	    	// database updates.
	    	id = id.substring(id.indexOf("BOOK_")+5, id.length());
	    	sendBroadcastReceiver(id, 101);
	    	
	    	// A non-null unpacked file has its absolute path saved and status "2" set; otherwise
	    	// status "1" is set. The 101 notification and broadcast above are sent in both cases.
	    	if (file.unzipFile != null) {
	    		DatabaseController dc = DatabaseController.getInstance(BookDownloadService.this);
	    		dc.setBookFilePath(id, file.unzipFile.getAbsolutePath());
	    		dc.setBookStatus(id, "2");
	    	}
	    	else {
	    		DatabaseController dc = DatabaseController.getInstance(BookDownloadService.this);
	    		dc.setBookStatus(id, "1");
	    	}
	    }
	}
	
	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		if (networkJob.tag.toString().startsWith("BOOK_")) {
			// This removes the failed job's book, since only the head of the queue has a running
			// job.
			downloadBookQueue.remove(0);
		
			String id = (String) networkJob.tag;
			id = id.substring(id.indexOf("BOOK_")+5, id.length());
	    	DatabaseController dc = DatabaseController.getInstance(BookDownloadService.this);
	    	// A failed book gets status "3", and no 101 broadcast is sent for it.
	    	dc.setBookStatus(id, "3");
	    	// Its ongoing notification cannot be cleared by the user, so it goes with the failed book.
	    	mNotificationManager.cancel((String) networkJob.tag, 0);
	    	startNextDownload();
		}
	}

	@Override
	public void didProgressNetworkJob(NetworkJob networkJob) {
		// Progress is stored under the full tag and broadcast under the bare key: the map gets
		// BOOK_42 and the broadcast carries 42.
		updateNotification((String) networkJob.tag, networkJob.progress);
		
		String id = (String) networkJob.tag;
		downloadedProgressList.put(id, networkJob.progress);
    	id = id.substring(id.indexOf("BOOK_")+5, id.length());
    	sendBroadcastReceiver(id, networkJob.progress);
	}
}
