/*
 * Keeps one inflated detail row and finds each of its child views by resource id the first time a
 * getter asks, storing the result so later calls skip the view-tree search. Every getter follows
 * the same steps: check the field, call findViewById on the base view if it is null, cast, store
 * and return. The base view is set once in the constructor and has no setter, so each instance
 * serves exactly one view tree. If an id is not present under the base view, findViewById returns
 * null, the field stays null, and the search runs again on every later call.
 */
package com.ixdarix.ixdarix.global;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class GlobalThranguDetailListitem {
    /**
     * Image views, each null until its getter first runs.
     */
    private ImageView gThranguListitemfootBG;
    private ImageView gThranguListitemHeadBG;
    private ImageView tableLine;
    
    /**
     * Text labels, filled lazily by the matching getter and then reused for the life of this
     * instance.
     */
    private TextView gThranguListitemNameLabel;
    private TextView gThranguListitemAddressLabel;
    private TextView gThranguListitemTelLabel;
    private TextView gThranguListitemFaxLabel;
    private TextView gThranguListitemEmailLabel;
    private TextView gThranguListitemWebsiteLabel;
    
    /**
     * Row containers, looked up separately from the labels they hold, so a row and its label are
     * two different cached views.
     */
    private TableRow gThranguListitemAddressTableRow;
    private TableRow gThranguListitemTelTableRow;
    private TableRow gThranguListitemFaxTableRow;
    private TableRow gThranguListitemEmailLabelTableRow;
    private TableRow gThranguListitemWebsiteTableRow;
    
    /**
     * Root of every lookup in this class; only views inside this tree can be found.
     */
    private View baseView;
    
    /**
     * Only stores the view, so construction does no searching and costs nothing until a getter is
     * called.
     */
    public GlobalThranguDetailListitem(View base) {
        baseView = base;
    }
    
    public TextView getGlobalThranguListitemNameLabel() {
        if (gThranguListitemNameLabel == null) {
            // The cast assumes the layout gives this id a TextView; any other widget type makes
            // the cast throw ClassCastException on first access.
            gThranguListitemNameLabel = (TextView)baseView.findViewById(R.id.gThranguListitemNameLabel);
        }
        return gThranguListitemNameLabel;
    }
    
    public TextView getGlobalThranguListitemAddressLabel() {
        if (gThranguListitemAddressLabel == null) {
            gThranguListitemAddressLabel = (TextView)baseView.findViewById(R.id.gThranguListitemAddressLabel);
        }
        return gThranguListitemAddressLabel;
    }
    
    public TextView getGlobalThranguListitemTelLabel() {
        if (gThranguListitemTelLabel == null) {
            gThranguListitemTelLabel = (TextView)baseView.findViewById(R.id.gThranguListitemTelLabel);
        }
        return gThranguListitemTelLabel;
    }
    
    public TextView getGlobalThranguListitemFaxLabel() {
        if (gThranguListitemFaxLabel == null) {
            gThranguListitemFaxLabel = (TextView)baseView.findViewById(R.id.gThranguListitemFaxLabel);
        }
        return gThranguListitemFaxLabel;
    }
    
    public TextView getGlobalThranguListitemEmailLabel() {
        if (gThranguListitemEmailLabel == null) {
            gThranguListitemEmailLabel = (TextView)baseView.findViewById(R.id.gThranguListitemEmailLabel);
        }
        return gThranguListitemEmailLabel;
    }
    
    public TextView getGlobalThranguListitemWebsiteLabel() {
        if (gThranguListitemWebsiteLabel == null) {
            gThranguListitemWebsiteLabel = (TextView)baseView.findViewById(R.id.gThranguListitemWebsiteLabel);
        }
        return gThranguListitemWebsiteLabel;
    }
    
    public TableRow getGlobalThranguListitemAddressTableRow() {
        if (gThranguListitemAddressTableRow == null) {
            gThranguListitemAddressTableRow = (TableRow)baseView.findViewById(R.id.gThranguListitemAddressTableRow);
        }
        return gThranguListitemAddressTableRow;
    }
    
    public TableRow getGlobalThranguListitemTelTableRow() {
        if (gThranguListitemTelTableRow == null) {
            gThranguListitemTelTableRow = (TableRow)baseView.findViewById(R.id.gThranguListitemTelTableRow);
        }
        return gThranguListitemTelTableRow;
    }
    
    public TableRow getGlobalThranguListitemFaxTableRow() {
        if (gThranguListitemFaxTableRow == null) {
            gThranguListitemFaxTableRow = (TableRow)baseView.findViewById(R.id.gThranguListitemFaxTableRow);
        }
        return gThranguListitemFaxTableRow;
    }
    
    /**
     * Returns the row container with id gThranguListitemEmailLabelTableRow, which is a different
     * view from the TextView returned by getGlobalThranguListitemEmailLabel.
     */
    public TableRow getGlobalThranguListitemEmailLabelTableRow() {
        if (gThranguListitemEmailLabelTableRow == null) {
            gThranguListitemEmailLabelTableRow = (TableRow)baseView.findViewById(R.id.gThranguListitemEmailLabelTableRow);
        }
        return gThranguListitemEmailLabelTableRow;
    }
    
    public TableRow getGlobalThranguListitemWebsiteTableRow() {
        if (gThranguListitemWebsiteTableRow == null) {
            gThranguListitemWebsiteTableRow = (TableRow)baseView.findViewById(R.id.gThranguListitemWebsiteTableRow);
        }
        return gThranguListitemWebsiteTableRow;
    }
    
    public ImageView getTableLine() {
        if (tableLine == null) {
            // findViewById returns the first matching view in the hierarchy, so if the base view
            // contains more than one view with id tableLine, only the first is ever cached.
            tableLine = (ImageView)baseView.findViewById(R.id.tableLine);
        }
        return tableLine;
    }
    
    public ImageView getGlobalThranguListitemHeadBG() {
        if (gThranguListitemHeadBG == null) {
            gThranguListitemHeadBG = (ImageView)baseView.findViewById(R.id.gThranguListitemHeadBG);
        }
        return gThranguListitemHeadBG;
    }
    
    public ImageView getGlobalThranguListitemfootBG() {
        if (gThranguListitemfootBG == null) {
            gThranguListitemfootBG = (ImageView)baseView.findViewById(R.id.gThranguListitemfootBG);
        }
        return gThranguListitemfootBG;
    }

}
