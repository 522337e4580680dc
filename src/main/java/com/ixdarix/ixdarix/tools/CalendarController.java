/*
 * Adds an event described by an Intent's extras to a device calendar. addCalendar picks a path by
 * platform version: on older releases the Intent is simply started as an activity, and on newer
 * ones the event is written to the calendar provider. The newer path finds the device's Google
 * accounts, asks the user to pick one when there are several, finds that account's calendar,
 * inserts the event and reports the outcome in a toast. The Intent is kept in a field so the
 * account dialog's callback can reach it.
 */
package com.ixdarix.ixdarix.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.widget.Toast;

import com.ixdarix.ixdarix.R;

import java.util.ArrayList;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class CalendarController {

	/**
	 * Used for dialogs, toasts and the account manager, so it must be a context that can show
	 * dialogs, such as an Activity.
	 */
	private Context mContext;
	public Intent intent;
	private String AccountTypeGoogle = "com.google";

	public static final String[] EVENT_PROJECTION = new String[] {
		Calendars._ID, // 0
		Calendars.ACCOUNT_NAME, // 1
		Calendars.CALENDAR_DISPLAY_NAME, // 2
		Calendars.OWNER_ACCOUNT // 3
	};

	public CalendarController(Context context) {
		mContext = context;
	}
	
	public void addCalendar(Intent _intent)
	{
		// CalendarContract, which the newer path uses, exists from Ice Cream Sandwich (API 14) on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			addCalendar_newSDK(_intent);
		else
			addCalendar_oldSDK(_intent);			
	}
	
	public void addCalendar_oldSDK(Intent intent)
	{
		mContext.startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void addCalendar_newSDK(Intent _intent) {

		intent = _intent;
		// Only Google-type accounts with a non-empty name are offered.
		ArrayList<String> _acNames = getAccountName();
		
		// 讀取不到googel帳號
		if (_acNames.size() == 0)
			displayErrorDialog("");
		// 只有一個帳號
		else if (_acNames.size() == 1)
		{
			selectCalenderID(_acNames.get(0), intent);
		}
		// 有兩個以上帳號
		else
			displayAccountDialog(_acNames.toArray(new String[_acNames.size()]));
	}

	/**
	 * Returns an empty list, never null, when there is no context or no Google account, which
	 * sends addCalendar_newSDK to the error dialog.
	 */
	public ArrayList<String> getAccountName() {
		ArrayList<String> _accounts = new ArrayList<String>();
		
		if(mContext != null)
		{
			AccountManager mAccountManager = AccountManager.get(mContext);
			Account[] accounts = mAccountManager.getAccountsByType(AccountTypeGoogle);
			
			if(accounts != null)
			{	
				for (Account account : accounts) 
				{
					String _acName = account.name;
					
					if (_acName != null && !_acName.equals("")) 
					{
						_accounts.add(_acName);
					}
			    }
			}
		}
		
		return _accounts;
	}

	/**
	 * Matches calendars whose account name and owner both equal the chosen account and whose type
	 * is Google, and uses the first row's _ID. If no row matches, nothing is inserted and no
	 * message is shown.
	 */
	public void selectCalenderID(String _acName, Intent intent)
	{
		long calendarID = -1;
		
	    ContentResolver cr = mContext.getContentResolver();
        Uri uri = Calendars.CONTENT_URI;   
        String selection = "((" + Calendars.ACCOUNT_NAME + " = ?) AND ("
                + Calendars.ACCOUNT_TYPE + " = ?) AND ("
                + Calendars.OWNER_ACCOUNT + " = ?))";
        
        if (_acName != null && !_acName.equals("")) 
        {
        	String[] _selectionQueryArgs = new String[]
                    { _acName, AccountTypeGoogle, _acName };
            
        	Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, _selectionQueryArgs, null);
            if(cur != null && !cur.isClosed())
	        {
		        cur.moveToFirst();
		        if(cur.getCount() >= 1)
		        {
		        	int index = cur.getColumnIndex(Calendars._ID);
		        	calendarID = cur.getLong(index);     	
		        }	        
		        cur.close();
	        }
            
            if (calendarID != -1)
    			addCalendar(calendarID, intent);
        }    
	}
	
	public void displayAccountDialog(final String[] accounts)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Account")
		.setItems(accounts, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
		
				// which is the index of the tapped row in the same array the dialog shows, so it
				// maps straight to the account name.
				selectCalenderID(accounts[which], intent);
			}
		});
		builder.create();
		builder.show();
	}
	
	public void displayErrorDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Account").setMessage(msg).setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{}
		});
		builder.create();
		builder.show();
	}

	@SuppressLint("NewApi")
	public void addCalendar(long calID, Intent intent)
	{
		// Missing extras read as 0, and an event with no end time ends at its start, so it has
		// zero length.
		long startMillis = intent.getLongExtra("beginTime", 0);
		long endMillis = intent.getLongExtra("endTime", 0);
		
		if(endMillis == 0)
			endMillis = startMillis;
		
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
	    values.put(CalendarContract.Events.DTSTART, startMillis);
	    values.put(CalendarContract.Events.DTEND, endMillis);
	    values.put(CalendarContract.Events.TITLE, intent.getStringExtra(Events.TITLE));
	    values.put(CalendarContract.Events.DESCRIPTION, intent.getStringExtra(Events.DESCRIPTION));
	    values.put(CalendarContract.Events.CALENDAR_ID, calID);	    
	    // The event takes the device's current time zone.
	    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

	    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
	    // The new event's ID is the last path segment of the returned URI; a rejected insert
	    // returns no URI and gives -1.
	    long eventID = uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
	    
	    if(eventID >= 0)
	    	Toast.makeText(mContext, R.string.addCalendarOK, Toast.LENGTH_LONG).show();
	    else
	    	Toast.makeText(mContext, R.string.addCalendarError, Toast.LENGTH_LONG).show();
	    // Logs the ID at error level whatever the outcome, -1 included.
	    Log.e("addCalendar", "eventID: "+eventID);
	}
}
