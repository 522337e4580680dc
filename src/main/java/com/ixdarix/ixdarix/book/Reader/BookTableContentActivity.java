/*
 * Shows a book's table of contents and returns the page the reader picks. onCreate reads BOOK_KEY,
 * attaches an empty BookChapterAdapter and starts a thread that loads chapters from BooksDatabase;
 * the thread passes the list to mHandler, which sets it on the adapter on the main thread. Tapping
 * a chapter that has a "subChapter" list swaps to that list and sets isSub. Tapping one without
 * returns its page as the result and finishes. At the sub-chapter level, back restores the top
 * list instead of closing the screen.
 */
package com.ixdarix.ixdarix.book.Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.book.bookshelf.Core.BooksDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTableContentActivity extends Activity implements AdapterView.OnItemClickListener{

    private BookChapterAdapter mBookChapterAdapter;
    private ListView bookTableContentListView;

    private ArrayList<HashMap<String, Object>> _chapterList;
    private ArrayList<HashMap<String, Object>> _subChapterList;

    private int bookKey;

    /**
     * True only while sub-chapters are shown; both back actions check it to step up one level
     * instead of leaving.
     */
    private boolean isSub;

    /**
     * Created with the activity, so it runs on the main thread and is where loaded lists reach the
     * adapter; message 1 shows the top chapters, message 2 shows the chosen sub-chapters.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg1) {
            // process incoming messages here

            switch (msg1.what) {
                case 1:

                    mBookChapterAdapter.setListData(_chapterList);
                    mBookChapterAdapter.notifyDataSetChanged();
                    break;
                case 2:

                    isSub = true;
                    mBookChapterAdapter.setListData(_subChapterList);
                    mBookChapterAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_tablecontent_layout);
        Bundle extras = getIntent().getExtras();
        bookKey = extras.getInt("BOOK_KEY");

        isSub = false;
        bookTableContentListView = (ListView) findViewById(R.id.bookTableContentListView);
        mBookChapterAdapter = new BookChapterAdapter(this);
        bookTableContentListView.setAdapter(mBookChapterAdapter);
        bookTableContentListView.setOnItemClickListener(this);
        getBookChapterThread();

    }

    // *** BackKey Action *** //
    @Override
    public void onBackPressed() {

        if (isSub) {
            isSub = false;
            mBookChapterAdapter.setListData(_chapterList);
            mBookChapterAdapter.notifyDataSetChanged();
        } else {

            super.onBackPressed();
            finish();
        }
    }

    // *** Button Action *** //
    public void backBtnPress(View view) {
        if (isSub) {
            isSub = false;
            mBookChapterAdapter.setListData(_chapterList);
            mBookChapterAdapter.notifyDataSetChanged();
        } else {

            finish();
        }
    }

    // *** Thread to Get data *** //
    private void getBookChapterThread() {
        new Thread() {
            public void run() {

                BooksDatabase bookDB = BooksDatabase.getInstance(BookTableContentActivity.this);
                // The list field is assigned before the message is sent, so the handler finds it
                // set when message 1 arrives.
                _chapterList = bookDB.getBookChapterList(bookKey);
                Message msg1 = new Message();
                msg1.what = 1;

                mHandler.sendMessage(msg1);

            }
        }.start();
    }

    // *** Adapter listener *** //
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        HashMap<String, Object> currentChapter = mBookChapterAdapter.getItem(position);
        ArrayList<HashMap<String, Object>> subChapter = (ArrayList<HashMap<String, Object>>) currentChapter.get("subChapter");

        if (subChapter == null) {
            // Stored page numbers start at 1 while the result is zero-based, so "12" is returned
            // as 11 under the "bookPge" extra; a non-numeric value makes parseInt throw.
            int bookpage = Integer.parseInt((String) currentChapter.get("bookPage"));
            bookpage--;

            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("bookPge", bookpage);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            finish();

        } else {
            // Enter Sub chapter

            _subChapterList = subChapter;
            Message msg1 = new Message();
            msg1.what = 2;

            mHandler.sendMessage(msg1);


        }

    }


}
