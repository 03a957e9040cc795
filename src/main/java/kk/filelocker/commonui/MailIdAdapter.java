/*
 * Lists mail addresses with ArrayAdapter's own row layout, then sets RecoveryEmailActivity's
 * typeface on each row.
 */
package kk.filelocker.commonui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The device's mail accounts to pick the recovery mail from, in the recovery screen's font. */
class MailIdAdapter extends ArrayAdapter<String> {

    private final RecoveryEmailActivity activity;

    MailIdAdapter(Context context, Activity activity, int resource, ArrayList<String> mailIds) {
        super(context, resource, mailIds);
        // The cast runs once here, so passing any activity other than RecoveryEmailActivity fails
        // at construction with ClassCastException.
        this.activity = (RecoveryEmailActivity) activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must be a bare TextView for this cast, and the typeface is set on every
        // call because rows are recycled.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(activity.typeface, Typeface.NORMAL);
        return view;
    }
}
