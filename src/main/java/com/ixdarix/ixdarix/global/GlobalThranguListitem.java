/*
 * Caches a list row's container and name label, looking each one up by id in the base view the
 * first time it is requested. Later calls return the stored view, and an id that is not found
 * stays null and is searched for again on the next call.
 */
package com.ixdarix.ixdarix.global;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class GlobalThranguListitem {

    private TextView globalThranguListitemNameLabel;
     private ViewGroup globalThranguListitemView;
     
     private View baseView;
     
     /**
      * Lookups happen only in the getters, so this constructor does no view searching.
      */
     public GlobalThranguListitem(View base) {
         baseView = base;
     }

    public ViewGroup getGlobalThranguListitemView() {
        if (globalThranguListitemView == null) {
            globalThranguListitemView = (ViewGroup)baseView.findViewById(R.id.globalThranguListitemView);
        }
        return globalThranguListitemView;
    }
    
    public TextView getGlobalThranguListitemNameLabel() {
        if (globalThranguListitemNameLabel == null) {
            globalThranguListitemNameLabel = (TextView)baseView.findViewById(R.id.globalThranguListitemNameLabel);
        }
        return globalThranguListitemNameLabel;
    }

}
