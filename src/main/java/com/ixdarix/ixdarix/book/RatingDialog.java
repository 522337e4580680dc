/*
 * Shows a modal rating dialog for one book and posts the chosen rating to the server through the
 * shared NetworkManager queue. newInstance stores the book key and starting rating in the fragment
 * arguments, and onCreateDialog reads them back, inflates the rating layout and wires its two
 * buttons. Submit builds a POST job whose callbacks return to this fragment. The dialog closes
 * when the cancel button is pressed or when one of the two network callbacks runs.
 */
package com.ixdarix.ixdarix.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RatingDialog extends DialogFragment implements NetworkInterface {

    private String bookKey;
    private RatingBar bookRatingBar;

    public static RatingDialog newInstance(String bookKey, float rating) {
        RatingDialog fragment = new RatingDialog();
        Bundle args = new Bundle();
        args.putString("BookKey",bookKey);
        // The starting rating is clamped to at least 1, so a rating of 0 or 0.5 opens with one
        // star shown, while 3.5 passes through unchanged.
        args.putFloat("Rating",Math.max(1,rating));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Falls back to one star and a null book key when the fragment has no arguments.
        Float bookRating = 1f;
        if (getArguments() != null) {
            bookKey = getArguments().getString("BookKey");
            bookRating = getArguments().getFloat("Rating");
        }

        // Back presses and touches outside the dialog do not close it; only the cancel button or a
        // network callback dismisses it.
        this.setCancelable(false);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View ratingView =  inflater.inflate(R.layout.book_rating_dialog, null);
        bookRatingBar = (RatingBar) ratingView.findViewById(R.id.bookRatingBar);
        Button bookRatingSubmitBtn = (Button) ratingView.findViewById(R.id.bookRatingSubmitBtn);
        Button bookRatingCancelBtn = (Button) ratingView.findViewById(R.id.bookRatingCancelBtn);

        bookRatingBar.setRating(bookRating);

        builder.setView(ratingView);
        bookRatingSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The rating is sent as its float text, so 3.5 stars goes out as "3.5"; each press
                // queues another job and leaves the dialog open until a callback arrives.
                float rating = bookRatingBar.getRating();
                NetworkJob networkJob = new NetworkJob();
                networkJob.networkInterface = RatingDialog.this;
                networkJob.url = NetworkAddress.RATING_LINK;

                ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("u", NetworkAddress.DOWNLOAD_USERNAME));
                postParams.add(new BasicNameValuePair("p",  NetworkAddress.DOWNLOAD_PASSWORD));
                postParams.add(new BasicNameValuePair("rating",  rating+""));
                postParams.add(new BasicNameValuePair("bookid",  bookKey));
                TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String deviceid = tm.getDeviceId();
                postParams.add(new BasicNameValuePair("UDID",  deviceid));
                networkJob.postParams = postParams;
                networkJob.requestMethod = 1;
                // didCompleteNetworkJob matches this exact tag to recognise the reply, so the two
                // strings must be changed together or the result is never handled.
                networkJob.tag = "RATING_LINK";
                NetworkManager manager = NetworkManager.getInstance();
                manager.addJob(networkJob);
            }
        });
        
        bookRatingCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RatingDialog.this.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void didCompleteNetworkJob(NetworkJob job) {


        if(job.tag.equals("RATING_LINK")) {

            // The fragment may be detached when the reply arrives. The toast and dismiss are then
            // skipped, as a detached dialog has no fragment manager to dismiss it with.
            Activity activity = RatingDialog.this.getActivity();

            if(activity!=null){

                // The reply bytes are decoded with the platform default charset and compared as
                // whole strings; any other reply, including one with extra whitespace, shows the
                // try-again message.
                String resultStr = new String(job.receiveData);
                if (resultStr.equals("rating success")) {
                    Toast.makeText(activity, R.string.ratingOK, Toast.LENGTH_LONG).show();
                }else if(resultStr.equals("already rate")){
                    Toast.makeText(activity, R.string.ratingFailDL, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity, R.string.ratingFailAgain, Toast.LENGTH_LONG).show();
                }
            }

            if (isAdded()) {
                this.dismiss();
            }
        }

    }

    @Override
    public void didFailNetworkJob(NetworkJob job) {

        // On failure the dialog closes without showing any message, unless it is detached already.
        if (isAdded()) {
            this.dismiss();
        }

    }
}
