/*
 * Shows book categories and, on demand, a list of books for a category or a keyword search,
 * swapping the two list views in place. onCreateView wires the buttons and lists, shows a spinner
 * and queues a category request with the shared NetworkManager. Both kinds of request call back
 * into didCompleteNetworkJob, which tells them apart by the job tag, parses the XML reply and
 * hands the result to the matching adapter. Back first returns from the book list to the
 * categories and leaves the fragment only when the categories are already showing. Tapping a book
 * opens its detail fragment on the back stack.
 */
package com.ixdarix.ixdarix.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.XMLParser.BookCategoryXMLParser;
import com.ixdarix.ixdarix.XMLParser.BookListXMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class BookCategoryFragment extends Fragment implements NetworkInterface {
	
	private ProgressDialog progressDialog;
	private Button searchBtn;
	private EditText searchEditText;
	private ListView bookCategoryListView;
	
	private ListView bookListView;
	private TextView noSearchBookLabel;
	
	private BookCategoryAdapter categoryAdapter;
	private BookStoreAdapter bookstoreAdapter;
	
	/**
	 * Stores the number under "num" in the arguments; nothing in this class reads it back.
	 */
	public static BookCategoryFragment newInstance( int num ){
		BookCategoryFragment f = new BookCategoryFragment();
		
		Bundle args = new Bundle();
		args.putInt( "num", num );
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate( R.layout.book_category_layout, container, false );
		
		Button backBtn = (Button) view.findViewById( R.id.backBtn );
		Button homeBtn = (Button) view.findViewById( R.id.homeBtn );
		
		// One dialog serves every request and is dismissed in didCompleteNetworkJob once a reply
		// is handled.
		progressDialog = new ProgressDialog( getActivity() );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		
		searchEditText = (EditText) view.findViewById( R.id.searchEditText );
		searchBtn = (Button) view.findViewById( R.id.searchBtn );
		bookCategoryListView = (ListView) view.findViewById( R.id.bookCategoryListView );
		categoryAdapter = new BookCategoryAdapter(getActivity());
		bookCategoryListView.setAdapter(categoryAdapter);
		
		bookListView = (ListView) view.findViewById( R.id.bookListView );
		noSearchBookLabel = (TextView) view.findViewById( R.id.noSearchBookLabel );
		bookstoreAdapter = new BookStoreAdapter(getActivity());
		bookListView.setAdapter(bookstoreAdapter);
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category list's visibility decides the mode: while it shows, Back pops this
				// fragment; otherwise the book list and empty label are hidden and the categories
				// return.
				if( bookCategoryListView.getVisibility() == View.VISIBLE ){
					getFragmentManager().popBackStack();
				}
				else{
					bookListView.setVisibility(View.GONE);
					noSearchBookLabel.setVisibility(View.GONE);
					bookCategoryListView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		homeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// A search passes the category marker "-1", which requestForBookListWithCate turns into
		// category ALL.
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				requestForBookListWithCate(keyword, "-1");
			}
		});
		
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hides the keyboard before searching; returning false leaves the editor action
				// unconsumed.
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
				    	Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				String keyword = searchEditText.getText().toString();
				requestForBookListWithCate(keyword, "-1");
                return false;
			}
		});
		
		bookCategoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> _cat = categoryAdapter.getItem(position);
				
				// Categories whose BookNumber reads "0" send no request; others ask for that
				// category's books by its Key, with no keyword.
				if( !_cat.get("BookNumber").toString().equals("0") ){
					progressDialog.show();
					requestForBookListWithCate("", (String) _cat.get("Key"));
				}
			}
		});
		bookListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail fragment replaces the contents of contentFragment4 and is added to
				// the back stack, so Back returns to this list.
				BookDetailFragment mFragment = BookDetailFragment.newInstance((String) bookstoreAdapter.getItem(position).get("BookKey"));
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
				ft.replace(R.id.contentFragment4, mFragment, "BOOK");
				ft.addToBackStack("BOOK_DETAIL");
				ft.commit();
				
				bookstoreAdapter.notifyDataSetChanged();
				
			}
		});
		
		// The spinner stays up until the category reply is handled.
		progressDialog.show();
		requestForCateList();
		
		return view;
	}
	
	/**
	 * Posts only the download credentials; the tag lets didCompleteNetworkJob route the reply to
	 * the category parser.
	 */
	private void requestForCateList(){
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
    	networkJob.url = NetworkAddress.CATEGORY_LIST_LINK;
    	
    	ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	postParams.add(new BasicNameValuePair("u",NetworkAddress.DOWNLOAD_USERNAME));
		postParams.add(new BasicNameValuePair("p",NetworkAddress.DOWNLOAD_PASSWORD));
		networkJob.postParams = postParams;
		
		networkJob.requestMethod = 1;
		networkJob.tag = "CATEGORY_LIST_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}
	
	/**
	 * Always asks for ranks 0 to 20, with publisher, author and regions set to ALL.
	 */
	private void requestForBookListWithCate( String _keyword, String _cat ){
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
    	networkJob.url = NetworkAddress.BOOKLIST_LINK;
    	
    	ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	postParams.add(new BasicNameValuePair("u",NetworkAddress.DOWNLOAD_USERNAME));
		postParams.add(new BasicNameValuePair("p",NetworkAddress.DOWNLOAD_PASSWORD));
		postParams.add(new BasicNameValuePair("startrank", "0"));
		postParams.add(new BasicNameValuePair("endrank", "20"));
		
		// A non-empty keyword sends type 3 with the keyword, and an empty one sends type 2, as a
		// category tap does. For example, searching "sea" sends keyword=sea, type=3, category=ALL.
		if( _keyword.length() > 0 ){
			postParams.add(new BasicNameValuePair("keyword", _keyword));
			postParams.add(new BasicNameValuePair("type", "3"));
		}
		else{
			postParams.add(new BasicNameValuePair("type", "2"));
		}
		
		// "-1" marks no category and becomes ALL; any other value is sent as the category key.
		if( _cat.equals("-1") ){
			postParams.add(new BasicNameValuePair("category", "ALL"));
		}
		else{
			postParams.add(new BasicNameValuePair("category", _cat));
		}
		
		postParams.add(new BasicNameValuePair("publisher", "ALL"));
		postParams.add(new BasicNameValuePair("author", "ALL"));
		postParams.add(new BasicNameValuePair("regions", "ALL"));
		
		networkJob.postParams = postParams;
		
		networkJob.requestMethod = 1;
		networkJob.tag = "BOOKLIST_LINK";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}
	
	/**
	 * Sorts the list in place by Key parsed as an integer, ascending, so "10" follows "9" rather
	 * than "1"; a Key that is not a number throws NumberFormatException.
	 */
	private void reorderListByCat( ArrayList<HashMap<String, Object>> catLists ){
	
		Comparator<HashMap<String, Object>> comperator = new Comparator<HashMap<String,Object>>() {
			
			@Override
			public int compare(HashMap<String, Object> object1, HashMap<String, Object> object2) {
				int key1 = Integer.parseInt((String) object1.get("Key"));
				int key2 = Integer.parseInt((String) object2.get("Key"));
				
				return (key1 > key2 ? 1 : -1);
			}
		};
		
		Collections.sort( catLists, comperator );
	}
	
	/**
	 * Parses the reply with a fresh SAX handler and returns the rows it collected. A parser setup,
	 * XML or read error is printed and gives null, which the caller treats as a reply to skip.
	 */
	private ArrayList<HashMap<String, Object>> parserBookCategoryXML( byte[] xmlByte ){
		
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			
			BookCategoryXMLParser bookCategoryXMLParser = new BookCategoryXMLParser();
			sp.parse( new ByteArrayInputStream(xmlByte), bookCategoryXMLParser );
			
			return bookCategoryXMLParser.getData();
		}
		catch( ParserConfigurationException e ){
			e.printStackTrace();
		}
		catch( SAXException e ){
			e.printStackTrace();
		}
		catch( IOException e ){
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Works like parserBookCategoryXML but uses the book list handler.
	 */
	private ArrayList<HashMap<String, Object>> parserBookstoreXML( byte[] xmlByte ){
		
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			
			BookListXMLParser bookListXMLParser = new BookListXMLParser();
			sp.parse( new ByteArrayInputStream(xmlByte), bookListXMLParser );
			
			return bookListXMLParser.getData();
		}
		catch( ParserConfigurationException e ){
			e.printStackTrace();
		}
		catch( SAXException e ){
			e.printStackTrace();
		}
		catch( IOException e ){
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		
		// These tags must match the ones set in requestForCateList and requestForBookListWithCate;
		// any other tag is ignored and leaves the spinner as it is.
		if( networkJob.tag.equals("CATEGORY_LIST_LINK") ){
			ArrayList<HashMap<String, Object>> _bookCat = parserBookCategoryXML(networkJob.receiveData);
			// A reply that does not parse leaves the list as it was.
			if( _bookCat == null ){
				progressDialog.dismiss();
				return;
			}
			// The list is sorted before setData because the adapter keeps this same list object.
			reorderListByCat( _bookCat );
			categoryAdapter.setData(_bookCat);
			categoryAdapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}
		else if( networkJob.tag.equals("BOOKLIST_LINK") ){
			ArrayList<HashMap<String, Object>> _bookList = parserBookstoreXML(networkJob.receiveData);
			// A reply that does not parse changes nothing on screen.
			if( _bookList == null ){
				progressDialog.dismiss();
				return;
			}
			// Showing the book list hides the categories, which switches Back to returning to the
			// categories.
			noSearchBookLabel.setVisibility(View.GONE);
			bookstoreAdapter.setData( _bookList );
			bookstoreAdapter.notifyDataSetChanged();
			bookListView.setVisibility(View.VISIBLE);
			bookCategoryListView.setVisibility(View.GONE);
			progressDialog.dismiss();
			
			// An empty result keeps the book list mode but shows the no-result label in place of
			// rows.
			if( _bookList.size() > 0 ){
				noSearchBookLabel.setVisibility(View.GONE);
			}
			else{
				noSearchBookLabel.setVisibility(View.VISIBLE);
			}
		}
	}
}
