/*
 * Shows the downloaded books in a list and keeps their download progress current. onCreateView
 * builds the list with a footer and wires the buttons: back and shelf pop the back stack, home
 * finishes the activity, and edit toggles the adapter's edit mode. onResume loads the book list
 * from the database and registers this fragment with the hosting TabFragmentActivity, which then
 * reports progress through downloadProgress. onDestroyView unregisters it. The host must be a
 * TabFragmentActivity, since onResume and onDestroyView both cast to it.
 */
package com.ixdarix.ixdarix.book.bookshelf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixdarix.ixdarix.Database.DatabaseController;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.TabFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BookshelfFragment extends Fragment{
	/** Properties  -----------------------------------------*/	
	private ListView bookshelfListView;
	private BookshelfAdapter bookshelfAdapter;
	
	/** Factory ---------------------------------------------*/
	public static BookshelfFragment newInstance(int num) {
		BookshelfFragment f = new BookshelfFragment();
		
		/** Supply num input as an argument. */
        Bundle args = new Bundle();
        // Stored under the key num; nothing in this class reads it back.
        args.putInt("num", num);
        f.setArguments(args);
        return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bookself_layout, container, false);
		View header = inflater.inflate(R.layout.bookshelf_header, null);
		View footer = inflater.inflate(R.layout.bookself_footer, null);
		
		Button editBtn = (Button)v.findViewById(R.id.editBtn);
		Button backBtn = (Button)v.findViewById(R.id.backBtn);
		Button homeBtn = (Button)v.findViewById(R.id.homeBtn);
		Button bookselfBtn = (Button)v.findViewById(R.id.bookselfBtn);
		
		bookshelfListView = (ListView)v.findViewById(R.id.bookshelfListView);
		bookshelfAdapter = new BookshelfAdapter(getActivity());
		
		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		bookshelfListView.addFooterView(footer);
		bookshelfListView.setAdapter(bookshelfAdapter);
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
			
		});
		
		bookselfBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
			
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the mode and then redraws, so every visible row is rebuilt under the new
				// edit state.
				if(bookshelfAdapter.isEdit){
					bookshelfAdapter.setIsEdit(false);	
				}else{
					bookshelfAdapter.setIsEdit(true);
				}
				bookshelfAdapter.notifyDataSetChanged();
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Any failure in this block, such as a failed cast or database call, is only printed, and
		// the steps after it are skipped.
		try{
			DatabaseController dc = DatabaseController.getInstance(getActivity());
			ArrayList<HashMap<String,Object>> bookList = dc.getDownloadedBookList();
			
			bookshelfAdapter.setData(bookList);
			bookshelfAdapter.notifyDataSetChanged();
			
			((TabFragmentActivity)getActivity()).setBookshelfFragment(this);
			
			// Books whose Status is "1" take their current progress from the activity, keyed by
			// BookKey, so their rows show it without waiting for the next downloadProgress call.
			for(int i=0;i<bookList.size();i++){
				HashMap<String, Object> book = bookList.get(i);
				
				if(book.get("Status").equals("1")){
					int progress = ((TabFragmentActivity)getActivity()).getDownloadProgress((String)book.get("BookKey"));
					bookshelfAdapter.setProgress((String)book.get("BookKey"), progress);
					bookshelfAdapter.notifyDataSetChanged();
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		((TabFragmentActivity)getActivity()).setBookshelfFragment(null);
	}
	
	/** Public Method --------------------------------------*/
	public void downloadProgress(String bookID, int progress){
		// Calls that arrive before onCreateView has built the adapter are ignored.
		if(bookshelfAdapter!=null){
			// A progress of exactly 101 reloads the book list from the database first, so the rows
			// reflect the stored state before the progress value is applied.
			if(progress==101){
				DatabaseController dc = DatabaseController.getInstance(getActivity());
				ArrayList<HashMap<String,Object>> bookList = dc.getDownloadedBookList();
				bookshelfAdapter.setData(bookList);
			}
			
			bookshelfAdapter.setProgress(bookID,progress);
			bookshelfAdapter.notifyDataSetChanged();
		}
	}
}
