/*
 * Fills the platform's two-line list rows from AppDetail items.
 */
package kk.filelocker.commonui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kk.appinfo.AppDetail;

/** The suggested apps: each one's title over its description. */
class NotificationAdapter extends ArrayAdapter<AppDetail> {

    NotificationAdapter(Context context, ArrayList<AppDetail> apps) {
        // Because text1 is given as the field id, super.getView first writes each item's toString
        // into it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused through convertView, and both lines are then overwritten: text1 with
        // getLabel and text2 with getPackageName.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getLabel());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getPackageName());
        return view;
    }
}
